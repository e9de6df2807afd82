// Stand-in for the ad SDK's task base that PriorityRunnable and PostCheckRunnable run.
package com.fsn.cauly.Y;

import android.os.Handler;
import android.os.Looper;

abstract class dc {

    // Thread priority for a(), 1 to 10; -1 keeps the thread's own.
    int y = -1;

    // The completion c() is posted here, on the main thread.
    Handler w_2 = new Handler(Looper.getMainLooper());

    // Cancelled: read on the main thread when the completion runs, so it may be set from any
    // thread.
    volatile boolean x_2;

    // The work, run on the worker thread.
    abstract void a();

    // The completion, run on the main thread after a() unless x_2 is set by then.
    abstract void c();
}
