/*
 * Declares the two content requests, config by id and publication by content options, and the
 * listener that each request answers with either the content or a ContentException.
 */
package com.sollario.reader_sdk.component.content;

import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderPublication;

/** Fetches the reader's content; each listener is answered on the main thread. */
public interface IContentManager {

    void getConfig(String id, IContentListener<PSConfig> listener);

    void getPublication(ContentOptions options, IContentListener<ReaderPublication> listener);

    interface IContentListener<T> {
        void deliverContent(T content);

        void failed(ContentException e);
    }
}
