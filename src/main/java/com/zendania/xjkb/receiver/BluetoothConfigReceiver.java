/*
 * Connects to a Bluetooth device by its address and turns the Bluetooth helper's callbacks into
 * app broadcasts and UI actions. A caller gets the shared instance from getConfigReceiver and then
 * calls initBlueToothDevice, which starts the connection and calls checkLinkState to register a
 * listener. Received bytes go out as a "DATA" broadcast, and every state change goes out as a
 * "STATE" broadcast. On a connect failure, the given progress dialog is closed and a prompt offers
 * manual connection. Once data is prepared, the pager gets a state value, a toast shows and the
 * control screen opens.
 */
package com.zendania.xjkb.receiver;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalsatra.app.tools.WSHToast;
import com.zalsatra.app.ui.activity.bluetooth.BluetoothActivity;
import com.zalsatra.app.ui.activity.bluetooth.BluetoothControlActivity;
import com.zendania.xjkb.BaseApplication;
import com.zendania.xjkb.HomeActivity;
import com.zendania.xjkb.R;
import com.zendania.xjkb.pager.UnbindEquepmentPager;

import library.tools.bluetooth.Bluetooth;

public class BluetoothConfigReceiver  {

    private SharedPreferences sp  ;
    private static BluetoothConfigReceiver receiver;
    private Dialog dialog;
    private Dialog autoDialog;
    /**
     * Created on the first call and returned unchanged afterwards, so every caller shares the same
     * dialog fields.
     */
    public static BluetoothConfigReceiver getConfigReceiver() {
        if (null==receiver){
            receiver = new BluetoothConfigReceiver();
        }
        return receiver;
    }

    /**
     * @param bluetoothAddress 当前设备蓝牙地址
     */
    public void initBlueToothDevice(String bluetoothAddress, Dialog autoDialog , final
            UnbindEquepmentPager pager) {
        // Kept in a field because the listener registered later reads this field, not the
        // parameter.
        this.autoDialog = autoDialog ;
        BluetoothDevice device = Bluetooth.getInstance(BaseApplication.getContext()).getRemoteDevice
                (bluetoothAddress);
        // If the helper returns no device for the address, nothing is connected and no listener is
        // registered.
        if (null != device) {
            Bluetooth.getInstance(BaseApplication.getContext()).connectDevice(device);
            checkLinkState(device , pager);
        }
    }

    private void checkLinkState(BluetoothDevice device , final UnbindEquepmentPager pager) {
        Bluetooth instance = Bluetooth.getInstance(BaseApplication.getContext());
        // Auto-pairing and discovery are switched on and a server is started before the listener
        // is attached; the discoverable time of 0 is passed to the helper as it is.
        instance.setIsAutoPare(true).setDiscovery(true).setDiscoverableTime(0).startServer();
        // Each call registers a new listener on the shared helper, which delivers device, data and
        // state events to it.
        instance.registerBlueToothReceiver(new Bluetooth.BluetoothReceiverInterface() {
            @Override
            public void onReceiveDevice(BluetoothDevice bluetoothDevice) {

            }

            @Override
            public void onReceiveData(byte[] data) {
                // The bytes are decoded with the platform default charset, and the broadcast is
                // limited to this app's package.
                Intent intent = new Intent("DATA").setPackage(BaseApplication.getContext().getPackageName());
                intent.putExtra("DATA",new String(data));
                BaseApplication.getContext().sendBroadcast(intent);
            }

            @Override
            public void onState(Bluetooth.State state, Object... object) {
                // Unlike the data broadcast, this one has no setPackage call, so it is not limited
                // to this app's package.
                Intent intent = new Intent("STATE");
                intent.putExtra("STATE" , state);
                BaseApplication.getContext().sendBroadcast(intent);

                // On failure, the caller's progress dialog is closed if one was given, and then
                // the manual-connect prompt is shown.
                if (state == Bluetooth.State.STATE_CONNECT_FAILED) {
                    if ((null!=autoDialog)){
                        autoDialog.dismiss();
                    }
                    showDialogconnectErre();
                } else if (state == Bluetooth.State.STATE_CONNECTED) {
                    if (object.length > 0) {
                        BluetoothDevice device = (BluetoothDevice) object[0];
                    }
                } else if (state == Bluetooth.State.DATA_PREPARED) {

                    // The pager receives state value 0 on HomeActivity's UI thread.
                    HomeActivity.mContext.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            pager.setBluetoothconnectionstate(0);
                        }
                    });

                    // The toast and the start of the control screen both go through
                    // HomeActivity.mContext, which must be set before this state arrives.
                    WSHToast.ShowAtUiThread(HomeActivity.mContext,"连接成功");
                    HomeActivity.mContext.startActivity(new Intent(HomeActivity.mContext, BluetoothControlActivity.class));
                    autoDialog.dismiss();

                }
            }
        });
    }

    /**
     * Each call builds a new prompt and stores it in the field, so the button handlers dismiss the
     * most recent one.
     */
    public  void showDialogconnectErre() {
        dialog = new Dialog(HomeActivity.mContext, R.style.dialog_white);
        View contentView  = View.inflate(HomeActivity.mContext,R.layout.add_equepment_dialog,null);
        dialog.setCanceledOnTouchOutside(false);
        TextView tv_content = (TextView) contentView.findViewById(R.id.tv_content);
        tv_content.setText("蓝牙自动匹配失败,是否手动进行蓝牙连接");
        Button bt_sure = (Button)contentView.findViewById(R.id.bt_sure);
        Button bt_cancal = (Button)contentView.findViewById(R.id.bt_cancal);
        bt_cancal.setText("取消");
        dialog.setContentView(contentView);

        // Confirm opens the manual Bluetooth screen and then closes the prompt; cancel only closes
        // it.
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.mContext.startActivity(new Intent(HomeActivity.mContext,BluetoothActivity.class));
                dialog.dismiss();
            }
        });
        bt_cancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
