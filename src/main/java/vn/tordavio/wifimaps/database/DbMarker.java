/*
 * Declares an empty package-private class with no members.
 */
package vn.tordavio.wifimaps.database;

class DbMarker {
}
