/*
 * Statuses a review carries; Review stores each one as its ordinal in bundles and JSON.
 */
package vn.tordavio.wifimaps.review;

/**
 * Keep this order, since restoring indexes values() by the stored ordinal and out-of-range JSON
 * values become RS_PREMOD.
 */
public enum ReviewStatus {
    RS_OK,
    RS_PREMOD,
    RS_BAN,
    RS_POSTMOD
}
