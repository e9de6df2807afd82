/*
 * Opens a ZIP/CBZ or RAR/CBR comic archive, builds a sorted list of the image entries it accepts,
 * and decodes one page at a time into the single Bitmap it holds. The constructor and
 * goNextAchiveFile choose the archive type from the file name, build the name list, and decode the
 * starting page. getPrevBitmap, getNextBitmap and setNewAchiveFileIndex move mCurrentIndex and
 * call the ZIP or RAR entry reader, which finds the entry by matching the name stored at that
 * index. ZIP pages are streamed from an archive kept open across calls, while each RAR page
 * reopens the archive and is extracted to a scratch file before decoding. One
 * BitmapFactory.Options object is shared by the size probe and the real decode, so the probe must
 * run first and the decode must then reset its flags.
 */
package com.soltemex.easycomicviewer.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.soltemex.easycomicviewer.utils.Logs;
import com.soltemex.easycomicviewer.utils.Utilities;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.NativeStorage;
import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class AcvFileMgr {
    static final String TAG = "AcvFileMgr";
    static final boolean mLog = false;

    /**
     * Result codes of getEntryZipFile and getEntryRarFile; getPrevBitmap and getNextBitmap switch
     * on them to decide whether the index moves.
     */
    static final int DECODE_ERROR = 1;
    static final int DECODE_OUTOFMEMORY = 2;
    static final int DECODE_ENTRY_ERROR = 3;
    static final int DECODE_OK = 0;

    /**
     * Scratch list reused by both list builders; it is emptied at the start of each build so names
     * from an earlier archive never mix in.
     */
    private ArrayList<String> strFileNameList = new ArrayList<String>();
    /**
     * Sorted page names indexed by page number; the entry readers match archive entries against
     * strFileName[idx] by exact string equality.
     */
    private String[] strFileName;
    private Context mContext;
    private String mPathName;
    private String mFileName;
    /**
     * Starts as the caller's totalCount and is replaced by the number of accepted image entries
     * once a list build succeeds, so valid page indexes are 0 to mTotalCnt - 1.
     */
    private int mTotalCnt;
    private int mCurrentIndex;
    /**
     * The only decoded page kept; a new decode replaces it only on success, and the old bitmap is
     * recycled at that moment.
     */
    private Bitmap mAchiveBitmap;
    /**
     * Base inSampleSize for page decodes: 1 normally, set to 2 after any out-of-memory decode so
     * later probes start at 2, and reset to 1 only by goNextAchiveFile.
     */
    private int mSampleSize;
    private BitmapFactory.Options bmpOptions;
    /**
     * Open ZIP archive reused for every page read; it stays null for RAR archives or when opening
     * fails.
     */
    private ZipFile mZipFile;

    /**
     * Type tags stored in mAchiveType, which picks the entry reader that the navigation methods
     * call.
     */
    private static int ACHIVE_TYPE_ZIP_CBZ = 0;
    private static int ACHIVE_TYPE_RAR_CBR = 1;
    private int mAchiveType = ACHIVE_TYPE_ZIP_CBZ;

    /**
     * Name of the scratch file in the app's files directory that each RAR page is extracted to;
     * every RAR page decode overwrites it.
     */
    public static final String BACKUP_IMAGE_FILE = "backup.img";

    /**
     * currentIndex and totalCount are unboxed into int fields, so passing null throws. Any name
     * not recognised as ZIP or CBZ is handled as RAR.
     */
    public AcvFileMgr(Context mContext, String pathName, String fileName, Integer currentIndex, Integer totalCount) {
        this.mContext = mContext;
        mPathName = pathName;
        mFileName = fileName;
        mTotalCnt = totalCount;
        mCurrentIndex = currentIndex;
        mAchiveBitmap = null;
        mSampleSize = 1;
        bmpOptions = new BitmapFactory.Options();

        if(Utilities.isZipFile(mFileName) ||
                Utilities.isCbzFile(mFileName)) {
            mAchiveType = ACHIVE_TYPE_ZIP_CBZ;
            try {
                mZipFile = new ZipFile(mPathName + "/" + mFileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the ZIP could not be opened, no list is built and strFileName stays null.
            if(mZipFile!=null) {
                makeZipFileList();
            }
            // For ZIP this count is the list size when a list was built, otherwise the caller's
            // totalCount.
            if (mTotalCnt > 0)
                getEntryZipFile(currentIndex);
        } else {
            mAchiveType = ACHIVE_TYPE_RAR_CBR;
            makeRarFileList();
            if (mTotalCnt > 0)
                getEntryRarFile(currentIndex);
        }
    }

    public void DestroyAcvFileMgr() {
        Utilities.recycleBitmap(mAchiveBitmap);
        bmpOptions = null;
        ZipFile.closeQuietly(mZipFile);
        mZipFile = null;
    }

    /**
     * Walks every ZIP entry, keeps the names that supportImageType accepts, sorts them, and copies
     * them into strFileName. Example: three entries of which two are accepted give mTotalCnt 2 and
     * a two-element array. If reading the entries fails, it returns with the list and count
     * unchanged.
     */
    private void makeZipFileList() {

        Enumeration<ZipEntry> e = null;
        try {
            e = mZipFile.getEntries();
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        if(e==null) return;

        ZipEntry zipEntry = null;

        if (strFileNameList != null) {
            strFileNameList.removeAll(strFileNameList);
            int i = 0;
            while (e.hasMoreElements()) {
                zipEntry = e.nextElement();
                if (Utilities.supportImageType(zipEntry.getName())) {
                    // Because i always equals the current list size, add(i, ...) appends.
                    strFileNameList.add(i, zipEntry.getName());
                    i++;
                }
            }

            if (strFileNameList.size() > 0)
                Utilities.quickSort(strFileNameList, 0, strFileNameList.size() - 1);

            Logs.e("makeZipFileList : " + i);

            mTotalCnt = i;
            strFileName = new String[mTotalCnt];
            for (int idx = 0; idx < mTotalCnt; idx++) {
                strFileName[idx] = strFileNameList.get(idx);
            }
        }
    }

    /**
     * Scans the entries in order until a name equals strFileName[idx], probes the sample size,
     * then decodes that entry. If no entry matches, the loop ends with DECODE_OK and mAchiveBitmap
     * unchanged.
     */
    private int getEntryZipFile(int idx) {
        boolean bGetBmp = false;

        Enumeration<ZipEntry> e = null;
        try {
            e = mZipFile.getEntries();
        } catch (Exception ex) {
            ex.printStackTrace();
            return DECODE_ENTRY_ERROR;
        }

        if(e==null) {
            return DECODE_ENTRY_ERROR;
        }
        int intState = DECODE_OK;
        ZipEntry zipEntry = null;
        InputStream is = null;
        while (e.hasMoreElements()) {
            zipEntry = e.nextElement();
            String tmpFilename = zipEntry.getName();
            if(tmpFilename==null) {
                return DECODE_ENTRY_ERROR;
            }
            // The index is checked inside the loop, so an out-of-range idx returns
            // DECODE_ENTRY_ERROR at the first entry.
            if(idx<0 || strFileName.length <= idx) {
                return DECODE_ENTRY_ERROR;
            }
            if (tmpFilename.equals(strFileName[idx])) {
                Bitmap bitmap = null;
                try {
                    is = mZipFile.getInputStream(zipEntry);

                    // getZipSampleSize opens its own stream and leaves inJustDecodeBounds true on
                    // the shared options, so it must run before the decode, and the next line must
                    // reset the flag or decodeStream would return no pixels.
                    bmpOptions.inSampleSize = getZipSampleSize(zipEntry);
                    bmpOptions.inJustDecodeBounds = false;
                    bmpOptions.inPurgeable = true;
                    bmpOptions.inDither = true;

                    try {
                        bitmap = BitmapFactory.decodeStream(is, null, bmpOptions);

                        // Swapping only after a non-null decode keeps the previous page available
                        // when this one fails.
                        if (bitmap != null) {
                            Utilities.recycleBitmap(mAchiveBitmap);
                            mAchiveBitmap = bitmap;
                        } else {
                            intState = DECODE_ERROR;
                            Utilities.recycleBitmap(bitmap);
                        }
                    } catch (OutOfMemoryError ex) {
                        is.close();
                        Utilities.recycleBitmap(bitmap);
                        mSampleSize = 2;
                        intState = DECODE_OUTOFMEMORY;
                        break;
                    }

                    is.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    intState = DECODE_ENTRY_ERROR;
                }
                break;
            }
        }
        Logs.e("getEntryZipFile - bGetBmp:" + bGetBmp);
        return intState;
    }

    /**
     * Does the same as makeZipFileList for RAR, reading headers in sequence and skipping
     * directories, then closes the archive. If the archive cannot be opened, it returns before
     * touching the list or the count.
     */
    private void makeRarFileList() {

        Archive archive = null;
        File file = null;
        try {
            file = new File(mPathName + "/" + mFileName);
            archive = new Archive(new NativeStorage(file));
        } catch (RarException e) {
            Logs.e("RarException :" + e);
            return;
        }catch (IOException e) {
            Logs.e("RarException :" + e);
            return;
        }catch (Exception e) {
            Logs.e("RarException :" + e);
            return;
        }

        if (strFileNameList != null) {
            strFileNameList.removeAll(strFileNameList);
            FileHeader fh = null;
            int i = 0;
            while(true) {
                fh = archive.nextFileHeader();
                if (fh == null)
                    break;
                if (!fh.isDirectory() &&
                        Utilities.supportImageType(fh.getFileNameString())) {
                    strFileNameList.add(i, fh.getFileNameString());
                    i++;
                }
            }

            if (strFileNameList.size() > 0)
                Utilities.quickSort(strFileNameList, 0, strFileNameList.size() - 1);

            Logs.e("makeZipFileList : " + i);

            mTotalCnt = i;
            strFileName = new String[mTotalCnt];
            for (int idx = 0; idx < mTotalCnt; idx++) {
                strFileName[idx] = strFileNameList.get(idx);
            }
        }
        closeRarArchive(archive);
    }

    /**
     * Reopens the RAR archive, walks the headers to the first one named strFileName[idx], extracts
     * it to BACKUP_IMAGE_FILE, probes that file's bounds and size, and decodes it. Extraction
     * errors yield DECODE_ERROR here, where the ZIP reader yields DECODE_ENTRY_ERROR.
     */
    private int getEntryRarFile(int idx) {
        boolean bGetBmp = false;

        String fileName = BACKUP_IMAGE_FILE;
        String folder = mContext.getFilesDir().getAbsolutePath();

        FileHeader fh = null;
        Archive archive = null;
        File file = null;
        try {
            file = new File(mPathName + "/" + mFileName);
            archive = new Archive(new NativeStorage(file));
        } catch (RarException e) {
            Logs.e("RarException :" + e);
            return DECODE_ENTRY_ERROR;
        }catch (IOException e) {
            Logs.e("RarException :" + e);
            return DECODE_ENTRY_ERROR;
        }catch (Exception e) {
            e.printStackTrace();
            return DECODE_ENTRY_ERROR;
        }

        int intState = DECODE_OK;
        while(true) {
            fh = archive.nextFileHeader();
            if (fh == null)
                break;

            if (!fh.getFileNameString().equals(strFileName[idx])) {
                continue;
            }

            Bitmap bitmap = null;
            try {
                if (!fh.isDirectory()) {
                    Logs.e(fileName);
                    File f = new File(folder, fileName);
                    // FileOutputStream truncates an existing file, so bytes from the previous page
                    // never remain after a shorter page.
                    if (!f.exists())
                        f.createNewFile();

                    OutputStream os = new FileOutputStream(f);

                    // The stream is closed even if extraction throws, so the file is complete
                    // before the probe and decode read it.
                    try {
                        archive.extractFile(fh, os);
                    } finally {
                        os.close();
                    }

                    bmpOptions.inSampleSize = getRaRSampleSize(folder+"/"+fileName);
                    bmpOptions.inJustDecodeBounds = false;
                    bmpOptions.inPurgeable = true;
                    bmpOptions.inDither = true;

                    try {
                        bitmap = BitmapFactory.decodeFile(folder + "/" + fileName, bmpOptions);
                        if (bitmap != null) {
                            Utilities.recycleBitmap(mAchiveBitmap);
                            mAchiveBitmap = bitmap;
                        } else {
                            // A null decode yields DECODE_ERROR; this break and the one after the
                            // match both lead to the archive being closed.
                            Utilities.recycleBitmap(bitmap);
                            intState = DECODE_ERROR;
                            break;
                        }
                    } catch (OutOfMemoryError ex) {
                        Utilities.recycleBitmap(bitmap);
                        mSampleSize = 2;
                        intState = DECODE_OUTOFMEMORY;
                        break;
                    }
                }
            } catch (IOException e) {
                Logs.e("error extracting the file"+ e);
                intState = DECODE_ERROR;
            } catch (RarException e) {
                Logs.e("error extracting the file"+ e);
                intState = DECODE_ERROR;
            }
            // Only the first header with the matching name is processed.
            break;
        }
        // Every path that opened the archive closes it here.
        closeRarArchive(archive);
        Logs.e("getEntryRarFile - bGetBmp:" + bGetBmp);
        return intState;
    }

    public int getCurrntIndex() {
        return mCurrentIndex;
    }

    public int getTotalCount() {
        return mTotalCnt;
    }

    public Bitmap getAchiveBitmap() {
        return mAchiveBitmap;
    }

    /**
     * Returns true only when the previous page decoded; otherwise the held bitmap is still the old
     * page. Example: at index 3, a DECODE_ERROR on page 2 sets mCurrentIndex to 2 and returns
     * false. At index 0 nothing is decoded and it returns false.
     */
    public boolean getPrevBitmap() {
        boolean result = false;
        int intResultDecode = 0;

        if (mCurrentIndex - 1 >= 0) {
            int prevIndex = mCurrentIndex - 1;

            if (mAchiveType == ACHIVE_TYPE_ZIP_CBZ)
                intResultDecode = getEntryZipFile(prevIndex);
            else
                intResultDecode = getEntryRarFile(prevIndex);

            switch (intResultDecode) {
                case DECODE_OK:
                    result = true;
                    mCurrentIndex = prevIndex;
                    Logs.e("DECODE_OK");
                    break;
                case DECODE_ENTRY_ERROR:
                    Logs.e("DECODE_ENTRY_ERROR");
                    // On failure the index moves onto the page, so the next call tries the page
                    // before it.
                    mCurrentIndex = prevIndex;
                    break;
                case DECODE_OUTOFMEMORY:
                    Logs.e("DECODE_OUTOFMEMORY");
                    // The decode helpers set mSampleSize to 2 before returning DECODE_OUTOFMEMORY,
                    // so this test holds after any out-of-memory result and the index moves onto
                    // the page that failed.
                    if(mSampleSize==2) {
                        mCurrentIndex = prevIndex;
                    }
                    break;
                case DECODE_ERROR:
                    Logs.e("DECODE_ERROR");
                    mCurrentIndex = prevIndex;
                    break;
            }
        }
        return result;
    }

    /**
     * Mirrors getPrevBitmap going forward. Example: with mTotalCnt 5 and index 4, the bound test
     * fails and it returns false without decoding.
     */
    public boolean getNextBitmap() {
        boolean result = false;
        int intResultDecode = 0;

        if (mCurrentIndex + 1 < mTotalCnt) {
            int nextIndex = mCurrentIndex + 1;
            if (mAchiveType == ACHIVE_TYPE_ZIP_CBZ)
                intResultDecode = getEntryZipFile(nextIndex);
            else
                intResultDecode = getEntryRarFile(nextIndex);

            switch (intResultDecode) {
                case DECODE_OK:
                    result = true;
                    mCurrentIndex = nextIndex;
                    Logs.e("DECODE_OK");
                    break;
                case DECODE_ENTRY_ERROR:
                    Logs.e("DECODE_ENTRY_ERROR");
                    // On failure the index moves onto the page, so the next call tries the page
                    // after it.
                    mCurrentIndex = nextIndex;
                    break;
                case DECODE_OUTOFMEMORY:
                    Logs.e("DECODE_OUTOFMEMORY");
                    // As in getPrevBitmap, the decode helpers set mSampleSize to 2 before
                    // returning out-of-memory, so the index advances here too.
                    if(mSampleSize==2) {
                        mCurrentIndex = nextIndex;
                    }
                    break;
                case DECODE_ERROR:
                    Logs.e("DECODE_ERROR");
                    mCurrentIndex = nextIndex;
                    break;
            }
        }
        return result;
    }

    /**
     * Sets the index before decoding and ignores the result, so the index changes even when that
     * page fails to decode.
     */
    public void setNewAchiveFileIndex(Integer index) {
        mCurrentIndex = index;
        if (mAchiveType == ACHIVE_TYPE_ZIP_CBZ)
            getEntryZipFile(index);
        else
            getEntryRarFile(index);
    }

    /**
     * Switches to another archive in the same folder and resets the count, index and sample size
     * first. If the ZIP fails to open, getEntries throws inside makeZipFileList's try block, so
     * the list build returns, mTotalCnt stays 0, and no page is decoded.
     */
    public void goNextAchiveFile(String filename) {
        mFileName = filename;
        mTotalCnt = 0;
        mCurrentIndex = 0;
        mAchiveBitmap = null;
        mSampleSize = 1;
        ZipFile.closeQuietly(mZipFile);
        mZipFile = null;

        if(Utilities.isZipFile(mFileName) ||
                Utilities.isCbzFile(mFileName)) {
            mAchiveType = ACHIVE_TYPE_ZIP_CBZ;
            try {
                mZipFile = new ZipFile(mPathName + "/" + mFileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            makeZipFileList();
            if (mTotalCnt > 0)
                getEntryZipFile(0);
        } else {
            mAchiveType = ACHIVE_TYPE_RAR_CBR;
            makeRarFileList();
            if (mTotalCnt > 0)
                getEntryRarFile(0);
        }
    }

    /**
     * Afterwards getAchiveBitmap returns null until the next successful decode.
     */
    public void clearMemory() {
        if(mAchiveBitmap!=null) {
            mAchiveBitmap.recycle();
            mAchiveBitmap = null;
        }
    }

    /**
     * Returns true for a ZIP or CBZ that contains at least one entry isAchiveFile accepts and no
     * entry supportImageType accepts. The first image entry ends the scan with false, and an entry
     * both checks accept counts as an image. Any other file type returns false.
     */
    public static boolean checkDoubleAchiveState(Context context, String pathName, String fileName) {
        ZipFile inZipFile = null;

        if (Utilities.isZipFile(fileName) ||
                Utilities.isCbzFile(fileName)) {
            try {
                inZipFile = new ZipFile(pathName + "/" + fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean bFindAchive = false;
            if(inZipFile!=null) {
                Enumeration<ZipEntry> e = null;
                try {
                    e = inZipFile.getEntries();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }

                if(e==null) return false;

                ZipEntry zipEntry = null;

                while (e.hasMoreElements()) {
                    zipEntry = e.nextElement();
                    if (Utilities.supportImageType(zipEntry.getName())) {
                        bFindAchive = false;
                        break;
                    } else if (Utilities.isAchiveFile(zipEntry.getName())) {
                        bFindAchive = true;
                    }
                }
                ZipFile.closeQuietly(inZipFile);
            }
            return bFindAchive;
        }
        return false;
    }

    /**
     * ZIP counts every entry, including directories and non-images, while RAR counts only
     * non-directory headers; neither filters by image type the way mTotalCnt does. A failure to
     * open or read the archive returns 0.
     */
    public static int getEntryCount(String pathName, String fileName) {
        int count = 0;
        ZipFile inZipFile = null;
        if (Utilities.isZipFile(fileName) ||
                Utilities.isCbzFile(fileName)) {
            try {
                inZipFile = new ZipFile(pathName + "/" + fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Enumeration<ZipEntry> e = null;
            ZipEntry zipEntry = null;
            if(inZipFile!=null) {
                try {
                    e = inZipFile.getEntries();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return count;
                }

                if(e==null) return count;

                while (e.hasMoreElements()) {
                    zipEntry = e.nextElement();
                    count++;
                }
                ZipFile.closeQuietly(inZipFile);
            }
        }else {
            //rar
            Archive archive = null;
            File file = null;
            try {
                file = new File(pathName + "/" + fileName);
                archive = new Archive(new NativeStorage(file));
            } catch (RarException e) {
                Logs.e("RarException :" + e);
                return count;
            }catch (IOException e) {
                Logs.e("RarException :" + e);
                return count;
            }catch (Exception e) {
                e.printStackTrace();
                return count;
            }

            FileHeader fh = null;
            while(true) {
                fh = archive.nextFileHeader();
                if (fh == null)
                    break;
                if (!fh.isDirectory()) {
                    count++;
                }
            }
            closeRarArchive(archive);
        }

        return count;
    }

    /**
     * Reads only the bounds through a separate stream, then returns 2 if the width, height or
     * uncompressed size exceeds the Utilities limits, otherwise mSampleSize. An inSampleSize of 2
     * halves each dimension, giving a quarter of the pixels. On any exception it falls back to
     * mSampleSize.
     */
    private int getZipSampleSize(ZipEntry zipEntry) {
        int sampleSize = mSampleSize;
        try {
            bmpOptions.inJustDecodeBounds = true;

            InputStream is = mZipFile.getInputStream(zipEntry);
            BitmapFactory.decodeStream(is, null, bmpOptions);
            is.close();

            if(bmpOptions.outWidth > Utilities.MAX_IMAGE_WIDTH ||
                    bmpOptions.outHeight > Utilities.MAX_IMAGE_HEIGHT ||
                    zipEntry.getSize() > Utilities.MAX_IMAGE_SIZE_2MB) {
                sampleSize = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sampleSize;
    }

    /**
     * The RAR counterpart probes the extracted scratch file and uses its length on disk as the
     * size test.
     */
    private int getRaRSampleSize(String filename) {
        int sampleSize = mSampleSize;
        try {
            bmpOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filename, bmpOptions);
            File f = new File(filename);
            if(bmpOptions.outWidth > Utilities.MAX_IMAGE_WIDTH ||
                    bmpOptions.outHeight > Utilities.MAX_IMAGE_HEIGHT ||
                    f.length() > Utilities.MAX_IMAGE_SIZE_2MB) {
                sampleSize = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sampleSize;
    }

    /** Closes an archive that a list build, page decode or count opened. */
    private static void closeRarArchive(Archive archive) {
        try {
            archive.close();
        } catch (IOException e) {
            Logs.e("RarException :" + e);
        }
    }

    /**
     * A value of 2 tells callers that an out-of-memory fallback has happened since the archive was
     * opened.
     */
    public int getSampleSize() {
        return mSampleSize;
    }
}
