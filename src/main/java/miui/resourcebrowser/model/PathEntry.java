/*
 * Pairs the device path and the server path of one file. equals and hashCode both compare the two
 * paths and accept nulls, so entries work as set or map keys.
 */
package miui.resourcebrowser.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A file as kept on the device and as fetched from the server. Equal by both paths.
 */
public class PathEntry implements Serializable {
    private static final long serialVersionUID = 1;

    private String localPath;
    private String onlinePath;

    public PathEntry() {
    }

    public PathEntry(String localPath, String onlinePath) {
        this.localPath = localPath;
        this.onlinePath = onlinePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getOnlinePath() {
        return onlinePath;
    }

    public void setOnlinePath(String onlinePath) {
        this.onlinePath = onlinePath;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PathEntry)) {
            return false;
        }
        PathEntry other = (PathEntry) o;
        // TextUtils.equals treats two nulls as equal, so two entries with no paths are equal.
        return TextUtils.equals(localPath, other.localPath) && TextUtils.equals(onlinePath, other.onlinePath);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null path counts as 0, so an entry with both paths null hashes to 0. A
        // setter changes the hash, so an entry must not be changed while it sits in a hash set or
        // map.
        return (localPath == null ? 0 : localPath.hashCode()) * 31 + (onlinePath == null ? 0 : onlinePath.hashCode());
    }
}
