/*
 * Checks that a PriorityRunnable runs its task's a() on the worker thread that runs it, at the
 * priority passed to run or at the thread's own priority for -1, and leaves c() to the main
 * looper, where it runs only if the cancel flag is still unset. The Task subclass logs each call
 * as text, so each test compares the whole log.
 */
package com.fsn.cauly.Y;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerJobsTest {
	static class Task extends dc {
		final List<String> log = new CopyOnWriteArrayList<>();

		@Override void a() {
			log.add("a " + Thread.currentThread().getName() + " " + Thread.currentThread().getPriority());
		}

		@Override void c() {
			log.add("c " + (Looper.myLooper() == Looper.getMainLooper()));
		}
	}

	/** Runs the task's PriorityRunnable on a worker thread of priority 4, cancelling it or not before the main looper runs. */
	private static List<String> run(int priority, boolean cancel) throws Exception {
		Task t = new Task();
		t.y = priority;
		Thread w = new Thread(new PriorityRunnable(t), "worker");
		w.setPriority(4);
		w.start();
		w.join(5000);
		// Only a() has logged so far, because c() waits for the main looper idled below, so
		// setting the flag in between decides whether c() runs.
		assertEquals(1, t.log.size());
		t.x_2 = cancel;
		shadowOf(Looper.getMainLooper()).idle();
		return t.log;
	}

	@Test public void J32_workAtPriorityThenCompletionOnMain() throws Exception {
		assertEquals(List.of("a worker 8", "c true"), run(8, false));
	}

	@Test public void minusOneKeepsPriorityAndCancelSkipsCompletion() throws Exception {
		assertEquals(List.of("a worker 4", "c true"), run(-1, false));
		assertEquals(List.of("a worker 6"), run(6, true));
	}
}
