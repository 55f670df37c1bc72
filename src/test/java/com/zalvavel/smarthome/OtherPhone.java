package com.zalvavel.smarthome;

import com.google.gson.Gson;
import com.quamera.wxapi.LifeMainApis;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Another phone logged in to an account, asking the stand-in server what its app would: what others did before a test. */
public final class OtherPhone {
    private String token = "";

    public OtherPhone(String mobi, String pass) throws Exception {
        token = (String) ask("server/NewUserLogin?mobi=" + mobi + "&pass=" + LifeMainApis.MD5(pass) + "&token=").get("token");
    }

    /** The server's reply to the path with its query. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> ask(String pathAndQuery) throws Exception {
        HttpURLConnection request = (HttpURLConnection) new URL(LifeMainApis.baseURL + pathAndQuery).openConnection();
        request.setRequestProperty("token", token);
        try (Reader reply = new InputStreamReader(request.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reply, Map.class);
        }
    }
}
