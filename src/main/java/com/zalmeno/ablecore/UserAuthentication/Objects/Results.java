/*
 * Immutable holder of one results-table row, every column kept as a string, with a static loader
 * that finds the row by _id through the content resolver. RxSubmitTask reads its username, course,
 * module, score and date to post the result and to find the row again.
 */
package com.zalmeno.ablecore.UserAuthentication.Objects;

import android.content.Context;
import android.database.Cursor;

import com.zalmeno.ablecore.UserAuthentication.user_content_provider.UserProviderContract;

/**
 * One stored test result, as read from the results table.
 */
public class Results {

    private final String course, module, username, name, score, date, emailSent, certificateUrl;

    public Results(String course, String module, String username, String name, String score,
                   String date, String emailSent, String certificateUrl) {
        this.course = course;
        this.module = module;
        this.username = username;
        this.name = name;
        this.score = score;
        this.date = date;
        this.emailSent = emailSent;
        this.certificateUrl = certificateUrl;
    }

    // Reads the results row with this id, or gives null when there is none.
    public static Results getResultByID(long id, AbleUser user, Context context) {
        // A null projection returns every column, so getColumnIndex finds each name used below;
        // getString on the INTEGER columns score and emailSent gives their decimal text, e.g. a
        // stored 67 becomes "67".
        Cursor cursor = context.getContentResolver().query(UserProviderContract.ResultEntry.CONTENT_URI, null,
                "_id=?", new String[]{String.valueOf(id)}, null);
        Results results = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The username comes from the passed user rather than from the row; a null user
                // throws NullPointerException here when a row is found.
                results = new Results(
                        cursor.getString(cursor.getColumnIndex("course")),
                        cursor.getString(cursor.getColumnIndex("module")),
                        user.getUsername(),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("score")),
                        cursor.getString(cursor.getColumnIndex("date")),
                        cursor.getString(cursor.getColumnIndex("emailSent")),
                        cursor.getString(cursor.getColumnIndex("certURL")));
            }
            // Closing here releases the cursor whether or not a row was found; with no match the
            // method gives null.
            cursor.close();
        }
        return results;
    }

    public String getCourse() {
        return course;
    }

    public String getModule() {
        return module;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    public String getDate() {
        return date;
    }

    public String getEmail_Sent() {
        return emailSent;
    }

    public String getCertificateUrl() {
        return certificateUrl;
    }
}
