package com.sollario.reader_sdk.component.object.content;

/** Content that could not be fetched or read. */
public class ContentException extends Exception {
    public ContentException(Throwable cause) {
        super(cause);
    }
}
