package com.soltemex.easycomicviewer.txtviewer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.soltemex.easycomicviewer.NewFolderOpenActivity;
import com.soltemex.easycomicviewer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J22-J25: the text viewer opened as the app opens it, on books written in several charsets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TextReadJobsTest.RealViewAnimator.class)
public class TextReadJobsTest {
	/** Lets ViewFlipper flip with its animations; Robolectric's own ViewAnimator shadow skips them. */
	@Implements(ViewAnimator.class)
	public static class RealViewAnimator extends ShadowViewGroup {
	}

	private File dir;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		TXTBookPageFactory.clearInstance();
		dir = new File(Environment.getExternalStorageDirectory(), "books");
		dir.mkdirs();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putBoolean("pref_set_txt_animation", false).commit();
	}

	/** Writes text (unless null) in a charset and opens it with the extras the app's callers pass. */
	private ActivityController<TXTBookActivity> open(String name, String text, String charset) throws Exception {
		if (text != null) Files.write(new File(dir, name).toPath(), text.getBytes(charset));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TXTBookActivity.class)
				.putExtra("path_name", dir.getPath()).putExtra("file_name", name);
		ActivityController<TXTBookActivity> c = Robolectric.buildActivity(TXTBookActivity.class, i).setup();
		idle();
		return c;
	}

	private static String book(int paragraphs) {
		StringBuilder sb = new StringBuilder();
		for (int p = 0; p < paragraphs; p++) sb.append("Paragraph ").append(p).append(" tells a short story.\n");
		return sb.toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Runs the main looper until the app's background work makes cond true. */
	private static void await(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
			idle();
			Thread.sleep(20);
		}
		assertTrue(cond.getAsBoolean());
	}

	/** A view by id in any window: activities, the menu dialog, the tool popups. */
	@SuppressWarnings("unchecked")
	private static <T extends View> T find(int id) {
		WindowManagerGlobal g = WindowManagerGlobal.getInstance();
		String[] names = g.getViewRootNames();
		for (int i = names.length - 1; i >= 0; i--) {
			View v = g.getRootView(names[i]).findViewById(id);
			if (v != null && v.isShown()) return (T) v;
		}
		return null;
	}

	private static Bitmap shown(Activity a) {
		ImageView v = (ImageView) ((ViewFlipper) a.findViewById(R.id.view_flipper)).getCurrentView();
		return ((BitmapDrawable) v.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static float percent(Activity a) {
		return Float.parseFloat(text(a.findViewById(R.id.percent_text)).replace("%", ""));
	}

	/** Touches the right or left half of the page; returns the toast shown, if any. */
	private static String tap(Activity a, boolean right) {
		ShadowToast.reset();
		ViewFlipper f = a.findViewById(R.id.view_flipper);
		float x = right ? f.getWidth() - 5 : 5;
		f.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
		f.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 100, 0));
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the sliding menu from the centre button and picks a row. */
	private static void menu(Activity a, int row) {
		a.findViewById(R.id.menu_btn_layout).performClick();
		idle();
		ListView lv = find(R.id.listview_menu);
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, 0);
		idle();
	}

	/** Drags a tool popup's seek bar to a fraction of its width. */
	private static void drag(int seekBarId, float fraction) {
		SeekBar s = find(seekBarId);
		float x = s.getPaddingLeft() + fraction * (s.getWidth() - s.getPaddingLeft() - s.getPaddingRight());
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
			s.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, s.getHeight() / 2f, 0));
		idle();
	}

	/** Opens the bookmark list from the viewer's menu and waits until it has loaded. */
	private static BookmarkActivity bookmarks(TXTBookActivity a) throws InterruptedException {
		menu(a, 1);
		BookmarkActivity bm = Robolectric.buildActivity(BookmarkActivity.class,
				shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
		await(() -> !bm.findViewById(R.id.progressBar1).isShown());
		return bm;
	}

	/** Hands a started activity's result back as Android does: paused and stopped, then resumed. */
	private static void result(ActivityController<TXTBookActivity> c, Activity started) {
		c.pause().stop();
		shadowOf(c.get()).receiveResult(started.getIntent(), Activity.RESULT_OK, shadowOf(started).getResultIntent());
		c.restart().resume();
		idle();
	}

	@Test
	public void J22_readTextFile() throws Exception {
		TXTBookActivity a = open("a.txt", book(6), "UTF-8").get();
		assertTrue(text(a.findViewById(R.id.time_text)).matches("\\d\\d:\\d\\d"));
		Bitmap first = shown(a);
		float p0 = percent(a);
		assertTrue(p0 > 0 && p0 < 100);
		assertEquals(a.getString(R.string.msg_first_page), tap(a, false));
		assertTrue(first.sameAs(shown(a)));
		assertNull(tap(a, true));
		assertFalse(first.sameAs(shown(a)));
		assertTrue(percent(a) > p0);
		prefs.edit().putBoolean("pref_set_volume_button", true).commit();
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
			a.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(first.sameAs(shown(a)));
		assertEquals(p0, percent(a), 0);
		String toast = null;
		for (int i = 0; i < 50 && toast == null; i++) toast = tap(a, true);
		assertEquals(a.getString(R.string.msg_last_page), toast);
		assertEquals(100, percent(a), 0);
		Bitmap last = shown(a);
		tap(a, false);
		Bitmap beforeLast = shown(a);
		// with animation the page slides in on a new view, and the old view goes when it ends
		prefs.edit().putBoolean("pref_set_txt_animation", true).commit();
		assertNull(tap(a, true));
		ViewFlipper f = a.findViewById(R.id.view_flipper);
		assertEquals(1, f.getChildCount());
		assertTrue(last.sameAs(shown(a)));
		assertNull(tap(a, false));
		assertEquals(1, f.getChildCount());
		assertTrue(beforeLast.sameAs(shown(a)));
	}

	@Test
	public void J23_resumeAndOpenAnotherBook() throws Exception {
		ActivityController<TXTBookActivity> c = open("a.txt", book(6), "UTF-8");
		tap(c.get(), true);
		tap(c.get(), true);
		Bitmap page = shown(c.get());
		float p = percent(c.get());
		c.pause().resume();
		idle();
		assertTrue(page.sameAs(shown(c.get())));
		c.pause().stop().destroy();
		c = open("a.txt", null, null);
		TXTBookActivity a = c.get();
		assertTrue(page.sameAs(shown(a)));
		assertEquals(p, percent(a), 0);
		// a picked book that fails to open leaves the current page and its offset
		menu(a, 0);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		c.pause().stop();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path_name", dir.getPath()).putExtra("file_name", "gone.txt"));
		c.restart().resume();
		idle();
		assertTrue(page.sameAs(shown(a)));
		assertEquals(p, percent(a), 0);
		// another book through the file browser the menu starts
		Files.write(new File(dir, "b.txt").toPath(), book(30).getBytes("UTF-8"));
		menu(a, 0);
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(NewFolderOpenActivity.class.getName(), started.getComponent().getClassName());
		NewFolderOpenActivity browser = Robolectric.buildActivity(NewFolderOpenActivity.class, started).setup().get();
		idle();
		ListView lv = browser.findViewById(R.id.listView);
		for (int i = 0; i < lv.getCount(); i++)
			if (text(lv.getAdapter().getView(i, null, lv).findViewById(R.id.item_name)).equals("b.txt"))
				lv.performItemClick(null, i, 0);
		result(c, browser);
		assertEquals("b.txt", ShadowToast.getTextOfLatestToast());
		assertFalse(page.sameAs(shown(a)));
		assertTrue(percent(a) < p);
		assertEquals(a.getString(R.string.msg_first_page), tap(a, false));
	}

	@Test
	public void J24_bookmarks() throws Exception {
		ActivityController<TXTBookActivity> c = open("a.txt", book(6), "UTF-8");
		TXTBookActivity a = c.get();
		tap(a, true);
		tap(a, true);
		Bitmap page = shown(a);
		float p = percent(a);
		BookmarkActivity bm = bookmarks(a);
		ListView lv = bm.findViewById(R.id.listview);
		assertTrue(bm.findViewById(R.id.empty_msg).isShown());
		bm.findViewById(R.id.btn_add).performClick();
		await(() -> lv.getChildCount() == 1);
		View row = lv.getChildAt(0);
		assertTrue(book(6).contains(text(row.findViewById(R.id.line)) + "\n"));
		assertTrue(text(row.findViewById(R.id.position)).matches("\\d+\\.\\d\\d%"));
		assertFalse(text(row.findViewById(R.id.add_date)).isEmpty());
		bm.findViewById(R.id.btn_add).performClick();
		await(() -> bm.getString(R.string.same_bookmark).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, lv.getCount());
		// back on the first page, a tap on the bookmark returns to its page
		tap(a, false);
		tap(a, false);
		lv.performItemClick(row, 0, 0);
		assertTrue(bm.isFinishing());
		result(c, bm);
		assertTrue(page.sameAs(shown(a)));
		assertEquals(p, percent(a), 0);
		// delete mode shows the delete buttons; two taps in a row remove both bookmarks
		tap(a, true);
		BookmarkActivity bm2 = bookmarks(a);
		ListView lv2 = bm2.findViewById(R.id.listview);
		bm2.findViewById(R.id.btn_add).performClick();
		await(() -> lv2.getChildCount() == 2);
		shadowOf(bm2).clickMenuItem(R.id.action_delete);
		idle();
		View del = lv2.getChildAt(0).findViewById(R.id.del_icon);
		assertTrue(del.isShown());
		del.performClick();
		lv2.getChildAt(1).findViewById(R.id.del_icon).performClick();
		await(() -> bm2.findViewById(R.id.empty_msg).isShown());
		assertEquals(0, lv2.getCount());
	}

	@Test
	public void J25_fastMoveBrightnessTextSizeDayNight() throws Exception {
		ActivityController<TXTBookActivity> c = open("a.txt", book(40), "UTF-8");
		TXTBookActivity a = c.get();
		Bitmap first = shown(a);
		// text size on the first page: larger and back lays the page out again from its start
		menu(a, 5);
		find(R.id.iv_font_incre).performClick();
		assertEquals("54", text(find(R.id.tv_font_size)));
		assertFalse(first.sameAs(shown(a)));
		find(R.id.iv_font_discre).performClick();
		assertTrue(first.sameAs(shown(a)));
		find(R.id.iv_font_discre).performClick();
		assertEquals("46", text(find(R.id.tv_font_size)));
		tap(a, true);
		assertNull(find(R.id.tv_font_size));
		Bitmap small = shown(a);
		menu(a, 2);
		drag(R.id.move_seekBar, 0.5f);
		assertEquals("50.00%", text(find(R.id.tv_move_per)));
		assertEquals(50, percent(a), 3);
		drag(R.id.move_seekBar, 0);
		assertTrue(small.sameAs(shown(a)));
		tap(a, true);
		menu(a, 3);
		drag(R.id.bright_seekBar, 0.9f);
		assertEquals(0.91f, a.getWindow().getAttributes().screenBrightness, 0.001);
		tap(a, true);
		menu(a, 6);
		assertEquals(0xFFBDBDBD, ((TextView) a.findViewById(R.id.percent_text)).getCurrentTextColor());
		assertEquals(0xFF353535, shown(a).getPixel(1, 1));
		c.pause().stop().destroy();
		// brightness, text size and night are kept for the next opening
		a = open("a.txt", null, null).get();
		assertEquals(0.91f, a.getWindow().getAttributes().screenBrightness, 0.001);
		assertEquals(0xFF353535, shown(a).getPixel(1, 1));
		menu(a, 6);
		assertEquals(0xFF000000, ((TextView) a.findViewById(R.id.percent_text)).getCurrentTextColor());
		assertNotEquals(0xFF353535, shown(a).getPixel(1, 1));
		menu(a, 5);
		assertEquals("46", text(find(R.id.tv_font_size)));
	}

	@Test
	public void rules_pagingForwardAndBackReturnsToSamePageStart() throws Exception {
		// short paragraphs, a blank line and a paragraph longer than a page, in UTF-8 and UTF-16
		StringBuilder text = new StringBuilder(book(3)).append('\n');
		for (int i = 0; i < 6; i++) text.append("a long paragraph runs on without a break ").append(i).append(' ');
		String book = text.append('\n').append(book(3)).toString();
		for (String cs : new String[] {"UTF-8", "UTF-16LE", "UTF-16BE"}) {
			ActivityController<TXTBookActivity> c = open(cs + ".txt", (cs.equals("UTF-8") ? "" : "\uFEFF") + book, cs);
			TXTBookActivity a = c.get();
			List<Bitmap> pages = new ArrayList<>();
			pages.add(shown(a));
			for (int i = 0; i < 60 && tap(a, true) == null; i++) {
				assertFalse(cs, pages.get(pages.size() - 1).sameAs(shown(a)));
				pages.add(shown(a));
			}
			assertTrue(cs, pages.size() > 8);
			for (int i = pages.size() - 2; i >= 0; i--) {
				assertNull(tap(a, false));
				assertTrue(cs + " page " + i, pages.get(i).sameAs(shown(a)));
			}
			assertEquals(a.getString(R.string.msg_first_page), tap(a, false));
			c.pause().stop().destroy();
		}
	}

	@Test
	public void rules_detectedCharsetPerFile() throws Exception {
		// the same Korean text in four charsets shows the same pages, in the same font
		prefs.edit().putInt("pref_Foreign_font_type", FontType.FONT_HAND).commit();
		StringBuilder ko = new StringBuilder();
		for (int i = 0; i < 12; i++) ko.append(i).append(". 옛날 옛적 어느 마을에 마음씨 착한 나무꾼이 살았습니다.\n");
		String[] charsets = {"UTF-8", "EUC-KR", "UTF-16LE", "UTF-16BE"};
		Bitmap[] pages = new Bitmap[8];
		int[] menuRows = new int[4];
		for (int i = 0; i < 4; i++) {
			ActivityController<TXTBookActivity> c = open(i + ".txt", (i < 2 ? "" : "\uFEFF") + ko, charsets[i]);
			pages[2 * i] = shown(c.get());
			tap(c.get(), true);
			pages[2 * i + 1] = shown(c.get());
			// the read-aloud entry is offered for the Korean charsets only
			c.get().findViewById(R.id.menu_btn_layout).performClick();
			menuRows[i] = ((ListView) find(R.id.listview_menu)).getCount();
			c.pause().stop().destroy();
		}
		assertFalse(pages[0].sameAs(pages[1]));
		for (int i = 2; i < 8; i++) assertTrue(charsets[i / 2] + " page " + i % 2, pages[i % 2].sameAs(pages[i]));
		assertArrayEquals(new int[] {10, 10, 9, 9}, menuRows);
	}

	@Test
	public void rules_percent() throws Exception {
		// the label tells where the page ends; the fast move bar and a bookmark tell where it starts
		TXTBookActivity a = open("a.txt", book(20), "UTF-8").get();
		String end1 = text(a.findViewById(R.id.percent_text));
		menu(a, 2);
		assertEquals("0.00%", text(find(R.id.tv_move_per)));
		tap(a, true);
		tap(a, true);
		menu(a, 2);
		assertEquals(end1, text(find(R.id.tv_move_per)));
		tap(a, true);
		BookmarkActivity bm = bookmarks(a);
		bm.findViewById(R.id.btn_add).performClick();
		ListView lv = bm.findViewById(R.id.listview);
		await(() -> lv.getChildCount() == 1);
		assertEquals(end1, text(lv.getChildAt(0).findViewById(R.id.position)));
	}

	@Test
	public void rules_fontSizeStepsAndBounds() throws Exception {
		// steps of 4 from the default 50, down to 14 at least and up to 102 at most
		menu(open("a.txt", book(6), "UTF-8").get(), 5);
		TextView size = find(R.id.tv_font_size);
		assertEquals("50", text(size));
		for (int i = 0; i < 12; i++) find(R.id.iv_font_discre).performClick();
		assertEquals("14", text(size));
		for (int i = 0; i < 25; i++) find(R.id.iv_font_incre).performClick();
		assertEquals("102", text(size));
	}
}
