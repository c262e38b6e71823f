/*
 * Holds one activity tile: its image, name, type, active flag and category id.
 */
package beldedor.solutions.teva.model;

/**
 * One activity of the main activities screen, with its type and category id.
 */
public class ActivityModel {

    private boolean active;
    private String image;
    private String name;
    private String type;
    /**
     * Kept as a String, unlike the int ids in the other models.
     */
    private String cId;

    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getcId() { return cId; }
    public void setcId(String cId) { this.cId = cId; }
}
