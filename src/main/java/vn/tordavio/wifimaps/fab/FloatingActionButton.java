/*
 * Button drawn as a solid green oval with bold white centered text, sized from dimension resources
 * and hidden by sliding it below its parent. onMeasure forces a square of the normal or mini
 * diameter chosen by type, and shrink and expand switch the type and ask for a new layout. show
 * and hide go through setShown: until onFirstPreDraw marks the view laid out, the change waits in
 * a FabVisibilityListener, and after that toggle moves translationY. The visible flag makes
 * repeated show or hide calls do nothing unless forced.
 */
package vn.tordavio.wifimaps.fab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import vn.tordavio.wifimaps.R;

/**
 * A round button with a word, drawn on a solid oval. Type 0 is the normal size, any other type the
 * mini size. Hidden, it is moved down out of its parent.
 */
public class FloatingActionButton extends Button {

  /**
   * 0 selects fab_size_normal and any other value fab_size_mini; onMeasure reads it on every
   * measure pass.
   */
  int type;
  private boolean visible = true;
  private boolean laidOut;

  public FloatingActionButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    StateListDrawable background = new StateListDrawable();
    // The pressed state is added first because StateListDrawable uses the first state set that
    // matches, and the empty set added next matches every state.
    background.addState(new int[] {android.R.attr.state_pressed}, oval(0xFF1B5E20));
    background.addState(new int[0], oval(0xFF43A047));
    setBackgroundDrawable(background);
    setTextColor(Color.WHITE);
    setTypeface(Typeface.DEFAULT_BOLD);
    setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    setGravity(Gravity.CENTER);
    setPadding(0, 0, 0, 0);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      setOutlineProvider(new FabOutlineProvider(this));
    }
    // Registered in the constructor so that the first draw can be detected; laidOut stays false
    // until onFirstPreDraw runs.
    getViewTreeObserver().addOnPreDrawListener(new FabLayoutListener(this));
  }

  private static GradientDrawable oval(int color) {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setShape(GradientDrawable.OVAL);
    drawable.setColor(color);
    return drawable;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int diameter = getDimension(type == 0 ? R.dimen.fab_size_normal : R.dimen.fab_size_mini);
    int spec = MeasureSpec.makeMeasureSpec(diameter, MeasureSpec.EXACTLY);
    // Both specs are EXACTLY the diameter, so the parent's constraints are ignored and the button
    // is always square.
    super.onMeasure(spec, spec);
  }

  int getDimension(int dimenRes) {
    return getResources().getDimensionPixelSize(dimenRes);
  }

  void onFirstPreDraw() {
    laidOut = true;
  }

  public void show() {
    setShown(true);
  }

  public void hide() {
    setShown(false);
  }

  private void setShown(boolean visible) {
    // Before the first layout the height is unknown, so the change waits for the next pre-draw.
    if (laidOut) {
      toggle(visible, true, false);
    } else {
      getViewTreeObserver().addOnPreDrawListener(new FabVisibilityListener(this, visible, false));
    }
  }

  void toggle(boolean visible, boolean animate, boolean force) {
    // force applies the offset again even when the flag already holds the requested value.
    if (this.visible != visible || force) {
      this.visible = visible;
      // Hidden, it sits just below its parent's bottom edge, where the parent clips it.
      int offset = 0;
      if (!visible && getParent() instanceof View) {
        // Example: with a parent 800 px high and a button top of 700, the offset is 100, which
        // puts the button's top edge on the parent's bottom edge.
        offset = ((View) getParent()).getHeight() - getTop();
      }
      if (animate) {
        animate().translationY(offset);
      } else {
        setTranslationY(offset);
      }
    }
  }

  public void shrink() {
    setType(1);
  }

  public void expand() {
    setType(0);
  }

  private void setType(int type) {
    // Setting the type it already has does nothing, so no layout pass is requested.
    if (this.type != type) {
      this.type = type;
      requestLayout();
      // invalidateOutline makes the outline provider run again for the new size, and that API
      // exists only from Lollipop on.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        invalidateOutline();
      }
    }
  }

  public void clear() {
    setText("");
  }
}
