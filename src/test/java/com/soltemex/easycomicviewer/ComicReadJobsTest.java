/*
 * Runs the comic viewer under Robolectric on generated books (image folders, zip/cbz and rar/cbr
 * archives) and checks what it shows: the width of the displayed bitmap, the page label, toasts
 * and the saved reading rows. img draws pages whose width comes from the digits in their name,
 * make packs them into the container the file name asks for, and open starts the activity and
 * calls settle. settle pumps the main looper until the loading dialog closes, and every tap,
 * button or menu helper ends with settle so the next assertion sees the loaded page. Widths act as
 * page identities: p1 is 110, p2 120, p10 200, q5 150.
 */
package com.soltemex.easycomicviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltemex.easycomicviewer.readfile.ReadFileInfo;
import com.soltemex.easycomicviewer.utils.Utilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The comic viewer reading folders, zip/cbz and rar/cbr, and resuming (J13–J16), with their rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComicReadJobsTest {
	/**
	 * Gives each test its own scratch folder. newFolder fails on a name that already exists, so
	 * folder names must differ within one test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A page image, PNG or (for .jpg) JPEG, 200 high and 100 + 10 × (the number in its name) wide,
	 * padded past 2 MB when its name starts with z.
	 */
	private static byte[] img(String name) {
		// Only the digits of the name count: "p10.png" gives 10, so the page is 100 + 100 = 200
		// wide, and "w191.png" gives 2010. A name with no digit would make parseInt throw.
		Bitmap b = Bitmap.createBitmap(100 + 10 * Integer.parseInt(name.replaceAll("\\D", "")), 200, Bitmap.Config.ARGB_8888);
		// Every page has this one colour. J16 compares the centre pixel against it and against its
		// inverse 0xffcc9966 (each channel 255 minus: 0x33→0xcc, 0x66→0x99, 0x99→0x66).
		b.eraseColor(0xff336699);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Names ending in .jpg become JPEG at quality 90. Any other name, including "x1.txt", gets
		// real PNG bytes, so only its name can keep it out of the page count.
		b.compress(name.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
		// The zero bytes go after the complete image data, so the page still decodes but the file
		// passes 2 MB: "z2.png" is 120 wide and halfSizeDecodeOfLargePages expects it shown at 60.
		if (name.startsWith("z")) {
			out.write(new byte[2200000], 0, 2200000);
		}
		return out.toByteArray();
	}

	/**
	 * Writes the pages into a folder, or into a zip/cbz (a name ending in / is a folder entry) or
	 * rar/cbr. A name holding "bad" is a damaged page of two bytes.
	 */
	private static File make(File f, String... names) throws Exception {
		byte[][] data = new byte[names.length][];
		for (int i = 0; i < names.length; i++) {
			// A folder entry gets no bytes. A "bad" name gets two bytes that no image decoder
			// accepts. Every other name gets a real image.
			data[i] = names[i].endsWith("/") ? new byte[0] : names[i].contains("bad") ? new byte[] { 'n', 'o' } : img(names[i]);
		}
		f.getParentFile().mkdirs();
		// The extension picks the container: .rar and .cbr go to RarFixture, any other dotted name
		// becomes a zip (so .zip and .cbz), and a name without a dot is a plain folder.
		if (f.getName().matches(".*\\.(rar|cbr)")) {
			RarFixture.write(f, names, data);
		} else if (f.getName().contains(".")) {
			// Entries are written in the given order, not sorted. With p10 ahead of p2, the
			// viewer's own ordering is what yields p1, p2, p10.
			try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
				for (int i = 0; i < names.length; i++) {
					z.putNextEntry(new ZipEntry(names[i]));
					z.write(data[i]);
				}
			}
		} else {
			// When the folder already exists, as with tmp.newFolder("lab"), mkdirs does nothing
			// and the pages are simply written into it.
			f.mkdirs();
			for (int i = 0; i < names.length; i++) {
				Files.write(new File(f, names[i]).toPath(), data[i]);
			}
		}
		return f;
	}

	/**
	 * For an archive, path_name is the containing folder and file_name the archive. For an image
	 * folder, they are the folder and the page to start on.
	 */
	private ActivityController<ComicViewActivity> open(File dir, String name) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ComicViewActivity.class)
				.putExtra("path_name", dir.getPath()).putExtra("file_name", name);
		// setup() runs create, start and resume. Loading goes on in the background, so settle must
		// follow before anything is read.
		ActivityController<ComicViewActivity> c = Robolectric.buildActivity(ComicViewActivity.class, i).setup();
		settle();
		return c;
	}

	/** Runs the main looper until the viewer's progress dialog is gone (its loading thread or task ended). */
	private static void settle() throws Exception {
		// At least three passes run, so a dialog that is not yet shown gets time to appear. After
		// that the loop stops once the latest dialog is gone, or after 250 passes of about 20 ms
		// each.
		for (int i = 0; i < 250 && (i < 3 || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// idle() runs only main-looper work. The real sleep lets the loading thread progress
			// between passes.
			Thread.sleep(20);
		}
		// One last idle runs whatever the dialog's dismissal posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int shownWidth(ComicViewActivity a) {
		// The bitmap's width identifies the page on screen, because img gives each page number its
		// own width.
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.matrix_image_view)).getDrawable()).getBitmap().getWidth();
	}

	private static String text(ComicViewActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String label(ComicViewActivity a) {
		// The label puts the page before its total in brackets: " 1(3)" is page 1 of 3. The arrows
		// stand on the reading side, and a wide page gets an -a or -b half.
		return text(a, R.id.page_idx);
	}

	/** A tap at x on the page view, as a finger does. */
	private static void tap(ComicViewActivity a, float x) throws Exception {
		View v = a.findViewById(R.id.matrix_image_view);
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart make a short tap, not a drag. Near the right
		// edge it moves forward in the default direction; near the left edge it moves back.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 100, 0));
		settle();
	}

	private static void menu(ComicViewActivity a, int item) throws Exception {
		// Opens the sliding menu and clicks its row by position. Row 5 inverts colours, as J16
		// shows by the pixel changing to the inverse.
		a.findViewById(R.id.menu_btn).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_menu)).performItemClick(null, item, 0);
		settle();
	}

	/** The colour drawn at the middle of the page view. */
	private static int pixel(ComicViewActivity a) {
		View v = a.findViewById(R.id.matrix_image_view);
		// Draws the whole view into an offscreen bitmap, so the sample includes effects applied by
		// the view, such as inversion, that the drawable's own bitmap would not show.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
	}

	/** From the first of three pages: a right tap, the move button and a left tap turn pages; two more right taps go past the end. */
	private void pageThrough(ComicViewActivity a) throws Exception {
		// Starting on p1 shows 110 even where p10 was stored first, so pages are in natural order.
		assertEquals(110, shownWidth(a));
		assertEquals(" 1(3)  ▷▷▷ ", label(a));
		int w = a.findViewById(R.id.matrix_image_view).getWidth();
		// A right tap goes from p1 (110) to p2 (120). The move button then goes to p10 (200), and
		// a left tap goes back to p2.
		tap(a, w - 10);
		assertEquals(120, shownWidth(a));
		a.findViewById(R.id.viewer_btn_4).performClick();
		settle();
		assertEquals(200, shownWidth(a));
		tap(a, 10);
		assertEquals(120, shownWidth(a));
		// The first tap reaches p10. The second goes past the end, into the next folder or
		// archive, which the caller checks.
		tap(a, w - 10);
		tap(a, w - 10);
	}

	/** Opens the first archive, pages through it by tap and move button, and on into the second. */
	private void readArchives(String first, String second) throws Exception {
		File d = tmp.newFolder("books");
		// Besides the three pages, the archive holds a folder entry and a .txt entry, yet the
		// label still counts three, so neither is treated as a page.
		make(new File(d, first), "p10.png", "sub/", "p2.jpg", "x1.txt", "p1.png");
		make(new File(d, second), "q5.png");
		ComicViewActivity a = open(d, first).get();
		pageThrough(a);
		// 150 is q5, the only page of the second archive. Its name appears as a toast, and its
		// label is page 1 of 1.
		assertEquals(150, shownWidth(a));
		assertEquals(second, ShadowToast.getTextOfLatestToast());
		assertEquals(" 1(1)  ▷▷▷ ", label(a));
	}

	@Test
	public void J13_readImageFolder() throws Exception {
		File root = tmp.newFolder("comics");
		File v1 = new File(root, "vol 1"), v2 = new File(root, "vol 2");
		make(v1, "p10.png", "p2.jpg", "p1.png");
		make(v2, "q4.png");
		ComicViewActivity a = open(v1, "p1.png").get();
		// A freshly opened normal-size page reports high quality.
		assertEquals("Quality:High", text(a, R.id.resolution_text));
		pageThrough(a);
		// 140 is q4 from "vol 2", the folder after "vol 1" under the same parent.
		assertEquals(140, shownWidth(a));
		assertEquals(" 1(1)  ▷▷▷ ", label(a));
	}

	@Test
	public void J14_readZipAndCbz() throws Exception {
		readArchives("b1.zip", "b2.cbz");
	}

	@Test
	public void J15_readRarAndCbr() throws Exception {
		readArchives("c1.rar", "c2.cbr");
	}

	@Test
	public void J16_resume() throws Exception {
		File d = tmp.newFolder("z");
		// Each page is 100 + 10 × n wide, so page 2 is 120 wide; that is how the resumed page is
		// recognised below.
		make(new File(d, "b1.cbz"), "p1.png", "p2.png", "p3.png");
		ActivityController<ComicViewActivity> c = open(d, "b1.cbz");
		c.get().findViewById(R.id.viewer_btn_4).performClick();
		// Checks the original colour first, so the inverse seen after menu row 5 proves the
		// inversion took effect.
		assertEquals(0xff336699, pixel(c.get()));
		menu(c.get(), 5);
		assertEquals(0xffcc9966, pixel(c.get()));
		// Tearing the activity down stores the position and the inversion flag. The reopen below
		// resumes on page 2 (120 wide, " 2(3)") and is still inverted.
		c.pause().stop().destroy();
		ComicViewActivity a = open(d, "b1.cbz").get();
		assertEquals(120, shownWidth(a));
		assertEquals(" 2(3)  ▷▷▷ ", label(a));
		assertEquals(0xffcc9966, pixel(a));
		// Leaving while the book still loads (the first Back closes the help overlay) closes the progress dialog.
		ActivityController<ComicViewActivity> b = Robolectric.buildActivity(ComicViewActivity.class, c.getIntent()).setup();
		// Right after setup, the latest dialog is the loading one for this third activity.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		b.get().onBackPressed();
		b.get().onBackPressed();
		// The real sleep gives the background load time to end before the looper runs and the
		// activity is destroyed.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		b.pause().stop().destroy();
		assertFalse(loading.isShowing());
	}

	@Test
	public void naturalOrderThroughQuickSort() {
		// The expected order compares digit runs by value. The 20-digit numbers exceed the long
		// range but still sort by size. "01" comes before "1", "Page 2" sits among the lowercase
		// names, "2a" follows "2", and the name without a number comes last.
		List<String> want = Arrays.asList("page 01.jpg", "page 1.jpg", "Page 2.jpg", "page 2a.jpg", "page 10.jpg",
				"page 99999999999999999999.jpg", "page 100000000000000000000.jpg", "page.jpg");
		// Fixed seeds give five different yet repeatable shuffles.
		for (int seed = 0; seed < 5; seed++) {
			ArrayList<String> list = new ArrayList<>(want);
			Collections.shuffle(list, new Random(seed));
			// quickSort sorts the list in place between two inclusive indexes, here the first and
			// the last.
			Utilities.quickSort(list, 0, list.size() - 1);
			assertEquals(want, list);
		}
	}

	@Test
	public void pageLabelForOnePageAndSides() throws Exception {
		// s30.png is 400×200, wider than tall, so it is shown as two halves, a and b, each counted
		// under page 2.
		File d = make(tmp.newFolder("lab"), "p1.png", "s30.png");
		ActivityController<ComicViewActivity> c = open(d, "p1.png");
		ComicViewActivity a = c.get();
		int w = a.findViewById(R.id.matrix_image_view).getWidth();
		tap(a, w - 10);
		assertEquals(" 2-a(2)  ▷▷▷ ", label(a));
		tap(a, w - 10);
		assertEquals(" 2-b(2)  ▷▷▷ ", label(a));
		tap(a, 10);
		assertEquals(" 2-a(2)  ▷▷▷ ", label(a));
		tap(a, 10);
		assertEquals(" 1(2)  ▷▷▷ ", label(a));
		// A read direction of "1" reverses the layout. The arrows move to the left and a left tap
		// moves forward, as the labels below show.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putString("pref_read_direction", "1").commit();
		// Pausing and resuming makes the viewer read the changed preference again.
		c.pause().resume();
		assertEquals("◁◁◁  1(2) ", label(a));
		tap(a, 10);
		assertEquals("◁◁◁  2-a(2) ", label(a));
		tap(a, 10);
		assertEquals("◁◁◁  2-b(2) ", label(a));
	}

	@Test
	public void halfSizeDecodeOfLargePages() throws Exception {
		File d = tmp.newFolder("big");
		// Pages are halved for two reasons. In "f" and "c.rar", w191 is 2010 wide and is shown at
		// 1005. In "g" and "b.zip", z2 is only 120 wide but over 2 MB and is shown at 60.
		make(new File(d, "f"), "p1.png", "w191.png");
		make(new File(d, "g"), "p1.png", "z2.png");
		make(new File(d, "b.zip"), "p1.png", "z2.png");
		make(new File(d, "c.rar"), "p1.png", "w191.png");
		for (String[] book : new String[][] { { "f", "p1.png", "1005" }, { "g", "p1.png", "60" }, { "", "b.zip", "60" }, { "", "c.rar", "1005" } }) {
			ComicViewActivity a = open(new File(d, book[0]), book[1]).get();
			assertEquals(110, shownWidth(a));
			assertEquals("Quality:High", text(a, R.id.resolution_text));
			a.findViewById(R.id.viewer_btn_4).performClick();
			settle();
			assertEquals(Integer.parseInt(book[2]), shownWidth(a));
			// Only the folder books check the Low quality label; the archive cases check the
			// halved width alone.
			if (book[0].length() > 0) {
				assertEquals("Quality:Low", text(a, R.id.resolution_text));
			}
		}
	}

	@Test
	public void nextFolderAndNextArchiveMovesAndEndToasts() throws Exception {
		File r = tmp.newFolder("r");
		// Natural order puts d10 after d9. d11 holds no image, and e11.zip holds two bytes that
		// are not a zip.
		make(new File(r, "d9"), "p1.png");
		make(new File(r, "d10"), "p2.png");
		make(new File(r, "d11"), "x1.txt");
		make(new File(r, "e9.zip"), "p1.png");
		make(new File(r, "e10.cbz"), "p2.png");
		Files.write(new File(r, "e11.zip").toPath(), new byte[] { 'n', 'o' });
		for (String[] book : new String[][] { { "d9", "p1.png" }, { "", "e9.zip" } }) {
			ComicViewActivity a = open(new File(r, book[0]), book[1]).get();
			View next = a.findViewById(R.id.viewer_btn_4);
			next.performClick();
			settle();
			assertEquals(120, shownWidth(a));
			// On the first page, the previous button only shows a toast; it does not go back to an
			// earlier folder or archive.
			a.findViewById(R.id.viewer_btn_2).performClick();
			assertEquals("First page", ShadowToast.getTextOfLatestToast());
			next.performClick();
			settle();
			// The folder without images is passed over straight to "Last page". The damaged
			// e11.zip is opened and shows "No images in e11.zip", so one more press is needed for
			// the toast.
			if (book[0].isEmpty()) {
				assertEquals("No images in e11.zip", text(a, R.id.tv_no_image));
				next.performClick();
			}
			assertEquals("Last page", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void damagedPagePassedOverInFolderAndArchives() throws Exception {
		File d = tmp.newFolder("dmg");
		make(new File(d, "f"), "p1.png", "p2bad.png", "p3.png");
		make(new File(d, "b.zip"), "p1.png", "p2bad.png", "p3.png");
		make(new File(d, "c.rar"), "p1.png", "p2bad.png", "p3.png");
		make(new File(d, "e.zip"), "p1bad.png", "p2.png");
		ComicViewActivity a = null;
		for (String[] book : new String[][] { { "f", "p1.png" }, { "", "b.zip" }, { "", "c.rar" } }) {
			a = open(new File(d, book[0]), book[1]).get();
			// The damaged p2 leaves the 110-wide p1 bitmap in view. The next press reaches p3,
			// which is 130 wide.
			a.findViewById(R.id.viewer_btn_4).performClick();
			settle();
			assertEquals(110, shownWidth(a));
			a.findViewById(R.id.viewer_btn_4).performClick();
			settle();
			assertEquals(130, shownWidth(a));
		}
		// The next archive's damaged first page is not reported as its last page.
		a.findViewById(R.id.viewer_btn_4).performClick();
		settle();
		assertEquals("Not enough memory for this page.", text(a, R.id.tv_no_image));
	}

	@Test
	public void savedPositionAndTotalPerArchiveAndFolder() throws Exception {
		File d = tmp.newFolder("s");
		// The three visits leave one row for folder f and one for the zip. The second folder
		// visit, from p2 to p3, replaces the first; its position 2 is p3 counted from zero.
		File f = make(new File(d, "f"), "p1.png", "p2.png", "p3.png");
		make(new File(d, "b1.zip"), "p1.png", "p2.png");
		for (String[] book : new String[][] { { "f", "p1.png" }, { "", "b1.zip" }, { "f", "p2.png" } }) {
			ActivityController<ComicViewActivity> c = open(new File(d, book[0]), book[1]);
			c.get().findViewById(R.id.viewer_btn_4).performClick();
			c.pause().stop().destroy();
		}
		List<String> rows = new ArrayList<>();
		for (ReadFileInfo i : ComicDBHelper.getAllRecentFileInfo(RuntimeEnvironment.getApplication())) {
			rows.add(i.getmPathName() + "|" + i.getmFileName() + "|" + i.getmPosition() + "|" + i.getmTotalCnt());
		}
		// Sorting makes the check independent of database order. The folder row's path ends in
		// "/f", and '/' sorts before '|', so it comes first.
		Collections.sort(rows);
		assertEquals(Arrays.asList(f + "|p3.png|2|3", d + "|b1.zip|1|2"), rows);
	}
}
