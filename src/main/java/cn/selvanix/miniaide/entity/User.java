/*
 * Maps the signed-in account from the server reply: id, nickname, avatar URL and membership state.
 */
package cn.selvanix.miniaide.entity;

/**
 * The signed-in account as the server returns it. vip decides every VIP-only feature; haveDate
 * is the membership's end as display text.
 */
public class User {
    private int id;
    private String nickname;
    private String figureUrl;
    /**
     * A plain boolean, so a reply without this key reads as not VIP.
     */
    private boolean vip;
    /**
     * Text only; it is meant for display and is not parsed into a date.
     */
    private String haveDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFigureUrl() {
        return figureUrl;
    }

    public void setFigureUrl(String figureUrl) {
        this.figureUrl = figureUrl;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public String getHaveDate() {
        return haveDate;
    }

    public void setHaveDate(String haveDate) {
        this.haveDate = haveDate;
    }
}
