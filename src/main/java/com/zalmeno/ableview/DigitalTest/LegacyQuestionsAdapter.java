/*
 * Binds AbleQuestion objects to rows, each holding the statement and one radio button per choice,
 * and keeps two maps of the user's picks. A click stores the chosen text under the statement in
 * attemptsMap and stores whether it equals the answer in answersMap, keyed by the question object.
 * Binding rebuilds a row's buttons and checks the one named in attemptsMap. In review mode the
 * buttons are disabled and the row is coloured from answersMap. Both setters swap in a caller's
 * maps.
 */
package com.zalmeno.ableview.DigitalTest;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalmeno.ableview.R;

import java.util.ArrayList;
import java.util.HashMap;

import objects.AbleQuestion;

/**
 * A row per question: its statement and a radio button per choice. A pick records the attempt
 * (statement to chosen choice) and whether it is the answer. In review mode the rows show the
 * attempts, cannot be changed, and are marked right or wrong.
 */
public class LegacyQuestionsAdapter extends RecyclerView.Adapter<LegacyQuestionsAdapter.QuestionViewHolder> {

    private static final int RIGHT_COLOR = Color.parseColor("#C8E6C9");
    private static final int WRONG_COLOR = Color.parseColor("#FFCDD2");

    private final Context context;
    private final ArrayList<AbleQuestion> questions;
    private final boolean review;
    /**
     * Keyed by statement text, so two questions with the same statement share one attempt entry.
     */
    private HashMap<String, String> attemptsMap = new HashMap<>();
    /**
     * AbleQuestion does not override equals or hashCode, so keys match by identity: a map given to
     * setAnswersMap only colours rows built from those same question instances.
     */
    private HashMap<AbleQuestion, Boolean> answersMap = new HashMap<>();

    public LegacyQuestionsAdapter(Context context, ArrayList<AbleQuestion> questions, boolean review) {
        this.context = context;
        this.questions = questions;
        this.review = review;
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QuestionViewHolder(LayoutInflater.from(context).inflate(R.layout.question_row, parent, false));
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        AbleQuestion question = questions.get(position);
        holder.statement.setText(question.getStatement());
        // A recycled row still holds its previous buttons, so they are cleared before this
        // question's choices are added.
        holder.choices.removeAllViews();
        for (int i = 0; i < question.getChoices().size(); i++) {
            String choice = question.getChoices().get(i);
            // The lambda needs an effectively final copy of i.
            int index = i;
            RadioButton button = new RadioButton(context);
            button.setText(choice);
            button.setEnabled(!review);
            button.setOnClickListener(v -> {
                question.setSelectedAnswer(index);
                attemptsMap.put(question.getStatement(), choice);
                answersMap.put(question, choice.equals(question.getAnswer()));
            });
            holder.choices.addView(button);
            // The button whose text matches the stored attempt is checked, so a rebound row shows
            // the earlier pick; with no attempt, get gives null and no button is checked.
            button.setChecked(choice.equals(attemptsMap.get(question.getStatement())));
        }
        if (review) {
            // A question with no entry in answersMap counts as wrong, since
            // Boolean.TRUE.equals(null) is false.
            holder.itemView.setBackgroundColor(Boolean.TRUE.equals(answersMap.get(question)) ? RIGHT_COLOR : WRONG_COLOR);
        }
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    public HashMap<AbleQuestion, Boolean> getAnsweredQuestions() {
        return answersMap;
    }

    public HashMap<String, String> getAttemptsMap() {
        return attemptsMap;
    }

    public void setAttemptsMap(HashMap<String, String> attemptsMap) {
        this.attemptsMap = attemptsMap;
    }

    public void setAnswersMap(HashMap<AbleQuestion, Boolean> answersMap) {
        this.answersMap = answersMap;
    }

    static class QuestionViewHolder extends RecyclerView.ViewHolder {
        final TextView statement;
        final RadioGroup choices;

        QuestionViewHolder(View itemView) {
            super(itemView);
            statement = itemView.findViewById(R.id.question_statement);
            choices = itemView.findViewById(R.id.question_choices);
        }
    }
}
