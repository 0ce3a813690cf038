/*
 * Part of the app-server stand-in (AppServer): the account endpoints of the messaging core.
 * /tstapp/tstauth.php     username + MD5 of the password (pwd) -> the messaging service's login
 *                         signature for that account (imserver.ImServer.sign), or "0" for a wrong
 *                         user name or password.
 * act=user&method=getuserinfo   userid -> {"ID","NickName","Sex"} of that account, or "error".
 * The accounts are in stubs/appserver/data/core/users.txt.
 */
package appserver;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import imserver.ImServer;

public class UserEndpoints {

    /** id -> {password, nickname, sex} */
    private static Map<String, String[]> users() throws IOException {
        Map<String, String[]> users = new HashMap<>();
        for (String line : Files.readAllLines(new File(AppServer.DATA, "core/users.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 4 && !f[0].startsWith("#")) {
                users.put(f[0], new String[]{f[1], f[2], f[3]});
            }
        }
        return users;
    }

    static void register() {
        AppServer.route("/tstapp/tstauth.php", exchange -> {
            Map<String, String> params = AppServer.params(exchange);
            String[] user = users().get(params.get("username"));
            boolean ok = user != null && md5(user[0]).equals(params.get("pwd"));
            AppServer.replyText(exchange, ok ? ImServer.sign(params.get("username")) : "0");
        });
        AppServer.action("user/getuserinfo", (exchange, params) -> {
            String id = params.get("userid");
            String[] user = id == null ? null : users().get(id);
            AppServer.replyText(exchange, user == null ? "error"
                    : String.format("{\"ID\":\"%s\",\"NickName\":\"%s\",\"Sex\":\"%s\"}", id, user[1], user[2]));
        });
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
