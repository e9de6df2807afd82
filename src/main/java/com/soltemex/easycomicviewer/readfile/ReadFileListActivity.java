/*
 * Shows the recently read files that ComicDBHelper has stored, and reloads the list on every
 * resume. onResume starts SQLQueryThread, which posts message 1 or 2 to LoadRecentFileHandler. The
 * handler calls handRecentFile on the main thread, which drops rows whose files are gone,
 * refreshes ListViewAdapter and may reopen the first entry. rrfList is the shared state that the
 * adapter, the click handlers and the delete paths all index into. An ACTION_VIEW intent from
 * another app opens a text or image file directly and holds back the automatic reopen until the
 * next pause. A WHOLE_APP_END broadcast finishes the activity.
 */
package com.soltemex.easycomicviewer.readfile;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.soltemex.easycomicviewer.ComicDBHelper;
import com.soltemex.easycomicviewer.ComicViewActivity;
import com.soltemex.easycomicviewer.NewFolderOpenActivity;
import com.soltemex.easycomicviewer.R;
import com.soltemex.easycomicviewer.base.BaseAdsActivity;
import com.soltemex.easycomicviewer.dialog.AppFinishDialogBuilder;
import com.soltemex.easycomicviewer.settings.ViewerSettingActivity;
import com.soltemex.easycomicviewer.txtviewer.TXTBookActivity;
import com.soltemex.easycomicviewer.utils.Logs;
import com.soltemex.easycomicviewer.utils.Preference;
import com.soltemex.easycomicviewer.utils.Utilities;
import com.soltemex.easycomicviewer.widget.CircleImageView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ReadFileListActivity extends BaseAdsActivity implements AdapterView.OnItemClickListener {

	private Context mContext;
	private LinearLayout mEmptyLayout;

	private ProgressBar mProgressBar;
	private ListView mListView;
	/**
	 * Carries query results from SQLQueryThread back to the main thread. It is created in
	 * initialize.
	 */
	private LoadRecentFileHandler mLRFHandler;
	/**
	 * Set in onPause and cleared in the next onResume, so the review prompt is considered only
	 * when returning to this screen, not on the first resume after creation.
	 */
	private boolean mPause = false;
	private ListViewAdapter mListAdapter;
	/**
	 * Each startThread call replaces this with a fresh thread. handRecentFile interrupts it and
	 * sets it to null once a result arrives.
	 */
	private SQLQueryThread mQueryThread = new SQLQueryThread();
	/**
	 * Rows currently shown, indexed by list position everywhere. Each change to it here is made on
	 * the main thread and followed by notifyDataSetChanged.
	 */
	private ArrayList<ReadFileInfo> rrfList = new ArrayList<>();
	private ArrayList<ReadFileInfo> tempRrfList = new ArrayList<>();
	/**
	 * When true, getView shows a delete button on every row. It is reset in onResume, by Back, by
	 * delete-all and when the last row is removed.
	 */
	private boolean mDelMode = false;
	/**
	 * Row chosen by a long press, read later when the confirm dialog's Yes button fires.
	 */
	private int mDeleteIdx = 0;
	/**
	 * Set when an external view intent launched a viewer in initialize. It blocks
	 * goDirectComicViewerActivity until onPause clears it.
	 */
	private boolean mFromExternalApp;
	/**
	 * Starts as the result of Preference.updateViewerEnterCount and may be raised again in
	 * showReviewDialog. The dialog clears it once shown.
	 */
	private boolean mShowReviewDailog;

	/**
	 * Lets any part of the app close this screen by broadcasting WHOLE_APP_END. It is registered
	 * in initialize and unregistered in onDestroy.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logs.e("0.mBroadcastReceiver : "+action);
			if(Utilities.WHOLE_APP_END.equals(action)) {
				finish();
			}
		}
	};

	/**
	 * Static with a weak reference, so queued messages do not keep a destroyed activity alive.
	 * Messages that arrive after the activity is gone or finishing are dropped.
	 */
	static class LoadRecentFileHandler extends Handler {

        WeakReference<ReadFileListActivity> mMainActivity;

		LoadRecentFileHandler(ReadFileListActivity mainActivity) {
            mMainActivity = new WeakReference<>(mainActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            ReadFileListActivity mainActivity = mMainActivity.get();
            if (mainActivity == null || mainActivity.isFinishing()) return;            
            mainActivity.handRecentFile(msg);
        }
    }

	@Override
	public View createBodyView() {
		return getLayoutInflater().inflate(R.layout.activity_read_file_main, null);
	}

	@Override
	public void initialize(Bundle savedInstanceState) {
		// Used later by the dialogs, the preferences and the worker thread.
		mContext = this;
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(getString(R.string.title_recent_read_file));
		}
		mShowReviewDailog = Preference.updateViewerEnterCount(this);
		mLRFHandler = new LoadRecentFileHandler(this);
		IntentFilter filter = new IntentFilter();
        filter.addAction(Utilities.WHOLE_APP_END);
        // With a null scheduler, onReceive runs on the main thread.
        registerReceiver(mBroadcastReceiver, filter, null, null);
        
		mEmptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		mListView = (ListView) findViewById(R.id.listview);

		mListAdapter = new ListViewAdapter(this);
		mListView.setAdapter(mListAdapter);

		mListView.setOnItemClickListener(this);
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, final View arg1, final int pos, long id) {
				Logs.e("setOnItemLongClickListener - pos : " + pos);
				
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); 
				if(v != null) {
					v.vibrate(60);
				}
				
				mDeleteIdx = pos;
				askDeleteListRow();
				return true;
			}
		});

		//외부어플리케이션에서 보기
		Intent intent = getIntent();
		if(intent != null) {
			String action = intent.getAction();
			String type = intent.getType();
			String pathfile = "";
			// Only VIEW intents that carry a MIME type are handled; the type picks the viewer
			// below.
			if(Intent.ACTION_VIEW.equals(action) && type != null) {
				Uri uri = intent.getData();
				if(uri != null) {
					try {
						// Percent-decodes the URI string as UTF-8. If decoding fails, pathfile
						// stays empty and nothing is opened.
						pathfile = URLDecoder.decode(uri.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Logs.e("pathfile : " + pathfile);
				}
				if(pathfile.length() > 0) {
					Bundle fileInfo = new Bundle();
					if(pathfile.contains("file://")) {
						pathfile = pathfile.substring(7, pathfile.length());
					}
					// Splits at the last slash: /sdcard/a.txt gives path_name /sdcard and
					// file_name a.txt.
					int idx = pathfile.lastIndexOf("/");
					String path_name = pathfile.substring(0, idx);
					String file_name = pathfile.substring(idx + 1, pathfile.length());
					Logs.e("path : " + path_name + " , file :" + file_name);
					fileInfo.putString("path_name", path_name);
					fileInfo.putString("file_name", file_name);
					if("text/plain".equals(type)) {
						Intent i = new Intent(ReadFileListActivity.this, TXTBookActivity.class);
						i.putExtras(fileInfo);
						startActivity(i);
						mFromExternalApp = true;
					}
					else if(type.startsWith("image/")) {
						Intent i = new Intent(ReadFileListActivity.this, ComicViewActivity.class);
						i.putExtras(fileInfo);
						startActivity(i);
						mFromExternalApp = true;
					}
				}
			}
		}
		
	}

	/**
	 * Reopens the first row of rrfList after the list has loaded, but only when the go-direct flag
	 * is set and pref_set_load_last_comic (default true) is on. It is called only from
	 * handRecentFile, so it sees the freshly filtered list.
	 */
	private void goDirectComicViewerActivity(){
		//외부 어플리케이션에서 자동으로 읽기(파일 관련 보기)를 했을때는 그냥 탈주..
		if(mFromExternalApp){
			return;
		}
		
		boolean go_direct_comic_viewer = Preference.getGoDirectComicViewerFlag(mContext);
		if(!go_direct_comic_viewer){
			return;
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		//옵션이 선택된 경우에 한해서 마지막 감상하던 파일을 자동으로 열어줌
		boolean load_last_comic = prefs.getBoolean("pref_set_load_last_comic", true);
		if(load_last_comic){
			if(rrfList.size() > 0){
				Bundle fileInfo = new Bundle();
				fileInfo.putString("path_name", rrfList.get(0).getmPathName());
				fileInfo.putString("file_name", rrfList.get(0).getmFileName());
				
				Intent intent;
				if(Utilities.isTXTFile(rrfList.get(0).getmFileName())){
					intent = new Intent(ReadFileListActivity.this, TXTBookActivity.class);
				}
				else{
					intent = new Intent(ReadFileListActivity.this, ComicViewActivity.class);
					// Only the image viewer receives the stored invert_color value; the text
					// viewer gets just the path and file name.
					fileInfo.putInt("invert_color", rrfList.get(0).getmInvert_color());
				}
				intent.putExtras(fileInfo);
				startActivity(intent);
			}
		}
		// Cleared even when no file was opened, so the jump happens at most once each time the
		// flag is set. The two early returns leave the flag untouched.
		Preference.setGoDirectComicViewerFlag(mContext, false);			
	}
	
	@Override
	protected void onResume() {
		Logs.e("onResume");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// pref_set_orientation "1" means portrait and "2" means landscape. The default "0" and any
		// other value fall back to sensor rotation.
		if (prefs.getString("pref_set_orientation", "0").equals("1")) // portrait
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (prefs.getString("pref_set_orientation", "0").equals("2")) // landscape
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		// Requeries on every resume, so changes made in a viewer or in settings appear on return.
		startThread();

		// Returning to the screen always leaves delete mode. The rows redraw when the query result
		// calls notifyDataSetChanged.
		mDelMode = false;

		if(mPause){
			mPause = false;
			showReviewDialog();	
		}
		super.onResume();
	}
	
	/**
	 * Shows the prompt when more than 10 viewer entries have been counted and it was never
	 * answered, or when updateViewerEnterCount requested it. Either button records an answer via
	 * setShowReviewDialogStatus, so the count condition stops firing.
	 */
	private void showReviewDialog() {
		int enter_count = Preference.getViewerEnterCount(this);
		if(enter_count > 10){
			if(!Preference.getShowReviewDialogStatus(this)){
				mShowReviewDailog = true;
			}
		}

		if(mShowReviewDailog) {
			// Cleared before showing, so a later resume does not repeat the prompt unless a
			// condition above raises it again.
			mShowReviewDailog = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(getString(R.string.setting_category_review));
            builder.setMessage(getString(R.string.pref_set_app_review_summary));
            builder.setPositiveButton(getString(R.string.pref_set_app_review_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // Accepting logs a write_review analytics event with the current date and
                    // time, then opens the app's store page.
                    Bundle params = new Bundle();
                    params.putString("date", Utilities.getCurrentDate(false));
                    params.putString("time", Utilities.getCurrentTime());
                    FirebaseAnalytics.getInstance(mContext).logEvent("write_review", params);
                    Preference.setShowReviewDialogStatus(mContext, true);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.soltemex.easycomicviewer"));
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(getString(R.string.app_close_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                	Preference.setShowReviewDialogStatus(mContext, true);
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);	//back 버튼 무시

            builder.show();
		}
	}

	@Override
	protected void onPause() {
        Logs.e("onPause");

        mPause = true;
        // Holds back the automatic reopen only while this screen stays in the foreground after an
        // external open. The next resume may reopen the last file again.
        mFromExternalApp = false;
        super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logs.e("onDestroy");
		// Matches the registration done in initialize.
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onBackPressed() {
		// In delete mode Back only leaves delete mode and redraws the rows without delete buttons;
		// otherwise it asks before finishing.
		if(mDelMode){
			mDelMode = false;
			mListAdapter.notifyDataSetChanged();
			return;
		}
		AppFinishDialogBuilder builder = new AppFinishDialogBuilder(this);        
        builder.setPositiveButton(getString(R.string.app_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
	            finish();
            }
        });
        builder.setNegativeButton(getString(R.string.app_close_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // Whichever way the exit dialog closes, rotation returns to sensor. This overrides the
        // pref_set_orientation choice until the next onResume.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		});
		builder.show();
	}

	private void startThread() {
        // handRecentFile dismisses this for either message. If the query throws, no message
        // arrives and nothing dismisses it.
        showProgressDialog();
        // A new Thread object is needed each time because a Java thread can be started only once.
        mQueryThread = new SQLQueryThread();
        mQueryThread.start();
	}

    /**
     * Runs the recent-file query off the UI thread and reports back through mLRFHandler: what 1
     * means rows were found, what 2 means none. The rows are handed over in a new tempRrfList,
     * which handRecentFile reads on the main thread, so a list still being read is never cleared.
     * If the query throws, the exception is only logged and no message is sent.
     */
    class SQLQueryThread extends Thread {
        @Override
        public void run() {
            try {
            	tempRrfList = ComicDBHelper.getAllRecentFileInfo(mContext);
            	Logs.e("SQLQueryThread - tempRrfList size() : " + tempRrfList.size());
				if (tempRrfList.size() <= 0) {
					mLRFHandler.sendMessage(Message.obtain(mLRFHandler, 2));
				} else {
					mLRFHandler.sendMessage(Message.obtain(mLRFHandler, 1));
				}
			} catch (Exception e) {
				Logs.printException(e);
			}
        }
    }

    /**
     * Runs on the main thread via LoadRecentFileHandler. For message 1 it rebuilds rrfList from
     * tempRrfList, skipping every row whose path_name/file_name is missing on disk and deleting
     * its record. For example, three rows with one missing file leave two rows shown and one
     * record removed. If no row survives, it shows the same empty state as message 2.
     */
    private void handRecentFile(Message msg) {
		switch(msg.what){
		case 1:
			//1. rrfList 업데이트
			rrfList.clear();
			for(int i=0; i<tempRrfList.size(); i++){
				//db에만 있고 실제 없는 파일을 삭제해준다.
				String path_name = tempRrfList.get(i).getmPathName();
				String file_name = tempRrfList.get(i).getmFileName();
				File file = new File(path_name + "/" + file_name);
				if(!file.exists()){
					ComicDBHelper.deleteRecentReadFile(mContext, path_name, file_name);
					continue;
				}
				if(i < tempRrfList.size()){
					rrfList.add(tempRrfList.get(i));
				}					
			}
			
			//2. 목록 갱신
            mListAdapter.notifyDataSetChanged();
            // Both branches below also hide the inline progress bar.
            dismissProgressDialog();

            if(rrfList.size() > 0){
            	mEmptyLayout.setVisibility(View.GONE);
            	mProgressBar.setVisibility(View.GONE);
            	int page = Integer.parseInt(rrfList.get(0).getmPosition());
            	int total = Integer.parseInt(rrfList.get(0).getmTotalCnt());
    			Logs.e("handRecentFile begin : " + page);
    			Logs.e("handRecentFile total : " + total);
            	
    			if (mQueryThread != null) {
    				mQueryThread.interrupt();
    				mQueryThread = null;
    			}

    			//최근 열었던 파일이 있는 경우에 바로 기존에 봤던 컨텐츠를 다시 띄워줌
    			goDirectComicViewerActivity();
            }
            else{
            	mEmptyLayout.setVisibility(View.VISIBLE);
            	mProgressBar.setVisibility(View.GONE);
            	if (mQueryThread != null) {
    				mQueryThread.interrupt();
    				mQueryThread = null;
    			}
            	// With nothing to reopen, the go-direct flag is cleared here too, so it cannot
            	// fire on a later load.
            	Preference.setGoDirectComicViewerFlag(mContext, false);
            }
			break;
			
		case 2:
			mEmptyLayout.setVisibility(View.VISIBLE);
        	mProgressBar.setVisibility(View.GONE);
			if (mQueryThread != null) {
				mQueryThread.interrupt();
				mQueryThread = null;
			}
			Preference.setGoDirectComicViewerFlag(mContext, false);

			rrfList.clear();
            mListAdapter.notifyDataSetChanged();
            dismissProgressDialog();
			break;
		default:
			break;
		}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Logs.e("onCreateOptionsMenu");
		getMenuInflater().inflate(R.menu.read_book_list, menu);
		return true;
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The call_activity extra tells the folder browser which screen opened it.
		case R.id.action_find:
			Intent i = new Intent(this, NewFolderOpenActivity.class);
			Bundle data = new Bundle();
			data.putString("call_activity", "ReadFileListActivity");
			i.putExtras(data);
			startActivity(i);
			break;
		case R.id.action_setting:
			startActivity(new Intent(this, ViewerSettingActivity.class));
			break;

		case R.id.action_delete:
			if(rrfList.size() > 0){
				// Delete mode is entered only when there are rows to delete.
				mDelMode = true;
				mListAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.action_delete_all:
			if(rrfList.size() > 0){
				askDelAllReadListDialog();
			}
			break;
		default:
			break;
		}
		// Returns true for every id, including ones not handled above.
		return true;
	}
	
	/**
	 * Confirming deletes every recent-file record and empties rrfList in place without requerying.
	 */
	private void askDelAllReadListDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(getString(R.string.msg_delete_all_read_list));
		builder.setPositiveButton(getString(R.string.app_close_ok), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	ComicDBHelper.deleteRecentReadFileAll(mContext);
		        rrfList.clear();
		        mEmptyLayout.setVisibility(View.VISIBLE);
		        mDelMode = false;
		        mListAdapter.notifyDataSetChanged();
		        dialog.dismiss();
	        }
	    });
		builder.setNegativeButton(getString(R.string.app_close_cancel), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
	    });
		builder.show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle fileInfo = new Bundle();
		fileInfo.putString("path_name", rrfList.get(position).getmPathName());
		fileInfo.putString("file_name", rrfList.get(position).getmFileName());
		
		Intent i;
		if(Utilities.isTXTFile(rrfList.get(position).getmFileName())){
			i = new Intent(ReadFileListActivity.this, TXTBookActivity.class);
		}
		else{
			i = new Intent(ReadFileListActivity.this, ComicViewActivity.class);
		}
    	i.putExtras(fileInfo);
    	startActivity(i);
	}
	
	/**
	 * Removes one row from both the database and rrfList; an index at or past the end is ignored.
	 * The toast appears only when the database reports at least one deleted record, but the list
	 * row is removed either way. Removing the last row shows the empty layout and ends delete
	 * mode.
	 */
	public void deleteListRow(int idx){
		if(idx >= rrfList.size()){
			return;
		}

		// Read before the removal so the toast can name the removed file.
		String name = rrfList.get(idx).getmFileName();
		int result = ComicDBHelper.deleteRecentReadFile(mContext, rrfList.get(idx).getmPathName(), rrfList.get(idx).getmFileName());
		rrfList.remove(idx);
		if(rrfList.size() == 0){
			mEmptyLayout.setVisibility(View.VISIBLE);
			mDelMode = false;
		}
		mListAdapter.notifyDataSetChanged();
		
		if(result > 0){
			Logs.showToast(mContext, getString(R.string.msg_deleted_read_list, name));
		}
		
	}
	
	private void askDeleteListRow(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// The file name in the message is read now; the Yes button deletes whatever row sits at
		// mDeleteIdx when tapped.
		builder.setMessage(getString(R.string.msg_delete_read_list, rrfList.get(mDeleteIdx).getmFileName()));
		builder.setPositiveButton(R.string.common_btn_yes, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	//1.db도 삭제
	        	//2.listview에서 삭제
	        	deleteListRow(mDeleteIdx);
	        	// Shown in addition to any toast that deleteListRow itself raises.
	        	Toast.makeText(mContext, R.string.msg_deleted_recent_list, Toast.LENGTH_LONG).show();
	        	mListAdapter.notifyDataSetChanged();
	        	dialog.dismiss();
	        	mDeleteIdx = -1;
	        }
	    });
		builder.setNegativeButton(R.string.common_btn_no, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
	    });
		builder.show();
	}

    /**
     * Binds rrfList rows to views. getItem returns null and getItemId returns 0 for every
     * position, so row data is always read from rrfList by position.
     */
    public class ListViewAdapter extends BaseAdapter {
		private Context mContext;

		ListViewAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return rrfList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListItemContainer container;
			// Reuses rows through the ListItemContainer kept as the view's tag, so findViewById
			// runs only when a new row is inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.activity_read_file_list_item, null);
				container = new ListItemContainer();
				container.TVFileName = (TextView) convertView.findViewById(R.id.file_name);
				container.TVPathName = (TextView) convertView.findViewById(R.id.path_name);
				container.TVFileCnt = (TextView) convertView.findViewById(R.id.file_cnt);
				container.TVReadDate = (TextView) convertView.findViewById(R.id.read_date);
				container.IVImageIcon = (CircleImageView) convertView.findViewById(R.id.image_icon);
				container.BTListDel = (ImageButton) convertView.findViewById(R.id.list_delete);
				convertView.setTag(container);
			} else {
				container = (ListItemContainer) convertView.getTag();
			}

			container.TVFileName.setText(rrfList.get(position).getmFileName());
			container.TVFileName.setSelected(true);
			container.TVPathName.setText(rrfList.get(position).getmPathName());
			container.TVPathName.setSelected(true);
			// Stored positions are zero-based, so adding 1 gives the page shown: position "4" with
			// total "20" reads 5 / 20.
			Integer position_num = Integer.parseInt(rrfList.get(position).getmPosition()) + 1;
			container.TVReadDate.setText(rrfList.get(position).getmReadDate());
			// Text files show progress as a percentage instead: position 45 of total 300 gives
			// 0.15, formatted as 15.0%.
			if(Utilities.isTXTFile(rrfList.get(position).getmFileName())){
				int pos = Integer.parseInt(rrfList.get(position).getmPosition());
				int total = Integer.parseInt(rrfList.get(position).getmTotalCnt());
				double calc = (pos*1.0)/total;
				DecimalFormat format = new DecimalFormat("#0.0");
				String percent = format.format((float) calc * 100.0F) + "%";
				container.TVFileCnt.setText(percent);
			}
			else{
				String cnt = position_num + " / "+rrfList.get(position).getmTotalCnt();
				container.TVFileCnt.setText(cnt);
			}
			// Archives get an icon by type: cbr, cbz, rar, or the generic zip icon for any other
			// archive. Other files get the text or image icon.
			if(Utilities.isAchiveFile(rrfList.get(position).getmFileName())){
				if(Utilities.isCbrFile(rrfList.get(position).getmFileName())){
					container.IVImageIcon.setImageResource(R.drawable.cbr_icon);
				}
				else if(Utilities.isCbzFile(rrfList.get(position).getmFileName())){
					container.IVImageIcon.setImageResource(R.drawable.cbz_icon);
				}
				else if(Utilities.isRarFile(rrfList.get(position).getmFileName())){
					container.IVImageIcon.setImageResource(R.drawable.ic_file_rar);
				}
				else{
					container.IVImageIcon.setImageResource(R.drawable.ic_file_zip);
				}
			}
			else{
				if(Utilities.isTXTFile(rrfList.get(position).getmFileName())){
					container.IVImageIcon.setImageResource(R.drawable.ic_file_txt);
				}
				else{
					container.IVImageIcon.setImageResource(R.drawable.image_icon);
				}
			}

			// Stores the position as the button's tag at every bind, so a recycled row's button
			// deletes the row it currently shows.
			container.BTListDel.setTag(position);
			container.BTListDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletes at once, with no confirmation, unlike the long-press path.
					int pos = (Integer)v.getTag();
					deleteListRow(pos);
				}
			});
			
			// Set on every bind so recycled rows match the current mode.
			if(mDelMode){
				container.BTListDel.setVisibility(View.VISIBLE);				
			}
			else{
				container.BTListDel.setVisibility(View.GONE);
			}
			return convertView;
		}
    }
    
    /**
     * Holds one row's child views and is stored as the row view's tag to avoid repeated lookups.
     */
    private static class ListItemContainer {
		TextView TVFileName;
		TextView TVPathName;
		TextView TVFileCnt;
		TextView TVReadDate;
		CircleImageView IVImageIcon;
		ImageButton BTListDel;
	}
}
