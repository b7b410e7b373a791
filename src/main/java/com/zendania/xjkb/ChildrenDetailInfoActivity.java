/*
 * Lists the current user's children from JSON cached in a per-user SharedPreferences file, so the
 * screen fills without a network call. initData runs on every onResume, which re-reads the cache,
 * so the list is up to date after returning from the edit or add screens. It rebuilds data1 with
 * the user's own children first (those whose parentid matches userid), followed by all others.
 * MyListAdapter renders data1 through setchilddate, and the edit button is shown per row according
 * to who owns the child.
 */
package com.zendania.xjkb;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.utils.ObjectUtils;
import com.zendania.xjkb.utils.ShareedPreferencesUtils;
import com.zendania.xjkb.utils.SolverJson;
import com.zendania.xjkb.utils.UIUtils;
import com.zendania.xjkb.view.BottomDialog;
import com.zendania.xjkb.view.ChildrenInfo;
import com.zendania.xjkb.view.MyRelativelayout;
import com.zendania.xjkb.view.MyTextView;

import java.util.ArrayList;

import org.xutils.x;

public class ChildrenDetailInfoActivity extends BaseActivity implements
        View.OnClickListener {

    private MyRelativelayout mrl_layout;
    private ArrayList<MessageCode.Message> data;
    /**
     * The list the adapter renders. It is filled in place, never replaced, so the adapter always
     * reads the current contents after notifyDataSetChanged.
     */
    public ArrayList<MessageCode.Message> data1;
    private ArrayList<MessageCode.Message> data2;
    private MessageCode solverJson;
    private String peopleinfo;
    private ListView lv_childinfo;
    private TextView tv_message;
    private SharedPreferences cacheSp;
    private MyListAdapter adapter;
    /**
     * With a value of 2 every row shows the edit button; otherwise a row shows it only for the
     * user's own children.
     */
    private int ismain;
    private String userid;
    private Button btnAddChildren;
    private BottomDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_children_detail);
        userid = sp.getString("userid", "");
        // The cache is opened per user id, and initData also appends the user id to the key, so
        // data from another login is never read.
        cacheSp = ShareedPreferencesUtils.getCacheSp(userid);
        initView();
    }

    private void initView() {
        mrl_layout = (MyRelativelayout) findViewById(R.id.mrl_layout);
        mrl_layout.finish(this);
        mrl_layout.setText("孩子信息");
        lv_childinfo = (ListView) findViewById(R.id.lv_parentinfo);
        tv_message = (TextView) findViewById(R.id.tv_message);
        btnAddChildren = (Button) findViewById(R.id.btn_add_children);
        btnAddChildren.setOnClickListener(this);
    }

    /**
     * Example: cached children A (other parent), B (this user), C (other parent) give data1 = [B,
     * A, C], because own children come first and the order inside each group is kept. Cached text
     * that is empty or has no entries shows tv_message and empties the list instead.
     */
    private void initData() {
        peopleinfo = cacheSp.getString("chillsinfo" + userid, "");
        // Both lists are created on the first resume and only emptied on later ones, so the
        // adapter keeps referring to the same data1.
        if (data1 == null) {
            data1 = new ArrayList<MessageCode.Message>();
            data2 = new ArrayList<MessageCode.Message>();
        }
        // Parsing happens before the emptiness check, so SolverJson receives the empty string when
        // nothing is cached.
        solverJson = SolverJson.solverJson(peopleinfo);
        if (!peopleinfo.equals("") && solverJson.data.size() != 0) {
            tv_message.setVisibility(View.GONE);
            data = solverJson.data;
            data1.removeAll(data1);
            data2.removeAll(data2);
            for (int i = 0; i < data.size(); i++) {
                MessageCode.Message message = data.get(i);

                if (message.parentid.equals(userid)) {
                    data1.add(message);

                } else {
                    data2.add(message);

                }
            }
            data1.addAll(data2);

            // The adapter is created once on the first non-empty load; after that only
            // notifyDataSetChanged is called.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new MyListAdapter();
                lv_childinfo.setAdapter(adapter);
            }

        } else {
            tv_message.setVisibility(View.VISIBLE);
            data1.removeAll(data1);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    class MyListAdapter extends BaseAdapter {
        private ViewHolder holder;

        @Override
        public int getCount() {
            return data1.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // With an empty data1, getCount is 0, so this guard only matters if the list empties
            // between a count and a bind; convertView is then returned unchanged.
            if (data1.size() != 0) {
                final MessageCode.Message msg = data1.get(position);
                if (convertView == null) {
                    ChildrenInfo childinfo = new ChildrenInfo(
                            ChildrenDetailInfoActivity.this, null, 0);
                    convertView = childinfo.getView();
                    holder = new ViewHolder();
                    holder.tv_childname = (TextView) convertView
                            .findViewById(R.id.tv_childname);
                    holder.tv_childbirthday = (TextView) convertView
                            .findViewById(R.id.tv_childbirthday);
                    holder.tv_bindequepment = (MyTextView) convertView
                            .findViewById(R.id.tv_bindequepment);
                    holder.tv_finish = (TextView) convertView
                            .findViewById(R.id.tv_finish);
                    holder.iv_childsex = (ImageView) convertView
                            .findViewById(R.id.iv_childsex);
                    holder.iv_detail_head = (ImageView) convertView
                            .findViewById(R.id.iv_detail_head);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                setchilddate(msg, holder);
                // The listener is replaced on each bind so a recycled row opens the editor for the
                // child it now shows, not the one it showed before.
                holder.tv_finish.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(
                                ChildrenDetailInfoActivity.this,
                                EditParentChildInfo.class);
                        intent.putExtra("parentchild", 1);
                        intent.putExtra("info", msg);
                        UIUtils.startActivity(ChildrenDetailInfoActivity.this,
                                intent);
                    }
                });
                int itemNumber = position + 1;
                if (ismain == 2) {
                    holder.tv_finish.setVisibility(View.VISIBLE);
                } else {
                    if (msg.parentid.equals(userid)) {

                        holder.tv_finish.setVisibility(View.VISIBLE);
                    } else {
                        holder.tv_finish.setVisibility(View.GONE);
                    }
                }

            }

            return convertView;
        }

    }

    public class ViewHolder {
        ImageView iv_childsex;
        TextView tv_childname;
        TextView tv_childbirthday;
        MyTextView tv_bindequepment;
        TextView tv_finish;
        ImageView iv_detail_head;
    }

    /**
     * Device names are joined with " , ", so ["Pad", "Watch"] becomes "Pad , Watch" in a box fixed
     * at 210dp. A single device resets the width to wrap_content, which also undoes a fixed width
     * left by a recycled row. No devices clears only the text.
     */
    public void setchilddate(MessageCode.Message child, ViewHolder holder) {
        holder.tv_childname.setText(child.username);
        holder.tv_childbirthday.setText(child.birthday);

        StringBuffer sb = new StringBuffer();
        if (child.device.size() != 0 && child.device.size() > 1) {
            MessageCode.Machines machines = null;
            for (int i = 0; i < child.device.size(); i++) {
                machines = child.device.get(i);
                sb.append(machines.devicename);
                if (i != child.device.size() - 1) {
                    sb.append(" , ");
                }
            }
            ViewGroup.LayoutParams lp = holder.tv_bindequepment.getLayoutParams();
            lp.width = UIUtils.dip2px(210);
            holder.tv_bindequepment.requestLayout();
            holder.tv_bindequepment.setText(sb.toString());
        } else if (child.device.size() == 1) {
            ViewGroup.LayoutParams lp = holder.tv_bindequepment.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.tv_bindequepment.requestLayout();
            holder.tv_bindequepment.setText(child.device.get(0).devicename);

        } else if (child.device.size() == 0) {
            holder.tv_bindequepment.setText("");
        }
        // Any value other than "男" shows the girl icon. Each bind also writes the static
        // EditParentChildInfo.sex, so it holds the value of whichever row was bound last.
        if (child.sex.equals("男")) {
            holder.iv_childsex.setImageResource(R.drawable.boy);
            EditParentChildInfo.sex = "男";
        } else {
            holder.iv_childsex.setImageResource(R.drawable.girl);
            EditParentChildInfo.sex = "女";
        }
        x.image()
                .bind(holder.iv_detail_head, child.headpic,
                        ObjectUtils.getImageOptions());
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_children:
                // type 98 tells ChildrenInfoActivity it was opened to add a child. The new child
                // appears because onResume re-reads the cache when this screen returns to the
                // front.
                startActivityForResult(new Intent(this,
                        ChildrenInfoActivity.class).putExtra("type", 98), 1);

                break;

            default:
                break;
        }

    }
}
