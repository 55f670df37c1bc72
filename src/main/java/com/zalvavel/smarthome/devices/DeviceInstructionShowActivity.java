/*
 * Shows one device's instruction images as a scrolling list. It reads the
 * DeviceInstructionImageBean passed as the serializable extra "imageList" and puts its
 * stateMessage, which the fragment fills with the device name, in the title. It hands
 * InstructionsData to ImageAdapter, which loads each instructionsUrl with Picasso. The back button
 * just finishes the activity.
 */
package com.zalvavel.smarthome.devices;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.model.DeviceInstructionImageBean;
import com.squareup.picasso.Picasso;

import java.util.List;

@SuppressLint("LongLogTag")
public class DeviceInstructionShowActivity extends Activity {

    private static final String TAG = "DeviceInstructionShowActivity";
    //要显示的图片列表
    public ListView imageShowListView;
    //显示图片所对应的设备名称
    public TextView showDeviceName;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_instruction_show);

        // Views are looked up first because initData writes into them; without the extra the
        // screen stays empty apart from the back button.
        initView();

        DeviceInstructionImageBean beans = (DeviceInstructionImageBean) getIntent().getSerializableExtra("imageList");
        if(beans!=null){
            initData(beans);
        }
    }

    private void initData(DeviceInstructionImageBean beans){
        if(beans!=null){
            showDeviceName.setText(beans.stateMessage);
            imageShowListView.setAdapter(new ImageAdapter(beans.InstructionsData));
        }
    }

    private void initView(){
        imageShowListView = findViewById(R.id.imageShowListView);
        showDeviceName = findViewById(R.id.showDeviceName);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Adapter over the image entries, one ImageView row per entry; the item id is just the
     * position.
     */
    class ImageAdapter extends BaseAdapter{

        public List<DeviceInstructionImageBean.InstructionsDataBean> beans;

        public ImageAdapter(List<DeviceInstructionImageBean.InstructionsDataBean> beans){
            this.beans = beans;
        }

        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public Object getItem(int position) {
            return beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row stores its holder as the view tag, and a reused row
            // gets it back from there.
            if(convertView==null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(DeviceInstructionShowActivity.this).inflate(R.layout.item_device_instruction_show,null);
                holder.deviceImageShow = convertView.findViewById(R.id.deviceImageShow);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            // Picasso loads asynchronously; on a recycled row it replaces the earlier request for
            // the same ImageView, so an old image does not land in the wrong row.
            Picasso.with(DeviceInstructionShowActivity.this).load(beans.get(position).instructionsUrl).into(holder.deviceImageShow);

            return convertView;
        }

        class ViewHolder{
            public ImageView deviceImageShow;
        }
    }
}
