/*
 * Declares one no-argument callback that implementers use to resync their shown state.
 */
package com.belribex.magical;

public interface Refreshable {
    void refresh();
}
