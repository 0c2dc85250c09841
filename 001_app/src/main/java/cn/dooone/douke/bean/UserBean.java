/*
 * A user as Gson reads it from the server's JSON, with field names matching the JSON keys; it is
 * also the base of ChatBean. coin, votes and consumption stay Strings as sent, while level,
 * experience and the follow counts are ints. It is Serializable, so Java serialization can carry
 * it.
 */
package cn.dooone.douke.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A user as the server sends it. */
public class UserBean implements Serializable {
    private int id;
    private String user_nicename;
    private String avatar;
    /**
     * The no-arg constructor sets these defaults before Gson fills the fields, so a JSON with no
     * "sex" or "signature" key leaves "0" and the empty string.
     */
    private String sex = "0";
    private String signature = "";
    private int level;
    private int experience;
    private String coin;
    private String votes;
    private String consumption;
    private int fansnum;
    private int attentionnum;
    private String city;
    /**
     * The login token. ChatSender's publicJson removes it, along with coinrecord3, before any user
     * is sent to the chat room.
     */
    private String token;
    private String uType;
    /**
     * Starts as an empty list, so readers get an empty list when the JSON has no such key.
     */
    private List<UserBean> coinrecord3 = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_nicename() {
        return user_nicename;
    }

    public void setUser_nicename(String user_nicename) {
        this.user_nicename = user_nicename;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public String getCoin() {
        return coin;
    }

    public String getVotes() {
        return votes;
    }

    public String getConsumption() {
        return consumption;
    }

    public int getFansnum() {
        return fansnum;
    }

    public int getAttentionnum() {
        return attentionnum;
    }

    public String getCity() {
        return city;
    }

    public String getToken() {
        return token;
    }

    public String getuType() {
        return uType;
    }

    public void setuType(String uType) {
        this.uType = uType;
    }

    public List<UserBean> getCoinrecord3() {
        return coinrecord3;
    }
}
