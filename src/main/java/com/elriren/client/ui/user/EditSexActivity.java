/*
 * Edits the logged-in user's sex. The two check images act as a pair: tapping either row selects
 * its image and clears the other, and onCreate preselects one from App.self.user.sex, where true
 * means boy. Submit sends accessToken and sex ("0" for girl, "1" otherwise) to UserData.updateUser
 * through an AsyncDialog. The local user object is changed and saved with App.self.saveUser only
 * on success, before the screen closes.
 */
package com.elriren.client.ui.user;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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

import java.util.HashMap;
import java.util.concurrent.Callable;

public class EditSexActivity extends BaseActivity implements View.OnClickListener {
    View mBoyCheckLayout, mGirlCheckLayout;
    ImageView mBoyCheck, mGirlCheck;
    private View ztlview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_sex);
        setImmerseLayout();
        ztlview=findViewById(R.id.ztlview);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        ztlview.setBackgroundColor(Color.parseColor("#353b47"));
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView)findViewById(R.id.comm_txt_title)).setText(R.string.edit_sex);
        mBoyCheckLayout = findViewById(R.id.boy_check);
        mBoyCheckLayout.setOnClickListener(this);
        mBoyCheck = (ImageView) mBoyCheckLayout.findViewById(R.id.checkbox_boy);
        mGirlCheckLayout = findViewById(R.id.girl_check);
        mGirlCheckLayout.setOnClickListener(this);
        mGirlCheck = (ImageView) mGirlCheckLayout.findViewById(R.id.checkbox_gir);
        findViewById(R.id.submit).setOnClickListener(this);
        // True marks the boy image and false the girl image, so exactly one starts selected.
        if (App.self.user.sex) {
            mBoyCheck.setSelected(true);
        } else {
            mGirlCheck.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.boy_check:
                // Both images are set on every tap to keep exactly one selected.
                mBoyCheck.setSelected(true);
                mGirlCheck.setSelected(false);
                break;
            case R.id.girl_check:
                mBoyCheck.setSelected(false);
                mGirlCheck.setSelected(true);
                break;
            case R.id.comm_btn_left:
                finish();
                break;
            case R.id.submit:
                // Guard for the case where neither image is selected; the request is only sent
                // with a choice.
                if (!mGirlCheck.isSelected() && !mBoyCheck.isSelected()) {
                    Toast.makeText(act, R.string.choose_sex, Toast.LENGTH_SHORT).show();
                    return;
                }
                new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
                    @Override
                    public Result<Integer> call() throws Exception {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("accessToken", App.self.user.accessToken);
                        // The girl image decides the value: selected gives "0", anything else
                        // gives "1", matching true meaning boy in user.sex.
                        map.put("sex", mGirlCheck.isSelected() ? "0" : "1");
                        return UserData.updateUser(map);
                    }
                }, new CallBack<Result<Integer>>() {
                    @Override
                    public void run(Result<Integer> res) {
                        if (res!= null && res.isOk()) {
                            // Uses the same girl-image test as the request, so the stored flag
                            // agrees with what was sent: "1" becomes true.
                            App.self.user.sex = !mGirlCheck.isSelected();
                            App.self.saveUser();
                            Toast.makeText(EditSexActivity.this, R.string.info_update_ok, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // On failure the local user stays unchanged; the server message is
                            // shown, or the generic network error when no result came back.
                            Toast.makeText(EditSexActivity.this, res != null ? res.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, R.string.http_connection);
                break;
        }
    }
}
