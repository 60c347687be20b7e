/*
 * Opens a door in one of two ways and reports the outcome through OpenDoorListener. The Bluetooth
 * path parses a JSON array of allowed devices, checks Bluetooth and GPS, scans with LopeAPI,
 * matches scanned locks to the allowed devices by MAC, then opens a single match directly or lets
 * the user pick from a popup when there are several. The SIP path asks for permissions, logs in on
 * a background thread to get SIP credentials, starts the call SDK, registers, calls the door and
 * sends DTMF '*' once connected, with 5 s timeouts and a delayed teardown. The static busy flag
 * isOpending, the progress dialog and the pending teardown task are shared by both paths and by
 * every instance, so a new open first runs any pending SIP teardown.
 */
package com.talvifen.mPaaSDemo.launcher.opendoor.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.antui.basic.AUHorizontalListView;
import com.talvifen.library.ui.dialog.CommonAlertDialog;
import com.talvifen.library.util.CommonUtil;
import com.talvifen.library.util.DimenUtils;
import com.talvifen.library.util.Log;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.ViewUtil;
import com.talvifen.library.util.WindowsUtil;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.http.EbeiErrorCode;
import com.talvifen.mPaaSDemo.launcher.opendoor.CallService;
import com.talvifen.mPaaSDemo.launcher.opendoor.adapter.OpenDoorAdapter;
import com.talvifen.mPaaSDemo.launcher.opendoor.data.DeviceInfo;
import com.talvifen.mPaaSDemo.launcher.opendoor.data.OpenDoorBean;
import com.talvifen.mPaaSDemo.launcher.opendoor.data.RespondOpenDoorGrant;
import com.talvifen.mPaaSDemo.launcher.opendoor.data.SipUser;
import com.talvifen.mPaaSDemo.launcher.opendoor.data.YKOneInterface;
import com.talvifen.mPaaSDemo.launcher.util.permission.DialogHelper;
import com.talvifen.mPaaSDemo.launcher.util.permission.PermissionUtils;
import com.google.gson.Gson;
import com.dranoto.smartlife.frame.model.Access;
import com.dranoto.smartlife.frame.model.Lock;
import com.dranoto.smartlife.sdk.ILopeStateListener;
import com.dranoto.smartlife.sdk.LopeAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.linphone.core.LinphoneCall;
import org.yephone.YephoneDevice;
import org.yephone.YephoneManager;

/**
 * Instance fields belong to one caller, while the static fields (busy flag, dialog, counters,
 * teardown task) are shared by every instance and both open paths.
 */
public class  OpenDoorUtil {

    /**
     * First argument to every startScan call here, both at scan start and on each retry after a
     * scan failure.
     */
    private int mScanDuration = 500;
    /**
     * Set false when a scan starts and set true by scanTimer 10000 ms later; onScanFail keeps
     * rescanning until it is true, then reports 1004.
     */
    private boolean isTimeOut = false;
    /**
     * Allowed devices whose MAC matched a scanned lock. It is cleared at scan start, rebuilt for
     * each scan batch and narrowed to the chosen device by the popup; its Gson JSON is the result
     * of success and of most errors.
     */
    private List<DeviceInfo> mRightDeviceInfo = new ArrayList<DeviceInfo>();
    /**
     * Counts failed open attempts in the current scan batch; with the "> 1" test, the first
     * failure retries and the second reports -1 (0 -> 1 retry, 1 -> 2 error).
     */
    private static int openFailCount = 0;
    /**
     * Guards LopeAPI.create so it runs once; clearData and onInitFail reset it so the next open
     * creates the SDK again.
     */
    public static boolean isInit = false;//是否初始化成功

    /**
     * Busy flag shared by both open paths across all instances; set before any work starts and
     * cleared on success, on every reported failure and on SIP teardown.
     */
    private static boolean isOpending = false;//是否正在开门

    /**
     * Counts onOpenSuccess callbacks since the last scan batch reset it to zero.
     */
    private static int doorCounts = 0;//开门成功回调次数

    /**
     * Progress dialog of the latest Bluetooth open; a newer open replaces the reference, and
     * setError, onOpenSuccess and the multi-device branch dismiss it.
     */
    static CommonAlertDialog commonAlertDialog;

    /**
     * Tells the popup's dismiss listener that the dismissal came from picking a device, so no
     * cancel error is reported.
     */
    private boolean isSuccess = false;
    /**
     * Reset for each scan batch so only the first onOpenSuccess after it calls openSuccess; later
     * callbacks still stop the scan and close the dialog.
     */
    private static boolean isOpenSuccess = false;
    /**
     * Delayed hang-up task of the last connected SIP call; volatile because timer threads run it
     * while finishPendingTeardown reads and clears it from the caller's thread.
     */
    private static volatile TimerTask pendingTeardown;
    /**
     * Per-instance 10 s scan timeout; cancelled and replaced each time a scan starts, so an older
     * timer cannot mark a newer scan as timed out.
     */
    private Timer scanTimer;

    /**
     * openSuccess gets the matched devices as JSON on the Bluetooth path and an empty string on
     * the SIP path; openError gets a code and message, with a result on some Bluetooth errors.
     */
    public interface OpenDoorListener {
        void openSuccess(String result);

        void openError(EbeiErrorCode errorCode);
    }

    /**
     * Shows a bottom popup listing the matched devices, numbered from 1, at full window width and
     * 240 dp high, and dims the window to 0.4 while it is open. Picking an item opens that device;
     * the cancel icon or any other dismissal reports 1100.
     */
    private void dialogList(final Activity activity, ArrayList<DeviceInfo> list, final OpenDoorListener openDoorListener) {
        List<OpenDoorBean> mList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            OpenDoorBean openDoorInfo = new OpenDoorBean();
            openDoorInfo.setName(list.get(i).getName());
            openDoorInfo.setNumber((i + 1));
            mList.add(openDoorInfo);
        }
        int width = WindowsUtil.getInstance(activity).getWindowX();
        int height = DimenUtils.dip2px(activity, 240);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_open_door, null);
        ImageView ivCancel = (ImageView) contentView.findViewById(R.id.iv_open_door_cancel);
        AUHorizontalListView listView = (AUHorizontalListView) contentView.findViewById(R.id.hlv_open_door);
        listView.setAdapter(new OpenDoorAdapter(activity, mList));

        final PopupWindow popupWindow = ViewUtil.showPopupWindow(contentView, activity.getWindow().getDecorView(), width, height, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        // Reset on each popup so a pick from an earlier popup does not suppress this popup's
        // cancel error.
        isSuccess = false;
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The dim is undone on every dismissal, whether from a pick, the cancel icon or
                // outside the popup.
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                activity.getWindow().setAttributes(lp);
                // A pick dismisses the popup too, so this early return keeps a pick from also
                // reporting a cancel.
                if (isSuccess) {
                    return;
                }
                isOpending = false;
                // setError stops the scan, closes the dialog and attaches every matched device,
                // since nothing was narrowed down.
                setError(1100, "门禁列表点击取消", openDoorListener);
            }
        });
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.4f;
        activity.getWindow().setAttributes(lp);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Must be set before dismiss() below, because dismissing runs the listener that
                // checks it.
                isSuccess = true;
                DeviceInfo deviceInfo = list.get(position);
                popupWindow.dismiss();

                // Narrows the matches to the chosen device, so an onOpenFailed retry reuses it and
                // the result JSON names only it.
                mRightDeviceInfo.clear();
                mRightDeviceInfo.add(list.get(position));

                openDoorNow(deviceInfo, openDoorListener);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                popupWindow.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Final failure after the retry budget is used up: reports -1 through the full setError
     * cleanup.
     */
    private void openDoorError(OpenDoorListener openDoorListener) {
        setError(-1, "开门失败", openDoorListener);
    }

    /**
     * Shows the progress dialog again (the multi-device path closed it before the popup) and asks
     * LopeAPI to open the lock with the device's MAC, key and the firmware version copied from the
     * scan. The outcome arrives later through onOpenSuccess or onOpenFailed. An exception here
     * counts as a failure and shares openFailCount with onOpenFailed, so together they allow one
     * retry.
     */
    private void openDoorNow(DeviceInfo deviceInfo, OpenDoorListener openDoorListener) {
        try {
            // A failure to show the dialog is ignored so the open is still attempted.
            commonAlertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            LopeAPI.get().openLock(deviceInfo.getMac(), deviceInfo.getKey(), deviceInfo.getFwVersion());
        } catch (Exception e) {
            e.printStackTrace();
            openFailCount++;
            if (openFailCount > 1) {
                openDoorError(openDoorListener);
            } else {
                // First failure in this batch: retries the same device at once through recursion;
                // the next failure reaches the branch above.
                openDoorNow(deviceInfo, openDoorListener);
            }
        }
    }

    /**
     * Short form that passes an empty result string to the four-argument setError.
     */
    private void setError(int code, String msg, OpenDoorListener openDoorListener) {
        setError(code, msg, "", openDoorListener);
    }

    /**
     * Used by the pre-checks that run before the busy flag is taken. If an open is already
     * running, only this caller's listener is told, so the running open keeps its scan, dialog and
     * flag; otherwise the full setError cleanup runs.
     */
    private void checkError(int code, String msg, OpenDoorListener openDoorListener) {
        if (isOpending) {
            if (openDoorListener != null) openDoorListener.openError(new EbeiErrorCode(code, msg));
        } else {
            setError(code, msg, openDoorListener);
        }
    }

    /**
     * Takes the pending SIP teardown and clears the field so this method cannot run it twice.
     * cancel() returns true only when the task had not yet run, and then it runs here at once,
     * hanging up the previous call and destroying the SDK before a new open starts; if it already
     * ran or none exists, nothing happens.
     */
    private static void finishPendingTeardown() {
        TimerTask task = pendingTeardown;
        pendingTeardown = null;
        if (task != null && task.cancel()) {
            task.run();
        }
    }

    /**
     * After this, the next Bluetooth open calls LopeAPI.create again.
     */
    public void clearData(){
        isInit = false;
    }

    /**
     * Does nothing if the call SDK is already initialised. On Android O and later it only starts
     * CallService in the foreground, so readiness comes later and openDoor polls isinitSdk for it;
     * on older versions it initialises the SDK directly.
     */
    public void initSdk(Context mContext) {
        if (!YephoneDevice.isinitSdk()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(new Intent(mContext, CallService.class));
            } else {
                YephoneDevice.initSdk(mContext, CallService.class);
            }
        }
    }

    /**
     * No-op until the SDK is ready. Registers with the account's SIP name, decoded password and
     * IP, and sets the PCMU codec; the result arrives through the account-state listener set in
     * openDoor.
     */
    public void registerSipAccount(SipUser account) {
        if (YephoneDevice.isinitSdk()) {
            YephoneDevice.registerSip(account.getSipAccount(),
                    account.getDecodeSipPwd(), account.getIp());
            YephoneDevice.setVoiceCode("PCMU");
        }
    }

    /**
     * Places the call to the grant's SIP address; the result arrives through the call-state
     * listener.
     */
    public void connectDoor(RespondOpenDoorGrant.sipGrant doorSip) {
        if (YephoneDevice.isinitSdk()) {
            YephoneDevice.creatCallout(doorSip.sip, true);
        }
    }

    //通话中发送 DTMF "*" 开门
    public void openDoor() {
        // Does nothing if the SDK was not initialised, for example after doFinish destroyed it.
        if (YephoneDevice.isinitSdk()) {
            YephoneDevice.sendDtmf('*');
        }
    }

    /**
     * Every failure path of a running open ends here (not the busy answer, which would end the
     * open that is running). It stops scanning (a failure to stop is ignored so the
     * listener is still told), reports the code with the current matched devices as JSON, closes
     * the progress dialog and clears the busy flag.
     */
    private void setError(int code, String msg, String result, OpenDoorListener openDoorListener) {
        try {
            LopeAPI.get().stopScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (openDoorListener != null) {
            EbeiErrorCode errorCode = new EbeiErrorCode(code,msg);
            // The result is the current matches as Gson JSON, for example "[]" when the error
            // comes before any scan matched a device.
            errorCode.setResult(new Gson().toJson(mRightDeviceInfo));
            openDoorListener.openError(errorCode);
        }
        if (commonAlertDialog != null) {
            commonAlertDialog.dismiss();
        }
        isOpending = false;
    }

    /**
     * openDoorByBluethooth calls this on every open, so only the first call, or the first after
     * clearData or onInitFail, creates the LopeAPI instance.
     */
    public void initBluethoothSdk(Context activity) {
        if (!isInit){
            isInit = true;
            LopeAPI.create(activity, true);
        }

    }

    /**
     * Bluetooth flow: parse the allowed devices, run the pre-checks, take the busy flag, run any
     * pending SIP teardown, show the progress dialog, create and init LopeAPI with a fresh
     * listener, then clear the matches and start a scan with a 10 s timeout. Scan batches arrive
     * at onScanDetectedTogether, which decides between a direct open, the popup and an error.
     */
    public void openDoorByBluethooth(final Activity activity, String result, final OpenDoorListener openDoorListener) {
        try {
            final ArrayList<DeviceInfo> mSourceDeviceInfo = new ArrayList<>();
            try {
                // result must be a JSON array whose elements are device JSON for
                // DeviceInfo.initWithJson; null, empty or "[]" yields no devices and the -5 error
                // below.
                if (!StringUtil.isStringNullOrEmpty(result)) {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String json = jsonArray.optString(i);
                        DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.initWithJson(json);
                        mSourceDeviceInfo.add(deviceInfo);
                    }
                }
            } catch (Exception e) {

            }
            if (mSourceDeviceInfo.size() == 0) {
                checkError(-5, "数据异常", openDoorListener);
                return;
            }
            // The data, Bluetooth and GPS checks use checkError, so they report without disturbing
            // an open that is already running.
            if (!CommonUtil.isBluetoothAvailable(activity)) {
                checkError(-2, "蓝牙未打开", openDoorListener);
                return;
            }
            if (!CommonUtil.isGPSAvailable(activity)){
                checkError(-6, "GPS未打开", openDoorListener);
                return;
            }
            // The busy check comes after the data, Bluetooth and GPS checks, so those errors are
            // reported even while another open is in progress. It answers this request only: the
            // running open keeps its scan, dialog and busy flag.
            if (isOpending) {
                if (openDoorListener != null) openDoorListener.openError(new EbeiErrorCode(0, "正在开门中"));
                return;
            }
            // Hangs up any SIP call still waiting for its delayed teardown before the Bluetooth
            // open takes over.
            finishPendingTeardown();
            isOpending = true;
            // Replaces the shared dialog reference; a previous dialog is no longer reachable from
            // here.
            commonAlertDialog = ViewUtil.showProgressDialog(activity);
            initBluethoothSdk(activity);
            // A new listener is set on each open and captures this call's listener and device
            // list, so LopeAPI callbacks after this point report to the latest caller.
            LopeAPI.get().setListener(new ILopeStateListener() {
                @Override
                public void onInitFail() {
                    Log.i("openDoor", "onInitFail()");
                    // Cleared so the next open calls LopeAPI.create again instead of reusing the
                    // instance that failed to init.
                    isInit = false;
                    setError(-1, "初始化失败", openDoorListener);
                }

                @Override
                public void onInitSuccess() {

                }

                @Override
                public void onScanning() {

                }

                @Override
                public void onTagAccessNotify(List<Access> list) {

                }

                @Override
                public void onSetLockSetFail() {

                }

                @Override
                public void onSetLockSetSuccess() {

                }

                @Override
                public void onOpenFailed(int i) {
                    // Budget of one retry per scan batch; the counter was reset when the batch
                    // matched.
                    openFailCount++;
                    // With no matched device left there is nothing to retry, so the error is
                    // reported at once.
                    if (openFailCount > 1 || mRightDeviceInfo.size() <= 0) {
                        openDoorError(openDoorListener);
                    } else {
                        // Retries the first match; after a popup pick the list holds only the
                        // chosen device.
                        openDoorNow(mRightDeviceInfo.get(0), openDoorListener);
                    }
                }

                @Override
                public void onOpenSuccess() {
                    doorCounts += 1;
                    // Cleared before the listener is called, so the listener can start a new open
                    // right away.
                    isOpending = false;
                    try {
                        LopeAPI.get().stopScan();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (commonAlertDialog != null) {
                        commonAlertDialog.dismiss();
                    }
                    // Only the first success since the last scan batch reaches the listener, even
                    // if the SDK reports success more than once.
                    if (openDoorListener != null && !isOpenSuccess) {
                        isOpenSuccess = true;
                        openDoorListener.openSuccess(new Gson().toJson(mRightDeviceInfo));
                    }
                }

                @Override
                public void onScanDetectedImmediately(Lock lock) {

                }

                // Handles one batch of scanned locks: no locks gives 1008, no match gives -4 with
                // the scanned locks, one match opens it and several show the popup.
                @Override
                public void onScanDetectedTogether(List<Lock> list) {
                    // Ignore scan results once the operation has finished, whether by success,
                    // error or cancel (a late empty one included).
                    if (!isOpending){
                        return;
                    }
                    if (list.isEmpty()) {
                        setError(1008, "未发现蓝牙设备", openDoorListener);
                        return;
                    }
                    DeviceInfo deviceInfo = null;
                    ArrayList<DeviceInfo> scanInfo = new ArrayList<DeviceInfo>();
                    // Reuses the existing list when present, so references to it stay valid.
                    if (mRightDeviceInfo == null){
                        mRightDeviceInfo = new ArrayList<DeviceInfo>();
                    }else{
                        mRightDeviceInfo.clear();
                    }
                    // Allows one openSuccess for this batch.
                    isOpenSuccess = false;
                    // Each non-null scanned lock maps to the first allowed device with an equal
                    // MAC, and that device's firmware version is overwritten from the scan.
                    // Example: allowed [A, B], scanned [B, C] gives matches [B], which is opened
                    // directly.
                    for (int i = 0; i < list.size(); i++) {
                        Lock lock = list.get(i);
                        if (lock != null) {
                            for (int j = 0; j < mSourceDeviceInfo.size(); j++) {
                                if (lock.getMac().equals(mSourceDeviceInfo.get(j).getMac())) {
                                    deviceInfo = mSourceDeviceInfo.get(j);
                                    deviceInfo.setFwVersion(lock.getFwVersion());
                                    scanInfo.add(deviceInfo);
                                    mRightDeviceInfo.add(deviceInfo);
                                    break;
                                }
                            }
                        }
                    }
                    // Starts this batch with a fresh retry budget.
                    doorCounts = 0;
                    openFailCount = 0;

                    // No match: builds {"data":{"scanDevices":[...]}} listing every scanned lock,
                    // stops the scan and reports -4 with that object, then does the same dialog
                    // and flag cleanup as setError.
                    if (mRightDeviceInfo.size() == 0) {
                        JSONObject result = new JSONObject();
                        try {
                            JSONObject data = new JSONObject();
                            com.alibaba.fastjson.JSONArray jsonArray = new com.alibaba.fastjson.JSONArray();
                            for (int i = 0; i < list.size(); i++) {
                                String objString = new Gson().toJson(list.get(i));
                                JSONObject jsonObject = new JSONObject();
                                // Each lock is turned into JSON with Gson and copied field by
                                // field with optString, so every value, numbers included, is
                                // stored as text.
                                org.json.JSONObject lockFields = new org.json.JSONObject(objString);
                                Iterator<String> iterator = lockFields.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    jsonObject.put(key, lockFields.optString(key));
                                }
                                jsonArray.add(jsonObject);
                            }
                            data.put("scanDevices", jsonArray);
                            result.put("data", data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            LopeAPI.get().stopScan();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (openDoorListener != null) {
                            EbeiErrorCode errorCode = new EbeiErrorCode(-4, "");
                            errorCode.setResult(result);
                            openDoorListener.openError(errorCode);
                        }
                        if (commonAlertDialog != null) {
                            commonAlertDialog.dismiss();
                        }
                        isOpending = false;
                    } else if (mRightDeviceInfo.size() == 1) {
                        // deviceInfo holds the last device matched in the loop, which here is the
                        // only match.
                        openDoorNow(deviceInfo, openDoorListener);
                    } else {
                        // The progress dialog is closed while the user chooses; openDoorNow shows
                        // it again after the pick.
                        if (commonAlertDialog != null){
                            commonAlertDialog.dismiss();
                        }
                        // scanInfo is a separate list with the same contents, so narrowing
                        // mRightDeviceInfo on a pick does not shift the popup's positions.
                        dialogList(activity, scanInfo, openDoorListener);
                    }
                }

                @Override
                public void onConnected() {

                }

                @Override
                public void onDisconnected() {

                }

                @Override
                public void onScanFail(int i) {
                    Log.e("lock scan failed. " + i + ", isTimeOut = " + isTimeOut);
                    // The 10 s timeout only matters when a scan fails: before it, each failure
                    // starts another scan; after it, the next failure reports 1004.
                    if (isTimeOut) {
                        setError(1004, "扫描失败", openDoorListener);
                        return;
                    }
                    try {
                        LopeAPI.get().startScan(mScanDuration, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Scanning below starts right after this call, not from onInitSuccess, which does
            // nothing.
            LopeAPI.get().init("YOUR_LOPE_APP_KEY");
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during setup goes through setError, which also clears the busy flag
            // taken above and closes the dialog.
            setError(-1, "开门失败", openDoorListener);
            return;
        }

        try {
            // Drops the matches of the previous open before the new scan can report.
            mRightDeviceInfo.clear();

            LopeAPI.get().startScan(mScanDuration, false);
            // Reset before the timer is armed, so only this scan's timer can set it.
            isTimeOut = false;
            if (scanTimer != null) {
                scanTimer.cancel();
            }
            scanTimer = new Timer();
            scanTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isTimeOut = true;
                }
            }, 10000);
        } catch (Exception e) {
            e.printStackTrace();
            setError(-1, "开门失败", openDoorListener);
        }
    }

    /**
     * Asks for the contacts and microphone permission groups, then runs the SIP open with the same
     * username, door SIP account and listener.
     */
    public void openDoorByWeb(final Activity activity, final String username, final String sipAccount, final OpenDoorListener openDoorListener) {
        // The door is called only after both permission groups are granted. On denial the user
        // sees a toast and the listener gets -7, as on the "npd" path; the busy flag is not touched.
        PermissionUtils.permission("android.permission-group.CONTACTS", "android.permission-group.MICROPHONE")
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(final PermissionUtils shouldRequest,
                                          final PermissionUtils.OnRationaleListener.ShouldRequest callback) {
                        // The click listener given to the rationale dialog does the same toast and
                        // -7 report as onDenied.
                        DialogHelper.showRationaleDialog(shouldRequest, callback, new DialogInterface.OnClickListener() {
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                ViewUtil.toastMsg(activity, R.string.ebei_operate_with_permission);
                                if (openDoorListener != null) openDoorListener.openError(new EbeiErrorCode(-7, activity.getString(R.string.ebei_operate_with_permission)));
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        });
                    }
                })
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        Log.d("onGranted:" + permissionsGranted.toString());
                        openDoor(activity, username, sipAccount, openDoorListener);
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        Log.d("onDenied:permissionsDeniedForever = " + permissionsDeniedForever.toString()
                                + ", permissionsDenied = " + permissionsDenied);
                        ViewUtil.toastMsg(activity, R.string.ebei_operate_with_permission);
                        if (openDoorListener != null) openDoorListener.openError(new EbeiErrorCode(-7, activity.getString(R.string.ebei_operate_with_permission)));
                    }
                })
                .request();
    }

    /**
     * SIP flow: reject if busy, run any pending teardown, take the busy flag, then log in on a
     * background thread to get SIP credentials. On the main thread it starts the SDK, sets the
     * call and account listeners, polls until the SDK is ready and registers. Registration leads
     * to a call to sipAccount, and connection leads to DTMF '*' and success, each step guarded by
     * a 5 s timeout that reports and calls doFinish.
     */
    public void openDoor(final Activity activity, String username, final String sipAccount, final OpenDoorListener openDoorListener) {
        // isOpending is static, so this guard also blocks while a Bluetooth open from any instance
        // is running; it answers this request only and leaves the running open alone.
        if (isOpending) {
            if (openDoorListener != null) openDoorListener.openError(new EbeiErrorCode(0, "正在开门中"));
            return;
        }
        finishPendingTeardown();
        isOpending = true;
        new AsyncTask<Void, Void, Void>() {
            // Per-task state read and written by the main thread, the timer threads and SDK
            // callbacks.
            private SipUser user;
            private boolean isConnectSuccess;
            private boolean isRegisterSuccess;
            // Volatile because doFinish can run on a timer thread while the main-thread poll reads
            // it.
            private volatile boolean isFinished;
            private Timer registerTimer, connectTimer;

            // Shared end of every SIP outcome except early success: detaches both listeners,
            // destroys the SDK, clears the busy flag and stops the readiness poll.
            private void doFinish() {
                YephoneDevice.setcallstate(null);
                YephoneDevice.setAccountState(null);
                YephoneDevice.onDestroy();
                isOpending = false;
                isFinished = true;
            }

            @Override
            protected Void doInBackground(Void... voids) {
                YKOneInterface yKOneInterface = YKOneInterface.Create(activity, "10000");
                // A null login result leaves user null, which onPostExecute reports as -1.
                org.json.JSONObject result = yKOneInterface.login2(username);
                if (result != null) {
                    try {
                        // Reads the content object's sipAccount, sipPwd, sipProxAddr and sipPort;
                        // a missing key throws here, and since user is already created, the fields
                        // read before it are kept and the open goes on.
                        org.json.JSONObject dataObj = result.getJSONObject("content");
                        user = new SipUser();
                        // This local shadows the method's sipAccount parameter; the door call
                        // later uses the parameter, not this value.
                        String sipAccount = dataObj.getString("sipAccount");
                        user.setSipAccount(sipAccount);
                        String sipPwd = dataObj.getString("sipPwd");
                        user.setSipPwd(sipPwd);
                        String sipProxAddr = dataObj.getString("sipProxAddr");
                        // An address made only of digits and dots is kept as is; any other is
                        // treated as a host name and replaced by its first resolved address, or
                        // kept if none resolves.
                        if (!StringUtil.isNumberStr(sipProxAddr.replace(".", ""))) {
                            String[] hoststring = StringUtil.parseHostGetIPAddress(sipProxAddr);
                            if (hoststring.length > 0) {
                                sipProxAddr = hoststring[0];
                            }
                        }
                        user.setSipProxAddr(sipProxAddr);
                        String sipPort = dataObj.getString("sipPort");
                        user.setSipPort(sipPort);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (user == null) {
                    if (openDoorListener != null) {
                        EbeiErrorCode errorCode = new EbeiErrorCode(-1, "账号登录平台失败");
                        openDoorListener.openError(errorCode);
                    }
                    doFinish();
                } else {
                    // On O and later this only starts CallService, so registration waits for the
                    // poll below.
                    initSdk(activity);
                    YephoneDevice.setcallstate(new YephoneManager.YephoneCallStateChangedListener() {
                        @Override
                        public void state(LinphoneCall.State arg0, String csid, String callid, int cid) {
                            Log.i("setcallstate : state = " + arg0);
                            // Only Connected acts; other call states are just logged.
                            if (arg0 == LinphoneCall.State.Connected) {
                                isConnectSuccess = true;
                                if (connectTimer != null) {
                                    connectTimer.cancel();
                                    connectTimer = null;
                                }
                                // Sends '*' at once and then at 500 ms and 1000 ms after connect
                                // (count 1 and 2), so three DTMF tones go out and success is
                                // reported about 1 s after connect.
                                openDoor();
                                final Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    private int count = 0;

                                    @Override
                                    public void run() {
                                        count += 1;
                                        openDoor();
                                        if (count == 2) {
                                            if (openDoorListener != null) {
                                                openDoorListener.openSuccess("");
                                                // The busy flag is cleared here only when a listener
                                                // exists; otherwise the teardown clears it at 5 s.
                                                isOpending = false;
                                            }
                                            timer.cancel();
                                        }
                                    }
                                }, 500, 500);
                                // The call is hung up and the SDK torn down 5 s after connect, or
                                // earlier when another open starts, whether or not the door opened.
                                Timer timer2 = new Timer();
                                // Stored in the shared field so a new open can run it early
                                // through finishPendingTeardown; once it has run, cancel() returns
                                // false and it is not run again.
                                pendingTeardown = new TimerTask() {
                                    @Override
                                    public void run() {
                                        YephoneDevice.hangUp();
                                        doFinish();
                                    }
                                };
                                timer2.schedule(pendingTeardown, 5000);
                            }
                        }
                    });
                    YephoneDevice.setAccountState(new YephoneManager.YephoneAccountStateChangedListener() {
                        @Override
                        public void state(int arg0, String csid, String authId) {
                            Log.i("setAccountState : state = " + arg0);
                            // Only state 1 leads on to the door call; other account states are
                            // only logged.
                            if (arg0 == 1) {
                                isRegisterSuccess = true;
                                if (registerTimer != null) {
                                    registerTimer.cancel();
                                    registerTimer = null;
                                }
                                RespondOpenDoorGrant.sipGrant sipGrant = new RespondOpenDoorGrant.sipGrant();
                                // Uses the method's sipAccount parameter as the door to call.
                                sipGrant.sip = sipAccount;
                                connectDoor(sipGrant);
                                // If Connected has not arrived 5 s after the call is placed,
                                // reports -3 and finishes; the Connected handler cancels this
                                // timer.
                                connectTimer = new Timer();
                                connectTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (!isConnectSuccess) {
                                            if (openDoorListener != null) {
                                                EbeiErrorCode errorCode = new EbeiErrorCode(-3, "设备连接失败");
                                                openDoorListener.openError(errorCode);
                                            }
                                            doFinish();
                                        }
                                    }
                                }, 5000);
                            }
                        }
                    });
                    // Registration is started first and then guarded by a 5 s timeout that reports
                    // 1009 and tears down if no state-1 event has arrived. On O+ the SDK is ready
                    // only once CallService runs (startForegroundService returns at once), so the
                    // registration waits for it within that timeout.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    // Polls every 100 ms on the main looper until the SDK is ready; doFinish stops
                    // it, so after the 5 s register timeout, at most about 50 polls have run.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinished) {
                                return;
                            }
                            if (YephoneDevice.isinitSdk()) {
                                registerSipAccount(user);
                            } else {
                                handler.postDelayed(this, 100);
                            }
                        }
                    });
                    // Reports 1009 and finishes if no state-1 event arrives within 5 s; the
                    // account listener cancels it on success.
                    registerTimer = new Timer();
                    registerTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (!isRegisterSuccess) {
                                if (openDoorListener != null) {
                                    EbeiErrorCode errorCode = new EbeiErrorCode(1009, "账号登录门禁失败");
                                    openDoorListener.openError(errorCode);
                                }
                                doFinish();
                            }
                        }
                    }, 5000);
                }
            }
        }.execute();
    }

}
