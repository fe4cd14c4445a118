/*
 * A one-shot pre-draw listener that applies a pending visibility change to the floating action
 * button. It holds the target state and animation flag until the next frame.
 */
package vn.tordavio.wifimaps.fab;

import android.view.ViewTreeObserver;

/** Toggles the FAB once, at the next pre-draw. */
class FabVisibilityListener implements ViewTreeObserver.OnPreDrawListener {

  final FloatingActionButton fab;
  final boolean visible;
  final boolean animate;

  FabVisibilityListener(FloatingActionButton fab, boolean visible, boolean animate) {
    this.fab = fab;
    this.visible = visible;
    this.animate = animate;
  }

  @Override
  public boolean onPreDraw() {
    final ViewTreeObserver observer = fab.getViewTreeObserver();
    // The observer is checked for being alive because a dead one throws when listeners are
    // removed.
    if (observer.isAlive()) {
      observer.removeOnPreDrawListener(this);
    }

    fab.toggle(visible, animate, true);
    return true;
  }
}
