package com.belribex.magical;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's CallbackManager (not served by any registry): takes the
 * activity results the SDK's dialogs would come back with.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
