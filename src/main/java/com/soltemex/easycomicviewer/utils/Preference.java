/*
 * Typed getters and setters over the app's default SharedPreferences. They cover viewer layout,
 * six configurable move buttons, backlight levels, fonts, night mode, background, ad timing, an
 * entry counter and the review request flag. Every method fetches the default preferences from the
 * given Context on each call, so the class itself keeps no state. Getters return a fixed default
 * when a key has never been written. Each setter writes at most one key and calls apply. A getter
 * and its setter must use exactly the same key string, including case.
 */
package com.soltemex.easycomicviewer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.soltemex.easycomicviewer.txtviewer.FontType;

public class Preference {

    // 이동 버튼 동작
    public static final int MOVE_ACTION_NEXT = 0;
    /**
     * Values stored per move button: NEXT is 0 and PREV is 1, and getMoveBtnAction hands back
     * these same ints.
     */
    public static final int MOVE_ACTION_PREV = 1;

    // 이동 버튼 인덱스
    public static final int MOVE_BTN_1 = 1;
    /**
     * Button indexes run from 1 to 6. The four move-button methods map each index to its own key,
     * and any other index matches no case.
     */
    public static final int MOVE_BTN_2 = 2;
    public static final int MOVE_BTN_3 = 3;
    public static final int MOVE_BTN_4 = 4;
    public static final int MOVE_BTN_5 = 5;
    public static final int MOVE_BTN_6 = 6;

    // 화면에 맞추기 설정
    public static boolean getPrefFitScreen( Context context ){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so fitting to the screen is on until the key is written; this class
        // has no setter for it.
        boolean fitScreen = pref.getBoolean("pref_set_fit_screen", true); // 화면에 맞추기

        return fitScreen;
    }

    // Home 화면 Direct ComicViewer 이동 버튼 사용 여부
    public static boolean getGoDirectComicViewerFlag( Context context ){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Off unless setGoDirectComicViewerFlag has stored true.
        boolean goDirectViewer = pref.getBoolean("pref_go_direct_viewer", false);
        return goDirectViewer;
    }

    public static void setGoDirectComicViewerFlag(Context context, boolean flag){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("pref_go_direct_viewer", flag);
        // apply returns at once without a success result: the in-memory value changes immediately
        // and the disk write happens in the background.
        editor.apply();
    }

    public static boolean getHardwareAccelator(Context context ) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Hardware acceleration defaults to on.
        boolean hw = pref.getBoolean("pref_hardware_accelator", true);
        return hw;
    }

    public static void setHardwareAccelator(Context context, boolean flag) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("pref_hardware_accelator", flag);
        editor.apply();
    }

    public static boolean getHelpLayoutStatus(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // False until setHelpLayoutStatus stores true.
        return pref.getBoolean("pref_help_layout", false);
    }

    public static void setHelpLayoutStatus(Context context, boolean flag) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("pref_help_layout", flag);
        editor.apply();
    }

    // 만화책 뷰어 화면 백라이트 값
    public static int getViewerBacklightVal( Context context ){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to Utilities.BACKLIGHT_DEFAULT_VAL. The text viewer keeps its own level under
        // textviewer_backlight_val, so changing one does not change the other.
        int viewerBacklightVal = pref.getInt("backlight_val", Utilities.BACKLIGHT_DEFAULT_VAL);
        return viewerBacklightVal;
    }

    public static void setViewerBacklightVal(Context context, int backlightVal){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("backlight_val", backlightVal);
        editor.apply();
    }

    // 이동 버튼 동작 설정
    public static int getMoveBtnAction(Context context, int btnIndex ) {
        // Starts at 0, so an index outside 1 to 6 returns 0, the same value as MOVE_ACTION_NEXT.
        int result = 0;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        switch (btnIndex) {
            case MOVE_BTN_1:
                // Buttons 1 to 3 default to 1 (MOVE_ACTION_PREV) and buttons 4 to 6 to 0
                // (MOVE_ACTION_NEXT). For example, a fresh install reads button 2 as PREV and
                // button 5 as NEXT.
                result = pref.getInt("pref_move_1_btn_action", 1);
                break;

            case MOVE_BTN_2:
                result = pref.getInt("pref_move_2_btn_action", 1);
                break;

            case MOVE_BTN_3:
                result = pref.getInt("pref_move_3_btn_action", 1);
                break;

            case MOVE_BTN_4:
                result = pref.getInt("pref_move_4_btn_action", 0);
                break;

            case MOVE_BTN_5:
                result = pref.getInt("pref_move_5_btn_action", 0);
                break;

            case MOVE_BTN_6:
                result = pref.getInt("pref_move_6_btn_action", 0);
                break;

        }

        return result;
    }

    // 이동 버튼 동작 설정
    public static void setMoveBtnAction(Context context, int btnIndex, int btnAction){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        // An index outside 1 to 6 matches no case, so the apply below commits an empty edit and
        // nothing changes.
        switch (btnIndex) {
            case MOVE_BTN_1:
                editor.putInt("pref_move_1_btn_action", btnAction);
                break;

            case MOVE_BTN_2:
                editor.putInt("pref_move_2_btn_action", btnAction);
                break;

            case MOVE_BTN_3:
                editor.putInt("pref_move_3_btn_action", btnAction);
                break;

            case MOVE_BTN_4:
                editor.putInt("pref_move_4_btn_action", btnAction);
                break;

            case MOVE_BTN_5:
                editor.putInt("pref_move_5_btn_action", btnAction);
                break;

            case MOVE_BTN_6:
                editor.putInt("pref_move_6_btn_action", btnAction);
                break;
        }

        editor.apply();
    }

    // 이동 버튼 화면 표시
    public static boolean getMoveBtnVisible( Context context, int btnIndex ) {

        // An unknown index returns false, that is, hidden.
        boolean result = false;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        switch (btnIndex) {
            case MOVE_BTN_1:
                // By default only buttons 2 and 4 are visible; the other four stay hidden until
                // setMoveBtnVisible stores true for them.
                result = pref.getBoolean("pref_move_1_btn_visible", false);
                break;

            case MOVE_BTN_2:
                result = pref.getBoolean("pref_move_2_btn_visible", true);
                break;

            case MOVE_BTN_3:
                result = pref.getBoolean("pref_move_3_btn_visible", false);
                break;

            case MOVE_BTN_4:
                result = pref.getBoolean("pref_move_4_btn_visible", true);
                break;

            case MOVE_BTN_5:
                result = pref.getBoolean("pref_move_5_btn_visible", false);
                break;

            case MOVE_BTN_6:
                result = pref.getBoolean("pref_move_6_btn_visible", false);
                break;
        }

        return result;
    }

    public static void setMoveBtnVisible(Context context, int btnIndex, boolean isVisible){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        // Same index-to-key mapping as getMoveBtnVisible; an unmatched index writes nothing.
        switch (btnIndex) {
            case MOVE_BTN_1:
                editor.putBoolean("pref_move_1_btn_visible", isVisible);
                break;

            case MOVE_BTN_2:
                editor.putBoolean("pref_move_2_btn_visible", isVisible);
                break;

            case MOVE_BTN_3:
                editor.putBoolean("pref_move_3_btn_visible", isVisible);
                break;

            case MOVE_BTN_4:
                editor.putBoolean("pref_move_4_btn_visible", isVisible);
                break;

            case MOVE_BTN_5:
                editor.putBoolean("pref_move_5_btn_visible", isVisible);
                break;

            case MOVE_BTN_6:
                editor.putBoolean("pref_move_6_btn_visible", isVisible);
                break;
        }
        editor.apply();
    }


    // 만화책 뷰어 화면 메뉴 버튼 표시 여부
    public static boolean getDisplayMenuBtn(Context context ) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The menu button shows by default; this class has no setter for the key.
        boolean displayMenu = pref.getBoolean("pref_set_display_menu_btn", true);
        return displayMenu;
    }

    // 글자 크기
    public static int getFontSize(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A font size that was never set reads as 50; setFontSize stores whatever int it is given.
        int fontSize = pref.getInt("pref_font_size", 50);
        return fontSize;
    }

    public static void setFontSize(Context context, int fontSize){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("pref_font_size", fontSize);
        editor.apply();
    }

    // 뷰어 글꼴
    public static int getFontType(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to FontType.FONT_HAND. The foreign-text font is kept under a separate key and
        // defaults to FontType.FONT_SANS.
        int fontType = pref.getInt("pref_font_type", FontType.FONT_HAND);
        return fontType;
    }

    public static void setFontType(Context context, int fonType){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("pref_font_type", fonType);
        editor.apply();
    }


    // 외국어 폰트 타입
    public static int getForeignFontType(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The key begins with a capital F, and setForeignFontType spells it the same way;
        // preference keys are case-sensitive.
        int fontType = pref.getInt("pref_Foreign_font_type", FontType.FONT_SANS);
        return fontType;
    }

    public static void setForeignFontType(Context context, int fonType){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("pref_Foreign_font_type", fonType);
        editor.apply();
    }


    // 사용자 서체 경로
    public static String getUserFontPath(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string, not null, when no path has been stored.
        String path = pref.getString("pref_user_font_path", "");
        return path;
    }

    public static void setUserFontPath(Context context, String path){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("pref_user_font_path", path);
        editor.apply();
    }


    // 텍스트 화면 주야 설정
    public static boolean getIsNight(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        // Day mode (false) is the default for the text screen.
        boolean isNight = pre.getBoolean("pref_day_night", false);
        return isNight;
    }

    public static void setIsNight(Context context, boolean isNight) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean("pref_day_night", isNight);
        editor.apply();
    }

    //텍스트 뷰어 페이지 넘길때 애니메이션
    public static boolean getIsTxtViewerAnimation(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        // Page-turn animation is on by default; this class only reads the key.
        boolean isEnable = pre.getBoolean("pref_set_txt_animation", true);
        return isEnable;
    }

    //텍스트 뷰어 배경
    public static int getBackgroundIndex(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        // Index 0 when unset. The key contains a capital I, matched exactly by setBackgroundIndex.
        int index = pre.getInt("pref_background_Index", 0);
        return index;
    }

    public static void setBackgroundIndex(Context context,int index) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pre.edit();
        editor.putInt("pref_background_Index", index);
        editor.apply();
    }

    // 텍스트 뷰어 화면 상단바 표시 여부
    public static boolean getTxtViewerStatusBar( Context context ) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        // The status bar is hidden by default; this class only reads the key.
        boolean statusBar = pre.getBoolean("pref_set_txtviewer_display_statusbar", false);
        return statusBar;
    }

    // 시스템 서체 사용 여부
    public static boolean getUseSystemFont(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        // False by default, so the system font is not used until setUseSystemFont stores true.
        return pre.getBoolean("pref_set_system_font", false);
    }

    public static void setUseSystemFont(Context context, boolean isUse) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean("pref_set_system_font", isUse);
        editor.apply();
    }

    // 광고 표시 날짜
    public static String getAdsDate(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        // Kept as a string; the fixed default is returned until setAdsDate writes a value.
        String showDate = pre.getString("pref_ads_date", "0000/00/00");
        return showDate;
    }

    public static void setAdsDate(Context context, String date) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString("pref_ads_date", date);
        editor.apply();
    }

    // 광고 표시 시간
    public static int getAdsHour(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 is returned when no hour has been stored, which sets it apart from any hour 0 to 23.
        int hour = pre.getInt("pref_ads_hour", -1);
        return hour;
    }

    public static void setAdsHour(Context context, int hour) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pre.edit();
        editor.putInt("pref_ads_hour", hour);
        editor.apply();

    }


    // 텍스트 뷰어 백라이트
    public static int getTxtViewerBacklight(Context context ){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Shares Utilities.BACKLIGHT_DEFAULT_VAL with the comic viewer, so both start at the same
        // level until either is changed.
        int viewerBacklightVal = pref.getInt("textviewer_backlight_val", Utilities.BACKLIGHT_DEFAULT_VAL);
        return viewerBacklightVal;
    }

    public static void setTxtViewerBacklight(Context context, int val){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("textviewer_backlight_val", val);
        editor.apply();
    }

    // 만화책 뷰어 진입 시 카운트
    public static int getViewerEnterCount(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        int count = pre.getInt("pref_viewer_enter_count", 0);
        return count;
    }

    /**
     * Overwrites the counter that updateViewerEnterCount increments, for example to set it back to
     * 0.
     */
    public static void setViewerEnterCount(Context context, int count) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pre.edit();
        editor.putInt("pref_viewer_enter_count", count);
        editor.apply();
    }

    // 카운트를 1 늘리고 10, 100, 1000번째 진입이면 true
    public static boolean updateViewerEnterCount(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the current count before incrementing. Because apply updates memory at once, the
        // next call sees the new value even before it reaches disk.
        int count = pre.getInt("pref_viewer_enter_count", 0);

        SharedPreferences.Editor editor = pre.edit();
        // Pre-increment stores and compares the new count. A stored 9 becomes 10 and the method
        // returns true, while 10 becomes 11 and returns false.
        editor.putInt("pref_viewer_enter_count", ++count);
        editor.apply();

        // Only the exact 10th, 100th and 1000th entries return true, so each threshold fires once
        // unless setViewerEnterCount lowers the count again.
        return count == 10 || count ==100 || count == 1000;
    }

    // 서평요청 상태
    public static boolean getShowReviewDialogStatus(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        // False until setShowReviewDialogStatus stores true.
        boolean isShow = pre.getBoolean("pref_show_review_dialog", false);
        return isShow;
    }

    public static void setShowReviewDialogStatus(Context context, boolean isShow) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean("pref_show_review_dialog", isShow);
        editor.apply();
    }

}
