/*
 * Wraps a publication's unique id in ContentOptions, which getPublication turns into
 * publication/ID.json.
 */
package com.sollario.reader_sdk.util;

import com.sollario.reader_sdk.component.content.ContentOptions;

public class PSUtils {

    public static ContentOptions createDefaultPublicationContentOptions(String uniqueId) {
        return new ContentOptions(uniqueId);
    }
}
