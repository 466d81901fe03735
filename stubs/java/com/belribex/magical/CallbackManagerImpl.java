package com.belribex.magical;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's CallbackManagerImpl (not served by any registry). The stand-in
 * ShareDialog starts no activity, so no result is ever the SDK's.
 */
public final class CallbackManagerImpl implements CallbackManager {
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
