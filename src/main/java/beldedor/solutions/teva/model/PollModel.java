/*
 * Holds one poll question, its title and description, and the rating and comment given for it, as
 * fields with accessors and no logic.
 */
package beldedor.solutions.teva.model;

/**
 * One poll question and the user's rating and comment.
 */
public class PollModel {

    private int uId;
    private int rId;
    private int eId;
    private String title;
    private String desc;
    /**
     * Rating as a plain int with no bounds checked here; an unrated question reads as 0.
     */
    private int rating;
    private String comentario;

    public void setuId(int uId) { this.uId = uId; }
    public int getrId() { return rId; }
    public void setrId(int rId) { this.rId = rId; }
    public void seteId(int eId) { this.eId = eId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public int getRating() { return rating; }
    public void setRating(int rating) { this.rating = rating; }
    public String getComentario() { return comentario; }
    public void setComentario(String comentario) { this.comentario = comentario; }
}
