/*
 * Runnable that sets a string on a TextView when run, so the change can be posted as a job.
 */
package vn.tordavio.wifimaps.common;

import android.widget.TextView;

/**
 * Sets the passed text on a TextView when run.
 */
public class TextSetter implements Runnable {
    /**
     * No constructor sets this, so with null text run leaves the view unchanged.
     */
    private int textResId = 0;
    private TextView textView;
    private String text;

    public TextSetter(TextView textView, String text) {
        this.textView = textView;
        this.text = text;
    }

    @Override
    public void run() {
        if (text != null) {
            textView.setText(text);
        } else if (textResId != 0) {
            textView.setText(textResId);
        }
    }
}
