/*
 * Lists the user's saved addresses and reloads them from the server every time the screen resumes,
 * so changes made in AddAdressActivity show on return. The add text opens AddAdressActivity in
 * create mode. When this screen is started with type 2, tapping a row hands that address back to
 * the caller and closes. Otherwise rows get no click listener here.
 */
package com.zendania.xjkb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.zendania.xjkb.adapter.AddressListAdapter;
import com.zendania.xjkb.bean.ApplicationMessage;
import com.zendania.xjkb.utils.MyXutilCallBack;
import com.zendania.xjkb.utils.ShowLoadDia;
import com.zendania.xjkb.utils.XhttpUtils;
import com.zendania.xjkb.view.MyRelativelayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddressManegeActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private AddressListAdapter adapter;

    /**
     * The same list object the adapter holds. postData refills it in place so the adapter keeps
     * seeing it.
     */
    private List<ApplicationMessage.AppMessage> list = new ArrayList<ApplicationMessage.AppMessage>();

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manege);
        initView();
    }

    private void initView() {
        type = getIntent().getIntExtra("type", 0);
        MyRelativelayout mrl_layout = (MyRelativelayout) findViewById(R.id.address_maneger_top_layout);
        mrl_layout.finish(this);
        mrl_layout.setText("地址管理");

        ListView lv = (ListView) findViewById(R.id.adress_maneger_lv);

        TextView tv = (TextView) findViewById(R.id.address_maneger_add_tv);
        tv.setOnClickListener(this);

        adapter = new AddressListAdapter(list, this);
        lv.setAdapter(adapter);
        // Only picking mode (type 2) makes rows clickable.
        if (type == 2) {
            lv.setOnItemClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so the first load happens here as well as every reload.
        postData();
    }

    private void postData() {
        ShowLoadDia.show(this);
        XhttpUtils
                .postHttp("api/parent_addressmanage.do", new HashMap<String, String>(), new MyXutilCallBack() {
                    @Override
                    public void onNetError(String err, boolean flag) {
                    }

                    @Override
                    public void onGetResoulsts(ApplicationMessage messageResult) {
                        // Code 1 replaces the whole list with data. Any other code toasts msg and
                        // keeps the previous rows, and a network error leaves them untouched too.
                        if (messageResult.code == 1) {
                            list.clear();
                            list.addAll(messageResult.data);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.show(
                                    AddressManegeActivity.this,
                                    messageResult.msg);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.address_maneger_add_tv:
                Intent intent = new Intent(this, AddAdressActivity.class);
                // Type 1 is AddAdressActivity's "new address" mode.
                intent.putExtra("type", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.animation_into,
                        R.anim.animation_budong);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent();
        // The row's AppMessage goes under "address", the same key AddAdressActivity reads in edit
        // mode.
        intent.putExtra("address", list.get(position));
        // GET_ADDRESS_CODE is sent as the result code instead of RESULT_OK, so the caller has to
        // match on it.
        AddressManegeActivity.this.setResult(
                OrderQuerenActivity.GET_ADDRESS_CODE, intent);
        finish();
    }
}
