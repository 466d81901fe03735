package com.belribex.magical;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class ContentEncoder {

    /**
     * URL-encodes user text (UTF-8) so it travels unchanged in a form field.
     */
    public static String encode(String content) {
        try {
            return URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return content;
        }
    }
}
