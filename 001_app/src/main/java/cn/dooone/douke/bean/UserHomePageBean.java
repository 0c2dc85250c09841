/*
 * Holds the votestotal string of a user's home page answer, filled by Gson.
 */
package cn.dooone.douke.bean;

public class UserHomePageBean {
    private String votestotal;

    public String getVotestotal() {
        return votestotal;
    }
}
