package objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A test statement, its right answer, the choices shown for it and the index of the chosen one.
 */
public class AbleQuestion implements Serializable {

    private final String statement, answer;
    private final ArrayList<String> choices = new ArrayList<>();
    private int selectedAnswer = -1;

    public AbleQuestion(String statement, String answer) {
        this.statement = statement;
        this.answer = answer;
    }

    // A choice already held is not added again.
    public void addChoice(String choice) {
        if (!choices.contains(choice)) {
            choices.add(choice);
        }
    }

    public String getStatement() {
        return statement;
    }

    public String getAnswer() {
        return answer;
    }

    public ArrayList<String> getChoices() {
        return choices;
    }

    public void setSelectedAnswer(int selectedAnswer) {
        this.selectedAnswer = selectedAnswer;
    }
}
