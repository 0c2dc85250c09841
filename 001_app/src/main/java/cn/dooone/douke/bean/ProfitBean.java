/*
 * Holds the votes string of a profit answer, filled by Gson by field name.
 */
package cn.dooone.douke.bean;

public class ProfitBean {
    private String votes;

    public String getVotes() {
        return votes;
    }
}
