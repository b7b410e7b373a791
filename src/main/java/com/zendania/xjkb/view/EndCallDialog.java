/*
 * Shows a dialog with a message, an optional title and a single button that sends the user to
 * HomeActivity. Each constructor calls init, which builds the window and wires the button, so the
 * content and title fields must be set before that call.
 */
package com.zendania.xjkb.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zendania.xjkb.HomeActivity;
import com.zendania.xjkb.R;
import com.zendania.xjkb.utils.UIUtils;

public class EndCallDialog extends Dialog implements View.OnClickListener{

	private TextView contentTextView;
	private Button confirmButton;
	public static final int ONE_BUTTON = 1;
	public static final int TWO_BUTTON = 2;
	private String mContent;
	private String mTitle;
	private boolean ifHaveMtitle = false;
	private TextView titleTextView;
	
	
	
	public EndCallDialog(Context context, String mContent, String title, boolean ifHaveTitle) {
		super(context);
		this.mContent = mContent;
		this.mTitle = title;
		this.ifHaveMtitle = ifHaveTitle;
		init();
	}

	public EndCallDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	public EndCallDialog(Context context, boolean cancelable,
                         DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}
	
	private void init(){
		Window window = getWindow();
		// The title bar must be removed before setContentView, because Android rejects feature
		// requests once content is added. The transparent background leaves only the layout's own
		// drawing visible.
		window.requestFeature(Window.FEATURE_NO_TITLE);  
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_endcall);
		setCanceledOnTouchOutside(false);
		contentTextView = (TextView) this.findViewById(R.id.tv_content_normal);
		contentTextView.setText(mContent);
		titleTextView = (TextView) this.findViewById(R.id.tv_title_normal);
		// The title stays at the layout's default unless a title was asked for and is non-empty.
		// The two other constructors never set a title.
		if(ifHaveMtitle && !TextUtils.isEmpty(mTitle)){
			titleTextView.setText(mTitle);
		}
		confirmButton = (Button) this.findViewById(R.id.btn_confirm_normal);
		confirmButton.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm_normal:
			// The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required to
			// start HomeActivity from it.
			UIUtils.getContext().startActivity(new Intent(UIUtils.getContext(),HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			dismiss();
			break;
		}
	}
	
}
