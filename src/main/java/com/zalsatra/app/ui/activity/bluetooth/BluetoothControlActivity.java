/*
 * Sends control commands to a device over Bluetooth from one screen. Each button press, grid cell
 * tap or switch change builds a command string with KBCMD, and sendData writes its bytes through
 * the Bluetooth singleton. onCreate must run initUI, initView, initConfig and initListener in that
 * order, because later steps use views found by earlier ones. The foot buttons go through onTouch,
 * so a press starts a body move and a lift or cancel sends BODY_CENTER. A receiver registered in
 * initConfig and unregistered in onDestroy shows incoming DATA as a toast and closes the screen on
 * a DATA_READ_FAILED state, while lifecycle hooks resend the switch's BEGIN and END commands.
 */
package com.zalsatra.app.ui.activity.bluetooth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zalsatra.app.tools.WSHToast;
import com.zendania.xjkb.LoginActivity;
import com.zendania.xjkb.R;
import com.zendania.xjkb.bean.MachineMessage;
import com.zendania.xjkb.utils.ThreadManager;
import com.zendania.xjkb.utils.UIUtils;

import library.EMChat.KBCMD;
import library.tools.bluetooth.Bluetooth;

/**
 * The activity is itself the touch listener for the four foot buttons, so one onTouch handles all
 * of them and tells them apart by view id.
 */
public class BluetoothControlActivity extends Activity implements View.OnTouchListener {
    private static final long DELAY_TIME = 500;
    private static final String TAG = BluetoothControlActivity.class.getSimpleName();
    /**
     * Each string serves as an intent action for bluetoothReceiver's filter and as the extra key
     * read back in that branch, so a sender must put its payload under the same name as the
     * action.
     */
    public static final String STATE = "STATE";
    public static final String DATA = "DATA";

    private Runnable runnable;
    private Boolean issend = true;
    /**
     * onTouch multiplies this by 100, giving 100000 * 100 = 10,000,000 as the getHardware amount
     * on a press; that is well inside the int range of about 2.1 billion.
     */
    private static final int stepCount = 100000;
    private static final int handCount = 20;
    private static final int headCount = 20;
    private static final int pauseCount = 1;

    /**
     * This array is built while the ImageButton fields are still at their default null, so its
     * twelve slots only hold views after initView assigns findViewById(resIds[i]) to each index.
     */
    private ImageButton[] imageButtons = new ImageButton[]{this.leftFootBTBluetoothControl, this.rightFootBTBluetoothControl,
            this.upFootBTBluetoothControl, this.downFootBTBluetoothControl, this.leftHeadBTBluetoothControl,
            this.rightHeadBTBluetoothControl, this.upHeadBTBluetoothControl, this.downHeadBTBluetoothControl,
            this.upLeftHandBTBluetoothControl, this.downLeftHandBTBluetoothControl, this.upRightHandBTBluetoothControl,
            this.downRightHandBTBluetoothControl
    };

    /**
     * These view ids are listed in the same order as imageButtons, and initView pairs them by
     * index, so reordering one array without the other puts the wrong view in a slot.
     */
    private int[] resIds = new int[]{R.id.leftFootBTBluetoothControl, R.id.rightFootBTBluetoothControl,
            R.id.upFootBTBluetoothControl, R.id.downFootBTBluetoothControl, R.id.leftHeadBTBluetoothControl,
            R.id.rightHeadBTBluetoothControl, R.id.upHeadBTBluetoothControl, R.id.downHeadBTBluetoothControl,
            R.id.upLeftHandBTBluetoothControl, R.id.downLeftHandBTBluetoothControl, R.id.upRightHandBTBluetoothControl,
            R.id.downRightHandBTBluetoothControl
    };

    private SharedPreferences sp;

    private ThreadManager.ThreadPool threadPool;

    private ImageButton upHeadBTBluetoothControl;
    private ImageButton leftHeadBTBluetoothControl;
    private ImageButton rightHeadBTBluetoothControl;
    private ImageButton downHeadBTBluetoothControl;
    private ImageButton upLeftHandBTBluetoothControl;
    private ImageButton downLeftHandBTBluetoothControl;
    private ImageButton upRightHandBTBluetoothControl;
    private ImageButton downRightHandBTBluetoothControl;

    private ImageButton leftFootBTBluetoothControl;
    private ImageButton rightFootBTBluetoothControl;
    private ImageButton upFootBTBluetoothControl;
    private ImageButton downFootBTBluetoothControl;

    private Switch enableSwitch;

    private GridView gv1;
    private GridView gv2;

    private LinearLayout ll_faceitem;
    private ImageButton ib_register;
    private Button bt_face;

    /**
     * These are the labels GridViewAdapter1 shows in gv1. Index i lines up with case i of gv1's
     * click switch, so position 0 sends "rice" and position 7 sends "hamburger".
     */
    private String[] faceid1 = {"饭卡", "饮料卡", "水卡", "牛奶卡", "巧克力卡", "蔬菜卡", "药卡", "汉堡包卡"};

    /**
     * These twelve labels feed gv2 and match cases 0 to 11 of its click switch; for example,
     * position 10 sends "music".
     */
    private String[] faceid2 = {"玩游戏卡", "找朋友卡", "找家人卡", "性格习惯卡", "每日一课卡",
            "聊天卡", "基础学习卡", "搞怪卡", "国学经典卡", "故事卡", "音乐卡", "相机卡"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_control2);
        // Order matters here: initConfig and initListener use gv1, gv2 and the foot buttons that
        // initUI and initView look up, so calling them first would dereference null views.
        initUI();
        initView();
        initConfig();
        initListener();

    }


    private MachineMessage machineMessage = new MachineMessage();
    private String stopStateA = "stop";
    private String stopStateB = "stop";
    private boolean ifPressUp = false;

    /**
     * Finds the face panel, both grids and the header buttons, and wires the back button, the
     * panel toggle and the enable switch.
     */
    private void initUI() {
        ll_faceitem = (LinearLayout) findViewById(R.id.ll_faceitem);
        gv1 = (GridView) findViewById(R.id.gv1);
        gv2 = (GridView) findViewById(R.id.gv2);
        bt_face = (Button) findViewById(R.id.bt_face);
        ib_register = (ImageButton) findViewById(R.id.ib_register);

        // The register button only closes the screen, and that runs onStop and its BEGIN command.
        ib_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bt_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Anything other than GONE, including INVISIBLE, counts as shown, so one tap hides
                // the panel and the next tap brings it back.
                if (ll_faceitem.getVisibility() == View.GONE) {
                    ll_faceitem.setVisibility(View.VISIBLE);
                } else {
                    ll_faceitem.setVisibility(View.GONE);
                }

            }
        });
        enableSwitch = (Switch) findViewById(R.id.enableSwitchBluetooth);
        // setChecked runs before a listener is attached, so it does not fire onCheckedChanged, and
        // the END sent on the next line is the only command sent at startup.
        enableSwitch.setChecked(true);
        sendData(KBCMD.getString("bluetooth", KBCMD.getEMCMD(KBCMD.BLUETOOTH.CMD.END.getAction()), KBCMD.BLUETOOTH.CMD.END.getMsg()));
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking sends BEGIN and checking sends END, the same pairing that onStop and
                // onRestart use for leaving and returning.
                if (!isChecked) {//未开启
                    sendData(KBCMD.getString("bluetooth", KBCMD.getEMCMD(KBCMD.BLUETOOTH.CMD.BEGIN.getAction()), KBCMD.BLUETOOTH.CMD.BEGIN.getMsg()));
                } else {
                    sendData(KBCMD.getString("bluetooth", KBCMD.getEMCMD(KBCMD.BLUETOOTH.CMD.END.getAction()), KBCMD.BLUETOOTH.CMD.END.getMsg()));
                }
            }
        });
    }

    /**
     * The loop fills imageButtons by index from resIds. The four foot fields are then looked up
     * separately, because initListener attaches touch listeners to those fields directly and would
     * fail on null.
     */
    private void initView() {
        for (int i = 0; i < imageButtons.length; i++) {
            imageButtons[i] = (ImageButton) findViewById(resIds[i]);
        }

        leftFootBTBluetoothControl = (ImageButton) findViewById(R.id.leftFootBTBluetoothControl);
        rightFootBTBluetoothControl = (ImageButton) findViewById(R.id.rightFootBTBluetoothControl);
        upFootBTBluetoothControl = (ImageButton) findViewById(R.id.upFootBTBluetoothControl);
        downFootBTBluetoothControl = (ImageButton) findViewById(R.id.downFootBTBluetoothControl);
    }

    /**
     * The receiver stays registered from here until onDestroy, so DATA and STATE broadcasts reach
     * it even while the screen is stopped.
     */
    private void initConfig() {
        IntentFilter bluetoothFilter = new IntentFilter();
        bluetoothFilter.addAction(DATA);
        bluetoothFilter.addAction(STATE);
        registerReceiver(bluetoothReceiver, bluetoothFilter);

        // Transparent selectors hide the grids' default pressed highlight on cells.
        gv1.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv2.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // Each grid gets its own adapter over its own label array, and the positions it reports
        // drive the matching click switch below.
        gv1.setAdapter(new GridViewAdapter1());
        gv2.setAdapter(new GridViewAdapter2());
    }

    private void initListener() {

        // Only these four buttons use onTouch, because their commands depend on press and release
        // rather than a single click.
        leftFootBTBluetoothControl.setOnTouchListener(this);
        rightFootBTBluetoothControl.setOnTouchListener(this);
        upFootBTBluetoothControl.setOnTouchListener(this);
        downFootBTBluetoothControl.setOnTouchListener(this);

        gv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each position maps to one "feed" command name passed through getEMCMD. A
                // position without a case sends nothing.
                switch (position) {
                    case 0:
                        sendData(KBCMD.getString("feed", KBCMD.getEMCMD("rice")));
                        break;
                    case 1:
                        sendData(KBCMD.getString("feed", KBCMD.getEMCMD("beverage")));
                        break;
                    case 2:
                        sendData(KBCMD.getString("feed", KBCMD.getEMCMD("water")));
                        break;
                    case 3:
                        sendData(KBCMD.getString("feed", KBCMD.getEMCMD("milk")));
                        break;
                    case 4:
                        sendData(KBCMD.getString("feed", KBCMD.getEMCMD("chocolate")));
                        break;
                    case 5:
                        sendData(KBCMD.getString("feed", KBCMD.getEMCMD("vegetables")));
                        break;
                    case 6:
                        sendData(KBCMD.getString("feed", KBCMD.getEMCMD("medicine")));
                        break;
                    case 7:
                        sendData(KBCMD.getString("feed", KBCMD.getEMCMD("hamburger")));
                        break;
                }

            }
        });
        gv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The cases here cover all twelve gv2 cells. Although these cells are activities
                // rather than food, they are still sent under the same "feed" key as gv1.
                switch (position) {
                    case 0:
                        sendData(KBCMD.getString("feed", KBCMD.getEMCMD("playagame")));
                        break;
                    case 1:
                        sendData(KBCMD.getString("feed", KBCMD.getEMCMD("lookingforfriend")));
                        break;
                    case 2:
                        sendData(KBCMD.getString("feed", KBCMD.getEMCMD("lookingforfamily")));
                        break;
                    case 3:
                        sendData(KBCMD.getString("feed", KBCMD.getEMCMD("characterhabit")));
                        break;
                    case 4:
                        sendData(KBCMD.getString("feed", KBCMD.getEMCMD("dailylesson")));
                        break;
                    case 5:
                        sendData(KBCMD.getString("feed", KBCMD.getEMCMD("chat")));
                        break;
                    case 6:
                        sendData(KBCMD.getString("feed", KBCMD.getEMCMD("basiclearning")));
                        break;
                    case 7:
                        sendData(KBCMD.getString("feed", KBCMD.getEMCMD("funny")));
                        break;
                    case 8:
                        sendData(KBCMD.getString("feed", KBCMD.getEMCMD("classics")));
                        break;
                    case 9:
                        sendData(KBCMD.getString("feed", KBCMD.getEMCMD("story")));
                        break;
                    case 10:
                        sendData(KBCMD.getString("feed", KBCMD.getEMCMD("music")));
                        break;
                    case 11:
                        sendData(KBCMD.getString("feed", KBCMD.getEMCMD("camera")));
                        break;
                }

            }
        });
    }

    /**
     * Handles clicks for the head, hand and center buttons by switching on the view id. Head and
     * hand moves pass 30 to getHardware, while the three center commands pass 1. Any id without a
     * case is ignored.
     */
    public void onBluetoothControlClick(View v) {

        switch (v.getId()) {


            //头部控制
            case R.id.upHeadBTBluetoothControl:
                sendData(KBCMD.getString("hardware", KBCMD.getHardware(KBCMD.HARDWARE.CMD.HEAD_UP.getID(), 30), KBCMD.HARDWARE.CMD.HEAD_UP.getMsg()));
                break;
            case R.id.leftHeadBTBluetoothControl:
                sendData(KBCMD.getString("hardware", KBCMD.getHardware(KBCMD.HARDWARE.CMD.HEAD_LEFT.getID(), 30), KBCMD.HARDWARE.CMD.HEAD_LEFT.getMsg()));
                break;
            case R.id.downHeadBTBluetoothControl:
                sendData(KBCMD.getString("hardware", KBCMD.getHardware(KBCMD.HARDWARE.CMD.HEAD_DOWN.getID(), 30), KBCMD.HARDWARE.CMD.HEAD_DOWN.getMsg()));
                break;
            case R.id.rightHeadBTBluetoothControl:
                sendData(KBCMD.getString("hardware", KBCMD.getHardware(KBCMD.HARDWARE.CMD.HEAD_RIGHT.getID(), 30), KBCMD.HARDWARE.CMD.HEAD_RIGHT.getMsg()));
                break;
            //左手
            case R.id.centerLeftHandBTBluetoothControl:
                sendData(KBCMD.getString("hardware", KBCMD.getHardware(KBCMD.HARDWARE.CMD.HAND_LEFT_CENTER.getID(), 1), KBCMD.HARDWARE.CMD.HAND_LEFT_CENTER.getMsg()));
                break;
            case R.id.upLeftHandBTBluetoothControl:
                sendData(KBCMD.getString("hardware", KBCMD.getHardware(KBCMD.HARDWARE.CMD.HAND_LEFT_UP.getID(), 30), KBCMD.HARDWARE.CMD.HAND_LEFT_UP.getMsg()));
                break;
            case R.id.downLeftHandBTBluetoothControl:
                sendData(KBCMD.getString("hardware", KBCMD.getHardware(KBCMD.HARDWARE.CMD.HAND_LEFT_DOWN.getID(), 30), KBCMD.HARDWARE.CMD.HAND_LEFT_DOWN.getMsg()));
                break;
            //右手
            case R.id.centerRightHandBTBluetoothControl:
                sendData(KBCMD.getString("hardware", KBCMD.getHardware(KBCMD.HARDWARE.CMD.HAND_RIGHT_CENTER.getID(), 1), KBCMD.HARDWARE.CMD.HAND_RIGHT_CENTER.getMsg()));
                break;
            case R.id.upRightHandBTBluetoothControl:
                sendData(KBCMD.getString("hardware", KBCMD.getHardware(KBCMD.HARDWARE.CMD.HAND_RIGHT_UP.getID(), 30), KBCMD.HARDWARE.CMD.HAND_RIGHT_UP.getMsg()));
                break;
            case R.id.downRightHandBTBluetoothControl:
                sendData(KBCMD.getString("hardware", KBCMD.getHardware(KBCMD.HARDWARE.CMD.HAND_RIGHT_DOWN.getID(), 30), KBCMD.HARDWARE.CMD.HAND_RIGHT_DOWN.getMsg()));
                break;
            //足部
            case R.id.centerFootBTBluetoothControl:
                sendData(KBCMD.getString("hardware", KBCMD.getHardware(KBCMD.HARDWARE.CMD.BODY_CENTER.getID(), 1), KBCMD.HARDWARE.CMD.BODY_CENTER.getMsg()));
                break;

            // The home case opens LoginActivity and then finishes this screen, so onStop sends
            // BEGIN as it leaves.
            case R.id.homeImageViewBluetoothControl:
                startActivity(new Intent(this, LoginActivity.class));
                this.finish();
                break;
        }


    }

    /**
     * Every command in this class passes through here. The string is turned into bytes with
     * getBytes(), which uses the platform default charset (UTF-8 on Android), and written as one
     * call.
     */
    private void sendData(String json) {
        Bluetooth.getInstance(this).write(json.getBytes());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        issend = true;
        // A press sends a foot move with amount 10,000,000. The release-or-cancel branch below
        // always follows with BODY_CENTER with amount 1, so each press is paired with a centering
        // command on lift.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.upFootBTBluetoothControl:
                        sendData(KBCMD.getString("hardware", KBCMD.getHardware(KBCMD.HARDWARE.CMD.BODY_UP.getID(), stepCount * 100), KBCMD.HARDWARE.CMD.BODY_UP.getMsg()));
                        break;
                    case R.id.leftFootBTBluetoothControl:
                        sendData(KBCMD.getString("hardware", KBCMD.getHardware(KBCMD.HARDWARE.CMD.BODY_LEFT.getID(), stepCount * 100), KBCMD.HARDWARE.CMD.BODY_LEFT.getMsg()));
                        break;
                    case R.id.downFootBTBluetoothControl:
                        sendData(KBCMD.getString("hardware", KBCMD.getHardware(KBCMD.HARDWARE.CMD.BODY_DOWN.getID(), stepCount * 100), KBCMD.HARDWARE.CMD.BODY_DOWN.getMsg()));
                        break;
                    case R.id.rightFootBTBluetoothControl:
                        sendData(KBCMD.getString("hardware", KBCMD.getHardware(KBCMD.HARDWARE.CMD.BODY_RIGHT.getID(), stepCount * 100), KBCMD.HARDWARE.CMD.BODY_RIGHT.getMsg()));
                        break;
                }
                break;
            // Releasing any of the four foot buttons, or a cancelled gesture, sends the same
            // BODY_CENTER command. The inner switch has no effect on what is sent.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP://动作抬起可以回到待命状态
                switch (v.getId()) {
                    case R.id.upFootBTBluetoothControl:
                        break;
                    case R.id.leftFootBTBluetoothControl:
                        break;
                    case R.id.downFootBTBluetoothControl:
                        break;
                    case R.id.rightFootBTBluetoothControl:
                        break;
                }

                // issend is cleared before the centering command is sent, and reset to true at the
                // top of every touch event.
                issend = false;
                sendData(KBCMD.getString("hardware", KBCMD.getHardware(KBCMD.HARDWARE.CMD.BODY_CENTER.getID(), 1), KBCMD.HARDWARE.CMD.BODY_CENTER.getMsg()));
                break;
        }
        // Returning false leaves the event unconsumed, so the button's own handling, such as its
        // pressed state and clicks, still runs after these commands are sent.
        return false;
    }

    /**
     * The receiver is registered in initConfig for DATA and STATE only, so each intent it gets
     * takes one of the two branches below.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DATA)) {//数据
                // The text shown in the toast is the DATA extra of the same intent, shown as it
                // arrives.
                WSHToast.ShowAtUiThread(BluetoothControlActivity.this, intent.getStringExtra(DATA));
            } else if (action.equals(STATE)) {
                Bluetooth.State state = (Bluetooth.State) intent.getSerializableExtra(STATE);
                // Only DATA_READ_FAILED closes the screen. Other Bluetooth states are read but
                // ignored, and finishing here runs onStop's BEGIN command.
                if (state == Bluetooth.State.DATA_READ_FAILED) {
                    finish();
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning to the screen sends END again while the switch shows it, undoing onStop's BEGIN.
        if (enableSwitch.isChecked()) {
            sendData(KBCMD.getString("bluetooth", KBCMD.getEMCMD(KBCMD.BLUETOOTH.CMD.END.getAction()), KBCMD.BLUETOOTH.CMD.END.getMsg()));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Sends BEGIN whenever the screen stops, whatever the switch shows; onRestart resends END
        // when the screen comes back with the switch checked.
        sendData(KBCMD.getString("bluetooth", KBCMD.getEMCMD(KBCMD.BLUETOOTH.CMD.BEGIN.getAction()), KBCMD.BLUETOOTH.CMD.BEGIN.getMsg()));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with registerReceiver in initConfig. Without it, Android reports a leaked
        // receiver once the activity is gone.
        unregisterReceiver(bluetoothReceiver);
    }

    /**
     * Serves faceid2 to gv2. getItemId returns the position, so the id passed to gv2's click
     * listener equals the index its switch checks.
     */
    class GridViewAdapter2 extends BaseAdapter {

        @Override
        public int getCount() {
            return faceid2.length;
        }

        @Override
        public Object getItem(int position) {
            return faceid2[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new face_item view is inflated on every call, and its title is set from faceid2 at
            // the same position that the click switch uses.
            View view = View.inflate(UIUtils.getContext(), R.layout.face_item, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_title);
            tv.setText(faceid2[position]);
            return view;
        }
    }


    /**
     * Serves faceid1 to gv1 in the same way GridViewAdapter2 serves gv2, and its count of eight
     * matches the cases in gv1's click switch.
     */
    class GridViewAdapter1 extends BaseAdapter {

        @Override
        public int getCount() {
            return faceid1.length;
        }

        @Override
        public Object getItem(int position) {
            return faceid1[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each cell gets a freshly inflated face_item view whose title is the faceid1 label at
            // that position.
            View view = View.inflate(UIUtils.getContext(), R.layout.face_item, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_title);
            tv.setText(faceid1[position]);
            return view;
        }
    }

}
