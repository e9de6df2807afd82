/*
 * Builds a fixed tree under external storage and drives NewFolderOpenActivity through it:
 * browsing, opening files by type, returning a choice to a calling viewer, deleting, picking a
 * font, and unpacking nested archives with AcvFileMgr and UnzipAcvFileThread. Each test starts the
 * browser through start with a caller name, reads rows and the path title from the list adapter,
 * and taps rows by name through click. Work the browser does off the main thread is awaited with
 * until, which idles the main looper between 20 ms sleeps and fails after 10 s.
 */
package com.soltemex.easycomicviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltemex.easycomicviewer.manager.AcvFileMgr;
import com.soltemex.easycomicviewer.manager.UnzipAcvFileThread;
import com.soltemex.easycomicviewer.readfile.ReadFileInfo;
import com.soltemex.easycomicviewer.txtviewer.TXTBookActivity;
import com.soltemex.easycomicviewer.utils.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J08–J12: the file browser (NewFolderOpenActivity) and the unpacking of nested archives. */
@RunWith(RobolectricTestRunner.class)
public class BrowserJobsTest {
	/**
	 * root is the storage folder the browser opens at, dir the Comics folder holding the tree.
	 */
	private File root, dir;

	@Before
	public void files() throws Exception {
		root = Environment.getExternalStorageDirectory();
		dir = new File(root, "Comics");
		new File(dir, "b10").mkdirs();
		// b2 holds only the hidden folder .h, and .hid sits in Comics itself, so the rows and
		// counts show how hidden names are handled.
		new File(dir, "b2/.h").mkdirs();
		new File(dir, ".hid").mkdirs();
		// With null data a small JPEG is written; p2 and p10, like b2 and b10, check number
		// ordering.
		write(new File(dir, "p10.jpg"), null);
		write(new File(dir, "p2.jpg"), null);
		write(new File(dir, "a.txt"), "abc".getBytes());
		write(new File(dir, "x.doc"), "x".getBytes());
		write(new File(dir, "f.ttf"), "font".getBytes());
		// c.zip holds two small JPEGs, making it a plain archive rather than a nested one.
		zip(new File(dir, "c.zip"), "1.jpg", "2.jpg");
	}

	@Test
	public void J08_browseInAndUp() throws Exception {
		// With no recent row the browser opens at the storage root.
		NewFolderOpenActivity a = start("ReadFileListActivity");
		assertEquals(root.getAbsolutePath(), title(a));
		ListView lv = a.findViewById(R.id.listView);
		shadowOf(lv).performItemClick(rows(a).indexOf("Comics"));
		assertEquals(dir.getAbsolutePath(), title(a));
		// Folders come first, then files, each by name with digit runs compared by value (b2
		// before b10, p2 before p10), and .hid is not listed.
		assertEquals(List.of("b2", "b10", "a.txt", "c.zip", "f.ttf", "p2.jpg", "p10.jpg", "x.doc"), rows(a));
		// b2's only entry is the hidden .h, yet its row reads 1 Items; a.txt's three bytes read
		// 3B.
		assertEquals("1 Items", text(lv, 0, R.id.item_cnt));
		assertEquals("3B", text(lv, 2, R.id.item_cnt));
		int[] icons = { R.drawable.folder_icon, R.drawable.folder_icon, R.drawable.ic_file_txt, R.drawable.ic_file_zip,
				R.drawable.ic_font_ttf, R.drawable.image_icon, R.drawable.image_icon, R.drawable.ic_file_notsupport };
		for (int i = 0; i < icons.length; i++) {
			// Building each row with getView reads rows that are not laid out on screen.
			ImageView icon = lv.getAdapter().getView(i, null, lv).findViewById(R.id.item_kind);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		shadowOf(lv).performItemClick(0);
		assertEquals(new File(dir, "b2").getAbsolutePath(), title(a));
		// Back twice goes from b2 to Comics and then to the root.
		a.findViewById(R.id.btn_back).performClick();
		a.findViewById(R.id.btn_back).performClick();
		assertEquals(root.getAbsolutePath(), title(a));
		assertTrue(rows(a).contains("Comics"));

		// With a recent-read row the browser starts in that book's folder.
		ComicDBHelper.addRecentRead(a, new ReadFileInfo(new File(dir, "b10").getAbsolutePath(), "", "0", "1", "2026/12/17", 0));
		assertEquals(new File(dir, "b10").getAbsolutePath(), title(start("ReadFileListActivity")));
	}

	@Test
	public void J09_openFiles() throws Exception {
		// Picked from the list's browser, text opens the text viewer and images and zips the comic
		// viewer, with path and name as extras, and the browser finishes.
		assertEquals(TXTBookActivity.class.getName(), opened(start("ReadFileListActivity"), "a.txt").getComponent().getClassName());
		for (String name : new String[] { "p2.jpg", "c.zip" }) {
			Intent i = opened(start("ReadFileListActivity"), name);
			assertEquals(ComicViewActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(dir.getAbsolutePath(), i.getStringExtra("path_name"));
			assertEquals(name, i.getStringExtra("file_name"));
		}
		// Called from a viewer, the choice goes back as the result.
		NewFolderOpenActivity a = start("ComicViewActivity");
		click(a, "a.txt");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("a.txt", shadowOf(a).getResultIntent().getStringExtra("file_name"));
		a = start("TXTBookActivity");
		click(a, "p2.jpg");
		until(a::isFinishing);
		assertEquals(ComicViewActivity.class.getName(), shadowOf(a).getResultIntent().getComponent().getClassName());

		// An unsupported file shows a toast and the browser stays open.
		a = start("ReadFileListActivity");
		click(a, "x.doc");
		assertFalse(a.isFinishing());
		assertEquals(a.getString(R.string.msg_not_support_file), ShadowToast.getTextOfLatestToast());

		// The menu's system picker: its result opens the file the same way.
		assertTrue(shadowOf(a).clickMenuItem(R.id.action_download));
		// The picker is started for a result; a file URI returned opens a.txt in the text viewer
		// with its folder as path_name.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(dir, "a.txt"))));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(TXTBookActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(dir.getAbsolutePath(), i.getStringExtra("path_name"));
	}

	@Test
	public void J10_nestedZipUnpacked() throws Exception {
		// vol.1.zip holds only inner archives, so opening it asks whether to unpack.
		zip(new File(dir, "vol.1.zip"), "in1.zip", "in2.cbz");
		NewFolderOpenActivity a = start("ReadFileListActivity");
		click(a, "vol.1.zip");
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.msg_double_compress_file), shadowOf(ask).getMessage().toString());
		// Confirming shows a ProgressDialog while unpacking; when it closes the browser lists the
		// new folder vol, the name before the first dot, holding both inner archives.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog prog = (ProgressDialog) ShadowDialog.getLatestDialog();
		until(() -> !prog.isShowing());
		assertEquals(new File(dir, "vol").getAbsolutePath(), new File(title(a)).getAbsolutePath());
		assertEquals(List.of("in1.zip", "in2.cbz"), rows(a));
		assertFalse(a.isFinishing());
	}

	@Test
	public void J11_deleteFileAndFolder() throws Exception {
		NewFolderOpenActivity a = start("ReadFileListActivity");
		click(a, "Comics");
		for (String name : new String[] { "b2", "a.txt" }) {
			ListView lv = a.findViewById(R.id.listView);
			int pos = rows(a).indexOf(name);
			// The long-click listener is called directly with a null view; confirming removes the
			// item from disk and from the rows, folder b2 along with its hidden .h.
			lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, 0);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(new File(dir, name).exists());
			assertFalse(rows(a).contains(name));
		}
		assertEquals(a.getString(R.string.msg_deleted_file), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void J12_fontPick() throws Exception {
		// Search type 2 looks for a font: a.txt is refused with a toast and the browser stays,
		// while f.ttf finishes it and stores font type 6 and the font's path.
		NewFolderOpenActivity a = start("TXTBookActivity", NewFolderOpenActivity.SEARCH_FONT);
		click(a, "a.txt");
		assertEquals(a.getString(R.string.msg_not_font_file), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		click(a, "f.ttf");
		assertTrue(a.isFinishing());
		assertEquals(6, Preference.getFontType(a));
		assertEquals(new File(dir, "f.ttf").getAbsolutePath(), Preference.getUserFontPath(a));
	}

	@Test
	public void nestedArchiveCheck() throws Exception {
		// b.rar and 1.jpg hold the same JPEG bytes yet give opposite answers, so entry names
		// decide; here an image entry in either position gives false, and an inner archive beside
		// a .rar or .txt entry gives true.
		String[][] cases = { { "a.zip", "b.rar" }, { "a.zip", "1.jpg" }, { "1.png", "a.zip" }, { "a.zip", "n.txt" } };
		boolean[] nested = { true, false, false, true };
		for (int i = 0; i < cases.length; i++) {
			zip(new File(dir, "n" + i + ".cbz"), cases[i]);
			assertEquals(nested[i], AcvFileMgr.checkDoubleAchiveState(RuntimeEnvironment.getApplication(), dir.getPath(), "n" + i + ".cbz"));
		}
		assertFalse(AcvFileMgr.checkDoubleAchiveState(RuntimeEnvironment.getApplication(), dir.getPath(), "a.txt"));
	}

	@Test
	public void unpackFolderNamesAndSuffixes() throws Exception {
		// The folder is v, the name before its first dot; ../out.jpg must not land outside it, and
		// folders inside entry names are created.
		zip(new File(dir, "v.a.zip"), "1.jpg", "../out.jpg", "s/2.jpg", "t/u/3.jpg");
		List<Integer> what = new ArrayList<>();
		// Each message is kept as what times 100 plus arg1, so one number holds both.
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message m) {
				what.add(m.what * 100 + m.arg1);
			}
		};
		new UnzipAcvFileThread(h, dir.getPath(), "v.a.zip").run();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(dir, "v/1.jpg").exists());
		assertTrue(new File(dir, "v/s/2.jpg").exists());
		assertTrue(new File(dir, "v/t/u/3.jpg").exists());
		assertFalse(new File(dir, "out.jpg").exists());
		// 0 to 3 are what 0 with arg1 0 to 3, and 103 is what 1 with arg1 3.
		assertEquals(List.of(0, 1, 2, 3, 103), what);
		// A second run finds v taken and unpacks into v_0.
		new UnzipAcvFileThread(h, dir.getPath(), "v.a.zip").run();
		assertTrue(new File(dir, "v_0/1.jpg").exists());
		// With v_0 to v_99 all taken, constructing the thread must not create v_100.
		for (int i = 1; i < 100; i++) {
			new File(dir, "v_" + i).mkdir();
		}
		new UnzipAcvFileThread(h, dir.getPath(), "v.a.zip");
		assertFalse(new File(dir, "v_100").exists());
		// A name with a leading dot gets the date appended.
		zip(new File(dir, ".w.zip"), "1.jpg");
		new UnzipAcvFileThread(h, dir.getPath(), ".w.zip").run();
		// The expected name is the dotted zip name, an underscore and eight digits.
		File[] dated = dir.listFiles((d, n) -> n.matches("\\.w\\.zip_\\d{8}"));
		assertEquals(1, dated.length);
		assertTrue(new File(dated[0], "1.jpg").exists());
		// A damaged entry still ends the unpack with the end message.
		zip(new File(dir, "d.zip"), "1.jpg");
		// One byte near the start of d.zip is overwritten, inside its only entry.
		try (RandomAccessFile r = new RandomAccessFile(new File(dir, "d.zip"), "rw")) {
			r.seek(35);
			r.write(0xff);
		}
		// Messages from earlier runs are delivered before clearing, so only this run's are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		what.clear();
		new UnzipAcvFileThread(h, dir.getPath(), "d.zip").run();
		shadowOf(Looper.getMainLooper()).idle();
		// Only what 0 with arg1 0 and what 1 with arg1 0 arrive.
		assertEquals(List.of(0, 100), what);
	}

	/** Starts the browser with the extras its callers pass: the caller's name, and search_type 2 for a font. */
	private static NewFolderOpenActivity start(String caller, int... type) {
		// call_activity names the caller, which decides whether a pick starts a viewer or returns
		// a result; search_type is added only when given.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NewFolderOpenActivity.class).putExtra("call_activity", caller);
		if (type.length > 0) {
			i.putExtra("search_type", type[0]);
		}
		return Robolectric.buildActivity(NewFolderOpenActivity.class, i).setup().get();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.path)).getText().toString();
	}

	/**
	 * A fresh row view is made for the position, so rows off screen read too.
	 */
	private static String text(ListView lv, int pos, int id) {
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
	}

	private static List<String> rows(Activity a) {
		ListView lv = a.findViewById(R.id.listView);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			names.add(text(lv, i, R.id.item_name));
		}
		return names;
	}

	/** Taps the row, from the storage root into Comics when needed. */
	private static void click(NewFolderOpenActivity a, String name) {
		// From the root, Comics is entered first when the name is not listed.
		if (!rows(a).contains(name)) {
			click(a, "Comics");
		}
		ListView lv = a.findViewById(R.id.listView);
		shadowOf(lv).performItemClick(rows(a).indexOf(name));
	}

	private static Intent opened(NewFolderOpenActivity a, String name) throws Exception {
		click(a, name);
		// Opening a file finishes the browser, so the wait ends on isFinishing before the started
		// intent is read.
		until(a::isFinishing);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void until(BooleanSupplier done) throws Exception {
		// Each round checks the condition, fails once 10 s have passed, idles the main looper,
		// then sleeps 20 ms.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void write(File f, byte[] data) throws Exception {
		try (OutputStream out = new FileOutputStream(f)) {
			if (data == null) {
				Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			} else {
				out.write(data);
			}
		}
	}

	/** A zip whose entries hold a small JPEG, or another zip for archive names. */
	private static void zip(File f, String... names) throws Exception {
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
			for (String n : names) {
				z.putNextEntry(new ZipEntry(n));
				// Names ending in zip or cbz get an inner zip with one empty 1.jpg entry; every
				// other name, .rar and .txt included, gets a 2 by 2 JPEG.
				if (n.endsWith("zip") || n.endsWith("cbz")) {
					ZipOutputStream inner = new ZipOutputStream(z);
					inner.putNextEntry(new ZipEntry("1.jpg"));
					// finish ends the inner archive without closing z, so the outer zip can take
					// more entries.
					inner.finish();
				} else {
					Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, z);
				}
			}
		}
	}
}
