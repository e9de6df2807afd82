/*
 * Robolectric tests that drive the text viewer through its menu: fonts and a user font file, the
 * page background, read-aloud with its notification, the minute-tick ad bar and auto exit, and
 * closing after a long pause. open writes a book and starts the viewer, menu picks a sliding-menu
 * row, and shown snapshots the page so tests can compare pages. away stops the viewer while
 * another activity runs and then resumes it, and the asserts that follow check that the page shows
 * the change. open, close and the @After hook share ctl, and every helper acts on act.
 */
package com.soltemex.easycomicviewer.txtviewer;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.soltemex.easycomicviewer.NewFolderOpenActivity;
import com.soltemex.easycomicviewer.R;
import com.soltemex.easycomicviewer.settings.SelectBackgroundActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextToolsJobsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final File dir = new File(Environment.getExternalStorageDirectory(), "books");
	/**
	 * open sets ctl and act, and close clears ctl. book keeps the text last written, which J28
	 * compares the spoken pages against.
	 */
	private ActivityController<TXTBookActivity> ctl;
	private TXTBookActivity act;
	private String book;

	/** Writes a book of many short paragraphs in the charset and opens the viewer as the app does. */
	private void open(String charset) throws Exception {
		// Closing first lets one test open several books in turn, as fontTypePerCharset does.
		close();
		dir.mkdirs();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 40; i++) sb.append("가나다라 line ").append(i).append(" of the book.\n");
		book = sb.toString();
		Files.write(new File(dir, charset + ".txt").toPath(), book.getBytes(charset));
		Intent i = new Intent(app, TXTBookActivity.class).putExtra("path_name", dir.getPath()).putExtra("file_name", charset + ".txt");
		ctl = Robolectric.buildActivity(TXTBookActivity.class, i).setup();
		act = ctl.get();
		idle();
	}

	@After
	public void close() {
		// ctl is null before the first open and after a close, so a second close is harmless.
		if (ctl != null) ctl.pause().stop().destroy();
		ctl = null;
	}

	private static void idle() {
		// Runs the main looper's tasks that are already due without moving its clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the menu button and the sliding menu's row. */
	private void menu(int row) {
		act.findViewById(R.id.menu_btn_layout).performClick();
		// The sliding menu lives in a dialog, so its list is looked up in the latest dialog, not
		// in the activity.
		ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.listview_menu);
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, 0);
		idle();
	}

	private Bitmap shown() {
		ViewFlipper f = act.findViewById(R.id.view_flipper);
		// A copy, so a later sameAs compares against a fixed snapshot.
		return ((BitmapDrawable) ((ImageView) f.getCurrentView()).getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
	}

	private void away(Runnable meanwhile) {
		ctl.pause().stop();
		meanwhile.run();
		ctl.restart().start().resume();
		idle();
	}

	private View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void J26_fontsAndUserFont() throws Exception {
		open("UTF-8");
		menu(4);
		Bitmap last = shown();
		// Each font must redraw the page differently from the one before it. The first is compared
		// with the page shown before the font popup opened.
		for (int id : new int[] {R.id.font_mono, R.id.font_gothic, R.id.font_myongjo, R.id.font_brush, R.id.font_hand, R.id.font_sans}) {
			RadioButton rb = popup().findViewById(id);
			rb.performClick();
			idle();
			assertTrue(rb.isChecked());
			Bitmap now = shown();
			assertFalse("font " + rb.getText(), now.sameAs(last));
			last = now;
		}
		File ttf = new File(dir, "user.ttf");
		// Copies a bundled font into the books folder, so the file browser lists it as a user
		// font.
		try (InputStream in = app.getAssets().open("font/NanumMyongjo.ttf"); FileOutputStream out = new FileOutputStream(ttf)) {
			in.transferTo(out);
		}
		popup().findViewById(R.id.btn_user_font).performClick();
		Intent pick = shadowOf(act).getNextStartedActivity();
		assertEquals(NewFolderOpenActivity.class.getName(), pick.getComponent().getClassName());
		Bitmap before = shown();
		away(() -> {
			Activity b = Robolectric.buildActivity(NewFolderOpenActivity.class, pick).setup().get();
			ListView lv = b.findViewById(R.id.listView);
			for (int p = 0; p < lv.getCount(); p++) {
				View row = lv.getAdapter().getView(p, null, lv);
				String name = ((TextView) row.findViewById(R.id.item_name)).getText().toString();
				// Both the book and the font are tapped. The text file is refused with a toast,
				// and the font file finishes the browser.
				if (name.equals("UTF-8.txt") || name.equals("user.ttf")) lv.performItemClick(row, p, 0);
				if (name.equals("UTF-8.txt")) assertEquals(app.getString(R.string.msg_not_font_file), ShadowToast.getTextOfLatestToast());
			}
			assertTrue(b.isFinishing());
		});
		assertFalse(shown().sameAs(before));
		// Deleting the font file and then stopping and resuming the viewer makes it toast a
		// message and fall back to the sans font.
		assertTrue(ttf.delete());
		away(() -> {});
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.msg_delete_user_font)));
		menu(4);
		assertTrue(((RadioButton) popup().findViewById(R.id.font_sans)).isChecked());
	}

	@Test
	public void fontTypePerCharset() throws Exception {
		// Java's UTF-16 encoder writes a byte-order mark, and for this charset the font popup has
		// no gothic choice.
		open("UTF-16");
		menu(4);
		assertNull(popup().findViewById(R.id.font_gothic));
		assertTrue(((RadioButton) popup().findViewById(R.id.font_sans)).isChecked());
		Bitmap sans = shown();
		popup().findViewById(R.id.font_mono).performClick();
		assertFalse(shown().sameAs(sans));
		// Reopening as EUC-KR shows the hand font checked, not the mono font chosen for the UTF-16
		// book.
		open("EUC-KR");
		menu(4);
		assertTrue(((RadioButton) popup().findViewById(R.id.font_hand)).isChecked());
		assertFalse(((RadioButton) popup().findViewById(R.id.font_mono)).isChecked());
	}

	@Test
	public void J27_background() throws Exception {
		open("UTF-8");
		menu(7);
		Intent pick = shadowOf(act).getNextStartedActivity();
		away(() -> {
			SelectBackgroundActivity s = Robolectric.buildActivity(SelectBackgroundActivity.class, pick).setup().get();
			s.findViewById(R.id.btn_left).performClick();
			for (int k = 0; k < 6; k++) s.findViewById(R.id.btn_right).performClick();
			assertEquals("7/13", ((TextView) s.findViewById(R.id.tv_index)).getText().toString());
			// The colour shown in the picker is the one the page must take after selection.
			assertEquals(0xFFF3E1C2, ((ColorDrawable) s.findViewById(R.id.main_layout).getBackground()).getColor());
			shadowOf(s).clickMenuItem(R.id.action_select);
			assertTrue(s.isFinishing());
		});
		assertEquals(0xFFF3E1C2, shown().getPixel(1, 1));
	}

	/** Starts read-aloud from the menu (a new engine reports ready) and runs until a page is spoken. */
	private ShadowTextToSpeech speak() {
		menu(8);
		ShadowTextToSpeech s = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		int n = s.getSpokenTextList().size();
		// The shadow engine never reports ready by itself, so onInit is called by hand, but only
		// before anything has been spoken.
		if (n == 0) s.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// Runs one task at a time, up to 20, until one more page text is spoken. Reading shows
		// exactly one notification.
		for (int k = 0; k < 20 && s.getSpokenTextList().size() == n; k++) shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(1, notes());
		return s;
	}

	private int notes() {
		return shadowOf(app.getSystemService(NotificationManager.class)).size();
	}

	@Test
	public void J28_readAloud() throws Exception {
		open("UTF-8");
		ShadowTextToSpeech s = speak();
		assertTrue(s.getLastSpokenText().contains("line"));
		// Tapping the notification stops reading. The notification goes, and no further page is
		// spoken.
		shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0).contentIntent.send();
		idle();
		assertEquals(0, notes());
		assertEquals(1, s.getSpokenTextList().size());
		speak();
		idle();
		List<String> pages = s.getSpokenTextList();
		// Starting again speaks the same page first. The rest then runs page by page to the end of
		// the book, and the notification is removed.
		assertEquals(pages.get(0), pages.get(1));
		assertTrue(pages.size() > 3);
		assertTrue(book.endsWith(String.join("", pages.subList(1, pages.size()))));
		assertEquals(0, notes());
	}

	@Test
	public void touchOrMenuStopsReading() throws Exception {
		open("UTF-8");
		ShadowTextToSpeech s = speak();
		Bitmap page = shown();
		View f = act.findViewById(R.id.view_flipper);
		// A touch on the right edge while reading stops it without turning the page.
		f.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, f.getWidth() - 5, 10, 0));
		idle();
		assertEquals(0, notes());
		assertTrue(shown().sameAs(page));
		speak();
		// Picking the read-aloud row again while reading stops it after a single page.
		menu(8);
		assertEquals(0, notes());
		assertEquals(2, s.getSpokenTextList().size());
	}

	private void tick(int n) {
		for (int k = 0; k < n; k++) {
			// Each tick is run straight away, so the viewer counts one minute per call.
			app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			idle();
		}
	}

	@Test
	public void J29_adBarAndAutoExit() throws Exception {
		open("UTF-8");
		// The ad popup appears on the tenth tick, not before.
		tick(9);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		tick(1);
		PopupWindow ad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(ad.isShowing());
		assertNotNull(ad.getContentView().findViewById(R.id.ads_layout));
		// Pausing hides the ad bar. While paused, twenty more ticks leave the viewer open, and the
		// twenty-first finishes it and broadcasts the app-wide end action.
		ctl.pause();
		assertFalse(ad.isShowing());
		tick(20);
		assertFalse(act.isFinishing());
		tick(1);
		assertTrue(act.isFinishing());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.soltemex.easycomicviewer.WHOLE_APP_END".equals(i.getAction())));
	}

	/** Pauses and resumes the viewer as Android does, the pause time moved back as the clock would. */
	private void pauseFor(int minutes) throws Exception {
		Instrumentation ins = InstrumentationRegistry.getInstrumentation();
		ins.callActivityOnPause(act);
		// Moves the private pause time back, so resume sees the time gone. For example, 16 minutes
		// subtracts 960000 ms.
		Field f = TXTBookActivity.class.getDeclaredField("mPauseTime");
		f.setAccessible(true);
		f.setLong(act, f.getLong(act) - minutes * 60000L);
		ins.callActivityOnResume(act);
	}

	@Test
	public void closeAfterFifteenMinutePause() throws Exception {
		open("UTF-8");
		// A 14-minute pause keeps the viewer open, and so does a 16-minute pause while reading.
		// Once reading is stopped from the menu, a 16-minute pause finishes it.
		pauseFor(14);
		assertFalse(act.isFinishing());
		speak();
		pauseFor(16);
		assertFalse(act.isFinishing());
		menu(8);
		pauseFor(16);
		assertTrue(act.isFinishing());
	}
}
