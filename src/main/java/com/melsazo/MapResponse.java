/*
 * Turns a JSON object into a mutable hash map of plain Java values.
 */
package com.melsazo;

import org.json.JSONObject;

import java.util.HashMap;

public class MapResponse extends HashMap<String, Object> {
    public MapResponse(JSONObject json) {
        super(json.toMap());
    }
}
