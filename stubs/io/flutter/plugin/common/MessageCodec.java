// Stand-in for the Flutter engine's MessageCodec: nothing here encodes, as the stand-in's calls
// carry objects.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
