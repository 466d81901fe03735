/*
 * Runnable that ends a collage save. It counts the save for analytics, starts MainActivity as a
 * fresh task with flags saying the user is coming back after a save, then closes the editor and
 * plays the return animation.
 */
package com.belribex.magical.pins;

import android.content.Intent;

import com.belribex.artists.R;
import com.belribex.magical.AnalyticsHelper;
import com.belribex.magical.MainActivity;

final class ReturnHomeTask
        implements Runnable
{
    final CutpasteActivity activity;

    ReturnHomeTask(CutpasteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        try
        {
            // An analytics failure is swallowed so that the navigation home still happens.
            AnalyticsHelper.incrementCount(this.activity, "collage_editor_save_count");
        }
        catch (Exception localException)
        {
            // ignored
        }
        // These flags clear the existing task, so MainActivity starts as the new root and the
        // editor and picker screens are gone from the back stack.
        Intent localIntent = new Intent(this.activity, MainActivity.class);
        // The extras are the string "true", not booleans, so readers must use getStringExtra.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.putExtra("actionBackAfterSave", "true");
        localIntent.putExtra("actionBackAfterSaveChanged", "true");
        this.activity.startActivity(localIntent);
        // The editor is closed after MainActivity is started, and the transition override comes
        // last so that it applies to this switch.
        this.activity.closeEditor();
        this.activity.overridePendingTransition(R.anim.aa, R.anim.a3);
    }
}
