package com.sollario.reader_sdk.component.object.content;

import org.json.JSONException;
import org.json.JSONObject;

/** An edition: {"file": its file's name under the content's editions/}. */
public class ReaderEdition {
    public final String file;

    public ReaderEdition(JSONObject json) throws JSONException {
        file = json.getString("file");
    }
}
