package com.zalmeno.pause;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;

import com.zalmeno.ablecore.DigitalTestFeature.resultSubmission.RxSubmitTask;
import com.zalmeno.ablecore.UserAuthentication.Objects.AbleUser;
import com.zalmeno.ablecore.UserAuthentication.Objects.Results;
import com.zalmeno.ablecore.UserAuthentication.user_content_provider.UserProviderContract;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RxSubmitTaskTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AbleUser user = new AbleUser("sam.taylor", "Sam Taylor", "learner");
    @Rule
    public final Screens.RunningResultsService resultsService = new Screens.RunningResultsService();
    /**
     * The id of the row inserted by storeResult, taken from the URI that insert returns.
     */
    private long resultID;
    /**
     * Stays null until onResultSubmitted runs; that null is what submit() waits on.
     */
    private Boolean answer;
    private Throwable error;

    @Before
    public void storeResult() throws Exception {
        ContentValues values = new ContentValues();
        values.put("course", "DC101");
        values.put("module", "M1");
        values.put("score", 80);
        values.put("date", "2026-12-03 10:15:00");
        // Read back later through getEmail_Sent, where it appears as "0", and as "1" once marked
        // sent.
        values.put("emailSent", false);
        resultID = ContentUris.parseId(context.getContentResolver().insert(UserProviderContract.ResultEntry.CONTENT_URI, values));
    }

    private void submit(String email) throws Exception {
        new RxSubmitTask(Results.getResultByID(resultID, user, context), "Sam Taylor", email, false, false)
                .startSubmission(false, new RxSubmitTask.OnResultSubmittedListener() {
                    @Override
                    public void onResultSubmitted(Boolean result) {
                        answer = result;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        error = throwable;
                    }
                });
        // waitUntil fails the test if neither callback has arrived within its time limit.
        Screens.waitUntil(() -> answer != null || error != null);
    }

    @Test
    public void acceptedMarksTheRowSent() throws Exception {
        submit("sam@example.org");
        assertTrue(answer);
        Results stored = Results.getResultByID(resultID, user, context);
        assertEquals("1", stored.getEmail_Sent());
        assertTrue(stored.getCertificateUrl(), stored.getCertificateUrl().startsWith("http://localhost:8089/certificates/"));
    }

    @Test
    public void refusedLeavesTheRow() throws Exception {
        submit("");
        assertFalse(answer);
        Results stored = Results.getResultByID(resultID, user, context);
        assertEquals("0", stored.getEmail_Sent());
        assertNull(stored.getCertificateUrl());
    }

    @Test
    public void unreachableIsAnError() throws Exception {
        // With the server stopped, the request cannot connect, so the failure arrives through
        // onError.
        resultsService.service.stop();
        submit("sam@example.org");
        assertNotNull(error);
    }
}
