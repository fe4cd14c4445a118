/*
 * Queued task that calls the fragment's loadState with the Bundle captured at construction, which
 * is null on a first creation.
 */
package vn.tordavio.wifimaps.ui;

import android.os.Bundle;

/**
 * Runs on the host's RunnableQueue: restores the form's state and attaches its listeners.
 */
class InitRunnable implements Runnable {
	final ReviewFragment fragment;
	final Bundle savedInstanceState;

	InitRunnable(ReviewFragment reviewFragment, Bundle savedInstanceState) {
		fragment = reviewFragment;
		this.savedInstanceState = savedInstanceState;
	}

	@Override
	public void run() {
		fragment.loadState(savedInstanceState);
	}
}
