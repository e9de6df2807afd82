/*
 * Shows the saved bookmarks for a text being read, lets the user add the current reading position,
 * delete entries and pick one to jump back to. initialize reads the "bookmark_info" parcelable
 * from the launching intent, builds the views and starts BookmarkLoadAsyn, which fills mItems from
 * ComicDBHelper. ListViewAdapter draws rows straight from mItems. AddBookmarkAsyn and
 * DelBookmarkAsyn do the database work off the main thread, then update mItems and refresh the
 * list in onPostExecute. isDelMode, set from the menu, decides whether rows show a delete icon,
 * and choosing a row hands its file and position back to the caller through setResult.
 */
package com.soltemex.easycomicviewer.txtviewer;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.soltemex.easycomicviewer.ComicDBHelper;
import com.soltemex.easycomicviewer.ComicViewActivity;
import com.soltemex.easycomicviewer.R;
import com.soltemex.easycomicviewer.base.BaseAdsActivity;
import com.soltemex.easycomicviewer.utils.Logs;
import com.soltemex.easycomicviewer.utils.Utilities;

import java.util.ArrayList;

@SuppressWarnings("all")
public class BookmarkActivity extends BaseAdsActivity implements AdapterView.OnItemClickListener{

	/**
	 * Set to the activity itself in initialize; the tasks use it for database calls and toasts.
	 */
	private Context mContext;
	/**
	 * The list the adapter renders; the load and add tasks replace it and the delete task removes
	 * from it.
	 */
	private ArrayList<BookmarkInfo> mItems;
	/**
	 * The reading position passed in; it is both the bookmark to add and the argument to the count
	 * and list queries.
	 */
	private BookmarkInfo mBookmarkInfo;

	private Button mAddBtn;
	private ProgressBar mProgress;
	private TextView mEmptyTV;
	private ListView mListView;
	private ListViewAdapter mListViewAdapter;
	
	/**
	 * When true, every row shows its delete icon; the menu toggles it, and back or deleting the
	 * last bookmark clears it.
	 */
	private boolean isDelMode;
	
	/**
	 * Holds a row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	private static class ListItemContainer {
		TextView item_title;
		TextView item_date;
		TextView item_percent;
		ImageView item_del;
    }
	
	public class ListViewAdapter extends BaseAdapter {
		private Context mContext;
		
		ListViewAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// Rows and clicks index mItems by position directly rather than going through getItem.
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
			View v = convertView;
			ListItemContainer viewHolder;
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.activity_bookmark_list_item, null);
		        viewHolder = new ListItemContainer();
		        viewHolder.item_title = (TextView) v.findViewById(R.id.line);
		        viewHolder.item_percent = (TextView) v.findViewById(R.id.position);
		        viewHolder.item_date = (TextView) v.findViewById(R.id.add_date);
		        viewHolder.item_del = (ImageView) v.findViewById(R.id.del_icon);
		        v.setTag(viewHolder);
	        } else {
	        	viewHolder = (ListItemContainer) v.getTag();
	        }
			
			// TEXT
			Logs.e(mItems.get(position).getLine_text());
	        viewHolder.item_title.setText(mItems.get(position).getLine_text());
	        
	        // 퍼센트 구하기
	        double chars = mItems.get(position).getPosition();
	        double total = mItems.get(position).getTotal_cnt();
	        // Done in double so integer counts do not truncate; e.g. position 250 of total 1000
	        // gives 0.25, passed to getPercentStr as a float.
	        double ratio = chars / total;
	        String percent = Utilities.getPercentStr((float) ratio);
	        viewHolder.item_percent.setText(percent);

	        // 북마크 추가 날짜
	        viewHolder.item_date.setText(mItems.get(position).getAdd_date());

	        // 삭제 아이콘 
	        if (isDelMode) {
	        	// Visibility is set both ways on every bind because a recycled row keeps whatever
	        	// state it had before.
	        	viewHolder.item_del.setVisibility(View.VISIBLE);
	        } else {
	        	viewHolder.item_del.setVisibility(View.GONE);
	        }
	        
	        // 삭제버튼
	        viewHolder.item_del.setTag(position);
	        
	        // The tag holds the position at bind time, and the click reads mItems at that position
	        // when tapped.
	        viewHolder.item_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer)v.getTag();
					new DelBookmarkAsyn().execute(mItems.get(pos));
				}
			});
	        
			return v;
		}

		private void refreshList() {
			notifyDataSetChanged();
		}
	}

	/**
	 * Adds mBookmarkInfo unless an equal bookmark is already stored, then reloads the list.
	 */
	private class AddBookmarkAsyn extends AsyncTask<String, Integer, Long> {
		private boolean same_bookmark = false;
		private ArrayList<BookmarkInfo> newItems;
	    @Override
	    protected void onPreExecute() {
	    	mProgress.setVisibility(View.VISIBLE);
	        super.onPreExecute();
	    }

	    @Override
	    protected Long doInBackground(String... args) {
	    	
	        // A count above zero means the bookmark exists, so onPostExecute shows a toast and
	        // leaves the list alone; if addBookmark returns a negative number, newItems stays null
	        // and the current list is kept.
	        if (ComicDBHelper.getCountBookmarkInfo(mContext, mBookmarkInfo) > 0) {
	    		same_bookmark = true;
	    	} else if (ComicDBHelper.addBookmark(mContext, mBookmarkInfo) >= 0) {
                // After a successful insert, the list is read again from the database so the new
                // row carries its stored id and ordering. onPostExecute swaps it in on the main
                // thread, where the adapter reads it.
                newItems = ComicDBHelper.getBookmarkInfoList(mContext, mBookmarkInfo);
	    	}
	        
	        return null;
	    }

	    @Override
	    protected void onPostExecute(Long result) {
	    	mProgress.setVisibility(View.GONE);
	    	
	    	if (same_bookmark) {
	    		Toast.makeText(mContext, getString(R.string.same_bookmark), Toast.LENGTH_LONG).show();
	    	} else {
	    		if (newItems != null) {
	    			mItems = newItems;
	    		}
	    		// Checked after the possible swap, so the empty message reflects whichever list is
	    		// now in place.
	    		if (mItems.size() > 0) {
	    			mProgress.setVisibility(View.GONE);
	    			mEmptyTV.setVisibility(View.GONE);
	    			mListViewAdapter.refreshList();
	    		} else {
	    			mEmptyTV.setVisibility(View.VISIBLE);
	    		}
	    	}
	    	
	        super.onPostExecute(result);
	    }
	}

	/**
	 * Deletes one bookmark by id and drops it from mItems only if the database reports a removed
	 * row.
	 */
	private class DelBookmarkAsyn extends AsyncTask<BookmarkInfo, Integer, Long> {
		
		int delCnt = 0;
		BookmarkInfo item;
		
	    @Override
	    protected void onPreExecute() {
	    	mProgress.setVisibility(View.VISIBLE);
	        super.onPreExecute();
	    }

	    @Override
	    protected Long doInBackground(BookmarkInfo... args) {
	    	
	    	item = args[0];
            // The bookmark tapped is taken at click time, and onPostExecute removes that same
            // entry, wherever earlier deletes have moved it.
            delCnt = ComicDBHelper.deleteBookmark(mContext, item.getId());

	        return null;
	    }

	    @Override
	    protected void onPostExecute(Long result) {
	    	mProgress.setVisibility(View.GONE);
	    	// A count of zero leaves mItems untouched and shows an error, so the list never loses
	    	// an entry the database still holds.
	    	if (delCnt > 0 ) {
	    		// BookmarkInfo does not override equals, so this removes by identity the exact
	    		// object read from mItems at click time.
	    		mItems.remove(item);
	    		mListViewAdapter.refreshList();

	    		// Leaving delete mode here means the menu toggle starts from off once bookmarks
	    		// are added again.
	    		if (mItems.size() == 0) {
	    			mEmptyTV.setVisibility(View.VISIBLE);
	    			isDelMode = false;
	    		}
	    	} else {
	    		Toast.makeText(mContext, getString(R.string.delete_error), Toast.LENGTH_LONG).show();
	    	}
	        super.onPostExecute(result);
	    }
	}
	
	/**
	 * Replaces mItems with the stored bookmarks for mBookmarkInfo, hiding the empty message while
	 * it loads.
	 */
	private class BookmarkLoadAsyn extends AsyncTask<String, Integer, Long> {
	    @Override
	    protected void onPreExecute() {
	    	mProgress.setVisibility(View.VISIBLE);
	    	mEmptyTV.setVisibility(View.GONE);
	        super.onPreExecute();
	    }

	    @Override
	    protected Long doInBackground(String... args) {
	    	
	    	mItems = ComicDBHelper.getBookmarkInfoList(mContext, mBookmarkInfo);

	        return null;
	    }

	    @Override
	    protected void onPostExecute(Long result) {
	    	mProgress.setVisibility(View.GONE);
	    	if (mItems.size() > 0 ) {
	    		mProgress.setVisibility(View.GONE);
	    		mListViewAdapter.refreshList();
	    	} else {
	    		mEmptyTV.setVisibility(View.VISIBLE);
	    	}
	        super.onPostExecute(result);
	    }
	}
	
	
	@Override
	public View createBodyView() {
		return getLayoutInflater().inflate(R.layout.activity_bookmark_main, null);
	}

	@Override
	public void initialize(Bundle savedInstanceState) {
		mContext = this;

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.menu_bookmark));
			actionBar.setIcon(R.drawable.ic_menu_bookmark);
		}
		
		// Without extras the activity shows a toast and finishes, returning before any view or
		// task is set up.
		Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	mBookmarkInfo = extras.getParcelable("bookmark_info");
        	if (mBookmarkInfo != null) {
        		Logs.e("mBookmarkInfo pos : " + mBookmarkInfo.getPosition());
				Logs.e("mBookmarkInfo line : " + mBookmarkInfo.getLine_text());
            }
        } else {
            Toast.makeText(mContext, getString(R.string.no_bookmark_info), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
		
		// An empty list is in place before the adapter is attached, so getCount works before the
		// load task finishes.
		mItems = new ArrayList<BookmarkInfo>();
		mListViewAdapter = new ListViewAdapter(mContext);

		mAddBtn = (Button)findViewById(R.id.btn_add);
		
		mAddBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The argument is ignored; the task reads mBookmarkInfo from the activity.
				new AddBookmarkAsyn().execute("");
			}
		});
		
		mProgress = (ProgressBar) findViewById(R.id.progressBar1);
		mEmptyTV = (TextView) findViewById(R.id.empty_msg);
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setAdapter(mListViewAdapter);
		mListView.setOnItemClickListener(this);
		
		// 북마크 로드
		new BookmarkLoadAsyn().execute("");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// In delete mode the first back press only leaves that mode; the next one closes the
		// activity.
		if (isDelMode) {
		   isDelMode = false;
		   mListViewAdapter.refreshList();
		} else {
		   super.onBackPressed();	
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The intent is handed to setResult, not started, so the caller that started this activity
		// for a result gets path_name, file_name and begin_pos.
		Intent gotoBookmarkIntent = new Intent(this, ComicViewActivity.class);

		Bundle comicbook = new Bundle();
		comicbook.putString("path_name", mItems.get(position).getPath_name());
		comicbook.putString("file_name", mItems.get(position).getFile_name());
		comicbook.putInt("begin_pos", mItems.get(position).getPosition());

		gotoBookmarkIntent.putExtras(comicbook);
		setResult(RESULT_OK, gotoBookmarkIntent);
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.bookmark, menu);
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
			finish();
			return true;
		case R.id.action_delete:
			// With no bookmarks the toggle does nothing, so delete mode cannot turn on over an
			// empty list.
			if (mItems.size() > 0) {
				isDelMode = !isDelMode;
				mListViewAdapter.refreshList();
			}
			return true;
		}
		// Every branch returns true, so unhandled menu items are consumed here and never reach the
		// superclass.
		return true;
	}
	
}
