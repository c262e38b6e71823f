/*
 * Holds one event: name, id, address, description, start and end dates, status, image route and
 * logo, two colour strings and two privacy flags.
 */
package beldedor.solutions.teva.model;

/**
 * One event the user can enter.
 */
public class Evento {

    private String name;
    private int id;
    private String address;
    private String descripcion;
    private String startDate;
    /**
     * Both dates are strings as given and are not parsed here.
     */
    private String endDate;
    private boolean status;
    private String imageRoute;
    private String logo;
    /**
     * Colours are kept as strings. Code that turns them into ints, such as Color.parseColor, needs
     * a form like "#RRGGBB".
     */
    private String color;
    private String bgColor;
    private boolean privateGallery;
    /**
     * Exposed through isPrivateWall, while privateGallery has only a setter.
     */
    private boolean privateWall;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public void setAddress(String address) { this.address = address; }
    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }
    public String getStartDate() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public String getEndDate() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
    public void setStatus(boolean status) { this.status = status; }
    public String getImageRoute() { return imageRoute; }
    public void setImageRoute(String imageRoute) { this.imageRoute = imageRoute; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public String getBgColor() { return bgColor; }
    public void setBgColor(String bgColor) { this.bgColor = bgColor; }
    public void setPrivateGallery(boolean privateGallery) { this.privateGallery = privateGallery; }
    public boolean isPrivateWall() { return privateWall; }
    public void setPrivateWall(boolean privateWall) { this.privateWall = privateWall; }
}
