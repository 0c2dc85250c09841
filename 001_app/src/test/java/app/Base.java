/*
 * A shared JUnit base for Robolectric tests. Before each test it starts a StandInServer from a
 * JSON data file, publishes the server's port in the douke.server system property, and saves a
 * login for user 1; after each test it stops the server. The helpers build users from the server's
 * own User.getUserInfo answer, build query maps, pump the main looper until a condition holds,
 * read or set private fields by reflection, and find views by their text.
 */
package app;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dooone.douke.app.AppContext;
import cn.dooone.douke.bean.UserBean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Each test: a new stand-in server, pointed at by the app's setting, and user 1 logged in. */
@RunWith(RobolectricTestRunner.class)
public abstract class Base {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // A subclass that needs other data stops this server and calls startServer again with
        // another file, as MainActivityTest does.
        startServer("stubs/server/users.json");
        AppContext.getInstance().saveLogin(user(1, "t1"));
    }

    protected void startServer(String dataFile) throws IOException {
        server = new StandInServer(dataFile);
        // Set after the server exists so the property carries its actual port; only the port
        // varies between tests, and the host is always loopback.
        System.setProperty("douke.server", "http://127.0.0.1:" + server.port);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** The user as the server holds it, with the given token. */
    protected UserBean user(int id, String token) {
        // Queries the server directly, with the token "t" + id, so the token stored in the login
        // may differ from the one used here. For example, user(1, "old") fetches with t1 and then
        // stores "old".
        JsonObject info = JsonParser.parseString(server.answer("User.getUserInfo", call("uid", id, "token", "t" + id))).getAsJsonObject();
        JsonObject user = info.getAsJsonObject("data").getAsJsonObject("info");
        // Replaces the token in the returned info, which lets a test log in with a token the
        // server did not accept, such as "old".
        user.addProperty("token", token);
        return new Gson().fromJson(user, UserBean.class);
    }

    protected static Map<String, String> call(Object... pairs) {
        Map<String, String> query = new HashMap<>();
        // Pairs are read as key, value. An odd count throws ArrayIndexOutOfBoundsException on the
        // last key. Values pass through String.valueOf, so call("uid", 1) gives {uid=1} and a null
        // value becomes "null".
        for (int i = 0; i < pairs.length; i += 2) {
            query.put(pairs[i].toString(), String.valueOf(pairs[i + 1]));
        }
        return query;
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs 500 rounds of 20 ms of looper time plus 20 ms of real sleep. The sleep lets other
        // threads progress, and the next idle runs what they posted. The condition is tested after
        // each idle, so a condition that is already true still idles once.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // Fails the test instead of returning, so a caller never carries on with a false
        // condition.
        fail("timed out");
    }

    /** A private field of the app's, where a rule rests on state it keeps to itself; a value given is set first. */
    protected static Object field(Object owner, String name, Object... value) {
        // Walks up from the runtime class, so fields declared in a superclass are found too; the
        // first class that declares the name wins.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            // A NoSuchFieldException or IllegalAccessException in one class is swallowed and the
            // search moves on to its superclass.
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                // The optional value is set before the read, so the return value echoes what was
                // just set.
                if (value.length > 0) {
                    field.set(owner, value[0]);
                }
                return field.get(owner);
            } catch (ReflectiveOperationException ignored) {
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new IllegalArgumentException(name);
    }

    protected static String text(Activity activity, int id) {
        // Throws ClassCastException when the id names a view that is not a TextView, and
        // NullPointerException when the id is not in the layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first view under root showing the text. */
    protected static View find(View root, String text) {
        // Searches depth-first in child order, checking the root before its children; the text
        // must match exactly.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when nothing matches, so calling performClick on the result then throws
        // NullPointerException.
        return null;
    }
}
