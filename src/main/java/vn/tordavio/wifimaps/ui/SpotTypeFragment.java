/*
 * Dialog that lists spot types as rows, each with a radio button and an icon, and lets the user
 * pick one. SpotTypeListBuilder builds the rows in onViewCreated through createItemView, which
 * registers each radio button by type ordinal. Row clicks call selectItem, which moves the check
 * mark. The OK button hands selectedItem to the listener and closes the dialog.
 */
package vn.tordavio.wifimaps.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import vn.tordavio.wifimaps.R;
import vn.tordavio.wifimaps.common.PointSource;
import vn.tordavio.wifimaps.review.PointFormatter;
import vn.tordavio.wifimaps.review.SpotType;
import vn.tordavio.wifimaps.map.Logger;

public class SpotTypeFragment extends DialogFragment {

    /**
     * Ordinal of the checked SpotType. It can be set before the dialog is shown to preselect a
     * row.
     */
    int selectedItem;
    /**
     * Radio buttons keyed by SpotType ordinal. createItemView fills the map, and it is emptied on
     * create and on dismiss.
     */
    private SparseArray radioButtons = new SparseArray();
    PointSource listener;
    private Runnable listBuilder = new SpotTypeListBuilder(this);
    private View.OnClickListener itemClickListener = new SpotTypeClickListener(this);
    private LayoutInflater inflater;

    public void selectItem(int pos) {
        Logger.logDebug("old item = " + selectedItem);
        // Before the rows exist the map is empty, so only the stored index changes, and
        // createItemView later checks the matching row.
        if (radioButtons.size() > 0) {
            ((RadioButton) radioButtons.get(selectedItem)).setChecked(false);
        }
        selectedItem = pos;
        Logger.logDebug("new item = " + selectedItem);
        if (radioButtons.size() > 0) {
            ((RadioButton) radioButtons.get(selectedItem)).setChecked(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logDebug("ST: SpotTypeFragment create view.");
        // setStyle only takes effect before the dialog is created, so it is called here.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_FullTransparent);
        radioButtons.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logDebug("ST: SpotTypeFragment create view.");
        return inflater.inflate(R.layout.fragment_spottypes, null, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.logDebug("ST: SpotTypeFragment view created.");
        // The inflater is cached for createItemView, which SpotTypeListBuilder calls right after.
        inflater = getLayoutInflater(null);
        // The rows are built synchronously once the view exists, because the builder finds its
        // containers through getView().
        listBuilder.run();
    }

    View createItemView(SpotType type) {
        View v = inflater.inflate(R.layout.item_spottype, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RadioButton rb = (RadioButton) v.findViewById(R.id.rb);
        // Labels are looked up by ordinal, so R.array.spottypes needs one entry per SpotType, in
        // enum order.
        Logger.logDebug("spottype text = " + getResources().getStringArray(R.array.spottypes)[type.ordinal()]);
        rb.setText(getResources().getStringArray(R.array.spottypes)[type.ordinal()]);
        // Only the row whose ordinal equals selectedItem starts checked.
        rb.setChecked(type.ordinal() == selectedItem);
        ((ImageView) v.findViewById(R.id.im_spot)).setImageResource(PointFormatter.getIconResource(type));
        // The tag carries the ordinal that SpotTypeClickListener reads back.
        v.setTag(type.ordinal());
        v.setOnClickListener(itemClickListener);
        radioButtons.put(type.ordinal(), rb);
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Dropping the buttons on dismiss keeps selectItem from touching views of a dismissed
        // dialog.
        radioButtons.clear();
        super.onDismiss(dialogInterface);
    }

    public void setListener(PointSource listener) {
        this.listener = listener;
    }

}
