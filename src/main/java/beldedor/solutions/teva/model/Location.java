/*
 * Holds one event place: id, event id, type, name, description, address and image url.
 */
package beldedor.solutions.teva.model;

/**
 * One place of the event.
 */
public class Location {

    private int id;
    private int eventId;
    private String type;
    private String name;
    private String description;
    private String address;
    /**
     * The image is stored as a url string; nothing here loads it.
     */
    private String imageUrl;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public void setEventId(int eventId) { this.eventId = eventId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
}
