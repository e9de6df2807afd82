/*
 * Posted back by PriorityRunnable after its work; calls the owner's c() only while owner.x_2 is
 * false.
 */
package com.fsn.cauly.Y;

class PostCheckRunnable implements Runnable {
    final PriorityRunnable task;

    PostCheckRunnable(PriorityRunnable priorityRunnable) {
        task = priorityRunnable;
    }

    public void run() {

        if (!task.owner.x_2) {
            task.owner.c();
        }
    }
}
