/*
 * Holds the descriptive fields of a resource plus a free map of extra metadata; Resource keeps one
 * of these for the device copy and one for the server copy. updateFrom copies a whole info over
 * another in one step.
 */
package miui.resourcebrowser.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What is told about a resource, once as found on the device and once as the server has it.
 */
public class ResourceInfo implements Serializable {
    private static final long serialVersionUID = 1;

    private String title;
    private String description;
    private String author;
    private String designer;
    private String version;
    private long size;
    private long updatedTime;
    /**
     * Never null: it starts empty, and updateFrom replaces it with a fresh map.
     */
    private HashMap<String, String> extraMeta = new HashMap<String, String>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDesigner() {
        return designer;
    }

    public void setDesigner(String designer) {
        this.designer = designer;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getExtraMeta(String key) {
        // Returns null both for a missing key and for a key stored with a null value, since
        // HashMap allows null values.
        return extraMeta.get(key);
    }

    public void putExtraMeta(String key, String value) {
        extraMeta.put(key, value);
    }

    /**
     * Takes over every field of the other info, extra metas included.
     */
    public void updateFrom(ResourceInfo other) {
        title = other.title;
        description = other.description;
        author = other.author;
        designer = other.designer;
        version = other.version;
        size = other.size;
        updatedTime = other.updatedTime;
        // Builds a new map, so later puts on either info do not reach the other; the String values
        // are shared. A null other throws NullPointerException at the first field read.
        extraMeta = new HashMap<String, String>(other.extraMeta);
    }
}
