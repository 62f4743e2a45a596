package com.sollario.reader_sdk.component.object.config;

import org.json.JSONException;
import org.json.JSONObject;

/** The state of a config item: {"visible": true or false}. */
public class PSConfigItemState {
    public final boolean visible;

    public PSConfigItemState(JSONObject json) throws JSONException {
        visible = json.getBoolean("visible");
    }
}
