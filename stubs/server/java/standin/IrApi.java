// Part of the stand-in for the app's cloud API: the IR blaster's remotes (/api/...), computed from
// the catalogue in <standin.data>/ir.json and the remotes saved per blaster (its bar code).
package standin;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.CoreApi.fail;
import static standin.CoreApi.ok;

public class IrApi implements Api {
    static class Brand {
        String controllerType, brandID, brandName;
        List<String> rids;
    }

    static class Catalogue {
        List<Brand> brands;
        Map<String, List<String>> keys;
        Map<String, List<String>> ac;
        Map<String, String> newAc;
        List<Map<String, String>> seed;
    }

    private static final String[] AC = {"powerState", "modelType", "windSpeed", "temp"};

    private Catalogue cat;
    /** Blaster bar code -> its saved remotes (controllerType, controllerNumber, controllerName, remoteId, and the AC state). */
    private final Map<String, List<Map<String, String>>> remotes = new HashMap<>();

    public IrApi() {
        reset();
    }

    @Override
    public synchronized void reset() {
        try (Reader r = new InputStreamReader(Files.newInputStream(
                Paths.get(CloudServer.dataDir(), "ir.json")), StandardCharsets.UTF_8)) {
            cat = new Gson().fromJson(r, Catalogue.class);
        } catch (Exception e) {
            throw new IllegalStateException("ir.json: " + e, e);
        }
        remotes.clear();
        for (Map<String, String> s : cat.seed) {
            Map<String, String> remote = new HashMap<>();
            if ("5".equals(s.get("controllerType"))) remote.putAll(cat.newAc);
            remote.putAll(s);
            remote.remove("deviceCode");
            remotesOf(s.get("deviceCode")).add(remote);
        }
    }

    @Override
    public synchronized Object handle(String path, Map<String, String> query, String token) throws Exception {
        if (!path.startsWith("api/")) return null;
        String deviceCode = query.get("deviceCode");
        String denied = blank(deviceCode) ? null : denied(token, deviceCode);
        if (denied != null) return fail(denied).with("powerState", ""); // powerState: see SelectControllerState
        switch (path.substring(4)) {
            case "GetAllController": {
                if (blank(deviceCode)) return fail("设备编码为空");
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> remote : remotesOf(deviceCode)) {
                    Map<String, String> row = new LinkedHashMap<>();
                    row.put("controllerType", remote.get("controllerType"));
                    row.put("controllerNumber", remote.get("controllerNumber"));
                    row.put("controllerName", remote.get("controllerName"));
                    list.add(row);
                }
                return ok("获取成功").with("remoteControl", list);
            }
            case "UpdateControllerName": {
                Map<String, String> remote = remote(deviceCode, query.get("controllerNumber"));
                if (remote == null) return fail("遥控器不存在");
                if (blank(query.get("controllerName"))) return fail("名称不能为空");
                remote.put("controllerName", query.get("controllerName").trim());
                return ok("名称已修改");
            }
            case "DeleteController": {
                Map<String, String> remote = remote(deviceCode, query.get("controllerNumber"));
                if (remote == null) return fail("遥控器不存在");
                remotesOf(deviceCode).remove(remote);
                return ok("遥控器已删除");
            }
            case "GetAllBrandList": {
                if (blank(deviceCode)) return fail("设备编码为空");
                List<Map<String, String>> list = new ArrayList<>();
                for (Brand b : cat.brands) {
                    if (!b.controllerType.equals(query.get("controllerType"))) continue;
                    Map<String, String> row = new LinkedHashMap<>();
                    row.put("brandID", b.brandID);
                    row.put("brandName", b.brandName);
                    list.add(row);
                }
                if (list.isEmpty()) return fail("不支持的遥控器类型");
                return ok("获取成功").with("brandList", list);
            }
            case "SelectRidsByControllerType": {
                if (blank(deviceCode)) return fail("设备编码为空");
                for (Brand b : cat.brands) {
                    if (b.controllerType.equals(query.get("controllerType")) && b.brandID.equals(query.get("brandID"))) {
                        Map<String, Object> result = new HashMap<>();
                        result.put("rids", b.rids);
                        return ok("获取成功").with("result", result);
                    }
                }
                return fail("没有该品牌的遥控码");
            }
            case "TestPowerSupply": {
                if (blank(deviceCode)) return fail("设备编码为空");
                if (!isCodeSet(query.get("controllerType"), query.get("remoteId"))) return fail("遥控码不存在");
                return ok("红外已发出");
            }
            case "SaveController": {
                if (blank(deviceCode)) return fail("设备编码为空");
                String type = query.get("controllerType");
                if (!isCodeSet(type, query.get("remoteId"))) return fail("遥控码不存在");
                if (blank(query.get("controllerName"))) return fail("名称不能为空");
                int number = 0;
                for (Map<String, String> r : remotesOf(deviceCode)) {
                    number = Math.max(number, Integer.parseInt(r.get("controllerNumber")));
                }
                Map<String, String> remote = new HashMap<>();
                if (type.equals("5")) remote.putAll(cat.newAc);
                remote.put("controllerType", type);
                remote.put("controllerNumber", "" + (number + 1));
                remote.put("controllerName", query.get("controllerName").trim());
                remote.put("remoteId", query.get("remoteId"));
                remotesOf(deviceCode).add(remote);
                return ok("保存成功").with("controllerNumber", remote.get("controllerNumber"));
            }
            case "SelectControllerState": {
                Map<String, String> remote = remote(deviceCode, query.get("controllerNumber"));
                // The app reads powerState before it looks at stat, so a failure carries it too.
                if (remote == null || !remote.get("controllerType").equals("5")) return fail("没有该空调遥控器").with("powerState", "");
                CoreApi.Reply reply = ok("获取成功");
                for (String k : AC) reply.put(k, remote.get(k));
                return reply;
            }
            case "YunActionController": {
                Map<String, String> remote = remote(deviceCode, query.get("controllerNumber"));
                if (remote == null || !remote.get("controllerType").equals("5")) return fail("没有该空调遥控器");
                for (String k : AC) {
                    if (!cat.ac.get(k).contains(query.get(k))) return fail("参数错误: " + k);
                }
                CoreApi.Reply reply = ok("红外已发出");
                for (String k : AC) {
                    remote.put(k, query.get(k));
                    reply.put(k, query.get(k));
                }
                return reply;
            }
            case "YunActionNotController": {
                Map<String, String> remote = remote(deviceCode, query.get("controllerNumber"));
                if (remote == null) return fail("遥控器不存在");
                List<String> keys = cat.keys.get(remote.get("controllerType"));
                if (keys == null || !keys.contains(query.get("kfid"))) return fail("不支持的按键");
                return ok("红外已发出");
            }
        }
        return null;
    }

    /** Why the login token's account may not use the blaster, or null: it must be one of the account's (as its gateway list shows). */
    private static String denied(String token, String deviceCode) throws Exception {
        Map<?, ?> list = (Map<?, ?>) CloudServer.ask("server/GetGatewayidList", new HashMap<String, String>(), token);
        if (!"03".equals(list.get("stat"))) return "" + list.get("stateMessage");
        for (Object o : (List<?>) list.get("data")) {
            Map<?, ?> e = (Map<?, ?>) o;
            if ("40".equals(e.get("type")) && deviceCode.trim().equalsIgnoreCase("" + e.get("gatewayid"))) return null;
        }
        return "无权操作该红外设备";
    }

    private List<Map<String, String>> remotesOf(String deviceCode) {
        return remotes.computeIfAbsent(deviceCode.trim().toUpperCase(), k -> new ArrayList<>());
    }

    private Map<String, String> remote(String deviceCode, String controllerNumber) {
        if (blank(deviceCode)) return null;
        for (Map<String, String> r : remotesOf(deviceCode)) {
            if (r.get("controllerNumber").equals(controllerNumber)) return r;
        }
        return null;
    }

    private boolean isCodeSet(String controllerType, String remoteId) {
        for (Brand b : cat.brands) {
            if (b.controllerType.equals(controllerType) && b.rids.contains(remoteId)) return true;
        }
        return false;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty() || s.equals("null");
    }
}
