/*
 * A view pager that advances itself on a timer. startAutoScroll schedules a one-shot Timer task;
 * ScrollTask then posts autoScrollTask to a handler, which moves to the next page or wraps to the
 * first. A press pauses the timer, and releasing on the same page starts it again. Window detach
 * cancels the timer and attach resumes it, with the autoPlaying flag kept across both. The adapter
 * must be a BannerPagerAdapter, because the code casts to it.
 */
package com.belribex.magical.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belribex.magical.BannerPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AutoScaleViewPager extends ViewPager {

  /**
   * Created lazily and set to null on cancel, because a cancelled java.util.Timer cannot schedule
   * again.
   */
  private Timer timer;
  /**
   * True while autoplay is wanted; detach keeps it so that attach knows whether to resume.
   */
  public boolean autoPlaying;
  private int intervalIndex;
  private int currentPage;
  /**
   * Current page at ACTION_DOWN, compared on ACTION_UP to tell a press that stayed put from a
   * swipe.
   */
  private int pressedPage;

  private Callback callback;

  private BannerPagerAdapter baseAdapter;

  private Runnable autoScrollTask = new Runnable() {
    @Override
    public final void run() {
      // Reads the live item on each run so that manual swipes between ticks are respected; with 5
      // pages, index 4 wraps to 0.
      currentPage = getCurrentItem();
      if (currentPage == getAdapter().getCount() - 1) {
        currentPage = 0;
      } else {
        currentPage++;
      }
      setCurrentItem(currentPage);
      if (((BannerPagerAdapter) getAdapter()).getRealCount() > 1) {
        ((BannerPagerAdapter) getAdapter()).getRealCount();
        checkParent();
      }
    }
  };

  public AutoScaleViewPager(final Context context) {
    this(context, null);
  }

  private UiHandler uiHandler = new UiHandler();
  /**
   * Per-step delays in milliseconds, picked by intervalIndex.
   */
  private List<Integer> intervals = new ArrayList<Integer>();

  public AutoScaleViewPager(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    intervals.add(5000);
    intervals.add(5000);
    intervals.add(5000);
    intervals.add(5000);
    intervalIndex = 0;
  }

  public void setBaseAdapter(final BannerPagerAdapter baseAdapter) {
    if (baseAdapter != null) {
      this.baseAdapter = baseAdapter;
      setAdapter(baseAdapter);
      baseAdapter.attachViewPager(this);
    }
  }

  /**
   * start play
   */
  public final void startAutoScroll(final int position) {
    if (((BannerPagerAdapter)getAdapter()).getRealCount() > 1) {
      // Cancelling first drops any pending timer, so repeated starts never leave two advances
      // scheduled.
      cancelAutoScroll();
      // The delay slot comes from the page: position mod real count, then mod the number of
      // intervals; position 7 with 3 real pages and 4 intervals gives 7 % 3 = 1, then 1 % 4 = 1.
      intervalIndex = position % ((BannerPagerAdapter)getAdapter()).getRealCount() % intervals.size();
      autoPlaying = true;
      if (timer == null) {
        timer = new Timer();
      }
      final long delay = intervals.get(intervalIndex);
      // Runs ScrollTask once on the Timer's own thread after the delay.
      timer.schedule(new ScrollTask(), delay);

      if (intervalIndex < intervals.size() - 1) {
        ++intervalIndex;
      } else {
        intervalIndex = 0;
      }
    }
  }

  /**
   * Types 2 to 5 map to adapter positions 1 to 4, and any other type, including 1, maps to 0;
   * nothing happens until setBaseAdapter has stored an adapter.
   */
  public void setType(final int type) {
    switch (type) {
      case 2:
        if (baseAdapter != null) {
          baseAdapter.setCurrentPosition(1);
        }
        break;
      case 3:
        if (baseAdapter != null) {
          baseAdapter.setCurrentPosition(2);
        }
        break;
      case 4:
        if (baseAdapter != null) {
          baseAdapter.setCurrentPosition(3);
        }
        break;
      case 5:
        if (baseAdapter != null) {
          baseAdapter.setCurrentPosition(4);
        }
        break;
      default:

        if (baseAdapter != null) {
          baseAdapter.setCurrentPosition(0);
        }
        break;
    }
  }

  public final void checkParent() {
    if (getParent() == null) {
      return;
    }
  }

  /**
   * stop scroll
   */
  private void cancelAutoScroll() {
    autoPlaying = false;
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    // cancelAutoScroll clears autoPlaying, so its value is saved here and restored after the
    // cancel for onAttachedToWindow.
    final boolean wasPlaying = autoPlaying;
    cancelAutoScroll();
    // Removes an advance that is already posted to the handler but has not run yet.
    uiHandler.removeCallbacks(autoScrollTask);
    autoPlaying = wasPlaying;
    super.onDetachedFromWindow();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Resumes from the current page only if play was on before detach and no timer exists.
    if (autoPlaying && timer == null) {
      startAutoScroll(getCurrentItem());
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_UP:
        // Restarts only when the press ended on the page where it began; a swipe to another page
        // leaves autoplay stopped.
        if (getCurrentItem() == pressedPage) {
          startAutoScroll(pressedPage);
        }
        break;
      default:
        break;
    }

    return super.onTouchEvent(ev);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Done in the intercept path, which receives the down event even when a child page would
        // consume it.
        pressedPage = getCurrentItem();
        cancelAutoScroll();
        break;
      default:
        break;
    }
    return super.onInterceptTouchEvent(ev);
  }

  final class ScrollTask extends TimerTask {

    @Override
    public final void run() {
      // View changes must run on the handler's thread, so the Timer thread only posts the page
      // step there.
      uiHandler.post(autoScrollTask);
    }
  }

  public void setCallback(Callback callback) {
    this.callback = callback;
  }

  public interface Callback {
  }

  static final class UiHandler extends Handler {

    private UiHandler() {
      super();
    }
  }
}
