/*
 * Full-screen preview that shows poster image strings in a paged RecyclerView and advances them
 * automatically while the user is not touching the list. onCreate stretches the window, then
 * initViews styles the views, wires the adapter and listeners, and initData creates the
 * AutoScrollHandler and reads the intent. The touch listener and onDestroy both use that handler;
 * this works because initData runs inside onCreate, before any touch can arrive. The action
 * button's label and behaviour depend on isPro.
 */
package com.belribex.magical.pins.ui.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.magical.BaseActivity2;
import android.support.v4.content.ContextCompat;
import com.belribex.magical.DensityUtils;
import com.belribex.magical.DrawableBuilder;
import com.belribex.magical.ImagePreviewAdapter;
import com.belribex.magical.ViewPagerScrollListener;
import com.belribex.magical.pins.widget.ScalePagerLayoutManager;
import com.belribex.magical.ui.ProVideoActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 全屏预览
 */
public class PosterDialogActivity extends BaseActivity2 {

    //region ---------------------------------------变量--------------------------------------------

    private static final String TAG = PosterDialogActivity.class.getSimpleName();

    //视图
    private View rootView;
    private TextView actionText;
    private TextView titleText;
    private RecyclerView posterList;
    private ImageView backButton;

    //数据
    private ImagePreviewAdapter posterAdapter;
    private List<String> posters;

    private int posterType = 0;

    /**
     * Created in initData; the touch listener and onDestroy dereference it, so it must exist
     * before either runs.
     */
    private AutoScrollHandler autoScrollHandler;
    //endregion
    boolean isPro;

    //region ---------------------------------------方法--------------------------------------------

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a8);
        // Makes the window fill the screen in both directions instead of sizing to its content.
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        initViews();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public final void initViews() {
        //配置视图
        rootView = findViewById(R.id.rr);
        actionText = (TextView) findViewById(R.id.qt);
        titleText = (TextView) findViewById(R.id.q2);
        posterList = (RecyclerView) findViewById(R.id.mo);
        backButton = (ImageView) findViewById(R.id.h4);

        // Gives the root view a white fill with corners rounded by 14.4dp.
        DrawableBuilder.ShapeBuilder builderR = DrawableBuilder
                .create();
        builderR.shape = 0;
        builderR.radiusDp(this, 14.4f)
                .solidColor(0xFFFFFFFF)
                .applyTo(rootView);
        // The action button gets a left-to-right gradient between two resource colours with a
        // corner radius of 48.
        DrawableBuilder.ShapeBuilder miniBuilder = DrawableBuilder
                .create()
                .gradient(GradientDrawable.Orientation.LEFT_RIGHT, ContextCompat
                                .getColor(this, R.color.cf),
                        ContextCompat
                                .getColor(this, R.color.cg));
        miniBuilder.cornerRadius = 48f;
        miniBuilder.applyTo(actionText);
        //初始化数据
        posters = new ArrayList<>();
        posterAdapter = new ImagePreviewAdapter(this, posters);

        posterList.addOnScrollListener(new ViewPagerScrollListener());
        // The two dp values are converted to pixels first, so spacing stays the same across screen
        // densities.
        ScalePagerLayoutManager layoutManager = new ScalePagerLayoutManager(0.8867F, DensityUtils.dpToPx(this, 20.5f), 1.0F, DensityUtils.dpToPx
                (this, 37.5f));
        posterList.setLayoutManager(layoutManager);
        posterList.setAdapter(posterAdapter);

        // Finger down sends 200, which cancels the pending scroll step; finger up sends 100, which
        // schedules a new step 1.5s later. Returning false leaves the RecyclerView free to handle
        // the gesture and scroll normally.
        posterList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        autoScrollHandler.sendEmptyMessage(100);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        autoScrollHandler.sendEmptyMessage(200);
                        break;
                }
                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                PosterDialogActivity.this.onBackPressed();
            }
        });
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                doNothing();
                // Non-pro users are sent to ProVideoActivity and this screen stays open; pro users
                // get RESULT_OK returned to the caller and the screen closes.
                if (!isPro) {
                    ProVideoActivity.start(PosterDialogActivity.this, "");
                } else {
                    setResult(RESULT_OK);
                    finish();
                    refreshActionText();
                }
            }
        });
    }

    public static void doNothing() {

    }

    @Override
    public final void initData() {
        autoScrollHandler = new AutoScrollHandler(this);
        // The label is chosen from the value isPro holds at this moment.
        refreshActionText();
        Intent intent = getIntent();
        if (intent != null) {
            //获取传递的数据
            String ppId = intent.getStringExtra("ppId");
            // Defaults to 0 when the extra is missing.
            posterType = intent.getIntExtra("type", 0);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queues message 200, which removes the pending scroll step when it is handled, so the
        // self-rescheduling cycle ends.
        autoScrollHandler.sendEmptyMessage(200);
    }

    //endregion
    private void refreshActionText() {
        if (isPro) {
            actionText.setText(getResources().getString(R.string.bc));
        } else {
            actionText.setText(getResources().getString(R.string.hv));
        }
    }

    /**
     * Runs the auto-scroll: message 100 starts a Runnable that moves one position and reposts
     * itself every 1.5s, and message 200 removes it. It holds the activity through a
     * WeakReference, so a delayed post does not keep a destroyed activity in memory.
     */
    static final class AutoScrollHandler extends Handler {
        //视图引用
        WeakReference<PosterDialogActivity> activityRef;

        // 每1.5秒钟切换一张图片
        final int delayMillis = 1500;

        /**
         * Reloaded from the layout manager at every step, so a manual swipe changes where the next
         * automatic step starts.
         */
        int currentPage = 0;

        boolean scrollForward = true;

        final Runnable autoScrollTask = new Runnable() {
            @Override
            public void run() {
                // If the activity has been collected, the task returns without reposting, which
                // ends the cycle.
                PosterDialogActivity activity = activityRef.get();
                if (activity != null) {
                    ScalePagerLayoutManager layoutManager = (ScalePagerLayoutManager) activity.posterList.getLayoutManager();
                    currentPage = layoutManager.getCurrentPosition();
                    int len = activity.posterAdapter.getItemCount();

                    // The list ping-pongs. With 3 items, starting at 0 the steps go 1, 2, then at
                    // the last index the direction flips and they go 1, 0, then forward again.
                    // With 0 items, the check 0 < 0 fails and nothing is posted.
                    if (currentPage < len) {
                        if (currentPage == activity.posterAdapter.getItemCount() - 1) {
                            scrollForward = false;
                        } else if (currentPage == 0) {
                            scrollForward = true;
                        }
                        if (scrollForward) {
                            currentPage++;
                        } else {
                            currentPage--;
                        }
                        // With a single item, 0 is also the last index, so the direction flips
                        // backward to -1; this check then fails and the cycle stops.
                        if (currentPage >= 0 && currentPage < activity.posterAdapter.getItemCount()) {
                            activity.posterList.scrollToPosition(currentPage);

                            // 1.5秒钟后再次执行
                            postDelayed(this, delayMillis);
                        }
                    }
                }
            }
        };

        AutoScrollHandler(PosterDialogActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // Each 100 adds a new post of the same Runnable; 200 removes every pending
                    // post of it.
                    postDelayed(autoScrollTask, delayMillis);
                    break;
                case 200:
                    removeCallbacks(autoScrollTask);
                    break;
            }
        }
    }
}
