/*
 * Sends air-conditioner commands and status queries for the current gateway over HTTP and reports
 * the outcome to a view. updateStatus packs mode, sweep and temperature into a short hex command
 * string and hands it to action, which issues an asynchronous GET and, when the server answers
 * with stat "03", calls the view method that matches the which code. getStatus asks for the device
 * state and decodes the first two hex bytes of loopstar back into the mode and sweep constants and
 * a temperature. setAirConditionView must be called before action or getStatus, since both call
 * the view at once; the single shared instance holds one view at a time.
 */
package com.zalvavel.smarthome.implement;

import com.zalvavel.smarthome.listener.AirConditionPresenter;
import com.zalvavel.smarthome.listener.AirConditionView;
import com.zalvavel.smarthome.model.AirConditionBean;
import com.zalvavel.smarthome.model.InitStatusBean;
import com.zalvavel.smarthome.utils.GsonUtils;
import com.zalvavel.smarthome.utils.HttpManager;
import com.zalvavel.smarthome.utils.LoggerUtils;
import com.quamera.wxapi.DataUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class AirConditionImplement implements AirConditionPresenter {
    /**
     * These are the which codes passed to action to pick the success callback; getStatus also
     * passes the mode and sweep codes to updateModeSuccess and updateSweepSuccess. Only their
     * distinctness matters to the switch in action.
     */
    public static final int POWER_ON = 1;
    public static final int POWER_OFF = 2;
    public static final int MODE_COLD = 3;
    public static final int MODE_HOT = 4;
    public static final int MODE_WIND = 5;
    public static final int MODE_AUTO = 6;
    public static final int SWEEP_SMALL = 7;
    public static final int SWEEP_MIDDLE = 8;
    public static final int SWEEP_STRONG = 9;
    public static final int SWEEP_AUTO = 16;
    public static final int TEMPERATURE_UP = 17;
    public static final int TEMPERATURE_DOWN = 18;

    /**
     * Read by the callbacks when the response arrives, not when the request starts, so replacing
     * the view sends results of requests already in flight to the new view.
     */
    private AirConditionView airConditionView;
    private static final String TAG = "AirConditionImplement";
    /**
     * volatile is what makes the double-checked locking in getInstance work, so another thread
     * cannot see a half-built instance.
     */
    private static volatile AirConditionImplement airConditionImplement;

    /**
     * The outer null check skips the lock once the instance exists; the inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static AirConditionImplement getInstance() {
        if (airConditionImplement == null) {
            synchronized (AirConditionImplement.class) {
                if (airConditionImplement == null) {
                    airConditionImplement = new AirConditionImplement();
                }
            }
        }
        return airConditionImplement;
    }

    public void setAirConditionView(AirConditionView airConditionView) {
        this.airConditionView = airConditionView;
    }

    @Override
    public void updateStatus(int mode, int sweep, int temperature, String barCode, int which) {
        StringBuilder builder = new StringBuilder();
        // Modes 0 to 3 send the mode characters 9, A, B and C. Any other mode sends "1", which
        // getStatus cannot map back to a mode.
        switch (mode) {
            case 0:
                builder.append("9");
                break;
            case 1:
                builder.append("A");
                break;
            case 2:
                builder.append("B");
                break;
            case 3:
                builder.append("C");
                break;
            default:
                builder.append("1");
                break;
        }

        // The sweep index does not map to its digit in order: 0 small "3", 1 middle "2", 2 strong
        // "1", 3 auto "4". getStatus reads the digits back the same way.
        switch (sweep) {
            case 0:
                builder.append("3");
                break;
            case 1:
                builder.append("2");
                break;
            case 2:
                builder.append("1");
                break;
            case 3:
                builder.append("4");
                break;
            default:
                break;
        }

        // The command string is mode character, sweep character, temperature in lowercase hex,
        // then "00". Mode 0, sweep 0 and temperature 26 give "9" + "3" + "1a" + "00" = "931a00".
        // A temperature below 16 gives a single hex digit, and a sweep outside 0 to 3 adds no
        // character.
        builder.append(Integer.toHexString(temperature))
                .append("00");

        // The which code passes through unchanged so action can report success to the matching
        // view callback.
        action(barCode, builder.toString(), which);
    }

    @Override
    public void action(String barCode, String actionmark, int which) {
        // showLoad runs on the calling thread; the enqueue callbacks below run on an OkHttp
        // background thread, so the view methods they call must cope with being called off the
        // main thread.
        airConditionView.showLoad("正在执行操作");

        // The token and gateway id are read from DataUtils when the request is built, and barCode
        // and actionmark are appended directly as query values.
        Call call = HttpManager.getInstance().getClient().newCall(
                new Request.Builder().tag(this).get()
                        .header("secretKey", "YOUR_SECRET_KEY")
                        .header("token", DataUtils.token)
                        .url("https://api.smarthome.example:1443/server/ActionAir?barGate=" + DataUtils.getCurGateWay().getGatewayid() + "&barCode=" + barCode + "&actionmark=" + actionmark).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only shows a tip; no other view method, such as controlFailed,
                // is called.
                airConditionView.tip("服务器或网络异常");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success HTTP status reaches no view callback at all; only the close below
                // runs.
                if (response != null && response.isSuccessful()) {
                    // The OkHttp body can be read only once, so the text is kept for both the log
                    // and the parse.
                    String responseBody = response.body().string();
                    LoggerUtils.d(TAG, "onResponse: " + responseBody);
                    AirConditionBean airConditionBean = GsonUtils.getInstance().getGson().fromJson(responseBody, AirConditionBean.class);
                    // The server message is shown on success as well; any other stat goes to
                    // controlFailed with that message and the which code.
                    if (airConditionBean.stat.equals("03")) {
                        airConditionView.tip(airConditionBean.stateMessage);
                        // Both temperature codes share updateTemperature, which takes no value. A
                        // which code with no case here, such as 0 or 10, gets only the tip.
                        switch (which) {
                            case POWER_ON:
                                airConditionView.openSuccess();
                                break;
                            case POWER_OFF:
                                airConditionView.closeSuccess();
                                break;
                            case MODE_COLD:
                                airConditionView.updateModeSuccess(MODE_COLD);
                                break;
                            case MODE_HOT:
                                airConditionView.updateModeSuccess(MODE_HOT);
                                break;
                            case MODE_WIND:
                                airConditionView.updateModeSuccess(MODE_WIND);
                                break;
                            case MODE_AUTO:
                                airConditionView.updateModeSuccess(MODE_AUTO);
                                break;
                            case SWEEP_AUTO:
                                airConditionView.updateSweepSuccess(SWEEP_AUTO);
                                break;
                            case SWEEP_MIDDLE:
                                airConditionView.updateSweepSuccess(SWEEP_MIDDLE);
                                break;
                            case SWEEP_SMALL:
                                airConditionView.updateSweepSuccess(SWEEP_SMALL);
                                break;
                            case SWEEP_STRONG:
                                airConditionView.updateSweepSuccess(SWEEP_STRONG);
                                break;
                            case TEMPERATURE_UP:
                            case TEMPERATURE_DOWN:
                                airConditionView.updateTemperature();
                                break;
                        }
                    } else {
                        airConditionView.controlFailed(airConditionBean.stateMessage, which);
                    }
                }
                // Closing returns the connection to the client; it also runs when the HTTP status
                // was not successful.
                response.close();
            }
        });
    }

    @Override
    public void getStatus(String barCode) {
        airConditionView.showLoad("获取空调状态");
        // Same headers and gateway lookup as action, but the gateway goes in a parameter named
        // gatewayid rather than barGate.
        Call call = HttpManager.getInstance().getClient().newCall(
                new Request.Builder().tag(this).get()
                        .header("secretKey", "YOUR_SECRET_KEY")
                        .header("token", DataUtils.token)
                        .url("https://api.smarthome.example:1443/server/NewSelectDeviceSate?gatewayid=" + DataUtils.getCurGateWay().getGatewayid() + "&barCode=" + barCode).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                airConditionView.tip("服务器或网络异常");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.isSuccessful()) {
                    String responseBody = response.body().string();
                    LoggerUtils.d(TAG, "onResponse: " + responseBody);
                    InitStatusBean initStatusBean = GsonUtils.getInstance().getGson().fromJson(responseBody, InitStatusBean.class);
                    if (initStatusBean.stat.equals("03")) {
                        if (initStatusBean.data != null && initStatusBean.data.size() > 0) {
                            // loopstar: first hex byte holds mode and sweep, second hex byte the temperature
                            String loopstar = initStatusBean.data.get(0).loopstar;
                            // loopstar needs at least four characters. For "931a00", as written by
                            // updateStatus, status is "93" and temperature is "1a".
                            String status = loopstar.substring(0, 2);
                            String temperature = loopstar.substring(2, 4);

                            // Parsed as hex, "93" gives 147, which is at least 0x91 (145), so the
                            // device counts as on. A status beginning with "1", as from
                            // updateStatus's default mode, such as "13" (19), counts as off.
                            int mode = Integer.parseInt(status, 16);
                            LoggerUtils.d(TAG, "onResponse: mode = " + mode);
                            // values below 0x91 mean the air conditioner is off
                            if (mode >= 0x91) {
                                // The first hex digit is the same mode character that updateStatus
                                // writes, so 9, A, B and C map back to mode 0 to 3. Any other
                                // digit falls back to cold.
                                switch (status.substring(0, 1)) {
                                    case "9":
                                        mode = MODE_COLD;
                                        break;
                                    case "A":
                                        mode = MODE_HOT;
                                        break;
                                    case "B":
                                        mode = MODE_WIND;
                                        break;
                                    case "C":
                                        mode = MODE_AUTO;
                                        break;
                                    default:
                                        mode = MODE_COLD;
                                        break;
                                }
                                // mode is reused below to hold the sweep constant, so the mode
                                // value is sent to the view before it is overwritten.
                                airConditionView.updateModeSuccess(mode);

                                // The second digit reverses the sweep encoding in updateStatus:
                                // "3" (sweep 0) is small, "2" is middle, "1" is strong and "4" is
                                // auto. Any other digit falls back to small.
                                switch (status.substring(1, 2)) {
                                    case "1":
                                        mode = SWEEP_STRONG;
                                        break;
                                    case "2":
                                        mode = SWEEP_MIDDLE;
                                        break;
                                    case "3":
                                        mode = SWEEP_SMALL;
                                        break;
                                    case "4":
                                        mode = SWEEP_AUTO;
                                        break;
                                    default:
                                        mode = SWEEP_SMALL;
                                        break;
                                }
                                airConditionView.updateSweepSuccess(mode);
                                // Example: "1a" parses to 26. In the on state the temperature goes
                                // to the view after mode and sweep.
                                airConditionView.getInitStatusIsOpen(Integer.parseInt(temperature, 16));
                            } else {
                                // In the off state only the temperature is reported; mode and
                                // sweep are never sent to the view.
                                airConditionView.getInitStatusIsClose(Integer.parseInt(temperature, 16));
                            }
                        } else {
                            airConditionView.tip("获取状态失败");
                        }

                    } else {
                        // A stat other than "03" and a missing or empty data list give the same
                        // tip.
                        airConditionView.tip("获取状态失败");
                    }
                }
                // Runs after any view calls above, and also when the HTTP status was not
                // successful.
                response.close();

            }
        });
    }

    /**
     * Holds no logic; the view reference and any queued requests are left as they are.
     */
    @Override
    public void release() {

    }
}
