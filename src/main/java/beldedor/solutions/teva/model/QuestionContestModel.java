/*
 * Holds one question, whether and how the user answered it, and its possible answers as
 * QuestionContestSubItem objects. The three ids are strings, unlike the int answerId, and the list
 * is stored and returned by reference, so a caller that changes the returned list changes this
 * question's list too.
 */
package beldedor.solutions.teva.model;

import java.util.ArrayList;

/**
 * One activity question with its possible answers.
 */
public class QuestionContestModel {

    private String aId;
    private String cId;
    private String eId;
    private boolean answered;
    private String result;
    private String answerText;
    private int answerId;
    /**
     * Null until setArrayQuestions runs; iterating it before then throws NullPointerException.
     */
    private ArrayList<QuestionContestSubItem> arrayQuestions;

    public String getaId() { return aId; }
    public void setaId(String aId) { this.aId = aId; }
    public String getcId() { return cId; }
    public void setcId(String cId) { this.cId = cId; }
    public String geteId() { return eId; }
    public void seteId(String eId) { this.eId = eId; }
    public boolean isAnswered() { return answered; }
    public void setAnswered(boolean answered) { this.answered = answered; }
    public String getResult() { return result; }
    public void setResult(String result) { this.result = result; }
    public String getAnswerText() { return answerText; }
    public void setAnswerText(String answerText) { this.answerText = answerText; }
    public void setAnswerId(int answerId) { this.answerId = answerId; }
    public ArrayList<QuestionContestSubItem> getArrayQuestions() { return arrayQuestions; }
    public void setArrayQuestions(ArrayList<QuestionContestSubItem> arrayQuestions) { this.arrayQuestions = arrayQuestions; }
}
