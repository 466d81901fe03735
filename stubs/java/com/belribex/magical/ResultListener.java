package com.belribex.magical;

import java.util.Map;

/**
 * Stand-in for the install-attribution SDK's conversion listener (not served by any registry).
 * The stand-in Analytics never calls it.
 */
public interface ResultListener {
    void onSuccess(Map<String, String> data);

    void onFailure(String error);

    void onComplete(Map<String, String> data);

    void onCancel(String error);
}
