/*
 * One lyric line: its time in milliseconds from the start of the track, and its text.
 */
package cn.dooone.douke.widget.music;

public class LyricLine {
    public final long time;
    public final String text;

    public LyricLine(long time, String text) {
        this.time = time;
        this.text = text;
    }
}
