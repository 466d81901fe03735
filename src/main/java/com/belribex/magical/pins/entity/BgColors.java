/*
 * Gson model for background colour choices: "pure_color" maps to a flat list of colour strings,
 * and "gradual_color" maps to a list of string lists.
 */
package com.belribex.magical.pins.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BgColors {

    /**
     * Either list stays null when its key is absent from the JSON.
     */
    @SerializedName(value = "pure_color")
    private List<String> pureColor;
    @SerializedName(value = "gradual_color")
    private List<List<String>> gradualColor;

    public List<String> getPureColor() {
        return pureColor;
    }

    public void setPureColor(List<String> pureColor) {
        this.pureColor = pureColor;
    }

    public List<List<String>> getGradualColor() {
        return gradualColor;
    }

    public void setGradualColor(List<List<String>> gradualColor) {
        this.gradualColor = gradualColor;
    }
}
