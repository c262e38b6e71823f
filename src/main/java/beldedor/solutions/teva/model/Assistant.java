/*
 * Holds the attendee returned by a ticket scan: name, vip flag, role, ticket count and remaining
 * tickets.
 */
package beldedor.solutions.teva.model;

/**
 * The attendee data returned by a ticket scan.
 */
public class Assistant {

    private String name;
    private boolean vip;
    private int role;
    private int tickets;
    /**
     * Kept as its own value beside tickets; nothing here checks that it stays at or below tickets.
     */
    private int remain;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isVip() { return vip; }
    public void setVip(boolean vip) { this.vip = vip; }
    public void setRole(int role) { this.role = role; }
    public int getTickets() { return tickets; }
    public void setTickets(int tickets) { this.tickets = tickets; }
    public int getRemain() { return remain; }
    public void setRemain(int remain) { this.remain = remain; }
}
