/*
 * Holds one post: its message, sender, picture, ids, an admin flag and its time as a
 * java.util.Date, unlike the date strings of NewsModel or VideoModel.
 */
package beldedor.solutions.teva.model;

import java.util.Date;

/**
 * One post of the wall.
 */
public class WallPost {

    private boolean admin;
    private int createdId;
    private int eId;
    private int id;
    private String image;
    private String sender;
    private String message;
    /**
     * A Date object, so getDate hands out the stored reference; changing it through that reference
     * changes the post.
     */
    private Date date;

    public boolean isAdmin() { return admin; }
    public void setAdmin(boolean admin) { this.admin = admin; }
    public void setCreatedId(int createdId) { this.createdId = createdId; }
    public void seteId(int eId) { this.eId = eId; }
    public void setId(int id) { this.id = id; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getSender() { return sender; }
    public void setSender(String sender) { this.sender = sender; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }
}
