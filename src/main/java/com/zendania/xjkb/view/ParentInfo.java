/*
 * Builds a parent-profile panel from an inflated layout and shows it either read-only or with each
 * row editable. The constructor stores the host activity, the record and the mode, then lets
 * initUI choose. Mode 0 disables and flattens the rows. Mode 1 fills the rows from info and sends
 * taps to onClick, which opens a reused per-row dialog, a bottom dialog for the picture, or an
 * address popup that dims the host window. The popup writes the chosen region ids and names back
 * into fields that seed the next popup. Callers take the root view and finish button through
 * getters.
 */
package com.zendania.xjkb.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendania.xjkb.R;
import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.utils.AddressPopWin;
import com.zendania.xjkb.utils.ObjectUtils;
import com.zendania.xjkb.utils.ShareedPreferencesUtils;
import com.zendania.xjkb.utils.UIUtils;

import java.io.Serializable;

import org.xutils.x;

/**
 * 家长信息
 */
public class ParentInfo implements View.OnClickListener, Serializable {
    private TextView tv_parentinfo;
    private TextView tv_finish;

    private View view;
    /**
     * Selects the layout behaviour in initUI. Any value other than 0 or 1 runs neither branch, so
     * the rows keep their layout look but get no listeners and no data.
     */
    private int mode;
    private ImageView iv_sex;
    private TextView tv_equepmentid;
    private RelativeLayout rl_icon;
    private RelativeLayout rl_nick;
    private RelativeLayout rl_realname;
    private RelativeLayout rl_birthday;
    private RelativeLayout rl_address;
    private RelativeLayout rl_identity;
    private TextView tv_right_arrow;
    private ImageView iv_detail_head ;
    private TextView tv_nick;
    private TextView tv_realname;
    private TextView tv_birthday;
    private TextView tv_address;
    private String sessionid;
    private String userid;
    private String identity;
    private TextView tv_identity;
    private MessageCode message;
    private TextView tv_right_arrow1;
    private TextView tv_right_arrow2;
    private Dialog dialog;
    /**
     * Each edit dialog is built on the first tap of its row and then reused, so it stays bound to
     * the same value view.
     */
    private MyDialog dialog2;
    private MyDialog dialog3;
    private MyDialog dialog4;
    private MyDialog dialog6;
    /**
     * Region ids and names start empty and are replaced only by the address popup callback. They
     * are passed into the next popup that is opened.
     */
    private String provinceid="";
    private String cityid="";
    private String areaid="";
    private String proStr="";
    private String cityStr="";
    private String areaStr="";
    /**
     * Replaced on every tap of the picture row. getfilename reads whichever instance was made
     * last.
     */
    private BottomDialog bottomDialog;
    private MessageCode.Message info;
    /**
     * The host activity that owns every dialog and popup. Its window alpha is lowered while the
     * address popup is open.
     */
    private Activity mactivity;
    private Dialog dialog1;
    private TextView tv_right_arrow3;
    private MyDialog dialog5;
    private TextView tv_right_arrow4;
    private TextView tv_right_arrow5;

    /**
     * The layout is built and wired right here. When mode is 1, info must already hold the
     * values that fill the rows.
     */
    public ParentInfo(Activity mactivity,MessageCode.Message info, int mode) {
        ShareedPreferencesUtils.getSp();
        // Inflated with no parent, so the panel is attached only when a caller places the result
        // of getView.
        view = View.inflate(UIUtils.getContext(), R.layout.parentinfos, null);
        this.mactivity=mactivity;
        this.mode=mode;
        this.info=info;
        // Must run after mode and info are assigned, because initUI branches on mode and mode 1
        // reads info.
        initUI();
    }

    private void initUI() {
        tv_parentinfo = (TextView) view.findViewById(R.id.tv_parentinfo);
        tv_finish = (TextView) view.findViewById(R.id.tv_finish);
        rl_icon = (RelativeLayout) view.findViewById(R.id.rl_icon);
        rl_nick = (RelativeLayout) view.findViewById(R.id.rl_nick);
        rl_realname = (RelativeLayout) view.findViewById(R.id.rl_realname);
        rl_birthday = (RelativeLayout) view.findViewById(R.id.rl_birthday);
        rl_address = (RelativeLayout) view.findViewById(R.id.rl_address);
        rl_identity = (RelativeLayout) view.findViewById(R.id.rl_identity);
        tv_right_arrow = (TextView) view.findViewById(R.id.tv_right_arrow);
        tv_right_arrow1 = (TextView) view.findViewById(R.id.tv_right_arrow1);
        tv_right_arrow2 = (TextView) view.findViewById(R.id.tv_right_arrow2);
        tv_right_arrow3 = (TextView) view.findViewById(R.id.tv_right_arrow3);
        tv_right_arrow4 = (TextView) view.findViewById(R.id.tv_right_arrow4);
        tv_right_arrow5 = (TextView) view.findViewById(R.id.tv_right_arrow5);
        // The transparent colour replaces any row background, and INVISIBLE rather than GONE keeps
        // the space where the arrows were.
        if(mode==0){
            rl_icon.setClickable(false);
            rl_nick.setClickable(false);
            rl_realname.setClickable(false);
            rl_birthday.setClickable(false);
            rl_address.setClickable(false);
            rl_identity.setClickable(false);
            rl_icon.setBackgroundColor(Color.TRANSPARENT);
            rl_nick.setBackgroundColor(Color.TRANSPARENT);
            rl_realname.setBackgroundColor(Color.TRANSPARENT);
            rl_birthday.setBackgroundColor(Color.TRANSPARENT);
            rl_address.setBackgroundColor(Color.TRANSPARENT);
            rl_identity.setBackgroundColor(Color.TRANSPARENT);
            tv_right_arrow.setVisibility(View.INVISIBLE);
            tv_right_arrow1.setVisibility(View.INVISIBLE);
            tv_right_arrow2.setVisibility(View.INVISIBLE);
            tv_right_arrow3.setVisibility(View.INVISIBLE);
            tv_right_arrow4.setVisibility(View.INVISIBLE);
            tv_right_arrow5.setVisibility(View.INVISIBLE);
        }else if(mode==1){
            // Only editable mode finds the value views, sends row taps to onClick and fills the
            // rows from info.
            iv_detail_head = (ImageView)view. findViewById(R.id.iv_detail_head);
            tv_nick = (TextView)view. findViewById(R.id.tv_nick);
            tv_realname = (TextView)view. findViewById(R.id.tv_realname);
            tv_identity = (TextView)view. findViewById(R.id.tv_identity);
            tv_birthday = (TextView)view. findViewById(R.id.tv_birthday);
            tv_address = (TextView)view. findViewById(R.id.tv_address);
            rl_icon.setOnClickListener(this);
            rl_nick.setOnClickListener(this);
            rl_realname.setOnClickListener(this);
            rl_birthday.setOnClickListener(this);
            rl_address.setOnClickListener(this);
            rl_identity.setOnClickListener(this);
            tv_finish.setOnClickListener(this);
            // Must follow the lookups above, since it loads into iv_detail_head.
            initData();
            tv_nick.setText(info.nickname);
            tv_realname.setText(info.username);
            tv_identity.setText(info.relatename);
            tv_birthday.setText(info.birthday);
            tv_address.setText(info.address);
        }

    }

    private void initData() {
        // xUtils loads the headpic address into the image view using the shared options from
        // ObjectUtils.
        x.image().bind(iv_detail_head, info.headpic,
                ObjectUtils.getImageOptions() );
    }



    @Override
    public void onClick(View v) {
        // tv_finish is registered too, but no case matches it, so a tap on it does nothing here.
        // Callers reach that button through getTextView.
        switch (v.getId()){
            case R.id.rl_icon:
                // The activity is passed with both other arguments as null. Only the stored
                // instance is used later, by getfilename.
                bottomDialog = new BottomDialog(mactivity, null,null);

                break;
            case R.id.rl_nick:
                if (dialog2 == null) {
                    // The middle argument is 0 for the nickname and real-name rows, 1 for identity
                    // and 2 for birthday. Each dialog gets the text view of its own row.
                    dialog2 = new MyDialog(mactivity,0,tv_nick);
                }
                dialog2.show();

                break;
            case R.id.rl_realname:
                if (dialog4 == null) {
                    dialog4 = new MyDialog(mactivity,0,tv_realname);
                }
                dialog4.show();

                break;
            case R.id.rl_identity:

                if (dialog6 == null) {
                    dialog6 = new MyDialog(mactivity,1,tv_identity);
                }
                dialog6.show();

                break;
            case R.id.rl_birthday:
                if (dialog3 == null) {
                    dialog3 = new MyDialog(mactivity,2,tv_birthday);
                }
                dialog3.show();

                break;
            case R.id.rl_address:
                // lp is changed to half alpha here but only applied by setAttributes after the
                // popup is shown.
                WindowManager.LayoutParams lp = mactivity.getWindow().getAttributes();
                lp.alpha = 0.5f;
                // Passes the last chosen ids and names. The callback puts the chosen name in the
                // address row and stores the new ids and names for the next opening.
                AddressPopWin addressPopWin=new AddressPopWin(mactivity,provinceid,cityid,areaid, proStr, cityStr, areaStr,new AddressPopWin.AddressCallback() {
                    @Override
                    public void addresscallBack(String rpro, String rcit, String rare, String rname, String prst, String cist, String arst) {
                        tv_address.setText(rname);
                        provinceid=rpro;
                        cityid=rcit;
                        areaid=rare;
                        proStr=prst;
                        cityStr=cist;
                        areaStr=arst;
                    }
                });
                addressPopWin.showAtLocation(tv_address, Gravity.CENTER, 0, 0);
                mactivity.getWindow().setAttributes(lp);
                // Puts window alpha back to 1 when the popup is dismissed, undoing the dimming
                // applied above.
                addressPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = mactivity.getWindow().getAttributes();
                        lp.alpha = 1f;
                        mactivity.getWindow().setAttributes(lp);
                    }
                });
                break;


        }

    }

    public View getView(){
        return view;
    }
    public TextView getTextView(){
        return tv_finish;
    }

    /**
     * Valid only after the picture row has been tapped, because bottomDialog is first created in
     * onClick.
     */
    public String getfilename() {
        return bottomDialog.getNowFileName();
    }
    public void showDialog(Context context, String dialoginfo) {

        // The Dialog is built once with the first context given and reused later, even if a
        // different context is passed. The content view is inflated again on each call, so only
        // the text changes.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialog);
        }
        View view = View.inflate(context, R.layout.loading_dialog, null);
        final TextView tv_dialoginfo = (TextView) view.findViewById(R.id.tv_dialoginfo);
        tv_dialoginfo.setText(dialoginfo);
        // The dialog cannot be closed by touching outside it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();

    }
}
