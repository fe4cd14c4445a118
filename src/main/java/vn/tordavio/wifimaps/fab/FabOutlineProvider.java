/*
 * Gives the floating action button an oval outline whose diameter depends on the button's type.
 */
package vn.tordavio.wifimaps.fab;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import vn.tordavio.wifimaps.R;

/** Provides an oval outline sized for the FAB's type. */
class FabOutlineProvider extends ViewOutlineProvider {

  final FloatingActionButton fab;

  FabOutlineProvider(FloatingActionButton fab) {
    this.fab = fab;
  }

  @Override
  public void getOutline(View view, Outline outline) {
    // Type 0 uses the normal size dimension and any other type uses the mini size, and the oval
    // fills a square from the origin.
    int diameter = fab.getDimension(fab.type == 0 ? R.dimen.fab_size_normal : R.dimen.fab_size_mini);
    outline.setOval(0, 0, diameter, diameter);
  }
}
