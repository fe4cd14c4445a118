/*
 * Forwards a click on a spot type row to selectItem, using the row's Integer tag, which is the
 * SpotType ordinal set in createItemView.
 */
package vn.tordavio.wifimaps.ui;

import android.view.View;

class SpotTypeClickListener implements View.OnClickListener {
    final SpotTypeFragment fragment;

    SpotTypeClickListener(SpotTypeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.selectItem((Integer) v.getTag());
    }
}
