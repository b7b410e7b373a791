/*
 * Lets the user create or edit a delivery address and post it to the server. The intent's int
 * extra "type" picks the mode: 2 edits the serialized "address" extra and prefills the fields and
 * the stored region ids and names, while 1 and 3 create a new address. One TextWatcher, shared by
 * the three edit fields and the region label, enables saving only while all four hold text. The
 * region comes from AddressPopWin's callback, and the contact picker can fill name and phone. Save
 * posts everything to the add or update endpoint.
 */
package com.zendania.xjkb;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.zendania.xjkb.bean.ApplicationMessage;
import com.zendania.xjkb.utils.AddressPopWin;
import com.zendania.xjkb.utils.MyXutilCallBack;
import com.zendania.xjkb.utils.ShowLoadDia;
import com.zendania.xjkb.utils.XhttpUtils;
import com.zendania.xjkb.view.MyRelativelayout;

import java.util.HashMap;
import java.util.Map;

public class AddAdressActivity extends BaseActivity implements
        View.OnClickListener, TextWatcher {

    private EditText nameEd;
    private EditText phoneEd;
    private EditText dealAddressEd;

    private TextView diquTv;

    private TextView saveTv;

    /**
     * Endpoint path chosen in postData from type.
     */
    private String url;

    /**
     * Only 1, 2 and 3 set a title. Any other value, including the default 0, still posts to the
     * add endpoint.
     */
    private int type;

    /**
     * Set only when type is 2. Its addressid is what makes the update request target an existing
     * address.
     */
    private ApplicationMessage.AppMessage appMessage;

    /**
     * Kept current by onTextChanged. Save taps do nothing while it is false.
     */
    private boolean isSave = false;

    /**
     * Region ids posted to the server. They stay empty until the edit prefill or the popup
     * callback sets them, and they are handed back to AddressPopWin each time it opens.
     */
    private String provinceid = "";
    private String cityid = "";
    private String areaid = "";

    /**
     * Region names, kept only so they can be passed to AddressPopWin together with the ids.
     */
    private String proStr = "";
    private String cityStr = "";
    private String areaStr = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_adress);
        init();
    }

    private void init() {
        MyRelativelayout mrl_layout = (MyRelativelayout) findViewById(R.id.add_adress_top_layout);
        mrl_layout.finish(this);
        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            mrl_layout.setText("新建收货地址");
        } else if (type == 2) {
            mrl_layout.setText("编辑收货地址");
            appMessage = (ApplicationMessage.AppMessage) getIntent().getSerializableExtra("address");
        } else if (type == 3) {
            mrl_layout.setText("新建收货地址");
        }
        nameEd = (EditText) findViewById(R.id.add_address_name_ed);
        phoneEd = (EditText) findViewById(R.id.add_address_phone_ed);
        dealAddressEd = (EditText) findViewById(R.id.add_address_dealaddress_ed);
        nameEd.addTextChangedListener(this);
        phoneEd.addTextChangedListener(this);
        dealAddressEd.addTextChangedListener(this);
        saveTv = (TextView) findViewById(R.id.address_save_tv);
        diquTv = (TextView) findViewById(R.id.add_address_diqu_tv);
        TextView xuanTv = (TextView) findViewById(R.id.xuan_lianxiren_tv);
        xuanTv.setOnClickListener(this);
        RelativeLayout diquLayout = (RelativeLayout) findViewById(R.id.add_address_diqu_layout);
        diquLayout.setOnClickListener(this);
        saveTv.setOnClickListener(this);

        // Watching the region label too means setText from the popup or from the prefill below
        // re-runs the save check. Because the listeners are attached before the prefill, an edit
        // whose four values are all non-empty starts with save enabled.
        diquTv.addTextChangedListener(this);

        if (type == 2) {
            if (appMessage != null) {
                nameEd.setText(appMessage.contact_name);
                phoneEd.setText(appMessage.contact_phone);
                dealAddressEd.setText(appMessage.address);
                provinceid = appMessage.provinceid;
                cityid = appMessage.cityid;
                areaid = appMessage.areaid;
                proStr = appMessage.provincename;
                cityStr = appMessage.cityname;
                areaStr = appMessage.areaname;
                // The label is plain concatenation without separators: province A, city B and area
                // C show as "ABC".
                diquTv.setText(appMessage.provincename
                        + appMessage.cityname + appMessage.areaname);
            }
        }
    }

    private void postData() {
        if (type == 1) {
            url = "api/parent_addressadd.do";
        } else if (type == 2) {
            url = "api/parent_addressupdate.do";
            // Checked before the loading dialog is shown, because appMessage.addressid is read
            // further down for updates.
            if (appMessage == null) {
                ToastUtils.show(this, "获取修改参数异常，请退出重试！");
                return;
            }
        } else {
            url = "api/parent_addressadd.do";
        }

        ShowLoadDia.show(this, "正在保存地址...");
        Map<String, String> map = new HashMap<String, String>();
        map.put("contactname", nameEd.getText().toString());
        map.put("contactphone", phoneEd.getText().toString());
        map.put("address", dealAddressEd.getText().toString());
        map.put("provinceid", provinceid);
        map.put("cityid", cityid);
        map.put("areaid", areaid);
        if (type == 2) {
            // Only updates carry addressid. Adds leave the server to assign one.
            map.put("addressid", appMessage.addressid);
        }
        Log.e("AddAdressActivity", map.toString());
        // onNetError does nothing. For any result delivered to onGetResoults the screen shows 保存成功
        // and closes. AddressManegeActivity reloads its list in onResume when it comes back to the
        // front.
        XhttpUtils.postHttp(url, map, new MyXutilCallBack() {
            @Override
            public void onNetError(String err, boolean flag) {
            }

            @Override
            public void onGetResoulsts(ApplicationMessage messageResult) {
                ToastUtils.show(AddAdressActivity.this, "保存成功");
                AddAdressActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.xuan_lianxiren_tv:
                // Request code 0. onActivityResult does not check it, since this is the only
                // request the screen makes.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 0);
                break;
            case R.id.add_address_diqu_layout:
                // The current ids and names go in. The callback replaces all six and sets the
                // label to rname, and that setText re-runs the save check through the TextWatcher.
                AddressPopWin addressPopWin = new AddressPopWin(AddAdressActivity.this,
                        provinceid, cityid, areaid, proStr, cityStr, areaStr, new AddressPopWin.AddressCallback() {
                    @Override
                    public void addresscallBack(String rpro, String rcit, String rare, String rname, String prst, String cist, String arst) {
                        diquTv.setText(rname);
                        provinceid = rpro;
                        cityid = rcit;
                        areaid = rare;

                        proStr = prst;
                        cityStr = cist;
                        areaStr = arst;
                    }
                });
                addressPopWin.showAtLocation(saveTv, Gravity.CENTER, 0, 0);
                break;
            case R.id.address_save_tv:
                // The same check that colours the button guards the post, so a grey button never
                // saves.
                if (isSave) {
                    postData();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker returns another result code, so nothing changes.
        if (resultCode == Activity.RESULT_OK) {
            try {
                ContentResolver contentResolver = getContentResolver();
                Uri contactData = data.getData();
                // 查询 name
                Cursor cursor = managedQuery(contactData, null, null, null, null);
                cursor.moveToFirst();
                nameEd.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)));
                // Phone._ID and Contacts._ID are both the "_id" column, so this is the picked
                // contact's id. It filters the phone rows by CONTACT_ID.
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                // 查询 phone
                Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                + " = ?", new String[]{contactId}, null);
                // With several numbers the last one ends up in phoneEd. With none, phoneEd keeps
                // its old text.
                while (phone.moveToNext()) {
                    phoneEd.setText(phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Non-short-circuit | evaluates all four fields. For example, name "A" with an empty phone
        // goes grey and sets isSave false. Only four non-empty values reach the red branch.
        if (diquTv.getText().toString().equals("")
                | phoneEd.getText().toString().equals("")
                | nameEd.getText().toString().equals("")
                | dealAddressEd.getText().toString().equals("")) {
            saveTv.setBackgroundResource(R.drawable.grey_cor_bg);
            Log.e("AddAdressActivity", "1");
            isSave = false;
        } else {
            saveTv.setBackgroundResource(R.drawable.red_cor_bg);
            Log.e("AddAdressActivity", "2");
            isSave = true;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
