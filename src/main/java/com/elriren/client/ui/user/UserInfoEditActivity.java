/*
 * Edits one field of the signed-in user's profile, chosen by a key string carried in the launching
 * Intent. onCreate maps that key to a title, an input hint and, for age, a numeric keyboard; an
 * unrecognised key closes the screen at once. On save, the trimmed text and the stored access
 * token go to UserData.updateUser on a background task while a progress dialog shows. The text is
 * sent under a request parameter named for the chosen field. On success the same field of the
 * in-memory user is overwritten, the user is saved and the screen closes. toUserInfoEditActivity
 * is the entry point that puts the key extra this screen reads.
 */
package com.elriren.client.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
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
import com.elriren.client.utils.FilterWords;
import com.elriren.client.utils.StringUtil;

import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * 用户资料编辑界面
 *
 */
public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Field keys passed through the Intent; one constant selects the title in onCreate, the
     * request parameter in onClick and the user field updated after a successful save.
     */
    public static final String NIKE = "nike";
    public static final String NAME = "uname";
    public static final String DIRECTION = "direc";
    public static final String AGE = "age";
    public static final String HOBBY = "hobby";
    public static final String SIGN = "sign";
    /**
     * Spacer view at the top of the layout whose height is set to the status bar height on newer
     * Android versions.
     */
    View ztlview1;

    /**
     * Intent extra name under which toUserInfoEditActivity stores the field key.
     */
    private static final String KEY = "key";
    EditText mEditText;
    String key;
    /**
     * String resource id of the prompt for the chosen field; it is shown as the hint and reused as
     * the toast when save is pressed with empty input.
     */
    int hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_userinfo);

        setImmerseLayout();
        ztlview1 = findViewById(R.id.ztlview1);
        // On API 19 and up the spacer takes the status bar's height; on older versions it keeps
        // its size from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//19向上
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            ztlview1.setLayoutParams(layoutParams);
        }
        ztlview1.setBackgroundColor(Color.parseColor("#353b47"));
        TextView mTextView = (TextView) findViewById(R.id.comm_txt_title);
        mEditText = (EditText) findViewById(R.id.edite_view);
        FilterWords.setProhibitEmoji(mEditText, this);
        key = getIntent().getStringExtra(KEY);
        // Each case sets the title and the hint, and records the hint id for the empty-input
        // toast; AGE also limits the keyboard to digits.
        switch (key) {
            case NIKE:
                mTextView.setText(R.string.edit_nike);
                hint = R.string.input_nike;
                mEditText.setHint(hint);
                break;
            case NAME:
                mTextView.setText(R.string.user_name);
                hint = R.string.input_name;
                mEditText.setHint(R.string.input_name);
                break;

            case DIRECTION:
                mTextView.setText(R.string.edit_direction);
                hint = R.string.input_direction;
                mEditText.setHint(R.string.input_direction);
                break;
            case AGE:
                mTextView.setText(R.string.edit_age);
                hint = R.string.input_age;
                mEditText.setHint(R.string.input_age);
                mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case HOBBY:
                mTextView.setText(R.string.edit_hobby);
                hint = R.string.input_hobby;
                mEditText.setHint(R.string.input_hobby);
                break;
            case SIGN:
                mTextView.setText(R.string.edit_sign);
                hint = R.string.input_sign;
                mEditText.setHint(hint);
                break;

            // Unknown key: finish and return before the save and back listeners are attached.
            default:
                finish();
                return;
        }

        findViewById(R.id.comm_txt_btn_right).setOnClickListener(this);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.comm_txt_btn_right://保存
                // Whitespace is trimmed first, so input of only spaces counts as empty.
                final String content = mEditText.getText().toString().trim();
                // Empty input shows the field's prompt as a toast and sends no request.
                if (StringUtil.isNull(content)) {
                    Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
                    break;
                }
                // The Callable builds and sends the request away from the UI while a dialog with
                // the http_connection text is shown; the CallBack then receives its result.
                new AsyncDialog<Result<Integer>>(act)
                        .runAsync(new Callable<Result<Integer>>() {
                            @Override
                            public Result<Integer> call() throws Exception {

                                HashMap<String, String> param = new HashMap<String, String>();

                                // The token comes from the user held by App.self, so a signed-in
                                // user must exist before saving.
                                param.put("accessToken", App.self.user.accessToken);
                                // Exactly one field parameter is added per request, under the name
                                // the request expects for that key. For example, DIRECTION sends
                                // its text as address and NIKE sends it as nickname.
                                switch (key) {
                                    case NIKE:
                                        param.put("nickname", content);
                                        break;
                                    case NAME:
                                        param.put("userName", content);

                                        break;
                                    case SIGN:
                                        param.put("signature", content);
                                        break;
                                    case HOBBY:
                                        param.put("hobby", content);
                                        break;
                                    case AGE:
                                        param.put("age", content);

                                        break;
                                    case DIRECTION:
                                        param.put("address", content);

                                        break;
                                }
                                return UserData.updateUser(param);
                            }
                        }
                        , new CallBack<Result<Integer>>() {

                            @Override
                            public void run(Result<Integer> t) {
                                // A null result or one that is not ok leaves the local user
                                // unchanged. It then shows the result's message, or the http_err
                                // text when there is no result.
                                if (t != null && t.isOk()) {
                                    Toast.makeText(act, R.string.info_update_ok, Toast.LENGTH_SHORT).show();
                                    // The cached user is changed only after success, so the local
                                    // copy never holds a value that failed to save.
                                    switch (key) {
                                        case NIKE:
                                            App.self.user.nickname = content;
                                            break;
                                        case NAME:
                                            App.self.user.userName = content;
                                            break;

                                        case SIGN:
                                            App.self.user.signature = content;
                                            break;
                                        case HOBBY:
                                            App.self.user.hobby = content;
                                            break;
                                        case AGE:
                                            App.self.user.age = content;

                                            break;
                                        case DIRECTION:
                                            App.self.user.address = content;

                                            break;
                                    }
                                    // Saving before finish keeps the stored user in step with the
                                    // field just changed.
                                    App.self.saveUser();
                                    finish();
                                } else {
                                    Toast.makeText(act, t != null ? t.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, R.string.http_connection);
                break;
            case R.id.comm_btn_left:
                finish();
                break;


        }
    }

    /**
     *
     * @param act 调用方法的activity
     * @param key 修改:NIKE NAME DIRECTION AGE HOBBY SIGN
     */
    public static void toUserInfoEditActivity(Activity act,String key) {
        // Any key other than the public field constants makes the opened screen close immediately.
        Intent it = new Intent(act, UserInfoEditActivity.class);
        it.putExtra(KEY, key);
        act.startActivity(it);
    }

}
