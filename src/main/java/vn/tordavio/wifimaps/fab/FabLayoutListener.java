/*
 * Lets the floating action button run its first pre-draw handling exactly once, then removes
 * itself from the view tree observer before that call.
 */
package vn.tordavio.wifimaps.fab;

import android.view.ViewTreeObserver;

/** Runs the FAB's first pre-draw handling once. */
class FabLayoutListener implements ViewTreeObserver.OnPreDrawListener {

  final FloatingActionButton fab;

  FabLayoutListener(FloatingActionButton fab) {
    this.fab = fab;
  }

  @Override
  public boolean onPreDraw() {
    final ViewTreeObserver observer = fab.getViewTreeObserver();
    if (observer.isAlive()) {
      observer.removeOnPreDrawListener(this);
    }

    fab.onFirstPreDraw();
    // Returning true lets the current frame draw.
    return true;
  }
}
