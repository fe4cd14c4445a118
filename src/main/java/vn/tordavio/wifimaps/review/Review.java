package vn.tordavio.wifimaps.review;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.FileOutputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.tordavio.wifimaps.attachment.AttachmentList;
import vn.tordavio.wifimaps.attachment.ImageAttachment;
import vn.tordavio.wifimaps.attachment.ImageSize;
import vn.tordavio.wifimaps.map.BitmapUtils;
import vn.tordavio.wifimaps.map.Clock;
import vn.tordavio.wifimaps.map.CommonPrefs;
import vn.tordavio.wifimaps.map.Logger;
import vn.tordavio.wifimaps.map.Md5Util;
import vn.tordavio.wifimaps.map.PhotoUtils;

/**
 * A review of one point by one author. It holds up to three image files, with thumbnails in a
 * parallel array at the same indexes, plus optional big and small avatar images.
 */
public class Review extends BaseReview {

    private long topFrom;
    private int topTtl;


    private ImageAttachment[] thumbs;

    public MyWifiReview point;

    public Profile profile;
    private ReviewStatus status;
    private String text;
    private String sign;
    private long timestamp;
    private long author = 0;

    private boolean onTop = false;

    private boolean sent;


    /**
     * Every review has exactly three file and thumbnail slots. fileCount says how many leading
     * slots are in use.
     */
    private Review() {
        super();
        type = 201;
        files = new ImageAttachment[3];
        thumbs = new ImageAttachment[3];
        fileCount = 0;
        this.text = "";
    }

    /**
     * Gets file thumbs
     * @return file thumbs
     */
    public ImageAttachment[] getThumbs() {
        return thumbs;
    }

    public long getAuthor() {
        return author;
    }

    @Override
    public String getKey() {
        // Network id and author joined by "_", e.g. "abc_42". The id field uses the reverse order
        // with ":", giving "42:abc".
        return point.getNetId() + "_" + author;
    }

    /**
     * Gets network id of the reviewed point
     * @return network id of the reviewed point
     */
    public String getNetId() {
        return point.getNetId();
    }

    /**
     * Restores a review from bundle
     * @param b is a bundle containing a review object
     */
    public Review(Bundle b) {
        super(b);
        point = new MyWifiReview();
        point.setNetId(b.getString("oNetID"));
        profile = new Profile();
        profile.setFromString(b.getString("oProfile"));
        text = b.getString("text");
        if (text == null) text = "";
        sign = b.getString("sign");
        if (sign == null) sign = "";
        timestamp = b.getLong("ts");
        // A bundle written while status was null has no "status" entry. getInt then returns 0, so
        // the review comes back as RS_OK. An ordinal outside the enum throws here.
        status = ReviewStatus.values()[b.getInt("status")];
        author = b.getLong("author");
        onTop = b.getBoolean("ontop");
        topFrom = b.getLong("top_from");
        topTtl = b.getInt("top_ttl");
        // Thumbnails are not stored in the bundle. They are rebuilt as small copies of the files
        // that the base restore brought back.
        thumbs = new ImageAttachment[3];
        for (int i = 0; i < fileCount; i++) {
            thumbs[i] = new ImageAttachment(files[i]).setSize(ImageSize.IS_SMALL);
        }
        // The id depends on author, so it is recomputed after author is read.
        id = author + ":" + getNetId();
    }

    @Override
    public Bundle toBundle() {
        Bundle b = super.toBundle();
        b.putString("oNetID", point.getNetId());
        b.putString("oProfile", profile.getSerialized());
        b.putString("text", text);
        b.putString("sign", sign);
        b.putLong("ts", timestamp);
        if (status != null) {
            b.putInt("status", status.ordinal());
        }
        b.putLong("author", author);
        b.putBoolean("ontop", onTop);
        b.putLong("top_from", topFrom);
        b.putInt("top_ttl", topTtl);
        return b;
    }

    /**
     * Creates an empty review for a point
     * @param point is the point to create a review for
     */
    public Review(MyWifiReview point) {
        this();
        this.point = point;
        this.profile = new Profile();
        this.status = ReviewStatus.RS_PREMOD;
        // author is still 0 here, so id is "0:<netId>" until loadMyAvatar sets the real author.
        id = author + ":" + getNetId();
    }

    /**
     * Restores review from JSON
     * @param jo is JSON object
     */
    public Review(JSONObject jo) {
        this();
        point = new MyWifiReview();
        profile = new Profile();
        // Any failure inside this block stops parsing at that point. Fields read so far are kept
        // and the rest keep their defaults. author is read last, so an earlier failure leaves it
        // 0, and isBanned then reports true.
        try {
            text = jo.optString("text");
            sign = jo.optString("sign");
            timestamp = jo.optLong("ts");
            // A missing "status" reads as 0 (RS_OK). A value outside the enum falls back to
            // RS_PREMOD.
            int statusType = jo.optInt("status");
            if (statusType < 0 || statusType >= ReviewStatus.values().length)
                status = ReviewStatus.RS_PREMOD;
            else
                status = ReviewStatus.values()[statusType];
            if (jo.has("point")) {
                point.setFromJson(jo.getJSONObject("point"));
            }
            if (jo.has("profile")) {
                profile.setFromJson(jo.getJSONObject("profile"));
            }
            if (jo.has("top")) {
                // Only the value 1 marks the review as on top.
                onTop = (jo.getInt("top") == 1);
            } else {
                onTop = false;
            }

            if (jo.has("top_from")) {
                topFrom = jo.getLong("top_from");
            } else {
                topFrom = 0;
            }

            if (jo.has("top_ttl")) {
                topTtl = jo.getInt("top_ttl");
            } else {
                topTtl = 0;
            }

            if (jo.has("avatar")) {
                JSONObject avatarObject = jo.getJSONObject("avatar");
                // Both avatar sizes share one key and differ only by size. A missing "key" throws
                // and ends parsing.
                this.avatarSmall = new ImageAttachment(avatarObject.getString("key"), ImageSize.IS_SMALL);
                this.avatarBig = new ImageAttachment(avatarObject.getString("key"), ImageSize.IS_BIG);
            }

            fileCount = 0;
            if (jo.has("files")) {
                JSONArray filesArray = jo.getJSONArray("files");
                Logger.logDebug("Будет массив с файлами");
                for (int i = 0; i < filesArray.length() && fileCount < files.length; i++) {
                    JSONObject job = filesArray.getJSONObject(i);
                    String key = job.getString("key");
                    if (key == null || key.length() <= 0) continue;
                    files[fileCount] = new ImageAttachment(job.getString("key"), ImageSize.IS_BIG);
                    thumbs[fileCount] = new ImageAttachment(job.getString("key"), ImageSize.IS_SMALL);
                    fileCount++;
                }
            }
            if (jo.has("author")) {
                author = jo.getLong("author");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        id = author + ":" + getNetId();
        // Text, sign and profile name are stored trimmed after parsing.
        trimFields();
    }

    /**
     * Gets review text
     * @return review text
     */
    public String getText() {
        return text;
    }

    /**
     * Gets review sign
     * @return review sign
     */
    public String getSign() {
        return sign;
    }

    /**
     * Gets profile name of review's author
     * @return profile name of review's author
     */
    public String getProfileName() {
        return profile.name;
    }

    /**
     * Gets review's status
     * @return review's status
     */
    public ReviewStatus getStatus() {
        return status;
    }

    /**
     * Gets profile type of review's author
     * @return profile type of review's author
     */
    public SpotType getProfileType() {
        return profile.type;
    }

    /**
     * Gets profile code of review's author
     * @return profile code of review's author
     */
    public short getProfileCode() {
        return profile.code;
    }

    /**
     * Generates a caption for the review got from its sign and timestamp
     * @return caption
     */
    public String getCaption() {
        // Day of month, short month name and year, all from the same timestamp (%< reuses the
        // argument), taken as milliseconds. An empty sign leaves just the date.
        return
                (TextUtils.isEmpty(sign) ? "" : sign + ", ") +
                String.format(Locale.getDefault(), "%te %<tb %<tY", timestamp);
    }

    /**
     * Gets time of creating
     * @return time of creating
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Sets time of creating
     */
    public void setTimestamp(long x) {
        timestamp = x;
    }

    public void trimFields() {
        if (text != null) {
            text = text.trim();
        }
        if (sign != null) {
            sign = sign.trim();
        }
        if (profile != null && profile.name != null) {
            profile.name = profile.name.trim();
        }
    }

    /**
     * Sets profile type of review's author
     * @param typeNumber profile type of review's author
     */
    public void setProfileType(Integer typeNumber) {
        if (typeNumber != null) {
            // typeNumber indexes SpotType.values(), so a value outside the enum throws. Like the
            // other setters, this refreshes timestamp even when the argument is null.
            profile.type = SpotType.values()[typeNumber];
        }
        timestamp = Clock.now();
    }

    /**
     * Sets profile and subtype codes of review's author
     * @param code is a profile code
     * @param subCode is a profile subcode
     */
    public void setProfileCodes(Short code, Short subCode) {
        if (subCode != null) {
            profile.subCode = subCode;
        }
        if (code != null) {
            profile.code = code;
        }
        timestamp = Clock.now();
    }

    /**
     * Sets profile name, review text and sign
     * @param name profile name of review's author
     * @param text review text
     * @param sign review sign
     */
    public void setContent(String name, String text, String sign) {
        if (name != null) {
            profile.name = name;
        }
        if (text != null) {
            this.text = text;
        }
        if (sign != null) {
            this.sign = sign;
        }
        timestamp = Clock.now();
    }

    /**
     * Loads my avatar and sign.
     * @param c context to get avatar from
     * @return this review
     */
    public Review loadMyAvatar(Context c) {
        // иницилизация миниатюр
        for (int i = 0; i < fileCount; i++) {
            thumbs[i] = new ImageAttachment(files[i]);
            thumbs[i].setSize(ImageSize.IS_SMALL);
            files[i].setSize(ImageSize.IS_BIG);
        }

        // грузим аватар
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        Logger.logDebug("reading my AVATAR from " + getAvatarPath(c));
        Bitmap avatarImage = BitmapUtils.decodeScaledFile(getAvatarPath(c), 0);
        // If no avatar file can be decoded, the previous avatarSmall is kept. A loaded avatar gets
        // an empty key, so getFilesToRequest never asks the server for it.
        if (avatarImage != null) {
            Logger.logDebug("got my AVATAR");
            avatarSmall = new ImageAttachment("", ImageSize.IS_NO);
            avatarSmall.setBitmap(avatarImage);
        }
        // Sign and author always come from the local user's stored preferences, replacing whatever
        // the review held. The id is then rebuilt.
        sign = sp.getString("avatar_sign", "");
        author = CommonPrefs.getInstance(c).getUid();
        id = author + ":" + getNetId();
        return this;
    }

    /**
     * Saves profile photo file.
     * @param c context to get preferences from
     */
    public void saveAvatar(Context c) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor se = sp.edit();
        se.putString("avatar_sign", sign);
        // apply() writes the preference asynchronously.
        se.apply();
        if (avatarBig != null) {
            try {
                Bitmap profileImage = avatarBig.getBitmap();
                FileOutputStream out = new FileOutputStream(getAvatarPath(c));
                try {
                    // Stored as JPEG at quality 100, at the fixed path from getAvatarPath.
                    profileImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                Logger.logError("ERROR IN AVATAR PICTURE SAVING");
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets path to the avatar photo file
     * @param c is the context
     * @return path to the avatar photo file
     */
    public String getAvatarPath(Context c) {
        return Environment.getDataDirectory() + "/data/" + c.getPackageName() + "/avatar.jpg";
    }

    /**
     * Removes a review file
     * @param number is the index of the file to remove
     */
    public void removeFile(int number) {
        // Shifts later slots left over the removed one and clears the last. Example: removing
        // index 0 from [a, b, c] leaves [b, c, null] with fileCount 2. number is expected to be
        // 0..2.
        for (int i = number; i < 2; i++) {
            files[i] = files[i + 1];
            if (thumbs != null) thumbs[i] = thumbs[i + 1];
        }
        files[2] = null;
        if (thumbs != null) thumbs[2] = null;
        fileCount--;
    }

    /**
     * Adds a bitmap as a new file
     * @param image is a bitmap to add
     */
    public void addFile(Bitmap image) {
        try {
            fileCount++;
            Logger.logDebug("Теперь " + fileCount + " картинок.");
            byte[] jpg = BitmapUtils.toJpegBytes(image);
            // The "out_" prefix marks an image not yet uploaded (see getPendingFiles). The md5 of
            // the JPEG bytes makes the same image produce the same key.
            String key = "out_" + Md5Util.md5Hex(jpg);
            files[fileCount - 1] = new ImageAttachment(key, ImageSize.IS_BIG);
            files[fileCount - 1].setData(jpg);
            // Thumbnails are scaled to 128x128 and stored alongside the full image at the same
            // index.
            Bitmap mini = BitmapUtils.resizeBitmap(image, 128, 128, 0);
            byte[] thumb = BitmapUtils.toJpegBytes(mini);
            thumbs[fileCount - 1] = new ImageAttachment(key, ImageSize.IS_SMALL);
            thumbs[fileCount - 1].setData(thumb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets current review's avatar
     * @param b is a bitmap as new avatar
     */
    public void setAvatar(Bitmap b) {
        byte[] jpg = BitmapUtils.toJpegBytes(b);
        String key = "out_" + Md5Util.md5Hex(jpg);
        // An existing big avatar keeps its key, so both avatar sizes always share one key. The
        // small one is made round.
        if (avatarBig == null) {
            avatarBig = new ImageAttachment(key, ImageSize.IS_BIG);
        } else {
            key = avatarBig.getKey();
        }
        avatarBig.setData(jpg);
        Bitmap mini = BitmapUtils.resizeBitmap(b, 128, 128, 0);
        byte[] thumb = BitmapUtils.toJpegBytes(PhotoUtils.toCircle(mini));
        avatarSmall = new ImageAttachment(key, ImageSize.IS_SMALL);
        avatarSmall.setData(thumb);
    }

    /**
     * Creates JSON representation of current review
     * @return JSON representation of current review
     */
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("point", point.toJson());
            jo.put("profile", profile.toJson());
            jo.put("text", text);
            jo.put("sign", sign);
            if (status != null) {
                jo.put("status", status.ordinal());
            } else {
                // A null status is written as RS_PREMOD.
                jo.put("status", ReviewStatus.RS_PREMOD.ordinal());
            }
            jo.put("ts", timestamp);
            jo.put("author", author);
            if (avatarBig != null) jo.put("avatar", avatarBig.toJson());
            // The "files" array is written only when at least one file is present.
            if (getFileCount() > 0) {
                JSONArray fileArray = new JSONArray();
                for (ImageAttachment f : getFiles()) {
                    fileArray.put(f.toJson());
                }
                jo.put("files", fileArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }


    @Override
    public String toString() {
        return toJson().toString();
    }

    /**
     * Checks whether the review has no files, profile type, name or text
     * @return true if the review is empty
     */
    public boolean isBlank() {
        // Blank means no files, unknown profile type, empty name and empty text.
        return getFileCount() <= 0 &&
               profile.type.ordinal() == SpotType.PST_UNKNOWN.ordinal() &&
                TextUtils.isEmpty(getProfileName()) &&
                TextUtils.isEmpty(getText());
    }

    /**
     * Checks out whether this review marks the user as ignorable
     * @return true if this review is plague or banned
     */
    public boolean isBanned(Context c) {
        // && binds tighter than ||. True when: the author is unknown (0); the review is RS_BAN by
        // someone else; someone else's review has a used thumbnail whose key is "ban" (trimmed,
        // any case); or name, text and files are all empty, even for the local user.
        return getAuthor() == 0 ||
               getStatus() == ReviewStatus.RS_BAN && getAuthor() != CommonPrefs.getInstance(c).getUid() ||
               getAuthor() != CommonPrefs.getInstance(c).getUid() && (
               getFileCount() > 0 && getThumbs()[0].getKey().trim().equalsIgnoreCase("ban") ||
               getFileCount() > 1 && getThumbs()[1].getKey().trim().equalsIgnoreCase("ban") ||
               getFileCount() > 2 && getThumbs()[2].getKey().trim().equalsIgnoreCase("ban")) ||
               TextUtils.isEmpty(getProfileName()) && TextUtils.isEmpty(getText()) && getFileCount() == 0;
    }

    public int getFileCount() {
        return fileCount;
    }

    public AttachmentList getPendingFiles() {
        AttachmentList pendingFiles = new AttachmentList();
        try {
            for (int i = 0; i < fileCount; i++) {
                // Pending means the key still carries the local "out_" prefix given in addFile or
                // setAvatar.
                if (files[i] != null && files[i].getKey() != null && files[i].getKey().startsWith("out_")) {
                    pendingFiles.addAttachment(files[i]);
                }
            }
            if (avatarBig != null && avatarBig.getKey().startsWith("out_")) {
                pendingFiles.addAttachment(avatarBig);
            }
        } catch (Exception e) {}
        return pendingFiles;
    }

    /**
     * получить картинки к отправке
     */
    public AttachmentList getFilesToUpload() {
        AttachmentList filesToUpload = new AttachmentList();
        if (files != null) {
            for (ImageAttachment file : files) {
                // Collects used slots whose data is still null, plus the big avatar when it has a
                // key and no data.
                if (file != null && file.getData() == null) filesToUpload.addAttachment(file);
            }
        }
        if (avatarBig != null && !TextUtils.isEmpty(avatarBig.getKey())) {
            if (avatarBig.getData() == null) filesToUpload.addAttachment(avatarBig);
        }
        return filesToUpload;
    }

    /**
     * Returns files needed to be loaded from the server
     * @return files needed to be loaded from the server
     */
    public AttachmentList getFilesToRequest() {
        // Only thumbnails and the small avatar are requested; full-size files are not. Avatars
        // with an empty key are skipped.
        AttachmentList filesToRequest = new AttachmentList();
        if (thumbs != null) {
            for (ImageAttachment thumb : thumbs) {
                if (thumb != null && thumb.getData() == null) {
                    Logger.logDebug("need to request " + thumb.getStorageKey());
                    filesToRequest.addAttachment(thumb);
                }
            }
        }
        if (avatarSmall != null && !TextUtils.isEmpty(avatarSmall.getKey())) {
            if (avatarSmall.getData() == null) {
                Logger.logDebug("need to request " + avatarSmall.getStorageKey());
                filesToRequest.addAttachment(avatarSmall);
            }
        }
        return filesToRequest;
    }

    /**
     * Pasts the file from a list to matched slots of current review
     *
     * @param files is a list of files to paste
     * @return true if any file was pasted
     */
    public boolean injectFiles(AttachmentList files) {
        boolean pasted = false;
        Logger.logDebug("inject files to review");
        // Matching is by storage key. A file can fill a full-size slot, a thumbnail, or either
        // avatar.
        for (ImageAttachment file : (Iterable<ImageAttachment>) files) {
            for (int i = 0; i < this.files.length; i++) {
                if (this.files[i] != null && file.getStorageKey().equals(this.files[i].getStorageKey())) {
                    this.files[i].setBitmap(file.getBitmap());
                    Logger.logDebug("inject to review " + file.getStorageKey());
                    // A thumbnail with no data yet is made from the full image at 128x128.
                    if (this.thumbs[i].getData() == null) {
                        this.thumbs[i].setBitmap(BitmapUtils.resizeBitmap(file.getBitmap(), 128, 128, 0));
                    }
                    pasted = true;
                }
            }
            for (ImageAttachment thumb : this.thumbs) {
                if (thumb != null && file.getStorageKey().equals(thumb.getStorageKey())) {
                    Logger.logDebug("inject to review " + file.getStorageKey());
                    thumb.setBitmap(file.getBitmap());
                    pasted = true;
                }
            }
            if (avatarBig != null && file.getStorageKey().equals(avatarBig.getStorageKey())) {
                // With no small avatar data yet, setAvatar rebuilds both sizes under the existing
                // big key. Otherwise only the big bitmap is replaced.
                if (avatarSmall.getData() == null) {
                    setAvatar(file.getBitmap());
                } else {
                    avatarBig.setBitmap(file.getBitmap());
                }
                pasted = true;
                Logger.logDebug("inject avatar to review " + file.getStorageKey());
            }
            if (avatarSmall != null && file.getStorageKey().equals(avatarSmall.getStorageKey())) {
                // The small avatar is always shown round.
                avatarSmall.setBitmap(PhotoUtils.toCircle(file.getBitmap()));
                pasted = true;
                Logger.logDebug("inject avatar to review " + file.getStorageKey());
            }

        }
        return pasted;
    }

    /**
     * меняет имена файлов пендин на новые, если при первой посылке
     * ещё не были присвоены ключи
     */
    public void rebindFiles(String oldKey, String newKey) {
        // Replaces a key in every image slot and both avatars. This lets pending "out_" keys
        // switch to keys assigned later.
        for (ImageAttachment file : files) {
            if (file != null) file.replaceKey(oldKey, newKey);
        }
        for (ImageAttachment thumb : thumbs) {
            if (thumb != null) thumb.replaceKey(oldKey, newKey);
        }
        if (avatarBig != null) {
            avatarBig.replaceKey(oldKey, newKey);
        }
        if (avatarSmall != null) {
            avatarSmall.replaceKey(oldKey, newKey);
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + point.hashCode();
        // Folds the 64-bit author into 32 bits the same way Long.hashCode does.
        result = prime * result + (int) (author ^ (author >>> 32));
        return result;
    }

    public Bitmap getSmallAvatarBitmap() {
        if (avatarSmall != null) {
            if (avatarSmall.getBitmap() != null) {
                return avatarSmall.getBitmap();
            }
        }
        return null;
    }

    public Bitmap getBigAvatarBitmap() {
        if (avatarBig != null) {
            if (avatarBig.getBitmap() != null) {
                return avatarBig.getBitmap();
            }
        }
        return null;
    }

    public Bitmap getThumbBitmap(int i) {
        // Returns null for an index past the three slots, an empty slot, or a slot without a
        // bitmap.
        if (thumbs.length > i) {
            if (thumbs[i] != null) {
                if (thumbs[i].getBitmap() != null) {
                    return thumbs[i].getBitmap();
                }
            }
        }
        return null;
    }


    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }
}
