/*
 * Shows five values from text_list_layout and fills any missing one with "未知". The view registers
 * itself as its own click listener.
 */
package com.zendania.xjkb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendania.xjkb.R;

public class ListTxtView extends RelativeLayout implements ViewBaseAction,OnClickListener{

	public ListTxtView(Context context) {
		super(context);
		// context is stored before init in every constructor, since init uses it to obtain the
		// LayoutInflater.
		this.context = context;
		init();
	}

	public ListTxtView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();

	}
	public ListTxtView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private Context context;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv5;
	private void init(){
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot set to true adds the inflated children directly under this RelativeLayout,
		// so the findViewById calls below can find them.
		inflater.inflate(R.layout.text_list_layout, this,true);
		tv1 = (TextView) findViewById(R.id.rigtxt_list_tv1);
		tv2 = (TextView) findViewById(R.id.rigtxt_list_tv2);
		tv3 = (TextView) findViewById(R.id.rigtxt_list_tv3);
		tv4 = (TextView) findViewById(R.id.rigtxt_list_tv4);
		tv5 = (TextView) findViewById(R.id.rigtxt_list_tv5);
		setOnClickListener(this);
	}

	public void setTitleText(String kaifashang, String classs, String time, String banben, String size) {
		// Both log lines print only the first four arguments; size is never logged.
		Log.e("ListTxtView",kaifashang+"=="+classs+"=="+time+"=="+banben);	
		tv1.setText(kaifashang);
		tv2.setText(classs);
		tv3.setText(time);
		tv4.setText(banben);
		tv5.setText(size);
		Log.e("ListTxtView",kaifashang+"=="+classs+"=="+time+"=="+banben);	
		// After the first setText, each argument that is null or empty is replaced by "未知". For
		// example, passing time as "" leaves tv3 reading "未知" while the other four keep their
		// values.
		if (kaifashang==null||kaifashang.equals("")) {
			tv1.setText("未知");
		}
		if (classs==null||classs.equals("")) {
			tv2.setText("未知");
		}
		if (time==null||time.equals("")) {
			tv3.setText("未知");
		}
		if (banben==null||banben.equals("")) {
			tv4.setText("未知");
		}
		if (size==null||size.equals("")) {
			tv5.setText("未知");
		}
	}
	@Override
	public void hide() {
		
	}

	@Override
	public void show() {
		
	}

	@Override
	public void onClick(View v) {
		
	}



}
