/*
 * Runs Android runtime-permission requests for Unity through a lazily created singleton fragment
 * attached to the Unity activity. Integer codes are PermissionRequestCodeEnum ordinals, mapped to
 * manifest permission strings. Unity must register dialog texts for a code with
 * SetupPermissionInfo before RequestPermission, which shows either an explanation dialog that asks
 * the system or a dialog that opens the app's settings page. System answers arrive in
 * onRequestPermissionsResult and returns from settings arrive in onActivityResult. Both carry
 * SETTINGS_REQ_CODE plus the code and end in onComplete, which messages the Unity object named in
 * the latest request. Refusals are saved in SharedPreferences so later requests can choose the
 * settings path.
 */
package com.netease.tools;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONObject;

public class PermissionProvider extends Fragment {

    public static final String TAG = "Unity";
    // 权限帮助类中 进入系统设置的代理码
    //系统设置的requestCode使用的数值为PermissionRequestCode数值加上该值
    //使用一个非常规的值表示
    public static final int SETTINGS_REQ_CODE = 10000;

    /**
     * Set only in getInstance; holds the one fragment that receives every result.
     */
    private static PermissionProvider _instance;
    //单例模式
    public static PermissionProvider getInstance()
    {
        if (_instance == null)
        {
            _instance = new PermissionProvider();
            // The committed attach is scheduled, not immediate. Dialogs built later use
            // getActivity(), which is set only once the fragment is attached.
            _instance.Initialize();
        }

        return _instance;
    }

    /**
     * Keyed by permission code and filled by setupPermissionInfo. For a code with no entry, every
     * dialog path only logs an error, so Unity gets no OnGranted or OnDenied.
     */
    private HashMap<Integer, DescInfo> _descInfoMap = new HashMap<Integer, DescInfo>();
    //Unity回调对象名称
    private String _gameObjectName;
    /**
     * Built once. NotUsed and Notification have no entry, so Notification is special-cased
     * wherever a check or a jump decision is made.
     */
    private HashMap<Integer,String> _permissionStringMap;
    /**
     * Texts for the three dialogs: init for the first explanation, deny for the retry after a
     * refusal, setting for sending the user to app settings.
     */
    class DescInfo
    {
        public String initTile;
        public String initContent;
        public String initButton;
        public String denyTitle;
        public String denyContent;
        public String denyBtnCancel;
        public String denyBtnRequest;
        public String settingTitle;
        public String settingContent;
        public String settingBtnCancel;
        public String settingBtnGo;
    }

    private void Initialize()
    {
        initializePermissionStringMap();

        //用于接收系统设置页面和权限请求的回调
        //开始之初就加载这个fragment
        getUnityActivity().getFragmentManager().beginTransaction()
                .add(this, PermissionProvider.class.getCanonicalName()).commit();
    }

    private void initializePermissionStringMap()
    {
        if (_permissionStringMap == null)
        {
            _permissionStringMap = new HashMap<>();
            _permissionStringMap.put(PermissionRequestCodeEnum.Microphone.ordinal(),Manifest.permission.RECORD_AUDIO);
            _permissionStringMap.put(PermissionRequestCodeEnum.GetAccount.ordinal(),Manifest.permission.GET_ACCOUNTS);
            _permissionStringMap.put(PermissionRequestCodeEnum.ReadPhoneState.ordinal(),Manifest.permission.READ_PHONE_STATE);
            _permissionStringMap.put(PermissionRequestCodeEnum.CallPhone.ordinal(),Manifest.permission.CALL_PHONE);
            _permissionStringMap.put(PermissionRequestCodeEnum.Camera.ordinal(),Manifest.permission.CAMERA);
            _permissionStringMap.put(PermissionRequestCodeEnum.AccessFineLocation.ordinal(),Manifest.permission.ACCESS_FINE_LOCATION);
            _permissionStringMap.put(PermissionRequestCodeEnum.ReadExternalStorage.ordinal(),Manifest.permission.READ_EXTERNAL_STORAGE);
            _permissionStringMap.put(PermissionRequestCodeEnum.WriteExternalStorage.ordinal(),Manifest.permission.WRITE_EXTERNAL_STORAGE);
            _permissionStringMap.put(PermissionRequestCodeEnum.Photo.ordinal(),"");

        }
    }

    private boolean hasPermissionWithCode(int code)
    {
        if (code == PermissionRequestCodeEnum.Notification.ordinal())
        {
            return hasNoticationPermission();
        }
        String permission = _permissionStringMap.get(code);
        return hasPermissionWithString(permission);
    }

    private boolean hasPermissionWithString(String permission)
    {
        try {
              // Android 6.0以下默认返回true
              if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
              {
                  return true;
              }

              if (UnityPlayer.currentActivity.checkCallingOrSelfPermission(permission) ==
                          PackageManager.PERMISSION_GRANTED)
              {
                  return true;
              }
              else
              {
                  return false;
              }
        }
        catch (Exception e)
        {
            // Any exception from the check counts as not granted.
            return false;
        }

    }

    private boolean hasNoticationPermission()
    {
        try
        {
            // Android 6.0以下默认返回true
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // Notification state comes entirely from NotificationsUtils.
                return NotificationsUtils.isNotificationEnabled(UnityPlayer.currentActivity);
            }
            else
            {
                return true;
            }
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Unity entry point; the first call of any static method creates and attaches the singleton.
     */
    public static boolean HasPermission(int code)
    {
        return getInstance().hasPermissionWithCode(code);
    }

    //Unity需要在设置中添加说明的权限
    public static void SetupPermissionInfo(int requestCode,String descInfo)
    {
        getInstance().setupPermissionInfo(requestCode, descInfo);
    }

    private void setupPermissionInfo(int requestCode, String descInfo)
    {
        try {
            // All eleven keys must be present as strings. A missing key makes get throw and a
            // non-string value fails the cast; either one is printed, nothing is stored, and any
            // earlier entry for the code stays. A later valid call replaces the entry.
            JSONObject info = new JSONObject(descInfo);
            DescInfo desc = new DescInfo();
            desc.initTile = (String)info.get("initTile");
            desc.initContent = (String)info.get("initContent");
            desc.initButton = (String)info.get("initButton");
            desc.denyTitle = (String)info.get("denyTitle");
            desc.denyContent = (String)info.get("denyContent");
            desc.denyBtnCancel = (String)info.get("denyBtnCancel");
            desc.denyBtnRequest = (String)info.get("denyBtnRequest");
            desc.settingTitle = (String)info.get("settingTitle");
            desc.settingContent = (String)info.get("settingContent");
            desc.settingBtnCancel = (String)info.get("settingBtnCancel");
            desc.settingBtnGo = (String)info.get("settingBtnGo");
            _descInfoMap.put(requestCode, desc);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void RequestPermission(int requestCode, String gameObjectName)
    {
        getInstance().requestPermission(requestCode, gameObjectName);
    }

    //外部调用接口，成员变量作为数据信使。

    private void requestPermission(int permissionCode, String callBackObjectName)
    {
        // A single callback target serves every request, so a new request redirects the results of
        // any request still pending.
        _gameObjectName = callBackObjectName;

        requestPermissionInternal(permissionCode);
    }

    private void requestPermissionInternal(int permissionCode)
    {
        if (shouldJumpToSetting(permissionCode)) {
            requestPermissionCommonSettingWay(permissionCode);
        } else {
            requestPermissionCommonFreshStart(permissionCode);
        }
    }


    /**
     * The positive button opens this app's details settings, and the result comes back as 10000
     * plus the code; the negative button reports denial at once.
     */
    private void requestPermissionCommonSettingWay(final int permissionCode)
    {
        if (_descInfoMap.containsKey(permissionCode)) {
            DescInfo descInfo = _descInfoMap.get(permissionCode);
            AlertDialog dlg = new AlertDialog.Builder(getActivity())
                    .setTitle(descInfo.settingTitle)
                    .setMessage(descInfo.settingContent)
                    .setPositiveButton(descInfo.settingBtnGo, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            Uri packageURI = Uri.fromParts("package", UnityPlayer.currentActivity.getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            int requestCode = getSettingRequestCode(permissionCode);
                            // Started from the fragment so the return lands in this class's
                            // onActivityResult.
                            startActivityForResult(intent, requestCode);
                        }
                    })
                    .setNegativeButton(descInfo.settingBtnCancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onComplete(permissionCode, false);
                        }
                    })
                    .setCancelable(false).create();

            dlg.show();
            // Together with setCancelable(false), this means the dialog can only be closed with
            // one of its buttons.
            dlg.setCanceledOnTouchOutside(false);
        }
        else
        {
            Log.e(TAG, "requestPermissionCommonSettingWay not found: " + permissionCode);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissionCommonFreshStart(final int permissionCode)
    {
        // With no negative button, the only way out is to go on to the system permission request.
        if (_descInfoMap.containsKey(permissionCode)) {
            DescInfo descInfo = _descInfoMap.get(permissionCode);
            AlertDialog dlg = new AlertDialog.Builder(getActivity())
                    .setTitle(descInfo.initTile)
                    .setMessage(descInfo.initContent)
                    .setPositiveButton(descInfo.initButton, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int requestCode = getSettingRequestCode(permissionCode);
                            String permission =_permissionStringMap.get(permissionCode);
                            // Reuses the settings offset, so getPremissionCode decodes both kinds
                            // of result the same way.
                            requestPermissions(new String[]{permission}, requestCode);
                        }
                    })
                    .setCancelable(false).create();
            dlg.show();
            dlg.setCanceledOnTouchOutside(false);
        }
        else
        {
            Log.e(TAG, "requestPermissionCommonFreshStart not found: " + permissionCode);
        }
    }

    //6.0及以上才会走这里
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Yields -1 for request codes this class did not create, and those are ignored.
        int type = getPremissionCode(requestCode);
        if (type != -1) {

            String permission = _permissionStringMap.get(type);
            int len = permissions.length;

            for (int i = 0; i < len; i++) {
                String permissionStr = permissions[i];
                //int 转为bool返回，0为已取得权限
                boolean isGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;

                // Only the permission mapped to the decoded code is passed on; any other entry is
                // only logged.
                if (permission.equals(permissionStr)) {
                    onRequestPermissionsResultInternal(type, permissionStr, isGranted);
                } else {
                    Log.e(TAG, "onRequestPermissionsResult unexpect: " + permissionStr);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void onRequestPermissionsResultInternal(int permissionRequestCode, String permission,
                                                    boolean grantResults) 
    {
        if (grantResults) {

            //允许
            onComplete(permissionRequestCode, grantResults);

        } else {

            //拒绝
            SetupAndroid6NeverAsk(permission);

            // The refusal is recorded first. A false rationale after a refusal means the system
            // will no longer show its prompt, so the user is sent toward settings; otherwise the
            // deny dialog offers another request.
            if (!UnityPlayer.currentActivity.shouldShowRequestPermissionRationale(permission)) {
                requestPermissionCommonSettingWay(permissionRequestCode);

            } else {
                //重复拒绝 再次询问
                requestPermissionCommonDenyWay(permissionRequestCode);
            }
        }
    }

    /**
     * The positive button asks the system again with the same encoded request code; the negative
     * button reports denial.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissionCommonDenyWay(final int permissionCode)
    {

        if (_descInfoMap.containsKey(permissionCode)) {
            DescInfo descInfo = _descInfoMap.get(permissionCode);
            AlertDialog dlg = new AlertDialog.Builder(getActivity())
                    .setTitle(descInfo.denyTitle)
                    .setMessage(descInfo.denyContent)

                    //重新请求
                    .setPositiveButton(descInfo.denyBtnRequest, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int requestCode = getSettingRequestCode(permissionCode);
                            String permission =_permissionStringMap.get(permissionCode);
                            requestPermissions(new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(descInfo.denyBtnCancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onComplete(permissionCode, false);
                        }
                    })
                    .setCancelable(false).create();

            dlg.show();
            dlg.setCanceledOnTouchOutside(false);
        }
        else
        {
            Log.e(TAG, "requestPermissionCommonDenyWay not found: " + permissionCode);
        }
    }

    //从系统设置页面返回后，重新检查权限并通知Unity
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Checks the permission again whatever resultCode settings returned, because the user may
        // or may not have changed it.
        int type = getPremissionCode(requestCode);
        if (type != -1) {
            boolean hasPermission = hasPermissionWithCode(type);
            onComplete(type, hasPermission);
        }
    }

    private int getPremissionCode(int requestCode)
    {
        // Example: 10005 gives type 5 and 10000, so 5; 42 gives 42 and 0, so -1; 10105 gives 5 and
        // 10100, so -1.
        int type = requestCode % 100;
        boolean settingCode =  ((requestCode - type) == SETTINGS_REQ_CODE);

        //有很多requestCode, 拿来做区分用
        //使用返回值为-1表示不是权限申请的返回值
        return  settingCode ? type : -1;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean shouldJumpToSetting(int permissionCode)
    {
        // Notifications cannot be requested at runtime here, so they always take the settings
        // path.
        if (permissionCode == PermissionRequestCodeEnum.Notification.ordinal())
        {
            return true;
        }

        String permission = _permissionStringMap.get(permissionCode);
        //6.0以上
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean hasPermission = (UnityPlayer.currentActivity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            // Already granted: the explanation dialog is shown and the system request follows.
            if (hasPermission) {
                return false;
            }

            boolean shouldShowRationale = UnityPlayer.currentActivity
                    .shouldShowRequestPermissionRationale(permission);
            // A true rationale means an earlier refusal without never-ask, so explaining again is
            // still useful.
            if (shouldShowRationale) {
                return false;
            }

            // A false rationale fits both a first request and a never-ask refusal; the stored
            // record tells them apart, and only a recorded refusal goes to settings.
            if (IsRejectPermissionBefore(permission))
            {
                return true;
            }
        }
        else
        {
            //6.0以下的机型
            return true;

        }
        return false;
    }



    @TargetApi(Build.VERSION_CODES.M)
    private void SetupAndroid6NeverAsk(String permission)
    {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isRejectedWithNeverAsk = !UnityPlayer.currentActivity
                    .shouldShowRequestPermissionRationale(permission);
            // The marker is written only when the rationale is gone; otherwise the stored value is
            // one that IsRejectPermissionBefore reads as not rejected, which clears an earlier
            // record.
            SetRejectPermission(permission, isRejectedWithNeverAsk ? "neverAsk" : "");

        }
    }

    private boolean IsRejectPermissionBefore(String permission)
    {
        Context context = getUnityActivity().getApplicationContext();
        // The private preferences file is keyed by permission string and shared with
        // SetRejectPermission.
        SharedPreferences preference = context.getSharedPreferences("uno_permission_reject", Context.MODE_PRIVATE);
        String result = preference.getString(permission, "");
        return  !result.equals("");
    }


    private void SetRejectPermission(String permission, String result)
    {
        Context context = getUnityActivity().getApplicationContext();
        SharedPreferences preference = context.getSharedPreferences("uno_permission_reject", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(permission, result);
        // commit writes synchronously, so the next shouldJumpToSetting reads the new value.
        editor.commit();
    }

    //总通知函数，通知Unity权限结果
    private void onComplete(int permissionRequestCode, boolean isGranted)
    {
        // Sends the code as a decimal string to "OnGranted" or "OnDenied" on the most recently
        // registered game object.
        UnityPlayer.UnitySendMessage(_gameObjectName, isGranted ? "OnGranted" : "OnDenied", String.valueOf(permissionRequestCode));
    }


    private Activity getUnityActivity()
    {
        return UnityPlayer.currentActivity;
    }

    //通过request做关联 要唯一
    private int getSettingRequestCode(int code)
    {
        // Example: Microphone, 1, becomes 10001.
        return SETTINGS_REQ_CODE + code;
    }

    /**
     * Ordinals are the integer codes Unity sends; reordering the entries changes every code and
     * the map keys. NotUsed keeps 0 unassigned.
     */
    enum PermissionRequestCodeEnum {
        NotUsed,
        Microphone,
        GetAccount,
        ReadPhoneState,
        CallPhone,
        Camera,
        AccessFineLocation,
        ReadExternalStorage,
        WriteExternalStorage,
        Notification,
        Photo
    }
}
