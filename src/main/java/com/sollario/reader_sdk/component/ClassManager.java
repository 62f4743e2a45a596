package com.sollario.reader_sdk.component;

/** The classes that make up the reader; none is replaced here, as the renderer is not rebuilt. */
public class ClassManager {
}
