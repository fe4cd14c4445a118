/*
 * Checks how MessageDialogFragment builds its layout from its arguments: each test round puts one
 * mode name in the Bundle as true, along with a title and a message, shows the dialog under the
 * tag "message", and idles the main looper so the view exists. The first loop walks all three
 * modes and, where the mode has a button, clicks it and expects the fragment to be gone. The final
 * part gives the dialog its own button listener and expects the click to reach that listener while
 * the dialog stays open.
 */
package vn.tordavio.wifimaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vn.tordavio.wifimaps.ui.MessageDialogFragment;

/** The message dialog, shown over the map screen as its callers would show it. */
@RunWith(RobolectricTestRunner.class)
public class MessageDialogFragmentTest {
    /**
     * MODES, ROWS and BUTTONS are parallel arrays: index m pairs a mode's argument key with the
     * row that mode must show and the button inside that row.
     */
    private static final String[] MODES = {"mode_ok", "mode_okcancel", "mode_downloadnow"};
    private static final int[] ROWS = {R.id.l_ok, R.id.l_okcancel, R.id.l_downloadnow};
    /** The button each mode's row holds (the download row has none). */
    private static final int[] BUTTONS = {R.id.btn_ok_single, R.id.btn_ok, 0};

    /** Each mode shows only its row, the title and the message; a button dismisses it unless another listener was given. */
    @Test
    public void showsItsModeAndButtonsDismissIt() throws Exception {
        Host.start();
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        try {
            FragmentManager fm = controller.get().getSupportFragmentManager();
            for (int m = 0; m < MODES.length; m++) {
                View view = show(fm, new MessageDialogFragment(), MODES[m]).getView();
                for (int r = 0; r < ROWS.length; r++) {
                    // Only the row whose index equals the mode's stays visible; for example,
                    // mode_okcancel (m = 1) expects l_ok GONE, l_okcancel VISIBLE and
                    // l_downloadnow GONE.
                    assertEquals(MODES[m], r == m ? View.VISIBLE : View.GONE, view.findViewById(ROWS[r]).getVisibility());
                }
                assertEquals("Spot saved", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
                assertEquals("Thanks for " + MODES[m], ((TextView) view.findViewById(R.id.tv_message)).getText().toString());
                // The download mode's entry is 0, so no click is made for it and no dismissal is
                // checked.
                if (BUTTONS[m] != 0) {
                    view.findViewById(BUTTONS[m]).performClick();
                    // The dismissal runs through the main looper, so the queue must drain before
                    // the tag lookup can see the fragment removed.
                    shadowOf(Looper.getMainLooper()).idle();
                    assertNull(fm.findFragmentByTag("message"));
                }
            }

            // A one-element array lets the lambda record which view was clicked.
            final View[] clicked = {null};
            MessageDialogFragment dialog = new MessageDialogFragment();
            dialog.setButtonListener(v -> clicked[0] = v);
            View cancel = show(fm, dialog, "mode_okcancel").getView().findViewById(R.id.btn_cancel);
            cancel.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(cancel, clicked[0]);
            // Because a listener was supplied, the cancel click reaches that listener and the
            // dialog is still showing afterwards.
            assertTrue(dialog.getDialog().isShowing());
        } finally {
            // The activity is torn down even when an assertion fails.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Shows the dialog under the tag "message" with the mode key set to true, the title "Spot
     * saved" and the message "Thanks for " plus the mode. It idles the looper before returning so
     * getView() is no longer null.
     */
    private static MessageDialogFragment show(FragmentManager fm, MessageDialogFragment dialog, String mode) {
        Bundle args = new Bundle();
        args.putBoolean(mode, true);
        args.putString("title", "Spot saved");
        args.putString("message", "Thanks for " + mode);
        dialog.setArguments(args);
        dialog.show(fm, "message");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }
}
