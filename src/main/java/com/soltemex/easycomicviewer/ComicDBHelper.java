/*
 * Keeps the reader's SQLite data in two tables. recent_read has one row per opened file, with its
 * position, total count, read date and invert-color flag. bookmark holds saved positions, each
 * with a line of text and the date it was added. Every static helper builds its own ComicDBHelper,
 * runs one query or one write (writes inside a transaction), then closes the cursor, database and
 * helper before returning, so no connection is shared between calls. The count helpers use the
 * same where-clauses as the matching update and lookup helpers.
 */
package com.soltemex.easycomicviewer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltemex.easycomicviewer.readfile.ReadFileInfo;
import com.soltemex.easycomicviewer.txtviewer.BookmarkInfo;
import com.soltemex.easycomicviewer.utils.Logs;
import com.soltemex.easycomicviewer.utils.Utilities;

import java.util.ArrayList;

public class ComicDBHelper extends SQLiteOpenHelper {
	static final String TAG = "ComicDBHelper";
	static final boolean mLog = false;
	
	private static final String DBNAME = "comicviewer.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version on the
	 * next open.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String TABLE_RECENT_READ = "recent_read";
	private static final String TABLE_BOOKMARK = "bookmark";
	
	/**
	 * Each step is guarded by oldVersion, so the steps run in order. From version 1 to 3 both run
	 * (add invert_color, then create bookmark); from 2 to 3 only the bookmark table is created.
	 */
	@Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 2) {
			db.execSQL("ALTER TABLE recent_read ADD COLUMN invert_color INTEGER DEFAULT 0;");
		}
		if (oldVersion < 3) {
			db.execSQL("CREATE TABLE  IF NOT EXISTS bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT,path_name TEXT,file_name TEXT,position INTEGER,total_cnt INTEGER,line_text TEXT,add_date TEXT);");
		}
	}

	/**
	 * Fresh installs get the current schema directly and never pass through onUpgrade. position
	 * and total_cnt are TEXT here but INTEGER in bookmark, which matches the String and int
	 * accessors used below.
	 */
	@Override  public void onCreate(SQLiteDatabase db) {
		Logs.e("onCreate");
		// _id has no AUTOINCREMENT here, so SQLite assigns it as the rowid whenever an insert
		// omits it, and a deleted id may be reused.
		db.execSQL("CREATE TABLE  IF NOT EXISTS recent_read (_id INTEGER PRIMARY KEY,path_name TEXT,file_name TEXT," +
				"position TEXT,total_cnt TEXT,read_date TEXT,invert_color INTEGER DEFAULT 0" +
				");");
		db.execSQL("CREATE TABLE  IF NOT EXISTS bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT,path_name TEXT,file_name TEXT,position INTEGER,total_cnt INTEGER,line_text TEXT,add_date TEXT);");
	}
	
	public ComicDBHelper(Context context) {
		// Creating the helper opens nothing; onCreate or onUpgrade runs on the first
		// get...Database call.
		super(context, DBNAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Inserts without checking for an existing row, and recent_read has no unique constraint.
	 * Adding the same path and file twice leaves two rows, and the count helpers then return 2.
	 */
	public static void addRecentRead(Context context, ReadFileInfo item){
		ComicDBHelper comictxtHelper = new ComicDBHelper(context);
		// The insert works through getReadableDatabase because that call returns a writable
		// database unless one cannot be opened.
		SQLiteDatabase sql = comictxtHelper.getReadableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("path_name", item.getmPathName());
		values.put("file_name", item.getmFileName());
		values.put("position", item.getmPosition());
		values.put("total_cnt", item.getmTotalCnt());
		values.put("read_date", item.getmReadDate());
		values.put("invert_color", item.getmInvert_color());
		
		// The insert is committed only if setTransactionSuccessful is reached; an exception ends
		// the transaction in finally without committing.
		sql.beginTransaction();
		try{
		  sql.insert(TABLE_RECENT_READ, null, values);
		  sql.setTransactionSuccessful();
		}finally{
			sql.endTransaction();
		}
		sql.close();
		comictxtHelper.close();		
	}
	
	/**
	 * Matches on path_name alone and also overwrites file_name, so every row with that path gets
	 * the current file. For example, a row for "/comics/a" showing "003.jpg" becomes "004.jpg"
	 * after the reader moves on.
	 */
	public static void updateImgFileRecentReadFile(Context context, ReadFileInfo item){
		ComicDBHelper comictxtHelper = new ComicDBHelper(context);
		SQLiteDatabase sql = comictxtHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("file_name", item.getmFileName());
		values.put("position", item.getmPosition());
		values.put("read_date", item.getmReadDate());
		values.put("invert_color", item.getmInvert_color());
		
		sql.beginTransaction();
		try{
		// update returns the number of changed rows, which is discarded; when no row matches,
		// nothing is inserted.
		sql.update(TABLE_RECENT_READ, values, "path_name=?", 
				new String[]{item.getmPathName()});
		  sql.setTransactionSuccessful();
		}finally{
			sql.endTransaction();
		}
		sql.close();
		comictxtHelper.close();		
	}

	/**
	 * Matches on both path and file, so file_name is a key here and is not rewritten; neither
	 * update touches total_cnt.
	 */
	public static void updateZipTxtFileRecentReadFile(Context context, ReadFileInfo item){
		ComicDBHelper comictxtHelper = new ComicDBHelper(context);
		SQLiteDatabase sql = comictxtHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("position", item.getmPosition());
		values.put("read_date", item.getmReadDate());
		values.put("invert_color", item.getmInvert_color());
		
		sql.beginTransaction();		
		  try{
		  sql.update(TABLE_RECENT_READ, values, "path_name=? and file_name=?", 
				new String[]{item.getmPathName(),item.getmFileName()});
		  sql.setTransactionSuccessful();
		  } finally{
			  sql.endTransaction();
		  }
	
		sql.close();
		comictxtHelper.close();		
	}


	/**
	 * Returns how many recent_read rows match the path and file; 0 means the file has no entry
	 * yet.
	 */
	public static int getCountZipTxtRecentFile(Context context, String path_name, String file_name){
		ComicDBHelper comictxtHelper = new ComicDBHelper(context);
		SQLiteDatabase sql = comictxtHelper.getReadableDatabase();
		Cursor cursor = sql.query(TABLE_RECENT_READ, null, "path_name=? and file_name=?", 
				new String[]{path_name,file_name}, null, null, null);
		int count = cursor.getCount();
		
		cursor.close();
		sql.close();
		comictxtHelper.close();	
		return count;
	}
	
	/**
	 * Counts by path only, the same key updateImgFileRecentReadFile uses.
	 */
	public static int getCountImgRecentFile(Context context, String path_name){
		ComicDBHelper comictxtHelper = new ComicDBHelper(context);
		SQLiteDatabase sql = comictxtHelper.getReadableDatabase();
		Cursor cursor = sql.query(TABLE_RECENT_READ, null, "path_name=?", 
				new String[]{path_name}, null, null, null);
		int count = cursor.getCount();
		
		cursor.close();
		sql.close();
		comictxtHelper.close();	
		return count;
	}
	
	/**
	 * Returns the first matching row, or null when none matches; with duplicate rows and no ORDER
	 * BY, which row comes first is not defined.
	 */
	public static ReadFileInfo getRecentFileInfo(Context context, String path_name, String file_name){
		ComicDBHelper comictxtHelper = new ComicDBHelper(context);
		SQLiteDatabase sql = comictxtHelper.getReadableDatabase();
		Cursor cursor = sql.query(TABLE_RECENT_READ, null, "path_name=? and file_name=?", 
				new String[]{path_name,file_name}, null, null, null);
		ReadFileInfo info = null;
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			info = new ReadFileInfo();
			info.setmPathName(cursor.getString(cursor.getColumnIndex("path_name")));
			info.setmFileName(cursor.getString(cursor.getColumnIndex("file_name")));
			info.setmPosition(cursor.getString(cursor.getColumnIndex("position")));
			info.setmTotalCnt(cursor.getString(cursor.getColumnIndex("total_cnt")));
			info.setmReadDate(cursor.getString(cursor.getColumnIndex("read_date")));
			info.setmInvert_color(cursor.getInt(cursor.getColumnIndex("invert_color")));
		}
		
		cursor.close();
		sql.close();
		comictxtHelper.close();	
		return info;
	}
	
	/**
	 * Returns every recent_read row with the newest read_date first, or an empty list, never null.
	 * read_date is TEXT and sorts as a string, so this order is chronological only when dates are
	 * stored in a fixed-width, most-significant-first format.
	 */
	public static ArrayList<ReadFileInfo> getAllRecentFileInfo(Context context){
		ComicDBHelper comictxtHelper = new ComicDBHelper(context);
		SQLiteDatabase sql = comictxtHelper.getReadableDatabase();	
		
		ArrayList<ReadFileInfo> infoList = new ArrayList<ReadFileInfo>();
		Cursor cursor = sql.query(TABLE_RECENT_READ, null, null, null, null, 
				null, "read_date DESC");
		Logs.e("getAllRecentFileInfo - count : " + cursor.getCount());
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			// i only bounds the loop; the cursor itself is advanced by moveToNext at the end of
			// each pass.
			for(int i=0; i<cursor.getCount(); i++){
				ReadFileInfo info = new ReadFileInfo();
				info.setmPathName(cursor.getString(cursor.getColumnIndex("path_name")));
				info.setmFileName(cursor.getString(cursor.getColumnIndex("file_name")));
				info.setmPosition(cursor.getString(cursor.getColumnIndex("position")));
				info.setmTotalCnt(cursor.getString(cursor.getColumnIndex("total_cnt")));
				info.setmReadDate(cursor.getString(cursor.getColumnIndex("read_date")));
				info.setmInvert_color(cursor.getInt(cursor.getColumnIndex("invert_color")));
				infoList.add(info);
				cursor.moveToNext();
			}
		}
	
		cursor.close();
		sql.close();
		comictxtHelper.close();
		
		return infoList;
	}
	
	/**
	 * Returns the number of rows deleted, 0 when nothing matched.
	 */
	public static int deleteRecentReadFile(Context context, String path_name, String file_name){
		ComicDBHelper comictxtHelper = new ComicDBHelper(context);
		SQLiteDatabase sql = comictxtHelper.getWritableDatabase();
		int ret = 0;
		sql.beginTransaction();
		try{
		ret = sql.delete(TABLE_RECENT_READ, "path_name=? and file_name=?", 
				new String[]{path_name,file_name});
		sql.setTransactionSuccessful();
		}finally{
			sql.endTransaction();
		}
		comictxtHelper.close();
		sql.close();
		return ret;
	}
	/**
	 * Clears every recent_read row; bookmarks are left untouched.
	 */
	public static void deleteRecentReadFileAll(Context context){
		ComicDBHelper comictxtHelper = new ComicDBHelper(context);
		SQLiteDatabase sql = comictxtHelper.getWritableDatabase();
		sql.beginTransaction();
		try{
			sql.delete(TABLE_RECENT_READ, null, null);
		  sql.setTransactionSuccessful();
		}finally{
			sql.endTransaction();
		}
		comictxtHelper.close();
		sql.close();
	}	
	
	/**
	 * Only the path and file of the argument are used; results come newest add_date first. _id is
	 * read into each item so deleteBookmark can later remove that exact row.
	 */
	public static ArrayList<BookmarkInfo> getBookmarkInfoList(Context context,BookmarkInfo bookmarkInfo){
		ComicDBHelper comictxtHelper = new ComicDBHelper(context);
		SQLiteDatabase sql = comictxtHelper.getReadableDatabase();	
		
		ArrayList<BookmarkInfo> bookmarkList = new ArrayList<BookmarkInfo>();
		Cursor cursor = sql.query(TABLE_BOOKMARK, null, "path_name=? and file_name=?", 
				new String[]{bookmarkInfo.getPath_name(), bookmarkInfo.getFile_name()}, 
				null, null, "add_date DESC");
		Logs.e("getBookmarkInfoList - count : " + cursor.getCount());
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			for(int i=0; i<cursor.getCount(); i++){
				BookmarkInfo info = new BookmarkInfo();
				info.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				info.setPath_name(cursor.getString(cursor.getColumnIndex("path_name")));
				info.setFile_name(cursor.getString(cursor.getColumnIndex("file_name")));
				info.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
				info.setTotal_cnt(cursor.getInt(cursor.getColumnIndex("total_cnt")));
				info.setLine_text(cursor.getString(cursor.getColumnIndex("line_text")));
				info.setAdd_date(cursor.getString(cursor.getColumnIndex("add_date")));
				bookmarkList.add(info);
				cursor.moveToNext();
			}
		}
	
		cursor.close();
		sql.close();
		comictxtHelper.close();

		return bookmarkList;
	}
	
	/**
	 * Counts bookmarks at one exact position. The position is passed as text; because the column
	 * has INTEGER affinity, SQLite compares it as a number, so 120 becomes "120" and still matches
	 * the stored 120.
	 */
	public static int getCountBookmarkInfo(Context context,BookmarkInfo bookmarkInfo){
		ComicDBHelper comictxtHelper = new ComicDBHelper(context);
		SQLiteDatabase sql = comictxtHelper.getReadableDatabase();	
		
		Cursor cursor = sql.query(TABLE_BOOKMARK, null, "path_name=? and file_name=? and position=?", 
				new String[]{bookmarkInfo.getPath_name(), bookmarkInfo.getFile_name(),String.valueOf(bookmarkInfo.getPosition())}, 
				null, null,null);
		Logs.e("getBookmarkInfoList - count : " + cursor.getCount());
		
		int count = cursor.getCount();
		cursor.close();
		sql.close();
		comictxtHelper.close();
		return count;
	}
	
	/**
	 * add_date always comes from Utilities.getCurrentDate(true), not from the item. Returns the
	 * new row id, or -1 if SQLite rejects the insert.
	 */
	public static long addBookmark(Context context, BookmarkInfo item){
		ComicDBHelper comictxtHelper = new ComicDBHelper(context);
		SQLiteDatabase sql = comictxtHelper.getReadableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("path_name", item.getPath_name());
		values.put("file_name", item.getFile_name());
		values.put("position", item.getPosition());
		values.put("total_cnt", item.getTotal_cnt());
		values.put("line_text", item.getLine_text());
		values.put("add_date", Utilities.getCurrentDate(true));
		
		long ret = 0;
		sql.beginTransaction();
		try{
		  ret = sql.insert(TABLE_BOOKMARK, null, values);
		  sql.setTransactionSuccessful();
		}finally{
			sql.endTransaction();
		}
		sql.close();
		comictxtHelper.close();		
		return ret;
	}
	
	/**
	 * Removes every bookmark of one file and returns how many were removed.
	 */
	public static int deleteBookmarkAll(Context context, String path_name, String file_name){
		ComicDBHelper comictxtHelper = new ComicDBHelper(context);
		SQLiteDatabase sql = comictxtHelper.getWritableDatabase();
		int ret = 0;
		sql.beginTransaction();
		try{
		ret = sql.delete(TABLE_BOOKMARK, "path_name=? and file_name=?", 
				new String[]{path_name,file_name});
		sql.setTransactionSuccessful();
		}finally{
			sql.endTransaction();
		}
		comictxtHelper.close();
		sql.close();
		return ret;
	}
	
	/**
	 * Bookmark ids use AUTOINCREMENT and are never reused, so an old id cannot delete a bookmark
	 * added later.
	 */
	public static int deleteBookmark(Context context, int id){
		ComicDBHelper comictxtHelper = new ComicDBHelper(context);
		SQLiteDatabase sql = comictxtHelper.getWritableDatabase();
		int ret = 0;
		sql.beginTransaction();
		try{
		ret = sql.delete(TABLE_BOOKMARK, "_id=?", 
				new String[]{String.valueOf(id)});
		sql.setTransactionSuccessful();
		}finally{
			sql.endTransaction();
		}
		comictxtHelper.close();
		sql.close();
		return ret;
	}


}
