/*
 * Lets the user set each of five page-move buttons to go to the next or previous page and to be
 * shown or hidden, and choose which side the button group sits on. Tapping a button stores its id
 * in mBtnType and shows one shared managed dialog, which onPrepareDialog fills from Preference.
 * Saving writes the values back and redraws the summary icons with setActionCheckImage. Dismissal
 * resets every button background and removes the dialog. The hand side is stored in default
 * SharedPreferences under "pref_set_move_button_right_hand", read with a default of true (right
 * hand), and toggled from the options menu.
 */
package com.soltemex.easycomicviewer.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.soltemex.easycomicviewer.R;
import com.soltemex.easycomicviewer.base.BaseAdsActivity;
import com.soltemex.easycomicviewer.utils.Preference;

public class ButtonSettingsActivity extends BaseAdsActivity {
	static final String TAG = "easycomicviewerpro";
	static final String SUB_TAG = "ButtonSettingsActivity";
    
    /**
     * Id passed to showDialog, onCreateDialog, onPrepareDialog and removeDialog; all four must use
     * this same value for the managed-dialog lifecycle to line up.
     */
    private static final int DIALOG_BTN_SETTING = 0;
    
    Context mContext;
    
    /**
     * The button the dialog currently edits. It is set by each button's click handler before
     * showDialog, read by onPrepareDialog and saveBtnDialog, and kept across recreation by
     * onSaveInstanceState.
     */
    private int mBtnType = Preference.MOVE_BTN_1;
    
    private LinearLayout mBtnGroupLayout;
    
    /**
     * Each image field shows its button's action as a next or previous icon, and each check field
     * shows its visibility; setActionCheckImage redraws all ten from preferences.
     */
    private ImageView m1BtnImage;
    private ImageView m2BtnImage;
    private ImageView m3BtnImage;
    private ImageView m4BtnImage;
    private ImageView m5BtnImage;
    private ImageView m1BtnCheckImage;
    private ImageView m2BtnCheckImage;
    private ImageView m3BtnCheckImage;
    private ImageView m4BtnCheckImage;
    private ImageView m5BtnCheckImage;
    
    private Button m1Btn;
    private Button m2Btn;
    private Button m3Btn;
    private Button m4Btn;
    private Button m5Btn;
    
    private TextView mHandType;
    
    /**
     * Assigned in onCreateDialog and null until the dialog has been built once; onPrepareDialog
     * and saveBtnDialog rely on showDialog having run onCreateDialog first.
     */
    Dialog mBtnDialog;
    RadioButton mRbNext;
    RadioButton mRbPrev;
    CheckBox mVisibleCheck;
    
    @Override
    public View createBodyView() {
        View view = getLayoutInflater().inflate(R.layout.activity_button_settings_main, null);
        
        return view;
        
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        mContext = this;
        // A dialog restored after rotation edits the button it was opened for.
        if (savedInstanceState != null) {
            mBtnType = savedInstanceState.getInt("btn_type", 1);
        }
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.pref_set_settings_move_button));
        
        mHandType = (TextView)findViewById(R.id.hand_type);
        
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        
        // A missing preference counts as right hand, matching the default that
        // changeHandButtonPosition reads.
        if(sharedPref.getBoolean("pref_set_move_button_right_hand", true)){
        	mHandType.setText(getString(R.string.button_settings_activity_righthand));
        } else {
        	mHandType.setText(getString(R.string.button_settings_activity_lefthand));
        }
        
        mBtnGroupLayout = (LinearLayout)findViewById(R.id.btn_group_layout);
        // The cast assumes the group's parent is a FrameLayout. Gravity then pins the group to the
        // chosen side and centres it vertically.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mBtnGroupLayout.getLayoutParams();
        if(sharedPref.getBoolean("pref_set_move_button_right_hand", true)){
        	layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        } else {
        	layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }
        mBtnGroupLayout.setLayoutParams(layoutParams);
        
        m1BtnImage = (ImageView)findViewById(R.id.viewer_btn_image_1);
        m2BtnImage = (ImageView)findViewById(R.id.viewer_btn_image_2);
        m3BtnImage = (ImageView)findViewById(R.id.viewer_btn_image_3);
        m4BtnImage = (ImageView)findViewById(R.id.viewer_btn_image_4);
        m5BtnImage = (ImageView)findViewById(R.id.viewer_btn_image_5);
        
        m1BtnCheckImage = (ImageView)findViewById(R.id.viewer_btn_check_1);
        m2BtnCheckImage = (ImageView)findViewById(R.id.viewer_btn_check_2);
        m3BtnCheckImage = (ImageView)findViewById(R.id.viewer_btn_check_3);
        m4BtnCheckImage = (ImageView)findViewById(R.id.viewer_btn_check_4);
        m5BtnCheckImage = (ImageView)findViewById(R.id.viewer_btn_check_5);
        
        // Runs only after all ten image views are found, because it sets images on every one of
        // them.
        setActionCheckImage();
        
        m1Btn = (Button)findViewById(R.id.viewer_btn_1);
        m2Btn = (Button)findViewById(R.id.viewer_btn_2);
        m3Btn = (Button)findViewById(R.id.viewer_btn_3);
        m4Btn = (Button)findViewById(R.id.viewer_btn_4);
        m5Btn = (Button)findViewById(R.id.viewer_btn_5);
        
        // The five click handlers differ only in the constant stored and the button highlighted.
        m1Btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mBtnType = Preference.MOVE_BTN_1;
				
				// The pressed background stays until the dialog's dismiss listener resets all five
				// buttons.
				m1Btn.setBackgroundResource(R.drawable.viewer_btn_touch);
				
				// This is a managed dialog: the dismiss listener removes it, so onCreateDialog and
				// then onPrepareDialog run before every showing and load this button's settings.
				showDialog(DIALOG_BTN_SETTING);
			}
		});
        
        m2Btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mBtnType = Preference.MOVE_BTN_2;
				
				m2Btn.setBackgroundResource(R.drawable.viewer_btn_touch);
				
				showDialog(DIALOG_BTN_SETTING);
			}
		});
        
        m3Btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mBtnType = Preference.MOVE_BTN_3;
				
				m3Btn.setBackgroundResource(R.drawable.viewer_btn_touch);
				
				showDialog(DIALOG_BTN_SETTING);
			}
		});
        
        m4Btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mBtnType = Preference.MOVE_BTN_4;
				
				m4Btn.setBackgroundResource(R.drawable.viewer_btn_touch);
				
				showDialog(DIALOG_BTN_SETTING);
			}
		});
        
        m5Btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mBtnType = Preference.MOVE_BTN_5;
				
				m5Btn.setBackgroundResource(R.drawable.viewer_btn_touch);
				
				showDialog(DIALOG_BTN_SETTING);
			}
		});

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();    
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in initialize, so a dialog recreated after a configuration change loads and
        // saves the same button.
        outState.putInt("btn_type", mBtnType);
    }
    
    /**
     * Builds the settings dialog. Its radio buttons and checkbox are kept in
     * fields so onPrepareDialog and saveBtnDialog can reach them.
     */
    @Override
    protected Dialog onCreateDialog(int id){
    	// Any other id goes to the base implementation.
    	if(id == DIALOG_BTN_SETTING){
	    	LayoutInflater inflater = LayoutInflater.from(ButtonSettingsActivity.this);
			View view = inflater.inflate(R.layout.dialog_move_btn_setting, null);
			
	        mRbNext = (RadioButton)view.findViewById(R.id.radioButton_next);
	        mRbPrev = (RadioButton)view.findViewById(R.id.radioButton_prev);

	        mVisibleCheck = (CheckBox)view.findViewById(R.id.visible_checkbox);

			Button btnSet = (Button)view.findViewById(R.id.btn_save);
			// The preferences are written first and the icons are then redrawn from them. Dismiss
			// comes last and triggers the dismiss listener below.
			btnSet.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					saveBtnDialog();
					setActionCheckImage();
					mBtnDialog.dismiss();
				}
			});
			
	        mBtnDialog = new Dialog(ButtonSettingsActivity.this);
	        mBtnDialog.setTitle(R.string.dialog_move_page_title);
	        mBtnDialog.setContentView(view);
	        // Cancelling with back or an outside touch also dismisses, so highlights are reset
	        // without anything being saved.
	        mBtnDialog.setCancelable(true);
	        mBtnDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					m1Btn.setBackgroundResource(R.drawable.viewer_button);
					m2Btn.setBackgroundResource(R.drawable.viewer_button);
					m3Btn.setBackgroundResource(R.drawable.viewer_button);
					m4Btn.setBackgroundResource(R.drawable.viewer_button);
					m5Btn.setBackgroundResource(R.drawable.viewer_button);
					// Discards the managed dialog so the next showDialog rebuilds it with fresh
					// views; onPrepareDialog then fills them.
					removeDialog(DIALOG_BTN_SETTING);
				}
			});
	        return mBtnDialog;
	        
    	}
        return super.onCreateDialog(id);
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog){
        switch(id){
        case DIALOG_BTN_SETTING:
        	// A value outside the five constants leaves the generic title set in onCreateDialog.
        	switch(mBtnType){
        	case Preference.MOVE_BTN_1:
            	this.mBtnDialog.setTitle(getString(R.string.button_settings_dialog_title_1btn));
            	break;
        	case Preference.MOVE_BTN_2:
            	this.mBtnDialog.setTitle(getString(R.string.button_settings_dialog_title_2btn));
            	break;
        	case Preference.MOVE_BTN_3:
            	this.mBtnDialog.setTitle(getString(R.string.button_settings_dialog_title_3btn));
            	break;
        	case Preference.MOVE_BTN_4:
            	this.mBtnDialog.setTitle(getString(R.string.button_settings_dialog_title_4btn));
            	break;
        	case Preference.MOVE_BTN_5:
            	this.mBtnDialog.setTitle(getString(R.string.button_settings_dialog_title_5btn));
            	break;
        	}

        	// 0: 다음 페이지, 그 외: 이전 페이지
        	if(Preference.getMoveBtnAction(mContext, mBtnType) == Preference.MOVE_ACTION_NEXT){
	        	mRbNext.setChecked(true);
	        	mRbPrev.setChecked(false);
        	} else {
	        	mRbNext.setChecked(false);
	        	mRbPrev.setChecked(true);
        	}
        	
        	// The visibility checkbox mirrors the stored flag for the same button.
        	mVisibleCheck.setChecked(Preference.getMoveBtnVisible(mContext, mBtnType));
        	break;
        }
    	super.onPrepareDialog(id, dialog);
    }
    
    private void changeHandButtonPosition(MenuItem item) {
    	// Records the side before the toggle, and the stored value becomes its negation. For
    	// example, true (right) leads to left gravity, the left-hand label and false being
    	// written.
    	boolean wasRightHand = false;
    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mBtnGroupLayout.getLayoutParams();
        
        if(sharedPref.getBoolean("pref_set_move_button_right_hand", true)){
        	layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        	mHandType.setText(getString(R.string.button_settings_activity_lefthand));
        	wasRightHand = true;
        } else {
        	layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        	mHandType.setText(getString(R.string.button_settings_activity_righthand));
        	wasRightHand = false;
        }
        mBtnGroupLayout.setLayoutParams(layoutParams);
        
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("pref_set_move_button_right_hand", !wasRightHand);
        // commit writes synchronously, so the next read in initialize or here already sees the new
        // side.
        editor.commit();
        
    }
    
	/**
	 * Reads every button's action and visibility from Preference on each call, so it reflects
	 * whatever saveBtnDialog just wrote.
	 */
	private void setActionCheckImage() {
		if (Preference.getMoveBtnAction(mContext, Preference.MOVE_BTN_1) == Preference.MOVE_ACTION_NEXT) {
			m1BtnImage.setImageResource(R.drawable.ic_btn_next);
		} else {
			m1BtnImage.setImageResource(R.drawable.ic_btn_prev);
		}
		if (Preference.getMoveBtnAction(mContext, Preference.MOVE_BTN_2) == Preference.MOVE_ACTION_NEXT) {
			m2BtnImage.setImageResource(R.drawable.ic_btn_next);
		} else {
			m2BtnImage.setImageResource(R.drawable.ic_btn_prev);
		}
		if (Preference.getMoveBtnAction(mContext, Preference.MOVE_BTN_3) == Preference.MOVE_ACTION_NEXT) {
			m3BtnImage.setImageResource(R.drawable.ic_btn_next);
		} else {
			m3BtnImage.setImageResource(R.drawable.ic_btn_prev);
		}
		if (Preference.getMoveBtnAction(mContext, Preference.MOVE_BTN_4) == Preference.MOVE_ACTION_NEXT) {
			m4BtnImage.setImageResource(R.drawable.ic_btn_next);
		} else {
			m4BtnImage.setImageResource(R.drawable.ic_btn_prev);
		}
		if (Preference.getMoveBtnAction(mContext, Preference.MOVE_BTN_5) == Preference.MOVE_ACTION_NEXT) {
			m5BtnImage.setImageResource(R.drawable.ic_btn_next);
		} else {
			m5BtnImage.setImageResource(R.drawable.ic_btn_prev);
		}
		
		if (Preference.getMoveBtnVisible(mContext, Preference.MOVE_BTN_1)) {
			m1BtnCheckImage.setImageResource(R.drawable.check_on);
		} else {
			m1BtnCheckImage.setImageResource(R.drawable.check_off);
		}
		if (Preference.getMoveBtnVisible(mContext, Preference.MOVE_BTN_2)) {
			m2BtnCheckImage.setImageResource(R.drawable.check_on);
		} else {
			m2BtnCheckImage.setImageResource(R.drawable.check_off);
		}
		if (Preference.getMoveBtnVisible(mContext, Preference.MOVE_BTN_3)) {
			m3BtnCheckImage.setImageResource(R.drawable.check_on);
		} else {
			m3BtnCheckImage.setImageResource(R.drawable.check_off);
		}
		if (Preference.getMoveBtnVisible(mContext, Preference.MOVE_BTN_4)) {
			m4BtnCheckImage.setImageResource(R.drawable.check_on);
		} else {
			m4BtnCheckImage.setImageResource(R.drawable.check_off);
		}
		if (Preference.getMoveBtnVisible(mContext, Preference.MOVE_BTN_5)) {
			m5BtnCheckImage.setImageResource(R.drawable.check_on);
		} else {
			m5BtnCheckImage.setImageResource(R.drawable.check_off);
		}
	}

	private void saveBtnDialog(){
		int action = Preference.MOVE_ACTION_NEXT;
		
		// Anything other than the next radio being checked is saved as previous, so a pair with
		// neither checked also counts as previous.
		if(!mRbNext.isChecked()){
			action = Preference.MOVE_ACTION_PREV;
		}

		boolean isVisible = mVisibleCheck.isChecked();
		
		// Both values are keyed by mBtnType, so only the button that opened the dialog changes.
		Preference.setMoveBtnAction(mContext, mBtnType, action);
		Preference.setMoveBtnVisible(mContext, mBtnType, isVisible);
		
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.button_setting, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
        case android.R.id.home:
        	// The up arrow closes the screen; saving happens only through the dialog.
        	finish();
            break;
	    case R.id.action_change:
	    	changeHandButtonPosition(item);
	    	break;
	    }
	    // Every item is reported as consumed, whether or not a case handled it.
	    return true;
	}
}
