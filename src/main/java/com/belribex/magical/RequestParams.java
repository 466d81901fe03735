package com.belribex.magical;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields of a POST; putting a name again replaces its value, a null value is not sent.
 */
public final class RequestParams {

    final Map<String, String> fields = new LinkedHashMap<>();

    public void put(String name, String value) {
        if (value != null) {
            fields.put(name, value);
        }
    }

    public void put(String name, int value) {
        fields.put(name, String.valueOf(value));
    }
}
