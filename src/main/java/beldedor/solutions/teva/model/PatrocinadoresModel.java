/*
 * Holds one sponsor's description, picture, language, name and url as fields set and read through
 * accessors, with no logic.
 */
package beldedor.solutions.teva.model;

/**
 * One sponsor of the event.
 */
public class PatrocinadoresModel {

    private String descripcion;
    private int eid;
    private int id;
    private String image;
    /**
     * The field and its accessors use the spelling languaje, so any code binding to them by name
     * must use that spelling too.
     */
    private String languaje;
    private String name;
    private String url;

    public String getDescripcion() { return descripcion; }
    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }
    public void setEid(int eid) { this.eid = eid; }
    public void setId(int id) { this.id = id; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getLanguaje() { return languaje; }
    public void setLanguaje(String languaje) { this.languaje = languaje; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
