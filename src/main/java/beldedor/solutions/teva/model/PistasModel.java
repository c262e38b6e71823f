/*
 * Holds one clue's picture, title, description and category as plain strings with accessors, no
 * logic.
 */
package beldedor.solutions.teva.model;

/**
 * One clue of the clues screen.
 */
public class PistasModel {

    private String imagen;
    private String titulo;
    private String descripcion;
    /**
     * Category as free text; nothing here restricts it to a known set, so any grouping by category
     * compares these strings as given.
     */
    private String categoria;

    public String getImagen() { return imagen; }
    public void setImagen(String imagen) { this.imagen = imagen; }
    public String getTitulo() { return titulo; }
    public void setTitulo(String titulo) { this.titulo = titulo; }
    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }
    public String getCategoria() { return categoria; }
    public void setCategoria(String categoria) { this.categoria = categoria; }
}
