/*
 * Holds the text of one feedback message, read and written through its accessors.
 */
package com.belribex.magical.entity;

public class FeedbackInfo {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
