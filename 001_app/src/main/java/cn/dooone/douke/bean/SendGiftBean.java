/*
 * Filled by Gson from a gift message: the sender (uid, avatar, nicename), which gift and how many,
 * and totalcoin. It has only getters, so it cannot be changed once parsed.
 */
package cn.dooone.douke.bean;

/** A gift sent in a live. */
public class SendGiftBean {
    private int uid;
    private String avatar;
    private String nicename;
    private String giftid;
    private int giftcount;
    private int totalcoin;

    public int getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNicename() {
        return nicename;
    }

    public String getGiftid() {
        return giftid;
    }

    public int getGiftcount() {
        return giftcount;
    }

    public int getTotalcoin() {
        return totalcoin;
    }
}
