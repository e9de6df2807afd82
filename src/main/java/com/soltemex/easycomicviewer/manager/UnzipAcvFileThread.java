/*
 * Extracts a zip-format comic archive on a background thread into a new folder beside it,
 * reporting progress to a Handler. The constructor picks and creates the output folder before the
 * thread starts. run() then walks the entries, skips any whose path leaves that folder, creates
 * parent directories, copies each file and sends an update with the running count. stopUnzip()
 * sets a volatile flag that both the entry loop and the byte-copy loop check, and an end message
 * with the count and output path follows once run() finishes.
 */
package com.soltemex.easycomicviewer.manager;

import android.os.Handler;
import android.os.Message;

import com.soltemex.easycomicviewer.utils.Utilities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipException;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class UnzipAcvFileThread extends Thread {

    public static final int HANDLER_UNZIP_UPDATE = 0;
    public static final int HANDLER_UNZIP_END = 1;

    private Handler handler;
    /**
     * Written by stopUnzip() from another thread and read in the loops of run() and
     * copyInputStream(), so it is volatile to make the change visible without locking.
     */
    private volatile boolean mStopUnzip;

    private String currentFolderName;
    private String currentFileName;
    private File archiveFile;
    private String newFolderName;
    private String mUnzipNewPath;

    private int unzipCnt = 0;

    public UnzipAcvFileThread(Handler handler, String currendFolder, String currentFileName) {
        this.handler=handler;
        mStopUnzip = false;
        this.currentFolderName=currendFolder;
        this.currentFileName=currentFileName.trim();


        archiveFile = new File(this.currentFolderName + File.separator + this.currentFileName);

        // "book.acv" gives idx 4 and the folder name "book"; a name with no dot or a leading dot
        // (idx -1 or 0) instead gets "_" plus a date string from Utilities with any '/' removed.
        int idx = this.currentFileName.indexOf(".");
        if(idx > 0)
            newFolderName = this.currentFileName.substring(0, idx);
        else
            newFolderName = this.currentFileName + "_" + Utilities.getCurrentDate(false).replace("/", "");

        File newFolder = new File(this.currentFolderName + File.separator + newFolderName);

        // If "book" is already a directory, this tries "book_0" through "book_99" and keeps the
        // first free one; when all 100 exist, newFolderName stays "book" and no folder is created
        // here.
        if(newFolder.exists() && newFolder.isDirectory()){
            for(int i=0;i<100;i++){
                newFolder = new File(this.currentFolderName + File.separator + newFolderName+"_"+i);
                if (!(newFolder.exists() && newFolder.isDirectory())){
                    newFolder.mkdir();
                    newFolderName += "_"+i;
                    break;
                }
            }
        } else {
            newFolder.mkdir();
        }
    }


    @Override
    public void run() {
        ZipFile zipFile = null;
        sendHandlerMsg(HANDLER_UNZIP_UPDATE, unzipCnt);

        try {
            try {
                // Entry names are decoded as EUC-KR; if opening fails, mUnzipNewPath stays null,
                // so the end message carries no path.
                zipFile = new ZipFile(archiveFile, "EUC-KR");

                Enumeration<ZipEntry> files = zipFile.getEntries();
                ZipEntry entry = null;
                String currentFile = null;
                mUnzipNewPath = archiveFile.getParent() + File.separator + newFolderName + File.separator;

                while (files.hasMoreElements() && !mStopUnzip) {
                    entry = files.nextElement();
                    currentFile = entry.getName();

                    // The canonical-path check rejects entries such as "../a.jpg" that would
                    // resolve outside the output folder.
                    if (!isInsideUnzipPath(currentFile)) {
                        System.err.println("Skipping entry outside extraction folder: " + currentFile);
                        continue;
                    }

                    if (entry.isDirectory()) {
                        System.err.println("Extracting directory: " + currentFile);
                        new File(mUnzipNewPath + currentFile).mkdirs();
                        continue;
                    }

                    String[] pathParts;
                    try {
                        pathParts = currentFile.split(File.separator);
                    } catch (Exception e) {
                        pathParts = currentFile.split("\\\\");
                    }
                    // All parts but the last are joined back into a parent path, e.g.
                    // "ch1/p01.jpg" gives "ch1/", which is created before the file is written.
                    if (pathParts.length > 1) {
                        String pre = "";
                        for (int i = 0; i < pathParts.length - 1; i++) {
                            pre += pathParts[i] + File.separator;
                        }
                        String toNewfolder = mUnzipNewPath + pre;
                        File newFolder = new File(toNewfolder);
                        if (!newFolder.exists())
                            newFolder.mkdirs();
                    }

                    System.out.println("Extracting File: " + currentFile);
                    copyInputStream(zipFile.getInputStream(entry), new BufferedOutputStream(new FileOutputStream(mUnzipNewPath + currentFile)));

                    // A stop request can cut copyInputStream short, so the partly written file is
                    // deleted and the loop ends without counting it.
                    if(mStopUnzip){
                        File tmpFile = new File(mUnzipNewPath + currentFile);
                        if(tmpFile.exists())
                            tmpFile.delete();
                        break;
                    }

                    unzipCnt++;
                    sendHandlerMsg(HANDLER_UNZIP_UPDATE, unzipCnt);

                }
            } catch (ZipException e) {
                e.printStackTrace();
                // Zip and IO failures, like any other exception, still send HANDLER_UNZIP_END.

            }  catch (IOException e) {
                e.printStackTrace();

            } finally {

                if (zipFile != null) {
                    try {
                        zipFile.close();

                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                }
            }
        } catch (Exception e) {
            // 그 외 예외는 무시하고 종료 메시지를 보낸다.
        }

        sendHandlerMsg(HANDLER_UNZIP_END, unzipCnt);
    }


    private boolean isInsideUnzipPath(String entryName) throws IOException {
        // The trailing separator stops a sibling such as "book2" from passing the prefix test
        // against "book"; e.g. base "/sdcard/c/book/" and entry "../a.jpg" resolve to
        // "/sdcard/c/a.jpg", which is rejected.
        String base = new File(mUnzipNewPath).getCanonicalPath() + File.separator;
        String target = new File(mUnzipNewPath + entryName).getCanonicalPath();
        return target.startsWith(base);
    }

    /**
     * 입력 스트림을 출력 스트림으로 복사(추출)한 후 두 스트림을 닫는다.
     */
    private void copyInputStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];

        int len;
        try {
            // Copies 1024-byte chunks until read returns -1 at the end of the entry or a stop is
            // requested.
            while((len = in.read(buffer)) >= 0 && !mStopUnzip) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }




    /**
     * arg1 always holds the count; only an end message gets obj set, to the output path ending in
     * a separator, and only when that path was assigned.
     */
    private void sendHandlerMsg(int what, int cnt){
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = cnt;
        if(what == HANDLER_UNZIP_END){
            if(mUnzipNewPath != null && mUnzipNewPath.length() > 0)
                msg.obj = mUnzipNewPath;
        }
        handler.sendMessage(msg);
    }


    /**
     * Only sets the flag; the running thread notices it at the next chunk or entry and still sends
     * the end message.
     */
    public void stopUnzip() {
        mStopUnzip = true;
    }
}
