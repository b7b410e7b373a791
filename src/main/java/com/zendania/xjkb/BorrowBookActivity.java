/*
 * Runs the book-borrowing screen: a two-page ViewPager of hot and borrowable book lists, with
 * search, book-detail and order-confirmation fragments layered over it. The cart map2 is keyed by
 * book id and capped at borrowbooknumber. Child fragments read it through getmap2 and change it
 * through addborrowcar and removebookcar, which then refresh the other lists through
 * shaxinfragmentadapter. Three flags (isbookdetils, isopenborrowbookscar, issearch) record which
 * overlays are on screen, and backtab uses them to close one layer per press. borrowBooks posts
 * the chosen ids and, when the reply has code 1, stores the returned borrow code and opens
 * BackBooksActivity.
 */
package com.zendania.xjkb;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.fragment.BaseFragment;
import com.zendania.xjkb.fragment.BooksSearchFragment;
import com.zendania.xjkb.fragment.BooksdetailsFragment;
import com.zendania.xjkb.fragment.CanBorrowBookFragment;
import com.zendania.xjkb.fragment.LibraryFragment;
import com.zendania.xjkb.fragment.SureBorrowBookFragment;
import com.zendania.xjkb.utils.HttpCodeSolver;
import com.zendania.xjkb.utils.MyToast;
import com.zendania.xjkb.utils.SolverJson;
import com.zendania.xjkb.utils.UIUtils;
import com.zendania.xjkb.view.QSearchView;
import com.zendania.xjkb.view.QSearchView.onSearchListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

// 借书界面
public class BorrowBookActivity extends BaseActivity
{
	// 初始化
	private DrawerLayout dl_content;// 抽屉布局

	public ImageButton ib_drawer;// 左上角抽屉按钮
	private ImageButton ib_delete;// 删除搜索栏中的文字
	public ImageButton ib_register;// 返回按钮
	private Button ib_drawer2;// 左上角搜索按钮
	public TextView tv_register;// 标题字体
	public EditText tv_search;// 搜索栏
	private LinearLayout ll_drawerLayout;// 抽屉中布局
	public TextView tv_bookcounts;// 借阅车中书本数量的文字
	private Button bt_borrowbook;// 借阅车按钮
	private FrameLayout fl_themeanditem;/* 主要布局 */
	private FrameLayout fl_qhsearch;/* 主要布局中的FrameLayout控件 */
	private RelativeLayout rl_search;// 搜索栏的布局
	private RadioGroup rg_fenleibook;// 按钮分类
	private ViewPager vp_bookfragment;// 分类图书展示界面

	/**
	 * Cart capacity, parsed in onCreate from the stored "borrowbooknum" preference. If that
	 * preference is empty this stays 0, and addborrowcar then rejects every book, because
	 * map2.size() < 0 is never true.
	 */
	public int borrowbooknumber;
	private String schoolid;
	private String borrowbooknum;

	private LinearLayoutManager linearLayoutManager;
	private PopupWindow mPopWindow;
	private boolean drawerOpen;

	// 书详情界面的bundle
	private Bundle bundle;

	// 借书车map对象
	public LinkedHashMap<String, MessageCode.Message> map2 = new LinkedHashMap<String, MessageCode.Message>();

	// 声明Fragment集合的对象
	public ArrayList<BaseFragment> fgmlist = new ArrayList<BaseFragment>();

	// 声明fragment对象
	private SureBorrowBookFragment sureBorrowBookFragment;
	private BooksSearchFragment booksSearchFragment;
	private BooksdetailsFragment booksdetailsFragment;

	/*
	 * FragmentManager是一个抽象类，提供和Fragment交互的一些方法。 FragmentTransaction是一个抽象类，提供一些改变
	 * Fragment的API
	 */
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private QSearchView qSearchView;
	private RelativeLayout title_rl;

	// 声明热门书目和可借书目的Fragment对象
	private CanBorrowBookFragment hotbookfragment, canBorrowBookFragment;
	private Dialog dialog;
	private InputMethodManager manager;
	public int count =0;
	private boolean isbookdetils = false;// 书详情界面存在的标记
	private boolean isopenborrowbookscar = false;// 确定借书界面存在的标记
	private boolean issearch = false;// 搜索框存在的标记
	private MessageCode.Message message,message2;
	private int page = 1;
	private int ItemCount = 0;
	private Boolean isgetdata = false;
	private int footcount = 0;
	private ArrayList<MessageCode.Message> data;

	private Boolean mPopWindowidshow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.borrowbook_activity_layout);
		// The empty-string default is what leaves borrowbooknumber at 0 below.
		borrowbooknum = sp.getString("borrowbooknum", "");
		/*
		 * 从intent中获取bundle对象，然后从bundle中取出相对应的数据
		 */
		schoolid = (String) getIntent().getExtras().get("schoolid");
		if(!borrowbooknum.equals("")){
			borrowbooknumber = Integer.parseInt(borrowbooknum);	
		}
		/*
		 * 分离热门和可借书目的界面
		 */
		addFragment();
		initUI();
		initData();
		initListener();
	}

	/**
	 * 初始化UI
	 */

	private void initUI()
	{
		manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		tv_search = (EditText) findViewById(R.id.tv_search);
		tv_search.clearFocus();	
		dl_content = (DrawerLayout) findViewById(R.id.dl_content);
		ib_drawer = (ImageButton) findViewById(R.id.ib_drawer);
		ib_register = (ImageButton) findViewById(R.id.ib_register);
		ib_delete = (ImageButton) findViewById(R.id.ib_delete);
		bt_borrowbook = (Button) findViewById(R.id.bt_borrowbook);
		ib_drawer2 = (Button) findViewById(R.id.ib_drawer2);
		ib_drawer2.setVisibility(View.GONE);
		tv_bookcounts = (TextView) findViewById(R.id.tv_bookcounts);
		ll_drawerLayout = (LinearLayout) findViewById(R.id.ll_drawerLayout);
		fl_themeanditem = (FrameLayout) findViewById(R.id.fl_themeanditem);
		fl_qhsearch = (FrameLayout) findViewById(R.id.fl_qhsearch);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		title_rl = (RelativeLayout) findViewById(R.id.rl_title);
		tv_register = (TextView) findViewById(R.id.tv_register);
		vp_bookfragment = (ViewPager) findViewById(R.id.vp_bookfragment);
		rg_fenleibook = (RadioGroup) findViewById(R.id.rg_fenleibook);
	}

	/**
	 * 初始化数据
	 */
	private void initData()
	{
		linearLayoutManager = new LinearLayoutManager(this);

		// 给ViewPager绑定适配器
		vp_bookfragment.setAdapter(new VpAdapter(getSupportFragmentManager()));

		// 先让默认图书为可借书籍
		rg_fenleibook.check(R.id.rb_canborrow);
		// Index 1 is canBorrowBookFragment, because addFragment put it at position 1 of fgmlist.
		vp_bookfragment.setCurrentItem(1);
		// ViewPager 布局时才创建 Fragment，之后再加载
		vp_bookfragment.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The page-change listener is only registered later in initListener, so
				// setCurrentItem(1) above fires no onPageSelected. This posted call is what loads
				// page 1 of the default tab.
				canBorrowBookFragment.refresh(1);
			}
		});

	}

	/**
	 * RadioGroup是RadioButton的容器，由它管理这些子按钮的选中状态，将点击事件委托给它处理。
	 * 
	 * @param v
	 *            被点击的按钮
	 */
	public void click(View v)
	{
		switch (v.getId())
		{
		case R.id.rb_hot:
			vp_bookfragment.setCurrentItem(0);
			break;
		case R.id.rb_canborrow:
			vp_bookfragment.setCurrentItem(1);
			break;
		}
	}

	/**
	 * 监听
	 */

	private void initListener()
	{// 获取Fragment管理器
		// This is the platform FragmentManager, which the search, detail and confirmation overlays
		// use. The pager fragments belong to the support manager passed to VpAdapter.
		fragmentManager = this.getFragmentManager();
		// 抽屉布局禁止手动滑动
		dl_content.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		// 左上角搜索按钮的点击事件
		ib_drawer2.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 按钮点击后，执行searchBook()函数，进行书本查找
				searchBook(v);
			}
		});

		// 页面切换的监听器
		vp_bookfragment.addOnPageChangeListener(new OnPageChangeListener()
		{

			// 页面被选中时调用
			@Override
			public void onPageSelected(int position)
			{
				// 根据当前页面选中对应的分类按钮，数据未加载时进行加载
				if (position == 0)
				{
					rg_fenleibook.check(R.id.rb_hot);
					// A null myAdapter marks a list that has not loaded yet, so swiping back to an
					// already loaded page does not fetch it again.
					if(hotbookfragment.myAdapter==null){
						hotbookfragment.refresh(1);
					}
				} else
				{
					rg_fenleibook.check(R.id.rb_canborrow);
					if(canBorrowBookFragment.myAdapter==null){
						canBorrowBookFragment.refresh(1);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});

		// 左上角抽屉按钮的点击事件
		ib_drawer.setOnClickListener(new OnClickListener()
		{

			// 点击抽屉按钮的事件监听器
			@Override
			public void onClick(View view)
			{
				// 判断界面抽屉是否打开
				drawerOpen = dl_content.isDrawerOpen(Gravity.RIGHT);
				// 判断如果界面抽屉打开了，点击后则进行关闭抽屉
				if (drawerOpen)
				{
					dl_content.closeDrawer(Gravity.RIGHT);
				} else
				// 点击抽屉按钮后打开抽屉
				{
					dl_content.openDrawer(Gravity.RIGHT);
				}
			}
		});

		// EditText的焦点改变监听器
		tv_search.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			// 当焦点发生改变时执行当前方法
			@Override
			public void onFocusChange(View view, boolean hasfocus)
			{
				// The issearch guard stops the search fragment from being added a second time
				// while focus goes and returns during one search session.
				if (hasfocus && !issearch)
				{
					// 判断Fragment是否存在,不存在则创建一个新的Fragment，存在则不进行创建操作
					if (booksSearchFragment == null
							)
					{
						booksSearchFragment = new BooksSearchFragment();
					}
					/*
					 * 激活transaction（事务），借此我们可以进行Fragment的添加、删除、替换和添加到BackStack等操作
					 */
					fragmentTransaction = fragmentManager.beginTransaction();
					// 进行动画设置
					fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					// 把fragment添加到指定布局中
					fragmentTransaction.add(R.id.fl_themeanditem2,
							booksSearchFragment);
					// 执行add操作
					fragmentTransaction.commit();

					ib_drawer2.setVisibility(View.VISIBLE);
					ib_drawer.setVisibility(View.GONE);
					issearch = true;
					// 延时器
					UIUtils.getHandler().postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							tv_search.requestFocus();
						}
					}, 500);
				}
			}
		});

		// EditText的点击事件
		tv_search.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (dl_content.isDrawerOpen(Gravity.RIGHT))
				{
					dl_content.closeDrawer(Gravity.RIGHT);
				}
				// removeSearchFragment makes tv_search unfocusable, so a tap has to restore
				// focusability before focus can return and reopen the search overlay.
				tv_search.setFocusable(true);
				tv_search.setFocusableInTouchMode(true);
				tv_search.requestFocus();
			}
		});

		// EditText的内容监听
		tv_search.addTextChangedListener(new TextWatcher()
		{
			// 当文本框的内容改变之前调用 方法，这个不需要
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			// 当文本框内容发生改变时触发，这个不需要
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			// 文本框的内容发生改变之后调用
			/*
			 * 当文本框中有内容时，显示删除键，点击删除键时清空文本框；没有内容时隐藏删除键
			 */
			@Override
			public void afterTextChanged(Editable mEdit)
			{
				String content = mEdit.toString();
				if (content.length() > 0)
				{
					ib_delete.setVisibility(View.VISIBLE);
					// Every non-empty edit sets the same clearing listener again. Clearing the
					// text calls afterTextChanged with an empty string, which hides the button.
					ib_delete.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							tv_search.setText("");
						}
					});
				} else
				{
					ib_delete.setVisibility(View.GONE);
				}
			}
		});

		// 返回按钮的点击事件
		ib_register.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 执行backtab(),返回某个视图或者界面
				backtab(v);
			}
		});

		// 确认借书按钮的点击事件
		bt_borrowbook.setOnClickListener(new OnClickListener()
		{

			@Override
			public synchronized void onClick(View v)
			{
				if (map2.size() != 0)
				{
					if (sureBorrowBookFragment == null)
					{
						sureBorrowBookFragment = new SureBorrowBookFragment();
					}
					fragmentTransaction = fragmentManager.beginTransaction();
					// 动画方式
					fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					// 隐藏显示
					fragmentTransaction.add(R.id.fl_themeanditem, sureBorrowBookFragment);
					fragmentTransaction.commit();
					// 隐藏 抽屉按钮
					ib_drawer.setVisibility(View.GONE);
					// 隐藏搜索按钮
					ib_drawer2.setVisibility(View.GONE);
					// 标题后面跟着的搜索框隐藏
					rl_search.setVisibility(View.GONE);
					// 标题改变
					tv_register.setText("确认借书订单");
					// backtab reads this flag to know it must remove sureBorrowBookFragment.
					isopenborrowbookscar = true;
				} else if (map2.size() == 0)
				{
					MyToast.toast("您还没有选择书本");
				}
			}
		});

	}

	/**
	 * 搜索图书
	 * 
	 * @param v
	 *            扩展控件
	 */

	public void searchBook(View v)
	{
		/* 获取输入的搜索内容 */
		String content = tv_search.getText().toString();
		// Only the exact empty string is rejected; whitespace-only text is sent as a query.
		if (content.equals(""))
		{
			MyToast.toast("请输入要搜索的内容");
		} else
		{
			// booksSearchFragment exists only after the search overlay has been opened once,
			// through tv_search focus or the popup; before that the query is dropped.
			if (booksSearchFragment != null)
			{
				/*
				 * 访问一搜索图书地址，获取数据
				 */
				booksSearchFragment.getData(content);
				// 隐藏软键盘

				manager.hideSoftInputFromWindow(v.getWindowToken(), 0);// 在InputMethodManager中 ,0 是一个隐藏标签

			}
		}

	}

	/**
	 * The first call builds the popup, wires its two buttons and shows it under view. Later calls
	 * only show it again if it is hidden, so the listeners are attached only once.
	 */
	public void initpopuwindow(View view)
	{

		if (mPopWindow == null)
		{
			// 获取PopupWindow
			View mPopWindowView = LayoutInflater.from(this).inflate(R.layout.popupwindow_broowbook_layout, null);
			Button bt_xg = (Button) mPopWindowView.findViewById(R.id.bt_xiugai);
			Button bt_delete = (Button) mPopWindowView.findViewById(R.id.bt_delete);

			// 创建一个PopupWindow
			mPopWindow = new PopupWindow(mPopWindowView, UIUtils.dip2px(120), LayoutParams.WRAP_CONTENT, true);
			// 位置不随PopupWindow宽高设置而改变
			mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// 设置展开、收缩动画
			mPopWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
			// 在view下面显示PopupWindow
			mPopWindow.showAsDropDown(view);

			// PopupWindow中布局按钮的事件监听器
			bt_xg.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					// 关闭PopupWindows
					mPopWindow.dismiss();
					// QSearchView is added to the title bar once. Later opens only make it visible
					// again, and it keeps its search listener.
					if (qSearchView == null)
					{
						qSearchView = new QSearchView(BorrowBookActivity.this);
						title_rl.addView(qSearchView);

						qSearchView.setOnSearchListener(new onSearchListener()
						{

							@Override
							public void searchData(String searchcontent)
							{
								// 进行书本查找
								if (searchcontent.equals(""))
								{
									MyToast.toast("请输入要搜索的内容");
								} else
								{
									if (booksSearchFragment != null)
									{
										/*
										 * 访问一搜索图书地址，获取数据
										 */
										booksSearchFragment.getData(searchcontent);
										// 隐藏软键盘

										manager.hideSoftInputFromWindow(v.getWindowToken(), 0);// 在InputMethodManager中
																								// ,0
																								// 是一个隐藏标签

									}
								}
							}
						});
					} else
					{
						qSearchView.setVisibility(View.VISIBLE);
					}
					// 获取焦点并且打开软键盘
					qSearchView.et_searchcontent.requestFocus();
					// The keyboard is shown after a 100 ms delay, once the field has taken focus.
					getWindow().getDecorView().postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							manager.showSoftInput(qSearchView.et_searchcontent, InputMethodManager.SHOW_FORCED);
						}
					}, 100);
					// Marks search as open, so backtab will end up calling removeSearchFragment.
					issearch = true;
					if (booksSearchFragment == null)
					{
						booksSearchFragment = new BooksSearchFragment();
					}
					fragmentTransaction = fragmentManager.beginTransaction();
					// 动画方式
					fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					// 本次是用于隐藏显示的 因此使用add
					fragmentTransaction.add(R.id.fl_themeanditem2, booksSearchFragment);
					fragmentTransaction.commit();
				}
			});

			// 删除按钮的点击监听器，切换抽屉的开关状态
			bt_delete.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// 关闭PopupWindows
					mPopWindow.dismiss();
					boolean drawerOpen = dl_content.isDrawerOpen(Gravity.RIGHT);
					// 判断如果界面抽屉打开了，点击后则进行关闭抽屉
					if (drawerOpen)
					{
						dl_content.closeDrawer(Gravity.RIGHT);
					} else
					// 点击抽屉按钮后打开抽屉
					{
						dl_content.openDrawer(Gravity.RIGHT);
					}
				}
			});
		} else if (!mPopWindow.isShowing())
		{
			// 在view下面显示PopupWindow
			mPopWindow.showAsDropDown(view);
		}
	}

	/**
	 * 借书请求
	 * 
	 * @param booksid
	 *            书籍ID
	 */

	public void borrowBooks(String booksid)
	{

		// The dialog is closed in onSuccess, or handed to UIUtils.loadonFailure in onError. A
		// cancelled request leaves it open.
		dialog = showDialog(this, "借书处理中");
		// x.http请求参数设置
		RequestParams params = new RequestParams("http://api.library.example:8090/api/library_borrow_book.do?systemtype=1");
		// userid and sessionid are not declared in this class; they come from its superclass.
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("schoolid", schoolid);
		params.addBodyParameter("bookid", booksid);
		params.addBodyParameter("sessionid", sessionid);
		// x.http访问借书返回成功后，跳转到显示借阅码的页面，让用户能取书
		x.http().post(params, new CommonCallback<String>()
		{
			/**
			 * 请求成功的回调
			 * 
			 * @param result
			 *            返回的数据
			 */
			@Override
			public void onSuccess(String result)
			{
				dialog.dismiss();
				MessageCode messageCode = SolverJson.solverJson(result);
				// Every reply goes through HttpCodeSolver.helper first. Only code 1 continues to
				// the borrow-code screen.
				HttpCodeSolver.helper(BorrowBookActivity.this, messageCode);
				if (messageCode.code == 1)
				{
					// The borrow code is taken from the first entry of data.
					String borrowcode = messageCode.data.get(0).borrowcode;// 获取借阅码
					LibraryFragment.borrowcode//把借阅码保存到本地
					= borrowcode;
					// The code is kept in two places: LibraryFragment's static field and the
					// cacheSp preferences. commit() writes the preferences at once.
					cacheSp.edit().putString("borrowcode",borrowcode).commit();
					// 显示需要取书的借书码
					Intent intent = new Intent(BorrowBookActivity.this, BackBooksActivity.class);
					intent.putExtra("borrowcode", borrowcode);
					intent.putExtra("type", 0);
					// 跳转到借阅码页面
					startActivity(intent);
					// The activity finishes, so going back from the code screen does not return to
					// this cart.
					finish();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback)
			{
				UIUtils.loadonFailure(throwable.toString(), dialog);
			}

			@Override
			public void onCancelled(CancelledException e)
			{
			}

			@Override
			public void onFinished()
			{
			}
		});

	}

	/**
	 * 进行页面BooksdetailsFragment书本详情布局的切换
	 * 
	 * @param bookid
	 *            书籍ID
	 * @param isborrow
	 *            是否可借标签
	 */

	public void qhbookdetial(String bookid,int isborrow)
	{
		// 判断Fragment是否存在,不存在则创建一个新的Fragment
		if (booksdetailsFragment == null)
		{
			// A single detail fragment is reused; each call replaces its arguments with a new
			// Bundle holding the chosen bookid.
			booksdetailsFragment = new BooksdetailsFragment();
		}
		// 参数传递
		bundle = new Bundle();
		bundle.putString("bookid", bookid);
		booksdetailsFragment.setArguments(bundle);
		fragmentTransaction = fragmentManager.beginTransaction();
		// 进行动画设置
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// 添加到当前视图，传输参数bookid
		fragmentTransaction.add(R.id.fl_themeanditem2, booksdetailsFragment);
		fragmentTransaction.commit();
		// 隐藏 抽屉按钮
		ib_drawer.setVisibility(View.GONE);
		// 隐藏搜索按钮
		ib_drawer2.setVisibility(View.GONE);
		// 标题后面跟着的搜索框隐藏
		rl_search.setVisibility(View.GONE);
		// 标题改变
		tv_register.setText("书本详情");
		// The title-bar QSearchView is hidden as well, so only the detail title shows.
		if (qSearchView != null)
		{
			qSearchView.setVisibility(View.GONE);
		}
		// backtab reads this flag to remove booksdetailsFragment and decide which header to
		// restore.
		isbookdetils = true;
	};

	/**
	 * 返回sessionid
	 */

	public String getsessionid()
	{
		return sessionid;
	}

	/**
	 * 添加到借书车
	 * 
	 * @param message
	 *            书籍信息
	 * @param type
	 *            需要刷新的适配器类型
	 */

	public int addborrowcar(MessageCode.Message message, int type)
	{
		//判断借书车中是否存在,不存在则进入else if，存在则进入if
		MessageCode.Message currentmessage = map2.get(message.bookid);
		// Example: with borrowbooknumber 3 and three books already in the cart, a new id reaches
		// the last branch and returns 2. Adding an id that is already present returns 1 whatever
		// the size.
		int state = 0;//0为加入成功,1为已经在借书车中,2为借书车已满
		if (currentmessage != null)
		{
			MyToast.toast("这本书已经在借阅车中了");
			state = 1;
		} else if (map2.size() < borrowbooknumber)
		{
			// 添加到map2对象中
			map2.put(message.bookid, message);
			tv_bookcounts.setText("借阅车: " + map2.size() + " 本");
			shaxinfragmentadapter(type);
			state = 0;
		} else
		{
			MyToast.toast("您最多选择" + borrowbooknumber + "本书借阅");
			state = 2;
		}
		return state;
	}

	/**
	 * 从借书车删除
	 * 
	 * @param bookid
	 *            书籍ID
	 * @param type
	 *            需要刷新的适配器类型
	 */

	public int removebookcar(String bookid, int type)
	{
		//判断借书车中是否存在,存在则删除并返回1，不存在则返回0
		MessageCode.Message currentmessage = map2.get(bookid);
		int state = 0;
		// A book that is not in the cart leaves the label and adapters untouched and returns 0; a
		// removal returns 1.
		if (currentmessage != null && map2.size() > 0)
		{
			map2.remove(bookid);
			tv_bookcounts.setText("借阅车: " + map2.size() + " 本");
			shaxinfragmentadapter(type);
			state=1;
		}
		return state;

	}

	/**
	 * 刷新适配器
	 * 
	 * @param type
	 *            改变来自的列表，它不刷新：0为热门 1为可借 2为搜索，其他值刷新全部
	 */
	public void shaxinfragmentadapter(int type)
	{
		// type names the list the change came from, and that list's adapter is skipped. Example: 0
		// (hot) refreshes the borrowable and search adapters. Null fragments or adapters are
		// skipped, because a list has no adapter before its first load.
		if (type == 0)
		{
			if (canBorrowBookFragment != null && canBorrowBookFragment.myAdapter != null)
			{
				canBorrowBookFragment.myAdapter.notifyDataSetChanged();
			}
			if (booksSearchFragment != null && booksSearchFragment.adapter != null)
			{
				booksSearchFragment.adapter.notifyDataSetChanged();
			}
		} else if (type == 1)
		{
			if (hotbookfragment != null&& hotbookfragment.myAdapter!=null)
			{
				hotbookfragment.myAdapter.notifyDataSetChanged();
			}
			if (booksSearchFragment != null && booksSearchFragment.adapter != null)
			{
				booksSearchFragment.adapter.notifyDataSetChanged();
			}
		} else if (type == 2)
		{
			if (canBorrowBookFragment != null && canBorrowBookFragment.myAdapter != null)
			{
				canBorrowBookFragment.myAdapter.notifyDataSetChanged();
			}
			if (hotbookfragment != null && hotbookfragment.myAdapter != null)
			{
				hotbookfragment.myAdapter.notifyDataSetChanged();
			} 
		} else
		{
			if (canBorrowBookFragment != null && canBorrowBookFragment.myAdapter != null)
			{
				canBorrowBookFragment.myAdapter.notifyDataSetChanged();
			}
			if (hotbookfragment != null && hotbookfragment.myAdapter != null)
			{
				hotbookfragment.myAdapter.notifyDataSetChanged();
			} if (booksSearchFragment != null && booksSearchFragment.adapter != null)
			{
				booksSearchFragment.adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 获取借阅车map，使其提供给子fragment显示数据
	 * 
	 * @return map2
	 */

	public LinkedHashMap<String, MessageCode.Message> getmap2()
	{
		return map2;
	}

	/**
	 * 重写系统的KeyDown事件，让返回键返回上一界面
	 * 
	 * @param keyCode
	 *            按键码
	 * @param event
	 *            按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// backtab runs in place of super.onKeyDown for the back key, so each press closes one
		// layer and the activity finishes only after the last one.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// 把手机的返回键设置为返回上一界面
			backtab(null);
			return false;
		} else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	// 返回上一界面
	public void backtab(View v)
	{
		// 书详情上打开了确认借书布局时，关闭确认借书布局
		if (isbookdetils && isopenborrowbookscar)
		{
			fragmentTransaction = fragmentManager.beginTransaction();
			// 下方弹出
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			// 隐藏显示
			fragmentTransaction.remove(sureBorrowBookFragment);
			fragmentTransaction.commit();
			// issearch and isbookdetils stay set, so the next press is handled by the branch
			// below.
			isopenborrowbookscar = false;
			tv_register.setText("书本详情");
		}
		// 关闭书详情时，显示搜索布局
		else if (isbookdetils && issearch)
		{
			fragmentTransaction = fragmentManager.beginTransaction();
			// 下方弹出
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			// 隐藏显示
			fragmentTransaction.remove(booksdetailsFragment);
			fragmentTransaction.commit();
			// 隐藏 抽屉按钮
			ib_drawer.setVisibility(View.GONE);
			// 显示搜索按钮
			ib_drawer2.setVisibility(View.VISIBLE);
			// 显示显示搜索框
			rl_search.setVisibility(View.VISIBLE);
			tv_register.setText("搜索");
			isbookdetils = false;
		}
		// 关闭借书确认界面，回到搜索布局
		else if (isopenborrowbookscar && issearch)
		{
			fragmentTransaction = fragmentManager.beginTransaction();
			// 下方弹出
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			// 隐藏显示
			fragmentTransaction.remove(sureBorrowBookFragment);
			fragmentTransaction.commit();
			// 隐藏 抽屉按钮
			ib_drawer.setVisibility(View.GONE);
			// 显示搜索按钮
			ib_drawer2.setVisibility(View.VISIBLE);
			// 显示显示搜索框
			rl_search.setVisibility(View.VISIBLE);
			tv_register.setText("搜索");
			isopenborrowbookscar = false;
		}
		// 关闭书详情布局
		else if (isbookdetils)
		{
			fragmentTransaction = fragmentManager.beginTransaction();
			// 下方弹出
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			// 隐藏显示
			fragmentTransaction.remove(booksdetailsFragment);
			fragmentTransaction.commit();
			// 显示 抽屉按钮
			ib_drawer.setVisibility(View.VISIBLE);
			// 隐藏搜索按钮
			ib_drawer2.setVisibility(View.GONE);
			// 显示显示搜索框
			rl_search.setVisibility(View.VISIBLE);
			tv_register.setText("书目");
			isbookdetils = false;
		}
		// 关闭借书确认界面
		else if (isopenborrowbookscar)
		{
			fragmentTransaction = fragmentManager.beginTransaction();
			// 下方弹出
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			// 隐藏显示
			fragmentTransaction.remove(sureBorrowBookFragment);
			fragmentTransaction.commit();
			// 显示 抽屉按钮
			ib_drawer.setVisibility(View.VISIBLE);
			// 隐藏搜索按钮
			ib_drawer2.setVisibility(View.GONE);
			// 显示显示搜索框
			rl_search.setVisibility(View.VISIBLE);
			tv_register.setText("书目");
			isopenborrowbookscar = false;
		}
		// 关闭搜索布局
		else if (issearch)
		{
			// v is null when reached from onKeyDown; removeSearchFragment then skips hiding the
			// keyboard.
			removeSearchFragment(v);
		} else if (dl_content.isDrawerOpen(Gravity.RIGHT))
		{
			// 隐藏抽屉
			dl_content.closeDrawer(Gravity.RIGHT);
		} else
		{
			// Reached only when no overlay flag is set and the drawer is closed.
			finish();
		}
	}

	/**
	 * 获取学校代号
	 * 
	 * @return 学校编号
	 */

	public String getSchoolid()
	{
		return schoolid;
	}

	/**
	 * 移除搜索布局
	 * 
	 * @param view
	 *            扩展控件
	 */

	public void removeSearchFragment(View view)
	{
		fragmentTransaction = fragmentManager.beginTransaction();
		// 自下而上移动搜索布局
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
		fragmentTransaction.remove(booksSearchFragment);
		// 移除fragment
		fragmentTransaction.commit();
		ib_drawer.setVisibility(View.VISIBLE);
		ib_drawer2.setVisibility(View.GONE);
		// Being unfocusable stops the field from taking focus again on its own and reopening the
		// search overlay; the click listener restores focusability.
		tv_search.setFocusable(false);
		tv_search.setText("");
		if (view != null)
		{
			// 隐藏软键盘
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		// Clearing the flag lets the next tv_search focus add the search fragment again.
		issearch = false;// 表示不存在
	}
	public void addFragment()
	{
		// The guard makes the two list fragments and fgmlist get built once. Both are
		// CanBorrowBookFragment instances that differ in the third setData argument: 0 for hot, 1
		// for borrowable.
		if(hotbookfragment==null){
			hotbookfragment = new CanBorrowBookFragment();
			// 热门书目
			hotbookfragment.setData(schoolid,borrowbooknumber,0,sessionid);
			
			canBorrowBookFragment = new CanBorrowBookFragment();
			canBorrowBookFragment.setData(schoolid,borrowbooknumber,1,sessionid);
			// These indexes are the pager positions that click and onPageSelected use.
			fgmlist.add(0, hotbookfragment);
			fgmlist.add(1, canBorrowBookFragment);
		}
		

	}

	/**
	 * 书籍分类适配器 由热门和可借两个CanBorrowBookFragment界面组成
	 * 
	 *
	 */

	public class VpAdapter extends FragmentPagerAdapter
	{

		public VpAdapter(android.support.v4.app.FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			// The pager gets the pre-built instances, so the activity's hotbookfragment and
			// canBorrowBookFragment fields refer to the fragments on screen.
			return fgmlist.get(position);
		}

		@Override
		public int getCount()
		{
			return fgmlist.size();
		}
	}

}
