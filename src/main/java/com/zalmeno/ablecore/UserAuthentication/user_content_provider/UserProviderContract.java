package com.zalmeno.ablecore.UserAuthentication.user_content_provider;

import android.net.Uri;

public final class UserProviderContract {

    public static final String AUTHORITY = "com.zalmeno.ablecore.userprovider";

    /**
     * Private, so callers use each table's CONTENT_URI rather than building paths themselves.
     */
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    // users(_id, userHandle, name, role)
    public static final class UserEntry {
        public static final String TABLE_NAME = "users";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();
    }

    // results(_id, user, name, userRole, course, module, score, date, emailSent, certURL)
    public static final class ResultEntry {
        public static final String TABLE_NAME = "results";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();
    }
}
