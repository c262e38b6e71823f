/*
 * Holds one event contact as plain get/set fields: ids, name, title, email, category, phone,
 * description and image url.
 */
package beldedor.solutions.teva.model;

/**
 * One contact of the event.
 */
public class ContactModel {

    private int id;
    /**
     * Set through setEid, which has no getter beside it, so callers can read back only id.
     */
    private int eid;
    private String name;
    private String title;
    private String email;
    private String category;
    /**
     * Kept as a String, so leading zeros and a leading plus sign survive.
     */
    private String phoneNumber;
    private String description;
    private String image;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public void setEid(int eid) { this.eid = eid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
}
