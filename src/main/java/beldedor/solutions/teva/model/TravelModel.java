/*
 * Holds one flight as a flat record: airline name and code, flight code, pnr, city, and for each
 * end the airport name and code, terminal, date and hour, plus a type and a status. Every value
 * apart from the two int ids is a String, so dates and hours are not parsed or checked here;
 * comparing or sorting flights by time needs the caller to parse departureDate and departureHour
 * first. Unset strings read as null.
 */
package beldedor.solutions.teva.model;

/**
 * One flight of the user's travel.
 */
public class TravelModel {

    private int idFlight;
    private int idItinerario;
    /**
     * Type as free text; the class fixes no set of values for it.
     */
    private String type;
    private String companyCode;
    private String company;
    private String flightCode;
    private String pnr;
    private String city;
    private String departureAirport;
    private String departureAirportCode;
    private String departureTerminal;
    /**
     * Departure date and hour are separate strings; joined with a space they could be parsed as
     * one moment, but nothing here does that or fixes their format.
     */
    private String departureDate;
    private String departureHour;
    private String arrivalAirport;
    private String arrivalAirportCode;
    private String arrivalTerminal;
    /**
     * Arrival date and hour are split the same way as on the departure side.
     */
    private String arrivalDate;
    private String arrivalHour;
    /**
     * Status as free text, stored exactly as given.
     */
    private String flightStatus;

    public void setIdFlight(int idFlight) { this.idFlight = idFlight; }
    public void setIdItinerario(int idItinerario) { this.idItinerario = idItinerario; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getCompanyCode() { return companyCode; }
    public void setCompanyCode(String companyCode) { this.companyCode = companyCode; }
    public String getCompany() { return company; }
    public void setCompany(String company) { this.company = company; }
    public String getFlightCode() { return flightCode; }
    public void setFlightCode(String flightCode) { this.flightCode = flightCode; }
    public String getPnr() { return pnr; }
    public void setPnr(String pnr) { this.pnr = pnr; }
    public void setCity(String city) { this.city = city; }
    public String getDepartureAirport() { return departureAirport; }
    public void setDepartureAirport(String departureAirport) { this.departureAirport = departureAirport; }
    public void setDepartureAirportCode(String departureAirportCode) { this.departureAirportCode = departureAirportCode; }
    public String getDepartureTerminal() { return departureTerminal; }
    public void setDepartureTerminal(String departureTerminal) { this.departureTerminal = departureTerminal; }
    public String getDepartureDate() { return departureDate; }
    public void setDepartureDate(String departureDate) { this.departureDate = departureDate; }
    public String getDepartureHour() { return departureHour; }
    public void setDepartureHour(String departureHour) { this.departureHour = departureHour; }
    public String getArrivalAirport() { return arrivalAirport; }
    public void setArrivalAirport(String arrivalAirport) { this.arrivalAirport = arrivalAirport; }
    public void setArrivalAirportCode(String arrivalAirportCode) { this.arrivalAirportCode = arrivalAirportCode; }
    public String getArrivalTerminal() { return arrivalTerminal; }
    public void setArrivalTerminal(String arrivalTerminal) { this.arrivalTerminal = arrivalTerminal; }
    public String getArrivalDate() { return arrivalDate; }
    public void setArrivalDate(String arrivalDate) { this.arrivalDate = arrivalDate; }
    public String getArrivalHour() { return arrivalHour; }
    public void setArrivalHour(String arrivalHour) { this.arrivalHour = arrivalHour; }
    public void setFlightStatus(String flightStatus) { this.flightStatus = flightStatus; }
}
