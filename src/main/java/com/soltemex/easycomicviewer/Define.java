/*
 * Holds app-wide constants: the menu tables for the text and comic viewers, the text background
 * list, a broadcast action name and the default ad unit ID. Each menu row is {id, icon drawable,
 * label string}. In the text tables the first entry is a TXT_MENU_* id and does not have to equal
 * the row's index.
 */
package com.soltemex.easycomicviewer;

import android.graphics.Color;

public class Define {
	/**
	 * Equals the number of drawable entries at the start of mTxtBackgoundList; every entry after
	 * those five is a color int.
	 */
	public static final int IMG_BG_COUNT = 5;

	/**
	 * These two are not final, so any code can reassign them at runtime, unlike the constants
	 * below.
	 */
	public static int MENU_TYPE_COMIC = 1;
	public static int MENU_TYPE_TXT = 0;
	
	public static final int TXT_MENU_SEARCH = 0;
	public static final int TXT_MENU_BOOKMARK = 1;
	public static final int TXT_MENU_MOVE = 2;
	public static final int TXT_MENU_BRIGHT = 3;
	public static final int TXT_MENU_FONT = 4;
	public static final int TXT_MENU_TEXTSIZE = 5;
	public static final int TXT_MENU_DAYNIGHT = 6;
	public static final int TXT_MENU_BACKGROUND = 7;
	public static final int TXT_MENU_TTS = 8;
	public static final int TXT_MENU_SETTING = 9;
	/**
	 * Action string an intent carries to request a stop of text-to-speech from a notification.
	 */
	public static final String ACTION_NOTIFICATION_TTS_STOP = "com.soltemex.easycomicviewer.ACTION_NOTIFICATION_TTS_STOP";
		
	/**
	 * Full text menu of ten rows, including TXT_MENU_TTS; here each id equals its row index.
	 */
	public static int[][] mTxtMenuListKor = {
		{TXT_MENU_SEARCH, R.drawable.ic_menu_search, R.string.menu_search},
		{TXT_MENU_BOOKMARK, R.drawable.ic_menu_bookmark, R.string.menu_bookmark},
		{TXT_MENU_MOVE, R.drawable.ic_menu_move_page, R.string.menu_fast_move},
		{TXT_MENU_BRIGHT, R.drawable.ic_menu_brightness, R.string.menu_brightness},
		{TXT_MENU_FONT, R.drawable.ic_menu_font, R.string.menu_font},
		{TXT_MENU_TEXTSIZE, R.drawable.ic_menu_textsize, R.string.menu_textsize},
		{TXT_MENU_DAYNIGHT, R.drawable.ic_menu_daynight, R.string.menu_daynight},
		{TXT_MENU_BACKGROUND, R.drawable.ic_menu_background, R.string.menu_txt_background},
		{TXT_MENU_TTS, R.drawable.ic_menu_tts, R.string.menu_txttospeech_start},
		{TXT_MENU_SETTING, R.drawable.ic_menu_settings, R.string.menu_settings}
	};	
	/**
	 * Same as mTxtMenuListKor without the TXT_MENU_TTS row, so ids stop matching indexes after it:
	 * the settings row sits at index 8 but has id 9.
	 */
	public static int[][] mTxtMenuList = {
		{TXT_MENU_SEARCH, R.drawable.ic_menu_search, R.string.menu_search},
		{TXT_MENU_BOOKMARK, R.drawable.ic_menu_bookmark, R.string.menu_bookmark},
		{TXT_MENU_MOVE, R.drawable.ic_menu_move_page, R.string.menu_fast_move},
		{TXT_MENU_BRIGHT, R.drawable.ic_menu_brightness, R.string.menu_brightness},
		{TXT_MENU_FONT, R.drawable.ic_menu_font, R.string.menu_font},
		{TXT_MENU_TEXTSIZE, R.drawable.ic_menu_textsize, R.string.menu_textsize},
		{TXT_MENU_DAYNIGHT, R.drawable.ic_menu_daynight, R.string.menu_daynight},
		{TXT_MENU_BACKGROUND, R.drawable.ic_menu_background, R.string.menu_txt_background},
		{TXT_MENU_SETTING, R.drawable.ic_menu_settings, R.string.menu_settings}
	};	
	
	/**
	 * Comic menu ids are written as literals 0 to 8 and equal their row indexes.
	 */
	public static final int[][] mComicMenuList = {
		{0, R.drawable.ic_menu_search, R.string.menu_search},
		{1, R.drawable.ic_menu_move_page, R.string.menu_move_page},
		{2, R.drawable.ic_menu_brightness, R.string.menu_brightness},
		{3, R.drawable.ic_menu_direction, R.string.pref_read_direction}, 
		{4, R.drawable.ic_menu_sleep, R.string.menu_auto_off},
		{5, R.drawable.ic_menu_invert_color_cancel, R.string.menu_invert_color},
		{6, R.drawable.ic_menu_auto_flip, R.string.menu_auto_flip},
		{7, R.drawable.ic_menu_move_btn, R.string.menu_move_button_settings},
		{8, R.drawable.ic_menu_settings, R.string.menu_settings}
	};	
	
	/**
	 * Mixes two kinds of int: indexes 0 to 4 are drawable resource ids, and the rest are opaque
	 * colors, since parseColor with six hex digits sets alpha to 0xFF. Only position tells them
	 * apart.
	 */
	public static final int[] mTxtBackgoundList = {
		R.drawable.bg_1,
		R.drawable.bg_2,
		R.drawable.bg_3,
		R.drawable.bg_4,
		R.drawable.bg_5,
		Color.parseColor("#E0FCDA"),
		Color.parseColor("#F3E1C2"),
		Color.parseColor("#FFA7A7"),
		Color.parseColor("#FFC19E"),
		Color.parseColor("#FFE08C"),
		Color.parseColor("#CEF279"),
		Color.parseColor("#B7F0B1"),
		Color.parseColor("#B2EBF4")
	};
	
	/**
	 * Fallback returned by AdsController7.getAdmobID when no ID has been stored in preferences.
	 */
	public static final String ADS_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	
}
