/*
 * Holds one chat message: its id, the id of its chat, the text, a time string and the sender's
 * nick.
 */
package beldedor.solutions.teva.model;

/**
 * One message of a chat.
 */
public class ChatMessageModel {

    private int idMessage;
    private int idChat;
    private String message;
    private String time;
    private String nick;

    public void setIdMessage(int idMessage) { this.idMessage = idMessage; }
    public void setIdChat(int idChat) { this.idChat = idChat; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getNick() { return nick; }
    public void setNick(String nick) { this.nick = nick; }
}
