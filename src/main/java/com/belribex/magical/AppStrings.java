/*
 * Reads two resource strings once, when the class loads, so MagicalApplication.instance must
 * already be set before either field is first touched.
 */
package com.belribex.magical;

import com.belribex.artists.R;

public final class AppStrings {
	public static final String titleText = MagicalApplication.instance.getResources().getString(R.string.a5);
	public static final String descText = MagicalApplication.instance.getResources().getString(R.string.a7);
}
