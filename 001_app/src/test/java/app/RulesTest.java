/*
 * Plain Robolectric checks of rules that need no server, so the class does not extend Base.
 * ResponseParser must accept only a ret of 200 with a data.code of 0. LyricParser must turn
 * timestamped lines into a list sorted by time. Cocos2dxFrameLayout must pick a file name for a
 * cached head image.
 */
package app;

import android.app.Activity;

import cn.dooone.douke.widget.music.LyricLine;
import cn.dooone.douke.widget.music.LyricParser;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxFrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import files.LyricReader;
import parser.ResponseParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void parserGivesInfoOnlyOnRet200AndCode0() throws Exception {
        // info comes back as its JSON text, so an array returns as "[1]".
        assertEquals("[1]", ResponseParser.parse("{\"ret\":200,\"data\":{\"code\":0,\"msg\":\"\",\"info\":[1]}}"));
        assertNull(ResponseParser.parse("{\"ret\":500,\"data\":{\"code\":0,\"msg\":\"\",\"info\":1}}"));
        assertNull(ResponseParser.parse("not json"));
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // With an activity given, a non-zero code's msg is shown as a toast and the result is
        // still null.
        assertNull(ResponseParser.parse("{\"ret\":200,\"data\":{\"code\":700,\"msg\":\"请重新登录\",\"info\":\"\"}}", activity));
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        // parseCreateLive returns the info object itself, here holding a robot array of two
        // elements.
        assertEquals(2, ResponseParser.parseCreateLive("{\"ret\":200,\"data\":{\"code\":0,\"msg\":\"\",\"info\":{\"robot\":[4,5]}}}", activity).getJSONArray("robot").length());
    }

    @Test
    public void lyricsComeInTimeOrderWithEveryStamp() {
        // Tag lines such as [ar:...] and lines without a time are dropped, and a line with two
        // stamps yields two entries. Both \r\n and \n end a line. Times convert from mm:ss.xx to
        // ms: 00:02.50 is 2500, 01:00.00 is 60000, and 00:01 with no fraction is 1000.
        List<LyricLine> lines = new LyricParser().parse("[ar:歌手]\r\n[00:02.50]二\n[00:01][01:00.00]一\n没有时间");
        assertEquals(3, lines.size());
        // Entries are sorted by time, so the second source line comes first.
        assertEquals(1000, lines.get(0).time);
        assertEquals("一", lines.get(0).text);
        assertEquals(2500, lines.get(1).time);
        assertEquals(60000, lines.get(2).time);
        // A missing lyric file yields an empty list rather than an exception.
        assertTrue(new LyricParser().parse(new LyricReader().readLyric("/no/such.lrc")).isEmpty());
    }

    @Test
    public void headFileIsTheUrlsFileNameOrTheUserId() {
        // The last path segment is kept only when it has both a name and an extension. Otherwise,
        // and also for a null URL, the user id plus .png is used.
        assertEquals("a.jpg", Cocos2dxFrameLayout.getHeadUrlFileName("http://img.example/img/a.jpg", 42));
        assertEquals("42.png", Cocos2dxFrameLayout.getHeadUrlFileName("http://img.example/img/avatar", 42));
        assertEquals("42.png", Cocos2dxFrameLayout.getHeadUrlFileName("http://img.example/.hidden", 42));
        assertEquals("42.png", Cocos2dxFrameLayout.getHeadUrlFileName(null, 42));
    }
}
