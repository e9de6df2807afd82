/*
 * Hosts the viewer preference screens. The launching intent's "setting_type" extra picks either
 * the comic viewer fragment or the text viewer fragment, each inflated from its own XML. The comic
 * fragment enables or disables dependent entries from stored switch values, and its
 * button-settings entry opens ButtonSettingsActivity. A lazily created AppCompatDelegate supplies
 * getSupportActionBar for this plain PreferenceActivity.
 */
package com.soltemex.easycomicviewer.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

import com.soltemex.easycomicviewer.R;

public class ViewerSettingActivity extends PreferenceActivity {
	static final String TAG = "ComicViewerSettingActivity";

	public static final int FRAGMENT_COMIC_SETTINGS = 0;
	public static final int FRAGMENT_TXT_SETTINGS = 1;

	private AppCompatDelegate mDelegate;

	public static class ComicViewerFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener{

		private Context mContext;
		
		private Preference go_button_setting;
		private Preference move_btn;
		private Preference statusbar;
		private Preference clockbattery;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.comicviewer_pref);
			
			mContext = getActivity();
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
			
			move_btn = findPreference("pref_set_move_button");
			// Clicks on this entry and on the status bar entry go to onPreferenceClick, which
			// re-derives the dependent enabled states.
			move_btn.setOnPreferenceClickListener(this);
			
			statusbar = findPreference("pref_set_display_statusbar");
			statusbar.setOnPreferenceClickListener(this);
			
			clockbattery = findPreference("pref_set_display_battery");
			
			// With the status bar setting off, its default, clockbattery keeps the enabled state
			// declared in the XML.
			if(sharedPref.getBoolean("pref_set_display_statusbar", false)){ 
				//statusbar true일때, clockbattery false
				clockbattery.setEnabled(false);			
			}
			
			go_button_setting = findPreference("pref_go_move_button_settings");
			Intent intent_go_button_settings = new Intent(getActivity(), ButtonSettingsActivity.class);
			// Clicking this entry starts ButtonSettingsActivity through the attached intent. It is
			// enabled only while the move-button switch is on, which is the default.
			go_button_setting.setIntent(intent_go_button_settings);
			
			if(sharedPref.getBoolean("pref_set_move_button", true)){
				go_button_setting.setEnabled(true);
			}else{
				go_button_setting.setEnabled(false);
			}
		}
		
		@Override
		public boolean onPreferenceClick(Preference preference) {
			if(preference.getKey().equals("pref_set_move_button")){
				// The enabled state follows the value stored in SharedPreferences, not a field of
				// the Preference object.
				SharedPreferences checkPref = preference.getSharedPreferences();
				if(checkPref.getBoolean("pref_set_move_button", true)){
					go_button_setting.setEnabled(true);
				}else{
					go_button_setting.setEnabled(false);
				}
			}else if(preference.getKey().equals("pref_set_display_statusbar")){
				Toast.makeText(mContext, mContext.getResources().getString(R.string.pref_set_display_statusbar_summary), Toast.LENGTH_SHORT).show();
				
				SharedPreferences checkPref = preference.getSharedPreferences();
				if(!checkPref.getBoolean("pref_set_display_statusbar", false)){ 
					clockbattery.setEnabled(true);
				}else{
					clockbattery.setEnabled(false);
				}
			}
			
			// Returning false lets the framework continue its own click handling after this
			// listener.
			return false;
		}
		
	}
	
	public static class TxtViewerFragment extends PreferenceFragment{

		private Preference background;
				
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.txtviewer_pref);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Display the fragment as the main content.
        Bundle  extras  = getIntent().getExtras();
        // Without extras the comic screen is shown; any type other than FRAGMENT_COMIC_SETTINGS
        // shows the text screen.
        int type = extras != null ? extras.getInt("setting_type") : FRAGMENT_COMIC_SETTINGS;
        
        if(type == FRAGMENT_COMIC_SETTINGS){
        	// Replacing into android.R.id.content makes the fragment the activity's whole content.
        	getFragmentManager().beginTransaction().replace(android.R.id.content, new ComicViewerFragment()).commit();
        } else {
        	getFragmentManager().beginTransaction().replace(android.R.id.content, new TxtViewerFragment()).commit();
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	finish();
	            return true;
	    }
	    // Every item is reported as handled, not only home.
	    return true;
	}
	
	private AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            // Created once with no callback and reused by every getSupportActionBar call.
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }
	
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }
}
