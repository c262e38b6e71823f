/*
 * Carries one news item's title, content, language, image, url and date as plain strings with
 * accessors; no field is parsed or validated here, so date keeps whatever text it was given.
 */
package beldedor.solutions.teva.model;

/**
 * One news item of the event.
 */
public class NewsModel {

    private int id;
    private int eid;
    private String title;
    private String content;
    private String language;
    private String image;
    private String url;
    /**
     * Kept as text, not as a Date; a caller that needs a real date has to parse it itself.
     */
    private String date;

    public void setId(int id) { this.id = id; }
    public void setEid(int eid) { this.eid = eid; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}
