/*
 * Opens and versions a SQLite database whose location comes from a placement mode. updatePlacement
 * picks the location, open builds the connection through openDatabase and publishes it in dbRef,
 * and getWritableDatabase only returns what dbRef holds, so open must run first. Subclasses supply
 * onCreate and onUpgrade, which run in a transaction when the stored version differs. In modes 1
 * and 3 a MountStateReceiver calls reload on media broadcasts.
 */
package vn.tordavio.wifimaps.database;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import vn.tordavio.wifimaps.R;
import vn.tordavio.wifimaps.map.Clock;
import vn.tordavio.wifimaps.map.Logger;

@SuppressWarnings("ALL")
public abstract class DbOpenHelper {
    /**
     * Holds the published connection; it is null before open and after a close or a failed open.
     */
    private AtomicReference dbRef = new AtomicReference(null);
    private boolean initializing = false;
    /**
     * Set by MountStateReceiver; while false, isExternalStorageReady reports false without probing
     * the card.
     */
    boolean cardAvailable = true;
    private String dbDirectory = "";
    private final String dbName;

    private final Context context;
    private final SQLiteDatabase.CursorFactory cursorFactory;
    private final int dbVersion;
    protected boolean loggingOff = false;

    /**
     * Stays -1 until the constructor runs updatePlacement; only placement 2 gets an external
     * directory.
     */
    private int dbPlacement = -1;
    private final int placementMode;
    /**
     * An older file (one day by default) is deleted and recreated on open; a value under one
     * minute turns this check off.
     */
    private long maxAgeMillis = android.text.format.DateUtils.DAY_IN_MILLIS;
    /**
     * The space checks require twice this many MiB to be free; a value of 0 skips the size cap in
     * open.
     */
    private int maxSizeMb = 0;
    private MountStateReceiver mountReceiver;

    public DbOpenHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int dbVersion,
                        int placementMode, int databaseMaxSizeMb) {
        if (dbVersion < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + dbVersion);
        }

        this.context = context;
        // A null name forces mode 0, and mode 0 forces a null name, so openDatabase then builds an
        // in-memory database.
        this.placementMode = dbName == null ? 0 : placementMode;
        this.dbName = this.placementMode == 0 ? null : dbName;
        this.cursorFactory = factory;
        this.dbVersion = dbVersion;
        this.maxSizeMb = databaseMaxSizeMb;
        cardAvailable = isExternalStorageReady();

        updatePlacement();
    }

    public int getConnectionState() {
        SQLiteDatabase db = (SQLiteDatabase)dbRef.get();
        // Returns 0 for an open connection and 1 when none is held or the held one is closed.
        return db != null && db.isOpen() ? 0 : 1;
    }

    public SQLiteDatabase getWritableDatabase() {
        if (!loggingOff) Logger.logDebug("DB = " + toString());
        return (SQLiteDatabase)this.dbRef.get();
    }

    @SuppressLint("NewApi")
    private long getAvailableBytes() {
        StatFs f = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize;
        long availableBlocks;
        // API 18 added the long getters; older releases use the int ones, which are widened to
        // long before multiplying.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBlocks = f.getAvailableBlocksLong();
            blockSize = f.getBlockSizeLong();
        } else {
            availableBlocks = f.getAvailableBlocks();
            blockSize = f.getBlockSize();
        }
        return blockSize * availableBlocks;
    }

    private boolean hasEnoughSpace() {
        // With maxSizeMb 50, more than 104857600 bytes must be free; with 0, any free space
        // passes.
        return getAvailableBytes() > maxSizeMb * 2L * 1024 * 1024;
    }

    private boolean isExternalStorageReady() {
        boolean initialized = false;
        // Checks cardAvailable first, so a card reported as removed is not probed until a mount
        // broadcast resets the flag.
        if (cardAvailable && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                File file = Environment.getExternalStorageDirectory();
                initialized = file.exists() && file.isDirectory() &&
                        getAvailableBytes() > maxSizeMb * 2L * 1024 * 1024;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return initialized;
    }

    private String getExternalDbDirectory() {
        String sdPath = "";
        File file = Environment.getExternalStorageDirectory();
        if (file.exists() && file.isDirectory()) {
            // If the folder cannot be created, a plain file sitting on the package folder path is
            // removed and creation is tried once more. The path is returned even if the retry
            // fails, and it stays empty when the storage root is missing.
            sdPath = file.toString() + "/Android/data/" + context.getPackageName() + "/databases";
            if (!ensureDirectory(sdPath)) {
                removeFileIfPresent(file.toString() + "/Android/data/" + context.getPackageName());
                ensureDirectory(sdPath);
            }
        }
        return sdPath;
    }

    private void removeFileIfPresent(String fileName) {
        File f = new File(fileName);
        if (f.exists() && !f.isDirectory()) {
            if (!loggingOff) Logger.logDebug("УДАЛЯЮ ФАЙЛ " + fileName + " Т.К. ДОЛЖНА бЫТЬ ДИРЕКТОРИЯ");
            f.delete();
        }
    }

    private boolean ensureDirectory(String path) {
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
            file.mkdir();
        }
        return file.isDirectory();
    }

    @Override
    public String toString() {
        String info = "Name=";
        info += dbDirectory + (dbDirectory.length() == 0 ? "" : "/") + dbName;
        info += ",DbPlacementMode=" + this.placementMode;
        info += ",mDbPlacement=" + this.dbPlacement;
        info += ",IsCardAvailable=" + this.cardAvailable;
        return info;
    }

    private SQLiteDatabase openDatabase() {
        SQLiteDatabase db = (SQLiteDatabase)this.dbRef.get();
        // Reuses an open writable connection. A closed one is dropped, and an open read-only one
        // falls through to be replaced.
        if (db != null) {
            if (!db.isOpen()) {
                this.dbRef.set(null);
            } else if (!db.isReadOnly()) {
                return db;
            }
        }

        // Stops onCreate, onUpgrade or onOpen from reopening the helper while a connection is
        // being built.
        if (this.initializing) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        } else {
            boolean success = false;
            SQLiteDatabase sqd = db;
            try {
                this.initializing = true;
                if (this.dbName == null) {
                    sqd = SQLiteDatabase.create(null);
                } else {
                    String path = this.dbDirectory + (this.dbDirectory.length() == 0 ? "" : "/") + this.dbName;

                    try {
                        // An empty directory leaves a bare name, which the Context resolves to the
                        // app's private database folder.
                        sqd = this.context.openOrCreateDatabase(path, Context.MODE_PRIVATE, this.cursorFactory);
                    } catch (Exception e) {
                        e.printStackTrace();
                        try { // Don't crash when we can't make an alert.
                            new AlertDialog.Builder(this.context)
                                    .setTitle(this.context.getString(R.string.warning_sd_error_title))
                                    .setMessage(this.context.getString(R.string.warning_sd_error))
                                    .setPositiveButton(this.context.getString(android.R.string.ok), null)
                                    .show();
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                        success = false;
                        // On failure a warning dialog is shown if possible, and null is returned,
                        // which open then publishes.
                        return null;
                    }

                    String dbName = sqd.getPath();
                    // Example: with the one-day limit, a file last modified 25 hours ago is
                    // deleted and recreated, so it reaches onCreate at version 0.
                    if (maxAgeMillis >= android.text.format.DateUtils.MINUTE_IN_MILLIS && Clock.now() - maxAgeMillis > new File(dbName).lastModified()) {
                        if (!this.loggingOff) Logger.logVerbose("Database " + path + " is too old. Deleting it.");
                        sqd.close();
                        new File(dbName).delete();
                        sqd = this.context.openOrCreateDatabase(path, Context.MODE_PRIVATE, this.cursorFactory);
                    }
                }

                int version = sqd.getVersion();
                // Version 0 means a new file. A higher stored version goes to onDowngrade, which
                // throws by default, so the transaction rolls back and the version stays the same.
                if (version != this.dbVersion) {
                    sqd.beginTransaction();
                    try {
                        if (version == 0) {
                            this.onCreate(sqd);
                        } else {
                            if (version > this.dbVersion) {
                                this.onDowngrade(sqd, version, this.dbVersion);
                            } else {
                                this.onUpgrade(sqd, version, this.dbVersion);
                            }
                        }

                        sqd.setVersion(this.dbVersion);
                        sqd.setTransactionSuccessful();
                    } finally {
                        sqd.endTransaction();
                    }
                }

                onOpen(sqd);
                success = true;
                return sqd;
            } finally {
                this.initializing = false;
                // On success the previously held connection is closed. On failure the half-built
                // one is closed before null or the exception leaves.
                if (success) {
                    if (this.dbRef.get() != null) {
                        try {
                            ((SQLiteDatabase)this.dbRef.get()).close();
                        } catch (Exception ee) {
                            // ignored
                        }
                    }
                } else if (sqd != null) {
                    sqd.close();
                }
            }
        }
    }

    public void open() {
        SQLiteDatabase db = openDatabase();
        // Caps the file size; for example, 50 MiB gives 52428800 bytes.
        if (db != null && maxSizeMb > 0) {
            db.setMaximumSize(maxSizeMb * 1048576L);
        }
        dbRef.set(db);
    }

    /**
     * Called by MountStateReceiver after each media broadcast, so the database follows the card.
     */
    public synchronized void reload() {
        closeDatabase();
        updatePlacement();
        open();
    }


    public synchronized void updatePlacement() {
        // placement 2 keeps the database on external storage
        switch (this.placementMode) {
            case 0:
                this.dbPlacement = 1;
                break;
            case 2:
                this.dbPlacement = 3;
                break;
            case 1:
                // Only placement 2 gets the external directory; any other result clears it, so the
                // database opens by bare name.
                this.dbPlacement = isExternalStorageReady() ? 2 : 0;
                this.dbDirectory = this.dbPlacement == 2 ? getExternalDbDirectory() : "";

                // The receiver is created once and registered only if it is not already
                // registered, so repeated reloads add no duplicates.
                if (this.mountReceiver == null) this.mountReceiver = new MountStateReceiver(this);
                if (!this.mountReceiver.registered) this.mountReceiver.register(this.context);
                break;
            case 3:
                boolean readyExternal = isExternalStorageReady();
                boolean enoughInternal = hasEnoughSpace();
                // Prefers a ready card, then internal storage with enough room, and otherwise
                // falls back to 0.
                this.dbPlacement = readyExternal ? 2 : (enoughInternal ? 3 : 0);
                this.dbDirectory = this.dbPlacement == 2 ? getExternalDbDirectory() : "";
                if (this.mountReceiver == null) this.mountReceiver = new MountStateReceiver(this);
                if (!this.mountReceiver.registered) this.mountReceiver.register(this.context);
                break;
            case 4:
                // Picks 3 when internal space is enough or the card flag is set, and 2 otherwise;
                // dbDirectory is left unchanged.
                this.dbPlacement = hasEnoughSpace() || cardAvailable ? 3 : 2;
                break;
        }
    }

    private void closeDatabase() {
        if (this.initializing) {
            throw new IllegalStateException("Closed during initialization");
        } else {
            SQLiteDatabase sqd = (SQLiteDatabase)this.dbRef.get();
            if (sqd != null && sqd.isOpen()) {
                sqd.close();
                this.dbRef.set(null);
            }
        }
    }

    public abstract void onCreate(SQLiteDatabase sqLiteDatabase);

    public abstract void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion);

    public void onOpen(SQLiteDatabase database) {
    }

    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
    }
}
