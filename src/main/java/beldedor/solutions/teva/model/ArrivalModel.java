/*
 * Holds one arrival entry: its destination, terminal and type strings.
 */
package beldedor.solutions.teva.model;

/**
 * One arrival destination with its terminal and type.
 */
public class ArrivalModel {

    private String destination;
    private String terminal;
    private String type;

    public void setDestination(String destination) { this.destination = destination; }
    public String getTerminal() { return terminal; }
    public void setTerminal(String terminal) { this.terminal = terminal; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
