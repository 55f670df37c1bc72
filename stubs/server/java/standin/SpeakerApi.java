// Part of the stand-in for the app's cloud API: the voice speaker's configuration. CreateVoiceConfig
// fills the app's template for a speaker and its gateway and keeps the text as a file;
// DownloadVoiceConfig hands that file back.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SpeakerApi implements Api {
    /** File name -> the voice configuration made for it. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    @Override
    public Object handle(String path, Map<String, String> query, String token) {
        switch (path) {
            case "server/CreateVoiceConfig":
                return create(query);
            case "server/DownloadVoiceConfig":
                // An unknown file answers null, which the server sends as 404.
                return files.get(String.valueOf(query.get("fileName")));
            default:
                return null;
        }
    }

    /** gatewayid, barCode (the speaker's) and template -> LeConfigBean {stat, stateMessage, barGate, fileName}. */
    private Map<String, Object> create(Map<String, String> query) {
        String gatewayid = query.get("gatewayid");
        String barCode = query.get("barCode");
        String template = query.get("template");
        if (empty(gatewayid) || empty(barCode) || empty(template)) {
            return CloudServer.fail("gatewayid, barCode and template are needed");
        }
        String fileName = "voice_" + barCode + ".txt";
        String text = template.replace("{barCode}", barCode).replace("{barGate}", gatewayid);
        files.put(fileName, text.getBytes(StandardCharsets.UTF_8));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("stat", "03");
        reply.put("stateMessage", "语音配置已创建");
        reply.put("barGate", gatewayid);
        reply.put("fileName", fileName);
        return reply;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    @Override
    public void reset() {
        files.clear();
    }
}
