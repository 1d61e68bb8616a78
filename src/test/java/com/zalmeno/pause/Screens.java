package com.zalmeno.pause;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalmeno.ablecore.UserAuthentication.user_content_provider.UserProviderContract;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import resultsservice.ResultsService;

/** Drives the screens in tests: the results stand-in, waiting, and taking the test. */
final class Screens {

    // The results service stand-in, at the port of the app's results_service_url, for the length of a test.
    static final class RunningResultsService extends ExternalResource {
        /**
         * Package-visible so a test can stop the server early to simulate an unreachable service.
         */
        ResultsService service;

        @Override
        protected void before() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            // The URL must name a port. Uri.getPort gives -1 when it has none, and
            // InetSocketAddress rejects that.
            service = new ResultsService(Uri.parse(context.getString(R.string.results_service_url)).getPort());
            service.start();
        }

        @Override
        protected void after() {
            // ExternalResource calls this even when the test fails, so the port is freed for the
            // next test.
            service.stop();
        }
    }

    // Runs the main looper, and its clock, until the condition holds.
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 400 rounds. Each one moves the looper's clock forward 25 ms and sleeps 5 ms
        // of real time so background threads can progress, about 10 simulated seconds in all.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(5);
        }
        // Fails the test with the condition still false once the rounds run out.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Depth-first search for a visible TextView whose text is exactly the given text. A view that
     * is not VISIBLE ends the search in its whole subtree, so text under a hidden parent counts as
     * not shown.
     */
    static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Idles the main looper so work posted by the click has run. It returns the root so calls can
     * be chained.
     */
    static View click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    // Picks the right choice for the first `right` shown statements and the wrong one for the rest.
    static void answer(View test, int right) throws Exception {
        Map<String, String> answers = new HashMap<>();
        try (Scanner scanner = new Scanner(test.getResources().openRawResource(R.raw.digital_test_content))) {
            // The "\\A" delimiter makes next() return the whole resource as one string. A repeated
            // statement keeps the answer from its last entry.
            JSONArray questions = new JSONObject(scanner.useDelimiter("\\A").next()).getJSONArray("questions");
            for (int i = 0; i < questions.length(); i++) {
                answers.put(questions.getJSONObject(i).getString("statement"), questions.getJSONObject(i).getString("answer"));
            }
        }
        RecyclerView list = test.findViewById(R.id.recycler_view);
        // Walks only the rows the RecyclerView currently has as child views.
        for (int i = 0; i < list.getChildCount(); i++) {
            String statement = ((TextView) list.getChildAt(i).findViewById(R.id.question_statement)).getText().toString();
            RadioGroup choices = list.getChildAt(i).findViewById(R.id.question_choices);
            for (int c = 0; c < choices.getChildCount(); c++) {
                TextView choice = (TextView) choices.getChildAt(c);
                // A choice is clicked when "is the right answer" equals "row index is below
                // right". For example, with right = 2 and choices A, B, C where B is right: row 0
                // clicks B, while row 2 clicks A then C, and the radio group leaves C checked.
                if (choice.getText().toString().equals(answers.get(statement)) == (i < right)) choice.performClick();
            }
        }
    }

    // Passes with `right` answers right, checks them, stores the result and opens the form.
    static View passAndOpenForm(MainActivity activity, int right) throws Exception {
        View test = testView(activity);
        answer(test, right);
        // The same button is clicked twice, with the looper idled after each click. After that an
        // alert dialog must be showing for its positive button to be pressed.
        click(test, R.id.submit_btn);
        click(test, R.id.submit_btn);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return test;
    }

    // Sends from `send`, leaves the app before the answer is handled, and gives what then went wrong.
    static List<Throwable> leaveWhileSending(ActivityController<MainActivity> controller, View form, int send) {
        List<Throwable> errors = new ArrayList<>();
        // Routes errors that RxJava cannot deliver into the list, where the test can see them.
        RxJavaPlugins.setErrorHandler(errors::add);
        // The trampoline scheduler runs io work on the calling thread. The send's background work
        // therefore happens inside performClick, before the activity is torn down, and its result
        // is handled only when the looper idles after destroy.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            form.findViewById(send).performClick();
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restores RxJava's default handlers even if a step throws, so later tests are not
            // affected.
            RxJavaPlugins.reset();
        }
        return errors;
    }

    /**
     * Counts every row in the results table; try-with-resources closes the cursor.
     */
    static int resultCount() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(UserProviderContract.ResultEntry.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Returns the view of whatever fragment now fills content_frame. After a fragment replacement
     * this is a different view, which callers compare by identity.
     */
    static View testView(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }
}
