/*
 * Plain data holder for one recently-read entry: path, file name, reading position, total count,
 * read date and an int invert-colour setting, each exposed through a getter and setter with no
 * checks.
 */
package com.soltemex.easycomicviewer.readfile;

/**
 * 최근 읽은 폴더정보 테이블
 */
public class ReadFileInfo {

    private String    mPathName;
    private String    mFileName;
    /**
     * Position and total count are held as strings, so nothing here checks that they are numeric.
     */
    private String    mPosition;
    private String    mTotalCnt;
    private String     mReadDate;
    private int     mInvert_color;

    /**
     * Leaves every string field null and mInvert_color at 0 until the setters are called.
     */
    public ReadFileInfo(){

    }

    /**
     * Assigns each argument to the field of the same name, in parameter order.
     */
    public ReadFileInfo(String mPathName, String mFileName, String mPosition, String mTotalCnt,
            String mReadDate, int mInvert_color) {
		this.mPathName = mPathName;
		this.mFileName = mFileName;
		this.mPosition = mPosition;
		this.mTotalCnt = mTotalCnt;
		this.mReadDate = mReadDate;
		this.mInvert_color = mInvert_color;
	}

	public String getmPathName(){
        return mPathName;
    }
    public void setmPathName(String mPathName){
        this.mPathName = mPathName;
    }

    public String getmFileName(){
        return mFileName;
    }
    public void setmFileName(String mFileName){
        this.mFileName = mFileName;
    }

    public String getmPosition(){
        return mPosition;
    }
    public void setmPosition(String mPosition){
        this.mPosition = mPosition;
    }

    public String getmTotalCnt(){
        return mTotalCnt;
    }
    public void setmTotalCnt(String mTotalCnt){
        this.mTotalCnt = mTotalCnt;
    }

    public String getmReadDate(){
        return mReadDate;
    }
    public void setmReadDate(String mReadDate){
        this.mReadDate = mReadDate;
    }

    public int getmInvert_color() {
        return mInvert_color;
    }
    public void setmInvert_color(int mInvert_color) {
        this.mInvert_color = mInvert_color;
    }

}
