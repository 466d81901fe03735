/*
 * Base for the app's support fragments. It registers with LocaleUtils on create and on resume,
 * caches the screen size, and offers helpers that add, show or hide fragments through a supplied
 * FragmentManager or through the host activity's manager. The size and fragment helpers call
 * getActivity(), so they work only while the fragment is attached.
 */
package com.belribex.magical;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.belribex.artists.R;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Screen size is refreshed in onCreate and again on every onStart.
 */
public class BaseFragment extends Fragment implements LocaleUtils.TrackableScreen {
	/**
	 * Subclasses read the width directly. The height stays private and is read through
	 * getScreenHeight.
	 */
	protected int screenWidth;
	private int screenHeight;

	/**
	 * Uses the deprecated Display getters first and falls back to DisplayMetrics if they throw.
	 */
	private void updateScreenSize() {
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		try {
			screenWidth = wm.getDefaultDisplay().getWidth();
			screenHeight = wm.getDefaultDisplay().getHeight();
		} catch (Exception e) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
		}
	}

	/**
	 * Measures the height again on every call instead of trusting the cached value, and stores the
	 * fresh result.
	 */
	public final int getScreenHeight(){
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		try {
			screenHeight = wm.getDefaultDisplay().getHeight();
		} catch (Exception e) {
			screenHeight = getResources().getDisplayMetrics().heightPixels;
		}
		return screenHeight;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleUtils.register(this);
		updateScreenSize();
	}

	@Override
	public void onStart() {
		super.onStart();
		updateScreenSize();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		LocaleUtils.resume(this);
	}

	//Fragment的方法
	public final Fragment findFragment(String tag) {
		return getActivity().getSupportFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * Always acts on the activity's manager. Fragments nested in this one need replaceFragment
	 * with getChildFragmentManager instead.
	 */
	public final void switchFragment(Fragment to, int containerViewId, int enterAnim, int exitAnim, String tag, boolean addFirst) {
		replaceFragment(null, to, containerViewId, enterAnim, exitAnim, tag, addFirst);
	}

	/**
	 * 切换fragment
	 */
	public final void replaceFragment(FragmentManager fragmentManager, Fragment to, int containerViewId, int enterAnim, int exitAnim, String tag, boolean addFirst) {
		// A null manager falls back to the activity's manager, which is the path switchFragment
		// takes.
		if (fragmentManager == null) {
			fragmentManager = getActivity().getSupportFragmentManager();
		}
		// With addFirst false the fragment is added and hidden in the same transaction, ready for
		// showOrHideFragment.
		if (addFirst) {
			fragmentManager.beginTransaction().setCustomAnimations(enterAnim, exitAnim).add(containerViewId, to, tag).commit();
		} else {
			fragmentManager.beginTransaction().setCustomAnimations(enterAnim, exitAnim).add(containerViewId, to, tag).hide(to).commit();
		}
		try {
			fragmentManager.executePendingTransactions();
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * 显示/隐藏已有的Fragment
	 */
	public final void showOrHideFragment(FragmentManager fragmentManager, Fragment to, int enterAnim, int exitAnim, boolean show) {
		if (fragmentManager == null) {
			fragmentManager = getActivity().getSupportFragmentManager();
		}
		// Does nothing unless the fragment is added. Showing commits only if the fragment is
		// hidden, while hiding always commits.
		if (to.isAdded()) {
			if (to.isHidden() && show) {
				fragmentManager.beginTransaction().setCustomAnimations(enterAnim, exitAnim).show(to).commitAllowingStateLoss();
			} else if (!show) {
				fragmentManager.beginTransaction().setCustomAnimations(enterAnim, exitAnim).hide(to).commitAllowingStateLoss();
			}
			try {
				fragmentManager.executePendingTransactions();
			} catch (IllegalStateException e) {
			}
		}
	}

	public final void showFragment(Fragment to) {
		// Acts only on a fragment that is already added. commitAllowingStateLoss lets it run after
		// state is saved, but the change can be lost on restore.
		if (to.isAdded()) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			fm.beginTransaction().setCustomAnimations(R.anim.x, R.anim.y).show(to).commitAllowingStateLoss();
			try {
				fm.executePendingTransactions();
			} catch (IllegalStateException e) {
			}
		}
	}

	/**
	 * 判断Fragment是否显示
	 */
	public static boolean isFragmentVisible(Fragment f) {
		return f != null && f.isAdded() && !f.isHidden();
	}

	//Toast的方法

	/**
	 * 默认Toast提示
	 */
	public final void showDefaultToast() {
		// getContext must be non-null here, so call this only while the fragment is attached.
		String message = getString(R.string.bb);
		Toast.makeText(BaseFragment.this.getContext(), message, Toast.LENGTH_SHORT).show();
	}
}
