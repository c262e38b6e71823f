/*
 * Holds one document: description, name, extension, id, title and file url.
 */
package beldedor.solutions.teva.model;

/**
 * One downloadable document.
 */
public class Document {

    private String desc;
    private String name;
    private String extension;
    private int id;
    private String title;
    /**
     * The url that FileComponent opens in a viewer; title and extension are the parts it shows.
     */
    private String file;

    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public void setName(String name) { this.name = name; }
    public String getExtension() { return extension; }
    public void setExtension(String extension) { this.extension = extension; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getFile() { return file; }
    public void setFile(String file) { this.file = file; }
}
