/*
 * Holds the event's hotel as plain get/set fields. These are its name, ids, place, check-in and
 * check-out, contact, email, image and map. It also holds the name and place of the nearest
 * transport, a description and nHab.
 */
package beldedor.solutions.teva.model;

/**
 * The hotel of the event and its nearest transport.
 */
public class Hotel {

    private String name;
    private int id;
    private int eid;
    private String location;
    /**
     * Check-in and check-out are strings as given; nothing here parses or compares them.
     */
    private String checkIn;
    private String checkOut;
    private String contact;
    private String email;
    private String imagen;
    /**
     * The map is its own string, separate from location.
     */
    private String map;
    private String nameTransportation;
    /**
     * The transport's place, kept apart from the hotel's own location.
     */
    private String locationTransport;
    private String description;
    /**
     * Kept as a String and reached through getnHab and setnHab.
     */
    private String nHab;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setId(int id) { this.id = id; }
    public void setEid(int eid) { this.eid = eid; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getCheckIn() { return checkIn; }
    public void setCheckIn(String checkIn) { this.checkIn = checkIn; }
    public String getCheckOut() { return checkOut; }
    public void setCheckOut(String checkOut) { this.checkOut = checkOut; }
    public String getContact() { return contact; }
    public void setContact(String contact) { this.contact = contact; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getImagen() { return imagen; }
    public void setImagen(String imagen) { this.imagen = imagen; }
    public String getMap() { return map; }
    public void setMap(String map) { this.map = map; }
    public String getNameTransportation() { return nameTransportation; }
    public void setNameTransportation(String nameTransportation) { this.nameTransportation = nameTransportation; }
    public String getLocationTransport() { return locationTransport; }
    public void setLocationTransport(String locationTransport) { this.locationTransport = locationTransport; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getnHab() { return nHab; }
    public void setnHab(String nHab) { this.nHab = nHab; }
}
