/*
 * Holds one slide's picture url, title and text as plain strings with accessors; the url is stored
 * as given and not loaded here.
 */
package beldedor.solutions.teva.model;

/**
 * One slide of the presentations screen.
 */
public class SliderItem {

    private String imageUrl;
    private String text;
    private String title;

    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
