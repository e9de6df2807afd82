/*
 * Static helpers for the local file system: creating a directory or an empty file, renaming within
 * one directory, saving a Bitmap as a compressed image, writing a string to a file, and moving a
 * file by copy-then-delete. Each method builds its paths by joining a directory and a name with
 * File.separator. Failures show up as a false return or a printed stack trace, not as a thrown
 * IOException.
 */
package com.soltemex.easycomicviewer.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileManager {
    static final String TAG = "FileManager";

    // 디렉토리 생성
    public static void makeDir(String dir) {

        File folder = new File(dir);

        if(!folder.exists()) {
            // mkdir creates only the last path element. If a parent is missing it returns false,
            // and that result is dropped, so the folder may still not exist afterwards.
            folder.mkdir();
        }

    }

    // 파일 생성
    public static void createFile(String dir, String fileName) {
        File file = new File(dir + File.separator + fileName);

        try {
            if(!file.exists()) {
                // createNewFile needs the directory to exist already; an IOException, for example
                // from a missing dir, is only printed.
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 파일 이름 바꾸기
    public static boolean renameFile(String dir, String oldName, String newName) {

        boolean rename = false;
        File oldFile = new File(dir + File.separator + oldName);
        File newFile = new File(dir + File.separator + newName);
        if( oldFile.exists()) {
            // Stays false when oldName is absent or renameTo refuses. Both names share dir, so
            // this renames in place rather than moving between folders.
            rename = oldFile.renameTo(newFile);
        }
        return rename;
    }


    // 파일을 만들고 비트맵을 압축해 저장한다
    public static boolean bitmapToFile(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality  ) {
        File f = new File(path);
        OutputStream os = null;
        boolean returnResult = false;

        try {
            // The false returned for an existing file is ignored: the FileOutputStream below
            // truncates it, so an image already at path is replaced.
            f.createNewFile();
            os = new FileOutputStream(f);
            // compress writes the encoded image and returns its own success flag. quality is on a
            // 0 to 100 scale, and lossless formats such as PNG ignore it.
            returnResult = bitmap.compress(format, quality, os);


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // os stays null if the stream could not be opened, so close is attempted only on an
            // opened stream.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return returnResult;
    }


    // 파일로 텍스트 쓰기
    public static boolean writeTextToFile(Context context, String path, String fileName, String text) {

        File dirFile = new File(path);

        if (!dirFile.exists()) {
            // Only one directory level is created; a missing parent makes mkdir fail, and the
            // method returns false without writing.
            if (!dirFile.mkdir()) {
                return false;
            }
        }

        File file = new File(path + File.separator + fileName);

        // Deleting first means the file ends up holding exactly text, with none of its old
        // content.
        if(file.exists()) file.delete();
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        try (FileOutputStream fos = new FileOutputStream(file)) {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            fos.write(text.getBytes());
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Returns false when originPath does not exist or the copy throws; in both cases the original
     * is left where it was.
     */
    public static boolean moveFile(String originPath, String destPath) {

        boolean result;
        File originFile = new File(originPath);

        if (originFile.exists()) {

            // 1 MiB copy buffer. Each read may fill less than that, so only length bytes are
            // written per pass.
            byte[] buf = new byte[1024 * 1024];

            // FileOutputStream truncates an existing destination, so a file already at destPath is
            // overwritten. Both streams are closed even when the copy throws.
            try (FileInputStream fis = new FileInputStream(originFile);
                 FileOutputStream fos = new FileOutputStream(destPath)) {
                int length;

                while ((length = fis.read(buf, 0, buf.length)) != -1) {
                    fos.write(buf, 0, length);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // 복사에 실패하면 원본을 지우지 않는다
                return false;
            }

            // result becomes true once the copy finishes, whatever delete returns.
            originFile.delete();
            result = true;
        } else {
            result = false;
        }

        return result;
    }

}
