/*
 * Holds one bookmark (database id, file location, character position, total count, line text and
 * date added) and can be sent through a Parcel, which is how BookmarkActivity receives it as the
 * "bookmark_info" extra. writeToParcel and readFromParcel must handle the fields in the same order
 * for a round trip to rebuild the object.
 */
package com.soltemex.easycomicviewer.txtviewer;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("all")
public class BookmarkInfo implements Parcelable {

	private int id;
	private String path_name;
	private String file_name;
	/**
	 * Character offset of the bookmark; BookmarkActivity divides it by total_cnt to show a
	 * percentage.
	 */
	private int position;
	private int total_cnt;
	private String line_text;
	private String add_date;
	
	public BookmarkInfo() {}

	public BookmarkInfo(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPath_name() {
		return path_name;
	}
	public void setPath_name(String path_name) {
		this.path_name = path_name;
	}
	public String getFile_name() {
		return file_name;
	}
	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public int getTotal_cnt() {
		return total_cnt;
	}
	public void setTotal_cnt(int total_cnt) {
		this.total_cnt = total_cnt;
	}
	public String getLine_text() {
		return line_text;
	}
	public void setLine_text(String line_text) {
		this.line_text = line_text;
	}
	public String getAdd_date() {
		return add_date;
	}
	public void setAdd_date(String add_date) {
		this.add_date = add_date;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The field order here must match readFromParcel exactly, because a Parcel is read back by
		// position, not by name.
		out.writeInt(id);
		out.writeString(path_name);
		out.writeString(file_name);
		out.writeInt(position);
		out.writeInt(total_cnt);
		out.writeString(line_text);
		out.writeString(add_date);
	}

	/**
	 * Required by Parcelable so that getParcelable can rebuild a BookmarkInfo through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public BookmarkInfo createFromParcel(Parcel in) {
			return new BookmarkInfo(in);
		}

		public BookmarkInfo[] newArray(int size) {
			return new BookmarkInfo[size];
		}
	};

	private void readFromParcel(Parcel in) {
		id = in.readInt();
		path_name = in.readString();
		file_name = in.readString();
		position = in.readInt();
		total_cnt = in.readInt();
		line_text = in.readString();
		add_date = in.readString();
	}
	
}
