// Stands in for the member/gear-center sign-in service, the firmware update and help-page download server.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.SSLContext;

/**
 * One HttpServer per port the app posts to, all bound to the loopback address that the hosts file given with
 * -Djdk.net.hosts.file maps the app's host names to (127.0.0.1 unless -Dloopback says otherwise). Port 8081 takes the JSON commands
 * (dispatched on action_cmd, whatever the path) over TLS, with the key and certificate of stubs/server.p12 (handed
 * to the JVM as javax.net.ssl.keyStore and trustStore), 8181 the firmware check/download and the help
 * pages, in plain HTTP. State lives in static fields; tests call start() and reset() in
 * their setup.
 */
public class Server {
    public static final String DOWNLOAD_URL = "http://download.vendor.example:8181";
    static final int[] PORTS = {8081, 8181};
    private static final String RUNNING = "standin.Server.running";

    /** Error codes: login/register/getback_password 41001-41003, an unknown or stale tid 41004,
     *  change_password 42001-42002, a bracelet not bound to the account 43001, an unknown command 40001. */
    static final String OK = "200", NO_USER = "41001", BAD_PWD = "41002", USER_EXISTS = "41003",
            BAD_TID = "41004", CHG_BAD_TID = "42001", CHG_BAD_PWD = "42002", NO_DEVICE = "43001",
            BAD_CMD = "40001";

    /** A member account, keyed by the username as the app sends it (URL-encoded). */
    public static class Account {
        public String pwdMd5;
        public String tid;
        public final JSONObject profile = new JSONObject();
        public byte[] headImg;
        /** Bound bracelets by MAC as a number: {mac_id (decimal), device_name, alias, timestamp}. */
        public final Map<Long, JSONObject> devices = new LinkedHashMap<Long, JSONObject>();
    }

    private static final List<HttpServer> servers = new ArrayList<HttpServer>();
    private static final Map<String, Account> accounts = new HashMap<String, Account>();
    private static final Map<String, String> firmwareByCode = new HashMap<String, String>();
    private static final Map<String, byte[]> firmwareImages = new HashMap<String, byte[]>();
    private static final Set<String> helpPages = new HashSet<String>();
    private static final List<String> commands = new ArrayList<String>();

    /** Starts the servers; a copy of this class in another Robolectric sandbox hands its ports over. */
    @SuppressWarnings("unchecked")
    public static synchronized void start() {
        Object running = System.getProperties().get(RUNNING);
        if (running == servers && !servers.isEmpty()) return;
        if (running != null) {
            for (Object server : (List<Object>) running) ((HttpServer) server).stop(0);
            ((List<Object>) running).clear();
        }
        System.getProperties().put(RUNNING, servers);
        try {
            for (int port : PORTS) {
                InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("api.example"), port);
                HttpServer server;
                if (port == 8081) {
                    HttpsServer tls = HttpsServer.create(address, 0);
                    tls.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
                    server = tls;
                } else {
                    server = HttpServer.create(address, 0);
                }
                server.createContext("/", Server::handle);
                server.start();
                servers.add(server);
            }
        } catch (IOException | GeneralSecurityException e) {
            stop();
            throw new IllegalStateException("stand-in server cannot bind", e);
        }
    }

    public static synchronized void stop() {
        for (HttpServer server : servers) server.stop(0);
        servers.clear();
        if (System.getProperties().get(RUNNING) == servers) System.getProperties().remove(RUNNING);
    }

    /** Forgets accounts, tokens, firmware, help pages and logs. */
    public static synchronized void reset() {
        accounts.clear();
        firmwareByCode.clear();
        firmwareImages.clear();
        helpPages.clear();
        commands.clear();
    }

    /** Registers an account as the register command would (the name is URL-encoded as the app does). */
    public static synchronized Account addAccount(String username, String password) {
        Account account = new Account();
        account.pwdMd5 = md5(password);
        accounts.put(encode(username), account);
        return account;
    }

    /** The account of a (plain) username, or null. */
    public static synchronized Account account(String username) {
        return accounts.get(encode(username));
    }

    /** Binds a bracelet ("AA:BB:CC:DD:EE:FF") to an account, as the app's gear_auth does after a connection. */
    public static synchronized void bindDevice(String username, String mac, String deviceName) {
        bind(accounts.get(encode(username)), mac, deviceName);
    }

    /** Makes version (12 chars, e.g. "XXXXE07_V061") the newest firmware for its code (chars 4-8). */
    public static synchronized void setFirmware(String version, byte[] image) {
        firmwareByCode.put(version.substring(4, 8), version);
        firmwareImages.put(version, image);
    }

    /** Holds a help page for a firmware code (4 chars, e.g. "E07_") or a whole 12-char firmware version. */
    public static synchronized void addHelpPage(String code) {
        helpPages.add((code.length() == 12 ? code.substring(4, 8) : code).toLowerCase());
    }

    /** The action_cmd of every JSON command received, in order. */
    public static synchronized List<String> commands() {
        return new ArrayList<String>(commands);
    }


    private static void handle(HttpExchange ex) throws IOException {
        byte[] reply;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            String body = new String(read(ex.getRequestBody()), "ISO-8859-1");
            String path = ex.getRequestURI().getPath();
            int port = ex.getLocalAddress().getPort();
            synchronized (Server.class) {
                if (port == 8081) {
                    reply = command(new JSONObject(body)).toString().getBytes("UTF-8");
                } else if (path.startsWith("/docs/")) {
                    type = "text/html; charset=utf-8";
                    reply = helpPage(path.substring(path.lastIndexOf('/') + 1)).getBytes("UTF-8");
                } else if (path.endsWith(".bin") && firmwareImages.containsKey(name(path))) {
                    type = "application/octet-stream";
                    reply = firmwareImages.get(name(path));
                } else if (firmwareByCode.containsKey(name(path))) {
                    String version = firmwareByCode.get(name(path));
                    JSONObject tips = new JSONObject().put("default", "Firmware " + version.substring(8) + " is available.");
                    reply = new JSONObject().put("updateInfo", new JSONObject().put("versionCode", version)
                            .put("fwUrl", DOWNLOAD_URL + "/fw/" + version + ".bin").put("updateTips", tips))
                            .toString().getBytes("UTF-8");
                } else {
                    status = 404;
                    reply = new byte[0];
                }
            }
        } catch (Exception e) {
            status = 400;
            reply = String.valueOf(e).getBytes("UTF-8");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply);
        out.close();
    }

    private static JSONObject command(JSONObject req) throws Exception {
        String cmd = req.getString("action_cmd");
        JSONObject in = req.getJSONObject("body");
        JSONObject out = new JSONObject();
        commands.add(cmd);
        String username = in.optString("username");
        Account account = accounts.get(username);
        Account member = null;
        String tid = in.optString("tid");
        for (Account a : accounts.values()) {
            if (tid.length() > 0 && tid.equals(a.tid)) member = a;
        }
        String code = OK;
        if (cmd.equals("register")) {
            if (account != null || username.length() == 0) {
                code = USER_EXISTS;
            } else {
                account = new Account();
                account.pwdMd5 = md5(in.getString("pwd"));
                accounts.put(username, account);
            }
        } else if (cmd.equals("login")) {
            if (account == null) {
                code = NO_USER;
            } else if (!account.pwdMd5.equalsIgnoreCase(in.optString("pwd"))) {
                code = BAD_PWD;
            } else {
                account.tid = UUID.randomUUID().toString().replace("-", "");
                out.put("tid", account.tid);
            }
        } else if (cmd.equals("getback_password")) {
            code = account != null ? OK : NO_USER;
        } else if (cmd.equals("change_password")) {
            if (member == null) {
                code = CHG_BAD_TID;
            } else if (!member.pwdMd5.equalsIgnoreCase(in.optString("old_password"))) {
                code = CHG_BAD_PWD;
            } else {
                member.pwdMd5 = in.getString("new_password").toLowerCase();
            }
        } else if (!cmd.equals("user_update") && !cmd.equals("user_headimg_upload") && !cmd.equals("gear_auth")
                && !cmd.equals("gear_unbind") && !cmd.equals("device_alias") && !cmd.equals("member_device_info")) {
            code = BAD_CMD;
        } else if (member == null) {
            code = BAD_TID;
        } else if (cmd.equals("user_update")) {
            for (Iterator<String> keys = in.keys(); keys.hasNext();) {
                String key = keys.next();
                if (!key.equals("tid") && !key.equals("uid") && !key.equals("vid")) member.profile.put(key, in.get(key));
            }
        } else if (cmd.equals("user_headimg_upload")) {
            member.headImg = Base64.getMimeDecoder().decode(in.getString("img"));
        } else if (cmd.equals("gear_auth")) {
            bind(member, in.getString("mac_id"), in.optString("device_name"));
        } else if (cmd.equals("member_device_info")) {
            out.put("deviceinfo", new JSONArray(member.devices.values()));
        } else if (!member.devices.containsKey(macNumber(in.getString("mac_id")))) {
            code = NO_DEVICE;
        } else if (cmd.equals("gear_unbind")) {
            member.devices.remove(macNumber(in.getString("mac_id")));
        } else {
            member.devices.get(macNumber(in.getString("mac_id"))).put("alias", in.getString("alias"));
        }
        return new JSONObject().put("error_code", code).put("seq_id", req.optString("seq_id")).put("body", out);
    }

    private static void bind(Account account, String mac, String deviceName) {
        long number = macNumber(mac);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        try {
            account.devices.put(number, new JSONObject().put("mac_id", String.valueOf(number))
                    .put("device_name", deviceName).put("alias", "").put("timestamp", now));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** "AA:BB:CC:DD:EE:FF" as the app sends it, or the decimal form the device list carries. */
    private static long macNumber(String mac) {
        return mac.contains(":") ? Long.parseLong(mac.replace(":", ""), 16) : Long.parseLong(mac);
    }

    private static String helpPage(String name) {
        int cut = name.lastIndexOf('_');
        String code = cut < 0 ? name : name.substring(0, cut);
        boolean known = code.equals("default") || helpPages.contains(code);
        String title = known ? "Help " + code : "页面异常";
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1></body></html>";
    }

    private static String name(String path) {
        String last = path.substring(path.lastIndexOf('/') + 1);
        return last.contains(".") ? last.substring(0, last.lastIndexOf('.')) : last;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0;) buffer.write(chunk, 0, n);
        return buffer.toByteArray();
    }

    private static String encode(String username) {
        try {
            return URLEncoder.encode(username, "utf-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
