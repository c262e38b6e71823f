/*
 * Holds one registration's name, token and a register flag as fields with accessors; the flag is
 * false and the strings null until set.
 */
package beldedor.solutions.teva.model;

/**
 * One event registration of this build, with its token.
 */
public class Register {

    private String name;
    private String token;
    private boolean register;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public boolean isRegister() { return register; }
    public void setRegister(boolean register) { this.register = register; }
}
