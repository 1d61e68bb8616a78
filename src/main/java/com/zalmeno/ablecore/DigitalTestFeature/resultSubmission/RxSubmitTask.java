/*
 * Sends one stored test result to a remote results service and reports the outcome to a listener
 * on the main thread. startSubmission runs submit on an RxJava io thread. submit form-encodes the
 * result's fields with the caller's name, email and three booleans, posts them, and on HTTP 200
 * reads the whole reply body as the certificate URL. It then writes that URL and emailSent=1
 * through the content resolver into the matching results rows. Any other status gives false and
 * leaves the table untouched.
 */
package com.zalmeno.ablecore.DigitalTestFeature.resultSubmission;

import android.content.ContentValues;
import android.net.Uri;

import com.zalmeno.ablecore.AbleApplication;
import com.zalmeno.ablecore.R;
import com.zalmeno.ablecore.UserAuthentication.Objects.Results;
import com.zalmeno.ablecore.UserAuthentication.user_content_provider.UserProviderContract;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Posts a stored result with a name and email to the results service (R.string.results_service_url).
 * When the service accepts it, the stored row is marked as sent with the certificate URL it returned.
 */
public class RxSubmitTask {

    public interface OnResultSubmittedListener {
        void onResultSubmitted(Boolean result);

        void onError(Throwable error);
    }

    private final Results result;
    private final String name, email;
    // passed on to the service as it is
    private final boolean flag;
    private final boolean isTesting;

    public RxSubmitTask(Results result, String name, String email, boolean flag, boolean isTesting) {
        this.result = result;
        this.name = name;
        this.email = email;
        this.flag = flag;
        this.isTesting = isTesting;
    }

    // Answers true when the service accepts, false when it refuses, and calls onError when it
    // cannot be reached.
    public void startSubmission(boolean isPublicApp, OnResultSubmittedListener listener) {
        // fromCallable turns any exception thrown by submit into an error signal, so it reaches
        // onError instead of crashing; observeOn delivers both callbacks on the main thread, so
        // the listener may update views.
        Single.fromCallable(() -> submit(isPublicApp))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onResultSubmitted, listener::onError);
    }

    private boolean submit(boolean isPublicApp) throws IOException {
        AbleApplication app = AbleApplication.getInstance();
        // Uri.Builder is used only for its query encoding: getEncodedQuery gives
        // name=...&email=... with each value percent-encoded, which is the form body the
        // Content-Type below declares.
        String body = new Uri.Builder()
                .appendQueryParameter("name", name)
                .appendQueryParameter("email", email)
                .appendQueryParameter("username", result.getUsername())
                .appendQueryParameter("course", result.getCourse())
                .appendQueryParameter("module", result.getModule())
                .appendQueryParameter("score", result.getScore())
                .appendQueryParameter("date", result.getDate())
                .appendQueryParameter("flag", String.valueOf(flag))
                .appendQueryParameter("testing", String.valueOf(isTesting))
                .appendQueryParameter("publicApp", String.valueOf(isPublicApp))
                .build().getEncodedQuery();

        HttpURLConnection connection = (HttpURLConnection) new URL(app.getString(R.string.results_service_url)).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status but 200, including other 2xx codes, counts as refused.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            String certificateUrl;
            try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
                // The \\A delimiter makes next() return the whole stream as one token; an empty
                // body makes next() throw NoSuchElementException, which also reaches onError.
                certificateUrl = scanner.useDelimiter("\\A").next().trim();
            }
            ContentValues values = new ContentValues();
            values.put("emailSent", 1);
            values.put("certURL", certificateUrl);
            // Rows are matched by course, module and date rather than by _id, so every row sharing
            // those three values is marked.
            app.getContentResolver().update(UserProviderContract.ResultEntry.CONTENT_URI, values,
                    "course=? AND module=? AND date=?",
                    new String[]{result.getCourse(), result.getModule(), result.getDate()});
            return true;
        } finally {
            connection.disconnect();
        }
    }
}
