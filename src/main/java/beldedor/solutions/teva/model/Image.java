package beldedor.solutions.teva.model;

/**
 * One gallery image, with its small and big picture urls.
 */
public class Image {

    private String url;
    private String urlBig;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getUrlBig() { return urlBig; }
    public void setUrlBig(String urlBig) { this.urlBig = urlBig; }
}
