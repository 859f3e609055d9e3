package cn.com.garrolix.oneapps.db;

/**
 * A local media record: maps a media id such as "appimg://&lt;uuid&gt;" or
 * "appvideo://&lt;uuid&gt;" to the file path behind it.
 */
public class AppMedia {

    private String id;
    /**
     * "image" or "video".
     */
    private String type;
    private String path;

    public AppMedia() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
