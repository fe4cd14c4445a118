/*
 * Common state of the review types: a type code, an id, up to three image attachments of which the
 * first fileCount are in use, and a small and a big avatar. The Bundle constructor reverses
 * toBundle, reading keys "file0" to "file(fileCount-1)" and each avatar key only when present.
 * Subclasses supply getKey.
 */
package vn.tordavio.wifimaps.review;

import android.os.Bundle;

import java.util.Arrays;

import vn.tordavio.wifimaps.attachment.ImageAttachment;

/**
 * Image slots, avatars and id shared by reviews. Only keys and sizes of the images go into a
 * Bundle, not their data.
 */
public abstract class BaseReview {
    protected int type;
    protected ImageAttachment[] files;
    protected int fileCount;
    protected String id;
    protected ImageAttachment avatarSmall, avatarBig;

    /**
     * Leaves all fields at their defaults for a subclass to fill.
     */
    public BaseReview() {
    }

    public BaseReview(Bundle b) {
        type = b.getInt("type");
        id = b.getString("id");
        // There are always three slots, so the fileCount read back must be between 0 and 3.
        files = new ImageAttachment[3];
        fileCount = b.getInt("fileCount");
        for (int i = 0; i < fileCount; i++) {
            files[i] = new ImageAttachment(b.getBundle("file" + i));
        }
        if (b.containsKey("avatarSmall")) {
            avatarSmall = new ImageAttachment(b.getBundle("avatarSmall"));
        }
        if (b.containsKey("avatarBig")) {
            avatarBig = new ImageAttachment(b.getBundle("avatarBig"));
        }
    }

    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putInt("type", type);
        b.putString("id", id);
        b.putInt("fileCount", fileCount);
        for (int i = 0; i < fileCount; i++) {
            b.putBundle("file" + i, files[i].toBundle());
        }
        if (avatarSmall != null) {
            b.putBundle("avatarSmall", avatarSmall.toBundle());
        }
        if (avatarBig != null) {
            b.putBundle("avatarBig", avatarBig.toBundle());
        }
        return b;
    }

    public abstract String getKey();

    /**
     * Only the small avatar is returned; the big one is kept for the subclass.
     */
    public ImageAttachment getAvatar() {
        return avatarSmall;
    }

    /** A null avatar removes both sizes. */
    public void setAvatar(ImageAttachment avatar) {
        avatarSmall = avatar;
        if (avatar == null) {
            avatarBig = null;
        }
    }

    /** The full-size images in use, slots 0 to fileCount - 1. */
    public ImageAttachment[] getFiles() {
        // Returns a new array. Example: with fileCount 2 it holds slots 0 and 1 only.
        return Arrays.copyOf(files, fileCount);
    }
}
