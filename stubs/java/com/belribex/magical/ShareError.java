package com.belribex.magical;

/**
 * Stand-in for the Facebook SDK's FacebookException (not served by any registry).
 */
public class ShareError extends RuntimeException {
    public ShareError(String message) {
        super(message);
    }
}
