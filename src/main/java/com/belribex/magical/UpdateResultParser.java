package com.belribex.magical;

import com.belribex.magical.entity.UpdateAppResult;

public final class UpdateResultParser {
    /**
     * 解析版本更新结果
     */
    public static UpdateAppResult parse(String json) {
        JsonParser jsonParser = new JsonParser();
        return jsonParser.ʻ(json, UpdateAppResult.class);
    }
}
