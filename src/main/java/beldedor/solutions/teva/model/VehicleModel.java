/*
 * Holds one vehicle with its time, airport data, contact phone, notes and list of PassengerModel
 * riders, and makes vehicles sortable by time through compareTo. The time is held twice, as date
 * and hour strings and as dateObject, which are set separately.
 */
package beldedor.solutions.teva.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * One transfer vehicle with its passengers. Natural order: by dateObject (date and hour), earliest first.
 */
public class VehicleModel implements Comparable<VehicleModel> {

    private int id;
    private String type;
    private String terminal;
    private String airport;
    private String date;
    private String hour;
    private String phoneNumber;
    private String observations;
    /**
     * The only field compareTo reads; every vehicle needs it set before a sort, since a null here
     * throws NullPointerException.
     */
    private Date dateObject;
    private ArrayList<PassengerModel> passengers;
    private String vehicleType;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public void setType(String type) { this.type = type; }
    public void setTerminal(String terminal) { this.terminal = terminal; }
    public void setAirport(String airport) { this.airport = airport; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getHour() { return hour; }
    public void setHour(String hour) { this.hour = hour; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public String getObservations() { return observations; }
    public void setObservations(String observations) { this.observations = observations; }
    public void setDateObject(Date dateObject) { this.dateObject = dateObject; }
    public ArrayList<PassengerModel> getPassengers() { return passengers; }
    public void setPassengers(ArrayList<PassengerModel> passengers) { this.passengers = passengers; }
    public String getVehicleType() { return vehicleType; }
    public void setVehicleType(String vehicleType) { this.vehicleType = vehicleType; }

    @Override
    public int compareTo(VehicleModel o) {
        // Date.compareTo is negative when this vehicle's time is earlier, so a sort puts the
        // earliest first; for example 09:00 comes before 14:30 on the same day.
        return dateObject.compareTo(o.dateObject);
    }
}
