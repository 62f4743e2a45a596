package com.sollario.reader_sdk.component.parser;

import org.json.JSONObject;

public class ParserManager {

    /** The parser's result for the JSON text, or fallback when the text doesn't parse. */
    public <T> T parse(IParser<T> parser, String text, T fallback) {
        try {
            return parser.parse(new JSONObject(text));
        } catch (Exception e) {
            return fallback;
        }
    }
}
