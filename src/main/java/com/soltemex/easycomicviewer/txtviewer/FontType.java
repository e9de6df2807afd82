/*
 * Wires the font radio buttons of a settings layout and applies the chosen typeface to the
 * TXTBookPageFactory singleton. setTXTBookPageFactory and setLayoutView must both be called before
 * any click, since clicks use the stored context, listener and buttons. A click clears the
 * system-font flag, unchecks the other buttons and stores the type in the main or the foreign font
 * preference, chosen by the page factory's charset. It then reapplies the typeface from
 * preferences, rechecks the matching button and tells the listener. Both setPageFactoryFontType
 * and setCheckRadioButton do nothing while the system font is in use.
 */
package com.soltemex.easycomicviewer.txtviewer;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RadioButton;

import com.soltemex.easycomicviewer.R;
import com.soltemex.easycomicviewer.utils.Logs;
import com.soltemex.easycomicviewer.utils.Preference;

import java.io.File;

@SuppressWarnings("all")
public class FontType implements View.OnClickListener {

	private View mLayout;
	private Context mContext;

	private TXTBookPageFactory mPageFactory;
	private FontTypeApplyListener listener;
	/**
	 * One shared instance, so the buttons and listener from the most recent setup calls are the
	 * ones used.
	 */
	private static FontType mFontType;
	
	public static final int FONT_SANS = 0;
	public static final int FONT_MONO = 1;
	public static final int FONT_GOTHIC = 2;
	public static final int FONT_MYONGJO = 3;
	public static final int FONT_PEN = 4;
	public static final int FONT_HAND = 5;
	public static final int FONT_USER = 6;
	public static final int FONT_BRUSH_HAND_OFFSET = 14;
	
	/**
	 * font_sans and font_mono are used without null checks and must exist in the layout; the other
	 * four may be missing and are null-checked wherever used.
	 */
	private RadioButton font_sans;
	private RadioButton font_mono;
	private RadioButton font_gothic;
	private RadioButton font_myongjo;
	private RadioButton font_handwriting;
	private RadioButton font_brush;
	
	/**
	 * Last type applied by setPageFactoryFontType; it stays unchanged while the system font is in
	 * use.
	 */
	private int mType;

	/**
	 * The synchronized block keeps two threads from each creating an instance on first use.
	 */
	public static FontType getInstance() {
		synchronized (FontType.class) {
			if (mFontType == null) {
				mFontType = new FontType();
			}
		}
		return mFontType;
	}
	
	/**
	 * Must be called before any click: procFontRadioButton uses mContext and calls listener
	 * without checking either.
	 */
	public void setTXTBookPageFactory(Context context, TXTBookPageFactory pageFactory, FontTypeApplyListener listen) {
		mContext = context;
		mPageFactory = pageFactory;
		listener = listen;
	}
	
	public void setLayoutView(View layout) {

		mLayout = layout;

		font_sans = (RadioButton) mLayout.findViewById(R.id.font_sans);
		font_sans.setOnClickListener(this);

		font_mono = (RadioButton) mLayout.findViewById(R.id.font_mono);
		font_mono.setOnClickListener(this);

		font_gothic = (RadioButton) mLayout.findViewById(R.id.font_gothic);
		if (font_gothic != null) {
			font_gothic.setOnClickListener(this);
		}

		font_myongjo = (RadioButton) mLayout.findViewById(R.id.font_myongjo);
		if (font_myongjo != null) {
			font_myongjo.setOnClickListener(this);
		}

		font_brush = (RadioButton) mLayout.findViewById(R.id.font_brush);
		if (font_brush != null) {
			font_brush.setOnClickListener(this);
		}

		font_handwriting = (RadioButton) mLayout.findViewById(R.id.font_hand);
		if (font_handwriting != null) {
			font_handwriting.setOnClickListener(this);
		}
	}
	
	private void procFontRadioButton(View view) {

		// Unchecks every button but the clicked one, so the buttons act as one group even if the
		// layout does not group them.
		if (view != font_sans) {
			font_sans.setChecked(false);
		}

		if (view != font_mono) {
			font_mono.setChecked(false);
		}

		if (font_gothic != null) {
			if (view != font_gothic) {
				font_gothic.setChecked(false);
			}
		}

		if (font_myongjo != null) {
			if (view != font_myongjo) {
				font_myongjo.setChecked(false);
			}
		}

		if (font_brush != null) {
			if (view != font_brush) {
				font_brush.setChecked(false);
			}
		}

		if (font_handwriting != null) {
			if (view != font_handwriting) {
				font_handwriting.setChecked(false);
			}
		}

		// An unmatched view id leaves FONT_SANS.
		int type = FONT_SANS;
		switch (view.getId()) {
		case R.id.font_sans:
			type = FONT_SANS;
			break;
		case R.id.font_mono:
			type = FONT_MONO;
			break;
		case R.id.font_gothic:
			type = FONT_GOTHIC;
			break;
		case R.id.font_myongjo:
			type = FONT_MYONGJO;
			break;
		case R.id.font_brush:
			type = FONT_PEN;
			break;
		case R.id.font_hand:
			type = FONT_HAND;
			break;
		}

		// "UTF-8" or "EUC-KR" stores into the main font preference, and any other charset name
		// into the foreign one, so each keeps its own choice.
		TXTBookPageFactory pageFactory = TXTBookPageFactory.getInstance(mContext);
		if (pageFactory.getCharSet().equals("UTF-8") || pageFactory.getCharSet().equals("EUC-KR")) {
			Preference.setFontType(mContext, type);
		} else {
			Preference.setForeignFontType(mContext, type);
		}

		// Storing first matters: both calls below read the type back from preferences, not from
		// the local variable.
		setPageFactoryFontType(mContext);
		setCheckRadioButton(mContext);
		listener.OnFontTypeApply(type);
	}
	
	/**
	 * FONT_USER has no radio button and no case here, so for it no button is checked.
	 */
	public void setCheckRadioButton(Context context) {
		// 시스템 기본폰트 사용시 패스.
		if (Preference.getUseSystemFont(context)) {
			return;
		}
		
		int type = 0;
		TXTBookPageFactory pageFactory = TXTBookPageFactory.getInstance(context);
		if (pageFactory.getCharSet().equals("UTF-8") || pageFactory.getCharSet().equals("EUC-KR")) {
			type = Preference.getFontType(context);
		} else {
			type = Preference.getForeignFontType(context);
		}

		switch (type) {
		case FONT_SANS:
			if (font_sans != null) {
				font_sans.setChecked(true);
				font_sans.invalidate();
			}
			break;
		case FONT_MONO:
			if (font_mono != null) {
				font_mono.setChecked(true);
				font_mono.invalidate();
			}
			break;
		case FONT_GOTHIC:
			if (font_gothic != null) {
				font_gothic.setChecked(true);
				font_gothic.invalidate();
			}
			break;
		case FONT_MYONGJO:
			if (font_myongjo != null) {
				font_myongjo.setChecked(true);
				font_myongjo.invalidate();
			}
			break;
		case FONT_PEN:
			if (font_brush != null) {
				font_brush.setChecked(true);
				font_brush.invalidate();
			}
			break;
		case FONT_HAND:
			if (font_handwriting != null) {
				font_handwriting.setChecked(true);
				font_handwriting.invalidate();
			}
			break;
		}
	}
	
	/**
	 * Reads the type from the preference slot matching the charset and builds the typeface,
	 * loading asset fonts anew on each call.
	 */
	public void setPageFactoryFontType(Context context) {
		// 시스템 기본폰트 사용시 패스.
		if (Preference.getUseSystemFont(context)) {
			return;
		}
		
		TXTBookPageFactory pageFactory = TXTBookPageFactory.getInstance(context);
		if (pageFactory.getCharSet().equals("UTF-8") || pageFactory.getCharSet().equals("EUC-KR")) {
			mType = Preference.getFontType(context);
		} else {
			mType = Preference.getForeignFontType(context);
		}
		
		switch (mType) {
		case FONT_SANS:
			pageFactory.setFontType(Typeface.SANS_SERIF);
			break;
		case FONT_MONO:
			pageFactory.setFontType(Typeface.MONOSPACE);
			break;
		case FONT_GOTHIC:
			pageFactory.setFontType(Typeface.createFromAsset(context.getAssets(), "font/NanumGothic.ttf"));
			break;
		case FONT_MYONGJO:
			pageFactory.setFontType(Typeface.createFromAsset(context.getAssets(), "font/NanumMyongjo.ttf"));
			break;
		case FONT_PEN:
			pageFactory.setFontType(Typeface.createFromAsset(context.getAssets(), "font/NanumPen.ttf"));
			break;
		case FONT_HAND:
			pageFactory.setFontType(Typeface.createFromAsset(context.getAssets(), "font/SeoulNamsan.ttf"));
			break;
		// If the user font file is gone, sans is used and the stored font type it was read from
		// (the main or the foreign one) is reset to FONT_SANS.
		case FONT_USER:
			String font_path = Preference.getUserFontPath(context);
			File file = new File(font_path);
			if (file.exists()) {
				Logs.e("setPageFactoryFontType - font_path : " + font_path);
				pageFactory.setFontType(Typeface.createFromFile(font_path));
			} else {
				pageFactory.setFontType(Typeface.SANS_SERIF);
				// 옵션이 변경되었으므로 환경설정에 저장.
				if (pageFactory.getCharSet().equals("UTF-8") || pageFactory.getCharSet().equals("EUC-KR")) {
					Preference.setFontType(context, FONT_SANS);
				} else {
					Preference.setForeignFontType(context, FONT_SANS);
				}
				Logs.showToast(context, context.getResources().getString(R.string.msg_delete_user_font) + "\n" + font_path);
			}

			break;
		}
	}
	
	/**
	 * Returns 0 (FONT_SANS) until setPageFactoryFontType has applied a type.
	 */
	public int getFontType() {
		return mType;
	}

	public interface FontTypeApplyListener {
		void OnFontTypeApply(int type);
    }
	
	@Override
	public void onClick(View v) {
		// Cleared first, since otherwise both setters called from procFontRadioButton would return
		// without doing anything.
		Preference.setUseSystemFont(mContext, false);
		
		procFontRadioButton(v);
	}
	
}
