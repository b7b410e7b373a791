/*
 * Main screen after login: a four-page ViewPager driven by a bottom RadioGroup, a left sliding
 * menu listing the user's devices fetched from the server, and an avatar-change flow that runs
 * from picture source through crop to upload and a profile refresh. Session values (userid,
 * sessionid, nickname) are read once in onCreate from the shared preferences `sp`. Server
 * responses are cached in the per-user `cacheSp`. The avatar URL is stored in `sp` under the
 * user's phone number, so upload and menu display meet there. It also checks for an app update
 * once per created activity, runs a repeating chat-login loop on request, and exits only on a
 * second back press within two seconds.
 */
package com.zendania.xjkb;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.fragment.ApplicationFragment;
import com.zendania.xjkb.fragment.BaseFragment;
import com.zendania.xjkb.fragment.HomeFirstFragment;
import com.zendania.xjkb.fragment.LibraryFragment;
import com.zendania.xjkb.fragment.MeFragment;
import com.zendania.xjkb.pager.UnbindEquepmentPager;
import com.zendania.xjkb.receiver.GetDeviceReceiver;
import com.zendania.xjkb.service.DownLoadService;
import com.zendania.xjkb.utils.FileUtil;
import com.zendania.xjkb.utils.HttpCodeSolver;
import com.zendania.xjkb.utils.MyToast;
import com.zendania.xjkb.utils.ObjectUtils;
import com.zendania.xjkb.utils.ShareedPreferencesUtils;
import com.zendania.xjkb.utils.SolverJson;
import com.zendania.xjkb.utils.ThreadManager;
import com.zendania.xjkb.utils.UIUtils;
import com.zendania.xjkb.view.BottomDialog;
import com.zendania.xjkb.view.MySwipeRefreshLayout;
import com.zendania.xjkb.view.WaveView;
import com.zendania.xjkb.view.WaveView2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import library.tools.bluetooth.Bluetooth;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HomeActivity extends SlidingFragmentActivity implements SwipeRefreshLayout.OnRefreshListener{
    private static BluetoothDevice mDevice;
    private ViewPager vp_home;
    private RadioButton rb_1;
    private RadioButton rb_2;
    private RadioButton rb_3;
    private RadioButton rb_4;
    public Map<Integer, BaseFragment> maplist;
    private SlidingMenu slidingMenu;
    private TextView tv_nickname;
    /**
     * Set in onCreate and used by the update check and download methods as their Context.
     */
    public static HomeActivity mContext;
    private String nickname;
    private ImageView iv_parenticon;
    private File temp;
    private File file;
    private Intent intent;
    private RadioGroup rg_home;
    private SharedPreferences sp;
    private String userid;
    private ListView lv_equepmentlist;
    private GetDeviceReceiver deviceReceiver;
    /**
     * Device entries shown in the sliding menu; setSilindMenuData replaces the whole reference,
     * and ListViewAdapter reads this field on every call, so it always shows the latest list.
     */
    public ArrayList<MessageCode.Message> list=new ArrayList<MessageCode.Message>();
    public String sessionid;
    private BroadcastReceiver updatapicBroadcastreceiver;
    private BaseApplication application;
    private EMClient instance;
    private Runnable runable;
    /**
     * Keeps the chat-login loop in CheckHxLogin running; stopcheckhxlogin clears it so the loop
     * ends after its current sleep.
     */
    private boolean ischecking=true;
    private String hxid;
    private String hxpw;
    private ThreadManager.ThreadPool threadPool;
    /**
     * Kept as a typed reference to the home page so other methods can call its pager and
     * title-picture methods directly.
     */
    private HomeFirstFragment fragment1;
    private Dialog dialog;
    private SharedPreferences cacheSp;
    private ImageView iv_yunduo;
    private ImageView haimian_iv;
    private AnimatedVectorDrawableCompat animatedVectorDrawableCompat1;
    private AnimatedVectorDrawable drawable;
    /**
     * False unless the launching intent carries it or a chat login succeeds in CheckHxLogin.
     */
    public boolean hxloginresult;
    public WaveView waveview;
    public WaveView2 waveview2;
    public MySwipeRefreshLayout refreshview;
    private boolean ifEffect=false;
    /**
     * Pager index restored in onResume; it is also the child index of the matching radio button in
     * rg_home, so it only takes 0, 2 or 3 here.
     */
    private int currentTab=0;
    /**
     * Position of the device last picked in the menu; -1 means none yet, so the first pick always
     * counts as a change.
     */
    private int lastshow=-1;
    /**
     * Instance field starting false, so the update check in onCreate runs once for each created
     * activity, not once per process.
     */
    public Boolean isupdata= false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.list.add(this);
        mContext=this;
        setContentView(R.layout.home_activity);
        sp = ShareedPreferencesUtils.getSp();
        application = (BaseApplication)getApplication();
        nickname = sp.getString("nickname", "");
        userid = sp.getString("userid", "");
        sessionid=sp.getString("sessionid","");
        cacheSp= ShareedPreferencesUtils.getCacheSp(userid);
        try {
            // getExtras() is null when the intent has no extras; the resulting exception is
            // swallowed and hxloginresult keeps its default of false.
            hxloginresult=getIntent().getExtras().getBoolean("hxloginresult");
            Log.e("hxloginresult", hxloginresult+"");
        }catch (Exception e){}
        // Order matters: fragments must exist before initData builds the pager adapter over
        // maplist. initSlidingMenu finds tv_nickname and the list view that initData and
        // initListener then use.
        initFragments();
        initSlidingMenu();
        initUI();
        initData();
        initListener();
        //注册一个接收消息的广播接收者
        deviceReceiver = new GetDeviceReceiver();
        // Both receivers registered here are unregistered in onDestroy; the two must stay paired.
        registerReceiver(deviceReceiver, new IntentFilter("com.sendDevice.receiver"));

        updatapicBroadcastreceiver=new updatapicBroadcastreceiver();
        registerReceiver(updatapicBroadcastreceiver,new IntentFilter("com.zendania.xjkb.updatatouxinag"));

        // Runs the update check only when isupdata is still false.
        if (!isupdata){
            inspectUpdata();
            isupdata =true;
        }

    }

    private void initSlidingMenu() {
        this.setBehindContentView(R.layout.slidingmenu);
        slidingMenu = getSlidingMenu();
        slidingMenu.setMode(SlidingMenu.LEFT);// 设置左滑菜单
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);// 设置为全屏滑动
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // The main content keeps a third of the screen visible when the menu is open; for example,
        // a width of 1080 px gives an offset of 360 px.
        int offset = width / 3;
        slidingMenu.setBehindOffset(offset);// 滑出后主界面预留屏幕宽度的三分之一

        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        iv_parenticon = (ImageView) findViewById(R.id.iv_parenticon);
        lv_equepmentlist = (ListView) findViewById(R.id.lv_equepmentlist);
        refreshview = (MySwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshview.setColorSchemeResources(android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // Pull-to-refresh on the menu reloads the device list through onRefresh.
        refreshview.setOnRefreshListener(this);
        showHm();
        setSlidingMenuPic();
    }
    public void showHm() {
        iv_yunduo = (ImageView) findViewById(R.id.iv_yunduo);
        haimian_iv = (ImageView) findViewById(R.id.haimian_iv);
        animatedVectorDrawableCompat1 = AnimatedVectorDrawableCompat.create(this,R.drawable.av_yun);
        iv_yunduo.setImageDrawable(animatedVectorDrawableCompat1);
        // On Lollipop and newer the framework animated drawable is kept in `drawable` so
        // startsealine and stopsealine can run it. Older versions get a static vector, leaving
        // `drawable` null so those methods only drive the cloud animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.av_dahai);
            haimian_iv.setBackground(drawable);
        } else {
            // 低版本使用静态矢量图
            VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_jinglang2, null);
            haimian_iv.setBackground(drawable);
        }
    }

    public MySwipeRefreshLayout getMySwipeRefreshLayout(){
        return refreshview;
    }

    private void initUI() {
        vp_home = (ViewPager) findViewById(R.id.vp_home);
        rg_home = (RadioGroup) findViewById(R.id.rg_home);
        rb_1 = (RadioButton) findViewById(R.id.rb_1);
        rb_2 = (RadioButton) findViewById(R.id.rb_2);
        rb_3 = (RadioButton) findViewById(R.id.rb_3);
        rb_4 = (RadioButton) findViewById(R.id.rb_4);

        Drawable d1 = getResources().getDrawable(R.drawable.selector_radiobutton_home);
        // setCompoundDrawables draws with the bounds already set on the drawable, so each icon is
        // sized here to 40 by 30 dp in pixels first.
        d1.setBounds(0, 0, UIUtils.dip2px(40), UIUtils.dip2px(30));
        rb_1.setCompoundDrawables(null, d1, null, null);

        Drawable d2 = getResources().getDrawable(R.drawable.selector_radiobutton_app);
        d2.setBounds(0, 0, UIUtils.dip2px(40), UIUtils.dip2px(30));
        rb_2.setCompoundDrawables(null, d2, null, null);

        Drawable d3 = getResources().getDrawable(R.drawable.selector_radiobutton_books);
        d3.setBounds(0, 0, UIUtils.dip2px(40), UIUtils.dip2px(30));
        rb_3.setCompoundDrawables(null, d3, null, null);

        Drawable d4 = getResources().getDrawable(R.drawable.selector_radiobutton_me);
        d4.setBounds(0, 0, UIUtils.dip2px(40), UIUtils.dip2px(30));
        rb_4.setCompoundDrawables(null, d4, null, null);



    }
    public void onRefresh() {
        loadDataequepment();
    }
    /**
     * Posts userid and sessionid with an 8 second connect timeout. The spinner is cleared on both
     * success and error, so a failed request does not leave it spinning.
     */
    public void loadDataequepment(){
        RequestParams rp=new RequestParams("http://api.example:8090/api/parent_listmachine.do?systemtype=1");
        rp.addBodyParameter("userid",userid);
        rp.addBodyParameter("sessionid",sessionid);
        rp.setConnectTimeout(8000);
        x.http().post(rp, new Callback.CommonCallback<String>() {
            public void onError(Throwable throwable, boolean b) {
                UIUtils.loadonFailure(throwable.toString(),null);
                refreshview.setRefreshing(false);

            }
            @Override
            public void onCancelled(Callback.CancelledException e) {
            }
            @Override
            public void onFinished() {
            }
            @Override
            public void onSuccess(String s) {
                MessageCode messageCode = SolverJson.solverJson(s);
                HttpCodeSolver.helper(HomeActivity.this,messageCode);
                // Only responses with code 1 or 6 are cached, as the raw JSON under
                // "listequepment" plus userid; the menu is filled from the parsed response either
                // way.
                if (messageCode.code == 1||messageCode.code==6){
                    cacheSp .edit().putString("listequepment"+userid,s).commit();
                }
                setSilindMenuData(messageCode);
                refreshview.setRefreshing(false);
            }

        });
    }
    public void setSlidingMenuPic(){
        String phone = sp.getString("phone", "");
        // The avatar URL is stored under the phone number as key; loadData writes it there after
        // an upload.
        String urlpicture = sp.getString(phone, "");
        x.image().bind(iv_parenticon, urlpicture,ObjectUtils.getImageOptions());
        iv_parenticon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("dialogchulail ");
                // The picture choice made through this dialog comes back to onActivityResult as
                // request code 1 (camera file) or 2 (picked Uri).
                new BottomDialog(HomeActivity.this, null, null);
            }
        });

    }
    public void setNickname(){
        nickname= sp.getString("nickname", "");
        tv_nickname.setText(nickname);
    }
    private void initListener() {
        lv_equepmentlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Closes the menu, then waits 500 ms before switching the home page to the picked
                // device. The list is read when the delayed task runs, not at click time.
                slidingMenu.toggle();
                 UIUtils.getHandler().postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         MessageCode.Message message = list.get(position);
                         fragment1.getSuccessPager().setData(message);
                         // Bluetooth is closed only when a different device is picked while
                         // connected; for example, lastshow 2 and a new pick of 0 closes it, while
                         // picking 2 again does not.
                         if (position!=lastshow&&UnbindEquepmentPager.isconnection){
                             Bluetooth.getInstance(HomeActivity.this).closeBluetooth();
                         }
                         lastshow=position;
                     }
                },500);
            }
        });
    }
    /**
     * Starts whichever animations showHm set up; the null checks cover calls made before showHm or
     * on versions where `drawable` was not created.
     */
    public void startsealine(){
        if (animatedVectorDrawableCompat1!=null){
            animatedVectorDrawableCompat1.start();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (drawable!=null) {
                    drawable.start();
                }
            }
    }

    public void stopsealine(){
        if (animatedVectorDrawableCompat1!=null) {
            animatedVectorDrawableCompat1.stop();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (drawable!=null)
                drawable.stop();
        }
    }

    public void setSilindMenuData(MessageCode messageCode){
        list = messageCode.data;
        // The adapter is created on the first call only; later calls just notify it, which works
        // because it reads the replaced `list` field each time.
        if (adapter==null) {
            adapter = new ListViewAdapter();
            lv_equepmentlist.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
    }
    private ListViewAdapter adapter;
    private void initData() {
        VphomeAdapter vphomeAdapter = new VphomeAdapter(getSupportFragmentManager());
        vp_home.setAdapter(vphomeAdapter);
        rg_home_clickListener();
        tv_nickname.setText(nickname);
    }
    public void CheckHxLogin(){
        // The flag is reset to false before the loop starts and set true only by the success
        // callback, so readers of "hxchecksuccess" see false until a login succeeds.
        sp.edit().putBoolean("hxchecksuccess",false).commit();
        instance = EMClient.getInstance();
        final EMCallBack emcallback=new EMCallBack() {
            @Override
            public void onSuccess() {
                //登陆成功
                sp.edit().putBoolean("hxchecksuccess",true).commit();
                hxloginresult =true;
                Log.e("login","登录成功");
            }
            @Override
            public void onProgress(int i, String s) {
            }
            @Override
            public void onError(int i, String s) {
                //登录失败
                Log.e("login","登录失败"+i+s);
            }
        };
        threadPool = ThreadManager.getInstance()
                .getThreadPool();
        // Runs on the shared thread pool and repeats every 5 seconds while ischecking is true.
        // loggedInBefore is reset to false each pass, so a login is tried on every pass in which
        // both hxid and hxpw are non-null and non-empty.
        runable=new Runnable() {
            private boolean loggedInBefore;
            @Override
            public void run() {
                while(ischecking){
                    loggedInBefore =false;
                    boolean connected = instance.isConnected();
                    Log.e("ishuanxinlogin",loggedInBefore+"     "+connected);
                    if(!loggedInBefore)  {
                        Log.e("hxid",hxid+"---"+"******");
                        if (hxid!=null&&hxpw!=null&&!(hxid.equals(""))&&!(hxpw.equals(""))) {
                            Log.e("hxid",hxid+"--->"+"******");
                            instance.login(hxid, hxpw,emcallback);
                        }
                    }
                    SystemClock.sleep(5000);
                }
            }
        };
        threadPool.execute(runable);
    }
    public void stopcheckhxlogin(){
        ischecking=false;
        threadPool.cancel(runable);
    }
    public void rg_home_clickListener() {
        // Checked before the listener is attached, so this initial selection does not trigger
        // onCheckedChanged.
        rg_home.check(R.id.rb_1);
        rg_home.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_1:
                        currentTab=0;
                        vp_home.setCurrentItem(0, false);
                        // Full-screen swipe opens the menu only on the first page; pages 2 and 3
                        // turn swiping off.
                        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                        break;
                    case R.id.rb_2:
                        // This button opens a separate activity instead of paging and leaves
                        // currentTab unchanged. Coming back, onResume re-checks the button of the
                        // previous page.
                        Intent intent = new Intent(HomeActivity.this, ApplicationActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.rb_3:
                        currentTab=2;
                        vp_home.setCurrentItem(2, false);
                        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                        break;
                    case R.id.rb_4:
                        currentTab=3;
                        vp_home.setCurrentItem(3, false);
                        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                        break;
                }
            }
        });
    }
    public class VphomeAdapter extends FragmentPagerAdapter {
        public VphomeAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            // Pager positions are the map keys 0 to 3 set in initFragments, so getCount is 4.
            return maplist.get(position);
        }
        @Override
        public int getCount() {
            return maplist.size();
        }
    }
    public void initFragments() {
        // Keys are pager positions; setvisiable relies on key 2 being the LibraryFragment.
        maplist = new HashMap<Integer, BaseFragment>();
         fragment1 = new HomeFirstFragment();
        ApplicationFragment fragment2 = new ApplicationFragment();
        LibraryFragment fragment3 = new LibraryFragment();
        MeFragment fragment4 = new MeFragment();
        maplist.put(0, fragment1);
        maplist.put(1, fragment2);
        maplist.put(2, fragment3);
        maplist.put(3, fragment4);
    }
    public void setvisiable(String schoolid, String isopen, String borrowbooknum) {
        LibraryFragment fragment = (LibraryFragment) maplist.get(2);
        fragment.setvisible(schoolid, isopen, borrowbooknum);
    }
    public void removeFragmentParent(int position){
        BaseFragment baseFragment = maplist.get(position);
    }
    @Override
    protected void onDestroy() {
        BaseActivity.list.remove(this);
        // Resets application-wide flags so a later home screen starts from a fresh state.
        application.slidingMenuDataSet=false;
        application.b2 = false;
        Bluetooth.getInstance(this).disconnectDevice();
        unregisterReceiver(deviceReceiver);
        unregisterReceiver(updatapicBroadcastreceiver);
        // Uses the application context so this close call does not depend on the activity being
        // destroyed.
        Bluetooth.getInstance(BaseApplication.getContext()).closeBluetooth();
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        // Relies on the radio buttons being the children of rg_home at indexes 0 to 3 in page
        // order.
        RadioButton  button= (RadioButton) rg_home.getChildAt(currentTab);
        button.setChecked(true);
        vp_home.setCurrentItem(currentTab, false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //设置activit为手动竖屏
        // Paired with onPause for the analytics agent's session tracking.
        MobclickAgent.onResume(this);
    }
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    //关闭除登录页外的所有Activity
    public void killAllActivity() {
        // Iterates over a copy so activities that remove themselves from BaseActivity.list, as
        // onDestroy here does, cannot disturb the loop.
        List<Activity> copy = new LinkedList<Activity>(BaseActivity.list);
        for (Activity activity : copy) {
            if (!(activity instanceof LoginActivity)) {
                activity.finish();
            }
        }
    }

    public long exitTime;
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is announced by broadcast before the exit check. Returning false skips
            // the default back handling, so only exit() can finish the activity.
            sendBroadcast(new Intent ("com.back.receiver"));
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    private Toast makeText;

    public void exit(){
        // A press more than 2000 ms after the last one only shows the toast and restarts the
        // window. For example, presses at 10000 and 11500 ms finish the activity, since a gap of
        // exactly 2000 also finishes.
        if((System.currentTimeMillis()-exitTime) > 2000){
               makeText = Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT);
                makeText.show();
                exitTime = System.currentTimeMillis();
        }
        else {
            if (makeText!=null){
                makeText.cancel();
            }
            finish();
        }
    }
    public class updatapicBroadcastreceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
             // Reacts to the avatar/nickname update broadcast by re-reading both from the shared
             // preferences.
             setSlidingMenuPic();
             setNickname();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Code 1 expects the camera to have written the photo to external storage under
                // BottomDialog.photoFileName, which is then sent to crop.
                temp = new File(Environment.getExternalStorageDirectory() + "/" + BottomDialog.photoFileName);
                startPhotoZoom(Uri.fromFile(temp));
                break;
            case 2:
                try {
                    // A missing result intent throws here and is caught, so nothing is cropped.
                    startPhotoZoom(data.getData());
                }catch (NullPointerException e){
                    e.printStackTrace();
                }

                break;
            case 3:
                // Code 3 is the crop result requested by startPhotoZoom.
                if (data != null) {
                    setPicToView(data);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    public void startPhotoZoom(Uri uri) {
        // Asks the system crop action for a 1:1 square scaled to 200 by 200 with the bitmap
        // returned in the result extras under "data", delivered back as request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            // The rounded copy is only for display; the unrounded square photo is what gets saved
            // and uploaded.
            Bitmap t = UIUtils.toRoundBitmap(photo);
            Drawable drawable = new BitmapDrawable(null, t);
            iv_parenticon.setImageDrawable(drawable);
            String urlpath = FileUtil.saveFile(HomeActivity.this, getPhotoFileName(), photo);
            // upLoadData reads this field, so it must be set before the upload starts.
            file = new File(urlpath);
            upLoadData();
        }
    }
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // Produces "IMAGE_" followed by date and time digits; ".jpg" is appended, giving a new
        // name for each second.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMAGE'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }
    public void upLoadData() {
        // The loading dialog opened here is dismissed either on a non-1 code below or by loadData
        // after a successful upload.
        showDialog(this,"正在上传图片");
        String url = "http://api.example:8090/api/parent_uploadheadpic.do?systemtype=1";
        RequestParams rp = new RequestParams(url);
        rp.addBodyParameter("userid", userid);
        rp.addBodyParameter("sessionid", sessionid);
        // Sent as a multipart file part under the name "image".
        rp.addBodyParameter("image", file);
        rp.setMultipart(true);
        x.http().post(rp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                System.out.println(s);
                MessageCode messagecode = SolverJson.solverJson(s);
                HttpCodeSolver.helper(HomeActivity.this, messagecode);
                if (messagecode.code == 1) {
                    if (messagecode.data.size() != 0) {
                        int result = messagecode.data.get(0).result;
                        if (result == 1) {
                            // A result of 1 in the first data entry means the upload was accepted;
                            // the new avatar URL is then fetched from the family profile.
                            loadData();
                        }
                    }
                } else {
                    dialog.dismiss();
                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                UIUtils.loadonFailure(throwable.toString(), dialog);
                MyToast.toast("上传失败");
            }
            @Override
            public void onCancelled(Callback.CancelledException e) {
            }
            @Override
            public void onFinished() {
            }
        });
    }

    private void loadData(){
        RequestParams rp = new RequestParams("http://api.example:8090/api/parent_familyparent.do?systemtype=1");
        rp.addBodyParameter("userid", userid);
        rp.addBodyParameter("sessionid", sessionid);
        x.http().post(rp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                System.out.println(s);
                MessageCode messagecode = SolverJson.solverJson(s);
                HttpCodeSolver.helper(HomeActivity.this, messagecode);
                if (messagecode.code == 1) {
                    // 未找到当前用户时保留最后一项
                    MessageCode.Message mme = null;
                    for (int i = 0; i < messagecode.data.size(); i++) {
                        MessageCode.Message me = messagecode.data.get(i);
                        mme = me;
                        // Stops at the entry for the current user; mme stays null only when the
                        // data list is empty.
                        if (me.userid.equals(userid)) {
                            break;
                        }
                    }
                    if (mme != null) {
                        String headpic = mme.headpic;
                        String phone = sp.getString("phone", "");
                        // Stores the new avatar URL under the phone-number key that
                        // setSlidingMenuPic reads.
                        sp.edit().putString(phone, headpic).commit();
                    }
                    // The whole profile response is cached per user as "peopleinfo" plus userid
                    // before the home page title picture is refreshed.
                    cacheSp.edit().putString("peopleinfo"+userid, s).commit();
                    fragment1.setTitlePic();
                    MyToast.toast("修改成功");
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                UIUtils.loadonFailure(throwable.toString(), dialog);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });
    }


    public Dialog showDialog(Context context, String dialoginfo) {
        // One Dialog instance is reused across calls, with new content inflated and the message
        // replaced each time.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialog);
        }
        View view = View.inflate(context, R.layout.loading_dialog, null);
        TextView tv_dialoginfo = (TextView) view.findViewById(R.id.tv_dialoginfo);
        tv_dialoginfo.setText(dialoginfo);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 with its first permission granted rebuilds the home page's success
        // pager; denial or an empty result does nothing.
        if (requestCode == 1&&grantResults.length > 0&&grantResults[0] == PackageManager.PERMISSION_GRANTED){
            fragment1.successPager();
        }
    }
    class ListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }
        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated fresh, so the yellow color below never carries over to another
            // row.
            View view = View.inflate(UIUtils.getContext(), R.layout.item_sildingmen_listitem, null);
            ImageView iv_icon= (ImageView) view.findViewById(R.id.iv_icon);
            iv_icon.setImageResource(R.drawable.robot);
            TextView tv_equempmentname = (TextView) view.findViewById(R.id.tv_equempmentname);
               tv_equempmentname.setText(list.get(position).deviceid);
            TextView tv_childname = (TextView) view.findViewById(R.id.tv_childname);
                // An empty child name is shown as a dash placeholder.
                if (list.get(position).username.equals("")){
                    tv_childname.setText(" - - -");
                }else {
                    tv_childname.setText(list.get(position).username);
            }
            // Devices owned by the logged-in user are shown in yellow.
            if (list.get(position).ownuserid.equals(userid)){
                tv_childname.setTextColor(Color.YELLOW);
                tv_equempmentname.setTextColor(Color.YELLOW);
            }
            return view;
        }
    }

    private int versionCode;
    public void inspectUpdata() {
        try {
            // If the lookup fails versionCode stays 0, which is still sent to the server.
            versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams rp=new RequestParams("http://api.example:8090/api/xjkb_app_upgraded.do?systemtype=1");
        rp.addBodyParameter("versioncode",versionCode+"");
        rp.addBodyParameter("apptype","1");
        rp.addBodyParameter("sessionid",sessionid);
        x.http().post(rp, new Callback.CommonCallback<String>() {
            public void onError(Throwable throwable, boolean b) {
            }
            @Override
            public void onCancelled(Callback.CancelledException e) {
            }
            @Override
            public void onFinished() {
            }
            @Override
            public void onSuccess(String  s) {
                MessageCode solverJson = SolverJson.solverJson(s);
                int result = solverJson.data.get(0).result;
                // Only a result of 1 in the first data entry opens the update dialog; errors and
                // other results are ignored silently.
                if (result ==1){
                    downdialog(solverJson);
                }
            }
        });

    }
    public void downdialog(final MessageCode solverJson){
        // This local dialog shadows the `dialog` field, so it does not touch the upload loading
        // dialog.
        final Dialog dialog=new Dialog(this,R.style.dialog_white);
        View view = View.inflate(mContext, R.layout.update_app, null);
        TextView tv_titls= (TextView) view.findViewById(R.id.tv_titls);
        TextView tv_detialcontent= (TextView) view.findViewById(R.id.tv_detialcontent);
        tv_titls.setText("发现新版本");
        tv_detialcontent.setText("有新版本，可以安装更新");
        Button bt_sure= (Button) view.findViewById(R.id.bt_sure);
        Button bt_cancal= (Button) view.findViewById(R.id.bt_cancal);
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The download URL is taken from the same first data entry that carried result 1.
                String url = solverJson.data.get(0).url;
                zdupdata(url);
            }
        });
        bt_cancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
    public void zdupdata(String url) {
        int lastIndexOf = url.lastIndexOf("/")+1;
        String substring = url.substring(lastIndexOf, url.length());
        String appname1 = sp.getString("appname", "");
        String appname= null;
        if (!appname1.equals("")){
            // The stored name with its first 13 characters dropped is compared with that segment;
            // an empty stored name leaves appname null, so the comparison fails and a download
            // starts.
            appname = appname1.substring(13, appname1.length());
        }
        File file= new File("/sdcard/"+appname1);
       // An existing file whose name matches skips the download and opens the install screen
       // directly.
       if (file.isFile()&&substring.equals(appname)){
            Intent intent1 = new Intent(this, UpdateVersionActivity.class);
            intent1.putExtra("isloaded",true);
            intent1.putExtra("appname",appname1);
            mContext.startActivity(intent1);
        }else{
                Intent intent1 = new Intent(this,DownLoadService.class);
                intent1.putExtra("URL", url);
                mContext.startService(intent1);
           // Marks a download as under way for UpdateVersionActivity; progress is shown in the
           // notification area.
           UpdateVersionActivity.isload =true;
           MyToast.toast("正在通知栏中下载");
        }
    }
    public String getuserid(){
        return userid;
    }
     public String getsessionid(){
        return sessionid;
    }
}
