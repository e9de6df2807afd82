/*
 * Lets the user pick the text viewer's background by stepping through Define.mTxtBackgoundList
 * with left and right buttons. Each entry is previewed on the main layout, behind sample text
 * drawn in the stored font and size. The working index starts from the stored Preference value. It
 * is written back only when the select menu item or the up arrow is chosen.
 */
package com.soltemex.easycomicviewer.settings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.soltemex.easycomicviewer.Define;
import com.soltemex.easycomicviewer.R;
import com.soltemex.easycomicviewer.base.BaseAdsActivity;
import com.soltemex.easycomicviewer.txtviewer.FontType;
import com.soltemex.easycomicviewer.utils.Logs;
import com.soltemex.easycomicviewer.utils.Preference;
import com.soltemex.easycomicviewer.utils.Utilities;

public class SelectBackgroundActivity extends BaseAdsActivity implements View.OnClickListener {

    private Context mContext;
    /**
     * Position in Define.mTxtBackgoundList; the arrow handlers keep it between 0 and the list
     * length minus one.
     */
    private int index;
    private TextView mTvIndex;
    private LinearLayout mainLayout;
    
    @Override
    public View createBodyView() {
        View view = getLayoutInflater().inflate(R.layout.activity_select_background, null);
        
        return view;
        
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        mContext = this;
    	
    	index = Preference.getBackgroundIndex(this);
    	
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.pref_set_txt_background));
        
        mainLayout = (LinearLayout)findViewById(R.id.main_layout);
        setBackground();

        mTvIndex = (TextView)findViewById(R.id.tv_index);
        mTvIndex.setText(getIndexString());
        
        TextView text = (TextView) findViewById(R.id.tv_sample);
        
        text.setTypeface(getFontType());

        // The stored font size goes through Utilities.pxToDp before it is applied to the sample
        // text.
        text.setTextSize(Utilities.pxToDp(this, Preference.getFontSize(this)));
        
    	findViewById(R.id.btn_left).setOnClickListener(this);
    	findViewById(R.id.btn_right).setOnClickListener(this);
        
        Preference.getBackgroundIndex(mContext);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.background_settings, menu);

	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // There is no break here, so the up arrow falls through and also saves the index
	            // and shows the toast.
	            finish();
	            // 뒤로 가기도 선택한 배경을 저장
	            
	        case R.id.action_select:
	        	Preference.setBackgroundIndex(SelectBackgroundActivity.this, index);
	        	
	        	Logs.showToast(mContext, R.string.msg_save_complete);
	        	finish();
	        	break;
	    }
	
	    return true;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_left:
			// At either end the index stays put, but the label and background are still redrawn.
			if(index > 0){
				index--;
			}
			mTvIndex.setText(getIndexString());
			setBackground();
			break;
		case R.id.btn_right:
			if(index+1 < Define.mTxtBackgoundList.length){
				index++;
			}
			mTvIndex.setText(getIndexString());
			setBackground();
			break;	
		}
	}
	
	// 앞의 5개는 리소스, 나머지는 색상 값
	private void setBackground(){
		if(index < Define.IMG_BG_COUNT){
			mainLayout.setBackgroundResource(Define.mTxtBackgoundList[index]);
		} else {
			mainLayout.setBackgroundColor(Define.mTxtBackgoundList[index]);
		}
	}

	private String getIndexString(){
		// Shown one-based, so index 0 in a list of 12 entries reads "1/12".
		return (index+1) + "/" + Define.mTxtBackgoundList.length;
	}
	
	public static int getBackgroundResouceValue(int index){
		// Maps indices 0 to 8 to fixed colours. Any other index, negative or above 8, gets the
		// index 0 colour.
		switch(index){
		case 0:
			return Color.parseColor("#B2EBF4");

		case 1:
			return Color.parseColor("#E0FCDA");
			
		case 2:
			return Color.parseColor("#F3E1C2");
			
		case 3:
			return Color.parseColor("#000000");
			
		case 4:
			return Color.parseColor("#FFA7A7");
			
		case 5:
			return Color.parseColor("#FFC19E");

		case 6:
			return Color.parseColor("#FFE08C");
			
		case 7:
			return Color.parseColor("#CEF279");
			
		case 8:
			return Color.parseColor("#B7F0B1");
			
		}
		
		return Color.parseColor("#B2EBF4");
		
	}
    public Typeface getFontType() {
		Typeface tf = Typeface.SANS_SERIF;

		// With the system font option on, the stored font type is ignored and sans serif is
		// returned.
		if (Preference.getUseSystemFont(this)) {
			return tf;
		}
		
		int type = Preference.getFontType(this);
		
		// An unrecognised type keeps the sans serif default. The four bundled fonts are loaded
		// from the assets folder on every call.
		switch (type) {
		case FontType.FONT_SANS: tf = Typeface.SANS_SERIF; break;
		case FontType.FONT_MONO: tf = Typeface.MONOSPACE; break;
		case FontType.FONT_GOTHIC: tf = Typeface.createFromAsset(this.getAssets(), "font/NanumGothic.ttf"); break;
		case FontType.FONT_MYONGJO: tf = Typeface.createFromAsset(this.getAssets(), "font/NanumMyongjo.ttf"); break;
		case FontType.FONT_PEN: tf = Typeface.createFromAsset(this.getAssets(), "font/NanumPen.ttf"); break;
		case FontType.FONT_HAND: tf = Typeface.createFromAsset(this.getAssets(), "font/SeoulNamsan.ttf"); break;
		}
		
		return tf;
	}
}
