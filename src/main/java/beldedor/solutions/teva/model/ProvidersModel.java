/*
 * Holds one provider's contact person, phone, email, description, address, comment, title, stall,
 * logo and zone as strings with accessors, plus an int id. Nothing is validated or formatted here:
 * phone and email keep whatever text they were given, and unset strings read as null, so screens
 * that show them must cope with null.
 */
package beldedor.solutions.teva.model;

/**
 * One provider of the event.
 */
public class ProvidersModel {

    private String contactPerson;
    private String phone;
    private String email;
    private String description;
    private String address;
    private String comment;
    private int id;
    private String title;
    /**
     * Stall and zone are free text; the class does not link them to any other model.
     */
    private String stall;
    private String logo;
    private String zone;

    public String getContactPerson() { return contactPerson; }
    public void setContactPerson(String contactPerson) { this.contactPerson = contactPerson; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getStall() { return stall; }
    public void setStall(String stall) { this.stall = stall; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getZone() { return zone; }
    public void setZone(String zone) { this.zone = zone; }
}
