/*
 * Holds one room's title, date, pass and url as plain strings with accessors and no logic; date is
 * text and is not parsed here.
 */
package beldedor.solutions.teva.model;

/**
 * One virtual room.
 */
public class SalasModel {

    private String title;
    private String date;
    private String pass;
    private String url;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public void setPass(String pass) { this.pass = pass; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
