/*
 * Drives the viewer's tools: move to page, brightness, read direction, colour inversion, sleep
 * timer, auto flip, volume-key paging, the help overlay, battery and clock, and button settings.
 * book writes coloured PNG pages into a folder, open starts the viewer and waits for its progress
 * dialog, pick opens a menu row the way a user does, and press presses a dialog button and gives
 * focus back. open sets ctl and act, which all helpers share, so each test calls it first. Timers
 * fire by advancing the main looper's clock with idleFor, not by waiting in real time.
 */
package com.soltemex.easycomicviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltemex.easycomicviewer.settings.ButtonSettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComicToolsJobsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Set by open; the helpers drive the activity's lifecycle and window focus through it.
	 */
	private ActivityController<ComicViewActivity> ctl;
	private ComicViewActivity act;

	/** A folder "book" of PNG pages p1..pN, each w×h, coloured red, green, blue. */
	private File book(int w, int h, int pages) throws Exception {
		File dir = tmp.newFolder("book");
		// Colours go by page index: page 1 is red, 2 green, 3 blue. More than three pages would
		// run past this array.
		int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
		for (int i = 0; i < pages; i++) {
			Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			b.eraseColor(colors[i]);
			try (FileOutputStream out = new FileOutputStream(new File(dir, "p" + (i + 1) + ".png"))) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		return dir;
	}

	/** Opens the viewer on the folder's first page with the extras the browser passes, and waits for loading (message 2). */
	private void open(File dir) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ComicViewActivity.class)
				.putExtra("path_name", dir.getPath()).putExtra("file_name", "p1.png");
		ctl = Robolectric.buildActivity(ComicViewActivity.class, i).setup();
		act = ctl.get();
		// Right after setup, the latest dialog is the progress dialog. The loop gives it up to 250
		// rounds of 20 ms looper time plus a 20 ms real sleep for the loading thread.
		Dialog progress = ShadowDialog.getLatestDialog();
		for (int n = 0; n < 250 && progress.isShowing(); n++) {
			idle(20);
			Thread.sleep(20);
		}
		assertTrue(!progress.isShowing());
	}

	private static void idle(long ms) {
		// Moves the main looper's clock forward by ms and runs every task that falls due in that
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Picks a row of the sliding menu as a user does (the window loses focus to it) and returns the newest alert dialog. */
	private AlertDialog pick(int row) {
		// The menu takes focus from the viewer's window, as it would on a device.
		ctl.windowFocusChanged(false);
		act.findViewById(R.id.menu_btn).performClick();
		ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.listview_menu);
		// Passes a real row view from the adapter rather than null, along with the row's position.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, 0);
		idle(10);
		// Rows that open no alert, such as invert and button settings, leave this pointing at an
		// older dialog; those callers ignore it.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a dialog button; the dialog closes and the viewer's window has focus again. */
	private void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		idle(10);
		// Gives focus back only after the dialog has had time to close.
		ctl.windowFocusChanged(true);
	}

	private void key(int code) {
		// A full press needs both down and up. The 500 ms idle lets any paging the key posted run
		// before the label is read.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle(500);
	}

	private void send(Intent intent) {
		// The broadcast reaches the activity's registered receivers only after the looper runs,
		// hence the idle.
		act.sendBroadcast(intent);
		idle(10);
	}

	private String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static boolean shows(View v, int drawable) {
		// Drawables loaded from the same resource share one constant state, so this matches an
		// ImageView's current drawable to a resource id.
		return ((ImageView) v).getDrawable().getConstantState() == v.getContext().getDrawable(drawable).getConstantState();
	}

	@Test
	public void J17_moveToPage() throws Exception {
		open(book(60, 80, 3));
		AlertDialog d = pick(1);
		// The dialog shows the allowed range, from 1 to the page count.
		assertEquals("( 1 ~ 3 )", ((TextView) d.findViewById(R.id.total_count)).getText().toString());
		((EditText) d.findViewById(R.id.move_index)).setText("3");
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(" 3(3)  ▷▷▷ ", text(R.id.page_idx));
		ImageView page = act.findViewById(R.id.matrix_image_view);
		// A blue top-left pixel means page 3 is on screen.
		assertEquals(Color.BLUE, ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(0, 0));
		// the keyboard's Done key moves as well
		EditText input = pick(1).findViewById(R.id.move_index);
		input.setText("2");
		// Done on the keyboard moves without pressing the positive button.
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(" 2(3)  ▷▷▷ ", text(R.id.page_idx));
	}

	@Test
	public void moveDialogRefusesEmptyZeroAndTooLarge() throws Exception {
		open(book(60, 80, 3));
		// Each bad entry shows its own toast and leaves the viewer on page 1.
		String[][] cases = {{"", "Enter a page number."}, {"0", "Pages start at 1."}, {"4", "The last page is 3."}};
		for (String[] c : cases) {
			AlertDialog d = pick(1);
			((EditText) d.findViewById(R.id.move_index)).setText(c[0]);
			press(d, AlertDialog.BUTTON_POSITIVE);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			assertEquals(" 1(3)  ▷▷▷ ", text(R.id.page_idx));
		}
	}

	@Test
	public void J18_brightnessDirectionInvert() throws Exception {
		open(book(60, 80, 3));
		AlertDialog d = pick(2);
		((SeekBar) d.findViewById(R.id.seekBar1)).setProgress(30);
		press(d, AlertDialog.BUTTON_POSITIVE);
		// A slider value of 30 is applied to the window as a screen brightness of 0.37.
		assertEquals(0.37f, act.getWindow().getAttributes().screenBrightness, 0.001f);
		// The negative button of the direction dialog switches to reverse reading, which moves the
		// arrows to the left of the label.
		press(pick(3), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("◁◁◁  1(3) ", text(R.id.page_idx));
		// In reverse direction the move button still goes forward, to page 2.
		act.findViewById(R.id.viewer_btn_4).performClick();
		assertEquals("◁◁◁  2(3) ", text(R.id.page_idx));
		pick(5);
		View page = act.findViewById(R.id.matrix_image_view);
		Bitmap screen = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		page.draw(new Canvas(screen));
		// Page 2 is green, 0xff00ff00; inverting each channel gives 0xffff00ff, which is magenta.
		assertEquals(Color.MAGENTA, screen.getPixel(page.getWidth() / 2, page.getHeight() / 2));
	}

	@Test
	public void J19_sleepTimerAndAutoFlip() throws Exception {
		open(book(60, 80, 3));
		AlertDialog d = pick(4);
		ListView list = d.getListView();
		// List row 1 sets a 15-minute timer, shown as "00:15".
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, act.findViewById(R.id.sleep_time_layout).getVisibility());
		assertEquals("00:15", text(R.id.sleep_time_text));
		d = pick(6);
		((EditText) d.findViewById(R.id.auto_flip_time)).setText("2");
		press(d, AlertDialog.BUTTON_POSITIVE);
		idle(2000);
		assertEquals(" 2(3)  ▷▷▷ ", text(R.id.page_idx));
		d = pick(6);
		// While a flip is running, the dialog's positive button reads Stop; with the dialog open,
		// 3 s pass without a flip.
		assertEquals("Stop", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		idle(3000);
		assertEquals(" 2(3)  ▷▷▷ ", text(R.id.page_idx));
		// After Stop, a further 3 s still leaves page 2.
		press(d, AlertDialog.BUTTON_POSITIVE);
		idle(3000);
		assertEquals(" 2(3)  ▷▷▷ ", text(R.id.page_idx));
		// Each time tick takes off one minute, so 14 ticks bring 15 down to 1. The 15th closes the
		// viewer with a toast.
		for (int m = 0; m < 14; m++) {
			send(new Intent(Intent.ACTION_TIME_TICK));
		}
		assertEquals("00:01", text(R.id.sleep_time_text));
		send(new Intent(Intent.ACTION_TIME_TICK));
		assertTrue(act.isFinishing());
		assertEquals("Closed by the sleep timer.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sleepTimeText() throws Exception {
		open(book(60, 80, 1));
		// List row 4 sets two hours ("02:00", then "01:59" after one tick). Row 0 then cancels the
		// timer, which hides its layout.
		int[] choice = {4, 0};
		for (int c : choice) {
			AlertDialog d = pick(4);
			ListView list = d.getListView();
			list.performItemClick(list.getAdapter().getView(c, null, list), c, 0);
			press(d, AlertDialog.BUTTON_POSITIVE);
			if (c == 4) {
				assertEquals("02:00", text(R.id.sleep_time_text));
				send(new Intent(Intent.ACTION_TIME_TICK));
				assertEquals("01:59", text(R.id.sleep_time_text));
			}
		}
		assertEquals(View.INVISIBLE, act.findViewById(R.id.sleep_time_layout).getVisibility());
	}

	@Test
	public void J20_volumeHelpBatteryClockSpreads() throws Exception {
		// 400×200 pages are wider than tall, so each shows as halves a and b.
		File dir = book(400, 200, 2);
		open(dir);
		View help = act.findViewById(R.id.comicview_help_layout);
		// The help overlay covers the first open. Back hides it before the viewer handles anything
		// else.
		assertEquals(View.VISIBLE, help.getVisibility());
		act.onBackPressed();
		assertEquals(View.GONE, help.getVisibility());
		assertEquals(" 1-a(2)  ▷▷▷ ", text(R.id.page_idx));
		// Volume keys do not turn pages until pref_set_volume_button is true; the next press then
		// moves to half b.
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(" 1-a(2)  ▷▷▷ ", text(R.id.page_idx));
		PreferenceManager.getDefaultSharedPreferences(act).edit().putBoolean("pref_set_volume_button", true).commit();
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(" 1-b(2)  ▷▷▷ ", text(R.id.page_idx));
		assertEquals(View.VISIBLE, act.findViewById(R.id.matrix_image_view).getVisibility());
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(" 2-a(2)  ▷▷▷ ", text(R.id.page_idx));
		// Half a of page 2 shows the green page.
		assertEquals(Color.GREEN, ((BitmapDrawable) ((ImageView) act.findViewById(R.id.matrix_image_view)).getDrawable()).getBitmap().getPixel(0, 0));
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(" 1-b(2)  ▷▷▷ ", text(R.id.page_idx));
		// Level 3 on a scale of 5 is 60%, and the 60 icon is shown.
		send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 3).putExtra(BatteryManager.EXTRA_SCALE, 5));
		assertEquals(View.VISIBLE, act.findViewById(R.id.battery_layout).getVisibility());
		assertEquals("60%", text(R.id.battery_level_text));
		assertTrue(shows(act.findViewById(R.id.battery_icon), R.drawable.stat_sys_battery_60));
		send(new Intent(Intent.ACTION_TIME_TICK));
		assertEquals(com.soltemex.easycomicviewer.utils.Utilities.getCurrentTimeTitle(act), text(R.id.time_text));
		ctl.pause().stop().destroy();
		// After the viewer has been closed once, reopening it does not show the help overlay.
		open(dir);
		assertEquals(View.GONE, act.findViewById(R.id.comicview_help_layout).getVisibility());
	}

	@Test
	public void batteryIconBands() throws Exception {
		open(book(60, 80, 1));
		// Each level sits at or just below a band edge: 80 and up shows the 80 icon, 60–79 the 60
		// icon, 40–59 the 40 icon, 20–39 the 20 icon, and 10–19 the 10 icon. Below 10, including
		// -1, the 0 icon shows, and -1 is printed as 0%.
		int[][] cases = {{80, R.drawable.stat_sys_battery_80}, {79, R.drawable.stat_sys_battery_60},
				{59, R.drawable.stat_sys_battery_40}, {39, R.drawable.stat_sys_battery_20},
				{19, R.drawable.stat_sys_battery_10}, {9, R.drawable.stat_sys_battery_0}, {-1, R.drawable.stat_sys_battery_0}};
		for (int[] c : cases) {
			send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, c[0]).putExtra(BatteryManager.EXTRA_SCALE, 100));
			assertEquals(Math.max(c[0], 0) + "%", text(R.id.battery_level_text));
			assertTrue("level " + c[0], shows(act.findViewById(R.id.battery_icon), c[1]));
		}
	}

	@Test
	public void J21_buttonSettings() throws Exception {
		open(book(60, 80, 3));
		// Row 7 starts the button settings screen instead of opening a dialog, so its intent is
		// taken from the shadow.
		pick(7);
		Intent started = shadowOf(act).getNextStartedActivity();
		// The viewer is stopped, as it would be behind another activity, so it can be restarted
		// later.
		ctl.pause().stop();
		ActivityController<ButtonSettingsActivity> sc = Robolectric.buildActivity(ButtonSettingsActivity.class, started).setup();
		ButtonSettingsActivity s = sc.get();
		s.findViewById(R.id.viewer_btn_1).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Button 1 is set to "next" and its visibility checkbox is toggled, then saved. The row
		// then shows the next icon and a checked mark.
		d.findViewById(R.id.radioButton_next).performClick();
		d.findViewById(R.id.visible_checkbox).performClick();
		d.findViewById(R.id.btn_save).performClick();
		assertTrue(shows(s.findViewById(R.id.viewer_btn_image_1), R.drawable.ic_btn_next));
		assertTrue(shows(s.findViewById(R.id.viewer_btn_check_1), R.drawable.check_on));
		shadowOf(Looper.getMainLooper()).idle();
		s.findViewById(R.id.viewer_btn_3).performClick();
		d = ShadowDialog.getLatestDialog();
		// Button 3 still has its defaults: the previous action and not shown.
		assertEquals("Button 3", shadowOf(d).getTitle().toString());
		assertTrue(((RadioButton) d.findViewById(R.id.radioButton_prev)).isChecked());
		assertTrue(!((CheckBox) d.findViewById(R.id.visible_checkbox)).isChecked());
		d.dismiss();
		// The menu action moves the button group to the left-hand side.
		shadowOf(s).clickMenuItem(R.id.action_change);
		assertEquals("Left hand: buttons on the left", ((TextView) s.findViewById(R.id.hand_type)).getText().toString());
		sc.pause().stop().destroy();
		// On restart and resume the viewer reads the new settings back: button 1 is visible with
		// the next icon, and the group sits at the left.
		ctl.restart().resume();
		assertEquals(View.VISIBLE, act.findViewById(R.id.move_btn_1_layout).getVisibility());
		assertTrue(shows(act.findViewById(R.id.viewer_btn_image_1), R.drawable.ic_btn_next));
		assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL,
				((FrameLayout.LayoutParams) act.findViewById(R.id.btn_group_layout).getLayoutParams()).gravity);
		act.findViewById(R.id.viewer_btn_1).performClick();
		// The reassigned button 1 now moves forward, to page 2.
		assertEquals(" 2(3)  ▷▷▷ ", text(R.id.page_idx));
	}
}
