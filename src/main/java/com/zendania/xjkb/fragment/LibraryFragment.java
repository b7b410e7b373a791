/*
 * Builds the library home page once in onCreate and picks a panel from the "isopen" preference:
 * "0" shows the open-membership prompt, "1" the borrowing panel, and any other value leaves the
 * layout's defaults. The membership button opens KindergartenInfoActivity. setvisible lets other
 * code switch to the borrowing panel and replace the stored school id, open state and book count.
 * Each panel row starts a screen, and borrow and robot-borrow send whichever school id onCreate
 * read or setvisible last stored.
 */
package com.zendania.xjkb.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zendania.xjkb.AppDeatialActivity;
import com.zendania.xjkb.BackBooksActivity;
import com.zendania.xjkb.BorrowBookActivity;
import com.zendania.xjkb.BorrowRoobtActivity;
import com.zendania.xjkb.BorrowbookRecordActivity;
import com.zendania.xjkb.KindergartenInfoActivity;
import com.zendania.xjkb.R;
import com.zendania.xjkb.alipay.utils.CompayUtils;
import com.zendania.xjkb.pager.UnbindEquepmentPager;
import com.zendania.xjkb.utils.ShareedPreferencesUtils;

public class LibraryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 图书馆首页
     */

    private View view;

    private String isopen;
    private LinearLayout ll_kaitongvip, ll_jieshu;
    private Button button_vip;

    // 布局控件
    private RelativeLayout rl_borrowbook, //借书
            rl_backbook, //还书
            rl_record,  //借阅记录
            rl_paymeach, //缴费
            rl_tuisong, //推送
            rl_borrowjq; //机器人借书

    /**
     * Static, so one value is shared by every instance; this class only sets its starting value.
     */
    public static String borrowcode = "";

    private SharedPreferences cacheSp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // sp and userid are not declared in this class and come from BaseFragment; the cache
        // preferences are opened for the current user id.
        cacheSp = ShareedPreferencesUtils.getCacheSp(userid);
        isopen = sp.getString("isopen", "");
        schoolid = sp.getString("schoolid", "");
        Log.e("isopen", "-----" + isopen + "-----" + schoolid);

        // Inflated here and returned unchanged by onCreateView, so widget setup runs once per
        // fragment instance.
        view = View.inflate(getActivity(), R.layout.libraryfragment_layout, null);
        button_vip = (Button) view.findViewById(R.id.button_vip);
        ll_jieshu = (LinearLayout) view.findViewById(R.id.ll_jieshu);
        ll_kaitongvip = (LinearLayout) view.findViewById(R.id.ll_kaitongvip);

        rl_borrowbook = (RelativeLayout) view.findViewById(R.id.rl_borrowbook);
        rl_backbook = (RelativeLayout) view.findViewById(R.id.rl_backbook);
        rl_record = (RelativeLayout) view.findViewById(R.id.rl_record);
        rl_paymeach = (RelativeLayout) view.findViewById(R.id.rl_paymeach);
        rl_tuisong = (RelativeLayout) view.findViewById(R.id.rl_tuisong);
        rl_borrowjq = (RelativeLayout) view.findViewById(R.id.rl_borrowjq);

        rl_borrowbook.setOnClickListener(this);
        rl_backbook.setOnClickListener(this);
        rl_record.setOnClickListener(this);
        rl_paymeach.setOnClickListener(this);
        rl_tuisong.setOnClickListener(this);
        rl_borrowjq.setOnClickListener(this);

        initinterface();
        // Compared as strings, so the empty default matches neither branch.
        if (isopen.equals("0")) {// 否激活
            ll_kaitongvip.setVisibility(View.VISIBLE);
            ll_jieshu.setVisibility(View.GONE);
        } else if (isopen.equals("1")) {// 是
            ll_kaitongvip.setVisibility(View.GONE);
            ll_jieshu.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return view;
    }

    public void initinterface() {
        button_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), KindergartenInfoActivity.class);
                startActivity(intent);
            }
        });
    }

    private String schoolid;
    private String borrowbooknum;

    /**
     * Always shows the borrowing panel, whatever isopen value is passed; the arguments only
     * replace the fields that later clicks read.
     */
    public void setvisible(String schoolid, String isopen, String borrowbooknum) {
        ll_jieshu.setVisibility(View.VISIBLE);
        ll_kaitongvip.setVisibility(View.GONE);

        this.schoolid = schoolid;
        this.isopen = isopen;
        this.borrowbooknum = borrowbooknum;
    }

    private Dialog dialog;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_borrowbook://借书
                startActivity(new Intent(getActivity(), BorrowBookActivity.class).putExtra("schoolid", schoolid));
                break;
            case R.id.rl_borrowjq://机器人扫码
                startActivity(new Intent(getActivity(), BorrowRoobtActivity.class).putExtra("schoolid", schoolid));
                  break;
            case R.id.rl_backbook://还书
                // Return opens with an empty borrowcode and type -1.
                startActivity(new Intent(getActivity(), BackBooksActivity.class).putExtra("borrowcode", "").putExtra("type", -1));

                break;
            case R.id.rl_record://借阅记录
                startActivity(new Intent(getActivity(), BorrowbookRecordActivity.class));
                break;
            case R.id.rl_paymeach: //缴费
                Intent acIntent = new Intent(getActivity(), AppDeatialActivity.class);
                // The payment row opens AppDeatialActivity with the fixed id "9".
                acIntent.putExtra("id", "9");
                startActivity(acIntent);
                break;
            case R.id.rl_tuisong://推送
            	// Reads the static deviceid of UnbindEquepmentPager, so it sends whatever value
            	// that field holds at click time, with "10" and "1" as fixed arguments.
            	CompayUtils.postInstall(getActivity(), "10", UnbindEquepmentPager.deviceid, "1");
            	break;
            default:
                break;
        }
    }

}
