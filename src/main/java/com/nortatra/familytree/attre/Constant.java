/*
 * Holds app-wide values: request codes for camera, album and crop results, the server's success
 * code, paging size, string keys, action-style identifiers named for closing particular screens,
 * and a phone-number pattern. A few fields are not final (IS_TUOZHANPAY, PHOTO_MAX,
 * CURRENT_POS_UID, CURRENT_POS_NUMBER, TOTAL_MESSAGE_NUMER). Any code can change them, and they
 * act as process-wide state that goes back to these initial values when the process starts again.
 */
package com.nortatra.familytree.attre;

public class Constant {

    public static final int START_CAMERA_FLAG = 0;

    public static final int START_ALBUM_FLAG = 1;

    public static final int CROP_FLAG = 2;


    /**
     * ComLvFragment compares this with the response's "code" field using String.equals, so the
     * type must stay String for that match to work.
     */
    public static final String RESPONSE_SUCCESS = "2000";

    public static final int PAGE_SIZE = 10;
    public static final String SCREEN_WIDTH = "screen_width";
    public static final String SCREEN_HEIGHT = "screen_height";
    public static final String SCREEN_DENSITY = "screen_density";

    public static final String IS_LOGIN="is_login";
    /**
     * Matches exactly 11 digits: a leading 1, a second digit from 3 to 9, then nine more digits;
     * for example 13812345678 matches, while 12812345678 fails on the second digit.
     */
    public static final String PHONE_ZZ = "^(1(([3456789][0-9])))\\d{8}$";

    public static final int INDEX_ZERO=0;
    public static final int INDEX_ONE=1;
    public static final int INDEX_TWO=2;
    public static final int INDEX_THREE=3;
    public static final int INDEX_FOURTH=4;

    public static final int INDEX_FIVE=5;
    public static final int INDEX_SIX=6;
    public static final int INDEX_SEVEN=7;
    public static final int INDEX_EIGHT=8;
    public static final int INDEX_NINE=9;


    public static final String NOTIFI_REFRESH_ADDRESS="com.nortatra.standardmarket.REFRESH_ADDRESS";


    public static final String ACTIVITY_PUTEXTRA_CURRENT_PAGER = "currentPager";
    public static final String FINISH_CITANG_ACTIVITY = "com.nortatra.familytree.finish.citangactivity";
    public static final String FINISH_LIVE_ACTIVITY = "com.nortatra.familytree.finish.livectivity";
    public static final String FINISH_BAIZU_ACTIVITY = "com.nortatra.familytree.finish.baizuactivity";
    public static final String FINISH_EDIT_COLLECT_ACTIVITY = "com.nortatra.familytree.finish.editcollectactivity";
    public static final String FINISH_CHARGE_ACTIVITY = "com.nortatra.familytree.finish.chargeactivity";

    /**
     * Not final, so this flag is shared mutable state that any code can set for the rest of the
     * process.
     */
    public static boolean IS_TUOZHANPAY = false;

    public static final String IS_CM_PWD = "is_cm_pwd";
    public static final String CM_PHONE = "cm_phone";
    public static final String CM_PASSWORD = "cm_password";
    public static final String FINISH_PHONECHANGE_FIRST_ACTIVITY = "com.nortatra.familytree.activity.assist.PhoneChangeFirstActivity";
    public static final String FINISH_FindPassFore_ACTIVITY = "com.nortatra.familytree.activity.assist.FindPassForeActivity";
    public static final int FILE_FORM = 1;
    public final static int IMAGE_FORM = 2;

    public static int PHOTO_MAX = 9;


    public static final boolean HttpLog = false;

    public static final String PHOTO_LIST_KEY = "photo_list_key";
    public static final String DIARY_LIST_KEY = "diary_list_key";

    //收藏
    public static final String MINE_COLLECT = "mine_collect";
    public static final String HOUSE_COLLECT = "house_collect";

    public static final String LOGIN_PC = "com.nortatra.familytree.activity.ScanActivity";

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * These two start empty and are meant to be assigned at runtime, so readers must treat "" as
     * not yet set.
     */
    public static String CURRENT_POS_UID="";//当前家谱位置的uid
    public static String CURRENT_POS_NUMBER="";//当前家谱位置的number

    public static int TOTAL_MESSAGE_NUMER=0;//消息个数

}
