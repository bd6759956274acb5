/*
 * Turns a JSON array into a mutable list of plain Java values.
 */
package com.melsazo;

import org.json.JSONArray;

import java.util.ArrayList;

public class ListResponse extends ArrayList<Object> {
    public ListResponse(JSONArray json) {
        super(json.toList());
    }
}
