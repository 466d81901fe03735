/*
 * Declares an empty final class that has no fields or methods.
 */
package com.belribex.magical;

public final class AppUtils2 {
}
