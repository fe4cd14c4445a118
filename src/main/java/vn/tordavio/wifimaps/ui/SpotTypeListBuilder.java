/*
 * Fills the dialog's type list with one row per SpotType, placing the first enum constant last,
 * and wires up the OK button.
 */
package vn.tordavio.wifimaps.ui;

import android.widget.LinearLayout;

import vn.tordavio.wifimaps.R;
import vn.tordavio.wifimaps.review.SpotType;

class SpotTypeListBuilder implements Runnable {
    final SpotTypeFragment fragment;

    SpotTypeListBuilder(SpotTypeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        LinearLayout frame = (LinearLayout) fragment.getView().findViewById(R.id.lv_types);
        // The loop starts at 1 so that ordinal 0 is appended after all the others; with types A, B
        // and C the order is B, C, A.
        for (int i = 1; i < SpotType.values().length; i++) {
            frame.addView(fragment.createItemView(SpotType.values()[i]));
        }
        frame.addView(fragment.createItemView(SpotType.values()[0]));
        fragment.getView().findViewById(R.id.btn_ok).setOnClickListener(new SpotTypeOkListener(this));
    }
}
