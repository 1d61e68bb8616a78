/*
 * Shows the outcome of a finished test and lets the user submit it with a name and email. The user
 * and test data arrive through arguments or saved state. onCreateView reads the first user row and
 * the first stored result from the content provider, fills in the score, date text and tint
 * colours, and chooses one of two layouts depending on whether the result's email flag is 1. The
 * submit button morphs into a form through MorphAnimation. Sending checks the fields and the
 * connection, then runs RxSubmitTask; on success this fragment is replaced by a fresh instance, so
 * the result is read again. onStop clears the results table for users whose role is "all".
 */
package com.zalmeno.ableview.DigitalTest;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.firebase.crash.FirebaseCrash;
import com.zalmeno.ablecore.AbleApplication;
import com.zalmeno.ablecore.DigitalTestFeature.resultSubmission.RxSubmitTask;
import com.zalmeno.ablecore.UserAuthentication.Objects.AbleUser;
import com.zalmeno.ablecore.UserAuthentication.Objects.Results;
import com.zalmeno.ablecore.UserAuthentication.user_content_provider.UserProviderContract;
import com.zalmeno.ableview.Helpers.Utility;
import com.zalmeno.ableview.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import objects.TestData;

/**
 * Displays Test Outcome. Contains the necessary user input UI to submit result.
 */
public class TestResultFragment extends Fragment {

    @BindView(R.id.nameEditText)
    EditText nameEditText;
    @BindView(R.id.digital_test_form_submit_text)
    EditText emailEditText;
    Unbinder unbinder;
    @BindView(R.id.date)
    TextView name;

    /**
     * Maps a day of the month (index 0 to 31) to its English ordinal suffix; onCreateView indexes
     * it with the parsed day, so "21" gives "21st" and "13" gives "13th".
     */
    static String[] suffixes =
            //    0     1     2     3     4     5     6     7     8     9
            {"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th",
            //    10    11    12    13    14    15    16    17    18    19
            "th", "th", "th", "th", "th", "th", "th", "th", "th", "th",
            //    20    21    22    23    24    25    26    27    28    29
            "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th",
            //    30    31
            "th", "st"};

    @BindView(R.id.respass)
    TextView maintext;
    @BindView(R.id.sa)
    TextView maintext2;
    @BindView(R.id.score)
    TextView score;
    @BindView(R.id.submit_button_text_view)
    Button submitButton;
    @BindView(R.id.submit_views_container)
    ViewGroup submitViews;
    @BindView(R.id.morph_submit_stroke_view)
    View submitForm;
    @BindView(R.id.submit)
    Button submit;

    /**
     * The first row of the results table, loaded in onCreateView and used both as the submission
     * payload and as the source of the certificate link.
     */
    Results personItem;
    /**
     * Pieces of the stored result date; they are set only when that date parses.
     */
    private String day, month, time;
    private MorphAnimation morphAnimation;
    private AbleUser currentUser;
    private TestData testData;
    /**
     * Kept so onStop can empty the host container, matching the clearing done at the start of
     * onCreateView.
     */
    private ViewGroup container;

    public TestResultFragment() {
        // Required empty public constructor
    }


    /**
     * Reads the user and test data as soon as the bundle is attached, so they are set before
     * onCreate runs; the bundle still goes to the superclass.
     */
    @Override
    public void setArguments(Bundle args) {
        if (args != null) {
            currentUser = (AbleUser) args.getSerializable("user");
            testData = (TestData) args.getSerializable("testData");
        }
        super.setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // On recreation, saved state overrides the arguments, using the same keys that
        // onSaveInstanceState writes.
        if (savedInstanceState != null) {
            currentUser = (AbleUser) savedInstanceState.getSerializable("user");
            testData = (TestData) savedInstanceState.getSerializable("testData");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("user", currentUser);
        outState.putSerializable("testData", testData);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes any views already in the container before this fragment's layout is inflated for
        // it.
        if (container != null) {
            container.removeAllViews();
        }
        this.container = container;
        View view = inflater.inflate(R.layout.fragment_test_result, container, false);
        unbinder = ButterKnife.bind(this, view);

        // MorphAnimation takes the bound views, so it can only be built after ButterKnife.bind.
        morphAnimation = new MorphAnimation(submitForm, view.findViewById(R.id.scrolly), submitViews);
        // -1 means no user row was found; then only an error toast is shown and the inflated
        // layout keeps its defaults.
        if (getUserID() != -1) {
            // Quotes are stripped from the username before it goes into the Results object; the
            // provider query itself does not filter by it.
            personItem = getResult(currentUser.getUsername().replaceAll("\"", ""));
            if (personItem != null) {
                name.setText(personItem.getName().replaceAll("\"", ""));
                // Stored dates use "yyyy-MM-dd HH:mm:ss"; after parsing, the same formatter is
                // re-patterned to extract an unpadded day ("3" rather than "03"), the full month
                // name and the hour:minute.
                SimpleDateFormat sdf5 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    Date date = sdf5.parse(personItem.getDate());
                    sdf5.applyPattern("d");
                    day = sdf5.format(date);
                    sdf5.applyPattern("MMMM");
                    month = sdf5.format(date);
                    sdf5.applyPattern("HH:mm");
                    time = sdf5.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                score.setText(personItem.getScore() + "%");
                maintext.setText(getString(R.string.test_passed_string_without_submission));  //i.e. result not subbmited via this session
                String color = AbleApplication.getInstance().getTintAppColor();
                // The score background must be a GradientDrawable for this cast; its fill takes
                // the app tint colour.
                GradientDrawable drawable = (GradientDrawable) score.getBackground();
                drawable.setColor(Color.parseColor(color));
                submitButton.setTextColor(Color.parseColor(color));
                view.findViewById(R.id.digital_test_form_submit).setBackgroundColor(Color.parseColor(color));
                //updates layout if email alredy sent for the test
                if (Integer.parseInt(personItem.getEmail_Sent()) == 1) {

                    // Email already sent: the form is hidden, and the lower button opens the
                    // certificate URL when one is stored, otherwise it is hidden.
                    submitForm.setVisibility(View.GONE);
                    if (personItem.getCertificateUrl() != null) {
                        submit.setText(getResources().getString(R.string.download_certificate));
                        submit.setOnClickListener(v -> {

                            // ACTION_VIEW with the URL as data lets the system choose which app
                            // opens the certificate.
                            Uri webpage = Uri.parse(personItem.getCertificateUrl());
                            Intent launchBrowser = new Intent();
                            launchBrowser.setAction(Intent.ACTION_VIEW);
                            launchBrowser.setData(webpage);
                            startActivity(launchBrowser);
                        });
                    } else {
                        submit.setVisibility(View.INVISIBLE);
                    }

                    maintext2.setVisibility(View.GONE);
                    // Builds the submitted message from the ordinal day (e.g. day "2" plus
                    // suffixes[2] gives "2nd"), the month name and the time.
                    maintext.setText(getString(R.string.test_passed_string_with_submission,
                            day + suffixes[Integer.parseInt(day)], month, time));
                } else {
                    // Not yet sent: the certificate button is removed, and the morphing button
                    // becomes the way into the submission form.
                    submit.setVisibility(View.GONE);
                    submitButton.setText(getString(R.string.submit_result));

                }

            } else {
                Log.e("TestDoneFrag", "Failed to get Results from DB");
                Toast.makeText(getContext(), "Something Went Wrong, Please try agian", Toast.LENGTH_SHORT).show();

            }
        } else {
            Log.e("TestDoneFrag", "Failed to get User ID");
            Toast.makeText(getContext(), "Something Went Wrong, Please try agian", Toast.LENGTH_SHORT).show();

        }
        return view;
    }
    //Gets current user's user ID

    private int getUserID() {
        // Returns the "_id" of the first user row, or -1 when the query returns no cursor or no
        // rows; the cursor is closed on both non-null paths.
        Cursor cursor = getContext().getContentResolver().query(UserProviderContract.UserEntry.CONTENT_URI, null, null, null, null);
        int userID;
        if (cursor != null) {
            if (cursor.getCount() >= 1) {
                cursor.moveToFirst();
                userID = cursor.getInt(cursor.getColumnIndex("_id"));
                cursor.close();
            } else {
                Log.e("Result-Submission", "Error getting user ID from DB");
                userID = -1;
                cursor.close();
            }
        } else {
            Log.e("Result-Submission", "Error getting user ID from DB");
            userID = -1;
        }
        return userID;
    }

    //Gets the first stored result from the results table
    private Results getResult(String uName) {
        // Builds a Results from the first row of the results table only, with the username taken
        // from the caller rather than the row; returns null when there is no cursor or no row.
        Cursor cursor = getContext().getContentResolver().query(UserProviderContract.ResultEntry.CONTENT_URI, null, null, null, null);
        Results results;
        if (cursor != null) {
            if (cursor.getCount() >= 1) {
                cursor.moveToFirst();
                results = new Results(
                        cursor.getString(cursor.getColumnIndex("course")),
                        cursor.getString(cursor.getColumnIndex("module")),
                        uName,
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("score")),
                        cursor.getString(cursor.getColumnIndex("date")),
                        cursor.getString(cursor.getColumnIndex("emailSent")),
                        cursor.getString(cursor.getColumnIndex("certURL"))

                );
                cursor.close();
            } else {
                Log.e("Result-Submission", "Error getting Result ID from DB");
                results = null;
                cursor.close();
            }
        } else {
            Log.e("Result-Submission", "Error getting Result ID from DB");
            results = null;
        }

        return results;
    }

    @OnClick(R.id.submit_button_text_view)
    public void openForm() {

        // First tap expands the button into the form; the next tap hides the keyboard and
        // collapses the form back into the button.
        if (!morphAnimation.isPressed()) {
            morphAnimation.morphIntoForm();
        } else {
            Utility.closeKeyboard(getContext(), getView());
            morphAnimation.morphIntoButton();
        }
    }

    @OnClick(R.id.button_send)
    public void getDigitalCertificateOnClick() {
        // The name is checked before the email, so with both blank only the name prompt appears.
        String callerName = nameEditText.getText().toString();
        String callerEmail = emailEditText.getText().toString();
        // Rejects an empty value or a single space; other whitespace-only input passes.
        if (!callerName.isEmpty() && !callerName.equalsIgnoreCase("") && !callerName.equalsIgnoreCase(" ")) {
            if (!callerEmail.isEmpty() && !callerEmail.equalsIgnoreCase("") && !callerEmail.equalsIgnoreCase(" ")) {
                if (com.zalmeno.ablecore.Utility.CheckInternet(getContext())) {
                    // The literal false and the app's testing flag are passed straight to
                    // RxSubmitTask.
                    RxSubmitTask task = new RxSubmitTask(personItem,
                            callerName,
                            callerEmail,
                            false, AbleApplication.getInstance().isTesting());

                    // The role flag is true only for users whose role is "all", ignoring case.
                    task.startSubmission(currentUser.getRole().equalsIgnoreCase("all"), new RxSubmitTask.OnResultSubmittedListener() {
                        @Override
                        public void onResultSubmitted(Boolean result) {
                            if (result) {
                                // Callbacks may arrive after the view is gone, so each Snackbar is
                                // guarded by a getView check.
                                if (getView() != null)
                                    Snackbar.make(getView(), getString(R.string.result_submitted), Snackbar.LENGTH_SHORT).show();
                                // On success, a new instance with the same user and test data
                                // replaces this one, so onCreateView runs again and reads the
                                // result from the provider anew.
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("user", currentUser);
                                bundle.putSerializable("testData", testData);
                                Fragment testResult = new TestResultFragment();
                                testResult.setArguments(bundle);
                                if (getActivity() != null)
                                    getActivity().getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.content_frame, testResult, "Test Result")
                                            .commit();

                            } else {
                                if (getView() != null)
                                    Snackbar.make(getView(), getString(R.string.result_not_submitted), Snackbar.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            if (getView() != null)
                                Snackbar.make(getView(), getString(R.string.result_not_submitted), Snackbar.LENGTH_SHORT).show();
                            // Errors are shown to the user and also reported to Firebase crash
                            // reporting.
                            FirebaseCrash.report(error);
                        }
                    });

                } else {
                    if (getView() != null)
                        Snackbar.make(getView(), getString(R.string.check_internet), Snackbar.LENGTH_SHORT).show();

                }
                // Once both fields pass, the form collapses after the attempt, even when there is
                // no connection; failed field checks leave the form open.
                morphAnimation.morphIntoButton();
            } else {
                if (getView() != null)
                    Snackbar.make(getView(), getString(R.string.enter_your_email), Snackbar.LENGTH_SHORT).show();
            }
        } else {
            if (getView() != null)
                Snackbar.make(getView(), getString(R.string.enter_your_name), Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the ButterKnife view bindings.
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Empties the host container so this fragment's view is not left behind after the stop.
        if (container != null) {
            container.removeAllViews();
        }
        // For role "all", every stored result is deleted each time the fragment stops.
        if (currentUser.getRole().equalsIgnoreCase("all"))
            getContext().getContentResolver().delete(UserProviderContract.ResultEntry.CONTENT_URI, null, null);
    }
}
