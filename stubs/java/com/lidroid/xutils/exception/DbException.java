// Stand-in for xUtils 2 (com.lidroid.xutils), which no Maven registry serves.
// Written from the app's call sites: callers catch DbException around DbUtils calls.
package com.lidroid.xutils.exception;

/** A failed DbUtils operation (SQL error, missing id, entity that cannot be built). */
public class DbException extends Exception {

    private static final long serialVersionUID = 1L;

    /** Used by DbUtils. cause may be null. */
    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
