/*
 * Describes one downloadable mod: its server id, name, description and an optional image URL.
 */
package cn.selvanix.miniaide.entity;

/**
 * A mod the server offers. A null imageUrl hides the image.
 */
public class ModFile {
    /**
     * Names the mod when talking to the server; name is display text only.
     */
    private int id;
    private String name;
    private String description;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
