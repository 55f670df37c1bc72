// Stand-in for the app's cloud API: accounts, gateways, rooms, devices, their state, scenes, push
// messages, voice commands and manuals (every server/... path but the speaker's configuration),
// in memory, starting from <standin.data>/seed.json and catalogue.json.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CoreApi implements Api {
    /** Where the manual images are served; the app's manual screens load them from this host. */
    static final String MANUAL_URL = "https://api.smarthome.example:1443/manual/";
    static final int PAGE_SIZE = 20;

    // ---- state (field names are the JSON keys of seed.json / catalogue.json) ----

    static class Account {
        String mobi, password, pass; // password: plain, seed only; pass: upper-case hex MD5
        List<Held> devices = new ArrayList<>();
    }

    /** A device the account holds but has not put on a gateway. */
    static class Held {
        String barCode, deviceName, deviceType;
    }

    static class Room {
        String roomId, roomName;

        Room(String roomId, String roomName) {
            this.roomId = roomId;
            this.roomName = roomName;
        }
    }

    static class Member {
        String barCode;
        Map<String, String> loopstar = new LinkedHashMap<>();
    }

    static class Loop {
        String loopNumber, loopName, loopImage, loopstar;
        List<Member> members; // scene panels only
    }

    static class Device {
        String barCode, deviceType, deviceName, deviceImage, roomId;
        List<Loop> loops;
        String acMode; // thermostat: the mode character it runs in when switched on
    }

    static class Msg {
        String msg_id, msg, dateTime, mark;
    }

    static class Gateway {
        String gatewayid, gatewayName, admin, shareCode;
        boolean online;
        List<String> shares = new ArrayList<>();
        List<Room> rooms = new ArrayList<>();
        List<Device> devices = new ArrayList<>();
        List<Msg> msgs = new ArrayList<>(); // newest first
        int msgSeq;
    }

    static class Type {
        String deviceName, deviceImage, loopImage, loopstar;
        List<String> loops = new ArrayList<>(), voiceNames = new ArrayList<>();
    }

    static class GatewayCode {
        String gatewayid, mac, gatewayName;
        boolean online;
    }

    static class Catalogue {
        Map<String, Type> types = new LinkedHashMap<>();
        Map<String, String> devices = new LinkedHashMap<>();
        List<GatewayCode> gateways = new ArrayList<>();
    }

    static class Seed {
        List<Account> accounts = new ArrayList<>();
        List<Gateway> gateways = new ArrayList<>();
    }

    private final SecureRandom random = new SecureRandom();
    private Catalogue cat;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Gateway> gateways = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>(); // token -> mobi
    private final Map<String, String> smsCodes = new HashMap<>(); // mobi -> code

    public CoreApi() {
        reset();
    }

    @Override
    public synchronized void reset() {
        cat = read("catalogue.json", Catalogue.class);
        Seed seed = read("seed.json", Seed.class);
        accounts.clear();
        gateways.clear();
        smsCodes.clear();
        // Login tokens outlive a reset (they are no part of the data files); one counts only while its account exists.
        for (Account a : seed.accounts) {
            a.pass = md5(a.password);
            a.password = null;
            accounts.put(a.mobi, a);
        }
        for (GatewayCode code : cat.gateways) {
            Gateway g = new Gateway();
            g.gatewayid = code.gatewayid.toUpperCase();
            g.gatewayName = code.gatewayName;
            g.online = code.online;
            g.rooms.add(new Room("0", "默认房间"));
            gateways.put(g.gatewayid, g);
        }
        for (Gateway s : seed.gateways) {
            Gateway g = gateways.get(s.gatewayid.toUpperCase());
            if (g == null) throw new IllegalStateException("seed gateway not in catalogue: " + s.gatewayid);
            g.gatewayName = s.gatewayName;
            g.admin = s.admin;
            g.online = true;
            g.shares.addAll(s.shares);
            if (!s.rooms.isEmpty()) g.rooms = s.rooms;
            for (Device d : s.devices) {
                Device made = newDevice(d.barCode, d.deviceName, d.roomId);
                if (made == null) throw new IllegalStateException("seed device not in catalogue: " + d.barCode);
                if (d.loops != null) {
                    for (Loop l : d.loops) {
                        Loop into = loop(made, l.loopNumber);
                        if (l.loopName != null) into.loopName = l.loopName;
                        if (l.loopImage != null) into.loopImage = l.loopImage;
                        if (l.loopstar != null) into.loopstar = l.loopstar;
                        if (l.members != null) into.members = l.members;
                    }
                }
                g.devices.add(made);
            }
        }
    }

    private static <T> T read(String file, Class<T> type) {
        Path p = Paths.get(CloudServer.dataDir(), file);
        try (Reader r = new InputStreamReader(Files.newInputStream(p), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, type);
        } catch (Exception e) {
            throw new IllegalStateException(p + ": " + e, e);
        }
    }

    /** A device as the catalogue describes it, or null for an unknown bar code. */
    private Device newDevice(String barCode, String name, String roomId) {
        String type = cat.devices.get(barCode);
        Type t = type == null ? null : cat.types.get(type);
        if (t == null) return null;
        Device d = new Device();
        d.barCode = barCode;
        d.deviceType = type;
        d.deviceName = blank(name) ? t.deviceName : name;
        d.deviceImage = t.deviceImage;
        d.roomId = roomId == null ? "0" : roomId;
        d.loops = new ArrayList<>();
        d.acMode = "9";
        for (int i = 0; i < t.loops.size(); i++) {
            Loop l = new Loop();
            l.loopNumber = "" + (i + 1);
            l.loopName = t.loops.get(i);
            l.loopImage = t.loopImage;
            l.loopstar = t.loopstar;
            if (kind(d).equals("scene")) l.members = new ArrayList<>();
            d.loops.add(l);
        }
        return d;
    }

    // ---- dispatch ----

    @Override
    public Object handle(String path, Map<String, String> q, String token) throws Exception {
        if (path.startsWith("manual/")) return manualImage(path.substring(7));
        if (!path.startsWith("server/")) return null;
        String name = path.substring(7);
        if (name.equals("NewGetDeviceList")) return withRemotes(deviceList(q, token), token);
        return call(name, q, token);
    }

    /** The paths answered only for a known token. */
    private static final List<String> WITH_TOKEN = java.util.Arrays.asList(
            "GetGatewayidList", "QRCBind", "NewGetGatewayidbyMAC", "NewBindGateway", "NewDeleteGatewayAmin",
            "NewDeleteGateway", "NewUpateGatewayName", "NewShareToOther", "GetGatewayMsg", "ShareGatewayMsg",
            "NewAddGatewayNewMobi", "SelectGatewayAction", "SelectGatewayConn", "VerificationDevice", "NewAddDevice",
            "NewAddDeviceUser", "NewSendDeviceList", "NewDeleteDeviceUser", "NewUpdateDeviceUser", "NewDeleteDevice",
            "NewUpadateDevice", "UpdateDeviceRoom", "NewUpadateDeviceLoopName", "NewUpadateDeviceImage",
            "NewSelectDeviceSate", "NewActionDevice", "Dimming", "ActionAir", "SelectRoom", "AddRoom", "UpdateRoomName",
            "DeleteRoom", "SetPaneScene", "GetPushMsg", "LineVoice");

    private synchronized Map<String, Object> call(String name, Map<String, String> q, String token) {
        switch (name) {
            // accounts (no token)
            case "NewUserLogin": return login(q);
            case "NewReginStart": return sendCode(q);
            case "NewReginReturn": return register(q);
            case "NewUpdateNewPass": return resetPassword(q);
            // no token: the app's name picker and manual screens send none
            case "GateLoopNameByType": return loopNames(q);
            case "GetShrink": return manualList();
            case "GetInstructions": return manualPages(q);
            default: break;
        }
        Account me = tokens.containsKey(token) ? accounts.get(tokens.get(token)) : null;
        if (!WITH_TOKEN.contains(name)) return null; // another part's path, or none
        if (me == null) return fail("登录已失效，请重新登录");
        switch (name) {
            case "GetGatewayidList": return gatewayList(me);
            case "QRCBind": return bindByCode(me, q);
            case "NewGetGatewayidbyMAC": return gatewayByMac(q);
            case "NewBindGateway": return bindGateway(me, q);
            case "NewDeleteGatewayAmin": return deleteGateway(me, q);
            case "NewDeleteGateway": return revokeShare(me, q);
            case "NewUpateGatewayName": return renameGateway(me, q);
            case "NewShareToOther": return myShares(me);
            case "GetGatewayMsg": return shareCode(me, q);
            case "ShareGatewayMsg": return joinByCode(me, q);
            case "NewAddGatewayNewMobi": return shareTo(me, q);
            case "SelectGatewayAction": return currentGateway(me);
            case "SelectGatewayConn": return gatewayOnline(me, q);
            case "VerificationDevice": return verifyDevice(me, q);
            case "NewAddDevice": return addDevice(me, q);
            case "NewAddDeviceUser": return holdDevice(me, q);
            case "NewSendDeviceList": return heldDevices(me);
            case "NewDeleteDeviceUser": return dropHeld(me, q);
            case "NewUpdateDeviceUser": return renameHeld(me, q);
            case "NewDeleteDevice": return deleteDevice(me, q);
            case "NewUpadateDevice": return renameDevice(me, q);
            case "UpdateDeviceRoom": return moveDevice(me, q);
            case "NewUpadateDeviceLoopName": return renameLoop(me, q);
            case "NewUpadateDeviceImage": return deviceImage(me, q);
            case "NewSelectDeviceSate": return deviceState(me, q);
            case "NewActionDevice": return action(me, q);
            case "Dimming": return dimming(me, q);
            case "ActionAir": return actionAir(me, q);
            case "SelectRoom": return rooms(me, q);
            case "AddRoom": return addRoom(me, q);
            case "UpdateRoomName": return renameRoom(me, q);
            case "DeleteRoom": return deleteRoom(me, q);
            case "SetPaneScene": return setScene(me, q);
            case "GetPushMsg": return pushMessages(me, q);
            case "LineVoice": return voice(me, q);
            default: return null;
        }
    }

    // ---- accounts ----

    private Map<String, Object> login(Map<String, String> q) {
        Account a = accounts.get(arg(q, "mobi"));
        // "08" is the failure LoginActivity handles as "密码错误！"; any other code shows "登陆失败！".
        if (a == null) return fail("账号不存在").with("stat", "08");
        if (!a.pass.equalsIgnoreCase(arg(q, "pass"))) return fail("密码错误").with("stat", "08");
        String token = randomHex(16);
        tokens.put(token, a.mobi);
        Reply r = ok("登录成功");
        r.put("token", token);
        r.put("data", gatewayEntries(a));
        return r;
    }

    private Map<String, Object> sendCode(Map<String, String> q) {
        String mobi = arg(q, "mobi");
        if (!mobi.matches("1\\d{10}")) return withMessage(fail("手机号码格式不正确"));
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobi, code);
        CloudServer.log("SMS code for " + mobi + ": " + code);
        return withMessage(ok("验证码已发送"));
    }

    private Map<String, Object> register(Map<String, String> q) {
        String mobi = arg(q, "mobi");
        if (accounts.containsKey(mobi)) return withMessage(fail("该手机号已注册"));
        if (!codeMatches(mobi, arg(q, "data"))) return withMessage(fail("验证码错误"));
        if (!arg(q, "pass").matches("[0-9A-Fa-f]{32}")) return withMessage(fail("密码不能为空"));
        Account a = new Account();
        a.mobi = mobi;
        a.pass = arg(q, "pass").toUpperCase();
        accounts.put(mobi, a);
        smsCodes.remove(mobi);
        return withMessage(ok("注册成功"));
    }

    private Map<String, Object> resetPassword(Map<String, String> q) {
        Account a = accounts.get(arg(q, "mobi"));
        if (a == null) return withMessage(fail("账号不存在"));
        if (!codeMatches(a.mobi, arg(q, "data"))) return withMessage(fail("验证码错误"));
        if (!arg(q, "pass").matches("[0-9A-Fa-f]{32}")) return withMessage(fail("密码不能为空"));
        a.pass = arg(q, "pass").toUpperCase();
        smsCodes.remove(a.mobi);
        return withMessage(ok("密码已修改"));
    }

    private boolean codeMatches(String mobi, String code) {
        String sent = smsCodes.get(mobi);
        return sent != null && sent.equals(code.trim());
    }

    private static Map<String, Object> withMessage(Reply r) {
        r.put("message", r.get("stateMessage"));
        return r;
    }

    // ---- gateways ----

    /** The account's gateways (its own first) and the IR blasters on them, as the login and gateway-list replies carry them. */
    private List<Map<String, Object>> gatewayEntries(Account a) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<Gateway> mine = accessible(a);
        for (Gateway g : mine) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("gatewayid", g.gatewayid);
            e.put("gatewayName", g.gatewayName);
            e.put("barGate", g.gatewayid);
            e.put("role", a.mobi.equals(g.admin) ? "admin" : "share");
            e.put("type", "37");
            list.add(e);
        }
        for (Gateway g : mine) {
            for (Device d : g.devices) {
                if (!kind(d).equals("ir")) continue;
                Map<String, Object> e = new LinkedHashMap<>();
                e.put("gatewayid", d.barCode);
                e.put("gatewayName", d.deviceName);
                e.put("barGate", d.barCode);
                e.put("role", a.mobi.equals(g.admin) ? "admin" : "share");
                e.put("type", "40");
                list.add(e);
            }
        }
        return list;
    }

    private List<Gateway> accessible(Account a) {
        List<Gateway> list = new ArrayList<>();
        for (Gateway g : gateways.values()) if (a.mobi.equals(g.admin)) list.add(g);
        for (Gateway g : gateways.values()) if (g.shares.contains(a.mobi)) list.add(g);
        return list;
    }

    private Map<String, Object> gatewayList(Account me) {
        Reply r = ok("获取成功");
        r.put("data", gatewayEntries(me));
        return r;
    }

    private Map<String, Object> bindByCode(Account me, Map<String, String> q) {
        String code = arg(q, "barGate").toUpperCase();
        Gateway g = gateways.get(code);
        if (g == null) return fail("网关不存在").with("barGate", code);
        if (me.mobi.equals(g.admin) || g.shares.contains(me.mobi)) return fail("网关已在账户中").with("barGate", code);
        if (g.admin != null) return fail("网关已被其他账户绑定，请让管理员分享").with("barGate", code);
        if (!g.online) return new Reply("10", "网关尚未联网，请先为网关配置网络").with("barGate", code);
        g.admin = me.mobi;
        return ok("网关已添加到账户").with("barGate", code);
    }

    private Map<String, Object> gatewayByMac(Map<String, String> q) {
        String mac = arg(q, "mac");
        for (GatewayCode c : cat.gateways) {
            if (c.mac.equalsIgnoreCase(mac)) return ok("找到网关").with("gatewayid", c.gatewayid.toUpperCase()).with("type", "37");
        }
        return fail("没有找到该 MAC 的网关");
    }

    private Map<String, Object> bindGateway(Account me, Map<String, String> q) {
        Gateway g = gateways.get(arg(q, "gatewayid").toUpperCase());
        if (g == null) return fail("网关不存在");
        if (!arg(q, "type").contains("37")) return fail("网关类型不符");
        if (g.admin != null && !g.admin.equals(me.mobi)) return fail("网关已被其他账户绑定，请让管理员分享");
        if (g.shares.contains(me.mobi)) return fail("网关已在账户中");
        g.admin = me.mobi;
        g.online = true;
        if (!blank(arg(q, "gatewayName"))) g.gatewayName = arg(q, "gatewayName").trim();
        return ok("网关绑定成功").with("gatewayid", g.gatewayid);
    }

    private Map<String, Object> deleteGateway(Account me, Map<String, String> q) {
        Gateway g = gateways.get(arg(q, "gatewayid").toUpperCase());
        if (g != null && me.mobi.equals(g.admin)) {
            g.admin = null;
            g.shares.clear();
            g.shareCode = null;
            return ok("网关已从账户删除");
        }
        if (g != null && g.shares.remove(me.mobi)) return ok("已退出该网关的分享");
        return fail("网关不在账户中");
    }

    private Map<String, Object> revokeShare(Account me, Map<String, String> q) {
        Gateway g = gateways.get(arg(q, "gatewayid").toUpperCase());
        if (g == null || !me.mobi.equals(g.admin)) return fail("只有网关管理员可以取消分享");
        if (!g.shares.remove(arg(q, "othermobi"))) return fail("该用户没有这个网关的分享");
        return ok("已取消分享");
    }

    private Map<String, Object> renameGateway(Account me, Map<String, String> q) {
        Gateway g = gateways.get(arg(q, "gatewayid").toUpperCase());
        if (g == null || !me.mobi.equals(g.admin)) return fail("只有网关管理员可以修改名称");
        if (blank(arg(q, "gatewayName"))) return fail("名称不能为空");
        g.gatewayName = arg(q, "gatewayName").trim();
        return ok("网关名称已修改");
    }

    private Map<String, Object> myShares(Account me) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Gateway g : gateways.values()) {
            if (!me.mobi.equals(g.admin)) continue;
            for (String mobi : g.shares) {
                Map<String, Object> e = new LinkedHashMap<>();
                e.put("gatewayid", g.gatewayid);
                e.put("gatewayName", g.gatewayName);
                e.put("userMobi", mobi);
                list.add(e);
            }
        }
        Reply r = ok("获取成功");
        r.put("data", list);
        return r;
    }

    private Map<String, Object> shareCode(Account me, Map<String, String> q) {
        Gateway g = gateways.get(arg(q, "gatewayid").toUpperCase());
        if (g == null || !me.mobi.equals(g.admin)) return fail("只有网关管理员可以分享");
        g.shareCode = randomHex(8);
        Map<String, Object> dataMsg = new LinkedHashMap<>();
        dataMsg.put("gatewayid", g.gatewayid);
        dataMsg.put("shareCode", g.shareCode);
        return ok("分享码已生成").with("dataMsg", dataMsg);
    }

    private Map<String, Object> joinByCode(Account me, Map<String, String> q) {
        Object msg;
        try {
            msg = new Gson().fromJson(arg(q, "dataMsg"), Object.class);
        } catch (JsonSyntaxException e) {
            msg = null;
        }
        if (!(msg instanceof Map)) return fail("二维码内容无效");
        Object id = ((Map<?, ?>) msg).get("gatewayid"), code = ((Map<?, ?>) msg).get("shareCode");
        Gateway g = id == null ? null : gateways.get(id.toString().toUpperCase());
        if (g == null || g.admin == null) return fail("网关不存在");
        if (g.shareCode == null || code == null || !g.shareCode.equals(code.toString())) return fail("分享码无效或已过期");
        if (me.mobi.equals(g.admin) || g.shares.contains(me.mobi)) return fail("网关已在账户中");
        g.shares.add(me.mobi);
        return ok("已加入网关 " + g.gatewayName).with("gatewayid", g.gatewayid);
    }

    private Map<String, Object> shareTo(Account me, Map<String, String> q) {
        Gateway g = gateways.get(arg(q, "gatewayid").toUpperCase());
        if (g == null || !me.mobi.equals(g.admin)) return fail("只有网关管理员可以分享");
        String other = arg(q, "userName");
        if (!accounts.containsKey(other)) return fail("该手机号还没有注册");
        if (other.equals(me.mobi) || g.shares.contains(other)) return fail("该用户已有这个网关");
        g.shares.add(other);
        return ok("已分享给 " + other);
    }

    private Map<String, Object> currentGateway(Account me) {
        List<Gateway> mine = accessible(me);
        if (mine.isEmpty()) return fail("账户还没有网关");
        return ok("获取成功").with("gatewayid", mine.get(0).gatewayid);
    }

    private Map<String, Object> gatewayOnline(Account me, Map<String, String> q) {
        Gateway g = gateways.get(arg(q, "gatewayid").toUpperCase());
        if (g == null || !accessible(me).contains(g)) return fail("网关不在账户中");
        return (g.online ? ok("网关在线") : fail("网关离线")).with("gatewayid", g.gatewayid);
    }

    // ---- devices held by the account, and adding devices ----

    /** Why this bar code cannot be added by this account, or null if it can. */
    private String unavailable(Account me, String barCode) {
        if (!cat.devices.containsKey(barCode)) return "设备不存在";
        for (Gateway g : gateways.values()) {
            if (find(g, barCode) != null) return "设备已添加到网关 " + g.gatewayName;
        }
        for (Account a : accounts.values()) {
            if (a != me && held(a, barCode) != null) return "设备已被其他账户添加";
        }
        return null;
    }

    private Map<String, Object> verifyDevice(Account me, Map<String, String> q) {
        String barCode = arg(q, "barCode").toUpperCase();
        String why = unavailable(me, barCode);
        if (why != null) return fail(why).with("barCode", barCode);
        String type = cat.devices.get(barCode);
        return ok("设备验证成功").with("barCode", barCode).with("deviceType", type).with("deviceName", cat.types.get(type).deviceName);
    }

    private Map<String, Object> addDevice(Account me, Map<String, String> q) {
        Gateway g = gatewayFor(me, q);
        if (g == null) return noGateway(me, q);
        String barCode = arg(q, "barCode").toUpperCase();
        String why = unavailable(me, barCode);
        if (why != null) return fail(why).with("barCode", barCode);
        Held h = held(me, barCode);
        String name = blank(arg(q, "deviceName")) ? (h == null ? null : h.deviceName) : arg(q, "deviceName").trim();
        String roomId = room(g, arg(q, "roomID")) == null ? "0" : arg(q, "roomID");
        g.devices.add(newDevice(barCode, name, roomId));
        if (h != null) me.devices.remove(h);
        return ok("设备添加成功").with("barCode", barCode);
    }

    private Map<String, Object> holdDevice(Account me, Map<String, String> q) {
        String barCode = arg(q, "barCode").toUpperCase();
        if (held(me, barCode) != null) return fail("设备已在账户中").with("barCode", barCode);
        String why = unavailable(me, barCode);
        if (why != null) return fail(why).with("barCode", barCode);
        Held h = new Held();
        h.barCode = barCode;
        h.deviceType = cat.devices.get(barCode);
        h.deviceName = cat.types.get(h.deviceType).deviceName;
        me.devices.add(h);
        return ok("设备已添加到账户").with("barCode", barCode);
    }

    private Map<String, Object> heldDevices(Account me) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Held h : me.devices) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("barCode", h.barCode);
            e.put("deviceName", h.deviceName);
            e.put("deviceType", h.deviceType);
            list.add(e);
        }
        Reply r = ok("获取成功");
        r.put("data", list);
        return r;
    }

    private Map<String, Object> dropHeld(Account me, Map<String, String> q) {
        Held h = held(me, arg(q, "barCode").toUpperCase());
        if (h == null) return fail("设备不在账户中");
        me.devices.remove(h);
        return ok("设备已从账户删除").with("barCode", h.barCode);
    }

    private Map<String, Object> renameHeld(Account me, Map<String, String> q) {
        Held h = held(me, arg(q, "barCode").toUpperCase());
        if (h == null) return fail("设备不在账户中");
        if (blank(arg(q, "deviceName"))) return fail("名称不能为空");
        h.deviceName = arg(q, "deviceName").trim();
        return ok("名称已修改").with("barCode", h.barCode).with("deviceName", h.deviceName);
    }

    private static Held held(Account a, String barCode) {
        for (Held h : a.devices) if (h.barCode.equals(barCode)) return h;
        return null;
    }

    // ---- devices on a gateway ----

    /** The gateway named by the gatewayid parameter, if the account has it. */
    private Gateway gatewayFor(Account me, Map<String, String> q) {
        Gateway g = gateways.get(arg(q, "gatewayid").toUpperCase());
        return g != null && (me.mobi.equals(g.admin) || g.shares.contains(me.mobi)) ? g : null;
    }

    private Reply noGateway(Account me, Map<String, String> q) {
        return fail(gateways.containsKey(arg(q, "gatewayid").toUpperCase()) ? "无权操作该网关" : "网关不存在");
    }

    private static Device find(Gateway g, String barCode) {
        for (Device d : g.devices) if (d.barCode.equalsIgnoreCase(barCode)) return d;
        return null;
    }

    private static Loop loop(Device d, String number) {
        for (Loop l : d.loops) if (l.loopNumber.equals(number)) return l;
        return null;
    }

    private static Room room(Gateway g, String roomId) {
        for (Room r : g.rooms) if (r.roomId.equals(roomId)) return r;
        return null;
    }

    /** Device list with the IR blasters' loops left to withRemotes; null entries mean "fill in". */
    private synchronized Map<String, Object> deviceList(Map<String, String> q, String token) {
        Account me = tokens.containsKey(token) ? accounts.get(tokens.get(token)) : null;
        if (me == null) return fail("登录已失效，请重新登录");
        Gateway g = gatewayFor(me, q);
        if (g == null) return noGateway(me, q);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Device d : g.devices) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("barCode", d.barCode);
            e.put("roomId", d.roomId);
            e.put("deviceName", d.deviceName);
            e.put("deviceImage", d.deviceImage);
            e.put("deviceType", d.deviceType);
            List<Map<String, Object>> loops = null;
            if (!kind(d).equals("ir")) {
                loops = new ArrayList<>();
                for (Loop l : d.loops) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("loopImage", l.loopImage);
                    m.put("loopName", l.loopName);
                    m.put("loopNumber", l.loopNumber);
                    loops.add(m);
                }
            }
            e.put("loopData", loops);
            list.add(e);
        }
        Reply r = ok("获取成功");
        r.put("gatewayid", g.gatewayid);
        r.put("data", list);
        return r;
    }

    /** An IR blaster's loops are its saved remotes, which the IR part keeps; asked outside this part's lock. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> withRemotes(Map<String, Object> reply, String token) throws Exception {
        Object data = reply.get("data");
        if (!(data instanceof List)) return reply;
        for (Map<String, Object> e : (List<Map<String, Object>>) data) {
            if (e.get("loopData") != null) continue;
            List<Map<String, Object>> loops = new ArrayList<>();
            Map<String, String> query = new HashMap<>();
            query.put("deviceCode", e.get("barCode").toString());
            Object remotes = CloudServer.ask("api/GetAllController", query, token);
            Object list = remotes instanceof Map ? ((Map<String, Object>) remotes).get("remoteControl") : null;
            if (list instanceof List) {
                for (Object o : (List<Object>) list) {
                    Map<String, Object> rc = (Map<String, Object>) o;
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("controllerType", rc.get("controllerType"));
                    m.put("controllerName", rc.get("controllerName"));
                    m.put("controllerNumber", rc.get("controllerNumber"));
                    loops.add(m);
                }
            }
            e.put("loopData", loops);
        }
        return reply;
    }

    private Map<String, Object> deleteDevice(Account me, Map<String, String> q) {
        Gateway g = gatewayFor(me, q);
        if (g == null) return noGateway(me, q);
        Device d = find(g, arg(q, "barCode"));
        if (d == null) return fail("设备不存在").with("barCode", arg(q, "barCode"));
        g.devices.remove(d);
        for (Device panel : g.devices) {
            for (Loop l : panel.loops) {
                if (l.members == null) continue;
                for (int i = l.members.size() - 1; i >= 0; i--) {
                    if (l.members.get(i).barCode.equalsIgnoreCase(d.barCode)) l.members.remove(i);
                }
            }
        }
        return ok("设备已删除").with("barCode", d.barCode);
    }

    private Map<String, Object> renameDevice(Account me, Map<String, String> q) {
        Gateway g = gatewayFor(me, q);
        if (g == null) return noGateway(me, q);
        Device d = find(g, arg(q, "barCode"));
        if (d == null) return fail("设备不存在");
        if (blank(arg(q, "deviceName"))) return fail("名称不能为空");
        d.deviceName = arg(q, "deviceName").trim();
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("barCode", d.barCode);
        e.put("deviceName", d.deviceName);
        List<Map<String, Object>> data = new ArrayList<>();
        data.add(e);
        return ok("名称已修改").with("data", data);
    }

    private Map<String, Object> moveDevice(Account me, Map<String, String> q) {
        Gateway g = gatewayFor(me, q);
        if (g == null) return noGateway(me, q);
        Device d = find(g, arg(q, "barCode"));
        if (d == null) return fail("设备不存在");
        Room r = room(g, arg(q, "roomId"));
        if (r == null) return fail("房间不存在");
        d.roomId = r.roomId;
        return ok("已移动到 " + r.roomName).with("barCode", d.barCode).with("roomId", r.roomId);
    }

    private Map<String, Object> renameLoop(Account me, Map<String, String> q) {
        Gateway g = gatewayFor(me, q);
        if (g == null) return noGateway(me, q);
        Device d = find(g, arg(q, "barCode"));
        Loop l = d == null ? null : loop(d, arg(q, "loopNumber"));
        if (l == null) return fail("回路不存在");
        if (blank(arg(q, "loopName"))) return fail("名称不能为空");
        l.loopName = arg(q, "loopName").trim();
        return ok("名称已修改").with("barCode", d.barCode).with("loopNumber", l.loopNumber).with("loopName", l.loopName);
    }

    private Map<String, Object> deviceImage(Account me, Map<String, String> q) {
        Gateway g = gatewayFor(me, q);
        if (g == null) return noGateway(me, q);
        Device d = find(g, arg(q, "barCode"));
        if (d == null) return fail("设备不存在");
        if (blank(arg(q, "deviceImage"))) return fail("图片名称为空");
        d.deviceImage = arg(q, "deviceImage").trim();
        return ok("图片已修改").with("barCode", d.barCode);
    }

    // ---- device state and commands ----

    /** What the app does with a device type: DevicesFragment's tap dispatch and the dialogs it opens. */
    static String kind(Device d) {
        String t = d.deviceType;
        if (t.matches("5[0-4]")) return "scene";
        if (t.equals("55") || t.equals("56")) return "sensor";
        if (t.equals("64")) return "lock";
        if (t.equals("66") || t.equals("67")) return "curtain";
        if (t.matches("6[A-E]")) return "dimmer";
        if (t.equals("7C")) return "air";
        if (t.equals("40")) return "ir";
        return "switch";
    }

    private static List<Map<String, Object>> state(Device d) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (kind(d).equals("ir")) return list;
        for (Loop l : d.loops) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("loopNumber", l.loopNumber);
            e.put("loopstar", l.loopstar);
            list.add(e);
        }
        return list;
    }

    private Map<String, Object> deviceState(Account me, Map<String, String> q) {
        Gateway g = gatewayFor(me, q);
        if (g == null) return noGateway(me, q);
        Device d = find(g, arg(q, "barCode"));
        if (d == null) return fail("没有找到设备");
        return ok("获取成功").with("gatewayid", g.gatewayid).with("barCode", d.barCode).with("data", state(d));
    }

    private static boolean isOn(Device d, Loop l) {
        switch (kind(d)) {
            case "dimmer": return !l.loopstar.equals("0");
            case "air": return Integer.parseInt(l.loopstar.substring(0, 2), 16) >= 0x91;
            default: return l.loopstar.equals("100");
        }
    }

    /** Switches a loop on or off; returns what was done, e.g. "客厅开关 吊灯 已打开". */
    private static String switchLoop(Device d, Loop l, boolean on) {
        String k = kind(d);
        if (k.equals("dimmer")) {
            l.loopstar = on ? "255" : "0";
        } else if (k.equals("air")) {
            String sweep = l.loopstar.substring(1, 2), temp = l.loopstar.substring(2, 4);
            l.loopstar = (on ? d.acMode : "1") + sweep + temp;
        } else {
            l.loopstar = on ? "100" : "0";
        }
        String verb;
        switch (k) {
            case "lock": verb = on ? "开锁" : "上锁"; break;
            case "air": verb = on ? "开机" : "关机"; break;
            default: verb = on ? "打开" : "关闭";
        }
        return name(d, l) + " 已" + verb;
    }

    private static String name(Device d, Loop l) {
        return d.loops.size() > 1 ? d.deviceName + " " + l.loopName : d.deviceName;
    }

    private Map<String, Object> action(Account me, Map<String, String> q) {
        Gateway g = gatewayFor(me, q);
        if (g == null) return noGateway(me, q);
        Device d = find(g, arg(q, "barCode"));
        if (d == null) return fail("设备不存在");
        Loop l = loop(d, arg(q, "loopNumber"));
        if (l == null) return fail(d.deviceName + " 没有回路 " + arg(q, "loopNumber"));
        String mark = arg(q, "actionmark"), k = kind(d), done;
        if (k.equals("sensor") || k.equals("ir")) return fail(d.deviceName + " 不支持此操作");
        if (k.equals("scene")) {
            if (!mark.equals("239")) return fail("场景只支持执行 (239)");
            done = runScene(g, d, l);
            message(g, done, "scene");
            return ok(done).with("barCode", d.barCode).with("data", state(d));
        }
        switch (mark) {
            case "239": done = switchLoop(d, l, !isOn(d, l)); break;
            case "241": done = switchLoop(d, l, true); break;
            case "242": done = switchLoop(d, l, false); break;
            case "240":
                if (!k.equals("curtain")) return fail(d.deviceName + " 不支持停止");
                done = name(d, l) + " 已停止";
                break;
            default: return fail("不支持的操作码 " + mark);
        }
        message(g, done, "device");
        return ok(done).with("barCode", d.barCode).with("data", state(d));
    }

    private Map<String, Object> dimming(Account me, Map<String, String> q) {
        Gateway g = gatewayFor(me, q);
        if (g == null) return noGateway(me, q);
        Device d = find(g, arg(q, "barCode"));
        if (d == null) return fail("设备不存在");
        if (!kind(d).equals("dimmer")) return fail(d.deviceName + " 不是调光设备");
        String mark = arg(q, "actionmark");
        if (!mark.matches("([0-9A-Fa-f]{2})+") || mark.length() < 2 * d.loops.size()) return fail("调光参数错误: " + mark);
        List<String> changes = new ArrayList<>();
        for (int i = 0; i < d.loops.size(); i++) {
            Loop l = d.loops.get(i);
            String level = "" + Integer.parseInt(mark.substring(2 * i, 2 * i + 2), 16);
            if (!level.equals(l.loopstar)) changes.add(name(d, l) + (level.equals("0") ? " 已关闭" : " 亮度 " + level));
            l.loopstar = level;
        }
        String done = changes.isEmpty() ? d.deviceName + " 亮度未变" : join(changes, "，");
        if (!changes.isEmpty()) message(g, done, "device");
        return ok(done).with("barCode", d.barCode).with("data", state(d));
    }

    private static final String[][] AIR_MODES = {{"9", "制冷"}, {"A", "制热"}, {"B", "送风"}, {"C", "自动"}};
    // Sweep digits as AirConditionImplement writes them: small "3", middle "2", strong "1", auto "4".
    private static final String[][] AIR_SWEEPS = {{"3", "低风"}, {"2", "中风"}, {"1", "高风"}, {"4", "自动风"}};

    /** actionmark as AirConditionImplement.updateStatus writes it: mode 9/A/B/C (1 = off), sweep 1-4, the temperature in hex, "00". */
    private Map<String, Object> actionAir(Account me, Map<String, String> q) {
        Map<String, String> asGateway = new HashMap<>(q);
        asGateway.put("gatewayid", arg(q, "barGate"));
        Gateway g = gatewayFor(me, asGateway);
        if (g == null) return noGateway(me, asGateway);
        Device d = find(g, arg(q, "barCode"));
        if (d == null) return fail("设备不存在");
        if (!kind(d).equals("air")) return fail(d.deviceName + " 不是温控器");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("([9ABC1])([1-4])([0-9A-F]{1,2})00").matcher(arg(q, "actionmark").toUpperCase());
        if (!m.matches()) return fail("空调参数错误: " + arg(q, "actionmark"));
        int temp = Integer.parseInt(m.group(3), 16);
        if (temp < 16 || temp > 30) return fail("温度超出范围 (16-30℃): " + temp);
        String mode = m.group(1), sweep = m.group(2), tempHex = String.format("%02X", temp);
        Loop l = d.loops.get(0);
        String done;
        if (mode.equals("1")) {
            l.loopstar = "1" + sweep + tempHex;
            done = d.deviceName + " 已关机";
        } else {
            d.acMode = mode;
            l.loopstar = mode + sweep + tempHex;
            done = d.deviceName + " 已开机，" + label(AIR_MODES, mode) + "，" + label(AIR_SWEEPS, sweep) + "，" + temp + "℃";
        }
        message(g, done, "device");
        return ok(done).with("gatewayid", g.gatewayid).with("barCode", d.barCode).with("data", state(d));
    }

    private static String label(String[][] table, String code) {
        for (String[] row : table) if (row[0].equals(code)) return row[1];
        return code;
    }

    // ---- scenes and push messages ----

    private Map<String, Object> setScene(Account me, Map<String, String> q) {
        Gateway g = gatewayFor(me, q);
        if (g == null) return noGateway(me, q);
        Device panel = find(g, arg(q, "controlBarCode"));
        if (panel == null || !kind(panel).equals("scene")) return fail("场景面板不存在");
        Loop l = loop(panel, arg(q, "controlloop"));
        if (l == null) return fail("场景不存在");
        List<Member> members = new ArrayList<>();
        String list = arg(q, "controlloopData").trim();
        if (list.startsWith("[")) list = list.substring(1);
        if (list.endsWith("]")) list = list.substring(0, list.length() - 1);
        for (String code : list.split(",")) {
            code = code.trim().replace("\"", "");
            if (code.isEmpty()) continue;
            Device d = find(g, code);
            if (d == null) return fail("设备不存在: " + code);
            if (kind(d).equals("scene")) return fail("场景面板不能加入场景: " + d.deviceName);
            // A scene keeps the state its devices are in now, and sets them back to it when run.
            Member mem = new Member();
            mem.barCode = d.barCode;
            if (!kind(d).equals("sensor")) for (Loop dl : d.loops) mem.loopstar.put(dl.loopNumber, dl.loopstar);
            members.add(mem);
        }
        l.members = members;
        if (!blank(arg(q, "img"))) l.loopImage = arg(q, "img").trim();
        return ok("场景 " + l.loopName + " 已保存（" + members.size() + " 个设备）");
    }

    private String runScene(Gateway g, Device panel, Loop scene) {
        int count = 0;
        for (Member mem : scene.members) {
            Device d = find(g, mem.barCode);
            if (d == null) continue;
            boolean touched = false;
            for (Map.Entry<String, String> e : mem.loopstar.entrySet()) {
                Loop l = loop(d, e.getKey());
                if (l == null) continue;
                l.loopstar = e.getValue();
                if (kind(d).equals("air") && e.getValue().matches("[9ABC].*")) d.acMode = e.getValue().substring(0, 1);
                touched = true;
            }
            if (touched) count++;
        }
        return "已执行场景 " + scene.loopName + "（" + count + " 个设备）";
    }

    private void message(Gateway g, String text, String mark) {
        Msg m = new Msg();
        m.msg_id = "" + (++g.msgSeq);
        m.msg = text;
        m.dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        m.mark = mark;
        g.msgs.add(0, m);
    }

    private Map<String, Object> pushMessages(Account me, Map<String, String> q) {
        Gateway g = gatewayFor(me, q);
        if (g == null) return noGateway(me, q);
        int page = arg(q, "indexSize").matches("\\d{1,6}") ? Integer.parseInt(arg(q, "indexSize")) : 0;
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = page * PAGE_SIZE; i < g.msgs.size() && i < (page + 1) * PAGE_SIZE; i++) {
            Msg m = g.msgs.get(i);
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("msg_id", m.msg_id);
            e.put("msg", m.msg);
            e.put("dateTime", m.dateTime);
            e.put("mark", m.mark);
            list.add(e);
        }
        return ok("获取成功").with("indexSize", "" + page).with("data", list);
    }

    // ---- voice ----

    private static final String[] SCENE_VERBS = {"", "打开", "执行", "启动", "开启"};
    private static final String[] ON_VERBS = {"打开", "开启"};
    private static final String[] OFF_VERBS = {"关闭", "关掉"};

    /** "<scene name>", "打开<name>" or "关闭<name>" (a device name switches all its loops, a loop name that loop; either may follow a room's name); "04" for anything else. */
    private Map<String, Object> voice(Account me, Map<String, String> q) {
        Gateway g = gatewayFor(me, q);
        if (g == null) return noGateway(me, q);
        String text = arg(q, "data").replaceAll("[\\s。，,.!！?？、；;：:]", "");
        if (text.isEmpty() || text.equals("null")) return fail("没有听到指令");
        for (Device panel : g.devices) {
            if (!kind(panel).equals("scene")) continue;
            for (Loop l : panel.loops) {
                for (String verb : SCENE_VERBS) {
                    if (text.equals(verb + l.loopName)) {
                        String done = runScene(g, panel, l);
                        message(g, done, "voice");
                        return ok(done).with("barCode", panel.barCode);
                    }
                }
            }
        }
        Boolean on = null;
        String target = null;
        for (String verb : ON_VERBS) if (text.startsWith(verb)) { on = true; target = text.substring(verb.length()); }
        for (String verb : OFF_VERBS) if (text.startsWith(verb)) { on = false; target = text.substring(verb.length()); }
        if (on == null || target.isEmpty()) return fail("没有听懂：" + text);
        List<String> done = switchNamed(g, target, null, on);
        for (Room r : g.rooms) {
            // "客厅射灯": a room's name, then the name of a device or loop in that room
            if (done.isEmpty() && target.startsWith(r.roomName)) done = switchNamed(g, target.substring(r.roomName.length()), r.roomId, on);
        }
        if (done.isEmpty()) return fail("没有找到可以控制的设备：" + target);
        String reply = join(done, "，");
        message(g, reply, "voice");
        return ok(reply);
    }

    /** Switches the device of that name (all its loops), else the first loop of that name; in the room, when one is given. */
    private static List<String> switchNamed(Gateway g, String name, String roomId, boolean on) {
        List<String> done = new ArrayList<>();
        for (Device d : g.devices) {
            if (d.deviceName.equals(name) && controllable(d) && (roomId == null || d.roomId.equals(roomId))) {
                for (Loop l : d.loops) done.add(switchLoop(d, l, on));
                return done;
            }
        }
        for (Device d : g.devices) {
            for (Loop l : d.loops) {
                if (l.loopName.equals(name) && controllable(d) && (roomId == null || d.roomId.equals(roomId))) {
                    done.add(switchLoop(d, l, on));
                    return done;
                }
            }
        }
        return done;
    }

    private static boolean controllable(Device d) {
        String k = kind(d);
        return !k.equals("sensor") && !k.equals("scene") && !k.equals("ir");
    }

    // ---- rooms ----

    private Map<String, Object> rooms(Account me, Map<String, String> q) {
        Gateway g = gatewayFor(me, q);
        if (g == null) return noGateway(me, q);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Room r : g.rooms) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("roomId", r.roomId);
            e.put("roomName", r.roomName);
            list.add(e);
        }
        return ok("获取成功").with("roomData", list);
    }

    private Map<String, Object> addRoom(Account me, Map<String, String> q) {
        Gateway g = gatewayFor(me, q);
        if (g == null) return noGateway(me, q);
        String name = arg(q, "roomName").trim();
        if (blank(name)) return fail("名称不能为空");
        int max = 0;
        for (Room r : g.rooms) {
            if (r.roomName.equals(name)) return fail("房间 " + name + " 已存在");
            if (r.roomId.matches("\\d{1,9}")) max = Math.max(max, Integer.parseInt(r.roomId));
        }
        Room r = new Room("" + (max + 1), name);
        g.rooms.add(r);
        return ok("房间已添加").with("roomId", r.roomId);
    }

    private Map<String, Object> renameRoom(Account me, Map<String, String> q) {
        Gateway g = gatewayFor(me, q);
        if (g == null) return noGateway(me, q);
        Room r = room(g, arg(q, "roomId"));
        if (r == null) return fail("房间不存在");
        String name = arg(q, "roomName").trim();
        if (blank(name)) return fail("名称不能为空");
        for (Room other : g.rooms) if (other != r && other.roomName.equals(name)) return fail("房间 " + name + " 已存在");
        r.roomName = name;
        return ok("房间名称已修改");
    }

    private Map<String, Object> deleteRoom(Account me, Map<String, String> q) {
        Gateway g = gatewayFor(me, q);
        if (g == null) return noGateway(me, q);
        Room r = room(g, arg(q, "roomId"));
        if (r == null) return fail("房间不存在");
        if (r.roomId.equals("0")) return fail("默认房间不能删除");
        g.rooms.remove(r);
        int moved = 0;
        for (Device d : g.devices) {
            if (d.roomId.equals(r.roomId)) {
                d.roomId = "0";
                moved++;
            }
        }
        return ok("房间已删除" + (moved > 0 ? "，" + moved + " 个设备移到默认房间" : ""));
    }

    // ---- loop names and manuals (no token) ----

    private Map<String, Object> loopNames(Map<String, String> q) {
        String barCode = arg(q, "barCode").toUpperCase();
        Gateway on = null;
        for (Gateway g : gateways.values()) if (find(g, barCode) != null) on = g;
        String type = on != null ? find(on, barCode).deviceType : cat.devices.get(barCode);
        List<String> names = new ArrayList<>();
        if (type == null) return fail("设备不存在").with("VoiceKey", "").with("VoiceValue", names);
        names.addAll(cat.types.get(type).voiceNames);
        if (on != null) {
            // Names already used on the gateway are left out, so a spoken name picks one loop.
            for (Device d : on.devices) {
                names.remove(d.deviceName);
                for (Loop l : d.loops) names.remove(l.loopName);
            }
        }
        return ok("获取成功").with("VoiceKey", type).with("VoiceValue", names);
    }

    private Map<String, Object> manualList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Type> e : cat.types.entrySet()) {
            if (!Files.isRegularFile(manualFile(e.getKey() + ".png"))) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("deviceType", e.getKey());
            m.put("deviceName", e.getValue().deviceName);
            m.put("shrinkUrl", MANUAL_URL + e.getKey() + ".png");
            list.add(m);
        }
        return ok("获取成功").with("ShrinkData", list);
    }

    private Map<String, Object> manualPages(Map<String, String> q) {
        String type = arg(q, "deviceType").toUpperCase();
        Type t = cat.types.get(type);
        if (t == null || !Files.isRegularFile(manualFile(type + ".png"))) return fail("没有该设备的说明书").with("deviceType", type);
        List<Map<String, Object>> pages = new ArrayList<>();
        for (String file : new String[]{type + ".png", "common.png"}) {
            Path p = manualFile(file);
            if (!Files.isRegularFile(p)) continue;
            int[] size = pngSize(p);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("sort", "" + (pages.size() + 1));
            m.put("instructionsUrl", MANUAL_URL + file);
            m.put("wide", "" + size[0]);
            m.put("high", "" + size[1]);
            pages.add(m);
        }
        return ok(t.deviceName).with("deviceType", type).with("InstructionsData", pages);
    }

    private static Path manualFile(String file) {
        return Paths.get(CloudServer.dataDir(), "manual", file);
    }

    private static int[] pngSize(Path p) {
        try {
            byte[] b = Files.readAllBytes(p);
            java.nio.ByteBuffer buf = java.nio.ByteBuffer.wrap(b, 16, 8);
            return new int[]{buf.getInt(), buf.getInt()};
        } catch (Exception e) {
            return new int[]{0, 0};
        }
    }

    private static byte[] manualImage(String file) throws Exception {
        if (!file.matches("[A-Za-z0-9_-]+\\.png")) return null;
        Path p = manualFile(file);
        return Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
    }

    // ---- helpers ----

    /** A reply map; every value the app reads is a string (gson would turn numbers into Double). */
    static class Reply extends LinkedHashMap<String, Object> {
        Reply(String stat, String message) {
            put("stat", stat);
            put("stateMessage", message);
        }

        Reply with(String key, Object value) {
            put(key, value);
            return this;
        }
    }

    static Reply ok(String message) {
        return new Reply("03", message);
    }

    static Reply fail(String message) {
        return new Reply("04", message);
    }

    /** A query value, "" when absent; the app sends a null argument as the text "null". */
    private static String arg(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty() || s.trim().equals("null");
    }

    private static String join(List<String> parts, String sep) {
        StringBuilder b = new StringBuilder();
        for (String p : parts) b.append(b.length() == 0 ? "" : sep).append(p);
        return b.toString();
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** As the app hashes a password: upper-case hex MD5 of its bytes. */
    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02X", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
