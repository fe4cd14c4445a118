/*
 * Lists the attachment kinds, whose ordinals Attachment writes into bundles.
 */
package vn.tordavio.wifimaps.attachment;

public enum AttachmentType {
    FT_FILE,
    FT_IMAGE
}
