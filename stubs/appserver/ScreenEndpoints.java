/*
 * The app-server stand-in's endpoints for the start screen and the ID-card upload (see AppServer.java):
 * the guide list, the guide images (image-bucket.example), their MD5 check, and the ID-card photo.
 * The guide images are the files in stubs/appserver/data/screens; uploaded photos are stored under
 * the temporary folder, in appserver-idcards/<uuid>.jpg.
 */
package appserver;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

public class ScreenEndpoints {

    static final File GUIDE = new File(AppServer.DATA, "screens");
    public static final File IDCARDS = new File(System.getProperty("java.io.tmpdir"), "appserver-idcards");

    static void register() {
        // {"data":[{"yindao1":"/guide/<first image>", "yindao2": ..., ...}]}, the images in name order
        AppServer.action("announce/getappyindao", (exchange, params) -> {
            String[] names = GUIDE.list();
            Arrays.sort(names);
            StringBuilder json = new StringBuilder();
            for (int i = 0; i < names.length; i++) {
                json.append(i == 0 ? "" : ",").append("\"yindao").append(i + 1).append("\":\"/guide/").append(names[i]).append('"');
            }
            AppServer.replyText(exchange, "{\"data\":[{" + json + "}]}");
        });
        AppServer.route("/guide/", exchange -> {
            File image = new File(GUIDE, new File(exchange.getRequestURI().getPath()).getName());
            if (image.isFile()) {
                AppServer.reply(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
            } else {
                AppServer.reply(exchange, 404, "text/plain", new byte[0]);
            }
        });
        // md5str, imgpath: "1" when md5str is the MD5 of the image stored under imgpath, else "0"
        AppServer.action("startext/getappimgmd5", (exchange, params) -> {
            File image = new File(GUIDE, new File(String.valueOf(params.get("imgpath"))).getName());
            boolean same = image.isFile() && md5(Files.readAllBytes(image.toPath())).equalsIgnoreCase(String.valueOf(params.get("md5str")));
            AppServer.replyText(exchange, "{\"result\":\"" + (same ? "1" : "0") + "\"}");
        });
        // uuid, idcard (the photo, base64): stored as <uuid>.jpg
        AppServer.action("user/uploadidcard", (exchange, params) -> {
            String uuid = params.get("uuid");
            String photo = params.get("idcard");
            boolean stored = uuid != null && !uuid.isEmpty() && photo != null && !photo.isEmpty();
            if (stored) {
                IDCARDS.mkdirs();
                Files.write(new File(IDCARDS, new File(uuid).getName() + ".jpg").toPath(), Base64.getDecoder().decode(photo));
            }
            AppServer.replyText(exchange, "{\"result\":\"" + (stored ? "1" : "0") + "\"}");
        });
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
