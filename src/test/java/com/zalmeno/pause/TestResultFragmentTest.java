package com.zalmeno.pause;

import static com.zalmeno.pause.Screens.click;
import static com.zalmeno.pause.Screens.passAndOpenForm;
import static com.zalmeno.pause.Screens.testView;
import static com.zalmeno.pause.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmeno.ablecore.UserAuthentication.user_content_provider.UserProviderContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Collections;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class TestResultFragmentTest {

    @Rule
    public final Screens.RunningResultsService resultsService = new Screens.RunningResultsService();

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void submitThenReload() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Passes with 10 right answers; the screen shows the matching percentage asserted below.
        View test = passAndOpenForm(activity, 10);
        // dated the 22nd, to see its day suffix
        ContentValues date = new ContentValues();
        date.put("date", "2026-12-22 09:30:00");
        // A null selection updates every row in the results table, here the result that
        // passAndOpenForm just stored.
        activity.getContentResolver().update(UserProviderContract.ResultEntry.CONTENT_URI, date, null, null);
        click(test, R.id.submit_btn);

        View page = testView(activity);
        // The view with id date holds the user name, so the check compares against the user name.
        assertEquals("sam.taylor", text(page, R.id.date));
        assertEquals("67%", text(page, R.id.score));
        assertEquals(activity.getString(R.string.test_passed_string_without_submission), text(page, R.id.respass));
        assertEquals("Submit result", text(page, R.id.submit_button_text_view));
        click(page, R.id.submit_button_text_view);
        ((EditText) page.findViewById(R.id.nameEditText)).setText("Sam Taylor");
        ((EditText) page.findViewById(R.id.digital_test_form_submit_text)).setText("sam@example.org");
        click(page, R.id.button_send);

        // Submission reloads the fragment, so the test waits until content_frame holds a new view.
        waitUntil(() -> testView(activity) != page);
        View reloaded = testView(activity);
        // The date in this text is the one written to the row above, with its ordinal suffix.
        assertEquals("You passed the test. Your result was submitted on the 22nd of December at 09:30.", text(reloaded, R.id.respass));
        assertFalse(reloaded.findViewById(R.id.morph_submit_stroke_view).isShown());
        // The submit button on the reloaded page opens the certificate URL in a browser intent.
        click(reloaded, R.id.submit);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        try (Scanner certificate = new Scanner(new URL(browser.getDataString()).openStream())) {
            String certificatePage = certificate.useDelimiter("\\A").next();
            assertTrue(certificatePage, certificatePage.contains("Sam Taylor passed course DC101, module M1, with a score of 67%"));
        }
    }

    @Test
    public void leftWhileSending() throws Exception {
        // Keeps the controller so leaveWhileSending can pause, stop and destroy the activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Passes with 15 right, then clicks submit_btn once more; click returns the view it was
        // given, so the calls chain.
        click(passAndOpenForm(controller.get(), 15), R.id.submit_btn);
        View page = click(testView(controller.get()), R.id.submit_button_text_view);
        ((EditText) page.findViewById(R.id.nameEditText)).setText("Sam Taylor");
        ((EditText) page.findViewById(R.id.digital_test_form_submit_text)).setText("sam@example.org");
        // An empty list means no error reached RxJava's handler after the activity was destroyed.
        assertEquals(Collections.emptyList(), Screens.leaveWhileSending(controller, page, R.id.button_send));
    }

    @Test
    public void noUserRow() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View test = passAndOpenForm(activity, 15);
        // Deleting every user row makes the next submit show the error toast instead of
        // continuing.
        activity.getContentResolver().delete(UserProviderContract.UserEntry.CONTENT_URI, null, null);
        click(test, R.id.submit_btn);
        assertEquals("Something Went Wrong, Please try agian", ShadowToast.getTextOfLatestToast());
    }
}
