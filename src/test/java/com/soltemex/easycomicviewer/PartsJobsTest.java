/*
 * Calls the parts beneath the viewer directly: ComicDBHelper's recent-read and bookmark rows and
 * its handling of older database versions, AdsController7's banner lifecycle, FileManager's file
 * helpers, and AcvFileMgr's entry count, page decoding and release of the archives it opens. Every
 * call uses the application context c, and each test checks results through return values, the
 * database or the files left on disk.
 */
package com.soltemex.easycomicviewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.soltemex.easycomicviewer.manager.AcvFileMgr;
import com.soltemex.easycomicviewer.readfile.ReadFileInfo;
import com.soltemex.easycomicviewer.txtviewer.BookmarkInfo;
import com.soltemex.easycomicviewer.utils.FileManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartsJobsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final Context c = RuntimeEnvironment.getApplication();

	/**
	 * A 4×3 solid red PNG, small enough to check its width and a pixel exactly.
	 */
	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap b = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test public void J30_recentAndBookmarkRows() throws Exception {
		// The arguments are path, file name, position, total, read date and inversion flag, in the
		// order the getters below read them back.
		ComicDBHelper.addRecentRead(c, new ReadFileInfo("/a", "b.zip", "3", "10", "2026/01/01 10:00:00", 0));
		ComicDBHelper.addRecentRead(c, new ReadFileInfo("/img", "1.jpg", "0", "5", "2026/01/02 10:00:00", 0));
		// Archive and text rows are counted by path and name; image rows are counted by path
		// alone.
		assertEquals(1, ComicDBHelper.getCountZipTxtRecentFile(c, "/a", "b.zip"));
		assertEquals(1, ComicDBHelper.getCountImgRecentFile(c, "/img"));
		// The update passes null as the total, and the row keeps 10, as the check below shows.
		ComicDBHelper.updateZipTxtFileRecentReadFile(c, new ReadFileInfo("/a", "b.zip", "7", null, "2026/01/03 10:00:00", 1));
		// The image row, matched by its path, takes the new file name 2.jpg and position 1.
		ComicDBHelper.updateImgFileRecentReadFile(c, new ReadFileInfo("/img", "2.jpg", "1", null, "2026/01/01 09:00:00", 0));
		ReadFileInfo r = ComicDBHelper.getRecentFileInfo(c, "/a", "b.zip");
		assertEquals("7/10/2026/01/03 10:00:00/1", r.getmPosition() + "/" + r.getmTotalCnt() + "/" + r.getmReadDate() + "/" + r.getmInvert_color());
		List<ReadFileInfo> all = ComicDBHelper.getAllRecentFileInfo(c);
		// The list is newest first by read date: b.zip, read on the 3rd, comes before the image
		// row, re-dated to the 1st.
		assertEquals("b.zip", all.get(0).getmFileName());
		assertEquals("2.jpg 1", all.get(1).getmFileName() + " " + all.get(1).getmPosition());
		assertEquals(1, ComicDBHelper.deleteRecentReadFile(c, "/a", "b.zip"));
		assertNull(ComicDBHelper.getRecentFileInfo(c, "/a", "b.zip"));
		assertEquals(1, ComicDBHelper.getAllRecentFileInfo(c).size());
		ComicDBHelper.deleteRecentReadFileAll(c);
		assertTrue(ComicDBHelper.getAllRecentFileInfo(c).isEmpty());

		BookmarkInfo b = new BookmarkInfo();
		b.setPath_name("/t");
		b.setFile_name("x.txt");
		b.setPosition(100);
		b.setLine_text("first");
		assertTrue(ComicDBHelper.addBookmark(c, b) > 0);
		// The second bookmark is made over a second later; the list returns it first.
		Thread.sleep(1100);
		b.setPosition(200);
		// The count matches the position too: before the row with position 200 exists, it is 0.
		assertEquals(0, ComicDBHelper.getCountBookmarkInfo(c, b));
		ComicDBHelper.addBookmark(c, b);
		assertEquals(1, ComicDBHelper.getCountBookmarkInfo(c, b));
		List<BookmarkInfo> list = ComicDBHelper.getBookmarkInfoList(c, b);
		assertEquals("200 100 first", list.get(0).getPosition() + " " + list.get(1).getPosition() + " " + list.get(1).getLine_text());
		assertEquals(1, ComicDBHelper.deleteBookmark(c, list.get(0).getId()));
		// By then only the first bookmark is left, so deleting all for the file removes one row.
		assertEquals(1, ComicDBHelper.deleteBookmarkAll(c, "/t", "x.txt"));
		assertTrue(ComicDBHelper.getBookmarkInfoList(c, b).isEmpty());
	}

	@Test public void upgradeVersion1And2KeepsRows() {
		// Builds the database file by hand, first as version 1 without invert_color and then as
		// version 2 with it, and with no bookmark table. The helper must open it, keep the row,
		// store inversion and take bookmarks.
		File f = c.getDatabasePath("comicviewer.db");
		f.getParentFile().mkdirs();
		for (int v = 1; v <= 2; v++) {
			// Removes the previous round's file, so each version starts from an empty database.
			c.deleteDatabase("comicviewer.db");
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
			db.execSQL("CREATE TABLE recent_read (_id INTEGER PRIMARY KEY,path_name TEXT,file_name TEXT,position TEXT,total_cnt TEXT,read_date TEXT"
					+ (v == 2 ? ",invert_color INTEGER DEFAULT 0)" : ")"));
			ContentValues row = new ContentValues();
			row.put("path_name", "/a");
			row.put("file_name", "b.zip");
			row.put("position", "4");
			db.insert("recent_read", null, row);
			// The stored version is what SQLiteOpenHelper compares with its own, so it decides
			// which upgrade steps run.
			db.setVersion(v);
			db.close();
			assertEquals("4", ComicDBHelper.getRecentFileInfo(c, "/a", "b.zip").getmPosition());
			ComicDBHelper.updateZipTxtFileRecentReadFile(c, new ReadFileInfo("/a", "b.zip", "5", null, "d", 1));
			assertEquals(1, ComicDBHelper.getRecentFileInfo(c, "/a", "b.zip").getmInvert_color());
			BookmarkInfo b = new BookmarkInfo();
			b.setPath_name("/a");
			b.setFile_name("b.zip");
			assertTrue(ComicDBHelper.addBookmark(c, b) > 0);
			assertEquals(1, ComicDBHelper.getBookmarkInfoList(c, b).size());
		}
	}

	@Test public void J31_bannerInLayoutSurvivesLifecycle() {
		FrameLayout layout = new FrameLayout(c);
		// A placeholder child; after startAdview the layout holds the ad view only.
		layout.addView(new View(c));
		// Destroying a controller that never started, and pausing or resuming before start, must
		// not throw.
		new AdsController7(c).destroyAdview();
		AdsController7 ads = new AdsController7(c);
		ads.pauseAdview();
		ads.resumAdview();
		ads.startAdview(c, layout);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, layout.getChildCount());
		assertEquals(Define.ADS_UNIT_ID, ((AdView) layout.getChildAt(0)).getAdUnitId());
		ads.pauseAdview();
		ads.resumAdview();
		ads.destroyAdview();
		// Destroying the ad view takes it out of the layout.
		assertEquals(0, layout.getChildCount());
		// The stored unit id is used by controllers created after it is set.
		AdsController7.setAdmobID(c, "ca-app-pub-1/2");
		new AdsController7(c).startAdview(c, layout);
		assertEquals("ca-app-pub-1/2", ((AdView) layout.getChildAt(0)).getAdUnitId());
	}

	@Test public void J33_fileHelpers() throws Exception {
		String d = tmp.getRoot() + "/d";
		FileManager.makeDir(d);
		FileManager.createFile(d, "a.txt");
		assertTrue(new File(d, "a.txt").isFile());
		assertTrue(FileManager.renameFile(d, "a.txt", "b.txt"));
		assertFalse(new File(d, "a.txt").exists());
		assertTrue(FileManager.writeTextToFile(c, d, "b.txt", "hello"));
		assertTrue(FileManager.moveFile(d + "/b.txt", d + "/c.txt"));
		assertFalse(new File(d, "b.txt").exists());
		assertEquals("hello", Files.readString(new File(d, "c.txt").toPath()));
		// BitmapFactory reads the PNG bytes back into a bitmap for bitmapToFile to write.
		Bitmap bmp = BitmapFactory.decodeByteArray(png(), 0, png().length);
		assertTrue(FileManager.bitmapToFile(bmp, d + "/p.png", Bitmap.CompressFormat.PNG, 100));
		Bitmap back = BitmapFactory.decodeFile(d + "/p.png");
		assertEquals(4, back.getWidth());
		assertEquals(Color.RED, back.getPixel(2, 1));
	}

	@Test public void fileHelperFailuresAndOverwrites() throws Exception {
		String d = tmp.getRoot().getPath();
		// makeDir does not create missing parents, so neither x nor x/y exists afterwards.
		FileManager.makeDir(d + "/x/y");
		assertFalse(new File(d, "x").exists());
		assertFalse(FileManager.writeTextToFile(c, d + "/x/y", "t.txt", "a"));
		assertFalse(FileManager.renameFile(d, "none", "n2"));
		assertFalse(FileManager.moveFile(d + "/none", d + "/n2"));
		assertTrue(FileManager.writeTextToFile(c, d, "t.txt", "long text"));
		// The shorter text written over the longer one succeeds.
		assertTrue(FileManager.writeTextToFile(c, d, "t.txt", "new"));
		assertTrue(FileManager.writeTextToFile(c, d, "u.txt", "other"));
		// Moving onto an existing file replaces it, so t.txt ends up holding "other".
		assertTrue(FileManager.moveFile(d + "/u.txt", d + "/t.txt"));
		assertEquals("other", Files.readString(new File(d, "t.txt").toPath()));
	}

	/** The files under dir that this process holds open. */
	private static List<String> openUnder(File dir) {
		List<String> open = new ArrayList<>();
		// On Linux, each entry under /proc/self/fd is a link to a file the process has open; the
		// link's target is its path.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				String target = Files.readSymbolicLink(fd.toPath()).toString();
				// A plain prefix test on the path string.
				if (target.startsWith(dir.getPath())) {
					open.add(target);
				}
			} catch (IOException e) {
				// The descriptor closed while the list was read.
			}
		}
		return open;
	}

	@Test public void entryCountAndClearMemory() throws Exception {
		File zip = tmp.newFile("c.zip");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String n : new String[] { "dir/", "dir/1.png", "2.png", "note.txt" }) {
				z.putNextEntry(new ZipEntry(n));
				if (!n.endsWith("/")) z.write(png());
			}
		}
		RarFixture.write(tmp.newFile("c.cbr"), new String[] { "1.png", "2.png", "a.txt" }, new byte[][] { png(), png(), {1} });
		String d = tmp.getRoot().getPath();
		// The count covers every entry, including the folder entry and the .txt entry, not just
		// pages: 4 for the zip and 3 for the cbr. A missing archive gives 0 whatever its
		// extension.
		assertEquals(4, AcvFileMgr.getEntryCount(d, "c.zip"));
		assertEquals(3, AcvFileMgr.getEntryCount(d, "c.cbr"));
		assertEquals(0, AcvFileMgr.getEntryCount(d, "none.zip"));
		assertEquals(0, AcvFileMgr.getEntryCount(d, "none.rar"));
		// Counts, checks, page decodes and a destroyed manager leave no archive open.
		AcvFileMgr.getEntryCount(d, "c.zip");
		AcvFileMgr.getEntryCount(d, "c.cbr");
		AcvFileMgr.checkDoubleAchiveState(c, d, "c.zip");
		new AcvFileMgr(c, d, "c.cbr", 0, 2).getNextBitmap();
		new AcvFileMgr(c, d, "c.zip", 0, 0).DestroyAcvFileMgr();
		// After the counts, the check, a page decode and a destroy, no file under the scratch
		// folder is still held open.
		assertEquals(List.of(), openUnder(tmp.getRoot()));
		AcvFileMgr mgr = new AcvFileMgr(c, d, "c.zip", 0, 1);
		// The decoded page is the 4-pixel-wide PNG.
		Bitmap page = mgr.getAchiveBitmap();
		assertEquals(4, page.getWidth());
		// clearMemory recycles the bitmap it handed out, and the manager then returns null for it.
		mgr.clearMemory();
		assertTrue(page.isRecycled());
		assertNull(mgr.getAchiveBitmap());
	}
}
