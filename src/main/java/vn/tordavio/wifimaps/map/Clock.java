package vn.tordavio.wifimaps.map;

import java.util.Date;

/**
 * Provides access to system clock
 */
public class Clock
{
    public static long now()
    {
      // Milliseconds since the Unix epoch, read from the system clock.
      return (new Date()).getTime();
    }
}
