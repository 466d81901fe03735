/*
 * Screen that hosts an ImagePickerFragment for choosing collage images. start() launches it with
 * pick type 0 and no poster data. initData configures the picker from those extras, reusing a
 * fragment the fragment manager restored if there is one. Back first closes the picker's directory
 * list if it is showing.
 */
package com.belribex.magical.pins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.belribex.artists.R;
import com.belribex.magical.BaseActivity2;
import android.support.v4.app.FragmentTransaction;
import com.belribex.magical.ImagePickerFragment;
import com.belribex.magical.ParcelData;

public class PinsMainActivity extends BaseActivity2
{
    private ImagePickerFragment pinsFragment;

    /**
     * The null poster extra reaches initData as a null ParcelData, which is passed straight to
     * setSourceInfo.
     */
    public static void start(Activity paramActivity)
    {
        Intent localIntent = new Intent(paramActivity, PinsMainActivity.class);
        localIntent.putExtra("type", 0);
        localIntent.putExtra("poster", (Parcelable) null);
        paramActivity.startActivity(localIntent);
        paramActivity.overridePendingTransition(R.anim.a1, R.anim.a4);
    }

    public void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        setContentView(R.layout.a7);
        initData();
    }

    public void onResume()
    {
        super.onResume();
    }

    public final void initViews()
    {
    }

    public final void initData()
    {
        // After the activity is recreated, the fragment manager has already restored the picker
        // into R.id.iy, so it is reused and configured again rather than added a second time.
        ImagePickerFragment restoredFragment = (ImagePickerFragment) getSupportFragmentManager().findFragmentById(R.id.iy);
        this.pinsFragment = restoredFragment != null ? restoredFragment : ImagePickerFragment.newInstance();
        int i = getIntent().getIntExtra("type", 0);
        ParcelData localParcelData = (ParcelData)getIntent().getParcelableExtra("poster");
        this.pinsFragment.pickMode = i;
        this.pinsFragment.setSourceInfo(localParcelData);
        if (restoredFragment == null) {
            FragmentTransaction localFragmentTransaction = getSupportFragmentManager().beginTransaction();
            localFragmentTransaction.add(R.id.iy, this.pinsFragment);
            localFragmentTransaction.commit();
        }
    }

    public void onBackPressed()
    {
        if (this.pinsFragment != null) {
            // 0 is View.VISIBLE: while the directory list is shown, Back hides it instead of
            // leaving the screen.
            if (this.pinsFragment.directoryRecycler.getVisibility() == 0) {
                this.pinsFragment.toggleDirectoryList();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The exit animation is set after super.finish() so that it replaces the default close
     * transition.
     */
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.z, R.anim.a0);
    }
}
