/*
 * Turns LRC text into LyricLines sorted by time, with one line for each stamp.
 */
package cn.dooone.douke.widget.music;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads LRC lines "[mm:ss.xx]text" (one or more stamps a line) into lines in time order. */
public class LyricParser {
    private static final Pattern STAMP = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)]");

    public List<LyricLine> parse(String text) {
        List<LyricLine> lines = new ArrayList<>();
        if (text == null) {
            return lines;
        }
        for (String row : text.split("\r?\n")) {
            Matcher m = STAMP.matcher(row);
            List<Long> times = new ArrayList<>();
            int end = 0;
            // Only stamps that follow one another from the start of the row count.
            // "[01:02.50][01:10]Hi" gives times 62500 and 70000, both with the text "Hi". A row
            // that does not start with a digit stamp, such as "[ar:x]", gives nothing.
            while (m.find() && m.start() == end) {
                times.add(Long.parseLong(m.group(1)) * 60000 + Math.round(Double.parseDouble(m.group(2)) * 1000));
                end = m.end();
            }
            for (long time : times) {
                lines.add(new LyricLine(time, row.substring(end)));
            }
        }
        // Collections.sort is stable, so lines with the same time keep their order in the file.
        Collections.sort(lines, (a, b) -> Long.compare(a.time, b.time));
        return lines;
    }
}
