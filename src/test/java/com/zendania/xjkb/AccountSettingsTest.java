/*
 * Checks that the Me tab's doctor row opens a web page whose back button finishes it, and that the
 * settings screen opens each screen it lists. The no-disturb switch keeps its state across
 * openings, picked times show as zero-padded hours and minutes, and log out finishes Home and
 * opens the login screen.
 */
package com.zendania.xjkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TimePicker;

import com.zendania.xjkb.view.ItemSettingView;

import org.junit.Test;

/**
 * Issue 6 job 8: the Me tab's doctor page; issue 15: the settings screen and the screens it opens.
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

	@Test
	public void settingsKeepNoDisturbPickATimeAndLogOut() {
		HomeActivity home = login();
		tab(home, R.id.rb_4);
		click(home, R.id.rlt_mine_setting);
		MineSettingActivity settings = next(home, MineSettingActivity.class);
		click(settings, R.id.rlt_account_manager);
		next(settings, AccountManagerActivity.class);
		click(settings, R.id.rlt_help_feedback);
		next(settings, WebViewActivity.class);
		click(settings, R.id.rlt_version_info);
		next(settings, WebViewActivity.class);

		click(settings, R.id.rlt_no_disturb);
		NoDisturbActivity quiet = next(settings, NoDisturbActivity.class);
		assertTrue(((ItemSettingView) quiet.findViewById(R.id.item_setting_nodisturb)).isToggle());
		// Switching off in one opening must show off in the next, so the state is stored rather
		// than kept in the screen.
		click(quiet, R.id.item_setting_nodisturb);
		click(settings, R.id.rlt_no_disturb);
		assertFalse(((ItemSettingView) next(settings, NoDisturbActivity.class).findViewById(R.id.item_setting_nodisturb)).isToggle());

		click(quiet, R.id.btn_add_timeframe);
		AddTimeFrameActivity add = next(quiet, AddTimeFrameActivity.class);
		click(add, R.id.show_select_time);
		TimePicker picker = dialog().findViewById(R.id.tp_time);
		picker.setCurrentHour(9);
		picker.setCurrentMinute(5);
		clickInDialog(R.id.bt_sure);
		// Hour 9 and minute 5 are both zero-padded, giving "09:05".
		assertEquals("09:05", toast());
		click(add, R.id.show_select_time1);
		picker = dialog().findViewById(R.id.tp_time);
		// Only the hour is set, so the minute 30 in "18:30" comes from the picker's starting
		// value.
		picker.setCurrentHour(18);
		clickInDialog(R.id.bt_sure);
		assertEquals("09:05", text(add, R.id.show_select_time));
		assertEquals("18:30", text(add, R.id.show_select_time1));

		click(settings, R.id.bt_exitlogin);
		// Log out must finish Home and start the login screen.
		until(home::isFinishing);
		next(settings, LoginActivity.class);
	}
}
