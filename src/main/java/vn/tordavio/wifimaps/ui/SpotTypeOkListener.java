/*
 * Confirms the dialog: it passes the selected ordinal to the listener, if one was set, and then
 * dismisses; without a listener the choice is discarded.
 */
package vn.tordavio.wifimaps.ui;

import android.view.View;

class SpotTypeOkListener implements View.OnClickListener {
    final SpotTypeListBuilder builder;

    SpotTypeOkListener(SpotTypeListBuilder builder) {
        this.builder = builder;

    }

    @Override
    public void onClick(View v) {
        if (builder.fragment.listener != null) {
            builder.fragment.listener.setSpotType(builder.fragment.selectedItem);
        }
        builder.fragment.dismiss();
    }
}
