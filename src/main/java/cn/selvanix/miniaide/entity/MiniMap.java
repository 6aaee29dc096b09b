/*
 * Describes a map for display: its icon and file locations, title, description and author. It is
 * Serializable so it can be written with Java serialization.
 */
package cn.selvanix.miniaide.entity;

import java.io.Serializable;

public class MiniMap implements Serializable {
    private String mapIconPath;
    private String mapPath;
    private String title;
    private String describe;
    private String author;

    public String getTitle() {
        // Returns a fixed placeholder title when none was set.
        return title == null?"未知地图":title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescribe() {
        // Always returns a labelled string, so callers shouldn't add their own label. A set
        // description gets the prefix, and a missing one is replaced by a placeholder sentence.
        return describe == null?"描述：这家伙很懒，什么描述也没留下~":"描述："+describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getMapIconPath() {
        return mapIconPath;
    }

    public void setMapIconPath(String mapIconPath) {
        this.mapIconPath = mapIconPath;
    }

    public String getMapPath() {
        return mapPath;
    }

    public void setMapPath(String mapPath) {
        this.mapPath = mapPath;
    }

    /**
     * A path beginning with "content" is treated as an Android content URI rather than a file
     * path. A null path counts as not a URI.
     */
    public boolean isUri() {
        if (mapPath == null)
            return false;
        return mapPath.startsWith("content");
    }
}
