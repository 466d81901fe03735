/*
 * Holds string keys as public static fields, each equal to its own field name and grouped by blank
 * lines, from launch and ad counters through settings switches to camera and editor options. Every
 * reader gets whatever value a field holds at the time. Because the fields are not final, an
 * assignment anywhere changes the key for every later reader, and changing a value changes which
 * entry is read while the field name stays the same.
 */
package com.belribex.magical;

public final class PrefKeys {
	public static String appStartCount = "appStartCount";

	public static String startProSwitch = "startProSwitch";
	public static String startProBeforeSvae = "startProBeforeSvae";
	public static String saveAfterStartPro = "saveAfterStartPro";
	public static String saveBeforeStartPro = "saveBeforeStartPro";
	public static String interstitialProUrl = "interstitialProUrl";
	public static String adClickCount = "adClickCount";

	public static String firsttimeonday = "firsttimeonday";
	public static String day = "day";
	public static String firstOpenDay = "firstOpenDay";

	public static String versioncode = "versioncode";
	public static String highQuality = "highQuality";
	public static String saveAfterShowH5 = "saveAfterShowH5";
	public static String welcomeAfterShowPro = "welcomeAfterShowPro";
	public static String welcomeAfterShowProOff = "welcomeAfterShowProOff";

	public static String settingSwitchHd = "settingSwitchHd";
	public static String settingSwitchWaterMark = "settingSwitchWaterMark";
	public static String settingSwitchStickerSave = "settingSwitchStickerSave";

	public static String lastValidSticker = "lastValidSticker";

	public static String cameraCountCapture = "cameraCountCapture";
	public static String cameraTouchCapture = "cameraTouchCapture";
	public static String cameraAutoSave = "cameraAutoSave";
	public static String cameraGridShow = "cameraGridShow";
	public static String cameraRatio = "cameraRatio";
	public static String editIsFromEdit = "editIsFromEdit";
	public static String choseWorkSpace = "choseWorkSpace";

	public static String proStartCount = "proStartCount";
}
