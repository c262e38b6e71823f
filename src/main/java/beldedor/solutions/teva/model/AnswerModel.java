/*
 * Holds one forum answer: its text, and the ids of the answer, its question and its user. It also
 * holds the author's name and image, the display date and hour, a Date for time work and a marked
 * flag.
 */
package beldedor.solutions.teva.model;

import java.util.Date;

/**
 * One answer to a forum question.
 */
public class AnswerModel {

    /**
     * Set separately from the date and hour strings; nothing here keeps the two in step.
     */
    private Date dateObject;
    private String answer;
    private int id;
    private int qId;
    private int uId;
    private String date;
    private String hour;
    private String user;
    private String imagen;
    /**
     * Stays false until setMarked(true) is called.
     */
    private boolean marked;

    public void setDateObject(Date dateObject) { this.dateObject = dateObject; }
    public String getAnswer() { return answer; }
    public void setAnswer(String answer) { this.answer = answer; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public void setqId(int qId) { this.qId = qId; }
    public void setuId(int uId) { this.uId = uId; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getHour() { return hour; }
    public void setHour(String hour) { this.hour = hour; }
    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }
    public String getImagen() { return imagen; }
    public void setImagen(String imagen) { this.imagen = imagen; }
    public boolean isMarked() { return marked; }
    public void setMarked(boolean marked) { this.marked = marked; }
}
