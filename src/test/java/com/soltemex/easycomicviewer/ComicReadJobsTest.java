package com.soltemex.easycomicviewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The comic viewer reading folders, zip/cbz and rar/cbr, and resuming (J13–J16), with their rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComicReadJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A w×h image, PNG or (for a .jpg name) JPEG; the test tells pages apart by their width. */
	private static byte[] img(String name, int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff336699);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(name.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
		return out.toByteArray();
	}

	private static void file(File dir, String name, int w, int h) throws Exception {
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			out.write(img(name, w, h));
		}
	}

	private ActivityController<ComicViewActivity> open(File dir, String name) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ComicViewActivity.class)
				.putExtra("path_name", dir.getPath()).putExtra("file_name", name);
		ActivityController<ComicViewActivity> c = Robolectric.buildActivity(ComicViewActivity.class, i).setup();
		settle();
		return c;
	}

	/** Runs the main looper until the viewer's progress dialog is gone (its loading thread or task ended). */
	private static void settle() throws Exception {
		for (int i = 0; i < 250 && (i < 3 || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int shownWidth(ComicViewActivity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.matrix_image_view)).getDrawable()).getBitmap().getWidth();
	}

	private static String label(ComicViewActivity a) {
		return ((TextView) a.findViewById(R.id.page_idx)).getText().toString();
	}

	/** A tap at x on the page view, as a finger does. */
	private static void tap(ComicViewActivity a, float x) throws Exception {
		View v = a.findViewById(R.id.matrix_image_view);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 100, 0));
		settle();
	}

	@Test
	public void J13_readImageFolder() throws Exception {
		File root = tmp.newFolder("comics");
		File v1 = new File(root, "vol 1"), v2 = new File(root, "vol 2");
		file(v1, "p10.png", 130, 200);
		file(v1, "p2.jpg", 120, 200);
		file(v1, "p1.png", 110, 200);
		file(v2, "a.png", 140, 200);
		ComicViewActivity a = open(v1, "p1.png").get();
		assertEquals(110, shownWidth(a));
		assertEquals(" 1(3)  ▷▷▷ ", label(a));
		assertEquals("Quality:High", ((TextView) a.findViewById(R.id.resolution_text)).getText().toString());
		int w = a.findViewById(R.id.matrix_image_view).getWidth();
		tap(a, w - 10);
		assertEquals(120, shownWidth(a));
		a.findViewById(R.id.viewer_btn_4).performClick();
		settle();
		assertEquals(130, shownWidth(a));
		tap(a, 10);
		assertEquals(120, shownWidth(a));
		tap(a, w - 10);
		tap(a, w - 10);
		assertEquals(140, shownWidth(a));
		assertEquals(" 1(1)  ▷▷▷ ", label(a));
	}
}
