package vn.tordavio.wifimaps.map;

/**
 * Enumerates the user notification modes.
 */
public enum NotifyMode
{
    /** None notification. */
    NM_NONE,

    /** Show vibration. */
    NM_VIBRO,
    
    /** Show preset sound and vibration notification. */
    NM_VIBRO_SOUND
}
