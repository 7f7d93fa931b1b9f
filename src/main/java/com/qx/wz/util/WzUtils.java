/*
 * Static helpers wrapping Android platform services: Bluetooth adapter state and bonded devices,
 * network connectivity, telephony identifiers and cell info, package meta-data, external storage
 * sizes and stack-trace text. The Bluetooth, network and phone-identifier helpers catch exceptions
 * and fall back to false, an empty string, null or an empty list. The cell, operator and
 * phone-type helpers do not, and a null context makes them throw. Paired-box lookups chain:
 * isMagicBoxPaired calls the no-argument getPairedMagicBoxAddress, which reads bonded devices and
 * filters them by name through the Set overload. No state is kept between calls.
 */
package com.qx.wz.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WzUtils {
	
    private static String TAG = "WzUtils";

    /**
     * 设置手机本地蓝牙的开关
     */
    public static boolean setBluetoothAdapterEnable(final boolean enable) {
        // Stays false when no change is needed, e.g. enable=true on an already enabled adapter, so
        // callers cannot tell that case apart from a refused request.
        boolean bSuccess = false;
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // There is no null check here: on hardware without Bluetooth getDefaultAdapter gives
            // null, and the resulting NullPointerException is caught below, returning false.
            boolean isEnabled = bluetoothAdapter.isEnabled();
            if (enable && !isEnabled) {
                bSuccess = bluetoothAdapter.enable();
            }
            else if (!enable && isEnabled) {
                bSuccess = bluetoothAdapter.disable();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return bSuccess;
    }

    /**
     * 判断蓝牙是否可用
     */
    public static boolean isBluetoothAdapterAvailable() {
        boolean bSuccess = false;
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                // Reports whether the adapter is switched on, not merely present; a missing
                // adapter leaves the result false.
                bSuccess = bluetoothAdapter.isEnabled();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return bSuccess;
    }

    /**
     * 获取已经配对的 BeidouBox设备列表
     */
    public static List<String> getPairedMagicBoxAddress() {
        List<String> boxList = new ArrayList<String>();
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A missing adapter is treated the same as having no bonded devices.
            Set<BluetoothDevice> pairedDevices = null == bluetoothAdapter ? null : bluetoothAdapter
                    .getBondedDevices();
            // Returning early keeps the result an empty list rather than the null the Set overload
            // gives for an empty set, so callers such as isMagicBoxPaired can iterate it directly.
            if (null == pairedDevices || pairedDevices.size() <= 0) {
                return boxList;
            } else {
                boxList = getPairedMagicBoxAddress(pairedDevices);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return boxList;
    }

    /**
     * Filters bonded devices to those whose name contains a fixed substring and returns their MAC
     * addresses; null or empty input gives null, not an empty list.
     */
    public static List<String> getPairedMagicBoxAddress(
            Set<BluetoothDevice> pairedDevices) {
        if (null == pairedDevices || pairedDevices.size() < 1) {
            return null;
        }

        List<String> boxList = new ArrayList<String>();

        try {
            for (BluetoothDevice device : pairedDevices) {
                // Devices with a null or empty name are skipped; the match is a case-sensitive
                // substring test, so a name with extra text before or after still qualifies.
                if (null != device && !TextUtils.isEmpty(device.getName()) &&
                        device.getName().contains("QX BeiDou Box")) {
                    boxList.add(device.getAddress());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return boxList;
    }

    /**
     * 获取已经配对成功的 bluetooth device 列表
     */
    public static Set<BluetoothDevice> getPairedBluetoothDevice() {
        // Stays null when there is no adapter or the lookup throws, so callers must null-check the
        // returned set.
        Set<BluetoothDevice> pairedDevices = null;
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            pairedDevices = null == bluetoothAdapter ? null : bluetoothAdapter
                    .getBondedDevices();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pairedDevices;
    }

    /**
     * 判断当前bluetooth device 是否配对成功
     *
     * @param macAdress bluetoothDevice MAC地址
     */
    public static boolean isMagicBoxPaired(String macAdress) {
        boolean bSuccess = false;
        try {
            // A null or empty address short-circuits to false without touching Bluetooth.
            if (!TextUtils.isEmpty(macAdress)) {
                List<String> btBoxList = getPairedMagicBoxAddress();
                for (int i = 0; i < btBoxList.size(); i++) {
                    String btAdress = btBoxList.get(i);
                    // Exact, case-sensitive comparison, so the address must use the same letter
                    // case that BluetoothDevice.getAddress returns.
                    if (macAdress.equals(btAdress)) {
                        bSuccess = true;
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return bSuccess;
    }

    /**
     * 检测系统网络是否连接
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean bisConnFlag = false;
        if (null == context) {
            return bisConnFlag;
        }

        try {
            ConnectivityManager conManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the active network is examined, and the result is its isAvailable flag rather
            // than isConnected.
            NetworkInfo network = conManager.getActiveNetworkInfo();
            if (network != null) {
                bisConnFlag = network.isAvailable();
            }
        } catch (Exception e) {
            // Any failure, such as a SecurityException when the network-state permission is
            // missing, is reported as no connection.
            bisConnFlag = false;
        }
        return bisConnFlag;
    }

    public static String getIMEI(Context context) {
        if (null == context) {
            return "";
        }
        String deviceId = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            // A null device id from the platform is passed through; only a null context or an
            // exception produce an empty string.
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "";
        }
        return deviceId;
    }

    public static String getPhoneNumber(Context context) {
        if (null == context) {
            return "";
        }
        String phoneNumber = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            // A null line number becomes an empty string, so success never returns null.
            phoneNumber = null == tm.getLine1Number() ? "" : tm.getLine1Number();
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike getIMEI, a failure here yields null rather than an empty string, so callers
            // must handle both values.
            phoneNumber = null;
        }
        return phoneNumber;
    }

    /**
     * 获取异常的摘要
     */
    public static String getExceptionMsg(Exception e) {
        String stacktrace = null;
        if (e == null) {
            return null;
        }
        // Captures the full printed stack trace, including any causes, as text, not a one-line
        // message.
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        stacktrace = result.toString();
        printWriter.close();
        return stacktrace;
    }

    /**
     * 获取异常的摘要
     */
    public static String getThrowableMsg(Throwable e) {
        String stacktrace = null;
        if (e == null) {
            return null;
        }
        // Same as getExceptionMsg, but it accepts any Throwable, so Errors can be formatted too.
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        stacktrace = result.toString();
        printWriter.close();
        return stacktrace;
    }

    /**
     * 获取AppKey
     */
    public static String getAppKey(Context context) {
        if (null == context) {
            return "";
        }
        try {
            // GET_META_DATA is what makes applicationInfo.metaData populated; without it the null
            // check below would always return an empty string.
            PackageInfo pkg = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA
                            | PackageManager.GET_CONFIGURATIONS
            );
            if (null == pkg ||
                    null == pkg.applicationInfo ||
                    null == pkg.applicationInfo.metaData) {
                return "";
            }
            // The value is converted with toString, so a numeric meta-data entry such as 12345
            // comes back as the text "12345".
            Object appKey = pkg.applicationInfo.metaData
                    .get("com.pop.api.appKey");
            if (appKey == null) {
                return "";
            }
            return appKey.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @return 函数返回外部存储空间可用大小 (单位B)
     */
    public static long getExternalStorageAvailaleSize() {
        // Not wrapped in a try block, so if StatFs rejects the external storage path the exception
        // reaches the caller.
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        // API 18 added the long getters; older releases fall back to the int ones, widened to long
        // before multiplying.
        @SuppressWarnings("deprecation")
        long blockSize = Build.VERSION.SDK_INT >= 18 ? stat.getBlockSizeLong() : stat
                .getBlockSize();
        @SuppressWarnings("deprecation")
        long availableBlocks = Build.VERSION.SDK_INT >= 18 ?
                stat.getAvailableBlocksLong() : stat.getAvailableBlocks();
        // The product is in bytes and computed as long, e.g. 1,000,000 blocks of 4096 bytes gives
        // 4,096,000,000, beyond int range.
        return availableBlocks * blockSize;
    }

    /**
     * @return 函数返回外部存储空间总共大小 (单位B)
     */
    public static long getExternalStorageTotalSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        @SuppressWarnings("deprecation")
        long blockSize = Build.VERSION.SDK_INT >= 18 ? stat.getBlockSizeLong() : stat
                .getBlockSize();
        @SuppressWarnings("deprecation")
        long totalBlocks = Build.VERSION.SDK_INT >= 18 ? stat.getBlockCountLong() : stat
                .getBlockCount();
        // Same calculation as the available size, but over all blocks rather than only those free
        // for the app.
        return totalBlocks * blockSize;
    }

    /**
     * @return 函数返回外部存储空间的路径地址
     */
    public static String getExternalStoragePath() {
        File path = Environment.getExternalStorageDirectory();
        return path.getAbsolutePath();
    }

    /**
     * 安全休眠
     *
     * @param millis 需要休眠的毫秒数
     */
    public static void sleepInMillis(long millis) {
        try {
            // A negative value makes sleep throw, and that is swallowed like an interruption, so
            // the call returns at once; an interruption also clears the thread's interrupted
            // status, which is not set again.
            Thread.sleep(millis);
        } catch (Throwable e) {
            // interruption and other errors are ignored
        }
    }

    /**
     * 获取基站信息
     */
    public static ArrayList<Integer> getCellIdList(Context context) {

        //get system service
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only the service lookup is null-checked; a null context throws on the line above, and
        // getAllCellInfo itself is not guarded.
        if (tm == null)	//get telephony null
        {
            return null;
        }
        List<CellInfo> list = tm.getAllCellInfo();	//get all cellinfo
        return toCellIdList(list);
    }

    /**
     * transfer from list<CellInfo> to list<Integer>
     * @param list	the list ofcellinfo
     * @return		the list of cell ids
     */
    private static ArrayList<Integer> toCellIdList(List<CellInfo> list)
    {
        // Null or empty cell info yields null rather than an empty list.
        if ((list == null) || (list.size() < 1))
        {
            return null;
        }
        ArrayList<Integer> cellIdList = new ArrayList<>();	//new arraylist

        // Each entry matches at most one of the four subtype checks, and other radio types are
        // skipped, so the result can be shorter than the input.
        for (CellInfo info : list) {
            if (info instanceof CellInfoGsm) {
                CellInfoGsm infoGsm = (CellInfoGsm) info;
                CellIdentityGsm identityGsm = infoGsm.getCellIdentity();
                // GSM and WCDMA give the cell id, LTE the cell identity from getCi, and CDMA the
                // base station id; all are mixed in one list with no marker of their type.
                cellIdList.add(identityGsm.getCid());
            }
            if (info instanceof CellInfoLte) {
                CellInfoLte infoLte = (CellInfoLte) info;
                CellIdentityLte identityLte = infoLte.getCellIdentity();
                cellIdList.add(identityLte.getCi());
            }
            if (info instanceof CellInfoWcdma) {
                CellInfoWcdma infoWcdma = (CellInfoWcdma) info;
                CellIdentityWcdma identityWcdma = infoWcdma.getCellIdentity();
                cellIdList.add(identityWcdma.getCid());
            }
            if (info instanceof CellInfoCdma) {
                CellInfoCdma infoCdma = (CellInfoCdma) info;
                CellIdentityCdma identityCdma = infoCdma.getCellIdentity();
                cellIdList.add(identityCdma.getBasestationId());
            }
        }
        return cellIdList;
    }

    /**
     * get operator
     * @param context
     * @return	operator name
     */
    public static String getOperator(Context context)
    {
        String operator = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null)
        {
            // getSimOperator returns the SIM's MCC followed by its MNC as digits, which is the
            // form compared below.
            String operatorString = tm.getSimOperator();
            if (TextUtils.isEmpty(operatorString))
            {
                // The literal "unknow" is returned for an empty code; callers must compare against
                // this exact text.
                operator = "unknow";
            }
            else
            {
                // Only four codes are mapped, two of them to the same name; any other non-empty
                // code leaves the result null, as does a missing service.
                if (operatorString.equals("46000") || operatorString.equals("46002"))
                {
                    operator = "China Mobile";
                }
                else if (operatorString.equals("46001"))
                {
                    operator = "China Unicom";
                }
                else if (operatorString.equals("46003"))
                {
                    operator = "China Telecom";
                }
            }
        }
        return operator;
    }

    /**
     * get phone type
     * @param context
     * @return	phone type
     */
    public static String getPhoneType(Context context)
    {
        String phoneType = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null)
        {
            // An unrecognised type falls to the default and reads "NONE", the same as
            // PHONE_TYPE_NONE; only a missing service returns null.
            int pt = tm.getPhoneType();
            switch (pt)
            {
                case TelephonyManager.PHONE_TYPE_CDMA:
                    phoneType = "CDMA";
                    break;
                case TelephonyManager.PHONE_TYPE_GSM:
                    phoneType = "GSM";
                    break;
                case TelephonyManager.PHONE_TYPE_NONE:
                    phoneType = "NONE";
                    break;
                case TelephonyManager.PHONE_TYPE_SIP:
                    phoneType = "SIP";
                    break;
                default:
                    phoneType = "NONE";
                    break;
            }
        }
        return phoneType;
    }
}
