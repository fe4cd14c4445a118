/*
 * Picks the button row MessageDialogFragment shows.
 */
package vn.tordavio.wifimaps.ui;

public enum DialogMode {
	M_OK,
	M_CANCEL_OK,
	M_STARTNOW
}
