/*
 * Shows a title, a message and one of three button rows chosen by DialogMode. Mode, title and
 * message come from the arguments bundle when the view is created, and are then overwritten by
 * values from onSaveInstanceState when the dialog is recreated. The three buttons share one
 * listener, which by default dismisses the dialog.
 */
package vn.tordavio.wifimaps.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import vn.tordavio.wifimaps.R;
import vn.tordavio.wifimaps.map.Logger;

public class MessageDialogFragment extends DialogFragment {

	private DialogMode mode;
	private View l_ok;
	private View l_okcancel;
	private TextView tv_msg;
	private View l_downloadnow;
	private TextView tv_title;
	/**
	 * setButtonListener only replaces this field, so it must be called before the view is created
	 * for the buttons to get it.
	 */
	private View.OnClickListener onclick = new DismissClickListener(this);

	public MessageDialogFragment() {
		setStyle(STYLE_NORMAL, R.style.DialogFragmentStyle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.logDebug("ST: creating view for my review fragment. "
				+ "savedInstanceState=" + savedInstanceState);
		View root = inflater.inflate(R.layout.fragment_ar_download, container,
				false);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initFromArguments(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved as an ordinal that restoreState indexes into DialogMode.values(), so saved states
		// depend on the enum's order.
		outState.putInt("mode", mode.ordinal());
		outState.putString("message", tv_msg.getText().toString());
		outState.putString("title", tv_title.getText().toString());

		super.onSaveInstanceState(outState);
	}

	protected void initFromArguments(Bundle savedInstanceState) {
		Logger.logDebug("ST: reviewFragment init");
		View root = getView();
		l_ok = root.findViewById(R.id.l_ok);
		l_okcancel = root.findViewById(R.id.l_okcancel);
		l_downloadnow = root.findViewById(R.id.l_downloadnow);
		tv_title = (TextView) root.findViewById(R.id.tv_title);
		tv_msg = (TextView) root.findViewById(R.id.tv_message);

		root.findViewById(R.id.btn_ok).setOnClickListener(onclick);
		root.findViewById(R.id.btn_cancel).setOnClickListener(onclick);
		root.findViewById(R.id.btn_ok_single).setOnClickListener(onclick);

		// With several flags true the last check wins: downloadnow over ok over okcancel. At least
		// one must be set; otherwise mode stays null and setMode's switch throws.
		if (getArguments().getBoolean("mode_okcancel", false)) {
			mode = DialogMode.M_CANCEL_OK;
		}
		if (getArguments().getBoolean("mode_ok", false)) {
			mode = DialogMode.M_OK;
		}
		if (getArguments().getBoolean("mode_downloadnow", false)) {
			mode = DialogMode.M_STARTNOW;
		}
		setMode(mode);

		if (getArguments().containsKey("title")) {
			setTitleText(getArguments().getString("title"));
		}
		setMessageText(getArguments().getString("message"));

		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
	}

	private void restoreState(Bundle savedInstanceState) {
		setMode(DialogMode.values()[savedInstanceState.getInt("mode")]);
		setMessageText(savedInstanceState.getString("message"));
		setTitleText(savedInstanceState.getString("title"));
	}

	public void setMessageText(String string) {
		tv_msg.setText(string);
	}

	private void setTitleText(String string) {
		tv_title.setText(string);
	}

	/**
	 * Only shows the chosen row and never hides another, so switching modes on a live dialog
	 * leaves the earlier row visible too.
	 */
	public void setMode(DialogMode mode) {
		this.mode = mode;
		switch (mode) {
		case M_OK:
			l_ok.setVisibility(View.VISIBLE);
			break;
		case M_CANCEL_OK:
			l_okcancel.setVisibility(View.VISIBLE);
			break;
		case M_STARTNOW:
			l_downloadnow.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void setButtonListener(View.OnClickListener listener) {
		onclick = listener;
	}
}
