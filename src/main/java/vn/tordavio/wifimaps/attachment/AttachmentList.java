/*
 * Keeps image attachments in a list and records each one's key in a separate set. Every add goes
 * through addAttachment, so a non-image object fails with a ClassCastException.
 */
package vn.tordavio.wifimaps.attachment;

import java.util.ArrayList;
import java.util.HashSet;

public class AttachmentList extends ArrayList {
    private HashSet keys = new HashSet();

    @Override
    public boolean add(Object object) {
        return addAttachment((ImageAttachment)object);
    }

    public AttachmentList() {}

    public AttachmentList(ImageAttachment att) {
        addAttachment(att);
    }

    public boolean addAttachment(ImageAttachment att) {
        if (super.add(att)) {
            keys.add(att.key);
            return true;
        }
        return false;
    }
}
