package beldedor.solutions.teva.model;

/**
 * One module of the event home, switched on or off by the back end. Natural order: by order, ascending.
 */
public class Module implements Comparable<Module> {

    private String name;
    private boolean active;
    private int order;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public void setOrder(int order) { this.order = order; }

    @Override
    public int compareTo(Module o) {
        return Integer.compare(order, o.order);
    }
}
