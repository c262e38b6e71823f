/*
 * Holds one passenger's flight and transfer data in fields with accessors, and makes passengers
 * sortable by name through compareTo, so a list of them can be ordered with Collections.sort
 * without a separate comparator.
 */
package beldedor.solutions.teva.model;

/**
 * One passenger of a transfer vehicle. Natural order: by name, ignoring case.
 */
public class PassengerModel implements Comparable<PassengerModel> {

    private String airport;
    private int id;
    private String name;
    private String idProposal;
    private String terminal;
    private String flight;
    private String date;
    private String hour;
    /**
     * Status as a bare int; the class gives no meaning to its values, and an unset one reads as 0.
     */
    private int status;
    private String origin;
    private String statusTime;
    private String type;

    public String getAirport() { return airport; }
    public void setAirport(String airport) { this.airport = airport; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIdProposal() { return idProposal; }
    public void setIdProposal(String idProposal) { this.idProposal = idProposal; }
    public String getTerminal() { return terminal; }
    public void setTerminal(String terminal) { this.terminal = terminal; }
    public String getFlight() { return flight; }
    public void setFlight(String flight) { this.flight = flight; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getHour() { return hour; }
    public void setHour(String hour) { this.hour = hour; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getOrigin() { return origin; }
    public void setOrigin(String origin) { this.origin = origin; }
    public String getStatusTime() { return statusTime; }
    public void setStatusTime(String statusTime) { this.statusTime = statusTime; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    @Override
    public int compareTo(PassengerModel o) {
        // compareToIgnoreCase throws NullPointerException when either name is null, so every
        // passenger needs setName before a sort; for example "ana" sorts before "Bruno" because
        // case is ignored.
        return name.compareToIgnoreCase(o.name);
    }
}
