/*
 * Signs a user in either with an account and password or through a social platform via ShareSDK,
 * then stores the returned user on App.self and either closes or opens MainActivity. Password
 * login runs UserData.login inside an AsyncDialog; on success the credentials go to preferences,
 * and onCreate replays them to log in automatically on the next launch. Third-party login
 * authorizes a platform with this activity as listener, and onComplete reads that platform's
 * PlatformDb and sends its id, source code, sex and nickname to UserData.thirdLogin. mAction, read
 * from the launching intent, decides whether success just finishes or broadcasts
 * ACTION_LOGIN_SUCCEED and opens MainActivity.
 */
package com.elriren.client.ui.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;
import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import com.elriren.client.App;
import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.bean.User;
import com.elriren.client.bean.UserInfo;
import com.elriren.client.data.UserData;
import com.elriren.client.ui.MainActivity;
import com.elriren.client.utils.SharePreferenceUtil;
import com.elriren.client.utils.StringUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Acts as both the click listener for every button and the ShareSDK PlatformActionListener;
 * onComplete, onError and onCancel pass their UI work to handler, which is bound to the looper of
 * the thread that constructed the activity.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener{
    /**
     * Intent extra key under which callers pass the action; its value is kept in mAction and
     * compared with ACTION_LOGIN after a successful login.
     */
    public static final String ACTION_TAG="action_";
    public static final String ACTION_LOGIN="action_just_login";
    /**
     * Sent through LocalBroadcastManager only when mAction is not ACTION_LOGIN, just before
     * MainActivity is opened.
     */
    public static final String ACTION_LOGIN_SUCCEED="com.fish.login.succeed";

    Handler handler=new Handler();

    /**
     * Null when the launching intent has no ACTION_TAG extra; null never equals ACTION_LOGIN, so
     * that case takes the broadcast-and-open-MainActivity path.
     */
    String mAction;
    EditText mAccountEt;
    EditText mPwdEt;
    /**
     * Preference keys for the saved account and password, written only after a successful password
     * login and read back in onCreate for auto-login.
     */
    public static final String ACCOUNT = "a_c_i";
    public static final String PWD = "p_w_i";
    private View ztlview ;
    /**
     * Set before authorize so the next onResume shows pr once; cleared there and again in onError
     * and onCancel.
     */
    private boolean isThirdLogin = false;//是否是第三方登录
    /**
     * Stays null until the first onResume with isThirdLogin set; the null check before each
     * dismiss covers callbacks that arrive before it exists.
     */
    private ProgressDialog pr;
    private boolean isWeiXin = false;
    private UserInfo userInfo = new UserInfo();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ztlview = findViewById(R.id.ztlview) ;
        // On KitKat and later ztlview is given the height from getStatusBarHeight; on earlier
        // releases it keeps its layout size.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,getStatusBarHeight()));
        }
        ztlview.setBackgroundColor(Color.parseColor("#353b47"));
        setImmerseLayout();
        mAction=getIntent().getStringExtra(ACTION_TAG);

        TextView left=(TextView)findViewById(R.id.comm_btn_left);
        left.setText("");
        left.setOnClickListener(this);

        ((TextView)findViewById(R.id.comm_txt_title)).setText("");

        findViewById(R.id.login).setOnClickListener(this);
        mAccountEt = (EditText) findViewById(R.id.account_edite_view);
        mPwdEt = (EditText) findViewById(R.id.pwd_edite_view);
        findViewById(R.id.forget_pwd).setOnClickListener(this);
        // Prefills the fields from preferences; the auto-login block below reads the same keys
        // again through App.self.
        mAccountEt.setText(SharePreferenceUtil.getString(act, ACCOUNT));
        mPwdEt.setText(SharePreferenceUtil.getString(act, PWD));

        ///////自动登录
        String account= SharePreferenceUtil.getString(App.self,ACCOUNT);
        String pwd= SharePreferenceUtil.getString(App.self,PWD);
        // Auto-login needs both saved values to be present; login is asynchronous, so the platform
        // buttons below are still wired before its result arrives.
        if(!StringUtil.isNull(account) && !StringUtil.isNull(pwd)){
            mAccountEt.setText(account);
            mPwdEt.setText(pwd);
            login(account,pwd);
        }

        findViewById(R.id.login_qq).setOnClickListener(this);
        findViewById(R.id.login_facebook).setOnClickListener(this);
        findViewById(R.id.login_twitter).setOnClickListener(this);
        findViewById(R.id.login_wechat).setOnClickListener(this);
        findViewById(R.id.login_sinaweibo).setOnClickListener(this);

        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Any language other than "zh" shows the QQ, WeChat and Weibo buttons and hides Facebook
        // and Twitter; "zh" does the reverse.
        if(!"zh".equals(language)){
            findViewById(R.id.login_qq).setVisibility(View.VISIBLE);
            findViewById(R.id.login_facebook).setVisibility(View.GONE);
            findViewById(R.id.login_twitter).setVisibility(View.GONE);

            findViewById(R.id.login_wechat).setVisibility(View.VISIBLE);
            findViewById(R.id.login_sinaweibo).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.login_qq).setVisibility(View.GONE);
            findViewById(R.id.login_facebook).setVisibility(View.VISIBLE);
            findViewById(R.id.login_twitter).setVisibility(View.VISIBLE);

            findViewById(R.id.login_wechat).setVisibility(View.GONE);
            findViewById(R.id.login_sinaweibo).setVisibility(View.GONE);

        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comm_btn_left:
                this.finish();
                break;

            case R.id.login:
                // Account and password are trimmed before the empty check, and the trimmed values
                // are what login sends and later saves.
                String account =mAccountEt.getText().toString().trim();
                if(StringUtil.isNull(account)){
                    Toast.makeText(act, getResources().getString(R.string.input_account),Toast.LENGTH_SHORT).show();
                    return;
                }
                String pwd =mPwdEt.getText().toString().trim();
                if(StringUtil.isNull(pwd)){
                    Toast.makeText(act, getResources().getString(R.string.input_pwd),Toast.LENGTH_SHORT).show();
                    return;
                }
                login(account,pwd);
                break;

            case R.id.forget_pwd:
                turnToActivity(FindPwdActivity.class, false);
                break;
            case R.id.login_qq:
                authorize(ShareSDK.getPlatform(QZone.NAME));
                break;
            case R.id.login_facebook:
                // Marks a third-party attempt so that onResume, run when the activity comes back
                // to the front, shows the progress dialog.
                isThirdLogin=true;
                authorize(ShareSDK.getPlatform(Facebook.NAME));
                break;
            case R.id.login_twitter:
                isThirdLogin=true;
                authorize(ShareSDK.getPlatform(Twitter.NAME));
                break;
            case R.id.login_wechat:
                isThirdLogin=true;
                authorize(ShareSDK.getPlatform(Wechat.NAME));
                break;
            case R.id.login_sinaweibo:
                isThirdLogin=true;
                authorize(ShareSDK.getPlatform(SinaWeibo.NAME));
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds a fresh ProgressDialog and clears the flag so it appears once per attempt; the
        // platform callbacks dismiss it.
        if(isThirdLogin){
            pr = new ProgressDialog(this);
            pr.setMessage(getResources().getString(R.string.progress_c));
            pr.show();
            isThirdLogin=false;
        }
    }

    /**
     * Runs UserData.login off the UI thread while AsyncDialog shows the http_connection text, then
     * handles the Result in the callback: on success it stores and saves the user, navigates, and
     * saves the credentials; otherwise it toasts the server message, or http_err when the result
     * is null.
     */
    private void login(final String mAccount, final String mPwd){
        new AsyncDialog<Result<User>>(act).runAsync(new Callable<Result<User>>() {
            @Override
            public Result<User> call() throws Exception {
                return UserData.login(mAccount, mPwd);
            }
        }, new CallBack<Result<User>>() {
            @Override
            public void run(Result<User> result) {
                if (result != null && result.isOk()) {
                    App.self.user=result.data;
                    App.self.saveUser();

                    // With ACTION_LOGIN the caller only wanted a login, so the activity just
                    // finishes; otherwise it broadcasts success, sets the "china_isLogin"
                    // preference and opens MainActivity.
                    if(LoginActivity.ACTION_LOGIN.equals(mAction)){
                        finish();
                    }else {
                        LocalBroadcastManager.getInstance(act).sendBroadcast(new Intent(ACTION_LOGIN_SUCCEED));
                        SharePreferenceUtil.setValue(act, "china_isLogin", true);
                        turnToActivity(MainActivity.class, true);
                    }
                    // Saved only after a successful login, which is what lets onCreate log in
                    // automatically on the next launch.
                    SharePreferenceUtil.setValue(act, ACCOUNT, mAccount);
                    SharePreferenceUtil.setValue(act, PWD, mPwd);

                }else {
                    Toast.makeText(act, result != null ? result.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
                    return;
                }

            }
        }, R.string.http_connection);
    }

    /**授权*/
    private void authorize(Platform plat) {


        // The listener must be set before showUser so that the platform's answer reaches
        // onComplete, onError or onCancel as an ACTION_USER_INFOR action.
        plat.setPlatformActionListener(this);
        plat.SSOSetting(true);
        plat.showUser(null);
        plat.removeAccount(true);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // Only the user-info action is handled; any other action is ignored here.
        if (action == Platform.ACTION_USER_INFOR) {
            if(pr!=null && pr.isShowing()){
                pr.dismiss();
            }
            // Only the platform name crosses into the posted runnable, which fetches the Platform
            // again through ShareSDK.getPlatform.
            final String plat = platform.getName();
            handler.post(new Runnable() {
                @Override
                public void run() {

                    final Platform tempPlat=ShareSDK.getPlatform(plat);
                    if(tempPlat!=null){
                        PlatformDb db=tempPlat.getDb();
                        db.getToken();
                        db.getUserGender();
                        db.getUserIcon();
                        db.getUserId();
                        db.getUserName();

                        System.out.println("UserGender："+db.getUserGender()+"，UserId："+db.getUserId()+"，UserName："+db.getUserName());

                        ///////////////////第三方登录

                        new AsyncDialog<Result<User>>(act).runAsync(new Callable<Result<User>>() {
                            @Override
                            public Result<User> call() throws Exception {

                                // Builds the thirdLogin request: thirdId from the platform's user
                                // id, thirdSource from the platform name, sex only when the gender
                                // is "m" or "f", and nickname. A platform name matching none of
                                // the five adds no thirdSource, and any other gender adds no sex.
                                HashMap<String, String> params=new HashMap<String, String>();
                                params.put("thirdId", tempPlat.getDb().getUserId());

                                //微信：1，qq：2，facebook：3,twitter：4,sinaweibo：5
                                if(Wechat.NAME.equals(tempPlat.getName())){
                                    params.put("thirdSource", "1");
                                }else if(QZone.NAME.equals(tempPlat.getName())){
                                    params.put("thirdSource", "2");
                                }else if(Facebook.NAME.equals(tempPlat.getName())){
                                    params.put("thirdSource", "3");
                                }else if(Twitter.NAME.equals(tempPlat.getName())){
                                    params.put("thirdSource", "4");
                                }else if(SinaWeibo.NAME.equals(tempPlat.getName())){
                                    params.put("thirdSource", "5");
                                }

                                // 0  女 , 1  男
                                if("m".equals(tempPlat.getDb().getUserGender()) ){
                                    params.put("sex", "1");
                                }else if("f".equals(tempPlat.getDb().getUserGender())){
                                    params.put("sex", "0");
                                }

                                params.put("nickname", tempPlat.getDb().getUserName());

                                return UserData.thirdLogin(params);
                            }
                        }, new CallBack<Result<User>>() {
                            @Override
                            public void run(Result<User> result) {
                                // Same success handling as password login, except the user is
                                // flagged isThired before saveUser so the flag is stored with it,
                                // no credentials are saved for auto-login, and turnToActivity gets
                                // false instead of true.
                                if (result != null && result.isOk()) {
                                    App.self.user=result.data;
                                    App.self.user.isThired=true;
                                    App.self.saveUser();

                                    if(LoginActivity.ACTION_LOGIN.equals(mAction)){
                                        finish();
                                    }else {
                                        LocalBroadcastManager.getInstance(act).sendBroadcast(new Intent(ACTION_LOGIN_SUCCEED));
                                        SharePreferenceUtil.setValue(act, "china_isLogin", true);
                                        turnToActivity(MainActivity.class, false);
                                    }

                                }else {
                                    Toast.makeText(act, result != null ? result.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
                                    return;
                                }

                            }
                        }, R.string.http_connection);

                    }
                }
            });
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // Resets the third-party flag, closes pr and shows a fixed "auth_error" toast on the
        // handler's thread; the stack trace is printed for every action, not only user info.
        if (action == Platform.ACTION_USER_INFOR) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    isThirdLogin = false;
                    if(pr!=null && pr.isShowing()){
                        pr.dismiss();
                    }
                    Toast.makeText(act, "auth_error", Toast.LENGTH_SHORT).show();
                }
            });
        }
        t.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // Same cleanup as onError, with an "auth_cancel" toast, when the user abandons
        // authorization.
        if (action == Platform.ACTION_USER_INFOR) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    isThirdLogin = false;
                    if(pr!=null && pr.isShowing()){
                        pr.dismiss();
                    }
                    Toast.makeText(act, "auth_cancel", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
