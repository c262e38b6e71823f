/*
 * Holds one answer, with the question text, the answerer's name and the date, as fields with
 * accessors and no logic.
 */
package beldedor.solutions.teva.model;

/**
 * One answer to an activity question, as shown in the statistics.
 */
public class QuestionAnswerModel {

    private int aid;
    /**
     * A plain flag that reads false until setActive(true) is called.
     */
    private boolean active;
    private String question;
    private String answer;
    private int userId;
    private String name;
    /**
     * Date kept as text; the class does not parse it, so ordering answers by time needs parsing
     * first.
     */
    private String date;

    public int getAid() { return aid; }
    public void setAid(int aid) { this.aid = aid; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public String getQuestion() { return question; }
    public void setQuestion(String question) { this.question = question; }
    public String getAnswer() { return answer; }
    public void setAnswer(String answer) { this.answer = answer; }
    public void setUserId(int userId) { this.userId = userId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setDate(String date) { this.date = date; }
}
