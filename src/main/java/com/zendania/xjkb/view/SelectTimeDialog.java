package com.zendania.xjkb.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TimePicker;

import com.zendania.xjkb.R;

/**
 * 选择时间弹窗: a 24-hour time picker with sure and cancel. show(hour, minute, setTimeType) opens it
 * at that time; sure hands the picked hour and minute to the listener with the same type. When the
 * listener returns false the dialog closes, true keeps it open.
 */
public class SelectTimeDialog extends Dialog implements View.OnClickListener {

	public interface OnClickListener {
		boolean onSure(int hour, int minute, int setTimeType);

		boolean onCancel();
	}

	private OnClickListener listener;
	private TimePicker tp_time;
	private int setTimeType;

	public SelectTimeDialog(Context context, OnClickListener listener) {
		super(context, R.style.dialog_white);
		this.listener = listener;
		View view = View.inflate(context, R.layout.dialog_select_time, null);
		tp_time = (TimePicker) view.findViewById(R.id.tp_time);
		tp_time.setIs24HourView(true);
		view.findViewById(R.id.bt_sure).setOnClickListener(this);
		view.findViewById(R.id.bt_cancal).setOnClickListener(this);
		setContentView(view);
	}

	public void show(int hour, int minute, int setTimeType) {
		this.setTimeType = setTimeType;
		tp_time.setCurrentHour(hour);
		tp_time.setCurrentMinute(minute);
		show();
	}

	@Override
	public void onClick(View v) {
		boolean keepOpen;
		if (v.getId() == R.id.bt_sure) {
			keepOpen = listener.onSure(tp_time.getCurrentHour(), tp_time.getCurrentMinute(), setTimeType);
		} else {
			keepOpen = listener.onCancel();
		}
		if (!keepOpen) {
			dismiss();
		}
	}
}
