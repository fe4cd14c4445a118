package vn.tordavio.wifimaps.fab;

import android.support.annotation.NonNull;

public class FabScrollController extends AbsListScrollDetector implements FabScrollCallback {

  private FloatingActionButton fab;

  /**
   * Registers itself, so scroll events call show and hide on its own fab.
   */
  public FabScrollController() {
    setCallback(this);
  }

  private void setFab(@NonNull final FloatingActionButton fab) {
    this.fab = fab;
  }

  /**
   * Uses fab directly, so fab must be set before any scroll triggers a callback.
   */
  @Override
  public void show() {
    fab.show();
  }

  @Override
  public void hide() {
    fab.hide();
  }
}
