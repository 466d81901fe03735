/*
 * Deserializes an update-check JSON string into UpdateAppResult, using a new Gson instance on each
 * call.
 */
package com.belribex.magical;

import com.belribex.magical.entity.UpdateAppResult;
import com.google.gson.Gson;

public final class UpdateResultParser {
    /**
     * 解析版本更新结果
     */
    public static UpdateAppResult parse(String json) {
        Gson jsonParser = new Gson();
        return jsonParser.fromJson(json, UpdateAppResult.class);
    }
}
