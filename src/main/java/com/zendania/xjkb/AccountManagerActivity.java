/*
 * Inflates the account management layout and adds nothing beyond BaseActivity.
 */
package com.zendania.xjkb;

import android.os.Bundle;

public class AccountManagerActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manager);
	}

}
