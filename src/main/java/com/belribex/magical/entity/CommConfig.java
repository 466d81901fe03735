/*
 * Holds app-wide constants and paths built at class initialization from
 * MagicalApplication.instance and string resources. Static fields initialize in declaration order,
 * so getDir sets SDCARD_PATH before SDCARDDIR_PATH reads it. The whole class therefore needs
 * MagicalApplication.instance set before its first use.
 */
package com.belribex.magical.entity;

import com.belribex.artists.R;
import com.belribex.magical.AppFilesDir;
import com.belribex.magical.MagicalApplication;

public class CommConfig {

    public static final boolean DEBUG = false;
    public static final boolean LEAK_CANARY_OPEN = false;
    public static final boolean BLOCK_CANARY_OPEN = false;

    public static final String SDCARD_PATH = getDir();
    public static final String SDCARDDIR_PATH = SDCARD_PATH + "/" + MagicalApplication.instance.getString(R.string.ft);
    public static final String FOLDER_CUT_STR = "2341";
    public static String getDir(){return AppFilesDir.getDirPath(MagicalApplication.instance);}
    public static String getApkPath() {
        return SDCARD_PATH +"/"+ MagicalApplication.instance.getString(R.string.ga) ;
    }
    public static String getInternalPath(){
        return MagicalApplication.instance.getFilesDir().getAbsolutePath();
    }
    public static String APP_SHARE_URL = MagicalApplication.instance.getString(R.string.g9);
    public static String sAppHelpUrl = MagicalApplication.instance.getString(R.string.fu);
    /**
     * This and NOW_TS are mutable statics that start empty; nothing in this class assigns them
     * afterwards.
     */
    public static String sAppMarketingUrl = "";

    public static String NOW_TS = "";

}
