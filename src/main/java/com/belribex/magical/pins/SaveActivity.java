/*
 * Shows a photo whose path comes in the "photo_path" intent extra and handles taps on its buttons.
 * onCreate sets the layout and then runs initViews before initData. That order matters because
 * initViews binds photoView and makes this activity the click listener for several views, and
 * initData then loads the image into photoView through Glide.
 */
package com.belribex.magical.pins;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belribex.artists.R;
import com.belribex.magical.BaseActivity2;
import com.belribex.magical.GlideApp;
import com.belribex.magical.MainActivity;

/**
 * 保存分享的界面
 */
public class SaveActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Set once in initData from the launching intent; stays null when the extra is missing.
     */
    private String photoPath;

    ImageView photoView;
    ImageView thumbView;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab);
        initViews();
        initData();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public final void initViews() {
        setTransitionType(1);
        photoView = (ImageView) findViewById(R.id.hw);
        thumbView = (ImageView) findViewById(R.id.gz);
        findViewById(R.id.h6).setOnClickListener(this);
        findViewById(R.id.hk).setOnClickListener(this);
        findViewById(R.id.ia).setOnClickListener(this);
        findViewById(R.id.ib).setOnClickListener(this);
        findViewById(R.id.ic).setOnClickListener(this);
        findViewById(R.id.id).setOnClickListener(this);
        findViewById(R.id.i_).setOnClickListener(this);
    }

    @Override public final void initData() {
        photoPath = getIntent().getStringExtra("photo_path");

        GlideApp.with(this).load(photoPath).into(photoView);

    }

    /**
     * Only two ids have cases here: one finishes this screen, and the other opens MainActivity
     * without finishing, so this screen stays on the back stack. Clicks on the other registered
     * views do nothing in this method.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.h6://退出界面
                finish();
                break;
            case R.id.hk://打开主界面
                startActivity(new Intent(this, MainActivity.class));
                break;
        }
    }

}
