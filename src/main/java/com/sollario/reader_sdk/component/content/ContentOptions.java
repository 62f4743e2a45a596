package com.sollario.reader_sdk.component.content;

/** What to fetch of the content: the publication's unique id. */
public class ContentOptions {
    public final String uniqueId;

    public ContentOptions(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
