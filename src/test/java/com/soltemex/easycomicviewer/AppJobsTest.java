package com.soltemex.easycomicviewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soltemex.easycomicviewer.readfile.ReadFileInfo;
import com.soltemex.easycomicviewer.readfile.ReadFileListActivity;
import com.soltemex.easycomicviewer.txtviewer.TXTBookActivity;
import com.soltemex.easycomicviewer.utils.Preference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final android.app.Application app = RuntimeEnvironment.getApplication();

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a button of the latest dialog and lets its handler run. */
	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private IntroActivity intro() {
		IntroActivity a = Robolectric.buildActivity(IntroActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return a;
	}

	@Test
	public void J01_startAsksPermissionThenOpensList() {
		IntroActivity a = intro();
		assertEquals("1.0", ((TextView) a.findViewById(R.id.version)).getText().toString());
		assertTrue(Preference.getGoDirectComicViewerFlag(a));
		assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
		shadowOf(a).clearNextStartedActivities();
		a.onRequestPermissionsResult(1, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals(a.getString(R.string.msg_dialog_permission_msg_2), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		a.onRequestPermissionsResult(1, new String[0], new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		assertEquals(ReadFileListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		// the explanation dialog comes first when Android wants one; its button asks again
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		a = intro();
		assertNull(shadowOf(a).getLastRequestedPermission());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
	}
}
