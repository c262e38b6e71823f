/*
 * Holds one question, who asked it and when, both as the date and hour strings and as a
 * java.util.Date in dateObject. The two forms are set separately, so nothing here keeps them in
 * step; a caller that changes one must update the other.
 */
package beldedor.solutions.teva.model;

import java.util.Date;

/**
 * One question of a forum topic.
 */
public class QuestionModel {

    private Date dateObject;
    private int id;
    private int tid;
    private int uid;
    private String user;
    private String question;
    private String hour;
    private String date;

    public void setDateObject(Date dateObject) { this.dateObject = dateObject; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public void setTid(int tid) { this.tid = tid; }
    public void setUid(int uid) { this.uid = uid; }
    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }
    public String getQuestion() { return question; }
    public void setQuestion(String question) { this.question = question; }
    public String getHour() { return hour; }
    public void setHour(String hour) { this.hour = hour; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}
