/*
 * Lets ParserManager build a PSConfigItemState; a JSON object lacking a boolean "visible" throws,
 * which ParserManager turns into the caller's fallback.
 */
package com.sollario.reader_sdk.component.parser.config;

import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.parser.IParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigItemStateParser implements IParser<PSConfigItemState> {

    @Override
    public PSConfigItemState parse(JSONObject json) throws JSONException {
        return new PSConfigItemState(json);
    }
}
