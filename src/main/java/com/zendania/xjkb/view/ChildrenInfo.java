/*
 * Builds the child-profile panel from one MessageCode.Message by inflating edit_children_infos and
 * setting it up by mode. Mode 0 makes the panel read-only: every row is unclickable and
 * transparent, the textView to textView4 labels are hidden, and no child data is bound. Mode 1
 * binds the name, birthday, device names, sex icon and head picture, and sends row taps to
 * onClick, which opens edit dialogs tied to the matching views. Callers take the inflated tree
 * from getView and the finish and count TextViews from their getters. The chosen sex is also
 * written to the static EditParentChildInfo.sex, which that class shares.
 */
package com.zendania.xjkb.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendania.xjkb.EditParentChildInfo;
import com.zendania.xjkb.R;
import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.utils.ObjectUtils;
import com.zendania.xjkb.utils.ShareedPreferencesUtils;
import com.zendania.xjkb.utils.UIUtils;

import org.xutils.x;

public class ChildrenInfo implements View.OnClickListener {


	private Activity mactivity;
	private View view;
	private ImageView iv_detail_head;
	private TextView tv_childname;
	private TextView tv_childbirthday;
	private TextView tv_bindequepment;
	private TextView tv_childnum;
	private TextView tv_finish;
	private RelativeLayout rl_icon;
	private RelativeLayout rl_childname;
	private RelativeLayout rl_sex;
	private ImageView iv_childsex;
	private RelativeLayout rl_brithday;
	private RelativeLayout rl_bindequepment;
	private Dialog dialog;
	private MyDialog dialog1;
	private Dialog dialog2;
	private TextView textView;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private String userid;
	private String sessionid;
	public String sex;
	private BottomDialog bottomDialog;
	private MessageCode messageCode;
	
	private int mode;
	private MessageCode.Message child;

	/**
	 * child and mode are stored before initUI runs, because initUI reads both. The Activity is
	 * kept for building dialogs later, while the layout itself is inflated with the context from
	 * UIUtils.
	 */
	public ChildrenInfo(Activity activity,MessageCode.Message child,int mode) {
		ShareedPreferencesUtils.getSp();
		 mactivity = activity;
		this.child = child;
		 this.mode = mode;
		initUI();
	}


	private void initUI() {
		view = View.inflate(UIUtils.getContext(), R.layout.edit_children_infos, null);
		iv_detail_head = (ImageView) view.findViewById(R.id.iv_detail_head);
		rl_icon = (RelativeLayout) view.findViewById(R.id.rl_icon);
		rl_childname = (RelativeLayout) view.findViewById(R.id.rl_childname);
		rl_sex = (RelativeLayout) view.findViewById(R.id.rl_sex);
		rl_brithday = (RelativeLayout) view.findViewById(R.id.rl_brithday);
		rl_bindequepment = (RelativeLayout) view.findViewById(R.id.rl_bindequepment);
		textView = (TextView) view.findViewById(R.id.textView);
		textView1 = (TextView) view.findViewById(R.id.textView1);
		textView2 = (TextView) view.findViewById(R.id.textView2);
		textView3 = (TextView) view.findViewById(R.id.textView3);
		textView4 = (TextView) view.findViewById(R.id.textView4);


		// Any mode other than 0 or 1 inflates the layout and looks up the rows but leaves them
		// with their layout defaults.
		if (mode ==0) {
			rl_icon.setClickable(false);
			rl_childname.setClickable(false);
			rl_sex.setClickable(false);
			rl_brithday.setClickable(false);
			rl_bindequepment.setClickable(false);
			rl_icon.setBackgroundColor(Color.TRANSPARENT);
			rl_childname.setBackgroundColor(Color.TRANSPARENT);
			rl_sex.setBackgroundColor(Color.TRANSPARENT);
			rl_brithday.setBackgroundColor(Color.TRANSPARENT);
			rl_bindequepment.setBackgroundColor(Color.TRANSPARENT);
			textView.setVisibility(View.INVISIBLE);
			textView1.setVisibility(View.INVISIBLE);
			textView2.setVisibility(View.INVISIBLE);
			textView3.setVisibility(View.INVISIBLE);
			textView4.setVisibility(View.INVISIBLE);
		}else if (mode == 1) {
			rl_bindequepment.setVisibility(View.GONE);
			// These views are looked up only in mode 1, so getTv and getFinishTv return null in
			// every other mode.
			tv_childname = (TextView) view.findViewById(R.id.tv_childname);
			tv_childbirthday = (TextView) view.findViewById(R.id.tv_childbirthday);
			tv_bindequepment = (TextView) view.findViewById(R.id.tv_bindequepment);
			tv_childnum = (TextView) view.findViewById(R.id.tv_childnum);
			tv_finish = (TextView) view.findViewById(R.id.tv_finish);
			iv_childsex = (ImageView) view.findViewById(R.id.iv_childsex);
			rl_icon.setOnClickListener(this);
			tv_finish.setOnClickListener(this);
			//编辑孩子信息的点击事件
			rl_childname.setOnClickListener(this);
			rl_sex.setOnClickListener(this);
			rl_brithday.setOnClickListener(this);
			rl_bindequepment.setOnClickListener(this);
			
			tv_childname.setText(child.username);
			tv_childbirthday.setText(child.birthday);
			StringBuffer sb = new StringBuffer();


			// Several devices are joined in list order with " , ": names A, B and C give "A , B ,
			// C", and no separator follows the last name.
			if (child.device.size() != 0 && child.device.size() > 1) {
				for (int k = 0; k < child.device.size(); k++) {
					MessageCode.Machines m = child.device.get(k);
					sb.append(m.devicename);
					if(k!=child.device.size() -1){
						sb.append(" , ");
					}
				}
				tv_bindequepment.setText(sb.toString());
			} else if(child.device.size()==1){
				tv_bindequepment.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
				tv_bindequepment.requestLayout();
				tv_bindequepment.setText(child.device.get(0).devicename);
			}
			// Any sex value other than "男" is treated as girl, and the static
			// EditParentChildInfo.sex is overwritten on every mode 1 build.
			if (child.sex.equals("男")) {
				iv_childsex.setImageResource(R.drawable.boy);
				EditParentChildInfo.sex = "男";
			} else {
				iv_childsex.setImageResource(R.drawable.girl);
				EditParentChildInfo.sex = "女";
			}
			initData();
		}
		
	}

	private void initData() {

		// Loads the head picture asynchronously through xUtils into iv_detail_head, using the
		// shared ImageOptions.
		x.image().bind(iv_detail_head,child.headpic,ObjectUtils.getImageOptions());

	}


	public TextView getTv() {
		return tv_childnum;
	}

	public View getView() {
		return view;
	}


	public TextView getFinishTv() {
		return tv_finish;
	}

	@Override
	public void onClick(View v) {
		// The name, birthday and sex dialogs are created on the first tap and reused afterwards,
		// each tied to the view it updates. Icon and device taps build a new BottomDialog every
		// time.
		switch (v.getId()) {
			case R.id.rl_childname:
				if (dialog == null) {
					dialog = new MyDialog(mactivity, 0, tv_childname);

				}
				dialog.show();
				break;
			case R.id.rl_brithday:
				if (dialog2 == null) {
					dialog2 = new MyDialog(mactivity, 2, tv_childbirthday);

				}
				dialog2.show();

				break;
			case R.id.rl_icon:
				bottomDialog = new BottomDialog(mactivity, null, null);
				break;
			case R.id.rl_sex:
				if (dialog1 == null) {
					dialog1 = new MyDialog(mactivity, 5, iv_childsex);

				}
				dialog1.show();
				break;
			case R.id.rl_bindequepment:
				new BottomDialog(mactivity, tv_bindequepment, null);
				break;
		}
	}
}
