/*
 * Walks the library tab of Home against the backend stub and checks the toasts, texts and screens
 * that result. Helpers log a seeded account in, follow started screens with next() or opened(),
 * and hand results back with returnTo(). Other helpers read list rows, the area popup and QR
 * pictures. The account PHONE gets its deposit marked paid, so its tab opens with the tiles, while
 * the other phone numbers start with the deposit entry. Network trouble is made two ways:
 * offline() fails a named request, and slowly() holds the stub's lock so replies wait until a
 * block of steps ends.
 */
package com.zendania.xjkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zendania.xjkb.pager.UnbindEquepmentPager;
import com.zendania.xjkb.utils.ShareedPreferencesUtils;
import com.zendania.xjkb.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendStub;

/** The school library, from the Home screen's 图书 tab (issue 8). */
public class LibraryTest extends AppTestBase {

	/** Logs a seeded account in through the login screen and opens the 图书 tab; the seeded parent's library
	 * deposit is first marked paid, as only a test may (the stand-in never takes a payment). */
	static HomeActivity libraryOf(String phone) {
		// Only the shared seeded parent is marked paid; every other number keeps the deposit state
		// the stub seeded for it.
		if (phone.equals(PHONE)) {
			BackendStub.payDeposit(PHONE);
		}
		HomeActivity home = login(phone);
		tap(home.findViewById(R.id.rb_3));
		return home;
	}

	static boolean shown(Activity a, int id) {
		// isShown is true only when the view and all its ancestors are visible, so a section
		// inside a hidden container counts as not shown.
		return a.findViewById(id).isShown();
	}

	static <T extends Activity> T opened(Activity from, Class<T> type) {
		// Unlike next() alone, this first waits until the screen has asked for a new activity, for
		// starts that follow an asynchronous reply; peek leaves the intent for next() to take.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, type);
	}

	/** Finishes the child and hands its result back to the screen that started it. */
	static void returnTo(Activity parent, Activity child) {
		// The child is finished first so its result code and intent are final. The child's own
		// intent stands as the request handed to the parent, and idling the main looper lets the
		// parent's result handler run before the test reads the screen.
		child.finish();
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the row of a school or class list that shows the text. */
	static void pick(ListView list, String text) {
		// Rows bind only after the list loads. Only visible children are searched, and the child
		// index i is passed as the position, which matches the adapter position only while the
		// list sits at its top.
		waitFor(() -> list.getChildCount() > 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString().equals(text)) {
				list.performItemClick(list.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The area popup's next list with rows (province, city, area each load into a new one). */
	static ListView fresh(ViewPager pages, List<View> done) {
		for (int i = 0; i < pages.getChildCount(); i++) {
			// The pager keeps lists already used; done holds them, so the first unused list with
			// items is the level just loaded, and null means it has not arrived yet.
			if (!done.contains(pages.getChildAt(i)) && ((ListView) pages.getChildAt(i)).getCount() > 0) {
				return (ListView) pages.getChildAt(i);
			}
		}
		return null;
	}

	/** Picks 北京市, 北京市 and the area in the given row of the area popup. */
	static void area(KindergartenInfoActivity info, int row) {
		click(info, R.id.rl_num01);
		ViewPager pages = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.address_pop_vp);
		List<View> done = new ArrayList<>();
		// Three levels, one per pass: province and city always take row 0, and the area takes the
		// given row. For example, row 2 picks the district asserted right after area(info, 2).
		for (int i = 0; i < 3; i++) {
			waitFor(() -> fresh(pages, done) != null);
			done.add(fresh(pages, done));
			((ListView) done.get(i)).performItemClick(null, i < 2 ? 0 : row, 0);
		}
	}

	/** Runs the steps on a slow network: the backend stand-in answers under its class's lock, held here until they end. */
	static <T> T slowly(Supplier<T> steps) {
		// Holding the object stored under stubserver.owner stops the stub from answering until the
		// steps return. The steps must therefore not wait for a reply, or that wait cannot succeed
		// until the lock is released.
		synchronized (System.getProperties().get("stubserver.owner")) {
			return steps.get();
		}
	}

	/** Taps a code tab whose request fails: its progress dialog closes. */
	static void tabFails(BackBooksActivity codes, int tab) {
		codes.findViewById(tab).performClick();
		// The progress dialog must already show right after the tap, before the failing reply
		// closes it and raises the connection-error toast.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(() -> !progress.isShowing());
		assertEquals("无法连接服务器，请检查网络或稍后重试", toast());
	}

	/** A book list of the borrow screen (0 hot, 1 borrowable) once it shows rows. */
	static RecyclerView books(BorrowBookActivity books, int page) {
		// Each page builds its list in its own fragment and fills it from a reply, hence the wait
		// for children.
		RecyclerView list = books.fgmlist.get(page).getView().findViewById(R.id.lv_booksinfo);
		waitFor(() -> list.getChildCount() > 0);
		return list;
	}

	static View row(RecyclerView list, int position) {
		// A RecyclerView binds only rows near its scroll position, and
		// findViewHolderForAdapterPosition returns null for others. Scrolling and then idling
		// makes the row exist before it is read.
		list.scrollToPosition(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	static String title(RecyclerView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.tv_booktitle)).getText().toString();
	}

	/** Scrolls to the end of the list and pulls it up, as a user asks for the next page. */
	static void pullUp(RecyclerView list) {
		// Scrolling to the second-to-last row brings the list to its end. A single gesture then
		// starts at y 400 and moves up in 20-pixel steps, from 380 down to 0, 20 moves in all,
		// before lifting at 0. The list takes this as a request for the next page.
		row(list, list.getAdapter().getItemCount() - 2);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
		for (int y = 380; y >= 0; y -= 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 0, 0));
	}

	/**
	 * Unlike the visibility-aware search elsewhere, this matches hidden views too and returns the
	 * first match in depth-first order.
	 */
	static View labelled(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = labelled(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits until the view shows the QR code of the text: the code's picture is made on a worker thread. */
	static void showsQr(ImageView view, String text) {
		waitFor(() -> {
			try {
				// Reads the drawable's pixels and decodes them with ZXing's QR reader. Any
				// exception counts as not yet and makes waitFor try again: a missing drawable, one
				// that is not a BitmapDrawable, or a picture with no code in it.
				Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
				int[] pixels = new int[b.getWidth() * b.getHeight()];
				b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
				return text.equals(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
						new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText());
			} catch (Exception notYet) {
				return false;
			}
		});
	}

	/** From the tab's VIP entry through the automatic match to the deposit screen. */
	static LibraryVipPayActivity matched(HomeActivity home) {
		tap(home.findViewById(R.id.button_vip));
		KindergartenInfoActivity info = next(home, KindergartenInfoActivity.class);
		// For these accounts the stub matches a school, so the matched section appears and only
		// the terms box and the second next button are needed.
		waitFor(() -> shown(info, R.id.ll_ppsuccess));
		click(info, R.id.cb_fwtk);
		click(info, R.id.button_next2);
		return next(info, LibraryVipPayActivity.class);
	}

	/** Opens the pay screen from a pay button and pays with Alipay or WeChat. */
	static ComPayActivity pay(Activity from, int method) {
		ComPayActivity pay = opened(from, ComPayActivity.class);
		// The pay screen opens a dialog of payment methods; tapping one starts payment, and the
		// stub then cancels it.
		tap(ShadowDialog.getLatestDialog().findViewById(method));
		return pay;
	}

	@Test
	public void libraryTabOffersTheDepositUntilOpen() {
		// The paid parent sees the tiles and no deposit entry, and an unpaid account sees the
		// reverse.
		HomeActivity open = libraryOf(PHONE);
		assertTrue(shown(open, R.id.ll_jieshu));
		assertFalse(shown(open, R.id.button_vip));
		HomeActivity closed = libraryOf("13700137000");
		assertTrue(shown(closed, R.id.button_vip));
		assertFalse(shown(closed, R.id.ll_jieshu));
	}

	@Test
	public void schoolClassAndChildByTheForm() {
		HomeActivity home = libraryOf("13700137000");
		tap(home.findViewById(R.id.button_vip));
		KindergartenInfoActivity info = next(home, KindergartenInfoActivity.class);
		// With no match, the manual form shows. Its checks run in a fixed order: terms, area,
		// school, class, then child's name. Each missing field's toast is checked in turn.
		waitFor(() -> shown(info, R.id.ll_pipei));
		click(info, R.id.button_next);
		assertEquals("请同意勾选服务条款", toast());
		click(info, R.id.cb_fwtk);
		click(info, R.id.button_next);
		assertEquals("请先选择幼儿园所在地区", toast());

		area(info, 2);
		assertEquals("北京市北京市海淀区", text(info, R.id.tv_location));
		// Choosing a class before a school is refused with a toast instead of opening the list.
		click(info, R.id.rl_num03);
		assertEquals("请选择幼儿园名称", toast());
		click(info, R.id.rl_num02);
		KindergartenNameActivity schools = next(info, KindergartenNameActivity.class);
		pick(schools.findViewById(R.id.Lv_kindergartens), "海淀实验幼儿园");
		click(schools, R.id.bt);
		returnTo(info, schools);
		click(info, R.id.rl_num03);
		KindergartenNameActivity classes = next(info, KindergartenNameActivity.class);
		pick(classes.findViewById(R.id.Lv_kindergartens), "小一班");
		click(classes, R.id.bt);
		returnTo(info, classes);

		// another area's school: the class of the first school goes; a search that hides the checked school keeps it
		area(info, 0);
		assertEquals("北京市北京市东城区", text(info, R.id.tv_location));
		click(info, R.id.rl_num02);
		schools = next(info, KindergartenNameActivity.class);
		pick(schools.findViewById(R.id.Lv_kindergartens), "阳光幼儿园");
		// A search typed after checking a school hides that row, but confirming must still return
		// the checked school.
		type(schools, R.id.et_ss, "海淀");
		click(schools, R.id.bt);
		returnTo(info, schools);
		assertEquals("阳光幼儿园", text(info, R.id.tv_kindergartenname));
		// A school from another area clears the class back to its placeholder, so going on is
		// refused until a class is picked again.
		assertEquals("请选择", text(info, R.id.tv_classname));
		click(info, R.id.button_next);
		assertEquals("请选择宝宝所在班级", toast());

		click(info, R.id.rl_num03);
		classes = next(info, KindergartenNameActivity.class);
		pick(classes.findViewById(R.id.Lv_kindergartens), "中二班");
		click(classes, R.id.bt);
		returnTo(info, classes);
		click(info, R.id.button_next);
		assertEquals("请输入宝宝的名字", toast());

		type(info, R.id.et_childname, "赵小刚");
		click(info, R.id.button_next);
		LibraryVipPayActivity pay = opened(info, LibraryVipPayActivity.class);
		assertTrue(shown(pay, R.id.rl_pay));
		assertEquals("￥ 100", text(pay, R.id.tv_monery));
	}

	@Test
	public void depositUnpaidThenPaidOpensTheTiles() {
		HomeActivity home = libraryOf("13600136000");
		LibraryVipPayActivity deposit = matched(home);
		assertEquals("￥ 100", text(deposit, R.id.tv_monery));
		click(deposit, R.id.bt_pay);
		// The cancelled payment comes back as a failure toast, and the deposit screen keeps its
		// pay section.
		ComPayActivity pay = pay(deposit, R.id.paymethed_alipay_tv);
		waitFor(() -> text(pay, R.id.tv_compay_state).equals("支付已取消，订单未支付"));
		returnTo(deposit, pay);
		assertEquals("支付失败", toast());
		assertTrue(shown(deposit, R.id.rl_pay));

		// The order is marked paid in the stub by the order number the pay screen was started
		// with. Entering again then shows the paid section, and confirming it finishes the screen,
		// opens the tiles on Home and stores isopen as "1".
		BackendStub.markPaid(pay.getIntent().getStringExtra("ordernum"));
		LibraryVipPayActivity paid = matched(home);
		assertTrue(shown(paid, R.id.rl_paysuccess));
		click(paid, R.id.bt_paysuccess);
		waitFor(paid::isFinishing);
		assertTrue(shown(home, R.id.ll_jieshu));
		assertEquals("1", ShareedPreferencesUtils.getSp().getString("isopen", ""));
	}

	@Test
	public void borrowBooksFromTheCartShowsTheirCode() throws Exception {
		HomeActivity home = libraryOf(PHONE);
		tap(home.findViewById(R.id.rl_borrowbook));
		BorrowBookActivity borrow = next(home, BorrowBookActivity.class);
		RecyclerView list = books(borrow, 1);
		assertEquals("小熊过河", title(list, 0));
		// Each checked box adds its book to the cart, and the counter text follows.
		tap(row(list, 0).findViewById(R.id.tv_select));
		tap(row(list, 1).findViewById(R.id.tv_select));
		assertEquals("借阅车: 2 本", text(borrow, R.id.tv_bookcounts));
		click(borrow, R.id.bt_borrowbook);
		// Confirming the cart opens the code screen with a borrowcode extra, which must show both
		// as text and as a QR picture.
		click(borrow, R.id.bt_sureborrow);
		BackBooksActivity code = opened(borrow, BackBooksActivity.class);
		String borrowcode = code.getIntent().getStringExtra("borrowcode");
		waitFor(() -> text(code, R.id.tv_erweima).equals("借阅书籍码:" + borrowcode));
		showsQr(code.findViewById(R.id.iv_erweima), borrowcode);
	}

	@Test
	public void hotListPagesSearchAndDetails() {
		HomeActivity home = libraryOf(PHONE);
		tap(home.findViewById(R.id.rl_borrowbook));
		BorrowBookActivity borrow = next(home, BorrowBookActivity.class);
		click(borrow, R.id.rb_hot);
		RecyclerView hot = books(borrow, 0);
		assertEquals("好饿的毛毛虫", title(hot, 0));
		// The first pull loads a page that brings the adapter to 13 items; the second finds
		// nothing more and shows the end toast.
		pullUp(hot);
		waitFor(() -> hot.getAdapter().getItemCount() == 13);
		assertEquals("月亮的味道", title(hot, 11));
		pullUp(hot);
		waitFor(() -> "没有更多书籍了".equals(toast()));

		click(borrow, R.id.tv_search);
		// The search runs from ib_drawer2 and returns two rows; opening the second shows its
		// details, and borrowing from there adds it to the cart.
		type(borrow, R.id.tv_search, "小兔");
		click(borrow, R.id.ib_drawer2);
		RecyclerView found = borrow.findViewById(R.id.rv_rearchbook);
		waitFor(() -> found.getChildCount() == 2);
		assertEquals("逃家小兔", title(found, 1));
		tap(row(found, 1).findViewById(R.id.ll_rc_item));
		waitFor(() -> text(borrow, R.id.tv_bookname).equals("逃家小兔"));
		click(borrow, R.id.bt_borrow);
		assertEquals("添加成功", toast());
		assertEquals("借阅车: 1 本", text(borrow, R.id.tv_bookcounts));
	}

	@Test
	public void cartHoldsAtMostTheSchoolsNumberAndOnlyBorrowableBooks() {
		HomeActivity home = libraryOf(PHONE);
		tap(home.findViewById(R.id.rl_borrowbook));
		BorrowBookActivity borrow = next(home, BorrowBookActivity.class);
		RecyclerView list = books(borrow, 1);
		// The fourth pick is over the school's limit of three: it is refused with a toast, the
		// count stays at 3 and its box is left unchecked.
		for (int i = 0; i < 4; i++) {
			tap(row(list, i).findViewById(R.id.tv_select));
		}
		assertEquals("您最多选择3本书借阅", toast());
		assertEquals("借阅车: 3 本", text(borrow, R.id.tv_bookcounts));
		assertFalse(((CheckBox) row(list, 3).findViewById(R.id.tv_select)).isChecked());

		tap(row(list, 0).findViewById(R.id.ll_rc_item));
		waitFor(() -> text(borrow, R.id.tv_bookname).equals("小熊过河"));
		click(borrow, R.id.bt_borrow);
		// A book already in the cart cannot be added again from its details.
		assertEquals("这本书已经在借阅车中了", toast());
		click(borrow, R.id.ib_register);
		// Details of another book are opened and closed before their reply arrives, so the late
		// reply must not disturb the screen.
		slowly(() -> { // details left before they come
			tap(row(list, 1).findViewById(R.id.ll_rc_item));
			click(borrow, R.id.ib_register);
			return null;
		});

		click(borrow, R.id.rb_hot);
		RecyclerView hot = books(borrow, 0);
		// The latest toast is still the duplicate-book one, so switching pages after that late
		// reply showed no new toast.
		assertEquals("这本书已经在借阅车中了", toast());
		// Row 6 of the hot list is a book that cannot be borrowed, so its details button reads
		// unavailable instead of offering the cart.
		tap(row(hot, 6).findViewById(R.id.ll_rc_item));
		waitFor(() -> text(borrow, R.id.tv_bookname).equals("大卫不可以"));
		assertEquals("暂不可借", text(borrow, R.id.bt_borrow));
	}

	@Test
	public void borrowTheRobotShowsItsCode() {
		HomeActivity home = libraryOf(PHONE);
		tap(home.findViewById(R.id.rl_borrowjq));
		// The pictures dialog is opened before the robot's details arrive. Once they come,
		// reopening it must show a page counter of 1/2.
		BorrowRoobtActivity robot = slowly(() -> { // pictures opened before the machine's info comes
			BorrowRoobtActivity opened = next(home, BorrowRoobtActivity.class);
			click(opened, R.id.bt_lookpicture);
			return opened;
		});
		Dialog pictures = ShadowDialog.getLatestDialog();
		waitFor(() -> text(robot, R.id.tv_bookname).equals("酷宝借阅机器人"));
		tap(pictures.findViewById(R.id.bt_back));
		click(robot, R.id.bt_lookpicture);
		assertEquals("1/2", ((TextView) pictures.findViewById(R.id.tv_pages)).getText().toString());
		tap(pictures.findViewById(R.id.bt_back));
		click(robot, R.id.bt_borrow);
		BackBooksActivity code = opened(robot, BackBooksActivity.class);
		// The code screen is told by its type extra that this is a robot code (1) rather than a
		// book code.
		assertEquals(1, code.getIntent().getIntExtra("type", -1));
		String borrowcode = code.getIntent().getStringExtra("borrowcode");
		waitFor(() -> text(code, R.id.tv_erweima).equals("借阅机器码:" + borrowcode));
	}

	@Test
	public void returnTileFetchesBookAndRobotCodesAsQr() throws Exception {
		HomeActivity home = libraryOf(PHONE);
		tap(home.findViewById(R.id.rl_borrowjq));
		BorrowRoobtActivity robot = next(home, BorrowRoobtActivity.class);
		waitFor(() -> text(robot, R.id.tv_bookname).length() > 0);
		click(robot, R.id.bt_borrow);
		String borrowcode = opened(robot, BackBooksActivity.class).getIntent().getStringExtra("borrowcode");

		tap(home.findViewById(R.id.rl_backbook));
		BackBooksActivity codes = next(home, BackBooksActivity.class);
		// The book tab has no code yet, so it shows the no-code view and the bare label.
		waitFor(() -> shown(codes, R.id.tv_nocode));
		assertEquals("借阅书籍码:", text(codes, R.id.tv_erweima));
		// Each tab's own request is failed in turn, and the robot tab then shows the robot code
		// from the earlier borrowing, both as text and as QR.
		offline("library_borrow_machine_code", () -> tabFails(codes, R.id.rb_right));
		click(codes, R.id.rb_right);
		waitFor(() -> text(codes, R.id.tv_erweima).equals("借阅机器码:" + borrowcode));
		showsQr(codes.findViewById(R.id.iv_erweima), borrowcode);
		offline("library_borrow_code", () -> tabFails(codes, R.id.rb_left));
	}

	@Test
	public void recordsListTheOrdersAndTheFeeStaysUnpaid() {
		HomeActivity home = libraryOf(PHONE);
		tap(home.findViewById(R.id.rl_record));
		BorrowbookRecordActivity records = next(home, BorrowbookRecordActivity.class);
		RecyclerView list = records.findViewById(R.id.rv_bookrecord);
		waitFor(() -> list.getChildCount() > 0);
		View fee = row(list, 0);
		assertEquals("L202405150002", ((TextView) fee.findViewById(R.id.tv_orderid)).getText().toString());
		assertEquals("订单完成", ((TextView) row(list, 1).findViewById(R.id.bt_item)).getText().toString());
		tap(row(list, 0).findViewById(R.id.bt_item));
		ComPayActivity pay = pay(records, R.id.paymethed_alipay_tv);
		waitFor(() -> text(pay, R.id.tv_compay_state).equals("支付已取消，订单未支付"));
		returnTo(records, pay);
		assertEquals("支付失败", toast());
		assertEquals("支付", ((TextView) row(list, 0).findViewById(R.id.bt_item)).getText().toString());
	}

	@Test
	public void pushSendsToTheChosenRobot() {
		HomeActivity home = libraryOf(PHONE);
		// The push goes to the device id set once the device list loads, so the test waits for it
		// first.
		waitFor(() -> "KB20170001001".equals(UnbindEquepmentPager.deviceid));
		tap(home.findViewById(R.id.rl_tuisong));
		waitFor(() -> "指令发送成功,请确保机器网络畅通".equals(toast()));
	}

	@Test
	public void cancelledOrderDropsItsCodeAndTheRobotLendsOnce() {
		HomeActivity home = libraryOf(PHONE);
		tap(home.findViewById(R.id.rl_borrowjq));
		BorrowRoobtActivity robot = next(home, BorrowRoobtActivity.class);
		waitFor(() -> text(robot, R.id.tv_bookname).length() > 0);
		click(robot, R.id.bt_borrow);
		BackBooksActivity code = opened(robot, BackBooksActivity.class);
		// A second robot borrowing while one is open is refused with a toast.
		click(robot, R.id.bt_borrow);
		waitFor(() -> "您已借用机器人，请先归还".equals(toast()));

		// The records link is found by its label, since it is matched by text. Cancelling the open
		// order must bring the code screen back to showing no code once the records screen hands
		// back its result.
		tap(labelled(code.getWindow().getDecorView(), "借阅记录"));
		BorrowbookRecordActivity records = next(code, BorrowbookRecordActivity.class);
		RecyclerView list = records.findViewById(R.id.rv_bookrecord);
		waitFor(() -> list.getChildCount() > 0);
		assertEquals("取消订单", ((TextView) row(list, 0).findViewById(R.id.bt_item)).getText().toString());
		tap(row(list, 0).findViewById(R.id.bt_item));
		waitFor(() -> ((TextView) row(list, 0).findViewById(R.id.bt_item)).getText().toString().equals("订单已取消"));
		returnTo(code, records);
		waitFor(() -> shown(code, R.id.tv_nocode));
	}

	@Test
	public void weChatDepositEndsUnpaid() {
		LibraryVipPayActivity deposit = matched(libraryOf("13600136000"));
		click(deposit, R.id.bt_pay);
		ComPayActivity pay = pay(deposit, R.id.paymethed_wxpay_tv);
		opened(pay, WXPayEntryActivity.class);
		// The WeChat SDK broadcasts this refresh action when payment starts, and the app's
		// AppRegister receiver is registered for it; the stub then cancels, as in the Alipay case.
		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"); // WeChat starting
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> refresh.getAction().equals(i.getAction())));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).stream().anyMatch(r -> r instanceof AppRegister));
		waitFor(() -> text(pay, R.id.tv_compay_state).equals("支付已取消，订单未支付"));
		returnTo(deposit, pay);
		assertEquals("支付失败", toast());
		assertTrue(shown(deposit, R.id.rl_pay));
	}
}
