/*
 * Plain record of a role-file backup: user-given title and description, the file content as hex
 * text, and the path it came from.
 */
package cn.selvanix.miniaide.entity;

/**
 * A backup of a player's role file: backpack is the whole file as hex. path is the file it was
 * read from.
 */
public class BackupsBackpack {
    private String title;
    private String description;
    /**
     * Holds the whole file as hex text, not a parsed Backpack as LocalBackpack and CloudBackpack
     * do.
     */
    private String backpack;
    private String path;

    public BackupsBackpack() {
    }

    /**
     * Leaves path null; callers set it separately with setPath.
     */
    public BackupsBackpack(String title, String description, String backpack) {
        this.title = title;
        this.description = description;
        this.backpack = backpack;
    }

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

    public String getBackpack() {
        return backpack;
    }

    public void setBackpack(String backpack) {
        this.backpack = backpack;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
