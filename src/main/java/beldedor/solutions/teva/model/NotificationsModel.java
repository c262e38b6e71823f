/*
 * Holds one notification's send time, picture, title and text in fields set and read through
 * accessors, with no logic of its own.
 */
package beldedor.solutions.teva.model;

/**
 * One received notification.
 */
public class NotificationsModel {

    /**
     * Stored as a long and never converted here; a value never set reads as 0.
     */
    private long horaEnvio;
    private String imagen;
    private String titulo;
    private String texto;

    public long getHoraEnvio() { return horaEnvio; }
    public void setHoraEnvio(long horaEnvio) { this.horaEnvio = horaEnvio; }
    public String getImagen() { return imagen; }
    public void setImagen(String imagen) { this.imagen = imagen; }
    public String getTitulo() { return titulo; }
    public void setTitulo(String titulo) { this.titulo = titulo; }
    public String getTexto() { return texto; }
    public void setTexto(String texto) { this.texto = texto; }
}
