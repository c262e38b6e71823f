/*
 * Holds one answer option's id, type and text as fields with accessors; type is free text with no
 * set of values fixed here.
 */
package beldedor.solutions.teva.model;

/**
 * One possible answer of an activity question.
 */
public class QuestionContestSubItem {

    private int id;
    private String type;
    private String text;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
}
