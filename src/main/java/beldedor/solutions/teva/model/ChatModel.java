/*
 * Holds one chat-list entry: ids, the other side's nick and image, the last message with its time,
 * an unseen count, and the order used for sorting.
 */
package beldedor.solutions.teva.model;

import java.util.Date;

/**
 * One chat of the chat list. Natural order: by order, the position in the server reply.
 */
public class ChatModel implements Comparable<ChatModel> {

    private int order;
    private int idChat;
    private int idUser;
    private String nick;
    private String imagen;
    private String lastMessage;
    private String time;
    /**
     * Set apart from order and never read by compareTo, so it does not affect the sort.
     */
    private Date dateObject;
    private int unseen;

    public void setOrder(int order) { this.order = order; }
    public int getIdChat() { return idChat; }
    public void setIdChat(int idChat) { this.idChat = idChat; }
    public void setIdUser(int idUser) { this.idUser = idUser; }
    public String getNick() { return nick; }
    public void setNick(String nick) { this.nick = nick; }
    public String getImagen() { return imagen; }
    public void setImagen(String imagen) { this.imagen = imagen; }
    public String getLastMessage() { return lastMessage; }
    public void setLastMessage(String lastMessage) { this.lastMessage = lastMessage; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public void setDateObject(Date dateObject) { this.dateObject = dateObject; }
    public int getUnseen() { return unseen; }
    public void setUnseen(int unseen) { this.unseen = unseen; }

    @Override
    public int compareTo(ChatModel o) {
        // Integer.compare avoids the overflow that subtracting could cause. Equal orders compare
        // as 0, and a stable sort such as Collections.sort keeps those chats in their list order.
        return Integer.compare(order, o.order);
    }
}
