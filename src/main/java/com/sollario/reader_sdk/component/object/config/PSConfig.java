/*
 * Parses the reader's config JSON into nested Reader and Settings objects in the constructors. A
 * missing "reader", "settings" or "uniqueId" key, or one of the wrong type, throws JSONException,
 * so no partly filled config is built.
 */
package com.sollario.reader_sdk.component.object.config;

import org.json.JSONException;
import org.json.JSONObject;

/** The reader's config: {"reader": {"settings": {"uniqueId": the publication's id}}}. */
public class PSConfig {
    public final Reader reader;

    public PSConfig(JSONObject json) throws JSONException {
        reader = new Reader(json.getJSONObject("reader"));
    }

    public static class Reader {
        private final Settings settings;

        Reader(JSONObject json) throws JSONException {
            settings = new Settings(json.getJSONObject("settings"));
        }

        public Settings getSettings() {
            return settings;
        }
    }

    public static class Settings {
        public final String uniqueId;

        Settings(JSONObject json) throws JSONException {
            uniqueId = json.getString("uniqueId");
        }
    }
}
