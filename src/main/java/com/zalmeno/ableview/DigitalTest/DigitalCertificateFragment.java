/*
 * Runs one test attempt from layout to submission. onCreateView copies the settings from the
 * content menu, draws the questions and adds a scroll listener that reveals the submit form only
 * at the bottom of the list. Clicks on the submit button score the attempt through the adapter's
 * answer map. A pass either turns the list into a review of checked answers first or goes straight
 * to storing the result, and MorphAnimation swaps the button for the name and email form. The
 * certificate button loads the stored row by resultID and sends it through RxSubmitTask, so the
 * store step must run before the submit step.
 */
package com.zalmeno.ableview.DigitalTest;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.zalmeno.ablecore.AbleApplication;
import com.zalmeno.ablecore.DigitalTestFeature.resultSubmission.RxSubmitTask;
import com.zalmeno.ablecore.UserAuthentication.Objects.AbleUser;
import com.zalmeno.ablecore.UserAuthentication.Objects.Results;
import com.zalmeno.ablecore.UserAuthentication.user_content_provider.UserProviderContract;
import com.zalmeno.ableview.Helpers.Utility;
import com.zalmeno.ableview.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import objects.AbleQuestion;

/**
 * Shows a random set of true/false questions from the content menu, scores the answers, stores a
 * passing result through the content provider, and submits it with a name and email. When
 * isPublicApp is set, stored results are deleted again on stop and after a successful submission;
 * after a submission error the result is kept for a retry from the form.
 */
public class DigitalCertificateFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the answers chosen during the attempt; showResults replaces it with a review-mode
     * adapter built from the old one's maps.
     */
    private LegacyQuestionsAdapter questionsAdapter;
    /**
     * Full question pool taken from the content menu; shuffleAndViewQuestions reorders this list
     * in place while drawing.
     */
    private ArrayList<AbleQuestion> questionArray;
    /**
     * Questions drawn for this attempt; its size is the denominator for both the all-answered
     * check and the score.
     */
    private ArrayList<AbleQuestion> pickedQuestionArray;
    private DigitalCertificateTestContentMenu contentObject;
    /**
     * Passed to Color.parseColor, so it must be a colour string that method accepts, such as
     * "#RRGGBB", or setting the colour throws.
     */
    private String tintColor;
    private boolean resultsShown, isPublicApp;
    /**
     * Row id returned by the result insert; the certificate button loads the stored result by this
     * id before submitting it.
     */
    private long resultID;

    boolean resultSubmitted = false;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.submit_btn)
    Button submitButton;
    @BindView(R.id.digital_test_scroll_view)
    NestedScrollView scrollView;
    @BindView(R.id.name)
    EditText nameEditText;
    @BindView(R.id.email)
    EditText emailEditText;
    @BindView(R.id.progress_layout)
    RelativeLayout progressLayout;
    @BindView(R.id.animation_view)
    LottieAnimationView animationView;
    @BindView(R.id.digital_test_form_submit)
    View submitForm;

    @BindView(R.id.login_btns_morph_view)
    ViewGroup submitViews;
    /**
     * Switches between the submit button and the form; its isPressed state picks the branch in
     * onClick and formButtonOnClick.
     */
    MorphAnimation morphAnimation;

    Unbinder unbinder;

    /**
     * Set only after an insert returns an id other than -1; it stops addResultToDB from inserting
     * a second row and decides whether the passed dialog is shown.
     */
    boolean resultAddedToDB = false;

    LayoutInflater layoutInflater;

    View rootView;

    private AbleUser currentUser;

    static final String FAB_TAG_SUBMIT="Submit";
    static final String FAB_TAG_CHECK="Check";

    @Override
    public void onResume() {
        super.onResume();
        AbleApplication.getInstance().trackScreenView("Digital Certificate Questions");
        FirebaseAnalytics.getInstance(getContext()).setCurrentScreen(getActivity(), "Digital Certificate", "Fragment");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the drawn and full question lists, the content menu and the flags so onCreate can
        // restore them after recreation.
        outState.putSerializable("pickedQuestionArray", pickedQuestionArray);
        outState.putSerializable("questionArray", questionArray);
        outState.putParcelable("contentObject", contentObject);
        outState.putString("tintColor", tintColor);
        outState.putBoolean("resultsShown", resultsShown);
        outState.putSerializable("currentUser", currentUser);
        outState.putBoolean("isPublicApp", isPublicApp);
        super.onSaveInstanceState(outState);
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // Fields are restored before super.onCreate. onCreateView later sets user, tint, pool and
        // public flag again from contentObject, so those values really come from the restored
        // contentObject.
        if (savedInstanceState != null) {
            pickedQuestionArray = (ArrayList<AbleQuestion>) savedInstanceState.getSerializable("pickedQuestionArray");
            questionArray = (ArrayList<AbleQuestion>) savedInstanceState.getSerializable("questionArray");
            currentUser = (AbleUser) savedInstanceState.getSerializable("currentUser");
            contentObject = savedInstanceState.getParcelable("contentObject");
            tintColor = savedInstanceState.getString("tintColor");
            resultsShown = savedInstanceState.getBoolean("resultsShown");
            isPublicApp = savedInstanceState.getBoolean("isPublicApp");
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * Setter that returns the same instance so it can be chained on a constructor; used to start a
     * fresh attempt with the same content menu after a public submission.
     */
    public DigitalCertificateFragment withContentMenu(DigitalCertificateTestContentMenu contentMenu) {
        contentObject = contentMenu;
        return this;
    }

    @Override
    public void setArguments(Bundle args) {
        // Reads the content menu under the "object" key and takes the user from it; a null bundle
        // leaves both fields as they were.
        if (args != null) {
            contentObject = args.getParcelable("object");
            currentUser = contentObject.getCurrentUser();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Clears any views left in the container before this layout is inflated for it.
        if (container != null) {
            container.removeAllViews();
        }

        currentUser = contentObject.getCurrentUser();
        tintColor = contentObject.getTintColor();
        questionArray = contentObject.getQuestionsList();
        isPublicApp = contentObject.isPublicApp();

        layoutInflater = inflater;

        rootView = inflater.inflate(R.layout.fragment_digital_test, container, false);

        unbinder = ButterKnife.bind(this, rootView);

        // tint the color of the button
        submitButton.setTextColor(Color.parseColor(tintColor));

        // Built with the form, the frame and the morph view group so it can animate between the
        // button and the form.
        morphAnimation = new MorphAnimation(submitForm, rootView.findViewById(R.id.fragment_digital_test_frame), submitViews);

        // The label chosen here also acts as the mode: buttonClickBehaviour compares the text with
        // check_your_answers to decide whether a pass opens the review first.
        if(!AbleApplication.getInstance().hasAnswerPage()){
            submitButton.setText(getResources().getString(R.string.submit_result));
        }else {
            submitButton.setText(getResources().getString(R.string.check_your_answers));
        }

        // The success animation is loaded now but stays hidden until a submission succeeds.
        animationView.setAnimation("good_to_go.json");
        animationView.setVisibility(View.GONE);
        // A new list is needed here because shuffleAndViewQuestions clears and refills it.
        pickedQuestionArray = new ArrayList<>();
        submitButton.setOnClickListener(DigitalCertificateFragment.this);
        shuffleAndViewQuestions();
        // Form and progress stay hidden until the scroll listener or a submission shows them.
        submitForm.setVisibility(View.INVISIBLE);
        progressLayout.setVisibility(View.INVISIBLE);

        return rootView;
    }

    /**
     * Rounds n/total to a whole percent: 7 of 10 gives 70, and 2 of 3 gives 66.67, rounded to 67.
     * With total 0 and n 0 the float division gives NaN, which Math.round turns into 0.
     */
    public static int getPercentage(int n, int total) {
        float proportion = ((float) n) / total;
        return Math.round(proportion * 100);
    }

    /**
     * Formats the current moment in the device's time zone as year-month-day and 24-hour time, so
     * stored dates sort correctly as text.
     */
    public static String getCurrentTimeStamp() {
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date now = new Date();
        String strDate = sdfDate.format(now);
        return strDate;
    }

    @Override
    public void onClick(View view) {
        // Only a click from submit_btn, whose listener this is, is handled.
        if (view.getId() == R.id.submit_btn) {
            // With the form closed, a click scores the attempt. With it open, the click closes the
            // form and shows the questions again, and outside the public app it also opens the
            // results screen.
            if (!morphAnimation.isPressed()) {
                buttonClickBehaviour();
            } else {
                morphAnimation.morphIntoButton();
                scrollView.setVisibility(View.VISIBLE);
                if (!isPublicApp) {
                    goToTestResults();
                }else {
                    morphAnimation.morphIntoButton();
                }
            }
        }
    }

    /**
     * Replaces the content frame with TestResultFragment, passing the user and the test data under
     * "user" and "testData". Plain commit is used, so this must run before the activity has saved
     * its state.
     */
    private void goToTestResults() {
        Fragment testResultFragment = new TestResultFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", currentUser);
        bundle.putSerializable("testData", contentObject.getTestData());
        testResultFragment.setArguments(bundle);

        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right)
                .replace(R.id.content_frame, testResultFragment, "Test Result")
                .commit();
    }

    private void showResults() {

        // Both maps are read from the old adapter before it is replaced, since the new adapter is
        // filled from them.
        HashMap<AbleQuestion, Boolean> answersMap = questionsAdapter.getAnsweredQuestions();

        HashMap<String, String> attemptsMap = questionsAdapter.getAttemptsMap();

        // The review list takes its order from the map's key iteration, so questions can appear in
        // a different order than during the attempt.
        pickedQuestionArray = new ArrayList<>(answersMap.keySet());

        // The true flag builds the adapter in review mode, showing the given attempts and answers.
        questionsAdapter = new LegacyQuestionsAdapter(getContext(), pickedQuestionArray, true);
        questionsAdapter.setAttemptsMap(attemptsMap);
        questionsAdapter.setAnswersMap(answersMap);

        recyclerView.setAdapter(questionsAdapter);

        // disable nested scroll
        recyclerView.setNestedScrollingEnabled(false);

        // remove the offset set during animate translation
        View childAt = recyclerView.getChildAt(0);
        // Adjusts the first item only when it really is adapter position 0, moving it down by its
        // own top.
        if (childAt != null && recyclerView.getChildAdapterPosition(childAt) == 0) {
            childAt.setTranslationY(childAt.getTop());
        }
    }

    private void showTestFailedDialog() {
        // Only informs the user: OK dismisses the dialog and the attempt stays open for changed
        // answers.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("Test Failed");
        alertDialog.setMessage("You need to answer at least 10 correctly to pass the test. Please revise each of the modules and try again");
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    private void completeTestSubmission(int percentage) {
        // With a stored result, a passed dialog appears that touching outside can't close; its OK
        // opens the form, prefills a non-empty user name and hides the questions. Without a stored
        // row the form opens at once, with no dialog and no prefill.
        if (resultAddedToDB) {

            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setTitle(getString(R.string.test_passed));
            alertDialog.setMessage(getString(R.string.test_passed_dialog_message));
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    rootView.findViewById(R.id.digital_test_form_submit).setBackgroundColor(Color.parseColor(tintColor));
                    morphAnimation.morphIntoForm();

                    if (currentUser.getName() != null && !currentUser.getName().isEmpty()) {
                        nameEditText.setText(currentUser.getName());
                    }
                    scrollView.setVisibility(View.INVISIBLE);
                }
            });

            alertDialog.show();
        } else {
            rootView.findViewById(R.id.digital_test_form_submit).setBackgroundColor(Color.parseColor(tintColor));
            morphAnimation.morphIntoForm();
            scrollView.setVisibility(View.INVISIBLE);
        }
    }

    private void addResultToDB(int percentage) {
        // After a successful insert, later clicks add no second row.
        if (!resultAddedToDB) {
            // add to database
            ContentValues values = new ContentValues();
            values.put("course", contentObject.getTestData().getCourseCode());
            values.put("date", getCurrentTimeStamp());
            // New rows start with emailSent false, and the score is the rounded percentage.
            values.put("emailSent", false);
            values.put("module", contentObject.getTestData().getModuleCode());
            values.put("score", percentage);

            int userID = -1;
            String actualName = "";
            // The first row of the user table supplies the id and handle stored with the result.
            Cursor usersCursor = getContext().getContentResolver().query(UserProviderContract.UserEntry.CONTENT_URI, null, null, null, null);
            if (usersCursor != null) {
                usersCursor.moveToFirst();
            }
            // A null cursor is logged and an empty one shows a toast; in both cases the row is
            // still inserted, with user -1 and an empty name.
            if (usersCursor == null) {
                Log.e("DB-FAIL", "User Query failed");
            } else if (usersCursor.getCount() == 0) {
                Toast.makeText(getContext(), "User data can't be retrieved", Toast.LENGTH_SHORT).show();
            } else {
                userID = usersCursor.getInt(usersCursor.getColumnIndex("_id"));
                actualName = usersCursor.getString(usersCursor.getColumnIndex("userHandle"));
            }
            // Closed whenever the query returned a cursor, including an empty one.
            if (usersCursor != null) usersCursor.close();

            values.put("user", userID);
            values.put("name", actualName);
            values.put("userRole", currentUser.getRole());

            Uri uri = getContext().getContentResolver().insert(UserProviderContract.ResultEntry.CONTENT_URI, values);

            // parseId takes the id from the last segment of the returned uri; only an id other
            // than -1 marks the result as stored.
            resultID = ContentUris.parseId(uri);
            if(resultID != -1){resultAddedToDB=true;}
        }
    }

    private void setUpHeader(String titleHeaderText, String titleHeaderTextColor) {
        ImageView headerImage = rootView.findViewById(R.id.digital_test_header_image);
        TextView headerText=rootView.findViewById(R.id.digital_test_header_text);

        // Header text is set only for non-empty input, and the HTML is parsed only on Android N
        // and later; the colour string must then suit Color.parseColor. The header image loads in
        // every case.
        if (titleHeaderText != null && !titleHeaderText.isEmpty()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                headerText.setText(Html.fromHtml(titleHeaderText, Html.FROM_HTML_MODE_LEGACY));
            }

            headerText.setTextColor(Color.parseColor(titleHeaderTextColor));
        }
        Utility.loadImageToView(contentObject.getHeaderImage(), headerImage, getContext());
    }

    @Override
    public void onStop() {
        // In the public app every stored result row is deleted, since no selection is given, each
        // time the fragment stops.
        if (isPublicApp) {
            getContext().getContentResolver().delete(UserProviderContract.ResultEntry.CONTENT_URI, null, null);
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
        super.onDestroy();
    }

    private void shuffleAndViewQuestions() {

        // Cleared first so a new draw doesn't add to an earlier attempt.
        pickedQuestionArray.clear();
        int size;

        // In testing mode a count of zero or less falls back to two questions; otherwise the
        // configured count is used as it is.
        if(AbleApplication.getInstance().isTesting()&&AbleApplication.getInstance().getDigitalTestCount()<=0){
           size=2;
        }else{
            size=AbleApplication.getInstance().getDigitalTestCount();
        }

        // Draws until size distinct questions are picked: a duplicate decrements x so that slot is
        // drawn again. The count must therefore not exceed the number of distinct questions in the
        // pool, or the loop keeps retrying, and an empty pool makes nextInt throw.
        for(int x = 0; x < size; x++){
            Random rand = new Random();
            int n = rand.nextInt(questionArray.size());

            if(n >= 0){
                AbleQuestion selectedQuestion = questionArray.get(n);

                // Each drawn question gets True and False choices added before the duplicate check
                // runs.
                selectedQuestion.addChoice("True");
                selectedQuestion.addChoice("False");

                if (pickedQuestionArray.contains(selectedQuestion)) {
                    --x;
                } else {
                    // -1 clears any answer left on the question object from an earlier attempt.
                    selectedQuestion.setSelectedAnswer(-1);
                    pickedQuestionArray.add(selectedQuestion);
                }
            }
            else{
                --x;
            }

            // The pool is reshuffled after each draw, which changes the order of questionArray
            // itself.
            Collections.shuffle(questionArray);
        }

        // The false flag builds the adapter in answering mode.
        questionsAdapter = new LegacyQuestionsAdapter(getContext(), pickedQuestionArray, false);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(questionsAdapter);

        // disable nested scroll
        recyclerView.setNestedScrollingEnabled(false);

        // remove the offset set during animate translation
        View childAt = recyclerView.getChildAt(0);
        // Moves the first item up by half its top, only when it is adapter position 0.
        if (childAt != null && recyclerView.getChildAdapterPosition(childAt) == 0) {
            childAt.setTranslationY(-childAt.getTop() / 2);
        }

        // At this point the header shows only the image, with no text.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setUpHeader(null, null);
        } else {
            setUpHeader(null, null);
        }

        // Assign scroll listener
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The bottom counts as reached when the content's bottom lies within the visible
                // window: bottom 2000, height 800 and scrollY 1200 give 2000 <= 2000, so the form
                // is shown. Scrolling back up hides it again.
                if (scrollView != null) {
                    if ((scrollView.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollView.getScrollY()))) {
                        submitForm.setVisibility(View.VISIBLE);
                    } else {
                        submitForm.setVisibility(View.INVISIBLE);
                        scrollView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void buttonClickBehaviour() {
        HashMap<AbleQuestion, Boolean> answersMap = questionsAdapter.getAnsweredQuestions();
        // Every drawn question must be in the answer map before scoring; otherwise a snackbar asks
        // for the rest.
        if (answersMap.size() < pickedQuestionArray.size()) {
            Snackbar.make(getView(), getString(R.string.answer_all_questions), Snackbar.LENGTH_LONG)
                    .show();
        } else {
            // Counts the true values in the map, which are the correct answers.
            int correctAnswersCount = Collections.frequency(answersMap.values(), true);
            // The pass line is floor(size * 0.67): 15 questions need floor(10.05) = 10 correct,
            // and 2 questions need 1. A pass with 10 of 15 then shows a score of 67%.
            int percentage = getPercentage(correctAnswersCount, pickedQuestionArray.size());
            // Test Passed, Show results
            if (correctAnswersCount >= Math.floor(pickedQuestionArray.size() * 0.67)) {
                // results view should replace recycler view for Questions
                // add text underneath showing result, also show results view

                if (getResources().getBoolean(R.bool.isTablet)) {
                    // The header shows the score in green before the review or the storing step.
                    setUpHeader("Test Passed!<br/>Score: " + percentage + "%", "#94C11E");
                } else {
                    setUpHeader("Test Passed!<br/>Score: " + percentage + "%", "#94C11E");
                }

                // replace the questions with the checked answers before submitting
                if (submitButton.getText().equals(getResources().getString(R.string.check_your_answers))) {
                    // The first passing click turns the list into the review and relabels the
                    // button, so the next passing click stores and submits.
                    showResults();

                    submitButton.setText(getResources().getString(R.string.submit_result));
                    scrollView.scrollTo(0, 0);
                } else {
                    // Storing must come first, because completeTestSubmission checks
                    // resultAddedToDB to choose its dialog.
                    addResultToDB(percentage);

                    completeTestSubmission(percentage);
                }
            } else if (correctAnswersCount / pickedQuestionArray.size() <= 0.67) {
                    /* Below percentage to pass test, show dialog box showing test failed
                    * and advice to have another go!*/
                showTestFailedDialog();
            }
        }
    }

    @OnClick(R.id.getCertBtn)
    public void getDigitalCertificateOnClick(){
        Utility.closeKeyboard(getContext(), getView());

        String submittedName = nameEditText.getText().toString();
        String submittedEmail = emailEditText.getText().toString();

        // A name or email that is empty or exactly one space is rejected with a snackbar; other
        // blank input such as two spaces passes.
        if (submittedName.isEmpty() || submittedName.equalsIgnoreCase("") || submittedName.equalsIgnoreCase(" ")) {
            showSnackBar(getString(R.string.enter_your_name));
        } else if (submittedEmail.isEmpty() || submittedEmail.equalsIgnoreCase("") || submittedEmail.equalsIgnoreCase(" ")) {
            showSnackBar(getString(R.string.enter_your_email));
        } else {
            // Hides the form button and login views while the submission runs.
            rootView.findViewById(R.id.form_btn).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.login_views).setVisibility(View.INVISIBLE);
            submitForm.setVisibility(View.INVISIBLE);
            // The form is hidden and progress is shown once both fields are checked.
            progressLayout.setVisibility(View.VISIBLE);
            // Without internet nothing is sent and the form comes back.
            if(com.zalmeno.ablecore.Utility.CheckInternet(getContext())) {
                // The stored row is loaded by resultID, so addResultToDB must have succeeded
                // earlier; the last two arguments are false and the app's testing flag.
                RxSubmitTask rxSubmitTask = new RxSubmitTask(Results.getResultByID(resultID, currentUser, getContext()), submittedName, submittedEmail, false, AbleApplication.getInstance().isTesting());
                // The public flag goes to the task, and the listener below reacts to its outcome.
                rxSubmitTask.startSubmission(isPublicApp, new RxSubmitTask.OnResultSubmittedListener() {
                    @Override
                    public void onResultSubmitted(Boolean result) {
                        // The screen may have been left while the submission ran.
                        if (getView() == null) return;
                        if (result) {
                            // In the public app all stored results are removed once the submission
                            // succeeds.
                            if (isPublicApp) {
                                getContext().getContentResolver().delete(UserProviderContract.ResultEntry.CONTENT_URI, null, null);
                            }
                            resultSubmitted = true;
                            progressLayout.setVisibility(View.INVISIBLE);
                            animationView.setVisibility(View.VISIBLE);

                            // Both overloads of start and of end carry the same code, so the
                            // outcome is the same whichever one the animator calls.
                            animationView.addAnimatorListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation, boolean isReverse) {
                                    showSnackBar(getString(R.string.result_submitted));
                                }

                                @Override
                                public void onAnimationEnd(Animator animation, boolean isReverse) {
                                    if (!isPublicApp) {
                                        goToTestResults();
                                    } else {
                                        // In the public app a new fragment with the same content
                                        // menu starts a fresh attempt; commitAllowingStateLoss
                                        // lets the replace go through even if the animation ends
                                        // after the state was saved.
                                        Fragment fragment = new DigitalCertificateFragment().withContentMenu(contentObject);
                                        getActivity().getSupportFragmentManager()
                                                .beginTransaction()
                                                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right)
                                                .replace(R.id.content_frame, fragment, contentObject.getText())
                                                .commitAllowingStateLoss();
                                    }
                                }

                                @Override
                                public void onAnimationStart(Animator animator) {
                                    showSnackBar(getString(R.string.result_submitted));
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    if (!isPublicApp) {
                                        goToTestResults();
                                    } else {
                                        Fragment fragment = new DigitalCertificateFragment().withContentMenu(contentObject);
                                        getActivity().getSupportFragmentManager()
                                                .beginTransaction()
                                                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right)
                                                .replace(R.id.content_frame, fragment, contentObject.getText())
                                                .commitAllowingStateLoss();
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });
                            animationView.playAnimation();

                        } else {
                            // A false result brings the form back for another try, keeping the
                            // stored row and resultID.
                            progressLayout.setVisibility(View.INVISIBLE);
                            animationView.setVisibility(View.INVISIBLE);
                            submitForm.setVisibility(View.VISIBLE);
                            showSnackBar(getString(R.string.result_not_submitted));
                            morphAnimation.morphIntoForm();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Same guard as above. An error also shows the form button and login views
                        // again, and the throwable is reported to Firebase Crash.
                        if (getView() == null) return;
                        progressLayout.setVisibility(View.INVISIBLE);
                        rootView.findViewById(R.id.form_btn).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.login_views).setVisibility(View.VISIBLE);
                        submitForm.setVisibility(View.VISIBLE);

                        showSnackBar(getString(R.string.result_not_submitted));
                        morphAnimation.morphIntoForm();
                        FirebaseCrash.report(error);
                    }
                });
                // Runs right after the task starts, without waiting for either callback.
                morphAnimation.morphIntoButton();
            }else{
                // Offline path: progress is hidden and the form opens again without sending.
                progressLayout.setVisibility(View.INVISIBLE);
                showSnackBar("No Internet Connection !");
                submitForm.setVisibility(View.VISIBLE);
                morphAnimation.morphIntoForm();
            }
        }
    }

    private void showSnackBar(String text) {
        // No snackbar is shown when the fragment has no view, such as after it was left.
        if (getView() != null) {
            Snackbar.make(getView(), text, Snackbar.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.submit_btn)
    public void formButtonOnClick() {
        // Toggles between the form and the button, based on the morph's current state.
        if (!morphAnimation.isPressed()) {
            morphAnimation.morphIntoForm();
        } else {
            morphAnimation.morphIntoButton();
        }
    }
}
