/*
 * Shows a swipeable list of sixteen placeholder devices, each with a swipe-out delete button, plus
 * an edit toggle and a button that opens the QR capture screen. onCreate binds the views before
 * building data, because initData needs lvAddDevice and the adapter. The activity and
 * DeviceItemAdapter share one list. Deletes and del-flag changes edit that list in place and then
 * call notifyDataSetChanged to redraw it. The toggle's label text holds the edit-mode state.
 */
package com.zendania.xjkb;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dtr.zxing.activity.CaptureActivity;
import com.zendania.xjkb.adapter.DeviceItemAdapter;
import com.zendania.xjkb.bean.DeviceManagerBean;
import com.zendania.xjkb.lv.utils.SwipeMenu;
import com.zendania.xjkb.lv.utils.SwipeMenuCreator;
import com.zendania.xjkb.lv.utils.SwipeMenuItem;
import com.zendania.xjkb.lv.utils.SwipeMenuListView;

import java.util.ArrayList;

public class DeviceManagerActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private SwipeMenuListView lvAddDevice;
    private TextView managerTv;
    /**
     * Backing list handed to DeviceItemAdapter; it is only changed in place, so the adapter keeps
     * seeing the same instance.
     */
    private ArrayList<DeviceManagerBean> list = new ArrayList<>();
    private SwipeMenuCreator swipeMenuCreator;
    private DeviceItemAdapter itemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manager);
        initView();
        initData();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("设备管理");
        ivBack.setOnClickListener(this);
        lvAddDevice = (SwipeMenuListView) findViewById(R.id.lv_add_device);
        Button addBtn = (Button) findViewById(R.id.btn_add_device);
        addBtn.setOnClickListener(this);
        managerTv = (TextView) findViewById(R.id.devicemana_manager_tv);
        managerTv.setOnClickListener(this);
    }


    private void initData() {

        // Placeholder data: sixteen entries named 设备0 through 设备15, all starting with del false.
        for (int i = 0; i < 16; i++) {
            DeviceManagerBean d = new DeviceManagerBean();
            d.setDel(false);
            d.setName("设备" + i);
            list.add(d);
        }
        itemAdapter = new DeviceItemAdapter(list, this);
        // Must run before setMenuCreator, since swipeMenuCreator is null until initSwipe assigns
        // it.
        initSwipe();
        lvAddDevice.setMenuCreator(swipeMenuCreator);
        lvAddDevice.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
               // position indexes list directly; removing then notifying shifts later rows up,
               // e.g. deleting position 3 of 16 leaves 15 rows with 设备4 now at position 3.
               list.remove(position);
                itemAdapter.notifyDataSetChanged();
                Log.e("DeviceManagerActivity", "++++++++++");
                return false;
            }
        });
        lvAddDevice.setAdapter(itemAdapter);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_add_device:
                startActivity(new Intent(this, CaptureActivity.class));
                break;
            case R.id.devicemana_manager_tv:
                // Edit mode is read from the label: "编辑" means not editing, so this branch
                // switches to "完成", enables touch on the list and marks every bean del true; any
                // other label reverses all three.
                if (managerTv.getText().toString().equals("编辑")) {
                    managerTv.setText("完成");
                    lvAddDevice.setIsTouch(true);
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setDel(true);
                    }
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setDel(false);
                    }
                    managerTv.setText("编辑");
                    lvAddDevice.setIsTouch(false);
                }
                // One refresh after either branch so every row redraws with its new del flag.
                itemAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void initSwipe() {
        swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Built once per menu; each row gets one white-titled "删除" item on a del_red
                // background, and its click is handled by the listener set in initData.
                SwipeMenuItem swipeMenuItem = new SwipeMenuItem(DeviceManagerActivity.this);
                swipeMenuItem.setWidth(300);
                swipeMenuItem.setTitle("删除");
                swipeMenuItem.setTitleSize(14);
                swipeMenuItem.setTitleColor(Color.WHITE);
                swipeMenuItem.setBackground(R.color.del_red);
                menu.addMenuItem(swipeMenuItem);

            }
        };
    }
}
