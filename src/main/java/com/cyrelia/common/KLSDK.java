/*
 * Static entry point the game calls for init, login, payment, logout, role reporting, exit and
 * real-name lookup. Most network calls take a map seeded by params() with the stored appid, add
 * their own keys, and hand it with a signing key to ApiRequestThread. Results come back on the
 * main thread to anonymous ResultCallbacks, which update GameConfig and notify the game's
 * listener. All state lives in static fields. initInterface must run before switchAccount,
 * setExtData and getCertificateData, which sign with the appkey it stores. onCreate or onResume
 * must set activity before switchAccount's toast is shown.
 */
package com.cyrelia.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyrelia.config.GameConfig;
import com.cyrelia.model.BaseResult;
import com.cyrelia.model.GameUserInfo;
import com.cyrelia.model.LoginMessageinfo;
import com.cyrelia.model.LoginResult;
import com.cyrelia.model.PayUrlResult;
import com.cyrelia.model.PaymentInfo;
import com.cyrelia.network.api.ApiRequestThread;
import com.cyrelia.network.api.ResultCallback;
import com.cyrelia.utils.LocalDataStore;
import com.cyrelia.utils.Logger;
import com.cyrelia.utils.OaidHelper;
import com.cyrelia.utils.SdkUtils;

import java.util.HashMap;

/**
 * SDK 对外接口。请求在 ApiThread 上发送，结果在主线程交给监听者。
 */
public class KLSDK {

    /**
     * Latest activity from onCreate or onResume; switchAccount's success callback shows its toast
     * on it.
     */
    private static Activity activity;
    /**
     * Sent as appid by params(); set by initInterface and again by login, 0 before either runs.
     */
    private static int appid;
    /**
     * Signing key for the calls that take no key argument; only initInterface sets it, so it is
     * empty before init.
     */
    private static String appkey = "";
    private static UserApiListenerInfo userListener;
    /**
     * Most recently shown dialog, kept so onDestroy can dismiss it; showing another dialog
     * replaces the reference without closing the earlier one.
     */
    private static Dialog dialog;

    public static void onCreate(Activity act) {
        activity = act;
        // OaidHelper is constructed with the activity here; UniversalID later calls
        // OaidHelper.getOaid().
        new OaidHelper(act);
    }

    public static void setUserListener(UserApiListenerInfo listener) {
        userListener = listener;
    }

    /** 初始化：发送 SdkInit，成功时保存会话 */
    public static void initInterface(Context context, int id, String key, final InitListener listener) {
        appid = id;
        appkey = key;
        HashMap<String, Object> params = params();
        params.put("agent", SdkUtils.getAgent(context));
        // Signed with the key just stored, so later calls that use appkey share it.
        request("https://api.platform.example/Api/Common/SdkInit", params, key, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Relies on the SdkInit reply being parsed as a LoginResult.
                LoginResult init = (LoginResult) result;
                if (init.isResult()) {
                    // Session and token are saved only on success; sendLogin copies sessionId into
                    // the login result and switchAccount sends it.
                    GameConfig.sessionId = init.getSessid();
                    GameConfig.token = init.getToken();
                    listener.Success(init.getMsg());
                } else {
                    listener.fail(init.getMsg());
                }
            }

            @Override
            public void onError(int code) {
                // code is the HTTP status, or -1 when no response arrived, giving for example
                // "初始化失败：-1".
                listener.fail("初始化失败：" + code);
            }
        });
    }

    /** 显示登录框，预填上次登录的账号 */
    public static void login(final Activity act, int id, final String key, final ApiListenerInfo listener) {
        // login stores id but not key; the key is captured only for this dialog's request.
        appid = id;
        final EditText account = new EditText(act);
        account.setHint("账号");
        LocalDataStore store = new LocalDataStore(act);
        // Prefills the value stored under user0 when saved data exists, otherwise an empty string.
        account.setText(store.hasSavedData() ? store.getUserMap().get("user0") : "");
        final EditText password = new EditText(act);
        password.setHint("密码");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout layout = new LinearLayout(act);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(account);
        layout.addView(password);
        show(new AlertDialog.Builder(act).setTitle("登录").setView(layout)
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The fields are read when the button is pressed, not when the dialog is
                        // built.
                        sendLogin(act, key, account.getText().toString(), password.getText().toString(), listener);
                    }
                }).create());
    }

    /**
     * Sends the account and password and turns the GameUserInfo reply into a LoginMessageinfo. It
     * reports through listener.onSuccess in every case, including failures and network errors, so
     * the game must check getResult().
     */
    private static void sendLogin(final Activity act, String key, final String account, final String password,
                                  final ApiListenerInfo listener) {
        HashMap<String, Object> params = params();
        params.put("account", account);
        params.put("password", password);
        request("https://api.platform.example/Api/Common/Login", params, key, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                GameUserInfo user = (GameUserInfo) result;
                LoginMessageinfo info = new LoginMessageinfo();
                info.setResult(user.isResult() ? "success" : "fail");
                info.setMsg(user.getMsg());
                if (user.isResult()) {
                    info.setGametoken(user.getGameToken());
                    info.setTime(user.getTime());
                    info.setUid(user.getUid());
                    // sessid comes from init, not from the login reply.
                    info.setSessid(GameConfig.sessionId);
                    // The login token replaces the token saved at init.
                    GameConfig.token = user.getGameToken();
                    GameConfig.isNonage = user.getIsNonage();
                    GameConfig.isAutonym = user.getIsAutonym();
                    // Account, password and game token go into LocalDataStore, which the next
                    // login dialog reads to prefill the account; the last argument is an empty
                    // string.
                    new LocalDataStore(act).save(account, password, user.getGameToken(), "");
                    SdkUtils.saveUserUrls(act, user);
                }
                listener.onSuccess(info);
            }

            @Override
            public void onError(int code) {
                LoginMessageinfo info = new LoginMessageinfo();
                info.setResult("fail");
                info.setMsg("登录失败：" + code);
                // A network error also arrives through onSuccess, with result "fail" and the code
                // in msg.
                listener.onSuccess(info);
            }
        });
    }

    /** 下单后在网页中打开支付页，支付页关闭时回调 */
    public static void payment(final Activity act, PaymentInfo info, final ApiListenerInfo listener) {
        // Built without params(), so the appid sent is the one in info and the signing key is
        // info's appKey, not the stored values.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appid", info.getAppid());
        params.put("agent", info.getAgent());
        params.put("amount", info.getAmount());
        params.put("billno", info.getBillno());
        params.put("extrainfo", info.getExtrainfo());
        params.put("subject", info.getSubject());
        params.put("istest", info.getIstest());
        params.put("roleid", info.getRoleid());
        params.put("rolename", info.getRolename());
        params.put("rolelevel", info.getRolelevel());
        params.put("serverid", info.getServerid());
        params.put("uid", info.getUid());
        request("https://api.platform.example/Api/Member/CenterToPay", params, info.getAppKey(), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                final PayUrlResult pay = (PayUrlResult) result;
                // A failed order only shows a toast; listener is not called.
                if (!pay.isResult()) {
                    Toast.makeText(act, pay.getMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                WebView webView = new WebView(act);
                // A plain WebViewClient keeps page navigation inside this WebView.
                webView.setWebViewClient(new WebViewClient());
                webView.loadUrl(pay.getPayUrl());
                Dialog payDialog = new Dialog(act);
                payDialog.setContentView(webView);
                // The game hears back only when the dialog is dismissed, whatever happened on the
                // page, and it receives the order reply, not a payment confirmation.
                payDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        listener.onSuccess(pay);
                    }
                });
                show(payDialog);
            }

            @Override
            public void onError(int code) {
                // A network error only shows a toast; listener is not called.
                Toast.makeText(act, "下单失败：" + code, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** 注销当前会话，结果交给用户监听 */
    public static void switchAccount() {
        HashMap<String, Object> params = params();
        // Sends the session saved at init, signed with the stored appkey.
        params.put("sessid", GameConfig.sessionId);
        request("https://api.platform.example/Api/Member/Loginout", params, appkey, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Clears the login-derived state; sessionId is kept.
                GameConfig.token = "";
                GameConfig.isNonage = 0;
                GameConfig.isAutonym = 0;
                Toast.makeText(activity, ((BaseResult) result).getMsg(), Toast.LENGTH_SHORT).show();
                // userListener is optional; without one only the toast shows the logout.
                if (userListener != null) {
                    userListener.onLogout(result);
                }
            }

            @Override
            public void onError(int code) {
                // On error only a log line is written and GameConfig keeps its login state.
                Logger.error("注销失败：" + code);
            }
        });
    }

    /** 上报角色信息，参数按游戏传入的位置命名 */
    public static void setExtData(Context context, String type, String gameserver, String gamesname,
                                  String characterpower, String charactername, String s2, String reserved,
                                  String characterlevel, String d15, String lobby, String uid) {
        // All eleven strings go into the map under their parameter names next to appid. The
        // outcome is only logged, and no listener is notified.
        HashMap<String, Object> params = params();
        params.put("type", type);
        params.put("gameserver", gameserver);
        params.put("gamesname", gamesname);
        params.put("characterpower", characterpower);
        params.put("charactername", charactername);
        params.put("s2", s2);
        params.put("reserved", reserved);
        params.put("characterlevel", characterlevel);
        params.put("d15", d15);
        params.put("lobby", lobby);
        params.put("uid", uid);
        request("https://api.platform.example/Api/Rolemember/Roleinfo", params, appkey, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                Logger.info("角色信息已上报");
            }

            @Override
            public void onError(int code) {
                Logger.error("角色信息上报失败：" + code);
            }
        });
    }

    /** 退出确认框：确定回调 ExitSuccess，取消回调 fail */
    public static void exit(Activity act, final ExitListener listener) {
        // setCancelable(false) stops the back key and outside taps from dismissing the dialog, so
        // the choice comes from one of the two buttons.
        show(new AlertDialog.Builder(act).setMessage("确定退出游戏吗？").setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.ExitSuccess("exit");
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.fail("cancel");
                    }
                }).create());
    }

    /** 查询实名认证信息 */
    public static void getCertificateData(Context context, final ApiListenerInfo listener) {
        // Sends only appid. On success the parsed object is passed on unchanged; on error only a
        // log line is written and listener is not called.
        request("https://api.platform.example/Api/Member/getcertificate", params(), appkey, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(int code) {
                Logger.error("实名信息查询失败：" + code);
            }
        });
    }

    public static void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
    }

    public static void onPause(Activity act) {
    }

    public static void onRestart(Activity act) {
    }

    public static void onResume(Activity act) {
        // Refreshes the activity that later toasts are shown on.
        activity = act;
    }

    public static void onStop(Activity act) {
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onDestroy(Activity act) {
        // Dismisses only a dialog that is still showing, then drops the reference so the closed
        // activity is no longer held.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Every dialog in this class goes through here, so dialog names the latest one.
     */
    private static void show(Dialog d) {
        dialog = d;
        d.show();
    }

    /**
     * Returns a fresh map for each call, holding only appid; a later put with the same key
     * replaces that value.
     */
    private static HashMap<String, Object> params() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appid", appid);
        return params;
    }

    private static void request(String url, HashMap<String, Object> params, String key, ResultCallback callback) {
        // One new thread per request, so calls made together run concurrently and their callbacks
        // arrive in the order they finish.
        new ApiRequestThread(url, params, key, callback).start();
    }
}
