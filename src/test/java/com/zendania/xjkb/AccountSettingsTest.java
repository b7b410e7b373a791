package com.zendania.xjkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;


import org.junit.Test;

/**
 * Issue 6 job 8: the Me tab's doctor page. The settings pages are started by no screen of the app.
 */
public class AccountSettingsTest extends AccountTestBase {

	@Test
	public void doctorRowOpensItsPageAndBackCloses() {
		HomeActivity home = login();
		tab(home, R.id.rb_4);
		click(home, R.id.rl_doctor);
		WebViewActivity page = next(home, WebViewActivity.class);
		WebView web = page.findViewById(R.id.webview);
		assertEquals("http://xjkb.quan.familydoctor.com.cn/", shadowOf(web).getLastLoadedUrl());
		click(page, R.id.ib_register);
		assertTrue(page.isFinishing());
	}
}
