/*
 * Drives an air conditioner control screen. A click changes local state (power, mode, wind or
 * temperature), then the whole state and a command code are sent through the shared
 * AirConditionImplement. That instance answers through the AirConditionView callbacks. Each
 * callback posts a message to AirConditionHandler, which dismisses any loading dialog and updates
 * the status panel on the handler's thread. onCreate registers the view and asks for the initial
 * status, onDestroy drops queued messages and releases the implementation, and controlFailed rolls
 * back the local change that was sent.
 */
package com.zalvavel.smarthome.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.implement.AirConditionImplement;
import com.zalvavel.smarthome.listener.AirConditionView;
import com.zalvavel.smarthome.utils.LoadingView;
import com.zalvavel.smarthome.utils.LoggerUtils;

import java.lang.ref.WeakReference;

public class AirConditionActivity extends AppCompatActivity implements AirConditionView
{
    private static final String TAG = "AirConditionActivity";
    /**
     * Handler message codes: each AirConditionView callback posts one of these, and handleMessage
     * switches on it.
     */
    public static final int MSG_TO_TOAST = 0X01;
    public static final int CREATE_LOAD = 0X02;
    public static final int UPDATE_MODE = 0X03;
    public static final int UPDATE_SWEEP = 0X04;
    public static final int UPDATE_TEMPERATURE = 0X05;
    public static final int OPEN_SUCCESS = 0X06;
    public static final int CLOSE_SUCCESS = 0X07;
    /**
     * 调节空调所属层次
     */
    @BindView(R.id.onLayout)
    LinearLayout onLayout;

    /**
     * 返回键
     */
    @BindView(R.id.back)
    ImageView back;
    /**
     * 顶部title
     */
    @BindView(R.id.title)
    TextView title;

    /**
     * 风力：小风
     */
    @BindView(R.id.btn_win_small)
    Button btnWinSmall;

    /**
     * 风力：中风
     */
    @BindView(R.id.btn_win_middle)
    Button btnWinMiddle;
    /**
     * 风力：大风
     */
    @BindView(R.id.btn_win_big)
    Button btnWinBig;

    /**
     * 风力：自动
     */
    @BindView(R.id.btn_win_auto)
    Button btnWinAuto;

    /**
     * 打开/关闭电源
     */
    @BindView(R.id.btn_mode_power)
    ImageButton btnModePower;
    /**
     * 自动模式
     */
    @BindView(R.id.btn_mode_auto)
    Button btnModeAuto;
    /**
     * 制冷模式
     */
    @BindView(R.id.btn_mode_cool)
    Button btnModeCool;
    /**
     * 制热模式
     */
    @BindView(R.id.btn_mode_hot)
    Button btnModeHot;
    /**
     * 新风模式
     */
    @BindView(R.id.btn_mode_win)
    Button btnModeWin;

    /**
     * 温度减
     */
    @BindView(R.id.btn_mode_minus)
    Button btnModeMinus;

    /**
     * 温度加
     */
    @BindView(R.id.btn_mode_plus)
    Button btnModePlus;
    /**
     * 温度值
     */
    @BindView(R.id.currentTemperature)
    TextView currentTemperatureView;

    @BindView(R.id.showTemperature)
    TextView showTemperature;

    @BindView(R.id.showMode)
    TextView showMode;

    @BindView(R.id.showSweep)
    TextView showSweep;

    @BindView(R.id.showContent)
    LinearLayout showContent;

    /**
     * Mode as set by clicks: 0 cool, 1 heat, 2 fresh air, 3 auto, and 4 after a power-off click;
     * UPDATE_MODE also rewrites it from the device's reply.
     */
    private int currentMode = 0;
    /**
     * Wind speed as set by clicks: 0 small, 1 middle, 2 big, 3 auto.
     */
    private int currentSweep = 0;
    /**
     * The mode before a power-off click, given back to currentMode when the power-off fails.
     */
    private int modeBeforeOff = 0;
    /**
     * Starts at 26; the plus and minus clicks keep it within 16 to 30, and an initial status that
     * reports the unit on replaces it.
     */
    private int currentTemperature = 26;
    /**
     * The command code sent to updateStatus and echoed back as what in controlFailed. The codes
     * are 1 on, 2 off, 3 to 6 mode, 7, 8, 9 and 16 wind, 17 and 18 temperature up and down, and -1
     * back or nothing to send.
     */
    private int currentWhich;//状态标志
    /**
     * Whether the unit is treated as on; it decides whether clicks other than power are sent.
     */
    private boolean isOpen = false;
    /**
     * Taken from the "device" intent extra and passed with every status and control request.
     */
    private String barcode; //设备条码
    private AirConditionImplement airConditionImplement;
    private AirConditionHandler airConditionHandler;


    /**
     * Every click first sets local state and currentWhich in the switch; the block after the
     * switch then decides whether to show the tip, send the request or do nothing.
     */
    @OnClick({R.id.back, R.id.btn_win_small, R.id.btn_win_middle, R.id.btn_win_big, R.id.btn_win_auto,
            R.id.btn_mode_power, R.id.btn_mode_cool, R.id.btn_mode_hot, R.id.btn_mode_auto, R.id.btn_mode_win, R.id
            .btn_mode_plus, R.id.btn_mode_minus})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // 返回键
            case R.id.back:
                finish();
                // finish only schedules the close, so the code after the switch still runs; -1
                // keeps it from sending anything.
                currentWhich = -1;
                break;

            //风速：小风
            case R.id.btn_win_small:
                currentSweep = 0;
                currentWhich = AirConditionImplement.SWEEP_SMALL;
                break;
            //风速：中风
            case R.id.btn_win_middle:
                currentSweep = 1;
                currentWhich = AirConditionImplement.SWEEP_MIDDLE;
                break;
            //风速：大风
            case R.id.btn_win_big:
                currentSweep = 2;
                currentWhich = AirConditionImplement.SWEEP_STRONG;
                break;
            // 风速：自动
            case R.id.btn_win_auto:
                currentSweep = 3;
                currentWhich = AirConditionImplement.SWEEP_AUTO;
                break;
            //关闭/打开电源
            case R.id.btn_mode_power:

                // isOpen is flipped before the check below. A power-on click therefore passes as
                // open and is sent, and a power-off click is let through by its own code.
                if (isOpen) {//关机操作
                    isOpen = false;
                    // The mode is saved so controlFailed can put it back if the power-off fails; 4
                    // lies outside the 0 to 3 range the other mode clicks use.
                    modeBeforeOff = currentMode;
                    currentMode = 4;
                    currentWhich = AirConditionImplement.POWER_OFF;
                } else {//开机
                    isOpen = true;
                    // Power-on resets the mode to 0, the same value the cool click uses.
                    currentMode = 0;
                    currentWhich = AirConditionImplement.POWER_ON;
                }
                break;
            //状态：制冷
            case R.id.btn_mode_cool:
                currentMode = 0;
                currentWhich = AirConditionImplement.MODE_COLD;
                break;
            //状态：制热
            case R.id.btn_mode_hot:
                currentMode = 1;
                currentWhich = AirConditionImplement.MODE_HOT;
                break;
            //状态：自动
            case R.id.btn_mode_auto:
                currentMode = 3;
                currentWhich = AirConditionImplement.MODE_AUTO;
                break;
            //状态：新风
            case R.id.btn_mode_win:
                currentMode = 2;
                currentWhich = AirConditionImplement.MODE_WIND;
                break;
            //温度+
            case R.id.btn_mode_plus:
                // When power is off the code stays 17 and the tip below shows; at the limit it is
                // -1 and nothing is sent.
                currentWhich = isOpen ? -1 : AirConditionImplement.TEMPERATURE_UP;
                // For example, with the unit on at 26 the value becomes 27 and TEMPERATURE_UP is
                // sent; on at 30 the code stays -1 and nothing is sent.
                if (isOpen)//关机状态时不可操作
                    if (currentTemperature < 30) {
                        currentTemperature = currentTemperature + 1;
                        currentWhich = AirConditionImplement.TEMPERATURE_UP;
                    }
                break;
            //温度-
            case R.id.btn_mode_minus:
                currentWhich = isOpen ? -1 : AirConditionImplement.TEMPERATURE_DOWN;
                if (isOpen)//关机状态时不可操作
                    if (currentTemperature > 16) {
                        currentTemperature = currentTemperature - 1;
                        currentWhich = AirConditionImplement.TEMPERATURE_DOWN;
                    }
                break;
        }

        // The tip is shown when the unit is off, unless this click is the power-off (code 2) or
        // sends nothing (-1). Otherwise every click sends the full state plus the code.
        if (!(isOpen || currentWhich == AirConditionImplement.POWER_OFF || currentWhich == -1))//关机状态时不可操作
        {
            tip("请先开机哦");
        } else {
            // The local temperature has already changed by this point, so a failure reported later
            // has to undo it in controlFailed.
            if (currentWhich != -1)
                airConditionImplement.updateStatus(currentMode, currentSweep, currentTemperature, barcode, currentWhich);
        }

    }

    /**
     * The order matters: views are bound before the title is set, and the view and handler are in
     * place before getStatus, because its callbacks post to the handler and are dropped while it
     * is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aircondition);
        ButterKnife.bind(this);
        barcode = getIntent().getStringExtra("device");
        title.setText("空调控制");
        // The null checks let a second onCreate on the same object reuse the existing
        // implementation and handler.
        if (airConditionImplement == null) {
            airConditionImplement = AirConditionImplement.getInstance();
            airConditionImplement.setAirConditionView(this);
        }
        if (airConditionHandler == null) {
            airConditionHandler = new AirConditionHandler(this);
        }
        airConditionImplement.getStatus(barcode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message. Clearing the field then turns later
        // callbacks from the implementation into no-ops, since each callback checks it for null.
        if (airConditionHandler != null) {
            airConditionHandler.removeCallbacksAndMessages(null);
            airConditionHandler = null;
        }

        if (airConditionImplement != null) {
            airConditionImplement.release();
            airConditionImplement = null;
        }
    }

    @Override
    public void tip(String msg) {
        if (airConditionHandler != null) {
            airConditionHandler.obtainMessage(MSG_TO_TOAST, msg).sendToTarget();
        }
    }

    @Override
    public void showLoad(String tip) {
        if (airConditionHandler != null) {
            airConditionHandler.obtainMessage(CREATE_LOAD, tip).sendToTarget();
        }
    }

    @Override
    public void openSuccess() {
        if (airConditionHandler != null) {
            airConditionHandler.obtainMessage(OPEN_SUCCESS).sendToTarget();
        }
    }

    @Override
    public void closeSuccess() {
        if (airConditionHandler != null) {
            airConditionHandler.obtainMessage(CLOSE_SUCCESS).sendToTarget();
        }
    }

    @Override
    public void updateModeSuccess(int mode) {
        if (airConditionHandler != null) {
            airConditionHandler.obtainMessage(UPDATE_MODE, mode).sendToTarget();
        }
    }

    @Override
    public void updateSweepSuccess(int sweep) {
        if (airConditionHandler != null) {
            airConditionHandler.obtainMessage(UPDATE_SWEEP, sweep).sendToTarget();
        }
    }

    @Override
    public void updateTemperature() {
        if (airConditionHandler != null) {
            airConditionHandler.obtainMessage(UPDATE_TEMPERATURE).sendToTarget();
        }
    }

    @Override
    public void controlFailed(String msg, int what) {
        tip(msg);
        //若改变温度失败则在当前基础上恢复原样
        if (what == AirConditionImplement.TEMPERATURE_UP && currentTemperature > 16) {
            currentTemperature = currentTemperature - 1;
        } else if (what == AirConditionImplement.TEMPERATURE_DOWN && currentTemperature < 30) {
            //若改变温度失败则在当前基础上恢复原样
            currentTemperature = currentTemperature + 1;
        } else if (what == AirConditionImplement.POWER_OFF) {//试图关闭空调
            // After a failed power-off the flag and the mode are restored and the status panel
            // stays shown.
            isOpen = true; //重新置为打开
            currentMode = modeBeforeOff;
            // Posts OPEN_SUCCESS so the status panel stays visible, as it was before the power-off
            // click.
            openSuccess();
        } else if (what == AirConditionImplement.POWER_ON) {//试图打开空调
            // Only the flag is restored here; currentMode keeps the 0 that the power-on click set.
            isOpen = false; //重新置为关闭
        }
    }

    @Override
    public void getInitStatusIsOpen(int temperature) {
        isOpen = true;
        openSuccess();
        currentTemperature = temperature;
        updateTemperature();
    }

    @Override
    public void getInitStatusIsClose(int temperature) {
        isOpen = false;
        closeSuccess();
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a destroyed activity
     * reachable; once the activity is collected, each message is ignored.
     */
    static class AirConditionHandler extends Handler
    {
        WeakReference<AirConditionActivity> weakReference;

        public AirConditionHandler(AirConditionActivity airConditionActivity)
        {
            weakReference = new WeakReference<>(airConditionActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            AirConditionActivity activity = weakReference.get();
            if (activity != null) {
                // Every message first dismisses and releases any loading view, so a loading dialog
                // lasts only until the next message arrives.
                if (activity.loadingView != null) {
                    activity.loadingView.dismiss();
                    activity.loadingView.release();
                    activity.loadingView = null;
                    LoggerUtils.d(TAG, "handleMessage: 销毁loading");
                }
                switch (msg.what) {
                    case MSG_TO_TOAST:
                        Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    case CREATE_LOAD:
                        // After the step above, loadingView is always null here, so each
                        // CREATE_LOAD builds a new LoadingView with the posted text.
                        if (activity.loadingView == null)
                            activity.loadingView = new LoadingView(activity, (String) msg.obj);
                        activity.loadingView.show();
                        break;
                    case UPDATE_MODE:
                        // The first mode, wind or temperature update makes the hidden panel
                        // visible.
                        if (activity.showContent.getVisibility() == View.GONE)
                            activity.showContent.setVisibility(View.VISIBLE);
                        int mode = (int) msg.obj;
                        // The device's mode code is turned back into the local index, so MODE_COLD
                        // gives 0 and the later codes count up from there.
                        activity.currentMode = mode - AirConditionImplement.MODE_COLD; // 3..6 -> currentMode 0 cool, 1 heat, 2 fresh air, 3 auto
                        StringBuilder sb = new StringBuilder();
                        if (mode == AirConditionImplement.MODE_AUTO) {//自动
                            sb.append("自动");
                        } else if (mode == AirConditionImplement.MODE_COLD) {//制冷
                            sb.append("制冷");
                        } else if (mode == AirConditionImplement.MODE_HOT) {//制热
                            sb.append("制热");
                        } else {//新风
                            sb.append("新风");
                        }
                        activity.showMode.setText("当前模式:" + sb.toString());
                        break;

                    case UPDATE_SWEEP:
                        if (activity.showContent.getVisibility() == View.GONE)
                            activity.showContent.setVisibility(View.VISIBLE);
                        int sweep = (int) msg.obj;
                        // The auto code is not next to the others, so it maps straight to 3. The
                        // rest subtract SWEEP_SMALL; for example, code 8 minus 7 gives 1, middle.
                        activity.currentSweep = sweep == AirConditionImplement.SWEEP_AUTO ? 3 : sweep - AirConditionImplement.SWEEP_SMALL; // 7, 8, 9, 16 -> currentSweep 0..3
                        StringBuilder sb1 = new StringBuilder();
                        if (sweep == AirConditionImplement.SWEEP_AUTO) {//自动
                            sb1.append("自动");
                        } else if (sweep == AirConditionImplement.SWEEP_MIDDLE) {//中风
                            sb1.append("中风");
                        } else if (sweep == AirConditionImplement.SWEEP_SMALL) {//低风
                            sb1.append("低风");
                        } else {//大风
                            sb1.append("高风");
                        }
                        activity.showSweep.setText("当前风速:" + sb1.toString());
                        break;

                    case UPDATE_TEMPERATURE:
                        if (activity.showContent.getVisibility() == View.GONE)
                            activity.showContent.setVisibility(View.VISIBLE);
                        // The payload is ignored and the activity's current value is shown, so
                        // callers must update the field before posting.
                        activity.showTemperature.setText(activity.currentTemperature + "℃");
                        break;

                    case OPEN_SUCCESS:
                        if (activity.showContent.getVisibility() == View.GONE)
                            activity.showContent.setVisibility(View.VISIBLE);
                        break;

                    case CLOSE_SUCCESS:
                        // Hides the panel only if it is showing; mode, wind and temperature texts
                        // keep their last values.
                        if (activity.showContent.getVisibility() == View.VISIBLE)
                            activity.showContent.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    /**
     * Owned by the handler: CREATE_LOAD creates it, and the next message dismisses and releases
     * it.
     */
    private LoadingView loadingView;
}
