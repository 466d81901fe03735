/*
 * A ResultListener whose four callbacks do nothing, for callers that must supply a listener but
 * ignore success, failure, completion and cancellation.
 */
package com.belribex.magical;

import java.util.Map;

/**
 * 无操作的结果侦听器
 */

public final class NoOpResultListener implements ResultListener {
    @Override
    public final void onSuccess(Map<String, String> map) {
    }

    @Override
    public final void onFailure(String error) {
    }

    @Override
    public final void onComplete(Map<String, String> map) {
    }

    @Override
    public final void onCancel(String error) {
    }
}
