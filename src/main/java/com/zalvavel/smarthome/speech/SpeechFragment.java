/*
 * Runs a voice-command screen whose list first shows sample phrases and then a conversation of
 * recognised speech and server answers. Creating the view builds the adapter and the speech
 * recognizer, applies saved preferences to the recognizer, and at once starts a listening session
 * behind a state dialog. Partial results are gathered by sentence number, and on the last result
 * they are joined, appended to the conversation and sent on a worker thread to the current
 * gateway. Some answers come back through mHandler onto the main thread and are appended as well.
 * The adapter's showType picks which list is drawn: 0 while the dialog is up, 1 after it is
 * dismissed.
 */
package com.zalvavel.smarthome.speech;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.utils.BaseFragment;
import com.quamera.wxapi.DataUtils;
import com.quamera.wxapi.Gateway;
import com.quamera.wxapi.LifeApiBack;
import com.quamera.wxapi.LifeMainApis;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechFragment extends BaseFragment {

    View view;
    private InfosAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Sample phrases, each a map with "text" and "position", drawn while showType is 0.
     */
    private ArrayList<HashMap<String, String>> datasList = new ArrayList<>();
    /**
     * Conversation entries: "position" is "right" for recognised text and server answers and
     * "left" for the entry added on error code 10118. Unlike datasList it is not cleared in
     * initShow, so it outlives a re-created view of the same fragment instance.
     */
    public ArrayList<HashMap<String, String>> mySpeechList = new ArrayList<>();
    private SpeechRecognizer mIat;
    /**
     * Partial results keyed by the result's "sn". Insertion order is kept, so joining the values
     * gives the text in arrival order, for example {1:"A", 2:"B"} gives "AB". A repeated key
     * replaces the text but keeps its first place.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<>();
    private SharedPreferences mSharedPreferences;
    private Toast mToast;
    private String mEngineType = "cloud";
    /**
     * A new dialog is built for each session in startSpeechDialog, and the recognizer callbacks
     * show and dismiss it.
     */
    private SpeechStateDialog dialogAlert;


    /**
     * Only message 7 triggers a refresh. sendcmdtoServer posts it, with the answer, from a worker
     * thread so the answer is added and the adapter notified on the main thread.
     */
    Handler mHandler =new Handler()
    { public void handleMessage(Message msg)
    { super.handleMessage(msg);
        if (msg.what==7)
        {
            mySpeechList.add((HashMap<String, String>) msg.obj);
            adapter.notifyDataSetChanged();
        }

    }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initShow finds the RecyclerView through this field, so it must be set first.
        view = inflater.inflate(R.layout.fragment_speech_list, container, false);
        initShow();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The recognizer is made with the view, and its session ends with it.
        mIat.destroy();
    }

    private void initShow() {
        // A view made again shows the sample phrases once.
        datasList.clear();
        HashMap<String, String> map1 = new HashMap<>();
        map1.put("text", "\"您还可这样对我说\"");
        map1.put("position", "middle");
        datasList.add(map1);
        HashMap<String, String> map = new HashMap<>();
        map.put("text", "\"回家模式\"");
        map.put("position", "middle");
        datasList.add(map);
        HashMap<String, String> map2 = new HashMap<>();
        map2.put("text", "\"离家模式\"");
        map2.put("position", "middle");
        datasList.add(map2);
        HashMap<String, String> map3 = new HashMap<>();
        map3.put("text", "\"打开客厅射灯\"");
        map3.put("position", "middle");
        datasList.add(map3);
        HashMap<String, String> map4 = new HashMap<>();
        map4.put("text", "\"关闭客厅射灯\"");
        map4.put("position", "middle");
        datasList.add(map4);
        HashMap<String, String> map5 = new HashMap<>();
        map5.put("text", "\"打开客厅空调\"");
        map5.put("position", "middle");
        datasList.add(map5);
        HashMap<String, String> map6 = new HashMap<>();
        map6.put("text", "\"关闭客厅空调\"");
        map6.put("position", "middle");
        datasList.add(map6);
        HashMap<String, String> map7 = new HashMap<>();
        map7.put("text", "\"......\"");
        map7.put("position", "middle");
        datasList.add(map7);

        adapter = new InfosAdapter();
        if (mySpeechList.size() > 0) {
            adapter.setShowType(1);
        }
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // mIat, mSharedPreferences and mToast must all exist before showUpdateDialog, because
        // setParam reads the first two and showTip uses the toast.
        mIat = SpeechRecognizer.createRecognizer(getContext(), mInitListener);
        // This preferences file supplies the language, endpoint timeouts and punctuation used by
        // setParam, and each missing key falls back to its default there.
        mSharedPreferences = getActivity().getSharedPreferences("iatsetting", Activity.MODE_PRIVATE);
        mToast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
        showUpdateDialog();
    }

    private void showUpdateDialog() {
        // Parameters are applied before startListening so the session uses the current
        // preferences.
        setParam();
        startSpeechDialog();
        // A new session joins only its own results.
        mIatResults.clear();

        ret = mIat.startListening(mRecognizerListener);
        // A non-zero return means no session started. The dismiss then runs the dialog's dismiss
        // listener, which switches the list to the conversation.
        if (ret != 0) {
            showTip("听写失败,错误码：" + ret);
            dialogAlert.dismiss();
        } else {
            showTip("请开始说话");
        }
    }

    private void startSpeechDialog() {
        // The sample phrases are shown while the dialog is visible.
        adapter.setShowType(0);
        try {
            // The constructor can throw IOException because it loads a GIF from resources.
            dialogAlert = new SpeechStateDialog(getContext());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Every path that ends a session goes through dismiss: a failed start, any recognizer
        // error, and the dialog's own delayed dismiss after speech ends. That makes this listener
        // the place where the conversation becomes visible.
        dialogAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                adapter.setShowType(1);
                adapter.notifyDataSetChanged();
            }
        });
        dialogAlert.show();
    }

    private void sendcmdtoServer(final String data) {
        // The gateway call runs off the main thread, so its callback posts to mHandler instead of
        // touching the adapter.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gateway curGateWay = DataUtils.getCurGateWay();
                // An account without a gateway has nothing to command.
                if (curGateWay == null) return;
                // Sends the login token, the joined recognised text, and the current gateway's id
                // and bar gate.
                LifeMainApis.instanceLifeMainApis().doSpeechController(null, null, DataUtils.token, data, curGateWay.getGatewayid(), curGateWay.getBarGate(), new LifeApiBack() {
                    @Override
                    public void responseString(String s, HashMap<String, Object> info) {
                        // Only answers whose "stat" is "04" or "03" are shown, with their
                        // "stateMessage" as a right-aligned entry. Other answers add nothing.
                        if (info.get("stat").equals("04") || info.get("stat").equals("03")) {
                            HashMap<String, String> entry = new HashMap<>();
                            entry.put("text", info.get("stateMessage").toString());
                            entry.put("position", "right");
                            mHandler.obtainMessage(7, entry).sendToTarget();
                        }

                    }

                    @Override
                    public void responseException(IOException e) {
                        // A failed request is only logged, and no entry is added.
                        Log.i("responseException", e.toString());

                    }
                });
            }
        }).start();
    }

    private void showTip(final String str) {
        // Reusing one Toast replaces the text of a tip still on screen instead of queuing another.
        mToast.setText(str);
        mToast.show();
    }

    /**
     * Initialisation reports back asynchronously, and only a failure is shown.
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d("InitListener", "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                showTip("初始化失败，错误码：" + code);
            }
        }
    };


    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            showTip("开始说话");
            dialogAlert.show();
        }

        @Override
        public void onError(SpeechError error) {
            // Code 14002 gets an extra hint line. Code 10118 also appends a left-aligned entry,
            // without a notify here, since the dismiss below refreshes the list.
            if (error.getErrorCode() == 14002) {
                showTip(error.getPlainDescription(true) + "\n请确认是否已开通翻译功能");
            } else {
                if (error.getErrorCode() == 10118) {
                    HashMap<String, String> entry = new HashMap<>();
                    entry.put("text", "您没有说话");
                    entry.put("position", "left");
                    mySpeechList.add(entry);
                }
                showTip(error.getPlainDescription(true));
            }
            dialogAlert.dismiss();
        }

        @Override
        public void onEndOfSpeech() {
            showTip("结束说话");
            // The command is sent once the last result has arrived, which may be after this.

            dialogAlert.changeGifImageView(R.drawable.speak_animation_02);

        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.d("onResult", results.getResultString());
            // Every result, including the last, is stored before the isLast check, so the join
            // below includes it.
            printResult(results);

            if (isLast) {
                Message message = Message.obtain();
                message.what = 1;
                mHandler.sendMessageDelayed(message, 100);
                // Joins in the map's insertion order.
                StringBuffer resultBuffer = new StringBuffer();
                for (String key : mIatResults.keySet()) {
                    resultBuffer.append(mIatResults.get(key));
                }
                Log.d("resultBuffer--> ", resultBuffer.toString());
                // An empty join adds no entry and sends nothing.
                if (resultBuffer.toString().length() > 0) {
                    HashMap<String, String> entry = new HashMap<>();
                    entry.put("text", resultBuffer.toString());
                    entry.put("position", "right");
                    // The entry appears at the next notifyDataSetChanged, from the dismiss
                    // listener or from a server answer.
                    mySpeechList.add(entry);
                    sendcmdtoServer(resultBuffer.toString());
                }
            }
        }


        public void onVolumeChanged(int volume, byte[] data) {
            Log.d("onVolumeChanged", "返回音频数据：" + data.length);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    private void printResult(RecognizerResult results) {
        String text = JsonParser.parseIatResult(results.getResultString());
        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // optString does not throw when "sn" is absent. If parsing fails, sn stays null and
            // the text is still stored under the null key.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mIatResults.put(sn, text);
    }


    public void setParam() {
        mIat.setParameter(SpeechConstant.PARAMS, null);
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
        String lag = mSharedPreferences.getString("iat_language_preference",
                "mandarin");
        // "en_us" selects English with no accent. Any other value, "mandarin" by default, selects
        // Chinese and is passed as the accent.
        if (lag.equals("en_us")) {
            mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
            mIat.setParameter(SpeechConstant.ACCENT, null);
        } else {
            mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            mIat.setParameter(SpeechConstant.ACCENT, lag);
        }
        // Front and back endpoint timeouts are read as strings, with defaults "5000" and "3000".
        mIat.setParameter(SpeechConstant.VAD_BOS, mSharedPreferences.getString("iat_vadbos_preference", "5000"));
        mIat.setParameter(SpeechConstant.VAD_EOS, mSharedPreferences.getString("iat_vadeos_preference", "3000"));
        mIat.setParameter(SpeechConstant.ASR_PTT, mSharedPreferences.getString("iat_punc_preference", "1"));
        mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // Every session records to this same path under external storage.
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    /**
     * Holds the return of startListening, where only 0 counts as started.
     */
    int ret = 0;

    /**
     * getItemCount and onBindViewHolder both choose their list from showType, so the two stay in
     * step. Every showType change must be followed by notifyDataSetChanged before the list is
     * drawn again.
     */
    class InfosAdapter extends RecyclerView.Adapter<InfosAdapter.MyViewHolder> {
        private int showType = 0;

        public void setShowType(int type) {
            this.showType = type;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_infos, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Sample phrases are always centred, and their "position" is ignored.
            if (showType == 0) {
                HashMap<String, String> map = datasList.get(position);
                holder.info.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                holder.info.setText(map.get("text"));
            } else {
                HashMap<String, String> entry = mySpeechList.get(position);
                // "right" aligns to the end, and any other position aligns to the start.
                if (entry.get("position").equals("right")) {
                    holder.info.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                } else {
                    holder.info.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                }

                holder.info.setText(entry.get("text"));
            }
        }

        @Override
        public int getItemCount() {
            if (showType == 1) {
                return mySpeechList == null ? 0 : mySpeechList.size();
            } else {
                return datasList == null ? 0 : datasList.size();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the single item_infos layout.
            return super.getItemViewType(position);
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView info;

            MyViewHolder(View view) {
                super(view);
                // Lets the autolayout library adjust the inflated row's sizes before the text view
                // is found.
                AutoUtils.autoSize(view);
                info = view.findViewById(R.id.info_text);
            }
        }
    }

}
