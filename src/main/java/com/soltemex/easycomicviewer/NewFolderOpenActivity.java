/*
 * Lets the user browse device storage and pick a comic archive, text book or font file, or
 * long-press an entry to delete it. The folder path is kept as a stack of absolute prefixes in
 * mFolderList, with current_folder_idx on its last entry. The names in the current folder are kept
 * in mItems, which DirViewAdapter renders, and every navigation step rebuilds mItems through
 * getFolderItems and then refreshes the adapter. The starting folder comes from the newest entry
 * in the file history and is rebuilt on each resume after a pause. A chosen file is routed by
 * checkSelectFile to the text viewer, the comic viewer, the font preference or a background
 * archive check, which may lead to an unzip thread that reports back through a weakly held
 * handler.
 */
package com.soltemex.easycomicviewer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.soltemex.easycomicviewer.base.BaseAdsActivity;
import com.soltemex.easycomicviewer.manager.AcvFileMgr;
import com.soltemex.easycomicviewer.manager.UnzipAcvFileThread;
import com.soltemex.easycomicviewer.readfile.ReadFileInfo;
import com.soltemex.easycomicviewer.txtviewer.FontType;
import com.soltemex.easycomicviewer.txtviewer.TXTBookActivity;
import com.soltemex.easycomicviewer.utils.Logs;
import com.soltemex.easycomicviewer.utils.Preference;
import com.soltemex.easycomicviewer.utils.Utilities;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Handles row clicks itself; search_type decides whether any supported file or only font files may
 * be chosen.
 */
public class NewFolderOpenActivity extends BaseAdsActivity implements AdapterView.OnItemClickListener{
	
	final static String TAG = "NewFolderOpenActivity";
	
	private ListView mListView;
	private DirViewAdapter mListAdapter;
	private Context mContext;
	/**
	 * Path stack: entry i is the absolute path of the i-th folder level, e.g. /storage,
	 * /storage/emulated/0, /storage/emulated/0/Comics. Every change keeps its size equal to
	 * current_folder_idx + 1, so the current folder is always the last entry and the back button
	 * can drop it with remove(current_folder_idx).
	 */
	private ArrayList<String> mFolderList = new ArrayList<String>();
	/**
	 * Bare entry names, not paths, of the current folder in display order; rows find their file on
	 * disk by joining the name to the current folder path.
	 */
	private ArrayList<String> mItems = new ArrayList<String>();
	private int current_folder_idx = 0;
	
	private TextView title_path;
	/**
	 * Set by onPause so the next onResume reloads the folder; false at start because initialize
	 * has already loaded it.
	 */
	private boolean mPause = false;
	/**
	 * Extra naming the screen that opened this one; the value ReadFileListActivity makes the
	 * viewers start directly, while any other value only sets the viewer intent as this screen's
	 * result.
	 */
	private String call_activiy;
	
	/**
	 * SEARCH_FONT accepts only font files and shows no file-manager menu.
	 */
	private int search_type = SEARCH_FILE;
	
	public static final int SEARCH_FILE = 1;
	public static final int SEARCH_FONT = 2;
	
	/**
	 * Folder and name of the archive waiting on the unzip prompt; cleared on cancel and after the
	 * unzip ends.
	 */
	private String mDubleZipFilePath;
    private String mDubleZipFileName;
    private UnzipAcvFileThread mUnzipAcvFileThread;
    private ProgressDialog mUnzipProgDialog;
    /**
     * Row picked by a long press for deletion, or -1 when none is pending.
     */
    private int mDelFileIndex = -1;
    /**
     * When true, the unzip end message does not move the list into the extracted folder.
     */
    private boolean mStopUnzip = false;

	@Override
	public View createBodyView() {
		return getLayoutInflater().inflate(R.layout.activity_new_folder_main, null);
	}

	@Override
	public void initialize(Bundle state) {
		mContext = this;
		
		// Extras are optional; without them search_type stays SEARCH_FILE and call_activiy stays
		// null.
		Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
        	call_activiy    = extras.getString("call_activity");
        	search_type     = extras.getInt("search_type", SEARCH_FILE);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			
			if(search_type == SEARCH_FILE)
				actionBar.setTitle(getString(R.string.title_newfile_list));
			else
				actionBar.setTitle(getString(R.string.title_newfont_list));
		}
		
		// Lets a whole-app exit broadcast close this screen; the matching unregister is in
		// onDestroy.
		IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Utilities.WHOLE_APP_END);
        
        registerReceiver(mBroadcastReceiver, iFilter, null, null);

        Logs.e("ReadFileActivity - onCreate:" + call_activiy);
        
		// initView must run first: it fills mFolderList from the history path and finds
		// title_path, and getFolderItems uses both.
		initView();
		
		getFolderItems();
		
		// The adapter keeps no copy of the data; it reads mItems and mFolderList on each getView.
		mListView = (ListView) this.findViewById(R.id.listView);
        // create the adapter to convert the array to views
        mListAdapter = new DirViewAdapter(this);
 
        // attach the adapter to a ListView
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        
        // A long press opens a delete confirmation for the row; the position is kept in
        // mDelFileIndex because the dialog's button runs later.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View v, int position,
					long id) {
				Logs.e( "setOnItemLongClickListener - pos : " + position);
				
				Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				if (vib != null) {
					vib.vibrate(60);
				}
				
				String path = mFolderList.get(current_folder_idx) + "/" + mItems.get(position);
				Logs.e( "setOnItemLongClickListener - path : " + path);
				
				mDelFileIndex = position;
				dialogDeleteFolderFile(mItems.get(position));
				
				return true;
			}
		});
	}

	@Override
    protected void onResume() {
		// pref_set_orientation "1" locks portrait, "2" locks landscape, and anything else,
		// including the default "0", follows the sensor.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);

        if(sharedPref.getString("pref_set_orientation", "0").equals("1")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		else if( sharedPref.getString("pref_set_orientation", "0").equals("2")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
		
        // Returning from another screen rebuilds the path stack from the newest history entry, so
        // the list may jump to the folder of the file opened last.
        if(mPause == true) {
        	mPause = false;
        	
        	String path = readPathSaveFile();
    		title_path.setText(path);
    		title_path.setSelected(true);
    		
        	getFolderItems();
        	
        	mListAdapter.refreshList();
        }
        
        super.onResume();
	}
	
	@Override
    protected void onPause() {
		mPause = true;
		
        super.onPause();
	}
	
	@Override
    protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		
        super.onDestroy();
	}
	
	private void initView() {
		
		title_path = (TextView) findViewById(R.id.path);
		
		// Goes up one level by popping the last path; at the top level (index 0) it does nothing.
		final Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(current_folder_idx > 0){
					mFolderList.remove(current_folder_idx);
					current_folder_idx--;
					getFolderItems();
	
					mListAdapter.refreshList();
				}
			}
		});
		
		// readPathSaveFile also rebuilds mFolderList as a side effect; the title shows the full
		// start path.
		String path = readPathSaveFile();
		title_path.setText(path);
		title_path.setSelected(true);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				String FilePath = data.getDataString();

				if (FilePath != null) {
					if (FilePath.contains("file://"))
						FilePath = FilePath.substring(7, FilePath.length());
				}

				// Splits at the last slash, e.g. /sdcard/Comics/My%20Book.cbz gives folder
				// /sdcard/Comics and, after URL decoding, name My Book.cbz; with no slash past
				// position 0 nothing happens.
				int slashPos = 0;
				if (!TextUtils.isEmpty(FilePath)) {
					slashPos = FilePath.lastIndexOf("/");
				}

				if (slashPos > 0) {
					String pathName = FilePath.substring(0, slashPos);
					String fileName = FilePath.substring(slashPos + 1, FilePath.length());

					String decodedfileName = null;
					try {
						decodedfileName = URLDecoder.decode(fileName, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					checkSelectFile(pathName, decodedfileName);
					
					break;
				}
			}
		}
	}
	
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Logs.e( "0.mBroadcastReceiver : " + action);
            if (Utilities.WHOLE_APP_END.equals(action)) {
                finish();
            }
        } 
    };
	
	/**
	 * Picks the start folder: the external storage root, or the folder of the most recently opened
	 * file when its first four characters match the root's and it still exists on disk.
	 */
	private String readPathSaveFile(){
    	String newPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    	Logs.e("readPathSaveFile  path: " + newPath);
    	//Temporary make file path reference File Open History
    	ArrayList<ReadFileInfo> mFileInfoList = ComicDBHelper.getAllRecentFileInfo(mContext);
    	if(mFileInfoList != null && mFileInfoList.size() > 0) {
    		String filepath = mFileInfoList.get(0).getmPathName();
    		
	    	Logs.e("readPathSaveFile  filepath: " + filepath);
	    	
	    	/**
	    	 * Make sure the file directory is on the same storage and exists.
	    	 */
        	if(filepath.substring(0,4).equals(Environment.getExternalStorageDirectory().getAbsolutePath().substring(0,4))
        			&& (new File(filepath)).exists() == true) {
        		newPath = filepath;
        	}
    	}
    	
    	Logs.e("readPathSaveFile  path: " + newPath);
    	
    	// Rebuilds the path stack for the chosen folder before returning it.
    	makeFileArrayList(newPath);
		
		return newPath;
	}
	
	
	
	/**
	 * Fills mItems for the folder at current_folder_idx and shows that path in the title. The
	 * adapter is not notified here, so callers call refreshList afterwards.
	 */
	private void getFolderItems(){
		String LoadPath = mFolderList.get(current_folder_idx) + "/";
		File currentFolder = new File(LoadPath);
		String[] fileList = currentFolder.list();
		
		// Empties the previous listing; if the folder cannot be listed, list returns null and the
		// method returns with mItems left empty.
		for(int i=0; i<mItems.size(); i++) {
			mItems.clear();
		}
		
		title_path.setText(mFolderList.get(current_folder_idx));
		for(int i=0; i<current_folder_idx; i++) {
			Logs.e(i + "path : " + mFolderList.get(i));
		}
		
		// The top level lists storage volumes: any name containing emulated becomes emulated/0 so
		// its row leads to .../emulated/0, and only entries whose own listing is non-empty are
		// shown, which drops empty or unlistable ones.
		if(current_folder_idx == 0) {
			if(fileList == null)
				return;

			for(int i=0; i<fileList.length; i++) {
				String path = fileList[i];
				
				if(path.contains("emulated")) {
					path = "emulated/0";
				}
				
				String folderPath = mFolderList.get(current_folder_idx) + "/" + path;
				Logs.e("getFolderItems : " + folderPath );
				
				File folder = new File(folderPath);
				String[] files = folder.list();
				if(files != null && files.length > 0) {
					mItems.add(path);
				}
			}
		}
		else {
			if(fileList == null)
				return;

			// Below the top level, directories that are not hidden come first and files follow,
			// each group sorted with Utilities.quickSort; hidden files are kept, while hidden
			// directories and entries that are neither directories nor files are dropped.
			ArrayList<String> tDirList  = new ArrayList<String>();
			ArrayList<String> tFileList = new ArrayList<String>();

			ArrayList<String> dirList   = new ArrayList<String>();
			ArrayList<String> fileNameList = new ArrayList<String>();

			Arrays.sort(fileList);

			for (int i = 0; i < fileList.length; i++) {
				String item = fileList[i];
				String path = mFolderList.get(current_folder_idx) + "/" + item;
				
				File file = new File(path);
				if (file.isDirectory() && !file.isHidden()) {
					tDirList.add(item);
				}
				else if(file.isFile()){
					tFileList.add(item);
				}
			}

			if (tDirList.size() > 0) {
				Utilities.quickSort(tDirList, 0, tDirList.size() - 1);
				dirList = tDirList;
			}

			if (tFileList.size() > 0) {
				Utilities.quickSort(tFileList, 0, tFileList.size() - 1);
				fileNameList = tFileList;
			}

			for (int i = 0; i < tDirList.size(); i++) {
				mItems.add(dirList.get(i));
			}
			for (int i = 0; i < tFileList.size(); i++) {
				mItems.add(fileNameList.get(i));
			}
		}
		
	}
	
	/**
	 * Splits an absolute path into its cumulative prefixes, one per slash plus the full path, and
	 * points current_folder_idx at the last one. Example: /storage/emulated/0/Comics gives
	 * /storage, /storage/emulated/0 and /storage/emulated/0/Comics with index 2; /storage/emulated
	 * never becomes an entry of its own.
	 */
	private void makeFileArrayList(String filePath){
		mFolderList.clear();

		int fCurPos = 0;
		for(int i=0;i<filePath.length();i++){
			// The leading slash would give an empty prefix, so it is skipped.
			if( i == 0 && filePath.charAt(0) == '/'){
				Logs.e("jsut pass");
			}
			else if(filePath.charAt(i) == '/'){
				String parStr = filePath.substring(0, i);
				Logs.e("makeFileArrayList - parStr : " + parStr);
				
				String checkStr = "";
				boolean pathEnulated = false;
				// checkStr is the prefix plus the next two characters, and its last ten characters
				// are compared with emulated/0; at the slash after emulated in
				// /storage/emulated/0/Comics, checkStr is /storage/emulated/0, which matches.
				if( (i + 2) <= filePath.length()) {
					checkStr = filePath.substring(0, i + 2);
					Logs.e("makeFileArrayList - checkStr : " + checkStr);
					
					int len = checkStr.length() - 10;
					if(len <= 0)
						len = 0;
					String pathEnulateStr = checkStr.substring(len, checkStr.length());
					Logs.e("makeFileArrayList - pathEnulateStr : " + pathEnulateStr);
					
					if(pathEnulateStr.equals("emulated/0")){
						pathEnulated = true;
					}
				}
				
				if(pathEnulated == true){
					Logs.e(fCurPos + ".makeFileArrayList - input 1 : " + checkStr);
					mFolderList.add(fCurPos, checkStr);
					
					// "emulated/0" is kept as one entry, so skip past the "0/" part
					i += 2;
				}
				else{
					Logs.e(fCurPos + ".makeFileArrayList - input 2 : " + parStr);
					mFolderList.add(fCurPos, parStr);
				}
				
				fCurPos++;
			}
			else if(i + 1 == filePath.length()){
				Logs.e(fCurPos + ".makeFileArrayList - input 3 : " + filePath.substring(0, filePath.length()));
				mFolderList.add(fCurPos, filePath.substring(0, filePath.length()));
				
				fCurPos++;
			}
		}
		
		// An input of just / adds nothing and leaves the index at -1.
		current_folder_idx = fCurPos-1;
	}

	@Override
	public void onBackPressed() {
		// Back leaves the browser at once; going up a folder happens only through the on-screen
		// back button.
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// Readable directories are pushed onto the path stack, unreadable ones are ignored without
		// a message, and anything else is treated as a file choice.
		String path = mFolderList.get(current_folder_idx) + "/" + mItems.get(position);
		
		File file = new File(path);
		if(file.isDirectory()){
			if(file.canRead()) {
				mFolderList.add(path);
				current_folder_idx++;

				getFolderItems();

				mListAdapter.refreshList();
			}
		}
		else {
			Logs.e(mFolderList.get(current_folder_idx));
			Logs.e(mItems.get(position));
			checkSelectFile(mFolderList.get(current_folder_idx), mItems.get(position));
		}
		
	}
	
	/**
	 * Routing order: unsupported names get a toast. In file mode a font is stored as the user
	 * font, a text file opens the text viewer, a file that already has a recent-history record
	 * opens the comic viewer directly, and any other supported file first goes through the
	 * background archive check. In font mode only font files are accepted.
	 */
	private void checkSelectFile(String pathName, String fileName) {
		if(Utilities.supportFileKind(fileName)) {
			if(search_type == SEARCH_FILE) {
				if(Utilities.isFontFile(fileName)) {
					// Choosing a font only records it in preferences and closes the browser; no
					// viewer is opened.
					Preference.setFontType(mContext, FontType.FONT_USER);
					Preference.setUserFontPath(mContext, pathName + "/" + fileName);

					finish();
				}
				else if(Utilities.isTXTFile(fileName)) {
					startTXTViewerActiviey(pathName, fileName);
					finish();
				}
				else if(ComicDBHelper.getCountZipTxtRecentFile(mContext, pathName, fileName) > 0) {
					startComicViewerActiviey(pathName, fileName);
					finish();
				}
				else {
					new CheckAchiveStatusTask().execute(pathName, fileName);
				}
			}
			else {
				if(Utilities.isFontFile(fileName)) {
					Preference.setFontType(mContext, FontType.FONT_USER);
					Preference.setUserFontPath(mContext, pathName + "/" + fileName);

					finish();
				}
				else {
					Toast.makeText(mContext, R.string.msg_not_font_file, Toast.LENGTH_LONG).show();
				}
			}
		}
		else {
			
			// Notify for not supported file
			Toast.makeText(mContext, 
					R.string.msg_not_support_file, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * When this screen was opened from ReadFileListActivity the viewer is started here; otherwise
	 * the intent is only set as this screen's result for the caller to use.
	 */
	private void startComicViewerActiviey(String pathName, String fileName){
		Intent intent = new Intent(this, ComicViewActivity.class);

    	Bundle b = new Bundle();
		b.putString("path_name", pathName);
		b.putString("file_name", fileName);
		b.putInt("invert_color", 0);

		intent.putExtras(b);
		
		if(call_activiy.equals("ReadFileListActivity")) {
			Logs.e( "onListItemClick - startActivity");
			startActivity(intent);
		}
		else {
			Logs.e( "onListItemClick - setResult");
			setResult(RESULT_OK, intent);
		}
	}
	
	/**
	 * Same hand-off rule as startComicViewerActiviey, but with no invert_color extra.
	 */
	private void startTXTViewerActiviey(String pathName, String fileName){
		Intent intent = new Intent(this, TXTBookActivity.class);

    	Bundle b = new Bundle();
		b.putString("path_name", pathName);
		b.putString("file_name", fileName);

		intent.putExtras(b);
		
		if(call_activiy.equals("ReadFileListActivity")) {
			Logs.e( "onListItemClick - startActivity");
			startActivity(intent);
		}
		else {
			Logs.e( "onListItemClick - setResult");
			setResult(RESULT_OK, intent);
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// The file-manager menu is inflated only in file mode.
		if(search_type == SEARCH_FILE)
			getMenuInflater().inflate(R.menu.file_search, menu);
		
        return true;
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(search_type == SEARCH_FILE) {
			MenuItem menuItem;

			boolean isFileManagerExisted = false;

			PackageManager pm = this.getPackageManager();
			Intent intent;

			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("file/*");
			if (pm.queryIntentActivities(intent, 0).size() > 0)
				isFileManagerExisted = true;

			if (isFileManagerExisted == false) {
				menuItem = menu.getItem(0);
				menuItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		 
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();					 
		        return true;
			
			// handle button activities
			case R.id.action_download:
				Intent intent;

				// Launches an external picker whose result arrives in onActivityResult with
				// request code 1; this case falls through into default and the method still
				// returns true.
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("file/*.*");
				startActivityForResult(intent, 1);
			default:
				break;
	   }
	   return true;
    }
	
	/**
	 * Adapter over the outer mItems list; getItem and getItemId return fixed values because rows
	 * are looked up by position in mItems.
	 */
	public class DirViewAdapter extends BaseAdapter {
		 
	    private Context mContext;
	 
	    DirViewAdapter(Context context) {
	        mContext = context;
	    }
	 
		@Override
		public int getCount() {
			return mItems.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
	        // Inflates a row once and caches its views in a ListItemContainer tag, so recycled
	        // rows skip findViewById.
	        if(convertView == null) {
	        	convertView = getLayoutInflater().inflate(R.layout.activity_new_folder_list_item, null);
	        	ListItemContainer container = new ListItemContainer();
	        	
				container.item_name = (TextView) convertView.findViewById(R.id.item_name);

				container.item_cnt    = (TextView) convertView.findViewById(R.id.item_cnt);
	
				container.item_kind = (ImageView) convertView.findViewById(R.id.item_kind);
				
				convertView.setTag(container);
			}
	        
	        ListItemContainer container = (ListItemContainer) convertView.getTag();
	        
	        File f = new File(mFolderList.get(current_folder_idx) + "/" + mItems.get(position));
			// Icon choice runs folder first, then archive subtype (cbr, cbz, rar, other archive),
			// then text and font; any other supported kind gets the image icon and unsupported
			// names get their own icon.
			if(f.isDirectory()){
				container.item_kind.setImageResource(R.drawable.folder_icon);
			}
			else if(Utilities.supportFileKind(mItems.get(position))) {
				if(Utilities.isAchiveFile(mItems.get(position))){
					if(Utilities.isCbrFile(mItems.get(position)))
						container.item_kind.setImageResource(R.drawable.cbr_icon);
					else if(Utilities.isCbzFile(mItems.get(position)))
						container.item_kind.setImageResource(R.drawable.cbz_icon);
					else if(Utilities.isRarFile(mItems.get(position)))
						container.item_kind.setImageResource(R.drawable.ic_file_rar);
					else
						container.item_kind.setImageResource(R.drawable.ic_file_zip);
				}
				else if(Utilities.isTXTFile(mItems.get(position))) {
					container.item_kind.setImageResource(R.drawable.ic_file_txt);
				}
				else if(Utilities.isFontFile(mItems.get(position))) {
					container.item_kind.setImageResource(R.drawable.ic_font_ttf);
				}
				else {
					container.item_kind.setImageResource(R.drawable.image_icon);
				}
			}
			else {
				container.item_kind.setImageResource(R.drawable.ic_file_notsupport);
			}

			container.item_name.setText(mItems.get(position));
			container.item_name.setSelected(true);

			// Folders show their entry count, or 0 Items when unreadable or unlistable; files show
			// their byte length formatted by Utilities.calItemSize.
			if(f.isDirectory()){
				if(f.canRead()){
		            if(f.list()==null)
		            	container.item_cnt.setText("0 Items");
		            else {
						int cnt = f.list().length;
						
						container.item_cnt.setText(cnt+" Items");
					}
	            }else{
	            	container.item_cnt.setText("0 Items");
	            }			
			}
			else {
				long CapacityByte = f.length();
				container.item_cnt.setText(Utilities.calItemSize(CapacityByte));
			}

	        return convertView;
		}
		
		public void toggle() {
			refreshList();
		}
	 
		/**
		 * Only notifies the list, so mItems must already hold the new contents.
		 */
		private void refreshList() {
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Row view holder stored as each row's tag.
	 */
	private static class ListItemContainer
    {
		TextView item_name;
		TextView item_cnt;
		ImageView item_kind;
    }

	/**
	 * Asks before deleting the row chosen by the long press; the OK handler reads mDelFileIndex,
	 * not the name shown in the message.
	 */
	private void dialogDeleteFolderFile(String fileName) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		
		String message = getString(R.string.msg_ask_file_delete, fileName);
		
		alertDialog.setTitle(getResources().getString(R.string.dialog_file_del_title));
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getResources().getString(R.string.app_close_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				// On success only that row is removed from mItems and the folder is not re-read;
				// on failure nothing changes and no message is shown.
				if(mDelFileIndex >= 0) {
					String delFilePath = mFolderList.get(current_folder_idx) + "/" + mItems.get(mDelFileIndex);
					
					File delFile = new File(delFilePath);
					boolean isDir = delFile.isDirectory();
					
					if (delFile.exists() && DeleteDir(delFilePath)) {
						if(isDir)
							Logs.showToast(mContext, mContext.getString(R.string.msg_deleted_folder));
						else
							Logs.showToast(mContext, mContext.getString(R.string.msg_deleted_file));
						
						mItems.remove(mDelFileIndex);
						mDelFileIndex = -1;
						
						mListAdapter.refreshList();
				   	}
				}
			}
		});
		
		alertDialog.setNegativeButton(getResources().getString(R.string.app_close_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 취소일 경우 아무 일도 하지 않고 다이얼로그 창을 닫는다.
				dialog.dismiss();
			}
		});
		
		alertDialog.show();
	}

	/**
	 * Deletes a file, or a folder tree depth first, because a folder can only be deleted once
	 * empty. The result reflects only the deletion of the path itself, so a failure deeper down
	 * surfaces as false because the parent stays non-empty.
	 */
	private boolean DeleteDir(String path) {
		File file = new File(path);
		
		if(file.isDirectory()) {
			File[] fileList = file.listFiles(); 
			
			if(fileList != null) {
				for(File temp: fileList) {
					if(temp.isDirectory())
						DeleteDir(temp.getAbsolutePath());
					else
						temp.delete();
				}
			}
		}
		
		if (file.delete()) {
            return true;
        }
		else
			return false;
	}
	
	/**
	 * Runs the archive check off the main thread behind a progress dialog; path and file are kept
	 * in fields so onPostExecute can use them.
	 */
	public class CheckAchiveStatusTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		String path;
		String file;

		@Override
		protected Boolean doInBackground(String... params) {
			path = params[0];
			file = params[1];

			boolean result = AcvFileMgr.checkDoubleAchiveState(mContext, path, file);
			
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			
			// true leads to the unzip prompt with the archive stored as pending; false opens the
			// comic viewer and closes the browser.
			if(result) {
				mDubleZipFilePath = path;
	            mDubleZipFileName = file;
	            
	            askUnzipDoubleAcvFileDialog();
			}
			else {
	            startComicViewerActiviey(path, file);
				finish();
			}
		}

	}
	
	/**
	 * Confirmation before extracting: OK shows a cancelable, indeterminate progress dialog when
	 * the activity is not finishing, then starts UnzipAcvFileThread, which posts its messages to
	 * an UnzipProgressDialogHandler.
	 */
	private void askUnzipDoubleAcvFileDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		
		alertDialog.setTitle(getResources().getString(R.string.dialog_double_comp_unzip_title));
		alertDialog.setMessage(getResources().getString(R.string.msg_double_compress_file));
		alertDialog.setPositiveButton(getResources().getString(R.string.app_close_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				if(!isFinishing()) {
					mUnzipProgDialog = ProgressDialog.show(mContext, "", getString(R.string.dialog_double_comp_unzip_doing), true, true);
				}
				
				// Both pending fields must be set; if either is empty a load error toast is shown
				// instead.
				if (TextUtils.isEmpty(mDubleZipFilePath) == false && TextUtils.isEmpty(mDubleZipFileName) == false) {
		            
		            mUnzipAcvFileThread = new UnzipAcvFileThread(new UnzipProgressDialogHandler(NewFolderOpenActivity.this),
		            		mDubleZipFilePath, mDubleZipFileName);	
		            
		            mUnzipAcvFileThread.start();            
		        } else {
		        	Toast.makeText(mContext, R.string.load_file_error, Toast.LENGTH_LONG).show();
		        }
			}
		});
		
		alertDialog.setNegativeButton(getResources().getString(R.string.app_close_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mDubleZipFilePath = null;
	            mDubleZipFileName = null;
				
				dialog.dismiss();
			}
		});
		
		alertDialog.show();
	}
	
	/**
	 * Static and holding only a weak reference, so messages from the unzip thread do not keep a
	 * closed activity alive; messages for a missing or finishing activity are dropped.
	 */
	static class UnzipProgressDialogHandler extends Handler {
		
		WeakReference<NewFolderOpenActivity> mMainActivity;
		
		UnzipProgressDialogHandler(NewFolderOpenActivity context) {
            mMainActivity = new WeakReference<NewFolderOpenActivity>(context);
        }
		
		@Override
		public void handleMessage(Message msg) {
			NewFolderOpenActivity context = mMainActivity.get();

			if(context != null) {
				if(!context.isFinishing()) {
					context.progHandle(msg);
				}
			}
		}
	}
	
	/**
	 * HANDLER_UNZIP_UPDATE sets the dialog progress from arg1. HANDLER_UNZIP_END closes the dialog
	 * and, when msg.obj carries a non-empty folder path, pushes it onto the path stack so the
	 * listing opens there.
	 */
	private void progHandle(Message msg){
		switch (msg.what) {
        case UnzipAcvFileThread.HANDLER_UNZIP_UPDATE: // unzip progress update
            Logs.e("mProgressHandler - HANDLER_UNZIP_UPDATE");
            if (mUnzipProgDialog != null && mUnzipProgDialog.isShowing()) {
                Logs.e("mProgressHandler - HANDLER_UNZIP_UPDATE - msg.arg1 : " + msg.arg1);
                mUnzipProgDialog.setProgress(msg.arg1);
            }
            break;

        case UnzipAcvFileThread.HANDLER_UNZIP_END: // unzip finished
            if (mUnzipProgDialog != null && mUnzipProgDialog.isShowing()) {
            	mUnzipProgDialog.dismiss();
            }
            
            if (!mStopUnzip) {
                String curPath = (String) msg.obj;
                
                if (curPath != null && curPath.length() > 0) {
                	mFolderList.add(curPath);
                	current_folder_idx++;
                }
            }
            // The listing is reloaded even without a new path, and the pending archive is cleared
            // so a later prompt starts fresh.
            getFolderItems();
            
            mListAdapter.refreshList();
            
            mDubleZipFilePath = null;
            mDubleZipFileName = null;
            break;

        default:
            break;
	    }
	}
}
