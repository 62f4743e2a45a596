package com.sollario.reader_sdk.component.parser;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns JSON into one of the reader's objects. */
public interface IParser<T> {
    T parse(JSONObject json) throws JSONException;
}
