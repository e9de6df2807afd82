/*
 * Runs the owner's a() on the current thread, then posts a PostCheckRunnable through owner.w_2.
 */
package com.fsn.cauly.Y;

class PriorityRunnable implements Runnable {

    final dc owner;

    PriorityRunnable(dc owner) {
        this.owner = owner;
    }

    public void run() {

        // A y of -1 leaves the thread's priority unchanged.
        if (owner.y != -1) {
            Thread.currentThread().setPriority(owner.y);
        }

        owner.a();

        owner.w_2.post(new PostCheckRunnable(this));
    }
}
