/*
 * Shows the string extra named download_state of each received broadcast as a short toast on the
 * given context.
 */
package com.belribex.magical;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public final class DownloadStateReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Toast.makeText(context, intent.getStringExtra("download_state"), Toast.LENGTH_SHORT).show();
    }
}
