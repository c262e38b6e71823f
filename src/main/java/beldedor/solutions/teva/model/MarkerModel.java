/*
 * Holds the data of one marker as mutable fields with accessors and no logic, so every value stays
 * at its Java default (false, 0.0 or null) until its setter runs.
 */
package beldedor.solutions.teva.model;

/**
 * One map marker of the parking screen.
 */
public class MarkerModel {

    private boolean master;
    /**
     * Coordinates as doubles; nothing here checks their range, and an unset one reads as 0.0.
     */
    private double lat;
    private double lon;
    private String address;
    private String name;
    private String phone;
    private String imagen;

    public boolean isMaster() { return master; }
    public void setMaster(boolean master) { this.master = master; }
    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLon() { return lon; }
    public void setLon(double lon) { this.lon = lon; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getImagen() { return imagen; }
}
