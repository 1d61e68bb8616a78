/*
 * Robolectric tests that drive MainActivity's digital certificate test end to end against a
 * results service run by a JUnit rule. They cover passing and submitting, failing and recreation,
 * and the checks on the certificate form. They also cover how a public user's results are kept or
 * removed, and leaving the screen while a submission is in flight. Shared steps such as answering,
 * clicking, waiting and opening the form come from Screens.
 */
package com.zalmeno.pause;

import static com.zalmeno.pause.Screens.click;
import static com.zalmeno.pause.Screens.passAndOpenForm;
import static com.zalmeno.pause.Screens.shows;
import static com.zalmeno.pause.Screens.testView;
import static com.zalmeno.pause.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalmeno.ablecore.UserAuthentication.user_content_provider.UserProviderContract;
import com.zalmeno.ableview.DigitalTest.DigitalCertificateFragment;
import com.zalmeno.ableview.DigitalTest.TestResultFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DigitalCertificateFragmentTest {

    /**
     * JUnit builds a new test instance, and so a new rule, for each test; publicAppKeepsNoResults
     * reaches into it to stop the service and to call before() again.
     */
    @Rule
    public final Screens.RunningResultsService resultsService = new Screens.RunningResultsService();

    @Test
    public void passAndSubmit() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View test = testView(activity);
        RecyclerView list = test.findViewById(R.id.recycler_view);
        Set<String> statements = new HashSet<>();
        // Only rows the RecyclerView has laid out are children, so expecting 15 distinct
        // statements means every question row is laid out at once.
        for (int i = 0; i < list.getChildCount(); i++) {
            statements.add(((TextView) list.getChildAt(i).findViewById(R.id.question_statement)).getText().toString());
            RadioGroup choices = list.getChildAt(i).findViewById(R.id.question_choices);
            // Every question is expected to offer exactly two choices, True then False, in that
            // order.
            assertEquals(2, choices.getChildCount());
            assertEquals("True", ((TextView) choices.getChildAt(0)).getText().toString());
            assertEquals("False", ((TextView) choices.getChildAt(1)).getText().toString());
        }
        assertEquals(15, statements.size());

        // Answers 10 of the 15 correctly; 10 / 15 is 66.7%, which the header is expected to show
        // as 67% and as a pass.
        Screens.answer(test, 10);
        click(test, R.id.submit_btn);
        assertEquals("Test Passed!\nScore: 67%", ((TextView) test.findViewById(R.id.digital_test_header_text)).getText().toString());
        int right = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // 0xFFC8E6C9 is the adapter's RIGHT_COLOR, since parseColor of a six-digit colour sets
            // alpha to FF; in review every button is expected to be disabled.
            if (((ColorDrawable) list.getChildAt(i).getBackground()).getColor() == 0xFFC8E6C9) right++;
            assertFalse(((RadioGroup) list.getChildAt(i).findViewById(R.id.question_choices)).getChildAt(0).isEnabled());
        }
        assertEquals(10, right);
        // After grading, the same button is expected to become the submit action.
        assertEquals("Submit result", ((Button) test.findViewById(R.id.submit_btn)).getText().toString());

        click(test, R.id.submit_btn);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Test passed", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs queued main-thread work, so the form is in place before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sam Taylor", ((EditText) test.findViewById(R.id.name)).getText().toString());
        assertTrue(test.findViewById(R.id.getCertBtn).isShown());

        ((EditText) test.findViewById(R.id.email)).setText("sam@example.org");
        click(test, R.id.getCertBtn);
        // Submission finishes asynchronously, so the test waits until the result fragment has
        // replaced the test.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TestResultFragment);
        assertTrue(shows(activity.getWindow().getDecorView(), "Download certificate"));
    }

    @Test
    public void unansweredFailedAndRecreated() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View test = testView(controller.get());
        // Submitting with nothing answered is expected to show a message instead of grading.
        click(test, R.id.submit_btn);
        assertTrue(shows(test.getRootView(), "Please answer all questions"));

        // 9 of 15 is 60%, which is expected to be graded as a fail.
        Screens.answer(test, 9);
        click(test, R.id.submit_btn);
        assertEquals("Test Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The recreated screen is expected to lay out all 15 question rows again.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15, ((RecyclerView) testView(controller.get()).findViewById(R.id.recycler_view)).getChildCount());
    }

    @Test
    public void formChecks() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View test = passAndOpenForm(activity, 15);
        EditText name = test.findViewById(R.id.name), email = test.findViewById(R.id.email);
        // An empty name is refused before anything is sent: the form stays open and no progress is
        // shown.
        name.setText("");
        click(test, R.id.getCertBtn);
        assertTrue(shows(test.getRootView(), "Please enter your name"));
        assertTrue(test.findViewById(R.id.getCertBtn).isShown());
        assertFalse(test.findViewById(R.id.progress_layout).isShown());

        name.setText("Sam");
        click(test, R.id.getCertBtn);
        assertTrue(shows(test.getRootView(), "Please enter your email"));

        // the fragment lets a blank of two spaces through; the results service refuses it
        email.setText("  ");
        click(test, R.id.getCertBtn);
        waitUntil(() -> shows(test.getRootView(), "Your result was not submitted, please try again"));
        assertTrue(test.findViewById(R.id.getCertBtn).isShown());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network reported, the form is expected to stay open and show the
        // no-connection message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        email.setText("sam@example.org");
        click(test, R.id.getCertBtn);
        assertTrue(shows(test.getRootView(), "No Internet Connection !"));
        assertTrue(test.findViewById(R.id.getCertBtn).isShown());
    }

    @Test
    public void publicAppKeepsNoResults() throws Exception {
        // The row is inserted before the activity starts, so getCurrentUser finds it instead of
        // inserting the default user, and the role "all" marks the test public.
        ContentValues user = new ContentValues();
        user.put("userHandle", "visitor");
        user.put("name", "Visitor");
        user.put("role", "all");
        RuntimeEnvironment.getApplication().getContentResolver().insert(UserProviderContract.UserEntry.CONTENT_URI, user);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Fragment first = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);

        View test = passAndOpenForm(activity, 15);
        ((EditText) test.findViewById(R.id.email)).setText("visitor@example.org");
        click(test, R.id.getCertBtn);
        // A public user's accepted submission is expected to bring back a fresh test fragment and
        // to leave no stored result.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) != first);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DigitalCertificateFragment);
        assertEquals(0, Screens.resultCount());

        // Passing again stores one result row, and a refused submission keeps it.
        View fresh = passAndOpenForm(activity, 15);
        assertEquals(1, Screens.resultCount());
        resultsService.service.stop();
        ((EditText) fresh.findViewById(R.id.email)).setText("visitor@example.org");
        click(fresh, R.id.getCertBtn);
        waitUntil(() -> shows(fresh.getRootView(), "Your result was not submitted, please try again"));
        assertEquals(1, Screens.resultCount());

        resultsService.before(); // the service is back, so a retry from the same form goes through
        Fragment second = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        click(fresh, R.id.getCertBtn);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) != second);
        // Once the retry is accepted, the stored row is gone again.
        assertEquals(0, Screens.resultCount());
    }

    @Test
    public void leftWhileSending() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View test = passAndOpenForm(controller.get(), 15);
        ((EditText) test.findViewById(R.id.email)).setText("sam@example.org");
        // Leaving while the request is in flight is expected to make leaveWhileSending give an
        // empty list.
        assertEquals(Collections.emptyList(), Screens.leaveWhileSending(controller, test, R.id.getCertBtn));
    }
}
