/*
 * Drives a comic reader from one shared manager. It opens either an archive, whose pages come from
 * AcvFileMgr, or a folder of images, decodes the current page into a bitmap, and moves through
 * pages, through the other archives in the folder and through sibling folders. loadCommicImage
 * must run first: it sets the context and builds the file list, and for folders the sibling-folder
 * list, that navigation indexes into. The activity then hands in its views through the set*View
 * methods. Each page move decodes with getDecodeBitmap, refreshes the MatrixImageView, may build
 * two page-curl bitmaps for the TransImageView and rewrites the page-index label. The reading
 * position goes to ComicDBHelper on pause, and a Handler-posted runnable can turn pages on a
 * timer.
 */
package com.soltemex.easycomicviewer.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.soltemex.easycomicviewer.ComicDBHelper;
import com.soltemex.easycomicviewer.ComicViewActivity;
import com.soltemex.easycomicviewer.R;
import com.soltemex.easycomicviewer.readfile.ReadFileInfo;
import com.soltemex.easycomicviewer.utils.Logs;
import com.soltemex.easycomicviewer.utils.Preference;
import com.soltemex.easycomicviewer.utils.Utilities;
import com.soltemex.easycomicviewer.widget.FlowImageView;
import com.soltemex.easycomicviewer.widget.MatrixImageView;
import com.soltemex.easycomicviewer.widget.TransImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ComicViewMgr {

    /**
     * Direction values passed to the curl-bitmap builders and startFlipAnimation, and compared
     * against the message in flowNextPageMove.
     */
    public static final int GO_NEXT = 0;
    public static final int GO_PREV = 1;

    /**
     * Values for the way argument of TransImageView.startTransImage, chosen in startFlipAnimation.
     */
    public static final int CLICK_LEFT = 0;
    public static final int CLICK_RIGHT = 1;

    /**
     * Shared instance handed out by getInstance; the constructor is public, so separate instances
     * can still be created directly.
     */
    private static ComicViewMgr mInstace = null;
    private Context mContext = null;
    private Activity mActivity = null;
    private String mPathName = null;
    private String mFileName = null;

    /**
     * Decoded current page. Each successful folder decode recycles and replaces it; for archives
     * it is whatever AcvFileMgr returns.
     */
    private Bitmap mOriginBitmap = null;
    /**
     * Scaled copies of the outgoing page (front) and the incoming page (back) for the curl
     * animation, released in endFlipAndTransAnimation.
     */
    private Bitmap mPCFrontBitmap = null;
    private Bitmap mPCBackBitmap = null;

    /**
     * 2 when the last decoded page is wider than tall (a two-page spread), otherwise 1; it picks
     * the half-page crops and whether the label shows a side.
     */
    private int mPageCnt = 1;

    /**
     * Full paths of the sibling directories of an image folder; current_dir_idx is the position of
     * the current folder in it. Only makeUpperDirList fills it, and only in folder mode.
     */
    private ArrayList<String> mDirList = new ArrayList<String>();
    /**
     * Set only when the opened file is an archive; the archive branches below call it without a
     * null check, so they need loadCommicImage to have opened an archive first.
     */
    private AcvFileMgr mAchiveMgr = null;
    private Integer current_dir_idx = 0;
    /**
     * Names of the files in mPathName: images when the opened item is an image or null, archives
     * otherwise. current_file_idx is the position of mFileName in this list.
     */
    private ArrayList<String> mFileList = new ArrayList<String>();
    private Integer current_file_idx = 0;
    /**
     * inSampleSize for folder images. loadCommicImage resets it to 1; large files, large
     * dimensions or an OutOfMemoryError raise it to 2. No other code in this class lowers it
     * again.
     */
    private int mSampleSize;
    private BitmapFactory.Options bmpOptions;

    /**
     * Stored with the recent-read record; the value 1 turns off the curl animation in
     * makePageCurlFrontBitmap.
     */
    private int mInvertColor;
    private MatrixImageView mMatrixImage;
    private FlowImageView mFlowImage;
    private TransImageView mTransImageView;

    private TextView mPageIndex;
    private TextView mResolutionText;
    private TextView mNoImageMsg;

    /**
     * Reading direction. It picks which half of a spread is cropped and which arrow the page label
     * shows.
     */
    private boolean mRightToLeft = false;
    /**
     * Gates both the flow move in flowNextPageMove and the building of curl bitmaps.
     */
    private boolean mTransAni = false;
    /**
     * Which half of a spread is current: forward moves set side A and backward moves set side B.
     */
    private String mPageSide = ComicViewActivity.PAGE_SIDE_A;

    /**
     * Seconds between automatic page turns, read from preferences in StartAutoFlip.
     */
    private  int mAutoFilpSec = 0;
    /**
     * A Handler built with no arguments binds to the Looper of the constructing thread, so the
     * first getInstance call must come from a thread that has one, such as the main thread.
     */
    private Handler mAutoFlipHandler = new Handler();
    private Runnable mAutoFlipRunnable;

    /**
     * Creates the instance lazily on the first call and returns the same one afterwards.
     */
    public static ComicViewMgr getInstance() {
        if (mInstace == null) {
            synchronized (ComicViewMgr.class) {
                mInstace = new ComicViewMgr();
            }
        }
        return mInstace;
    }

    /**
     * Each run of the auto-flip runnable turns one page and then reposts itself, so the chain
     * continues until removeCallbackAutoFlipHandler cancels the pending post. It reads preferences
     * through mContext, so it needs loadCommicImage to have run before the first post.
     */
    public ComicViewMgr() {
        mAutoFlipRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
                    if (mMatrixImage != null) {
                        // A read direction of "0", which is also the default, turns a page with
                        // the right-button action; any other value uses the left-button action.
                        if (settings.getString("pref_read_direction", "0").equals("0")) {
                            mMatrixImage.clickRightButtonProc();
                        } else {
                            mMatrixImage.clickLeftButtonProc();
                        }
                    }
                    // The repost happens even when no matrix view is set. For example, with 3
                    // seconds the next run comes 3000 ms later.
                    mAutoFlipHandler.postDelayed(mAutoFlipRunnable, mAutoFilpSec * 1000); // 초마다
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Sets up a new file: the activity doubles as the context and the sample size goes back to 1.
     * An archive resumes from its stored position and count when a recent record exists, otherwise
     * from 0, and then the list of archives in the same folder is built. A folder builds the
     * sibling list first, because makeUpperDirList may prefix "/" to mPathName, and then lists its
     * images.
     */
    public void loadCommicImage(Activity activity, String path, String fileName) {
        ReadFileInfo readInfo;
        mActivity = activity;
        mContext = mActivity;
        mPathName = path;
        mFileName = fileName;
        mSampleSize = 1;

        if (Utilities.isAchiveFile(mFileName)) {
            // The stored position and count are strings parsed with Integer.parseInt; a record
            // with position "4" and count "30" reopens the archive at index 4.
            if (ComicDBHelper.getCountZipTxtRecentFile(mContext, mPathName, mFileName) > 0) {
                readInfo = ComicDBHelper.getRecentFileInfo(mContext, mPathName, mFileName);

                mAchiveMgr = new AcvFileMgr(mContext, mPathName, mFileName, Integer.parseInt(readInfo.getmPosition()),
                        Integer.parseInt(readInfo.getmTotalCnt()));
            } else {
                mAchiveMgr = new AcvFileMgr(mContext, mPathName, mFileName, 0, 0);
            }
            makeCurrentDirFileList();
        } else {
            // Options are made only for folders; getDecodeBitmap recreates them if finishApp has
            // cleared them.
            bmpOptions = new BitmapFactory.Options();
            makeUpperDirList();
            makeCurrentDirFileList();
        }
    }

    public void statusPause() {
        // Saving the position on pause is the only DB write this class makes for the current file;
        // deletions happen during navigation.
        procDBRecentReadFile();
    }

    /**
     * Releases the page and curl bitmaps, destroys the archive manager and passes each view to
     * Utilities.recycleBitmap. The singleton and its lists stay in place, so a later
     * loadCommicImage refills them.
     */
    public void finishApp() {
        if (mOriginBitmap != null ) {
            Utilities.recycleBitmap(mOriginBitmap);
        }
        if (mPCFrontBitmap!= null ) {
            Utilities.recycleBitmap(mPCFrontBitmap);
        }
        if (mPCBackBitmap != null ) {
            Utilities.recycleBitmap(mPCBackBitmap);
        }
        if (mAchiveMgr != null) {
            mAchiveMgr.DestroyAcvFileMgr();
        }
        if (mMatrixImage != null) {
            Utilities.recycleBitmap(mMatrixImage);
        }
        if (mFlowImage != null) {
            Utilities.recycleBitmap(mFlowImage);
        }
        if (mTransImageView != null) {
            Utilities.recycleBitmap(mTransImageView);
        }

        bmpOptions = null;
        System.gc();
    }

    /**
     * Splits mPathName at its last slash into a parent path and a folder name, then lists the
     * parent's subdirectories as full paths. For "/sdcard/comics/vol2" with siblings vol1, vol2
     * and vol3, mDirList holds three paths under "/sdcard/comics" and current_dir_idx becomes 1.
     */
    private void makeUpperDirList() {
        int slashIndex = mPathName.lastIndexOf("/");

        ArrayList<String> list = new ArrayList<String>();
        String currendtFullPathName = mPathName;
        String pathname;
        String currentDirName;

        // A path without any slash is treated as being directly under the root: "comics" becomes
        // "/comics" with a slash index of 0, so the parent is "" and the listing uses "/".
        if (slashIndex == -1) { // root...
            mPathName = "/" + mPathName;
            currendtFullPathName = mPathName;
            slashIndex = 0;
        }

        current_dir_idx = 0;
        pathname = currendtFullPathName.substring(0, slashIndex);
        currentDirName = currendtFullPathName.substring(slashIndex + 1, currendtFullPathName.length());

        File f = new File(pathname + "/");

        String[] tempMatches = f.list();
        // File.list returns null when the path is not a readable directory. In that case, and when
        // the listing is empty, mDirList keeps its previous contents and current_dir_idx stays 0.
        if (tempMatches == null) {
            return ;
        }

        if (tempMatches.length == 0) {
            return ;
        }

        Arrays.sort(tempMatches);

        int index = 0;

        for (int i = 0; i < tempMatches.length; i++) {
            File tempPath = new File(pathname + "/" + tempMatches[i]);

            if (tempPath.isDirectory()){
                list.add(index, tempMatches[i]);
                index++;
            }
        }

        if (list.size() > 0) {
            mDirList.clear();
            // The names are sorted again with Utilities.quickSort, so the final order is the one
            // that method gives.
            Utilities.quickSort(list, 0, list.size() - 1);

            for (int i = 0; i < list.size(); i++) {
                mDirList.add(pathname + "/" + list.get(i));
                // When no sibling matches the current name, the index stays at 0.
                if (list.get(i).equals(currentDirName)) {
                    current_dir_idx = i;
                }
            }
        }
    }

    /**
     * Lists the files in mPathName, skipping subdirectories. It keeps images when the current name
     * is null or an image and archives otherwise, so one list never mixes the two kinds, and it
     * records where the current name sits.
     */
    private void makeCurrentDirFileList() {
        String[] temp = null;
        int index = 0;
        boolean isImgType = false;
        ArrayList<String> list = new ArrayList<String>();
        File f =new File(mPathName + "/");

        current_file_idx = 0;
        temp = f.list();

        // On a null or empty listing, mFileList keeps its previous contents while current_file_idx
        // has already been reset to 0.
        if (temp == null) {
            return ;
        }

        if (temp.length == 0) {
            return ;
        }

        Arrays.sort(temp);

        if ((mFileName == null) || (Utilities.supportImageType(mFileName))) {
            isImgType = true;
        } else {
            isImgType = false;
        }

        for (int i = 0; i < temp.length; i++) {
            File tempPath = new File(mPathName + "/" + temp[i]);
            if (tempPath.isDirectory()){
                continue;
            }

            if (isImgType) {
                if (Utilities.supportImageType(temp[i])) {
                    list.add(index, temp[i]);
                    index ++;
                }
            } else {
                if (Utilities.isAchiveFile(temp[i])) {
                    list.add(index, temp[i]);
                    index ++;
                }
            }
        }

        // The new list replaces mFileList only when it is non-empty; a name that does not match
        // leaves the index at 0.
        if (list.size() > 0) {
            mFileList.clear();
            Utilities.quickSort(list, 0, list.size()-1);
            mFileList = list;
            for (int i = 0; i < mFileList.size(); i++) {
                if(mFileList.get(i).equals(mFileName)) {
                    current_file_idx = i;
                }
            }
        }

        // On entering a folder with a null name, the file at index 0 becomes current.
        if (mFileName == null) {
            mFileName = mFileList.get(current_file_idx);
        }
    }

    /**
     * A 1600x1200 page counts as a two-page spread (2); 800x1200 and square pages count as single
     * (1).
     */
    private void calCartoonPage(int width, int height) {
        if (width > height) {
            mPageCnt = 2;
        } else {
            mPageCnt = 1;
        }
    }

    public int getCurrentPageCnt() {
        return mPageCnt;
    }

    /**
     * Loads the current page into mOriginBitmap and updates mPageCnt, returning true only when a
     * bitmap is ready. Archives take the manager's bitmap, and a null means either the end of the
     * archive or a failed decode. Folders decode the file in two passes: first bounds only, to
     * pick the sample size, then the pixels.
     */
    public boolean getDecodeBitmap(){
        if (Utilities.isAchiveFile(mFileName)) {
            if (mAchiveMgr == null) {
                return false;
            }
            mOriginBitmap = mAchiveMgr.getAchiveBitmap();
            if (mOriginBitmap == null) {
                // With index 29 of 30, 29 + 1 >= 30, so the null counts as the last page rather
                // than a memory failure.
                if (mAchiveMgr.getCurrntIndex() + 1 >= mAchiveMgr.getTotalCount()) {
                    Toast.makeText(mContext, R.string.msg_last_page, Toast.LENGTH_SHORT).show();
                } else {
                    // The failure message goes to the no-image label when it is set, and to a
                    // toast otherwise.
                    if (mNoImageMsg == null) {
                        Toast.makeText(mContext, R.string.msg_outofmemory, Toast.LENGTH_SHORT).show();
                    } else {
                        mNoImageMsg.setText(mContext.getString(R.string.msg_outofmemory));
                        mNoImageMsg.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        } else {
            Bitmap bmpTemp = null;
            if (bmpOptions == null) {
                bmpOptions = new BitmapFactory.Options();
            }
            // With inJustDecodeBounds true, decodeFile fills only outWidth and outHeight and
            // allocates no pixels.
            bmpOptions.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(mPathName + "/" + mFileName, bmpOptions);

            // An image over the maximum width or height, or a file over the 2MB limit, decodes at
            // sample size 2, which halves each side, so a 4000x3000 image becomes 2000x1500.
            if (bmpOptions.outWidth > Utilities.MAX_IMAGE_WIDTH || bmpOptions.outHeight > Utilities.MAX_IMAGE_HEIGHT) {
                mSampleSize = 2;
            } else {
                File file = new File(mPathName + "/" + mFileName);
                if (file.length() > Utilities.MAX_IMAGE_SIZE_2MB) {
                    mSampleSize = 2;
                }
            }

            bmpOptions.inSampleSize = mSampleSize;
            bmpOptions.inJustDecodeBounds = false;
            bmpOptions.inPurgeable = true;//buffer
            bmpOptions.inDither = true;

            try {
                bmpTemp = BitmapFactory.decodeFile(mPathName + "/" + mFileName, bmpOptions);
                if (bmpTemp == null) {
                    return false;
                }
                // The old page is recycled only after the new decode succeeds, so a null result
                // leaves the previous page in place.
                Utilities.recycleBitmap(mOriginBitmap);
                mOriginBitmap = bmpTemp;
            } catch (OutOfMemoryError oome) {
                if (bmpTemp != null) {
                    Utilities.recycleBitmap(bmpTemp);
                }

                // Nothing is retried here. The first OutOfMemoryError raises the sample size for
                // the next call, and the page is not shown.
                if (mSampleSize == 1) {
                    mSampleSize = 2;
                }
                return false;
            }
        }

        if (mOriginBitmap == null) {
            return false;
        }
        // The page count follows each new page, so the label and the curl crops adapt page by
        // page.
        calCartoonPage(mOriginBitmap.getWidth(), mOriginBitmap.getHeight());

        return true;
    }

    /**
     * Returns the same bitmap as getOriginalBitmap; the manager recycles it on the next successful
     * folder decode and in finishApp.
     */
    public Bitmap getOriginDisplayBitmap() {
        return mOriginBitmap;
    }

    /**
     * Moves one page forward and returns true when the new page is shown right away. Inside an
     * archive it advances AcvFileMgr, and at the archive's end it opens the next archive
     * asynchronously. In a folder it goes to the next image, and after the last image it enters
     * the next sibling folder, provided that folder holds an image.
     */
    public boolean goNextPage() {
        if (Utilities.isAchiveFile(mFileName)) {
            // The no-image label must already have been set through setNoImageTextView, since it
            // is read here without a check.
            if (mNoImageMsg.getVisibility() == View.VISIBLE) {
                mNoImageMsg.setVisibility(View.GONE);
            }
            // At the last page, for example index 29 of 30, the next archive in the folder list is
            // opened.
            if (mAchiveMgr.getCurrntIndex() + 1 >= mAchiveMgr.getTotalCount()) {
                if (current_file_idx + 1 >= mFileList.size()) {
                    Logs.showToast(mContext, mContext.getString(R.string.msg_last_page));
                    return false;
                }
                current_file_idx++;
                if(Utilities.isAchiveFile(mFileList.get(current_file_idx)) == false) {
                    Logs.showToast(mContext, mContext.getString(R.string.msg_last_page));
                    return false;
                }
                mFileName = mFileList.get(current_file_idx);
                // The new archive is opened off the UI thread and its first page appears in
                // onPostExecute, so this call reports false.
                new NewAchiveFileOpenTask().execute(current_file_idx);
                return false;
            } else {
                // The front curl bitmap is taken before the manager advances, so it captures the
                // outgoing page.
                boolean bCurlFlag = makePageCurlFrontBitmap(GO_NEXT);
                if (!mAchiveMgr.getNextBitmap()) {
                    return false;
                }
                if (!getDecodeBitmap()) {
                    return false;
                }

                // Every successful decode in this class is followed by this pair: release the
                // view's image, then call setNewImageBMP.
                Utilities.recycleBitmap(mMatrixImage);
                mMatrixImage.setNewImageBMP();

                // If the incoming-page bitmap cannot be built, the outgoing one is released and no
                // animation runs.
                if (bCurlFlag) {
                    if (makePageCurlBackBitmap(GO_NEXT)) {
                        startFlipAnimation(GO_NEXT);
                    } else {
                        Utilities.recycleBitmap(mPCFrontBitmap);
                    }
                }
            }
        } else {
            Logs.e("goNextPage :" + current_file_idx);
            Logs.e("mDirList :"+ mDirList.size());
            Logs.e("current_dir_idx :"+ current_dir_idx);
            if (current_file_idx + 1 >= mFileList.size()) {
                boolean bSupportImg = false;
                // At the last image of the last sibling folder there is nowhere further to go.
                if (current_dir_idx + 1 >= mDirList.size()) {
                    Logs.showToast(mContext, mContext.getString(R.string.msg_last_page));
                    return false;
                }
                String nextDirName = mDirList.get(current_dir_idx+1);
                File f =new File(nextDirName);
                Logs.e("goNextPage path:" + nextDirName);
                // The next folder is accepted when any entry name, checked by name alone, is a
                // supported image type.
                String[] tempMatches = f.list();
                if (tempMatches == null) {
                    Logs.showToast(mContext, mContext.getString(R.string.msg_last_page));
                    return false;
                }
                for (int i = 0; i < tempMatches.length; i++) {
                    if (Utilities.supportImageType(tempMatches[i])) {
                        bSupportImg = true;
                        break;
                    }
                }

                if (!bSupportImg) {
                    Logs.showToast(mContext, mContext.getString(R.string.msg_last_page));
                    return false;
                }

                // Removes the recent-read record of the folder being left before switching; a
                // second delete after the switch uses the new folder's path and first file.
                ComicDBHelper.deleteRecentReadFile(mContext, mPathName, mFileName);

                // Clearing the name makes makeCurrentDirFileList select the first image of the new
                // folder.
                mPathName = mDirList.get(current_dir_idx+1);
                current_dir_idx++;
                mFileName = null;
                makeCurrentDirFileList();

                // This runs before the decode, so mOriginBitmap still holds the last page of the
                // previous folder as the outgoing image.
                boolean bCurlFlag = makePageCurlFrontBitmap(GO_NEXT);

                if (!getDecodeBitmap()) {
                    return false;
                }

                Utilities.recycleBitmap(mMatrixImage);
                mMatrixImage.setNewImageBMP();
                ComicDBHelper.deleteRecentReadFile(mContext, mPathName, mFileName);

                if (bCurlFlag) {
                    if (makePageCurlBackBitmap(GO_NEXT)) {
                        startFlipAnimation(GO_NEXT);
                    } else {
                        Utilities.recycleBitmap(mPCFrontBitmap);
                    }

                    // The new folder's name is shown only when a curl was attempted.
                    String path = mDirList.get(current_dir_idx);
                    int slashIndex = path.lastIndexOf("/");
                    if (slashIndex != -1) {
                        String dirName = path.substring(slashIndex + 1, path.length());
                        Toast.makeText(mContext, dirName, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // The next name is taken before the index advances; an archive name ends forward
                // navigation here.
                mFileName = mFileList.get(current_file_idx+1);
                if (Utilities.isAchiveFile(mFileName)) {
                    Logs.showToast(mContext, mContext.getString(R.string.msg_last_page));
                    return false;
                }
                current_file_idx++;
                boolean bCurlFlag = makePageCurlFrontBitmap(GO_NEXT);
                if (!getDecodeBitmap()) {
                    return false;
                }

                Utilities.recycleBitmap(mMatrixImage);
                mMatrixImage.setNewImageBMP();

                if (bCurlFlag) {
                    if (makePageCurlBackBitmap(GO_NEXT)) {
                        startFlipAnimation(GO_NEXT);
                    } else {
                        Utilities.recycleBitmap(mPCFrontBitmap);
                    }
                }
            }
        }
        // A forward move lands on the first half (side A) of a spread.
        mPageSide = ComicViewActivity.PAGE_SIDE_A;
        setPageIndexString(mPageSide);

        return true;
    }

    /**
     * Moves one page back. Archives stop at index 0, and folders stop at their first file;
     * backward moves never cross into a previous archive or folder.
     */
    public boolean goPrevPage() {
        if(Utilities.isAchiveFile(mFileName)) {
            if (mAchiveMgr.getCurrntIndex() <= 0) {
                Logs.showToast(mContext, mContext.getString(R.string.msg_first_page));
                return false;
            }
            boolean bCurlFlag = makePageCurlFrontBitmap(GO_PREV);
            if (!mAchiveMgr.getPrevBitmap()) {
                return false;
            }
            if (!getDecodeBitmap()) {
                return false;
            }
            Utilities.recycleBitmap(mMatrixImage);
            mMatrixImage.setNewImageBMP();

            if (bCurlFlag) {
                if (makePageCurlBackBitmap(GO_PREV)) {
                    startFlipAnimation(GO_PREV);
                } else {
                    Utilities.recycleBitmap(mPCFrontBitmap);
                }
            }
        } else {
            if (current_file_idx <= 0) {
                Logs.showToast(mContext, mContext.getString(R.string.msg_first_page));
                return false;
            }
            mFileName = mFileList.get(current_file_idx-1);
            current_file_idx--;
            boolean bCurlFlag = makePageCurlFrontBitmap(GO_PREV);
            if (!getDecodeBitmap()) {
                return false;
            }
            Utilities.recycleBitmap(mMatrixImage);
            mMatrixImage.setNewImageBMP();
            if (bCurlFlag) {
                if (makePageCurlBackBitmap(GO_PREV)) {
                    startFlipAnimation(GO_PREV);
                } else {
                    Utilities.recycleBitmap(mPCFrontBitmap);
                }
            }
        }
        // A backward move lands on the second half (side B) of a spread.
        mPageSide = ComicViewActivity.PAGE_SIDE_B;
        setPageIndexString(mPageSide);

        return true;
    }

    /**
     * Needs the page count, so it must come after loadCommicImage; the view is hidden when there
     * are no pages.
     */
    public void setMatrixImageView(MatrixImageView mMatrixImage) {
        this.mMatrixImage = mMatrixImage;
        if (getImageTotalCount() == 0) {
            this.mMatrixImage.setVisibility(View.INVISIBLE);
        } else {
            this.mMatrixImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The flow view starts hidden and is shown only while flowNextPageMove runs.
     */
    public void setFlowImageView(FlowImageView flowImage) {
        this.mFlowImage = flowImage;
        this.mFlowImage.setVisibility(View.INVISIBLE);
    }

    /**
     * The curl view starts hidden; startFlipAnimation shows it and endFlipAndTransAnimation hides
     * it again.
     */
    public void setTransImageView(TransImageView transImageView) {
        this.mTransImageView = transImageView;
        this.mTransImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * This only hides the label for an empty source; it does not show it otherwise.
     */
    public void setPageIndexTextView(TextView pageIndex) {
        this.mPageIndex = pageIndex;
        if (getImageTotalCount() == 0) {
            this.mPageIndex.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only archives set the quality text here; for folders it is set later by setPageIndexString.
     */
    public void setResolutionTextView(TextView sampleText) {
        this.mResolutionText = sampleText;
        if (Utilities.isAchiveFile(mFileName)) {
            int sampleSize = mAchiveMgr.getSampleSize();
            if (sampleSize == 1) {
                this.mResolutionText.setText("Quality:High");
            } else {
                this.mResolutionText.setText("Quality:Low");
            }
        }
    }

    /**
     * Shows the no-image message, formatted with the file name, when the source has no pages, and
     * hides the label otherwise.
     */
    public void setNoImageTextView(TextView text) {
        this.mNoImageMsg = text;
        if (getImageTotalCount() == 0) {
            String msg = mContext.getResources().getString(R.string.no_image_in_achive, mFileName);
            this.mNoImageMsg.setText(msg);
            this.mNoImageMsg.setSelected(true);
            this.mNoImageMsg.setVisibility(View.VISIBLE);
        } else {
            this.mNoImageMsg.setVisibility(View.GONE);
        }
    }

    /**
     * When animation is on and a live page exists, copies the page into the flow view and starts
     * its move from the given point. The speed comes from the matrix view's width, and the matrix
     * view stays hidden until flowImageViewMoveEnd. The side becomes A for a forward move
     * left-to-right or a backward move right-to-left, and B for the other two cases.
     */
    public void flowNextPageMove(int message, float[] point) {
        Logs.e("flowNextPageMove=====");
        if (mTransAni == false) {
            return;
        }

        if (mOriginBitmap == null) {
            Toast.makeText(mContext, R.string.msg_not_load_next_page, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mOriginBitmap.isRecycled()) {
            Toast.makeText(mContext, R.string.msg_not_load_next_page, Toast.LENGTH_SHORT).show();
            return;
        }
        mFlowImage.setImageBitmap(mOriginBitmap);
        int aniSpeed = Utilities.getAniSpeed(mMatrixImage.getWidth());
        mFlowImage.openFlowImageView(point, message, aniSpeed);
        mMatrixImage.setVisibility(View.INVISIBLE);

        if (message == GO_NEXT) {
            if (mRightToLeft) {
                mPageSide = ComicViewActivity.PAGE_SIDE_B;
            } else {
                mPageSide = ComicViewActivity.PAGE_SIDE_A;
            }
        } else {
            if (mRightToLeft) {
                mPageSide = ComicViewActivity.PAGE_SIDE_A;
            } else {
                mPageSide = ComicViewActivity.PAGE_SIDE_B;
            }
        }
        setPageIndexString(mPageSide);
    }

    /**
     * Counterpart of flowNextPageMove, called when the flow move ends.
     */
    public void flowImageViewMoveEnd() {
        Logs.e("flowImageViewMoveEnd=====");
        mMatrixImage.setVisibility(View.VISIBLE);
        mFlowImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Saves the reading state as a ReadFileInfo: path, name, invert flag, position and total as
     * strings, and the current date. Archives are counted by path and name, but folders by path
     * alone, so a folder keeps one record whichever image is open. An existing record is updated;
     * otherwise a new one is added.
     */
    private void procDBRecentReadFile() {
        int recordCnt;
        ReadFileInfo info = new ReadFileInfo();
        info.setmPathName(mPathName);
        info.setmFileName(mFileName);
        info.setmInvert_color(mInvertColor);

        //recent status update
        if (Utilities.isAchiveFile(mFileName)) {
            // An archive name without a manager saves nothing.
            if (mAchiveMgr == null) {
                return;
            }
            info.setmPosition(String.valueOf(mAchiveMgr.getCurrntIndex()));
            info.setmTotalCnt(String.valueOf(mAchiveMgr.getTotalCount()));
        } else {
            // In a folder at index 3 of 12 files, the position is "3" and the total is "12".
            info.setmPosition(current_file_idx.toString());
            info.setmTotalCnt(String.valueOf(mFileList.size()));
        }
        info.setmReadDate(Utilities.getCurrentDate(true));

        if (Utilities.isAchiveFile(mFileName)) {
            recordCnt = ComicDBHelper.getCountZipTxtRecentFile(mContext, mPathName, mFileName);
        } else {
            recordCnt = ComicDBHelper.getCountImgRecentFile(mContext, mPathName);
        }

        if (recordCnt > 0) {
            if (Utilities.isAchiveFile(mFileName)) {
                ComicDBHelper.updateZipTxtFileRecentReadFile(mContext, info);
            } else {
                ComicDBHelper.updateImgFileRecentReadFile(mContext, info);
            }
        } else {
            ComicDBHelper.addRecentRead(mContext, info);
        }
    }

    /**
     * Needs the matrix view to be set first; the label is redrawn with the new arrow.
     */
    public void setReadRightToLeft(boolean isRight) {
        mRightToLeft = isRight;
        mMatrixImage.setReadRightToLeft(mRightToLeft);
        setPageIndexString(mPageSide);
    }

    public void setTransAnimation(boolean ani) {
        mTransAni = ani;
    }

    /**
     * Builds the page label from the 1-based index, the side for spreads and the total. A single
     * page at index 4 of 20 read left-to-right gives " 5(20)  ▷▷▷ ". A spread read right-to-left
     * gives "◁◁◁  5-" plus the side plus "(20) ".
     */
    public void setPageIndexString(String pageSide) {
        String page =null;
        String front = "";
        String rear = "";
        String back = "";

        // Single pages drop the side entirely; spreads join the number and the side with "-".
        if (mPageCnt == 1) {
            pageSide = "";
        } else {
            front = "-";
        }
        back = " ";
        Logs.e("setPageIndexString mRightToLeft:" + mRightToLeft);
        if (mRightToLeft) {
            rear = "◁◁◁  ";
        } else {
            rear = " ";
        }

        if (Utilities.isAchiveFile(mFileName)) {
            page = rear + (mAchiveMgr.getCurrntIndex() + 1);
        } else {
            page = rear + (current_file_idx + 1);
        }

        String contents = page + front + pageSide + "(" + getImageTotalCount() + ")";
        //RTL
        if (!mRightToLeft) {
            contents = contents + "  ▷▷▷";
        }
        //RTL
        contents += back;
        mPageIndex.setText(contents);

        // A sample size of 1 shows as high quality; any other value shows as low.
        if (mResolutionText != null) {
            int sampleSize;
            if (Utilities.isAchiveFile(mFileName)) {
                sampleSize = mAchiveMgr.getSampleSize();
            } else {
                sampleSize = mSampleSize;
            }
            if (sampleSize == 1) {
                mResolutionText.setText("Quality:High");
            } else {
                mResolutionText.setText("Quality:Low");
            }
        }
    }

    /**
     * Returns the archive's page count or the number of listed files, depending on the current
     * name.
     */
    public Integer getImageTotalCount() {
        if (Utilities.isAchiveFile(mFileName)) {
            return mAchiveMgr.getTotalCount();
        } else {
            return mFileList.size();
        }
    }

    /**
     * Jumps straight to a page. For folders the index must lie within mFileList. The view and
     * label are refreshed whatever getDecodeBitmap returns.
     */
    public void setMovePageIndex(Integer index) {
        if (Utilities.isAchiveFile(mFileName)) {
            mAchiveMgr.setNewAchiveFileIndex(index);
        } else {
            current_file_idx = index;
            mFileName = mFileList.get(current_file_idx);
        }
        getDecodeBitmap();
        Utilities.recycleBitmap(mMatrixImage);
        mMatrixImage.setNewImageBMP();
        mMatrixImage.invalidate();
        setPageIndexString(mPageSide);
    }

    public Bitmap getOriginalBitmap() {
        return mOriginBitmap;
    }

    public String getCurrentFileName() {
        return mFileName;
    }

    /**
     * For "/sdcard/comics/vol2" this returns "vol2"; a path without any slash is returned whole,
     * since -1 + 1 is 0.
     */
    public String getCurrentFolderName() {
        int slashIndex = mPathName.lastIndexOf("/");

        return mPathName.substring(slashIndex + 1, mPathName.length());
    }

    /**
     * Opens the archive at the given list index: a progress dialog shows during the switch,
     * AcvFileMgr loads the archive in the background, and the first page is decoded on the UI
     * thread. It needs mActivity to be a ComicViewActivity. doInBackground returns false every
     * time, and onPostExecute does not read the value.
     */
    public class NewAchiveFileOpenTask extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((ComicViewActivity)mActivity).showProgressDialog();
        }
        @Override
        protected Boolean doInBackground(Integer... params) {
            int index = params[0];

            mAchiveMgr.goNextAchiveFile(mFileList.get(index));
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isOk) {
            super.onPostExecute(isOk);

            ((ComicViewActivity)mActivity).dismissProgressDialog();

            // An archive with no images hides the page, flow and index views and shows the
            // no-image message instead.
            if (getImageTotalCount() > 0) {
                if (getDecodeBitmap()) {
                    Utilities.recycleBitmap(mMatrixImage);
                    mMatrixImage.setNewImageBMP();
                    mMatrixImage.setVisibility(View.VISIBLE);
                    mPageSide = ComicViewActivity.PAGE_SIDE_A;
                    setPageIndexString(mPageSide);
                    // goNextPage advanced current_file_idx before starting this task, so index - 1
                    // is the archive just finished, and its recent record is removed.
                    ComicDBHelper.deleteRecentReadFile(mContext, mPathName, mFileList.get(current_file_idx-1));
                    Toast.makeText(mContext, mFileName, Toast.LENGTH_LONG).show();
                }
            } else {
                mMatrixImage.setVisibility(View.INVISIBLE);
                mFlowImage.setVisibility(View.INVISIBLE);
                mPageIndex.setVisibility(View.INVISIBLE);
                String msg = mContext.getResources().getString(R.string.no_image_in_achive, mFileName);
                mNoImageMsg.setText(msg);
                mNoImageMsg.setSelected(true);
                mNoImageMsg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the outgoing-page image for the curl. It is skipped when animation is off, colors are
     * inverted, hardware acceleration is off in preferences, there is no live page, the view is
     * landscape, or the scaled page is taller than the view minus the ad area. The crop uses the
     * view's current matrix so the copy matches the on-screen scale. For spreads it crops the half
     * being left: right for forward left-to-right, left for forward right-to-left, and the reverse
     * for backward moves.
     */
    private boolean makePageCurlFrontBitmap(int direction) {
        if (!mTransAni) {
            return false;
        }
        if (mInvertColor == 1) {
            return false;
        }
        if(Preference.getHardwareAccelator(mContext) == false) {
            return false;
        }
        if (mOriginBitmap == null) {
            return false;
        }
        if (mOriginBitmap.isRecycled()) {
            return false;
        }
        int width = mMatrixImage.getWidth();
        int height = mMatrixImage.getHeight();
        // With a view height of 1800 and an ad area of 150, the limit is 1650, so a page scaled to
        // 1700 gets no curl.
        int adsHeight = (int)mContext.getResources().getDimension(R.dimen.ads_area_height);
        int screenheight = height - adsHeight;

        if (width > height) {
            return false;
        }
        float[] values = mMatrixImage.getValueOfMatrix();
        int bmpHeight = (int)(mOriginBitmap.getHeight() * values[Matrix.MSCALE_Y]);

        if (bmpHeight > screenheight) {
            return false;
        }

        bmpHeight = (int)(mOriginBitmap.getHeight() * values[Matrix.MSCALE_Y]);

        Matrix matrix = new Matrix();
        matrix.setValues(values);
        Utilities.recycleBitmap(mPCFrontBitmap);

        if (bmpHeight <= height) {
            try {
                if (mPageCnt == 1) {
                    mPCFrontBitmap = Bitmap.createBitmap(mOriginBitmap, 0, 0,
                            mOriginBitmap.getWidth(),
                            mOriginBitmap.getHeight(),
                            matrix, false);
                } else {
                    if (direction == GO_NEXT) {
                        if (!mRightToLeft) {
                            // For a 1600-pixel spread the crop starts at x 800 and is 800 wide,
                            // which is the right half.
                            mPCFrontBitmap = Bitmap.createBitmap(mOriginBitmap, mOriginBitmap.getWidth()/2, 0,
                                    mOriginBitmap.getWidth()/2, mOriginBitmap.getHeight(), matrix, false);
                        } else {
                            mPCFrontBitmap = Bitmap.createBitmap(mOriginBitmap, 0, 0,
                                    mOriginBitmap.getWidth()/2, mOriginBitmap.getHeight(), matrix, false);
                        }
                    } else {
                        if (!mRightToLeft) {
                            mPCFrontBitmap = Bitmap.createBitmap(mOriginBitmap, 0, 0,
                                    mOriginBitmap.getWidth() / 2, mOriginBitmap.getHeight(), matrix, false);
                        } else {
                            mPCFrontBitmap = Bitmap.createBitmap(mOriginBitmap, mOriginBitmap.getWidth() / 2, 0,
                                    mOriginBitmap.getWidth() / 2, mOriginBitmap.getHeight(), matrix, false);
                        }
                    }
                }
            } catch (OutOfMemoryError e) {
                Logs.e("makePageCurlFrontBitmap - OutOfMemoryError");
                Utilities.recycleBitmap(mPCFrontBitmap);
                return false;
            }
        }

        if (mPCFrontBitmap == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds the incoming-page image from the newly decoded page, using the half opposite to the
     * one the front crop took: left for forward left-to-right, right for forward right-to-left,
     * and the reverse for backward moves. Within this class it runs only after a successful front
     * build, which already checked the animation settings.
     */
    private boolean makePageCurlBackBitmap(int direction) {
        if (mOriginBitmap == null) {
            return false;
        }
        if (mOriginBitmap.isRecycled()) {
            return false;
        }
        int width = mMatrixImage.getWidth();
        int height = mMatrixImage.getHeight();

        if (width > height) {
            return false;
        }

        float[] values = mMatrixImage.getValueOfMatrix();
        int bmpHeight = (int)(mOriginBitmap.getHeight() * values[Matrix.MSCALE_Y]);

        // The previous back bitmap is released before a new one is created.
        Utilities.recycleBitmap(mPCBackBitmap);

        Matrix matrix = new Matrix();
        matrix.setValues(values);

        if (bmpHeight <= height) {
            try {
                Logs.e("makePageCurlBackBitmap mPageCnt :"+ mPageCnt);
                if (mPageCnt == 1) {
                    mPCBackBitmap = Bitmap.createBitmap(mOriginBitmap, 0, 0,
                            mOriginBitmap.getWidth(), mOriginBitmap.getHeight(), matrix, false);
                } else {
                    if (direction == GO_NEXT) {
                        if (!mRightToLeft) {
                            mPCBackBitmap = Bitmap.createBitmap(mOriginBitmap, 0, 0,
                                    mOriginBitmap.getWidth()/2, mOriginBitmap.getHeight(), matrix, false);
                        } else {
                            mPCBackBitmap = Bitmap.createBitmap(mOriginBitmap, mOriginBitmap.getWidth()/2, 0,
                                    mOriginBitmap.getWidth()/2, mOriginBitmap.getHeight(), matrix, false);
                        }
                    } else {
                        if (!mRightToLeft) {
                            mPCBackBitmap = Bitmap.createBitmap(mOriginBitmap, mOriginBitmap.getWidth() / 2, 0,
                                    mOriginBitmap.getWidth() / 2, mOriginBitmap.getHeight(), matrix, false);
                        } else {
                            mPCBackBitmap = Bitmap.createBitmap(mOriginBitmap, 0, 0,
                                    mOriginBitmap.getWidth() / 2, mOriginBitmap.getHeight(), matrix, false);
                        }
                    }
                }
            }catch (OutOfMemoryError e) {
                Logs.e("makePageCurlBackBitmap - OutOfMemoryError");
                Utilities.recycleBitmap(mPCBackBitmap);
                return false;
            }
        }

        if (mPCBackBitmap == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Hands both curl bitmaps to the curl view and swaps it in place of the matrix view;
     * endFlipAndTransAnimation swaps them back. If either bitmap is missing, nothing runs.
     */
    private void startFlipAnimation(int direction) {
        if ((mPCFrontBitmap == null) || (mPCBackBitmap == null)){
            return;
        }

        // way is CLICK_RIGHT for forward left-to-right and backward right-to-left, and CLICK_LEFT for
        // the other two cases.
        int way = CLICK_RIGHT;
        if (mRightToLeft) {
            if(direction == GO_NEXT) {
                way = CLICK_LEFT;
            }
        } else {
            if(direction != GO_NEXT) {
                way = CLICK_LEFT;
            }
        }
        // The animation speed comes from the matrix view's width, as in flowNextPageMove.
        int aniSpeed = Utilities.getAniSpeed(mMatrixImage.getWidth());

        mTransImageView.startTransImage(mPCFrontBitmap, mPCBackBitmap, way, aniSpeed);
        mTransImageView.setVisibility(View.VISIBLE);
        mMatrixImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Called when the curl animation ends; it restores the matrix view and releases both curl
     * bitmaps.
     */
    public void endFlipAndTransAnimation() {
        mMatrixImage.setVisibility(View.VISIBLE);
        mTransImageView.setVisibility(View.INVISIBLE);
        mTransImageView.stopTransImage();

        Utilities.recycleBitmap(mPCFrontBitmap);
        Utilities.recycleBitmap(mPCBackBitmap);
    }

    /**
     * Reads the auto-flip switch, which defaults to off.
     */
    public boolean isNowAutoFlip() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        return settings.getBoolean("auto_flip", false);
    }

    /**
     * Schedules the first automatic turn after the configured number of seconds, or
     * Utilities.AUTOFLIP_DEFAULT_SEC if none is set. Each call posts another chain, so restarting
     * goes through resetAutoFlipHandler, which removes the pending one first.
     */
    public void StartAutoFlip() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (settings.getBoolean("auto_flip", false)) {
            mAutoFilpSec = settings.getInt("auto_flip_sec", Utilities.AUTOFLIP_DEFAULT_SEC);
            mAutoFlipHandler.postDelayed(mAutoFlipRunnable, mAutoFilpSec * 1000); // execute every  seconds
        }
    }

    /**
     * Removing the pending post stops the auto-flip loop, because each run schedules the next.
     */
    public void removeCallbackAutoFlipHandler() {

        try {
            mAutoFlipHandler.removeCallbacks(mAutoFlipRunnable);
        } catch (Exception e) {
            Logs.printException(e);
        }
    }

    /**
     * Restarts the loop so that a changed interval takes effect, but only while auto flip is
     * enabled.
     */
    public void resetAutoFlipHandler() {
        if(isNowAutoFlip()) {
            removeCallbackAutoFlipHandler();
            StartAutoFlip();
        }
    }

    /**
     * Invert-color flag, saved with the recent-read record; the value 1 turns off the curl
     * animation.
     */
    public int getmInvertColor() {
        return mInvertColor;
    }

    public void setmInvertColor(int mInvertColor) {
        this.mInvertColor = mInvertColor;
    }
}
