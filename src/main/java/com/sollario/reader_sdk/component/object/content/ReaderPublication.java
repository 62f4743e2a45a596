/*
 * Parses the "editions" array into ReaderEdition objects in array order. An empty array gives an
 * empty list, and any bad element throws, failing the whole publication. getEditions returns the
 * internal list itself.
 */
package com.sollario.reader_sdk.component.object.content;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A publication: {"editions": [edition, ...]}. */
public class ReaderPublication {
    private final List<ReaderEdition> editions = new ArrayList<>();

    public ReaderPublication(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("editions");
        for (int i = 0; i < array.length(); i++) {
            editions.add(new ReaderEdition(array.getJSONObject(i)));
        }
    }

    public List<ReaderEdition> getEditions() {
        return editions;
    }
}
