/*
 * Shows ProIntroduceInfo items as a looping banner in an AutoScaleViewPager, where each page is an
 * ImageView playing a frame animation. A large virtual page count combined with modulo mapping
 * makes the pager appear endless, and setCurrentPosition jumps near the middle of that range. Page
 * views and animations are cached by virtual position in SparseArrays: instantiateItem fills them,
 * destroyItem empties them, and onPageSelected uses the animation cache to stop the page being
 * left and start the new one. attachViewPager must run before setCurrentPosition or any page
 * selection, because both use the pager field.
 */
package com.belribex.magical;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.magical.entity.ProIntroduceInfo;
import com.belribex.magical.widget.AutoScaleViewPager;

import java.util.List;

public final class BannerPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    protected Context context;
    protected List<ProIntroduceInfo> items;
    private AutoScaleViewPager viewPager;
    private SparseArray<View> itemViews = new SparseArray<>();
    /**
     * Animations are keyed by virtual pager position, not by item index, so two positions showing
     * the same item each hold their own drawable.
     */
    private SparseArray<FrameAnimationDrawable> animations = new SparseArray<>();
    /**
     * Last selected virtual position, starting at 0. onPageSelected stops the animation stored
     * under it before recording the new position.
     */
    private int previousPosition;
    private int currentPosition;

    BannerListener listener;

    /**
     * Registers this adapter as the pager's page-change listener. Auto scroll starts from page 0
     * only when there is more than one item and the pager is not already auto-playing.
     */
    public final void attachViewPager(AutoScaleViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(this);
        if (items != null && items.size() > 1 && !this.viewPager.autoPlaying) {
            this.viewPager.startAutoScroll(0);
        }
    }

    public final void setCurrentPosition(int postion) {
        // Rounds 5000 down to a multiple of the item count, so the virtual position maps back to
        // the requested item. For example, with 3 items, 5000 % 3 = 2 gives m = 4998, and postion
        // 1 becomes 4999, which is 1 modulo 3. This needs at least one item, since getRealCount()
        // is the divisor.
        int m = 5000 - 5000 % getRealCount();
        currentPosition = m + postion;
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    public final int getCount() {
        // Returns 0 with no items and 1 with one item, which disables looping. Otherwise it
        // returns 10000 virtual pages, which position % getRealCount() maps back onto the items
        // and which leaves about 5000 pages of swiping either side of the start.
        return items == null || items.size() == 0 ? 0 : items == null || items.size() == 1 ? 1 : 10000;
    }

    public final int getRealCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Drops the cached view and stops the page's animation, so a page that leaves the pager's
        // window is not left animating.
        itemViews.remove(position);
        FrameAnimationDrawable animation = animations.get(position);
        if (animation != null) {
            animation.stop();
        }
        animations.remove(position);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.ee, container, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    getRealCount();
                    ProIntroduceInfo item = items.get(position % getRealCount());
                }
            }
        });

        ImageView image = (ImageView) view.findViewById(R.id.hq);
        TextView tv_des = (TextView) view.findViewById(R.id.qr);
        TextView tv_title = (TextView) view.findViewById(R.id.pp);

        ProIntroduceInfo info = items.get(position % getRealCount());

        // Title and description are hidden, so the page shows only the animated image.
        tv_des.setVisibility(View.GONE);
        tv_title.setVisibility(View.GONE);
        int[] ids = new int[]{R.drawable.dd, R.drawable.de, R.drawable.df, R.drawable.dg, R.drawable.dh,
                R.drawable.di, R.drawable.dj, R.drawable.dk, R.drawable.dl, R.drawable.dm,
                R.drawable.dn, 2131165284, R.drawable.dp, R.drawable.dq, R.drawable.dr,
                R.drawable.ds, R.drawable.dt, R.drawable.du, R.drawable.dv, R.drawable.dw,
                R.drawable.dx, R.drawable.dy, R.drawable.dz, R.drawable.e0, R.drawable.e1,
                R.drawable.e2, R.drawable.e3, R.drawable.e4, R.drawable.e5, R.drawable.e6,
                R.drawable.e7, R.drawable.e8, R.drawable.e9, R.drawable.e_, R.drawable.ea,
                R.drawable.eb, R.drawable.ec, R.drawable.ed, R.drawable.ee, R.drawable.ef,
                R.drawable.eg, R.drawable.eh, R.drawable.ei, R.drawable.ej, R.drawable.ek,
                R.drawable.el, R.drawable.em, R.drawable.en, R.drawable.eo, R.drawable.ep,
                R.drawable.eq, R.drawable.er, R.drawable.es, R.drawable.et, R.drawable.eu,
                R.drawable.ev, R.drawable.ew, R.drawable.ex, R.drawable.ey, R.drawable.ez,
                R.drawable.f0, R.drawable.f1, R.drawable.f2, R.drawable.f3, R.drawable.f4,
                R.drawable.f5, R.drawable.f6, R.drawable.f7, R.drawable.f8, R.drawable.f9,
                R.drawable.f_, R.drawable.fa, R.drawable.fb, R.drawable.fc, R.drawable.fd,
                R.drawable.fe, R.drawable.ff, R.drawable.fg, R.drawable.fh, R.drawable.fi,
                R.drawable.fj, R.drawable.fk, R.drawable.fl, R.drawable.fm, R.drawable.fn,
                R.drawable.fo, R.drawable.fp, R.drawable.fq, R.drawable.fr};

        // Every frame gets the same 50 ms duration, with one entry per frame id.
        int perFrameMSeconds = Math.round(50);
        int[] erFrameMSeconds = new int[ids.length];
        for (int i1 = 0; i1 < erFrameMSeconds.length; i1++) {
            erFrameMSeconds[i1] = perFrameMSeconds;
        }
        AnimationFrames series = new AnimationFrames(context, ids, erFrameMSeconds);
        FrameAnimationDrawable animation = new FrameAnimationDrawable(series);
        animations.put(position, animation);
        image.setImageDrawable(animation);
        // The drawable is left stopped, so pages built ahead of time off-screen do not animate.
        // Only onPageSelected starts it.
        animation.stop();

        container.addView(view);
        itemViews.put(position, view);
        return view;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Restarts auto scroll from the newly selected position, so a manual swipe resets the
        // timer from there.
        viewPager.startAutoScroll(position);
        getRealCount();
        viewPager.checkParent();
        // If the previous page was already destroyed, its entry is gone and nothing is stopped.
        Animatable a = animations.get(previousPosition);
        if (a != null) {
            a.stop();
        }
        previousPosition = position;
        a = animations.get(position);
        if (a != null) {
            a.start();
        }
    }

    public interface BannerListener {
    }
}
