package com.sollario.reader_sdk.component.listener;

import com.sollario.reader_sdk.component.object.content.ContentException;

/** Whether an edition loaded into the reader. */
public interface ReaderLoadListener {
    void loaded();

    void failed(ContentException ce);
}
