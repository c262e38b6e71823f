/*
 * Holds the name, subtitle, picture url and id of one speaker row as fields with accessors and no
 * logic; unlike Speaker it carries no document list.
 */
package beldedor.solutions.teva.model;

/**
 * One speaker row of an agenda session.
 */
public class SpeakerItem {

    private String name;
    private String subTitle;
    private String imageUrl;
    private int id;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSubTitle() { return subTitle; }
    public void setSubTitle(String subTitle) { this.subTitle = subTitle; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
}
