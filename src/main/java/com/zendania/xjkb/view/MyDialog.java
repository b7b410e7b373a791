/*
 * A configurable dialog that, depending on the mode code passed to its three-argument constructor,
 * inflates one of several layouts and, when its finish button is pressed, writes the user's choice
 * (typed name, identity from a spinner, date, or sex) into the caller's view mtv and dismisses
 * itself. The constructor stores the mode and target view first, then calls the overridden
 * setContentView, and only afterwards fills the identity spinner through solverJson, because the
 * spinner exists only once the layout is inflated. The two message modes attach no listeners;
 * callers fetch the buttons and text view through the getters and wire them up.
 */
package com.zendania.xjkb.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zendania.xjkb.EditParentChildInfo;
import com.zendania.xjkb.R;
import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.utils.SimpleUtils;

import java.util.ArrayList;

public class MyDialog extends Dialog {
	/**
	 * Mode codes compared against DialogMode in setContentView and getTextView; each picks one
	 * layout and one finish behaviour.
	 */
	private int EDITTEXTDIALOG = 0;
	private int SELECTORDIALOG = 1;
	private int SELECTORDATE = 2;
	private int SELECTORSEX = 3;
	private int SELECTORSEXPIC = 5;
	private int SHOWMESSAGE = 6;
	private int SHOWMESSAGE2 = 7;
	private int DialogMode;
	private Context mContext;
	private Spinner spinner;
	private long selectedItemId;
	private SharedPreferences sp;
	/**
	 * Identity names in spinner order, rebuilt by each solverJson call and indexed by the selected
	 * spinner position.
	 */
	private ArrayList<String> nicklist;
	public String sex;
	/**
	 * Receives the result: cast to TextView in the name, identity, date and sex modes and to
	 * ImageView in SELECTORSEXPIC, so the view passed in must match the mode.
	 */
	private View mtv;
	private int LOGINED = 4;
	private Button bt_finish;
	private TextView tv_message;
	private TextView tv_content;
	private Button bt_sure;
	private Button bt_cancal;

	public MyDialog(Context context) {
		super(context);
	}

	public MyDialog(Context context, int mode, View tv) {
		super(context, R.style.dialog_white);
		this.mContext = context;
		// The "config" preferences supply the saved "identity" JSON read below in SELECTORDIALOG
		// mode.
		sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
		DialogMode = mode;
		mtv = tv;
		// Builds the layout for the mode just stored; the override ignores its argument.
		setContentView(null);
		// 设置是否允许点击外界消失
		setCanceledOnTouchOutside(false);
		if (DialogMode == SELECTORDIALOG) {
			String string = sp.getString("identity", "");
			// 解析身份列表
			solverJson(string);

		}

	}
	
	public void setCancelOver(Boolean isover) {
		setCanceledOnTouchOutside(isover);
	}

	public MyDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	// 初始化布局
	@Override
	public void setContentView(View view2) {
		// The passed view is ignored; the layout comes from DialogMode, and a mode code with no
		// matching branch leaves view null.
		View view = null;
		if (DialogMode == EDITTEXTDIALOG) {
			view = View.inflate(mContext, R.layout.dialog_putinname, null);
			final EditText tv_inname = (EditText) view.findViewById(R.id.tv_inname);
			Button bt_finish = (Button) view.findViewById(R.id.bt_finish);
			bt_finish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String string = tv_inname.getText().toString().trim();
					// Blank or whitespace-only input leaves the target text unchanged but still
					// closes the dialog.
					if (!TextUtils.isEmpty(string)) {
						((TextView) mtv).setText(string);
					}
					MyDialog.this.dismiss();
				}
			});
		} else if (DialogMode == SELECTORDIALOG) {
			view = View.inflate(mContext, R.layout.dialog_identity, null);
			spinner = (Spinner) view.findViewById(R.id.spinner);
			Button bt_finish = (Button) view.findViewById(R.id.bt_finish);

			bt_finish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ArrayAdapter uses the position as the item id, so this value is also the
					// index into nicklist; an empty list has no selection and leaves the text.
					selectedItemId = spinner.getSelectedItemId();

					MyDialog.this.dismiss();
					if (selectedItemId != AdapterView.INVALID_ROW_ID) {
						((TextView) mtv).setText(nicklist.get((int) selectedItemId));
					}
				}
			});

		} else if (DialogMode == (SELECTORDATE)) {
			view = View.inflate(mContext, R.layout.dialog_data, null);
			final DatePicker today = (DatePicker) view.findViewById(R.id.today);
			Button bt_finish = (Button) view.findViewById(R.id.bt_finish);
			bt_finish.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int year = today.getYear();
					// DatePicker months are zero-based, so index 2 becomes 3; the parts are joined
					// without zero padding.
					int month = today.getMonth() + 1;
					int day = today.getDayOfMonth();
					((TextView) mtv).setText(year + "-" + month + "-" + day);
					MyDialog.this.dismiss();
				}
			});
		} else if (DialogMode == SELECTORSEX) {
			view = View.inflate(mContext, R.layout.dialog_xingbiecheckbox, null);
			final RadioGroup rg_xingbie = (RadioGroup) view.findViewById(R.id.rg_xingbie);
			Button bt_finish = (Button) view.findViewById(R.id.bt_finish);

			bt_finish.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int checkedRadioButtonId = rg_xingbie
							.getCheckedRadioButtonId();
					
					
					System.out.println(checkedRadioButtonId);
					
					// Any id other than rb_manchild, including -1 when nothing is checked, counts
					// as the girl option.
					if(checkedRadioButtonId==R.id.rb_manchild){
						((TextView) mtv).setText("男宝贝");
					}else{
						((TextView) mtv).setText("女宝贝");
					}
					MyDialog.this.dismiss();
				}
			});

		}else if (DialogMode == SELECTORSEXPIC) {
			
			
			view = View.inflate(mContext, R.layout.dialog_xingbiecheckbox, null);
			final RadioGroup rg_xingbie = (RadioGroup) view.findViewById(R.id.rg_xingbie);
			Button bt_finish = (Button) view.findViewById(R.id.bt_finish);

			bt_finish.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int checkedRadioButtonId = rg_xingbie
							.getCheckedRadioButtonId();
					System.out.println(checkedRadioButtonId);
					
					// Besides swapping the image, the choice is stored in the static
					// EditParentChildInfo.sex, not in this dialog's sex field.
					if(checkedRadioButtonId==R.id.rb_manchild){
						((ImageView) mtv).setImageResource(R.drawable.boy);
						EditParentChildInfo.sex = "男";
					}else{
						((ImageView) mtv).setImageResource(R.drawable.girl);
						EditParentChildInfo.sex = "女";
					}
					MyDialog.this.dismiss();
				}
			});

		}else if(DialogMode==SHOWMESSAGE){
			view = View.inflate(mContext, R.layout.dialog_showmessage, null);
			tv_message = (TextView) view.findViewById(R.id.tv_showmessage);
			// Only this mode assigns the bt_finish field; the other branches use a local of the
			// same name, so getButtonFinish returns null outside SHOWMESSAGE.
			bt_finish = (Button) view.findViewById(R.id.bt_finish);
			
			
		}else if(DialogMode==SHOWMESSAGE2){
			view = View.inflate(mContext, R.layout.add_equepment_dialog, null);
			tv_content = (TextView) view.findViewById(R.id.tv_content);
			tv_content.setText("新建家庭或者把机器加入现有家庭");
			
			// These buttons get labels but no listeners; callers attach them through
			// getButttonSure and getButttonCancal.
			bt_sure = (Button) view.findViewById(R.id.bt_sure);
			bt_cancal = (Button) view.findViewById(R.id.bt_cancal);
			bt_sure.setText("现有");
			bt_cancal.setText("新建");
			
			
		}

		super.setContentView(view);
	}
	public Button getButtonFinish(){
		return bt_finish;
	}
	public Button getButttonSure(){
		return bt_sure;
	}
	public Button getButttonCancal(){
		return bt_cancal;
	}
	

	/**
	 * Any other mode falls through to tv_message, which only SHOWMESSAGE assigns, so the result is
	 * null there.
	 */
	public TextView getTextView(){
		if(DialogMode==(SHOWMESSAGE)){
			return tv_message;
		}else if(DialogMode==(SHOWMESSAGE2)){
			return tv_content;
		}
		return tv_message;
	}
	/**
	 * Spinner position recorded at the last finish click in SELECTORDIALOG; 0 before any click,
	 * INVALID_ROW_ID when the list was empty.
	 */
	public long getIdentityId() {
		return selectedItemId;
	}

	public String getSex() {
		return sex;

	}

	/**
	 * Expects JSON with a data list whose items carry relatename, or an empty string (no list saved
	 * yet), which leaves the spinner empty. Names are added in list order,
	 * so spinner positions line up with nicklist indexes. The spinner must already exist, so this
	 * works only after setContentView in SELECTORDIALOG mode.
	 */
	public void solverJson(String json) {
		Gson gson = SimpleUtils.getgson();
		MessageCode message = gson.fromJson(json, MessageCode.class);
		nicklist = new ArrayList<String>();
		
		// Gson yields null for empty input, and the null check stops the loop before data is read,
		// so an empty list is set.
		for(int i=0;message!=null&&i<message.data.size();i++){
			nicklist.add(message.data.get(i).relatename);
		}
		spinner.setAdapter(new ArrayAdapter<String>(mContext,
				R.layout.item_spinner, R.id.tv_nick, nicklist));
	}
	
}
