/*
 * Keeps one socket to the chat server, at the server's host on its port plus one, and sends and
 * receives one UTF-8 JSON object per line. init queues the connect and the join on a single-thread
 * executor, which also runs every later write and the close, so they happen in queue order. start
 * spawns a reader thread that posts each line to the main thread, where dispatch picks the
 * contract callback from the message's "type". pause holds the reader between lines until resume.
 */
package chat;

import android.app.Activity;

import cn.dooone.douke.bean.ChatBean;
import cn.dooone.douke.bean.SendGiftBean;
import cn.dooone.douke.bean.UserBean;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

import api.HttpRequests;

/**
 * The live room's connection to the chat server (JSON lines on the server's port + 1). Incoming
 * messages reach the contract on the main thread; while paused they wait.
 */
public class ChatSender {
    public static int targetUserId;
    public static String targetNickname;
    public static int userCount;

    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private final Gson gson = new Gson();
    private final ChatContract contract;
    private final Activity activity;
    private UserBean user;
    private Socket socket;
    private PrintWriter out;
    private boolean paused;

    public ChatSender(ChatContract contract, Activity activity, int roomId) {
        this.contract = contract;
        this.activity = activity;
    }

    /** Connects and joins the room. */
    public void init(UserBean user, int roomId) {
        this.user = user;
        try {
            // The join is built on the calling thread before the connect is queued. publicJson
            // drops the token and coinrecord3, so the room gets only the user's other fields.
            JSONObject join = new JSONObject().put("type", "join").put("room", roomId).put("user", publicJson(user));
            io.execute(() -> {
                try {
                    HttpUrl server = HttpUrl.parse(HttpRequests.server());
                    // With a plain http base and no port, OkHttp reports port 80, so the chat
                    // connects to port 81 on the same host.
                    socket = new Socket(server.host(), server.port() + 1);
                    out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
                    out.println(join);
                    contract.onSocketConnected(true);
                } catch (Exception e) {
                    contract.onSocketConnected(false);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Starts reading the room's messages. */
    public void start() {
        // Call start only after onSocketConnected(true). socket is set on the io thread, and if it
        // is still null here the reader ends at once through the catch.
        new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    // The pause check runs after a line is read. The line already in hand waits
                    // and is posted on resume, and unread lines stay buffered in the socket.
                    synchronized (this) {
                        while (paused) {
                            wait();
                        }
                    }
                    final String message = line;
                    activity.runOnUiThread(() -> dispatch(message));
                }
            } catch (Exception ignored) {
                // the connection ended
            }
        }).start();
    }

    /**
     * Each message is also parsed whole as a ChatBean, so the top-level sender fields fill chat
     * for the types that pass it on. An unknown type is ignored. A line that is not JSON, or that
     * lacks a key its type needs, is printed and dropped.
     */
    private void dispatch(String line) {
        try {
            JSONObject m = new JSONObject(line);
            ChatBean chat = gson.fromJson(m.toString(), ChatBean.class);
            switch (m.getString("type")) {
                case "UserMsg":
                    // A UserMsg from the joined user's own id goes to onSelfMessage; any other
                    // goes to onJsonChat along with the raw JSON.
                    if (chat.getId() == user.getId()) {
                        contract.onSelfMessage(chat);
                    } else {
                        contract.onJsonChat(m, chat);
                    }
                    break;
                case "danmu":
                    contract.onChatWithJson(chat, m);
                    break;
                case "gift":
                    // The "gift" and "chat" values are each parsed into their own bean.
                    contract.onGiftReceived(gson.fromJson(m.getString("gift"), SendGiftBean.class), gson.fromJson(m.getString("chat"), ChatBean.class));
                    break;
                case "join":
                case "leave":
                    UserBean member = gson.fromJson(m.getString("user"), UserBean.class);
                    contract.onUserStateChange(member, m.getString("type").equals("join"));
                    if (m.getString("type").equals("join")) {
                        contract.onUserJoined(member);
                    }
                    break;
                case "count":
                    contract.onLiveCountChanged(m.getInt("count"));
                    break;
                case "forbid":
                    contract.onLiveForbidden(m.getInt("kind"));
                    break;
                case "error":
                    contract.onServerError();
                    break;
                case "text":
                    contract.onTextMessage(m.getString("text"));
                    break;
                case "effect":
                    contract.showRandomEffect();
                    break;
                case "badge":
                    contract.onUserBadgeUpdate(chat);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONObject publicJson(UserBean user) throws JSONException {
        JSONObject json = new JSONObject(gson.toJson(user));
        json.remove("token");
        json.remove("coinrecord3");
        return json;
    }

    /**
     * Writes run on the io executor. They are dropped while out is still null, that is, before the
     * connect finishes or after it fails.
     */
    private void send(JSONObject message) {
        io.execute(() -> {
            if (out != null) {
                out.println(message);
            }
        });
    }

    public void sendMessage(String text, UserBean user, int toUid, String type) {
        sendMessage(text, user, toUid, null, type);
    }

    public void sendMessage(String text, UserBean user, int toUid, String toNickname, String type) {
        try {
            send(publicJson(user).put("type", type).put("content", text).put("touid", toUid).putOpt("tonick", toNickname));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendDanmu(UserBean user, String text) {
        sendMessage(text, user, 0, "danmu");
    }

    public synchronized void pause() {
        paused = true;
    }

    /**
     * notifyAll wakes the reader waiting in start. That reader waits on this object's monitor,
     * which is why pause and resume are synchronized.
     */
    public synchronized void resume() {
        paused = false;
        notifyAll();
    }

    /** Leaves the room. */
    public void stop() {
        // resume comes first so that a reader held by pause is freed and can end on the closed
        // socket.
        resume();
        io.execute(() -> {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception ignored) {
            }
        });
    }

    public void destroy() {
        stop();
        // shutdown still lets the queued close run. Any send after this throws
        // RejectedExecutionException.
        io.shutdown();
    }
}
