/*
 * Declares an empty final class with no fields or methods.
 */
package vn.tordavio.wifimaps;

public final class AdConstants {
}
