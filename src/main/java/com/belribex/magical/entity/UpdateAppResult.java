package com.belribex.magical.entity;

/**
 * Answer of the update check: code "1" means a newer version exists.
 */
public class UpdateAppResult {

    private String code;
    private Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        private String forceUpdate;

        public String getForceUpdate() {
            return forceUpdate;
        }
    }
}
