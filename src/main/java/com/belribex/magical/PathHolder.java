/*
 * Mutable holder for a single graphics Path, reachable from within the package.
 */
package com.belribex.magical;

import android.graphics.Path;

public final class PathHolder {
    Path path;
}
