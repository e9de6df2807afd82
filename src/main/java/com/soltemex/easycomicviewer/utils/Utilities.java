/*
 * Static helpers for a comic and text viewer. Extension checks classify file names by the text
 * after their last dot, and clock helpers format the current local time in several layouts. Other
 * helpers wrap Android services for display size, memory, brightness, telephony and charset
 * detection. The class holds no instance state, only constants and public static values. quickSort
 * orders a string list in place through WEStringComparator, and getGoogleAdView calls
 * calcuateAdSize to size a banner before attaching it to a FrameLayout.
 */
package com.soltemex.easycomicviewer.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.soltemex.easycomicviewer.R;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.universalchardet.UniversalDetector;

public class Utilities {
	
	/**
	 * Log tag used by getMemoryResource.
	 */
	private static final String TAG = "Utilities";

    // support Ads
    // 1) ADMOB
    public static boolean SUPPORT_ADS 	= true;
    /**
     * Set as the ad unit id of the banner built in getGoogleAdView.
     */
    public static final String ADMOB_ID = "YOUR_ADMOB_BANNER_ID";
    public static final String ADMOB_INTERSTITIALAD_ID = "YOUR_ADMOB_INTERSTITIAL_ID";

    // 2) ADAM
    public static final String ADAM_ID 		 = "YOUR_ADAM_ID";

    // 3) CAULY
    public static final String CAULY_ID 		 = "YOUR_CAULY_ID";

    // 4) SHELLWEAD
    public static final String SHELLWEAD_ID  = "YOUR_SHELLWEAD_ID";
	
	public static final int AUTOFLIP_DEFAULT_SEC  = 5;
	
	/**
	 * Passed through getBacklightVal, 70 becomes 70 / 10 = 7, 9 * 7 = 63, (10 + 63) / 100 = 0.73.
	 */
	public static final int BACKLIGHT_DEFAULT_VAL = 70;
	public static final String WHOLE_APP_END      = "com.soltemex.easycomicviewer.WHOLE_APP_END";
	public static final int VIEWER_FORCE_FINISH_MIN = 20;
	
	/**
	 * 2 * 1024 * 1024 = 2,097,152 bytes; not final, so it can be reassigned at runtime.
	 */
	public static long MAX_IMAGE_SIZE_2MB        = 2 * 1024 * 1024;
	public static final int MAX_IMAGE_WIDTH  	  = 2000;
	public static final int MAX_IMAGE_HEIGHT 	  = 1350;
	
	// animation support value
	public static final int ANI_UPDATE_TIME = 10;
	/**
	 * Multiplier in getAniSpeed; for 5 the product is 1.79, truncated to 1.
	 */
	public static final double ANI_MODE_MID= 0.358;
	
	// support formats
	public static final String SUPPORT_JPG 	 = "jpg";
	public static final String SUPPORT_JPEG  = "jpeg";
	public static final String SUPPORT_PNG 	 = "png";
	public static final String SUPPORT_GIF 	 = "gif";
	public static final String SUPPORT_ZIP 	 = "zip";
	public static final String SUPPORT_RAR   = "rar";
	public static final String SUPPORT_BMP 	 = "bmp";
	public static final String SUPPORT_CBZ 	 = "cbz"; // just zip file type(same)
	public static final String SUPPORT_CBR 	 = "cbr"; // just rar file type(same)
	public static final String SUPPORT_TXT   = "txt";
	public static final String SUPPORT_LOG	 = "log";
	public static final String SUPPORT_TTF   = "ttf";

	// support image format
	public static boolean supportImageType(String str)
	{
		// Uses the last dot, so "vol.1.jpg" yields "jpg"; a name ending in a dot yields an empty
		// extension and false; the comparison ignores case, so "PAGE.PNG" matches; a null name
		// throws.
		int index = str.lastIndexOf(".");
		if (index == -1)
			return false;

		String tempStr = str.substring(index + 1, str.length());
		if (tempStr.toLowerCase().equals(SUPPORT_JPG) || tempStr.toLowerCase().equals(SUPPORT_JPEG) ||
				tempStr.toLowerCase().equals(SUPPORT_PNG) || tempStr.toLowerCase().equals(SUPPORT_GIF) ||
				tempStr.toLowerCase().equals(SUPPORT_BMP))
		{
			return true;
		}

		return false;
	}

	// support file format
	public static boolean supportFileKind(String str)
	{
		// Rejects names shorter than five characters before looking for the dot, so ".png" (4) is
		// false while "a.png" (5) proceeds.
		if (str.length() < 5)
			return false;

		int index = str.lastIndexOf(".");
		if (index == -1)
			return false;
		
		String tempStr = str.substring(index + 1, str.length());
		if (tempStr.toLowerCase().equals(SUPPORT_JPG) || tempStr.toLowerCase().equals(SUPPORT_JPEG) ||
			tempStr.toLowerCase().equals(SUPPORT_PNG) || tempStr.toLowerCase().equals(SUPPORT_GIF) ||
			tempStr.toLowerCase().equals(SUPPORT_BMP) || tempStr.toLowerCase().equals(SUPPORT_ZIP) ||
			tempStr.toLowerCase().equals(SUPPORT_RAR) || tempStr.toLowerCase().equals(SUPPORT_CBZ) ||
			tempStr.toLowerCase().equals(SUPPORT_CBR) || tempStr.toLowerCase().equals(SUPPORT_TXT) ||
			tempStr.toLowerCase().equals(SUPPORT_LOG) || tempStr.toLowerCase().equals(SUPPORT_TTF))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * True for the two archive formats and their comic aliases; the single-format checks below
	 * separate them again.
	 */
	public static boolean isAchiveFile(String str)
	{
		int index = str.lastIndexOf(".");
		if (index == -1)
			return false;
		
		String tempStr = str.substring(index + 1, str.length());
		if (tempStr.toLowerCase().equals(SUPPORT_ZIP) || tempStr.toLowerCase().equals(SUPPORT_RAR) ||
			tempStr.toLowerCase().equals(SUPPORT_CBZ) || tempStr.toLowerCase().equals(SUPPORT_CBR))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Matches only "zip"; a ".cbz" name is false here and is handled by isCbzFile.
	 */
	public static boolean isZipFile(String str)
	{
		int index = str.lastIndexOf(".");
		if (index == -1)
			return false;
		
		String tempStr = str.substring(index + 1, str.length());
		if (tempStr.toLowerCase().equals(SUPPORT_ZIP))
			return true;
		
		return false;
	}
	
	public static boolean isRarFile(String str)
	{
		int index = str.lastIndexOf(".");
		if (index == -1)
			return false;
		
		String tempStr = str.substring(index + 1, str.length());
		if (tempStr.toLowerCase().equals(SUPPORT_RAR))
			return true;
		
		return false;
	}
	
	public static boolean isCbzFile(String str)
	{
		int index = str.lastIndexOf(".");
		if (index == -1)
			return false;
		
		String tempStr = str.substring(index + 1, str.length());
		if (tempStr.toLowerCase().equals(SUPPORT_CBZ))
			return true;
		
		return false;
	}
	
	public static boolean isCbrFile(String str)
	{
		int index = str.lastIndexOf(".");
		if (index == -1)
			return false;
		
		String tempStr = str.substring(index + 1, str.length());
		if (tempStr.toLowerCase().equals(SUPPORT_CBR))
			return true;

		return false;
	}
	
	/**
	 * Both "jpg" and "jpeg" count as JPEG.
	 */
	public static boolean isJpgFile(String str)
	{
		int index = str.lastIndexOf(".");
		if (index == -1)
			return false;
		
		String tempStr = str.substring(index + 1, str.length());
		if (tempStr.toLowerCase().equals(SUPPORT_JPG) || tempStr.toLowerCase().equals(SUPPORT_JPEG))
			return true;
		
		return false;
	}
	
	public static boolean isPngFile(String str)
	{
		int index = str.lastIndexOf(".");
		if (index == -1)
			return false;
		
		String tempStr = str.substring(index + 1, str.length());
		if (tempStr.toLowerCase().equals(SUPPORT_PNG))
			return true;
		
		return false;
	}
	
	/**
	 * Both "txt" and "log" are treated as text files.
	 */
	public static boolean isTXTFile(String str)
	{
		int index = str.lastIndexOf(".");
		if (index == -1)
			return false;
		
		String tempStr = str.substring(index + 1, str.length());
		if (tempStr.toLowerCase().equals(SUPPORT_TXT) || tempStr.toLowerCase().equals(SUPPORT_LOG))
			return true;
		
		return false;
	}
	
	public static boolean isFontFile(String str)
	{
		int index = str.lastIndexOf(".");
		if (index == -1)
			return false;
		
		String tempStr = str.substring(index + 1, str.length());
		if (tempStr.toLowerCase().equals(SUPPORT_TTF))
			return true;
		
		return false;
	}
	
	// get current Date
	// YYYY/MM/DD format(10)
	// YYYY/MM/DD HH:mm:ss(19)
	public static String getCurrentDate(boolean bTime)
	{
		// Local time zone and default locale; Calendar.MONTH is zero-based, hence the + 1 below.
		GregorianCalendar calendar = new GregorianCalendar();
        final Integer year = calendar.get( Calendar.YEAR );
        final Integer month = calendar.get( Calendar.MONTH ) + 1;
        final Integer date = calendar.get( Calendar.DATE );
        final Integer hour = calendar.get( Calendar.HOUR_OF_DAY );
        final Integer min = calendar.get( Calendar.MINUTE );
        final Integer sec = calendar.get( Calendar.SECOND );
        
		String tempDate = year.toString() + "/";
		
		// Values of 9 or less get a leading "0", so month 3 is written "03" and every field is two
		// digits.
		if (month <= 9)
			tempDate += "0" + month + "/";
		else
			tempDate += month + "/";

		if (date <= 9)
			tempDate += "0" + date;
		else
			tempDate += date;
		
		if (bTime)
		{
			tempDate += " ";
			
			if (hour <= 9)
				tempDate += "0" + hour + ":";
			else
				tempDate += hour + ":";
			
			if (min <= 9)
				tempDate += "0" + min + ":";
			else
				tempDate += min + ":";
			
			if (sec <= 9)
				tempDate += "0" + sec;
			else
				tempDate += sec;
		}
		
		// Logged on every call.
		Logs.e("date:" + tempDate);
		return tempDate;
	}
	
	/**
	 * Returns HHmmss with no separators, six characters: hour 9, minute 5, second 30 give
	 * "090530".
	 */
	public static String getCurrentTime()
	{
		String currentTime = "";
		GregorianCalendar calendar = new GregorianCalendar();
        Integer hour = calendar.get( Calendar.HOUR_OF_DAY );
        Integer minute = calendar.get( Calendar.MINUTE );
        Integer second = calendar.get( Calendar.SECOND );
        
        // 1 digit
        if (hour <= 9)
        	currentTime += "0" + hour;
        else
        	currentTime += hour;

        if (minute <= 9)
        	currentTime += "0"+ minute;
        else
        	currentTime += minute;
        
        if (second <= 9)
        	currentTime += "0"+ second;
        else
        	currentTime += second;
        
		return currentTime;
	}
	
	public static Integer getCurrentHour()
	{
		GregorianCalendar calendar = new GregorianCalendar();
        // HOUR_OF_DAY is the 24-hour value, 0 to 23.
        Integer hour = calendar.get( Calendar.HOUR_OF_DAY );
        return hour;
	}
    
	// get current Time
	// HH:mm format(5)
	public static String getTextViewerCurrentTime()
	{
		// A new formatter per call, using the default time zone; 14:07 formats as "14:07".
		final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		final Date date = new Date(System.currentTimeMillis());
		return sdf.format(date);
	}
	
	/**
	 * Divides by 1024 up to four times and stops at the first quotient below 1, then prints the
	 * previous value (sizeFloat * 1024) with the unit for step i. Example: 1536 gives 1.5 at i =
	 * 0, not below 1, then 0.00146 at i = 1, so "1.50KB"; 500 gives "500B" with no decimals; 0
	 * gives "0B".
	 */
	public static String calItemSize(long size)
	{
		// unit size set
		String resultStr = null;
		Float sizeFloat = (float)size;
		Float unitTemp = (float)1;
		
		// If the size is 1024^4 bytes or more, no step breaks and resultStr stays null.
		for (int i = 0; i < 4; i++)
		{
			unitTemp = sizeFloat / 1024;
			sizeFloat = unitTemp;
			if (sizeFloat < 1)
			{
				if (i == 0)
					resultStr = size + getByteString(i);
				else
					resultStr = String.format("%.2f", sizeFloat * 1024) + getByteString(i);
				
				break;
			}
		}
		
		return resultStr;
		
	}
	
	/**
	 * Unit suffix for the division count in calItemSize; indexes outside 0 to 3 give null.
	 */
	public static String getByteString(int i)
	{
		switch (i)
		{
			case 0:
				return "B";
				
			case 1:
				return "KB";
						
			case 2:
				return "MB";
						
			case 3:
				return "GB";
			
			default:
				return null;
		}
	}
	
	// get bitmap resolution
	public static int getBitmapWidth(String filePath)
	{
		BitmapFactory.Options options;
		try {
			options = new BitmapFactory.Options();
			// With inJustDecodeBounds only the header is read and no pixel memory is allocated;
			// outWidth is filled without creating a Bitmap.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			return options.outWidth;
		} catch (Exception e) {
			// Any exception during the bounds read yields 0.
			return 0;
		}
	}
	
	public static int getBitmapHeight(String filePath)
	{
		BitmapFactory.Options options;
		try {
			options = new BitmapFactory.Options();
			// Same bounds-only read as getBitmapWidth, returning outHeight instead.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			return options.outHeight;
		} catch (Exception e) {
			return 0;
		}
	}
	
	
	// scale the given value by ANI_MODE_MID to get the animation speed
	public static int getAniSpeed(int sec)
	{
		// The cast truncates toward zero: 10 gives 3.58, returned as 3.
		double speed = sec * ANI_MODE_MID;
		
		return (int)speed;
	}
	
	// get numeric version value from the 1st, 3rd and 5th characters of the version string.
	// ex) 1.0.1 => 101
	public static int getNumVerion(String version)
	{
		// Requires at least five characters and single-digit parts; "1.10.2" picks '1', '1', '0'
		// and returns 110; a shorter string throws StringIndexOutOfBoundsException and a non-digit
		// throws NumberFormatException.
		char[] verTemp = new char[3];
		verTemp[0] = version.charAt(0);
		verTemp[1] = version.charAt(2);
		verTemp[2] = version.charAt(4);
		
		String nVersion = new String(verTemp);
		Logs.e("getNumVerion : " + nVersion);
		
		return Integer.parseInt(nVersion);
	}
	

	/**
	 * In-place Hoare-style quicksort over the inclusive range min..max, ordered by
	 * WEStringComparator; a whole list is sorted with min = 0 and max = size - 1, which must be a
	 * valid index, so the list must not be empty.
	 */
	public static void quickSort(ArrayList<String> ar, int min, int max)
	{
		String pivot = ar.get((min + max) / 2);
		
		WEStringComparator stringComp = new WEStringComparator();
		
		int left = min;
		int right = max;
		
		for (;;)
		{
			// Each scan stops at an element not strictly on its side of the pivot; the pivot
			// itself stops the scans, which keeps left and right inside the range on the first
			// pass.
			while (stringComp.compare(ar.get(left), pivot) < 0)
			{
				left++;
			}
			
			while (stringComp.compare(ar.get(right), pivot) > 0)
			{
				right--;
			}
			
			// Swapping then stepping both pointers moves the out-of-place pair past each other;
			// equal elements are swapped too, which keeps the halves balanced when many names
			// compare equal.
			if (left <= right)
			{
				String temp = ar.get(left);
				ar.set(left, ar.get(right));
				ar.set(right, temp);
				left++;
				right--;
			}
			
			// Partitioning ends once the pointers meet or cross; min..right then holds items not
			// after the pivot and left..max items not before it.
			if (left >= right)
			{
				break;
			}
		}
		
		// Recursion happens only when a side still spans two or more elements.
		if (min < right)
		{
			quickSort(ar, min, right);
		}
		if (max > left)
		{
			quickSort(ar, left, max);
		}
	}
	
	// major version number of the Android OS
	public static int getAndroidOSVersion()
    {
    	// "8.1.0" gives 8 and "11" gives 11; a release string that does not start with digits
    	// throws NumberFormatException.
    	String release = Build.VERSION.RELEASE;
    	int dotIndex = release.indexOf(".");
    	// releases such as "11" have no minor part
    	int osVersion = Integer.parseInt(dotIndex == -1 ? release : release.substring(0, dotIndex));
    	return osVersion;
    }
    
    public static void recycleBitmap(Bitmap bitmap)
    {
        // The isRecycled check keeps an already recycled bitmap from being recycled a second time;
        // null is ignored.
        if (bitmap != null && !bitmap.isRecycled())
                bitmap.recycle();
    }
	
    // release the bitmap held by an ImageView
	public static void recycleBitmap(ImageView iv)
	{
        if (iv != null)
        {
            Drawable bd = iv.getDrawable();

            if (bd != null)
            {
                if (bd instanceof BitmapDrawable)
                {
                    Bitmap bitmap = ((BitmapDrawable)bd).getBitmap();
                    if (bitmap != null)
                    	bitmap.recycle();
                }
                // Clearing the callback detaches the drawable from the view it was set on.
                bd.setCallback(null);
            }
        }
    }
	
	// Get time and AM/PM type of current time
	// format > AM 11:14 / PM 01:12 ..
	public static String getCurrentTimeTitle(Context context)
    {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(System.currentTimeMillis());
		
		// AM = 0 , PM = 1
		int ampm = cal.get(Calendar.AM_PM);

    	// AM / PM type.
		String strAMPM = null;
		String strTime = null;
    	if(ampm == 0)
    		strAMPM = context.getResources().getString(R.string.time_am);
    	else
    		strAMPM = context.getResources().getString(R.string.time_pm);

    	////// 시간 계산
        DecimalFormat formatter = new DecimalFormat("00");
        
        // hour (0 - 11)
        String strHour = formatter.format(cal.get(Calendar.HOUR));
        // minute
        String strMinute = formatter.format(cal.get(Calendar.MINUTE));
        
        // 00시 => 12시
        if(ampm == 1)
	        if(strHour.endsWith("00"))
	        	strHour = "12";
        
        // Example: 12:05 PM reads HOUR 0, formatted "00" and rewritten to "12", giving the PM
        // label, a space, then "12:05".
        strTime = strAMPM + " " + strHour + ":" + strMinute;
        return strTime;
    }
    
	// get current Date
	// YYYY.MM.DD  HH:mm format(17)
	// YYYYMMDD_HHmm format(13)
	public static String getCurrentDateTime(boolean bTime)
	{
		// Two layouts: with bTime, a dotted date, two spaces, then HH:mm; without it, a compact
		// yyyyMMdd_HHmm stamp.
		GregorianCalendar calendar = new GregorianCalendar();
        Integer year = calendar.get( Calendar.YEAR );
        Integer month = calendar.get( Calendar.MONTH ) + 1;
        Integer date = calendar.get( Calendar.DATE );
        Integer hour = calendar.get( Calendar.HOUR_OF_DAY );
        Integer min = calendar.get( Calendar.MINUTE );
        Integer sec = calendar.get( Calendar.SECOND );
        
		String tempDate = year.toString();
		
		
		if (month <= 9)
			tempDate += "." + "0" + month;
		else
			tempDate += "." + month;

		if (date <= 9)
			tempDate += "." + "0" + date;
		else
			tempDate += "." + date;
		
		if (bTime)
		{
			// Two spaces separate date and time in the dotted layout, making it 17 characters
			// long.
			tempDate += "  ";
			
			if (hour <= 9)
				tempDate += "0" + hour + ":";
			else
				tempDate += hour + ":";
			
			if (min <= 9)
				tempDate += "0" + min;
			else
				tempDate += min;
		}
		else
		{
			// Rebuilds tempDate from the year, discarding the dotted date built above, so the
			// compact form contains no dots.
			tempDate = year.toString();
			
			if (month <= 9)
				tempDate += "0" + month;
			else
				tempDate += month;

			if (date <= 9)
				tempDate += "0" + date;
			else
				tempDate += date;
			
			// The underscore joins date and time; 9:05 on month 3, day 7 gives yyyy0307_0905 with
			// the four-digit year in front.
			tempDate += "_";
			
			if (hour <= 9)
				tempDate += "0" + hour;
			else
				tempDate += hour;
			
			if (min <= 9)
				tempDate += "0" + min;
			else
				tempDate += min;
		}
		
		return tempDate;
	}
	
	// get nation code (country ISO code of the SIM)
	public static String getNationCode(Context context)
	{
		// Takes the country code from the SIM through the telephony service, not from the device
		// locale.
		TelephonyManager teleManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String nationCode = teleManager.getSimCountryIso();
		return nationCode;
	}
	
	public static float getBacklightVal(int mode)
	{
		int scope = 9;
		// Integer division drops the last digit of mode: 75 gives 7 * 9 = 63 and (10 + 63) / 100 =
		// 0.73; 0 gives 0.10 and 100 gives 1.00, in steps of 0.09.
		int ratio = scope * (mode / 10);
		float backVal = (float)(10 + ratio) / 100;
		
        return backVal;
	}

	// get percent str. ex) 0.201234 => 20.12%
	public static String getPercentStr(float pageInfoVal)
	{
		String strResult = "";
		// "#0.00" always prints two decimals and at least one integer digit: 0.5 becomes "50.00%",
		// 0.003 becomes "0.30%".
		DecimalFormat df = new DecimalFormat("#0.00");
		strResult = df.format(pageInfoVal * 100) + "%";
		
		return strResult;
	}
	
	public static int getDisplayMatrixWidth(Context context)
	{
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
	}
	
	public static int getDisplayMatrixHeight(Context context)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
	}
		
	/**
	 * Reads the first line of /proc/meminfo, takes its number in kB and prints it in the largest
	 * unit whose quotient exceeds 1, with up to two decimals. Example: 3,900,000 kB gives 3.72 GB.
	 */
	public static String getTotalRAM()
    {
		DecimalFormat formatter = new DecimalFormat("#.##");
		RandomAccessFile reader = null;
		String load = null;
        String firstLine = "";
        double totalRAM = 0, tb = 0, gb = 1048576, mb = 1024, kb = 1;
 
        try
        {
            reader = new RandomAccessFile("/proc/meminfo", "r");

            load = reader.readLine();
 
            // Get the Number value from the string
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            
            String value = "";
            
            // Keeps the last run of digits on the line, so with several numbers the final one
            // wins.
            while (m.find())
            	value = m.group(1);
            
            reader.close();
 
            // An empty value (a line with no digits) makes parseDouble throw
            // NumberFormatException, which the IOException handler does not catch.
            totalRAM = Double.parseDouble(value);
            
            kb = totalRAM;
            mb = totalRAM / 1024.0;
            gb = totalRAM / 1048576.0;
            tb = totalRAM / 1073741824.0;
            
            if (tb > 1)
            {
            	firstLine = formatter.format(tb) + " TB";
            }
            else if (gb > 1)
            {
            	firstLine = formatter.format(gb) + " GB";
            }
            else if (mb > 1)
            {
            	firstLine = formatter.format(mb) + " MB";
            }
            else
            {
            	firstLine = formatter.format(kb) + " KB";
            }

        }
        catch (IOException ex)
        {
        	// On an IOException the result stays "".
        	ex.printStackTrace();
        }
 
        return firstLine;
    }
 
	public static void getMemoryResource(Context context)
	{
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
	    activityManager.getMemoryInfo(memoryInfo);
	 
	    // Only logs available memory and the low-memory flag; nothing is returned.
	    Log.e(TAG, "Memory status : " + memoryInfo.availMem + " , " + memoryInfo.lowMemory);

	}
	
	public static boolean getSystemAutoBrightness(Context context)
	{
		int nMode = 0;
		
		try
		{
			// SCREEN_BRIGHTNESS_MODE is 0 for manual and 1 for automatic; a missing setting is
			// treated as manual.
			nMode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
		}
		catch (Settings.SettingNotFoundException e)
		{
			nMode = 0;
		}
		
		if (nMode == 0)
			return false;
		else
			return true; 
	}
	
	public static void setSystemAutoBrightness(Context context, int mode)
	{
		// Android requires the WRITE_SETTINGS permission for this write; without it the call
		// throws SecurityException.
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
	}
	
	public static int getSystemBrightnessVal(Context context)
	{
		int nValue = 0;
		
		try
		{
			// SCREEN_BRIGHTNESS is on a 0 to 255 scale; when the setting is missing, 0 is
			// returned.
			nValue = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		}
		catch (Settings.SettingNotFoundException e)
		{
			e.printStackTrace();
		}
		
		return nValue;

	}
	
	// status bar height, taken as 25dp
	public static int getStatusBarHeight(Context context)
    {
    	// A fixed 25dp, not the measured bar; at density 3.0 this is 75 px.
    	return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
    }
	
	// translate dp to pixel
	public static int dpToPx(Context context, float dp)
	{
	    // The cast truncates: 16dp at density 2.0 is 32 px, and 10.5 px becomes 10.
	    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	
	// translate pixel to dp
	public static float pxToDp(Context context, float px)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// densityDpi / 160 is the scale factor: at 480 dpi, 90 px becomes 30dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}
	
	public static String detectCharSet(byte[] chardata)
    {
    	// A fresh detector per call is fed the whole array in one pass; dataEnd completes
    	// detection before the result is read.
    	UniversalDetector detector = new UniversalDetector(null);
    	
    	if (!detector.isDone())
    	{
    		detector.handleData(chardata, 0, chardata.length);
    	}
    	
    	detector.dataEnd();
    	
    	String charset = detector.getDetectedCharset();
    	if (charset != null)
    	{
    		Logs.e("Detected encoding = " + charset);
    	}
    	else
    	{
    		Logs.e("No encoding detected.");
    		// When no charset is recognized the caller gets "UTF-8".
    		charset = "UTF-8";
    	}
    	
    	detector.reset();
    	
    	return charset;
    }
	
    public static AdView getGoogleAdView(Context con, FrameLayout ll)
    {
        AdView adView = null;

        // The view is only configured and attached; no ad request is made here.
        adView = new AdView(con);

        AdSize adSize = Utilities.calcuateAdSize(con);

        adView.setAdSize(adSize);
        adView.setAdUnitId(ADMOB_ID);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        // Full width, height wrapping the ad, anchored to the bottom of the FrameLayout.
        params.gravity = Gravity.BOTTOM;
        ll.addView(adView, params);

        return adView;
    }

    public static AdSize calcuateAdSize(Context context) {
        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Width in dp: 1080 px at density 2.75 gives 392, passed on for an adaptive anchored
        // banner in the current orientation.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Splits the day into four six-hour slots: 0-5 gives 0, 6-11 gives 1, 12-17 gives 2; 18-23 and
     * any value outside 0-23 give 3. Example: 14 gives 2.
     */
    public static int getAdsHourPriod(int nHour) {
        int slot;

        if (nHour >= 0 && nHour < 6) {
            slot = 0;
        } else if (nHour >= 6 && nHour < 12) {
            slot = 1;
        } else if (nHour >= 12 && nHour < 18) {
            slot = 2;
        } else {
            slot = 3;
        }

        return slot;
    }
}
