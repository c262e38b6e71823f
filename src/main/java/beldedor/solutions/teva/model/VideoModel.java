/*
 * Holds one video's title, text, thumbnail, type, url and date as plain strings with accessors and
 * no logic.
 */
package beldedor.solutions.teva.model;

/**
 * One video of the event.
 */
public class VideoModel {

    private String title;
    private String text;
    private String thumbnail;
    /**
     * Type as free text; the class fixes no set of values for it.
     */
    private String type;
    private String url;
    /**
     * Date kept as text and not parsed here, so sorting videos by time needs parsing first.
     */
    private String date;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}
