/*
 * Lays out a plain text file as screen pages and draws them. openbook maps the whole file
 * read-only and picks its charset from at most its first 1000 bytes. Two byte offsets into that
 * mapping, m_mbBufBegin and m_mbBufEnd, bound the current page. pageDown reads newline-ended
 * paragraphs from m_mbBufEnd, wraps them to the visible width with mPaint and stops at
 * getLineCount lines, while pageUp walks paragraphs backward from m_mbBufBegin to find where the
 * previous page starts. nextPage and prePage move these offsets, and onDraw fills m_lines through
 * pageDown whenever it is empty, then paints the lines and updates the progress fraction.
 */
package com.soltemex.easycomicviewer.txtviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.soltemex.easycomicviewer.utils.Logs;
import com.soltemex.easycomicviewer.utils.Preference;
import com.soltemex.easycomicviewer.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.Vector;

public class TXTBookPageFactory {

	private static TXTBookPageFactory mInstace;

	private File book_file = null;

	/**
	 * The whole book is mapped here; every offset below indexes its bytes, and null means no book
	 * is open.
	 */
	private MappedByteBuffer m_mbBuf = null;

	private int mStatusBarHeight;
	private int mHeight;
	private int mWidth;

	private float mVisibleHeight;

	private float mVisibleWidth;

	private boolean m_isfirstPage, m_islastPage;

	/**
	 * Byte offset where the current page starts; pageUp moves it back.
	 */
	private int m_mbBufBegin = 0;

	/**
	 * Byte offset just past the current page's text; the next pageDown reads from here.
	 */
	private int m_mbBufEnd = 0;

	/**
	 * Chooses both the newline byte pattern the paragraph readers look for and how paragraph bytes
	 * are decoded.
	 */
	private String m_strCharsetName = "UTF-8";

	private Bitmap m_book_bg = null;

	public static final int DEFAULT_FONT_SIZE = 50;

	/**
	 * Wrapped lines of the current page; when this is empty, onDraw lays out a page through
	 * pageDown.
	 */
	private Vector<String> m_lines = new Vector<>();

	private int m_fontSize = DEFAULT_FONT_SIZE;

	private int m_textColor = Color.BLACK;// 字体颜色

	private int m_backColor = 0xffff9e85;// 背景颜色

	private float mCurrentProg;

	private int marginWidth = 15; // 左右与边缘的距离

	private int marginHeight = 30; // 上下与边缘的距离

	private Paint mPaint;

	private Paint titlePaint;

	/**
	 * Extra top offset in onDraw, also taken off the visible height in configurationChange.
	 */
	private int youmiHeight = 0;

	private Context mContext;

	private int b_FontSize = 40; // 标题字体大小
	/**
	 * Gap drawn below each line in onDraw, and counted with the font size in each line's height in
	 * getLineCount.
	 */
	private int spaceSize = 60; // 文字间距

	private Paint bPaint;
	
	private Paint spactPaint;

	/**
	 * The context is used only when the instance is first built; later calls ignore it until
	 * clearInstance drops the instance.
	 */
	public static TXTBookPageFactory getInstance(Context context) {
		if (mInstace == null) {
			synchronized (TXTBookPageFactory.class) {
				mInstace = new TXTBookPageFactory(context);
			}
		}
		return mInstace;
	}

	public static void clearInstance() {
		mInstace = null;
	}

	public TXTBookPageFactory(Context context) {
		Logs.e("BookPageFactory");
		mContext = context;

		if (Preference.getTxtViewerStatusBar(mContext)) {
			mStatusBarHeight = Utilities.getStatusBarHeight(mContext);
		} else {
			mStatusBarHeight = 0;
		}

		mWidth = Utilities.getDisplayMatrixWidth(mContext);
		// For example, a 1920-pixel-high display with a 60-pixel status bar gives mHeight 1860,
		// and mVisibleHeight below becomes 1860 - 60 = 1800.
		mHeight = Utilities.getDisplayMatrixHeight(mContext) - mStatusBarHeight;

		// 创建画笔
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(m_fontSize);
		mPaint.setColor(m_textColor);

		// 获取页面的宽和高
		mVisibleWidth = mWidth - marginWidth * 2;
		mVisibleHeight = mHeight - marginHeight * 2;

		// 标题画笔
		bPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bPaint.setTextAlign(Paint.Align.LEFT);
		bPaint.setTextSize(b_FontSize);
		bPaint.setColor(m_textColor);
		
		spactPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		spactPaint.setTextAlign(Paint.Align.LEFT);
		spactPaint.setTextSize(spaceSize);
		spactPaint.setColor(m_textColor);
		
		titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		titlePaint.setTextAlign(Paint.Align.LEFT);
		titlePaint.setTextSize(30);
		titlePaint.setColor(m_textColor);

	}

	public boolean openbook(String strFilePath) {
		Logs.e("openbook");
		
		int bufLen = 1000;
		if(m_lines.size() > 0){
			m_lines.clear();
		}
		
		try {
			book_file = new File(strFilePath);
			if(!book_file.exists()){
				m_mbBuf = null;
				return false;
			}
			long lLen = book_file.length();

			RandomAccessFile raf = new RandomAccessFile(book_file, "r");
			FileChannel fc = raf.getChannel();
			// The mapping covers the full file length, so capacity equals the file size.
			m_mbBuf = fc.map(FileChannel.MapMode.READ_ONLY, 0, lLen);
			// The mapping stays valid once the file is closed.
			raf.close();
			bufLen = m_mbBuf.capacity();
			// An empty file maps to zero capacity and counts as not opened.
			if (bufLen <= 0) {
				m_mbBuf = null;
				return false;
			}
			Logs.e("openbook-bufLen : " + bufLen);
			// For example, a 300-byte file samples all 300 bytes; larger files sample only the
			// first 1000.
			if (bufLen >= 1000) {
				bufLen = 1000;
			}

			// 只用文件开头的部分来判断字符集
			byte[] bBuf = new byte[bufLen];
			for (int j = 0; j < bufLen; j++) {
				bBuf[j] = m_mbBuf.get(j);
			}
			m_strCharsetName = Utilities.detectCharSet(bBuf);

			Bundle bundle = new Bundle();
			bundle.putString("file_path", strFilePath);
			bundle.putLong("file_length", lLen);
			bundle.putString("char_set", m_strCharsetName);

			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
			mFirebaseAnalytics.logEvent("open_text_book", bundle);

		} catch (IOException e) {
			Logs.printException(e);
			m_mbBuf = null;
			return false;
		}

		return true;
	}

	public void destroyPageFactory() {
		if (m_book_bg != null) {
			Utilities.recycleBitmap(m_book_bg);
		}
	}

	/**
	 * Counts chars whose code is below 127; for example, "a가b" gives 2.
	 */
	public static int countAsciiChars(String str) {
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) < 127)
				count++;
		}
		return count;
	}

	/**
	 * Returns the bytes of the paragraph that ends just before nFromPos. The scan starts one code
	 * unit back and ignores a newline found there, since that newline ends this very paragraph. It
	 * stops just after the next newline further back, or at 0. For example, single-byte text
	 * "ab\ncd\n" with nFromPos 6 skips the newline at 5, finds the one at 2, sets i to 3 and
	 * returns the 3 bytes "cd\n". UTF-16 tests the two-byte pair at each byte step and moves 2
	 * past a match.
	 */
	protected byte[] readParagraphBack(int nFromPos) {
		Logs.e("readParagraphBack");
		int nEnd;
		byte b0, b1;
		int i;

		int capacity = 0;
		if (m_mbBuf != null) {
			capacity = m_mbBuf.capacity();
		}

		if (m_strCharsetName.equals("UTF-16LE")) {
			nEnd = nFromPos - 2;
			for (i = nEnd; i > 0; i--) {
				if (i < capacity) {
					b0 = m_mbBuf.get(i);
					b1 = m_mbBuf.get(i + 1);
					if (b0 == 0x0a && b1 == 0x00 && i != nEnd) {
						i += 2;
						break;
					}
				}
			}

		} else if (m_strCharsetName.equals("UTF-16BE")) {
			nEnd = nFromPos - 2;
			for (i = nEnd; i > 0; i--) {
				if (i < capacity) {
					b0 = m_mbBuf.get(i);
					b1 = m_mbBuf.get(i + 1);
					if (b0 == 0x00 && b1 == 0x0a && i != nEnd) {
						i += 2;
						break;
					}
				}
			}
		} else {
			nEnd = nFromPos - 1;
			for (i = nEnd; i > 0; i--) {
				if (i < capacity) {
					b0 = m_mbBuf.get(i);
					if (b0 == 0x0a && i != nEnd) {
						i++;
						break;
					}
				}
			}
		}
		// When nFromPos is at or near 0, the loop never runs and i starts negative. Clamping keeps
		// the size at nFromPos, so 0 gives an empty array.
		if (i < 0) {
			i = 0;
		}
		int nParaSize = nFromPos - i;
		byte[] buf = new byte[nParaSize];
		for (int j = 0; j < nParaSize; j++) {
			// Copying stops at the end of the mapping; any slots left over stay zero.
			if ((i + j) >= capacity) {
				break;
			}
			buf[j] = m_mbBuf.get(i + j);
		}
		return buf;
	}

	/**
	 * Returns the bytes from nFromPos through the next newline, inclusive, or up to the end of the
	 * file. For example, "ab\ncd" read from 0 returns "ab\n" (3 bytes), and read from 3 returns
	 * "cd" (2 bytes). UTF-16 reads two bytes per step, so an even start stays on code-unit
	 * boundaries.
	 */
	protected byte[] readParagraphForward(int nFromPos) {
		Logs.e("readParagraphForward : " + nFromPos);
		int nStart = nFromPos;
		int i = nStart;
		byte b0, b1, c = '\n';
		if (nStart < 0) {
			i = 0;
			nStart = 0;
		}

		int capacity = 0;
		if (m_mbBuf != null) {
			capacity = m_mbBuf.capacity();
		}

		if (m_strCharsetName.equals("UTF-16LE")) {

			while (i >= 0 && i < capacity - 1) {
				b0 = m_mbBuf.get(i++);
				b1 = m_mbBuf.get(i++);
				if (b0 == 0x0a && b1 == 0x00) {
					break;
				}
			}
		} else if (m_strCharsetName.equals("UTF-16BE")) {
			while (i >= 0 && i < capacity - 1) {
				b0 = m_mbBuf.get(i++);
				b1 = m_mbBuf.get(i++);
				if (b0 == 0x00 && b1 == 0x0a) {
					break;
				}
			}
		} else {
			while (i >= 0 && i < capacity) {
				c = m_mbBuf.get(i++);
				if (c == 0x0a) {
					break;
				}
			}
		}

		int nParaSize = i - nStart;

		byte[] buf = new byte[nParaSize];
		for (i = 0; i < nParaSize; i++) {
			if ((nFromPos + i) >= capacity) {
				break;
			}
			buf[i] = m_mbBuf.get(nFromPos + i);
		}
		return buf;
	}

	/**
	 * 获取下一页的行
	 */
	protected Vector<String> pageDown() {
		Logs.e("pageDown");

		// Advances m_mbBufEnd past every byte it lays out and returns at most getLineCount lines.
		// Each whole paragraph is consumed first. The text that did not fit is then re-encoded and
		// its byte length subtracted, so the next page resumes at the first unshown line. For
		// example, a paragraph that wraps into 4 lines with room left for 2 ends the page with
		// m_mbBufEnd at the start of its third line.
		Vector<String> vectorLine = new Vector<>();
		int capacity = 0;
		if (m_mbBuf != null) {
			capacity = m_mbBuf.capacity();
		} else {
			return vectorLine;
		}
		String strParagraph = "";
		int lines = getLineCount();
		while (vectorLine.size() < lines && m_mbBufEnd < capacity) {

			byte[] paraBuf = readParagraphForward(m_mbBufEnd);
			m_mbBufEnd += paraBuf.length;
			try {
				strParagraph = new String(paraBuf, m_strCharsetName);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// A paragraph that decodes to nothing still takes one line.
			if (strParagraph.length() == 0) {
				vectorLine.add(strParagraph);
			}
			while (strParagraph.length() > 0) {
				// With measureForwards set, breakText counts how many leading chars fit in
				// mVisibleWidth; the cap keeps substring in range.
				int nSize = mPaint.breakText(strParagraph, true, mVisibleWidth, null);
				if (nSize > strParagraph.length()) {
					nSize = strParagraph.length();
				}
				vectorLine.add(strParagraph.substring(0, nSize));
				strParagraph = strParagraph.substring(nSize);
				if (vectorLine.size() >= lines) {
					break; // 超出一页，即跳出
				}
			}

			// 未显示的部分留给下一页
			if (strParagraph.length() != 0) {
				try {
					m_mbBufEnd -= strParagraph.getBytes(m_strCharsetName).length;
					// Clamped so a remainder longer than the bytes just consumed cannot move the
					// offset before the file start.
					if (m_mbBufEnd < 0) {
						m_mbBufEnd = 0;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return vectorLine;
	}

	/**
	 * 回退到上一页的起始位置
	 */
	protected void pageUp() {
		Logs.e("pageUp");
		if (m_mbBufBegin < 0) {
			m_mbBufBegin = 0;
		}
		// Only repositions offsets. It leaves m_mbBufBegin at the start of the previous page and
		// sets m_mbBufEnd to the same value, so the pageDown that follows lays that page out again
		// from there. Whole paragraphs are read back until at least getLineCount lines are held.
		// Surplus leading lines are then dropped and their bytes added back to m_mbBufBegin. For
		// example, with 10 lines per page and 13 collected, the first 3 lines are removed and the
		// page begins at the fourth.
		Vector<String> lines = new Vector<>();
		String strParagraph = "";
		int lineCnt = getLineCount();
		while (lines.size() < lineCnt && m_mbBufBegin > 0) {
			Vector<String> paraLines = new Vector<>();
			byte[] paraBuf = readParagraphBack(m_mbBufBegin);
			m_mbBufBegin -= paraBuf.length;
			try {
				strParagraph = new String(paraBuf, m_strCharsetName);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (strParagraph.length() == 0) {
				paraLines.add(strParagraph);
			}
			while (strParagraph.length() > 0) {
				int nSize = mPaint.breakText(strParagraph, true, mVisibleWidth, null);
				if (nSize > strParagraph.length()) {
					nSize = strParagraph.length();
				}
				paraLines.add(strParagraph.substring(0, nSize));

				strParagraph = strParagraph.substring(nSize);

			}
			// Paragraphs arrive last first, so prepending keeps the lines in file order.
			lines.addAll(0, paraLines);
		}
		Logs.e("-1.pageUp - lines.size() : " + lines.size() + " , lineCnt : " + lineCnt);
		// 多读的行数退还给起始位置
		int cnt = 0;
		while (lines.size() > lineCnt) {
			Logs.e(cnt + ".pageUp - lines.size() : " + lines.size() + " , lineCnt : " + lineCnt);
			if (lines.size() > 0) {
				try {
					m_mbBufBegin += lines.get(0).getBytes(m_strCharsetName).length;
					lines.remove(0);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				break;
			}
			cnt++;
		}
		m_mbBufEnd = m_mbBufBegin;

	}

	protected void prePage() throws IOException {
		// At the file start it only flags the first page and keeps the lines already shown;
		// otherwise pageUp rewinds and pageDown rebuilds m_lines and m_mbBufEnd.
		Logs.e("prePage");
		if (m_mbBufBegin <= 0) {
			m_mbBufBegin = 0;
			m_isfirstPage = true;
			return;
		} else {
			m_isfirstPage = false;
		}
		m_lines.clear();
		pageUp();
		m_lines = pageDown();
	}

	public void nextPage() throws IOException {
		// Only moves the offsets: the new page starts where the current one ended, and clearing
		// m_lines makes the next onDraw read it through pageDown. At the end of the mapping it
		// flags the last page and changes nothing else.
		Logs.e("nextPage=========");
		int capacity = 0;
		if (m_mbBuf != null) {
			capacity = m_mbBuf.capacity();
		}

		if (m_mbBufEnd >= capacity) {
			m_islastPage = true;
			return;
		} else {
			m_islastPage = false;
		}
		m_lines.clear();
		m_mbBufBegin = m_mbBufEnd;
	}

	/**
	 * 绘制view
	 * 
	 * @param canvas
	 */
	public void onDraw(Canvas canvas) {
		if (canvas == null)
			return;

		// Lays out a page only when none is held, so a page already read by prePage is drawn as it
		// is.
		if (m_lines.size() == 0) {
			m_lines = pageDown();
		}

		if (m_lines.size() > 0) {
			if (m_book_bg == null)
				canvas.drawColor(m_backColor);
			else
				canvas.drawBitmap(m_book_bg, 0, 0, null);

			// Each line moves the baseline down by m_fontSize and then leaves spaceSize below it.
			// For example, margin 30, font 50, gap 60 and no extra offset give baselines at 80,
			// 190 and 300.
			int y = marginHeight + youmiHeight;// 判断是否有广告条，有广告条文本间距向下空个广告距离

			int lineIndex = 0;
			for (String strLine : m_lines) {
				y += m_fontSize;
				canvas.drawText(strLine, marginWidth, y, mPaint);
				y += spaceSize;
				
				if(lineIndex == m_lines.size() -1)
					continue;
				
				canvas.drawText("", marginWidth, y, spactPaint);
			
				lineIndex ++;
				
			}
		}

		int curEnd = 0;
		if (m_mbBuf != null){
			curEnd = m_mbBuf.capacity();
		}
		
		double total = curEnd;

		// For example, m_mbBufEnd 5000 in a 20000-byte file gives 0.25.
		mCurrentProg = (float)(m_mbBufEnd * 1.0/total);
	}

	/**
	 * Draws a gray track from mid-width to 150 pixels before the right edge, lying between 50 and
	 * 30 pixels above mHeight, plus a dark fill scaled by progress from 0 to 1. For example,
	 * mWidth 1080 gives a track from 540 to 930, an inner width of 930 - 1 - 541 = 388, and a
	 * 194-pixel fill at 0.5.
	 */
	@SuppressWarnings("unused")
	private void drawProgressBar(Canvas canvas, float progress) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.GRAY);

		int processLineLeft = mWidth / 2;
		int processLineTop = mHeight - 50;
		int processLineRight = mWidth - 150;
		int processLineBottom = mHeight - 30;
		int progressWidth = processLineRight - 1 - (processLineLeft + 1);
		int curLeft = (processLineLeft + 1);
		// 长条
		RectF rect = new RectF(processLineLeft, processLineTop, processLineRight, processLineBottom);
		canvas.drawRect(rect, paint);
		// 进度

		Paint curPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		curPaint.setColor(Color.DKGRAY);
		RectF curF = new RectF(curLeft, processLineTop + 1, curLeft + (int) (progressWidth * progress), processLineBottom - 2);
		canvas.drawRect(curF, curPaint);
	}

	/**
	 * Rounds by formatting with DecimalFormat and parsing the text back; a negative retCnt returns
	 * the input unchanged. For example, retCnt 2 builds "#####0.00", so 3.14159 becomes 3.14.
	 * retCnt 0 builds "#####0.0", which keeps one decimal place.
	 */
	private static double round1(double srcDouble, int retCnt) {
		Logs.e("round1");
		if (retCnt < 0)
			return srcDouble;

		String pString = "#####0.";
		String tempString = pString;// 合成保留多少位小数的格式

		if (retCnt == 0) {
			pString += "0";
		} else {
			for (int index = 0; index < retCnt; index++) {
				tempString += "0";
			}
			pString = tempString;
		}

		DecimalFormat df = new DecimalFormat(pString);
		String filesize = df.format(srcDouble);// 返回的是String类型的
		return Double.valueOf(filesize).doubleValue();

	}

	/**
	 * 设置背景Bitmap
	 */
	public void setBgBitmap(Bitmap bm) {
		// The old background is recycled first. A bitmap that already matches mWidth by mHeight is
		// kept as given; any other is replaced by a scaled copy, and bm itself is left to the
		// caller.
		Logs.e("setBgBitmap");
		if (m_book_bg != null)
			Utilities.recycleBitmap(m_book_bg);

		if (bm.getWidth() == mWidth && bm.getHeight() == mHeight) {
			m_book_bg = bm;
		} else {
			m_book_bg = Bitmap.createScaledBitmap(bm, mWidth, mHeight, true);
		}
	}

	/**
	 * 设置背景颜色
	 */
	public void setBgColor(String strColor) {
		// Dropping the bitmap makes onDraw fill with m_backColor instead. Color.parseColor throws
		// IllegalArgumentException on a string it cannot read.
		if (m_book_bg != null)
			Utilities.recycleBitmap(m_book_bg);

		m_book_bg = null;
		m_backColor = Color.parseColor(strColor);

	}

	/**
	 * 设置背景颜色
	 */
	public void setBgColor(int nColor) {
		if (m_book_bg != null)
			Utilities.recycleBitmap(m_book_bg);

		m_book_bg = null;
		m_backColor = nColor;

	}

	public boolean isfirstPage() {
		return m_isfirstPage;
	}

	public void setIslastPage(boolean lastPage) {
		m_islastPage = lastPage;
	}

	public boolean islastPage() {
		return m_islastPage;
	}

	/**
	 * Byte offset where the next page starts, not where this one begins.
	 */
	public int getCurPostion() {
		return m_mbBufEnd;
	}

	public String getCharSet() {
		return m_strCharsetName;
	}

	public int getCurPostionBeg() {
		return m_mbBufBegin;
	}

	public void setBeginPos(int pos) {
		// Both offsets point at pos. m_lines is untouched, so onDraw lays out from pos only once
		// the lines have been cleared.
		m_mbBufEnd = pos;
		m_mbBufBegin = pos;
	}

	public int getBufLen() {
		if (m_mbBuf == null) {
			return 0;
		} else {
			return m_mbBuf.capacity();
		}
	}

	// 更换文字颜色
	public void changeTextColor(int color) {
		mPaint.setColor(color);
	}

	// 设置字体大小
	public void setFontSize(int fontSize) {
		// Takes effect on the next layout, since both the line height in getLineCount and the
		// wrapping use it.
		m_fontSize = fontSize;
		mPaint.setTextSize(fontSize);
	}

	// 获取字体大小
	public int getFontSize() {
		return m_fontSize;
	}

	public void setFontType(Typeface font) {

		mPaint.setTypeface(font);
	}

	public void setTextColor(String color) {
		// Only mPaint and bPaint change; spactPaint and titlePaint keep their first color.
		m_textColor = Color.parseColor(color);
		mPaint.setColor(m_textColor);

		bPaint.setColor(m_textColor);

	}

	public float getCurProgress() {
		return mCurrentProg;
	}

	public String getOneLine() {
		String line = "";
		// Uses the Vector's bracketed toString; for example, a single line "Hello world" gives
		// "[Hello wor".
		if (m_lines.toString().length() > 10) {
			line = m_lines.toString().substring(0, 10);
		} else {
			line = m_lines.toString();
		}

		return line;
	}

	public String getCurrentPageFirstLine() {
		// Returned when every line is blank or the page is empty.
		String line = "###";
		String first;

		for (int i = 0; i < m_lines.size(); i++) {
			first = m_lines.get(i).trim();
			if (!TextUtils.isEmpty(first)) {
				return first;
			}
		}

		return line;
	}

	public String getCurrentPage() {
		StringBuilder pageline = new StringBuilder();
		// Lines are joined with no separator; newline characters from the file stay inside the
		// lines.
		for (String string : m_lines) {
			pageline.append(string);
		}

		return pageline.toString();
	}

	public void configurationChange(int width, int height) {
		// Only sizes change; the current lines and offsets stay until the next layout. Unlike in
		// the constructor, the visible height here also excludes youmiHeight.
		Logs.e("configurationChange");
		mWidth = width;
		mHeight = height;
		mVisibleWidth = mWidth - marginWidth * 2;
		mVisibleHeight = mHeight - marginHeight * 2 - youmiHeight;
	}

	private int getLineCount() {

		int lines = 0;

		int height = 0;
		// For example, a visible height of 1800 with font 50 and gap 60 gives 1800 / 110 = 16.36,
		// truncated to 16, and one line fewer leaves 15.
		height = (int) (mVisibleHeight / (m_fontSize + spaceSize));

		// 少显示一行
		lines = height - 1;
		Logs.e("getLineCount : " + lines);
		return lines;
	}
}
