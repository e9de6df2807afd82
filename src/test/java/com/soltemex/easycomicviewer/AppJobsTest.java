/*
 * Drives the app's start screen, recent-read list, viewer menus and settings screens under
 * Robolectric, checking which activity each action starts, which rows and dialogs appear, and what
 * reaches the database and preferences. Rows are seeded through ComicDBHelper.addRecentRead for
 * files in a temporary folder. The list's loading thread is awaited by idling the main looper
 * until its progress bar is gone. Started activities are read back from the starting activity's
 * shadow and dialogs from ShadowAlertDialog's latest one, so each check must follow the action
 * that produced it.
 */
package com.soltemex.easycomicviewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltemex.easycomicviewer.readfile.ReadFileInfo;
import com.soltemex.easycomicviewer.readfile.ReadFileListActivity;
import com.soltemex.easycomicviewer.settings.ButtonSettingsActivity;
import com.soltemex.easycomicviewer.settings.ViewerSettingActivity;
import com.soltemex.easycomicviewer.txtviewer.TXTBookActivity;
import com.soltemex.easycomicviewer.utils.Preference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
	/**
	 * Each test gets a fresh folder, so rows seeded in one test never point at files of another.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final android.app.Application app = RuntimeEnvironment.getApplication();

	/** Lets the main looper run while the app's own threads work, until done or 10 s. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Five hundred rounds with a 20 ms sleep make the 10 s limit; a timeout returns quietly,
		// so the check that follows is what fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A last idle runs whatever was posted in the round where the condition turned true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a button of the latest dialog and lets its handler run. */
	private static void press(int button) {
		// The button id is AlertDialog's BUTTON_POSITIVE or BUTTON_NEGATIVE, and the idle runs any
		// work the click handler posts to the main looper.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes a recent-read row for the file as the viewers do, creating the file unless gone. */
	private File row(String name, String pos, String total, String date, boolean gone) throws Exception {
		// Names may hold a subfolder, as comic/p1.jpg does, so the parent is made first; with gone
		// set the file itself is never created, which lets a test see the list drop its row.
		File f = new File(tmp.getRoot(), name);
		f.getParentFile().mkdirs();
		if (!gone) f.createNewFile();
		// The row is stored under the file's parent path and name, the same pair
		// getCountZipTxtRecentFile is later queried with.
		ComicDBHelper.addRecentRead(app, new ReadFileInfo(f.getParent(), f.getName(), pos, total, date, 0));
		return f;
	}

	/** Starts the recent list with the intent and waits for its loading thread. */
	private ReadFileListActivity list(Intent intent) throws Exception {
		// setup takes the activity through create, start and resume; with a null intent
		// Robolectric builds a default one, so no file is handed over.
		return loaded(Robolectric.buildActivity(ReadFileListActivity.class, intent).setup());
	}

	private static ReadFileListActivity loaded(ActivityController<ReadFileListActivity> c) throws Exception {
		ReadFileListActivity a = c.get();
		// Loading counts as finished once progressBar1 is GONE.
		waitFor(() -> a.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		// Advancing the clock another 100 ms also runs messages the list posts with a short delay
		// after loading.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return a;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static Intent started(Activity a, Class<?> type) {
		// Each call takes the next started intent off the shadow's queue, so successive calls
		// check successive starts, and a missing start fails on the null intent.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	private IntroActivity intro() {
		// The launcher intent matches a start from the home screen; the one-second advance lets
		// steps the start screen posts with a delay run before the checks.
		IntroActivity a = Robolectric.buildActivity(IntroActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return a;
	}

	@Test
	public void J01_startAsksPermissionThenOpensList() {
		IntroActivity a = intro();
		// The start screen shows the version name and sets the go-direct flag that the recent-list
		// tests rely on to open the newest book.
		assertEquals("1.0", ((TextView) a.findViewById(R.id.version)).getText().toString());
		assertTrue(Preference.getGoDirectComicViewerFlag(a));
		// Storage permission is asked for with request code 1, the code both results below are
		// delivered with.
		assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
		// Clearing first means the null check after the denial sees only what that result started.
		shadowOf(a).clearNextStartedActivities();
		// A denied result shows the second permission message as a toast and starts nothing.
		a.onRequestPermissionsResult(1, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals(a.getString(R.string.msg_dialog_permission_msg_2), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// Once every result is granted, the list is started and the start screen finishes.
		a.onRequestPermissionsResult(1, new String[0], new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		started(a, ReadFileListActivity.class);
		assertTrue(a.isFinishing());
		// the explanation dialog comes first when Android wants one; its button asks again
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		a = intro();
		assertNull(shadowOf(a).getLastRequestedPermission());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
		// coming back to the start screen closes it
		assertTrue(Robolectric.buildActivity(IntroActivity.class).setup().pause().resume().get().isFinishing());
	}

	@Test
	public void J02_recentListShowsRowsAndDropsGoneFiles() throws Exception {
		// With no rows yet, the empty layout is visible.
		assertEquals(View.VISIBLE, list(null).findViewById(R.id.empty_layout).getVisibility());
		// The gone file gets the latest date of the three, yet its row must not appear.
		File txt = row("a.txt", "150", "600", "2026/12/01", false);
		File img = row("comic/p1.jpg", "4", "20", "2026/12/02", false);
		File gone = row("gone.txt", "1", "9", "2026/12/03", true);
		ListView lv = list(null).findViewById(R.id.listview);
		// Two rows remain, newest first: the image row, with the later date, precedes the text
		// row, and the gone file's row is dropped.
		assertEquals(2, lv.getChildCount());
		View r0 = lv.getChildAt(0), r1 = lv.getChildAt(1);
		assertEquals("p1.jpg", text(r0, R.id.file_name));
		assertEquals(img.getParent(), text(r0, R.id.path_name));
		// An image row shows its stored position plus one over the total: stored 4 of 20 reads 5 /
		// 20.
		assertEquals("5 / 20", text(r0, R.id.file_cnt));
		assertEquals("2026/12/02", text(r0, R.id.read_date));
		assertEquals(R.drawable.image_icon, shadowOf(((ImageView) r0.findViewById(R.id.image_icon)).getDrawable()).getCreatedFromResId());
		assertEquals("a.txt", text(r1, R.id.file_name));
		// A text row shows position over total as a percentage with one decimal: 150 / 600 gives
		// 25.0%.
		assertEquals("25.0%", text(r1, R.id.file_cnt));
		assertEquals(R.drawable.ic_file_txt, shadowOf(((ImageView) r1.findViewById(R.id.image_icon)).getDrawable()).getCreatedFromResId());
		// Dropping the row for a missing file also deletes it from the database, while the present
		// text file's row stays.
		assertEquals(0, ComicDBHelper.getCountZipTxtRecentFile(app, gone.getParent(), gone.getName()));
		assertEquals(1, ComicDBHelper.getCountZipTxtRecentFile(app, txt.getParent(), txt.getName()));
	}

	@Test
	public void J03_openFromListByTapAndAtStart() throws Exception {
		// The image row is dated later, so it sits at child 0 and the text row at child 1.
		File txt = row("a.txt", "0", "10", "2026/12/01", false);
		File img = row("comic/p1.jpg", "0", "2", "2026/12/02", false);
		ListView lv = list(null).findViewById(R.id.listview);
		Activity a = (Activity) lv.getContext();
		// A list started without the start screen opens no book by itself.
		assertNull(shadowOf(a).getNextStartedActivity());
		// Tapping a text row starts the text viewer and an image row the comic viewer, each given
		// the file's path and name as extras.
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		assertEquals(txt.getName(), started(a, TXTBookActivity.class).getStringExtra("file_name"));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals(img.getParent(), started(a, ComicViewActivity.class).getStringExtra("path_name"));
		// at start the newest book opens by itself, unless pref_set_load_last_comic is off
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Intent next = started(intro(), ReadFileListActivity.class);
		assertEquals(img.getName(), started(list(next), ComicViewActivity.class).getStringExtra("file_name"));
		// commit writes the preference at once, so the next list reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_set_load_last_comic", false).commit();
		assertNull(shadowOf(list(started(intro(), ReadFileListActivity.class))).getNextStartedActivity());
	}

	@Test
	public void J04_removeFromList() throws Exception {
		// Dated in the order a, b, c, the rows show newest first as c, b, a, so child 2 is a and,
		// once a is gone, child 1 is b.
		File a = row("a.txt", "0", "10", "2026/12/01", false);
		File b = row("b.txt", "0", "10", "2026/12/02", false);
		row("c.txt", "0", "10", "2026/12/03", false);
		ListView lv = list(null).findViewById(R.id.listview);
		ReadFileListActivity act = (ReadFileListActivity) lv.getContext();
		// A long press asks to remove the row, and confirming removes it from both the database
		// and the adapter.
		lv.getChildAt(2).performLongClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, ComicDBHelper.getCountZipTxtRecentFile(app, a.getParent(), a.getName()));
		assertEquals(2, lv.getAdapter().getCount());
		// The delete menu item shows a delete button on each row; pressing b's removes it with no
		// dialog, and the buttons stay shown on the rest.
		shadowOf(act).clickMenuItem(R.id.action_delete);
		shadowOf(Looper.getMainLooper()).idle();
		lv.getChildAt(1).findViewById(R.id.list_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ComicDBHelper.getCountZipTxtRecentFile(app, b.getParent(), b.getName()));
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.list_delete).getVisibility());
		// Back first leaves delete mode, hiding the buttons, rather than closing the list.
		act.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.list_delete).getVisibility());
		// Delete all asks first; confirming empties the recent table and leaves the empty layout
		// showing with no rows.
		shadowOf(act).clickMenuItem(R.id.action_delete_all);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, ComicDBHelper.getAllRecentFileInfo(app).size());
		assertEquals(View.VISIBLE, act.findViewById(R.id.empty_layout).getVisibility());
		assertEquals(0, lv.getChildCount());
	}

	@Test
	public void J05_openFromAnotherApp() throws Exception {
		File txt = tmp.newFile("my book.txt"), jpg = tmp.newFile("p1.jpg");
		// A view intent with a text type starts the text viewer and one with an image type the
		// comic viewer; path and name come from the file URI, the space in the name kept as is.
		Intent i = started(list(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(txt), "text/plain")), TXTBookActivity.class);
		assertEquals(txt.getParent(), i.getStringExtra("path_name"));
		assertEquals("my book.txt", i.getStringExtra("file_name"));
		i = started(list(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(jpg), "image/jpeg")), ComicViewActivity.class);
		assertEquals(jpg.getParent(), i.getStringExtra("path_name"));
		assertEquals("p1.jpg", i.getStringExtra("file_name"));
	}

	@Test
	public void J06_exitDialogAndReviewDialog() throws Exception {
		// With nine earlier entries the first setup shows no dialog, and coming back through pause
		// and resume shows the review request.
		Preference.setViewerEnterCount(app, 9);
		ActivityController<ReadFileListActivity> c = Robolectric.buildActivity(ReadFileListActivity.class).setup();
		loaded(c);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ReadFileListActivity a = loaded(c.pause().resume());
		assertEquals(a.getString(R.string.pref_set_app_review_summary), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Declining still records the request as answered, so the next return shows no new dialog,
		// which the identity check on the latest dialog proves.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(Preference.getShowReviewDialogStatus(app));
		AlertDialog answered = ShadowAlertDialog.getLatestAlertDialog();
		loaded(c.pause().resume());
		assertSame(answered, ShadowAlertDialog.getLatestAlertDialog());
		// Back does not finish the list at once but shows an exit dialog holding adView; only its
		// positive button finishes it.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.adView));
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	/** Opens the viewer's sliding menu with its button and picks the entry; returns the settings screen started. */
	private static PreferenceFragment settingsFrom(Activity a, int button, int entry) {
		// The button opens the sliding menu dialog, and the entry is picked by row position, so it
		// depends on the menu's order.
		a.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.listview_menu);
		menu.performItemClick(menu.getChildAt(entry), entry, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The viewer only starts the settings screen, so that intent is replayed in a separately
		// built ViewerSettingActivity.
		return settings(started(a, ViewerSettingActivity.class));
	}

	private static PreferenceFragment settings(Intent i) {
		Activity s = Robolectric.buildActivity(ViewerSettingActivity.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The settings screen puts its PreferenceFragment in the content frame, where it is looked
		// up.
		return (PreferenceFragment) s.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Taps the preference's row in the settings list. */
	private static void tap(PreferenceFragment f, String key) {
		ListView lv = f.getView().findViewById(android.R.id.list);
		// Rows are matched to the preference by identity; a key with no row taps nothing, and the
		// tap goes through the list, so the screen's own click handling runs.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i) == f.findPreference(key)) lv.performItemClick(lv.getChildAt(i), i, 0);
		}
	}

	/** Opens the text viewer on the file and picks the menu's settings entry at that position. */
	private static PreferenceFragment txtSettings(File txt, int entry) {
		ActivityController<TXTBookActivity> t = Robolectric.buildActivity(TXTBookActivity.class,
				new Intent().putExtra("path_name", txt.getParent()).putExtra("file_name", txt.getName())).setup();
		PreferenceFragment f = settingsFrom(t.get(), R.id.menu_btn_layout, entry);
		// The viewer is closed once the settings screen is taken, so it does not stay alive for
		// the rest of the test.
		t.pause().stop().destroy();
		return f;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void J07_settingsFromListAndViewerMenus() throws Exception {
		// The list's settings menu item opens ViewerSettingActivity with the move-button entry.
		ReadFileListActivity l = list(null);
		shadowOf(l).clickMenuItem(R.id.action_setting);
		assertNotNull(settings(started(l, ViewerSettingActivity.class)).findPreference("pref_set_move_button"));
		// The comic viewer needs a real image to decode, so native graphics write a 40 by 60
		// bitmap as a JPEG at quality 90.
		File jpg = new File(tmp.newFolder("comic"), "p1.jpg");
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		File txt = tmp.newFile("book.txt");
		Files.write(txt.toPath(), "Hello, reader.\nSecond line.\n".getBytes(StandardCharsets.UTF_8));
		// In the text viewer's menu, settings is the entry at position 9 for this UTF-8 file.
		assertNotNull(txtSettings(txt, 9).findPreference("pref_set_txt_animation"));
		ActivityController<ComicViewActivity> cc = Robolectric.buildActivity(ComicViewActivity.class, new Intent().putExtra("path_name", jpg.getParent()).putExtra("file_name", jpg.getName())).setup();
		Activity c = cc.get();
		// The viewer's toast of the folder name comic marks that it has loaded.
		waitFor(() -> "comic".equals(ShadowToast.getTextOfLatestToast()));
		View buttons = c.findViewById(R.id.btn_group_layout);
		assertEquals(View.VISIBLE, buttons.getVisibility());
		// In the comic viewer's menu settings is entry 8; turning pref_set_move_button off
		// disables the button-settings entry, and after pause and resume the viewer sets its
		// button group INVISIBLE, showing it again once the entry is back on.
		PreferenceFragment f = settingsFrom(c, R.id.menu_btn, 8);
		android.preference.Preference go = f.findPreference("pref_go_move_button_settings");
		assertTrue(go.isEnabled());
		tap(f, "pref_set_move_button");
		assertFalse(go.isEnabled());
		cc.pause().resume();
		assertEquals(View.INVISIBLE, buttons.getVisibility());
		tap(f, "pref_set_move_button");
		cc.pause().resume();
		assertEquals(View.VISIBLE, buttons.getVisibility());
		cc.pause().stop().destroy();
	}

	@Test
	public void settingsRules_savedStateAndStatusBar() {
		// Move buttons off and status bar on are stored before the screen opens; both dependent
		// entries start disabled, so the screen reads saved state when it opens.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_set_move_button", false)
				.putBoolean("pref_set_display_statusbar", true).commit();
		PreferenceFragment f = settings(new Intent());
		assertFalse(f.findPreference("pref_go_move_button_settings").isEnabled());
		assertFalse(f.findPreference("pref_set_display_battery").isEnabled());
		// Tapping the status bar entry enables the battery entry and shows its summary as a toast.
		tap(f, "pref_set_display_statusbar");
		assertTrue(f.findPreference("pref_set_display_battery").isEnabled());
		assertEquals(app.getString(R.string.pref_set_display_statusbar_summary), ShadowToast.getTextOfLatestToast());
		// While the move buttons are off, the button-settings entry starts nothing; after they are
		// tapped on it starts ButtonSettingsActivity.
		tap(f, "pref_go_move_button_settings");
		assertNull(shadowOf(f.getActivity()).getNextStartedActivity());
		tap(f, "pref_set_move_button");
		tap(f, "pref_go_move_button_settings");
		started(f.getActivity(), ButtonSettingsActivity.class);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void txtMenuRules_settingsEntryInMenuWithoutSpeech() throws Exception {
		File txt = tmp.newFile("wide.txt");
		// UTF-16LE text with a byte-order mark; for this file settings is the menu entry at
		// position 8, one earlier than for the UTF-8 file.
		Files.write(txt.toPath(), "\uFEFFWide text, page one.\n".getBytes(StandardCharsets.UTF_16LE));
		assertNotNull(txtSettings(txt, 8).findPreference("pref_set_txt_animation"));
	}

	/** Enters the list after the given count of earlier entries, leaves and comes back; returns it if the review dialog shows. */
	private static ReadFileListActivity reviewAfter(int entries) throws Exception {
		Preference.setViewerEnterCount(RuntimeEnvironment.getApplication(), entries);
		// Setup is the first entry, and pause with resume is the return that may show the request.
		ActivityController<ReadFileListActivity> c = Robolectric.buildActivity(ReadFileListActivity.class).setup();
		loaded(c);
		loaded(c.pause().resume());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog may be left over from an earlier call, so only one still showing
		// counts.
		return d != null && d.isShowing() ? c.get() : null;
	}

	@Test
	public void reviewRules_pastTenUntilAnsweredAndMilestones() throws Exception {
		// Eight earlier entries show nothing, while 49 shows the request.
		assertNull(reviewAfter(8));
		ReadFileListActivity a = reviewAfter(49);
		// Accepting opens the app's store page and records the answer; 50 then shows nothing, yet
		// 99 shows the request again even though it was answered.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.soltemex.easycomicviewer", shadowOf(a).getNextStartedActivity().getDataString());
		assertTrue(Preference.getShowReviewDialogStatus(app));
		assertNull(reviewAfter(50));
		assertNotNull(reviewAfter(99));
	}

	@Test
	@Config(qualifiers = "h900dp")
	public void recentListRules_typeIconsAndAutoOpenOnce() throws Exception {
		String[] names = {"f.log", "b.cbr", "c.cbz", "d.rar", "e.zip"};
		int[] icons = {R.drawable.ic_file_txt, R.drawable.cbr_icon, R.drawable.cbz_icon, R.drawable.ic_file_rar, R.drawable.ic_file_zip};
		// Dates fall from f.log to e.zip, so the list keeps the array order with f.log newest.
		for (int i = 0; i < 5; i++) row(names[i], "1", "4", "2026/12/0" + (9 - i), false);
		File log = new File(tmp.getRoot(), "f.log");
		// The go-direct flag is set, as the start screen would set it.
		Preference.setGoDirectComicViewerFlag(app, true);
		// a book handed over by another app is not followed by the newest book
		ReadFileListActivity a = list(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(log), "text/plain"));
		started(a, TXTBookActivity.class);
		// After the handed-over file starts, the newest book does not follow.
		assertNull(shadowOf(a).getNextStartedActivity());
		// the newest book, here a .log, opens in the text viewer, once
		a = list(null);
		assertEquals("f.log", started(a, TXTBookActivity.class).getStringExtra("file_name"));
		// A second list opens nothing, so the newest book opens only once per setting of the flag.
		assertNull(shadowOf(list(null)).getNextStartedActivity());
		ListView lv = a.findViewById(R.id.listview);
		// Each type gets its icon: .log as text, and .cbr, .cbz, .rar and .zip each their own.
		for (int i = 0; i < 5; i++) {
			assertEquals(icons[i], shadowOf(((ImageView) lv.getChildAt(i).findViewById(R.id.image_icon)).getDrawable()).getCreatedFromResId());
		}
		// A text row shows a percentage (1 of 4 gives 25.0%), an archive row position plus one
		// over total (stored 1 of 4 reads 2 / 4).
		assertEquals("25.0%", text(lv.getChildAt(0), R.id.file_cnt));
		assertEquals("2 / 4", text(lv.getChildAt(1), R.id.file_cnt));
		// a type other than text or image opens nothing
		assertNull(shadowOf(list(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(log), "application/pdf"))).getNextStartedActivity());
	}
}
