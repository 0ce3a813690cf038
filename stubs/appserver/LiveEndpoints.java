/*
 * The app-server stand-in's endpoints for the live screen (part of AppServer, see there).
 * tstaction.php?act=danmu&method=sendnew stores a chat line (type "0") for a room;
 * act=danmu&method=getnew answers {"lasttime", "gongxian", "danmu"}: the room's entries newer than
 * the given lasttime, the new lasttime and the number of gifts the room has had. From its first use
 * a room also holds the other viewers' chat lines and gifts (type "1") of data/live/viewers.json.
 * /tstapp/images/<first two of md5>/<md5>.jpg serves a user's avatar from data/live/images.
 */
package appserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class LiveEndpoints {

    /** Each room's entries, oldest first; an entry's "time" (ms) is later than every earlier one's. */
    private static final Map<String, List<Map<String, String>>> rooms = new HashMap<>();
    private static long lastTime;

    static void register() {
        synchronized (rooms) {
            rooms.clear();
        }
        AppServer.action("danmu/sendnew", (exchange, params) -> {
            Map<String, String> line = new LinkedHashMap<>();
            line.put("type", "0");
            line.put("username", params.get("username"));
            line.put("uid", params.get("uid"));
            line.put("nickname", params.get("nickname"));
            line.put("content", params.get("content"));
            synchronized (rooms) {
                add(room(params.get("roomid")), line);
            }
            AppServer.replyText(exchange, "1");
        });
        AppServer.action("danmu/getnew", (exchange, params) -> {
            String lasttime = params.get("lasttime");
            long since = lasttime == null || lasttime.isEmpty() ? 0 : Long.parseLong(lasttime);
            long latest = since;
            int gifts = 0;
            List<Map<String, String>> newer = new ArrayList<>();
            synchronized (rooms) {
                List<Map<String, String>> room = room(params.get("roomid"));
                // holds the poll up to a second until there is something new, as the screen polls
                // again at once
                long end = System.currentTimeMillis() + 1000;
                long wait;
                while ((room.isEmpty() || time(room.get(room.size() - 1)) <= since)
                        && (wait = end - System.currentTimeMillis()) > 0) {
                    try {
                        rooms.wait(wait);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                for (Map<String, String> entry : room) {
                    if (time(entry) > since) {
                        newer.add(entry);
                        latest = Math.max(latest, time(entry));
                    }
                    if ("1".equals(entry.get("type"))) {
                        gifts += Integer.parseInt(entry.get("count"));
                    }
                }
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("lasttime", String.valueOf(latest));
            reply.put("gongxian", String.valueOf(gifts));
            reply.put("danmu", newer);
            AppServer.replyText(exchange, new Gson().toJson(reply));
        });
        AppServer.route("/tstapp/images/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/tstapp/images/".length());
            File image = new File(AppServer.DATA, "live/images/" + name);
            if (name.matches("[0-9a-f]{2}/[0-9a-f]{32}\\.jpg") && image.isFile()) {
                AppServer.reply(exchange, 200, "image/jpeg", Files.readAllBytes(image.toPath()));
            } else {
                AppServer.reply(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** The room, with the other viewers' lines and gifts when it is new; call holding rooms. */
    private static List<Map<String, String>> room(String roomid) throws IOException {
        List<Map<String, String>> room = rooms.get(roomid);
        if (room == null) {
            room = new ArrayList<>();
            rooms.put(roomid, room);
            try (Reader in = Files.newBufferedReader(new File(AppServer.DATA, "live/viewers.json").toPath(), StandardCharsets.UTF_8)) {
                List<Map<String, String>> viewers = new Gson().fromJson(in, new TypeToken<List<Map<String, String>>>() { }.getType());
                for (Map<String, String> entry : viewers) {
                    add(room, entry);
                }
            }
        }
        return room;
    }

    private static void add(List<Map<String, String>> room, Map<String, String> entry) {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        entry.put("time", String.valueOf(lastTime));
        room.add(entry);
        rooms.notifyAll();
    }

    private static long time(Map<String, String> entry) {
        return Long.parseLong(entry.get("time"));
    }
}
