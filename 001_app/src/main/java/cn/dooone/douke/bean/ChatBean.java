/*
 * Gson fills the inherited user fields and content from the same JSON object.
 */
package cn.dooone.douke.bean;

/** A chat line: its sender's fields and the text. */
public class ChatBean extends UserBean {
    private String content;

    public String getContent() {
        return content;
    }
}
