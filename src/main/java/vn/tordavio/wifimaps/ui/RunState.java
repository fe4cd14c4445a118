/*
 * Lists three run states: starting, paused and running.
 */
package vn.tordavio.wifimaps.ui;

public enum RunState {
    STARTING,
    PAUSED,
    RUNNING
}
