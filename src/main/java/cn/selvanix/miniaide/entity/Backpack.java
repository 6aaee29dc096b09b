/*
 * Holds one backpack's state as three item lists (the shortcut bar, the backpack and the
 * equipment) plus a god flag and an exp value.
 */
package cn.selvanix.miniaide.entity;

import java.util.List;

public class Backpack {
    /**
     * Each list is stored and returned exactly as given, with no copy, and is null until its
     * setter is called.
     */
    private List<BackpackItem> shortcutBar;
    private List<BackpackItem> backpackBar;
    private List<BackpackItem> equipBar;
    private boolean god;
    private int exp;

    public List<BackpackItem> getShortcutBar() {
        return shortcutBar;
    }

    public void setShortcutBar(List<BackpackItem> shortcutBar) {
        this.shortcutBar = shortcutBar;
    }

    public List<BackpackItem> getBackpackBar() {
        return backpackBar;
    }

    public void setBackpackBar(List<BackpackItem> backpackBar) {
        this.backpackBar = backpackBar;
    }

    public List<BackpackItem> getEquipBar() {
        return equipBar;
    }

    public void setEquipBar(List<BackpackItem> equipBar) {
        this.equipBar = equipBar;
    }

    public boolean isGod() {
        return god;
    }

    public void setGod(boolean god) {
        this.god = god;
    }

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }
}
