/*
 * Holds the logged-in user's names, email, picture url, qr text, role and two flags as fields with
 * accessors and no logic.
 */
package beldedor.solutions.teva.model;

/**
 * The logged-in user.
 */
public class User {

    private int userId;
    private String userName;
    private String fullUserName;
    /**
     * Role as a bare int; the class gives no meaning to its values, and an unset role reads as 0.
     */
    private int role;
    private boolean status;
    private String email;
    private String imageUrl;
    private String qr;
    /**
     * share and status default to false, so a user built without them counts as not sharing and
     * with status false.
     */
    private boolean share;

    public void setUserId(int userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getFullUserName() { return fullUserName; }
    public void setFullUserName(String fullUserName) { this.fullUserName = fullUserName; }
    public int getRole() { return role; }
    public void setRole(int role) { this.role = role; }
    public void setStatus(boolean status) { this.status = status; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getQr() { return qr; }
    public void setQr(String qr) { this.qr = qr; }
    public boolean isShare() { return share; }
    public void setShare(boolean share) { this.share = share; }
}
