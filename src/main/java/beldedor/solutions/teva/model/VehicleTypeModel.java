/*
 * Holds one vehicle type's id, name and maxPax as fields with accessors; nothing here checks a
 * passenger count against maxPax.
 */
package beldedor.solutions.teva.model;

/**
 * One vehicle type with its seats.
 */
public class VehicleTypeModel {

    private int id;
    private String name;
    private int maxPax;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getMaxPax() { return maxPax; }
    public void setMaxPax(int maxPax) { this.maxPax = maxPax; }
}
