/*
 * Sets a new password for the logged-in user. The submit button checks the two fields in order
 * (new password not empty, confirmation not empty, both equal, at least six characters) and stops
 * at the first failure with a toast. It then sends accessToken and password to UserData.updateUser
 * through an AsyncDialog. On success the password is also stored in shared preferences under
 * "p_w_i" and the screen closes; on failure the server message is shown, or a generic network
 * error when no result came back.
 */
package com.elriren.client.ui.user;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;

import com.elriren.client.App;
import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.data.UserData;
import com.elriren.client.utils.SharePreferenceUtil;
import com.elriren.client.utils.StringUtil;

import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * 新密码设置Activity
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
    EditText mPwdEt,mPwdEt2;
    private View ztlview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        setImmerseLayout();
        ztlview=findViewById(R.id.ztlview);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        ztlview.setBackgroundColor(Color.parseColor("#353b47"));
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView)findViewById(R.id.comm_txt_title)).setText(R.string.set_pwd);
        findViewById(R.id.submit).setOnClickListener(this);
        mPwdEt = (EditText) findViewById(R.id.pwd_edite_view);
        mPwdEt2 = (EditText) findViewById(R.id.pwd2_edite_view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_pwd:
                turnToActivity(FindPwdActivity.class, false);
                break;

            case R.id.comm_btn_left:
                finish();
                break;
            case R.id.submit:
                // Input is trimmed first, so "  123456 " counts as "123456" and a field of only
                // spaces is treated as empty.
                String pwd = mPwdEt.getText().toString().trim();
                if (StringUtil.isNull(pwd)) {
                    Toast.makeText(act, getResources().getString(R.string.input_pwd_new), Toast.LENGTH_SHORT).show();
                    return;
                }
                final String confirmPwd = mPwdEt2.getText().toString().trim();
                if (StringUtil.isNull(confirmPwd)) {
                    Toast.makeText(act, getResources().getString(R.string.comfirm_code), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Equality is checked before length, so "abc" against "abd" reports a mismatch,
                // while "abc12" in both fields passes this check and then fails the six-character
                // rule below.
                if (!pwd.equals(confirmPwd)) {
                    Toast.makeText(act, getResources().getString(R.string.union_code), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pwd.length() < 6) {
                    Toast.makeText(act, getResources().getString(R.string.pass_six), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The Callable builds the request and the CallBack receives its Result; the last
                // argument is the string resource handed to AsyncDialog.
                new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
                    @Override
                    public Result<Integer> call() throws Exception {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("accessToken", App.self.user.accessToken);
                        // confirmPwd is sent; after the equality check it is the same text as pwd.
                        map.put("password", confirmPwd);
                        return UserData.updateUser(map);
                    }
                }, new CallBack<Result<Integer>>() {
                    @Override
                    public void run(Result<Integer> res) {
                        if (res!= null && res.isOk()) {
                            Toast.makeText(act, R.string.info_update_ok, Toast.LENGTH_SHORT).show();
                            // Stored only after the server accepted the change, so the saved value
                            // follows the account password.
                            SharePreferenceUtil.setValue(act,"p_w_i",confirmPwd);
                            finish();
                        } else {
                            // A null result has no message to show, so the generic network-error
                            // text is used instead.
                            Toast.makeText(act, res != null ? res.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, R.string.http_connection);
                break;
        }
    }
}
