/*
 * Listens for removable-media broadcasts for one DbOpenHelper. A mount marks the card available
 * and any other registered action marks it unavailable. Either way the helper reloads so the
 * database location matches.
 */
package vn.tordavio.wifimaps.database;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import vn.tordavio.wifimaps.map.Logger;

class MountStateReceiver extends BroadcastReceiver {
    final DbOpenHelper owner;
    boolean registered = false;

    MountStateReceiver(DbOpenHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!owner.loggingOff) Logger.logDebug("SD card announcement: " + intent.getAction());
        if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
            owner.cardAvailable = true;
        } else {
            owner.cardAvailable = false;
        }
        owner.reload();
    }

    public void register(Context context) {
        // Unregistering first keeps a second call from registering the receiver twice.
        if (registered) context.unregisterReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Media broadcasts carry a file URI, so without this scheme the filter would match none of
        // them.
        filter.addDataScheme("file");
        context.registerReceiver(this, filter);
        registered = true;
    }
}
