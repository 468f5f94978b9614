/*
 * Bridges a Unity game and the external KLSDK for init, login, logout, payment, role reporting and
 * exit, and adds helpers for notch insets, opening a URL and installing an APK. Results go back to
 * Unity through callUnityFunc, which sends UnitySendMessage calls to the game object registered
 * with setUnityGameObjectName. Init starts in onCreate, so its result can arrive before that
 * object is registered; initState and mInitMsg hold the result until then. Each overridden
 * lifecycle callback calls the superclass first and then the matching KLSDK method.
 */
package com.brimetor.ibd;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.cyrelia.common.ApiListenerInfo;
import com.cyrelia.common.ExitListener;
import com.cyrelia.common.InitListener;
import com.cyrelia.common.KLSDK;
import com.cyrelia.common.UserApiListenerInfo;
import com.cyrelia.model.LoginMessageinfo;
import com.cyrelia.model.PaymentInfo;
import com.cyrelia.model.ResCertificate;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Set to this in onCreate; installationAPK works through it, so it is null until onCreate has
     * run.
     */
    public Activity activity;

    private int appid = 0;//应用的appid

    private String appkey = "YOUR_APP_KEY";

    private static final int INIT_DEFAULT = 0;
    private static final int INIT_FAILED = -1;
    private static final int INIT_SUCCESS = 1;

    /**
     * Last init outcome not yet delivered to Unity; setUnityGameObjectName sends it and then
     * resets it to INIT_DEFAULT.
     */
    private int initState = INIT_DEFAULT;
    private String mInitMsg = "";

    String TAG = "info";

    /**
     * Target of every UnitySendMessage; while it is null or empty, callUnityFunc drops messages
     * instead of queuing them.
     */
    private String gameObjectName;

    /**
     * Safe insets in pixels as "left|right|top|bottom", for example "0|0|80|0"; stays empty until
     * the task posted by getNotchParams finds at least one cutout rect.
     */
    String displayCutoutStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KLSDK.onCreate(this);

        activity = this;

        // Logouts reported by the SDK reach Unity as onLogoutSuccess with the plain string
        // "success", not JSON.
        KLSDK.setUserListener(new UserApiListenerInfo() {
            @Override
            public void onLogout(Object response) {
                callUnityFunc("onLogoutSuccess", "success");
            }
        });

        // Init starts before Unity can have registered its game object, which is why the outcome
        // is buffered in initState.
        klInit();
    }
    
    /**
     * The init listener stores its outcome, and this call replays it to Unity. The replay happens
     * once: a second call sends nothing. An init result that arrives after this call is sent at once.
     */
    public void setUnityGameObjectName(String gameObjectName) {
        this.gameObjectName = gameObjectName;

        Log.d("hmh", "gameObjectName="+gameObjectName);

        // INIT_DEFAULT means either no result yet or one already delivered, so nothing is sent in
        // that case.
        switch (initState) {
            case INIT_DEFAULT:
                break;
            case INIT_FAILED:
                // A failure is sent as {"msg": <SDK message>}; a success is sent as an empty
                // object "{}".
                JSONObject fail = new JSONObject();
                try {
                    fail.put("msg", mInitMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callUnityFunc("onInitFailed", fail.toString());
                break;
            case INIT_SUCCESS:
                callUnityFunc("onInitSuccess", new JSONObject().toString());
                break;
        }

        // 调用结果只回调一次，防止重复设置gameobject回调
        initState = INIT_DEFAULT;
    }

    /**
     * Anything sent before the game object is set is lost, apart from the init result, which
     * initState buffers.
     */
    public void callUnityFunc(String method, String msg) {
        if (TextUtils.isEmpty(gameObjectName)) {
            Log.e(TAG, "gameObject is null, please set gameObject first");
            return;
        }

        // Unity calls the method named by method on that GameObject, with msg as its single string
        // argument.
        UnityPlayer.UnitySendMessage(gameObjectName, method, msg);
    }
    
    //SDK初始化在MainActivity的onCreat里进行
   private void klInit() {
       // Both outcomes are stored here. Unity receives them through setUnityGameObjectName, at once
       // when the game object is already set.
       KLSDK.initInterface(this, appid, appkey, new InitListener() {
           @Override
           public void fail(String s) {
               Log.i(TAG, s);
               initState = INIT_FAILED;
               mInitMsg = s;
               // Reusing setUnityGameObjectName sends the result at once and resets initState, so
               // the later registration from Unity replays nothing.
               if (gameObjectName != null) setUnityGameObjectName(gameObjectName);
           }
           @Override
           public void Success(String s) {
               Log.i(TAG, "初始化成功" + s);
               initState = INIT_SUCCESS;
               mInitMsg = s;
               if (gameObjectName != null) setUnityGameObjectName(gameObjectName);
           }
       });
   }
    
    
    //调用外部SDK支付接口
    public void requestPay(String s1,  //这个参数暂时不用
                           String productName,//商品名称
                           String describe,  // 商品描述
                           String s4,   //这个参数只是预留，暂时不用
                           String cpOrderId,     //游戏的充值订单号
                           String s6,   //这个参数只是预留，暂时不用
                           String extraparam,  //外部参数，一般用来传一些无法定义的信息，可选填，如果不填请传空字符串或不传
                           String s8,   //这个参数只是预留，暂时不用
                           String count,    //商品数量
                           String s10,   //这个参数只是预留，暂时不用
                           String s11,   //这个参数只是预留，暂时不用
                           String serverId,  //玩家请求游戏时的所在游戏大区，serverid参数要真实传递，不能随意
                           String roleName, //玩家的游戏角色名称
                           String roleId,   //玩家的游戏角色ID
                           String s15,  //这个参数只是预留，暂时不用
                           String s16,  //这个参数只是预留，暂时不用
                           String roleLevel,    //玩家的游戏角色级别
                           String s18,  //这个参数只是预留，暂时不用
                           String vip) { //这个参数现在传递0就行

        PaymentInfo paymentinfo = new PaymentInfo();
            paymentinfo.setAppid(this.appid);//应用appid
            paymentinfo.setAppKey(this.appkey); //appkey
            paymentinfo.setAgent("");//这个参数只是预留，暂时不用
            // count must not be null; an empty string becomes "1", and "5" stays "5".
            paymentinfo.setAmount(count.isEmpty()?"1":count); //商品数量
            paymentinfo.setBillno(cpOrderId);//订单号
            paymentinfo.setExtrainfo(extraparam); //自定义参数，一般用来传一些无法定义的信息
            paymentinfo.setSubject(productName);//商品ID
            paymentinfo.setIstest("0");//支付是否为测试
            paymentinfo.setRoleid(roleId);//角色
            paymentinfo.setRolename(roleName);//角色名称
            paymentinfo.setRolelevel(roleLevel);//角色等级
            paymentinfo.setServerid(serverId);//服务器ID
            paymentinfo.setUid("");//用户ID可以传空
        // Only the success callback is overridden, so any other payment outcome sends nothing to
        // Unity.
        KLSDK.payment(this, paymentinfo, new ApiListenerInfo() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                if (response != null) {
                    Log.i(TAG, "充值界面关闭" + response.toString());
                }

                // Unity receives only its own order id, for example
                // {"orderId":"","cpOrderId":"A100","extraParam":""}; orderId and extraParam are
                // always empty here.
                JSONObject payResponse = new JSONObject();
                try {
                    payResponse.put("orderId", "");
                    payResponse.put("cpOrderId", cpOrderId);
                    payResponse.put("extraParam", "");
                } catch (Exception e) {

                }

                callUnityFunc("onPaySuccess", payResponse.toString());
            }
        });
    }
    
    
    //调用外部SDK登录接口
    public void requestLogin() {

        // The response is cast to LoginMessageinfo; a null response sends nothing to Unity.
        KLSDK.login(this, appid, appkey, new ApiListenerInfo() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    LoginMessageinfo resp = (LoginMessageinfo) response;
                    String result = resp.getResult();//返回登录结果
                    String msg = resp.getMsg();//描述信息
                    String gametoken = resp.getGametoken();
                    String time = resp.getTime();
                    String uid = resp.getUid();//uid
                    String sessid = resp.getSessid();

                    Log.i(TAG, "登录结果:" + result + "|msg" + msg + "|gametoken" + gametoken + "|time" + time + "|uid" + uid + "|sessid" + sessid);
                    // The match is exact and case-sensitive, so "SUCCESS" takes the failure
                    // branch.
                    if ("success".equals(result)){

                        JSONObject oLoginResponse = new JSONObject();
                        try {
                            // userName and userId both carry the uid, and a null uid or token
                            // becomes "". A null sessid or time is passed to JSONObject.put, which
                            // removes that key, so those keys are left out of the reply.
                            oLoginResponse.put("userName", uid ==null?"":uid);
                            oLoginResponse.put("userId", uid ==null?"":uid);
                            oLoginResponse.put("userToken", gametoken ==null?"":gametoken);
                            oLoginResponse.put("sessid", sessid);
                            oLoginResponse.put("time", time);
                            oLoginResponse.put("msg", "success");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        callUnityFunc("onLoginSuccess", oLoginResponse.toString());

                    }else{
                        // Failures carry only the SDK message and go to onLoginFailed_sy.
                        JSONObject oLoginResponse = new JSONObject();
                        try {
                            oLoginResponse.put("msg", msg);
                        } catch (Exception e) {

                        }

                        callUnityFunc("onLoginFailed_sy", oLoginResponse.toString());
                    }
                }
            }
        });
    }
    
    
    //调用外部SDK注销接口
    public void requestLogout() {

    	// Nothing is sent to Unity from here; onLogoutSuccess comes only from the user listener
    	// set in onCreate.
    	KLSDK.switchAccount();
    }
    
    //更新游戏角色信息接口
    public void requestUpdateRole(String charactername,  //玩家的游戏角色名称
                                  String s2, //目前这个参数没有暂时忽略
                                  String gamesname,//游戏名称，如果没有需要自己传递一个字符串，别随意写
                                  String gameserver,//玩家游戏大区的名称
                                  String gameserverid, //玩家请求游戏时所在大区id，serverid参数要真实传递 不能随意就行
                                  String characterlevel,//玩家游戏角色级别
                                  String characterpower, //玩家角色战斗力
                                  String characterid,//玩家游戏角色ID
                                  String lobby, //游戏大厅， 如果游戏没有这个功能 可以不传
                                  String guildid, //游戏拥有多个游戏公会，可不传
                                  String guildname, //玩家所在游戏公会名称，可不传
                                  String viplv, //VIP等级
                                  String characterstatusname,  //玩家职位名称， 如国王等。
                                  String characterstatusid,  //玩家职位ID.比如国王有fool，丑角的ID，可不传，但是要保持和游戏内玩家职位一致
                                  String d14,  //这个信息已经预留，没有意义。
                                  String d15,  //这个信息已经预留。
                                  String d16,  //这个信息已经预留，没有意义。
                                  String iscreaterole,  //是否是创建角色上报
                                  String isenterserver) {//是否是进入游戏时上报
                                         // 值 true 或者 false。传递其它字符 都可以
        boolean isCreateRole = !TextUtils.isEmpty(iscreaterole) && !"false".equalsIgnoreCase(iscreaterole) && "true".equalsIgnoreCase(iscreaterole);
        boolean isEnterServer = !TextUtils.isEmpty(isenterserver) && !"false".equalsIgnoreCase(isenterserver) && "true".equalsIgnoreCase(isenterserver);

        // Only a case-insensitive "true" counts, and createRole wins over enterServer:
        // ("TRUE","true") gives createRole, ("yes","true") gives enterServer, and ("","") gives
        // levelUp.
        String type;
        if (isCreateRole) {
            type = "createRole";
        } else if (isEnterServer) {
            type = "enterServer";
        } else {
            type = "levelUp";
        }

        String uid = "0";
        KLSDK.setExtData(this, type, gameserver, gamesname, characterpower, charactername, s2, "0", characterlevel, d15, lobby, uid);//uid暂时没有，写为 “0”
    }
    
    
    //调用外部SDK推出接口
    public void requestExit() {
    	KLSDK.exit(this, new ExitListener() {
			@Override
			public void ExitSuccess(String response) {
				// Unity is told before System.exit(0) ends the process.
				callUnityFunc("onExitSuccess", "success");
                System.exit(0);
                finish();
			}
			
			// A failed exit sends nothing to Unity and leaves the game running.
			@Override
			public void fail(String response) {
			}
		});
    }

    //调用外部SDK实名信息查询接口
    private void klRealnameInfo() {
    	// Only logs the real-name result, with every field turned into text by string
    	// concatenation; nothing is sent to Unity. The response is assumed to be a ResCertificate.
    	KLSDK.getCertificateData(this,  new ApiListenerInfo() {
			@Override
			public void onSuccess(Object response) {
				ResCertificate real =(ResCertificate) response;
				String is_result = real.isResult()+"";
				String msg = real.getMsg();
				String isautonym = real.getIsautonym()+"";
				String isnonage = real.getIsnonage()+"";
				String type = real.getType()+"";
				Log.i(TAG, "实名信息：result=" + is_result + ", msg=" + msg + ", isautonym=" + isautonym +", isnonage=" + isnonage + ", type=" + type);
			}
    	});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK sees activity results only after the superclass has handled them.
        KLSDK.onActivityResult(this, requestCode, resultCode, data);
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        KLSDK.onDestroy(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        KLSDK.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        KLSDK.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        KLSDK.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        KLSDK.onStop(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the intent is passed on; unlike the other forwarders, the activity is not.
        KLSDK.onNewIntent(intent);
    }


    /**
     * Returns "" until getNotchParams has run on Android 9 or later and its posted task has found
     * a cutout.
     */
    public String GetCutout(){
        return displayCutoutStr;
    }

    //刘海屏相关
    public void getNotchParams() {
        // 大于等于安卓9.0 P

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {// 9.0,28; 8.1, 27 ;8.0，26
            final View decorView = getWindow().getDecorView();
            // Posting defers the read until the decor view is attached, because
            // getRootWindowInsets returns null before that; a null result is logged and the read
            // is skipped.
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        return; // 23需要判断23开始 才能拿到
                    }
                    WindowInsets windowInsets = decorView.getRootWindowInsets();
                    if (windowInsets == null) {
                        Log.e("TAG", "rootWindowInsets为空了");
                        return;
                    }

                    try {
                        // getDisplayCutout returns null when the screen has no cutout. The calls
                        // below then throw, and the catch leaves displayCutoutStr unchanged.
                        DisplayCutout displayCutout = windowInsets.getDisplayCutout();

                        Log.e("TAG", "SafeInsetLeft:" + displayCutout.getSafeInsetLeft());
                        Log.e("TAG", "SafeInsetRight:" + displayCutout.getSafeInsetRight());
                        Log.e("TAG", "SafeInsetTop:" + displayCutout.getSafeInsetTop());
                        Log.e("TAG", "SafeInsetBottom:" + displayCutout.getSafeInsetBottom());

                        // 获取 boundingRects的个数
                        List<Rect> rects = displayCutout.getBoundingRects();

                        // With no bounding rects, the screen is treated as having no notch and
                        // displayCutoutStr keeps its old value.
                        if (rects == null || rects.size() == 0) {
                            Log.e("TAG", "不是刘海屏");
                        } else {
                            Log.e("TAG", "刘海屏数量:" + rects.size());
                            for (Rect rect : rects) {
                                Log.e("TAG", "刘海屏区域：" + rect);
                            }


                            // Example: a top notch 80 px tall with no side insets gives
                            // "0|0|80|0".
                            displayCutoutStr = displayCutout.getSafeInsetLeft() + "|" + displayCutout.getSafeInsetRight() + "|" + displayCutout.getSafeInsetTop() + "|" + displayCutout.getSafeInsetBottom();
                        }
                    } catch (Exception e) {
                        Log.e("activity","not support layoutInDisplayCutoutMode!");
                    }
                }
            });


            // This runs before the posted task does, and lets the window draw into the cutout
            // along the short screen edges.
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);

        } else {
            // Below Android 9 the cutout mode is left alone and displayCutoutStr stays "".
            Log.w("activity","not support layoutInDisplayCutoutMode!");
        }
    }


    //【OpenBrowser】
    // 打开默认浏览器
    public String OpenBrowser(String url)
    {
        // If no app handles the URI, startActivity throws ActivityNotFoundException to the caller;
        // the fixed success text is returned only when the start succeeds.
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);

        return "打开浏览器成功";
    }



    public void installationAPK(String filename) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the installer run in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri data;
            Log.v("android", filename);
            File file = new File(filename);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = activity.getApplicationContext().getPackageName() + ".fileProvider";
                Log.v("android", authority);
                data = FileProvider.getUriForFile(activity, authority, file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                data = Uri.fromFile(file);
                Log.v("android", file.getAbsolutePath());
            }
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            // Read and write access to the URI is granted to each activity that can handle the
            // install intent.
            List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                activity.grantUriPermission(packageName, data,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUniversalID() {
        return UniversalID.getUniversalID(this);
    }
}
