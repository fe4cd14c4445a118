package vn.tordavio.wifimaps.fab;

import android.support.annotation.NonNull;

public class FabScrollController extends AbsListScrollDetector implements FabScrollCallback {

  private FloatingActionButton fab;

  /**
   * Registers itself, so scroll events call show and hide on the given fab.
   */
  public FabScrollController(@NonNull final FloatingActionButton fab) {
    setCallback(this);
    setFab(fab);
  }

  private void setFab(@NonNull final FloatingActionButton fab) {
    this.fab = fab;
  }

  @Override
  public void show() {
    fab.show();
  }

  @Override
  public void hide() {
    fab.hide();
  }
}
