/*
 * Intro walkthrough made of a ViewPager with five pages and a row of bar indicators, one per page.
 * On the first four pages the adapter's players, indexed by currentIndex, play the page media and
 * the matching indicator is selected. The last page instead plays a TextureVideoView and fades the
 * indicator row out, and swiping back reverses the fade. onPause and onResume save and restore
 * whichever kind of playback is active, chosen by videoPlaying, and onDestroy releases the video
 * view and the players. The Back key is swallowed, so leaving the intro depends on the page
 * content.
 */
package com.belribex.magical.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.magical.BaseActivity;
import com.belribex.magical.DensityUtils;
import com.belribex.magical.DrawableBuilder;
import com.belribex.magical.FadeOutAnimator;
import com.belribex.magical.IntroPagerAdapter;
import com.belribex.magical.entity.NavigationPagerBean;
import com.belribex.magical.widget.TextureVideoView;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class NavigationActivity extends BaseActivity {
    private ViewPager viewPager;
    private List<NavigationPagerBean> pages;
    private List<View> indicators;
    private LinearLayout indicatorContainer;
    private IntroPagerAdapter adapter;
    /**
     * Index of the selected page, changed only when a page other than the last is selected. While
     * the video page shows, it keeps the previous page's index.
     */
    private int currentIndex = 0;
    /**
     * Child view for the selected position, used to find the video view lazily.
     */
    private View currentPage;
    private TextureVideoView videoView;
    private FadeOutAnimator indicatorAnimator;
    /**
     * Video position saved in onPause and restored with seekTo in onResume.
     */
    private int videoPosition = 0;
    /**
     * True only while the last page is selected; the lifecycle methods use it to choose between
     * the video view and the adapter players.
     */
    private boolean videoPlaying = false;

    /**
     * Starts the intro and replaces the default enter transition with the given animation pair.
     */
    public static void start2(Activity activity) {
        activity.startActivity(new Intent(activity, NavigationActivity.class));
        activity.overridePendingTransition(R.anim.aa, R.anim.a5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a6);
        // initViews must run first, because initData uses viewPager and indicatorContainer.
        initViews();
        initData();
    }

    @Override
    protected final void initViews() {
        viewPager = (ViewPager) findViewById(R.id.rz);
        indicatorContainer = (LinearLayout) findViewById(R.id.lf);
    }

    @Override
    protected final void initData() {
        indicators = new ArrayList<>();
        pages = new ArrayList<>();
        pages.add(new NavigationPagerBean(
                getResources().getString(R.string.e7),
                getResources().getString(R.string.e2),
                R.raw.u, 0, R.drawable.n9));

        pages.add(new NavigationPagerBean(
                getResources().getString(R.string.e8),
                getResources().getString(R.string.e3),
                R.raw.s, 0, R.drawable.n6));

        pages.add(new NavigationPagerBean(
                getResources().getString(R.string.e9),
                getResources().getString(R.string.e4),
                R.raw.t, 0, R.drawable.n8));

        pages.add(new NavigationPagerBean(
                getResources().getString(R.string.e_),
                getResources().getString(R.string.e5),
                R.raw.v, 0, R.drawable.n_));

        // The last page passes an empty first string and a nonzero drawable in the slot where the
        // other pages pass 0.
        pages.add(new NavigationPagerBean(
                "", getResources().getString(R.string.e6),
                R.raw.w, R.drawable.n7, R.drawable.na));

        // Each page gets an indicator 15 dp wide and 2 dp high.
        for (int i = 0; i < pages.size(); i++) {
            TextView indicatorView = new TextView(this);
            int width = DensityUtils.dpToPx(this, 15.0f); // 设置宽
            int height = DensityUtils.dpToPx(this, 2.0f); // 设置高
            indicatorView.setWidth(width);
            indicatorView.setHeight(height);
            // Every indicator after the first gets a 6 dp left margin. LayoutParams are read only
            // after addView, because addView supplies them.
            if (i > 0) {
                indicatorContainer.addView(indicatorView);
                LinearLayout.LayoutParams lp =
                        (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
                lp.setMargins(DensityUtils.dpToPx(this, 6f), 0, 0, 0);
                indicatorView.setLayoutParams(lp);
            } else {
                indicatorContainer.addView(indicatorView);
                LinearLayout.LayoutParams lp =
                        (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
                indicatorView.setLayoutParams(lp);
            }

            // All indicators share the same translucent unselected color; selected, the last one
            // turns white and the others black.
            if (i == pages.size() - 1) {
                DrawableBuilder.BackgroundStatesDrawableBuilder builder = DrawableBuilder.selector();
                builder.normal = DrawableBuilder.shape().solidColor("#26000000").build();
                builder.selected(DrawableBuilder.shape().solidColor("#ffffff").build()).applyTo(indicatorView);
            } else {
                DrawableBuilder.BackgroundStatesDrawableBuilder builder = DrawableBuilder.selector();
                builder.normal = DrawableBuilder.shape().solidColor("#26000000").build();
                builder.selected(DrawableBuilder.shape().solidColor("#000000").build()).applyTo(indicatorView);
            }
            indicators.add(indicatorView);

        }

        indicatorAnimator = new FadeOutAnimator(indicatorContainer);
        DecelerateInterpolator interpolator2 = new DecelerateInterpolator();
        indicatorAnimator.setInterpolator(interpolator2);
        adapter = new IntroPagerAdapter(this, pages);
        viewPager.setAdapter(adapter);
        // An offscreen limit equal to the page count keeps every page and its player alive while
        // swiping.
        viewPager.setOffscreenPageLimit(pages.size());

        // The first indicator starts selected, matching currentIndex 0.
        indicators.get(currentIndex).setSelected(true);
        // The first player starts only if the user is still on page 0 when the players are ready.
        adapter.onPlayersReadyListener = new IntroPagerAdapter.OnPlayersReadyListener() {
            @Override
            public void onPlayersReady() {
                if (currentIndex == 0) {
                    adapter.players.get(currentIndex).start();
                }
            }
        };

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int state) {
                // The selected position is stored as the pager's tag.
                viewPager.setTag(state);
                // This branch leaves currentIndex and the indicators unchanged, since the
                // indicator row fades out on this page.
                if (state == pages.size() - 1) {
                    currentPage = viewPager.getChildAt(state);
                    // The faded flag makes the fade and its reverse run once per visit: swiping
                    // 3→4 fades out, and 4→3 fades back in.
                    if (!indicatorAnimator.faded) {
                        indicatorAnimator.start();
                        indicatorAnimator.faded = true;
                    }
                    if (videoView != null) {
                        videoView.start();
                    } else {
                        // The video view is looked up on the first visit and cached in videoView.
                        videoView = (TextureVideoView) currentPage.findViewById(R.id.gb);
                        videoView.start();
                    }
                    videoPlaying = true;
                } else {
                    videoPlaying = false;
                    if (videoView != null) {
                        videoView.pause();
                    }
                    currentPage = viewPager.getChildAt(state);
                    if (indicatorAnimator.faded) {
                        indicatorAnimator.reverse();
                        indicatorAnimator.faded = false;
                    }
                    // The old indicator is deselected and its player paused, then the new page's
                    // indicator and player take over. For example, 1→2 pauses players[1] and
                    // starts players[2]. Coming back 4→3, currentIndex is still 3, so players[3]
                    // is paused and started again.
                    indicators.get(currentIndex).setSelected(false);
                    adapter.players.get(currentIndex).pause();
                    currentIndex = state;
                    indicators.get(currentIndex).setSelected(true);
                    adapter.players.get(currentIndex).start();
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int px) {

            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved only when the video page was active when the activity paused.
        if (videoPlaying && currentPage != null) {
            if (videoView != null) {
                videoPosition = videoView.getCurrentPosition();
                videoView.pause();
            } else {
                videoView = (TextureVideoView) currentPage.findViewById(R.id.gb);
                videoPosition = videoView.getCurrentPosition();
                videoView.pause();
            }
        }

        // The checks cover a null or empty player list, and this pause runs even when the video
        // page is active.
        if (adapter.players != null && adapter.players.size() > 0 && adapter.players.get(currentIndex) != null) {
            adapter.players.get(currentIndex).pause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPlaying && currentPage != null) {
            if (videoView != null) {
                videoView.seekTo(videoPosition);
                videoView.start();
            } else {
                videoView = (TextureVideoView) currentPage.findViewById(R.id.gb);
                videoView.seekTo(videoPosition);
                videoView.start();
            }
        }

        // Adapter players resume only when the video page is not active, so the video and a page
        // player do not both restart.
        if (!videoPlaying && adapter.players != null && adapter.players.size() > 0 && adapter.players.get(currentIndex) != null) {
            adapter.players.get(currentIndex).start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, not only when the activity is destroyed.
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.release();
        }

        // Releases each player that is not null.
        for (IjkMediaPlayer player : adapter.players) {
            if (player != null) {
                player.release();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key 4 is KEYCODE_BACK and is consumed, so Back never leaves the intro. Key 3,
        // KEYCODE_HOME, is also reported as handled, and any other key goes to the superclass.
        if (keyCode == 4) {
            return true;
        } else {
            return keyCode == 3 || super.onKeyDown(keyCode, event);
        }
    }
}
