/*
 * Builds a device identifier from the Bluetooth MAC address with its colons removed, and reads a
 * system version property through reflection. getMachineOnlyID passes to getMachineUUID, which
 * takes the address from the Bluetooth helper, while getBluetoothAddress reads the default adapter
 * directly.
 */
package library.tools;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

import library.tools.bluetooth.Bluetooth;

public class MachineOperation {
	private static final String TAG = MachineOperation.class.getSimpleName();

	/**
	 * 获取机器唯一标示，目前返回蓝牙的MAC地址，可以根据实际需要进行修改
	 * 
	 * @return String 机器唯一标示
	 */
	public static String getMachineOnlyID(Context context) {
		return getMachineUUID(context);
	}

	/**
	 * 获取蓝牙MAC地址，并且去掉冒号，获取唯一机器标示（UUID）
	 * 
	 * @param context
	 *            Context上下文对象
	 * @return String 不含“：”的UUID
	 */
	public static String getMachineUUID(Context context) {
		String macAddress = getMacAddress(context);
		// A value such as A1:B2 is returned as A1B2.
		if (!macAddress.isEmpty()) {
			if (macAddress.contains(":")) {							//如果含有“：”，就替换成空
				macAddress = macAddress.replace(":", "");
			}
		}
		return macAddress;
	}

	/**
	 * 通过蓝牙获取MAC地址
	 * 
	 * @param context
	 *            上下文对象
	 * @return String MAC地址
	 */
	public static String getMacAddress(Context context) {
		return Bluetooth.getInstance(context).getAddress();
	}

	/**
	 * 获取机器蓝牙模块的MAC地址。
	 * @return 获取到的MAC地址，可能是null
	 */
	public static String getBluetoothAddress() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// getDefaultAdapter gives null on a device without Bluetooth, so null is returned.
		if (adapter == null) {
			return null;
		}
		return adapter.getAddress();
	}

	/**
	 * 获取机器系统版本号
	 * 
	 * @return 系统版本号，获取失败时返回"?"
	 */
	public static String getSystemVersion() {
		String version;
		try {
			Class classType = Class.forName("android.os.SystemProperties");
			Method getMethod = classType.getDeclaredMethod("get", new Class[] { String.class });
			// get is static, so the receiver passed to invoke is ignored.
			version = (String) getMethod.invoke(classType, new Object[] {"ro.product.version" });
		} catch (Exception e) {
			Log.e("Exception", e.getMessage(), e);
			// Any reflection failure, such as the class or method being unavailable, yields "?".
			version = "?";
		}
		return version;
	}

}
