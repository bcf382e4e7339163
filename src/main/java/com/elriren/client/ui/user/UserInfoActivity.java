/*
 * Displays and edits the logged-in user's profile held in App.self.user. onResume refills every
 * field from that object, so changes made in the edit screens it launches appear on return. An
 * avatar change runs as a chain: tapping the head opens MenuPop, onChoose starts the camera or the
 * gallery, onActivityResult resolves a file path, upAvtar loads a resized copy through Fresco
 * whose postprocessor caches it and then calls doUpload, which uploads the image and updates the
 * profile in the background before saving the new path. mCurrentPhotoPath links the camera launch
 * to its result, uresult links the background task to its callback, and dels collects cached
 * copies that onDestroy deletes.
 */
package com.elriren.client.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.elriren.client.App;
import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.bean.Pic;
import com.elriren.client.bean.UploadResult;
import com.elriren.client.bean.User;
import com.elriren.client.data.UserData;
import com.elriren.client.ui.MainActivity;
import com.elriren.client.utils.BaseAlbumDirFactory;
import com.elriren.client.utils.DensityUtils;
import com.elriren.client.utils.FroyoAlbumDirFactory;
import com.elriren.client.utils.MD5Util;
import com.elriren.client.utils.SharePreferenceUtil;
import com.elriren.client.utils.StringUtil;
import com.elriren.client.utils.ViewUtils;
import com.elriren.client.widget.MenuPop;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;

public class UserInfoActivity extends BaseActivity implements
        View.OnClickListener, MenuPop.OnMenuChooseListener {
    SimpleDraweeView mSimpleDraweeView;
    MenuPop mMenuPop;
    TextView mNike, mName, mDirection, mSex, mAge, mHobby, mSign;
    /**
     * Set by the background upload, then read by the success callback for relativePath; reset to
     * null when the upload or profile update fails.
     */
    Result<UploadResult> uresult;
    /**
     * Paths of resized cache copies that have been uploaded; each is deleted in onDestroy.
     */
    ArrayList<String> dels = new ArrayList<String>();
    private View ztlview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        setImmerseLayout();
        ztlview = findViewById(R.id.ztlview);
        // From KitKat on, the ztlview spacer takes the status bar height; it is coloured on every
        // version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        ztlview.setBackgroundColor(Color.parseColor("#353b47"));
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.personal_information);
        mSimpleDraweeView = (SimpleDraweeView) findViewById(R.id.head);
        mNike = (TextView) findViewById(R.id.user_nike);
        mName = (TextView) findViewById(R.id.user_name);
        mDirection = (TextView) findViewById(R.id.user_direction);
        mSex = (TextView) findViewById(R.id.user_sex);
        mAge = (TextView) findViewById(R.id.user_age);
        mHobby = (TextView) findViewById(R.id.user_hobby);
        mSign = (TextView) findViewById(R.id.user_sign);
        
        findViewById(R.id.head_rl).setOnClickListener(this);
        findViewById(R.id.user_nike_rl).setOnClickListener(this);
        findViewById(R.id.user_name_rl).setOnClickListener(this);
        // When isThired is true, the password row is hidden and gets no click listener, so
        // ChangePwdActivity cannot be reached from this screen.
        if (App.self.user.isThired) {
            findViewById(R.id.set_pwd_rl).setVisibility(View.GONE);
        } else {
            findViewById(R.id.set_pwd_rl).setOnClickListener(this);
        }
        findViewById(R.id.user_direction_rl).setOnClickListener(this);
        findViewById(R.id.user_sex_rl).setOnClickListener(this);
        findViewById(R.id.user_age_rl).setOnClickListener(this);
        findViewById(R.id.user_hobby_rl).setOnClickListener(this);
        findViewById(R.id.user_sign_rl).setOnClickListener(this);
        findViewById(R.id.bind_account_rl).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setUserInfo();
    }

    private void setUserInfo() {
        User user = App.self.user;
        if (user.photo != null && !StringUtil.isNull(user.photo.relativePath)) {
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(user.photo.relativePath))
                    .setResizeOptions(new ResizeOptions(DensityUtils.dp2px(App.self , 42) , DensityUtils.dp2px(App.self , 42)))
                    .build();
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setOldController(mSimpleDraweeView.getController())
                    .build();
            mSimpleDraweeView.setController(controller);
        } else {
            mSimpleDraweeView.setImageURI(Uri.parse("res://com.elriren.client/" + R.drawable.sd));
        }
        if (!StringUtil.isNull(user.nickname)) {
            mNike.setText(user.nickname);
        } else {
            mNike.setText("");
        }
        if (!StringUtil.isNull(user.userName)) {
            mName.setText(user.userName);
        } else {
            mName.setText("");
        }
        if (!StringUtil.isNull(user.address)) {
            mDirection.setText(user.address);
        } else {
            mDirection.setText("");
        }
        // A true sex flag shows the man string, and false shows the woman string.
        mSex.setText(user.sex ? R.string.man : R.string.woman);
        if (!StringUtil.isNull(user.age)) {
            mAge.setText(user.age);
        } else {
            mAge.setText("");
        }
        if (!StringUtil.isNull(user.hobby)) {
            mHobby.setText(user.hobby);
        } else {
            mHobby.setText("");
        }
        if (!StringUtil.isNull(user.signature)) {
            mSign.setText(user.signature);
        } else {
            mSign.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.comm_btn_left:
            finish();
            break;

        case R.id.head_rl:
            // Any popup that is already open is dismissed first, so only one menu is showing at a
            // time.
            if (mMenuPop != null) mMenuPop.dismiss();
            mMenuPop = new MenuPop(this);
            mMenuPop.showAtLocation(v, Gravity.CENTER, 0, 0);
            mMenuPop.setOnMenuChooseListener(this);
            break;

        case R.id.user_nike_rl:
            // Each key string tells UserInfoEditActivity which profile field to edit.
            UserInfoEditActivity.toUserInfoEditActivity(act, "nike");
            break;

        case R.id.user_name_rl:
            UserInfoEditActivity.toUserInfoEditActivity(act, "uname");
            break;

        case R.id.user_direction_rl:
            UserInfoEditActivity.toUserInfoEditActivity(act, "direc");
            break;

        case R.id.user_sex_rl:
            turnToActivity(EditSexActivity.class, false);
            break;

        case R.id.user_age_rl:
            UserInfoEditActivity.toUserInfoEditActivity(act, "age");
            break;

        case R.id.user_hobby_rl:
            UserInfoEditActivity.toUserInfoEditActivity(act, "hobby");
            break;

        case R.id.user_sign_rl:
            UserInfoEditActivity.toUserInfoEditActivity(act, "sign");
            break;

        // The row has a listener but performs no action.
        case R.id.bind_account_rl:
            break;

        case R.id.set_pwd_rl:
            turnToActivity(ChangePwdActivity.class, false);
            break;

        case R.id.logout:
            // Logout clears both stored values and the login flag, brings MainActivity to the
            // front with CLEAR_TOP, drops the in-memory user and resets the two map flags before
            // finishing.
            SharePreferenceUtil.setValue(act, "a_c_i", "");
            SharePreferenceUtil.setValue(act, "p_w_i", "");
            Intent intent = new Intent(act, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            SharePreferenceUtil.setValue(act, "china_isLogin", false);
            startActivity(intent);
            App.self.user = null;
            App.isFistToaMap = false;
            App.isFistToGMap = false;
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    public void onChoose(int id) {
        if (R.id.take_pic == id) {
            getImageFromCamera(act);
        } else if (R.id.choose_album == id) {
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setType("image/*");
            startActivityForResult(pickIntent, REQUEST_CODE_PICK_IMAGE);
        }
    }

    /**
     * Both request codes are matched in onActivityResult to tell a gallery pick from a camera
     * capture.
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 103;
    public static final int REQUEST_CODE_CAPTURE_CAMEIA = 104;

    /**
     * Holds the file the camera was told to write to; null when file creation failed, and a
     * capture result is then ignored.
     */
    private String mCurrentPhotoPath;

    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";

    private String getAlbumName() {
        return "fish";
    }

    /**
     * Returns null if external storage is not mounted or the directory can neither be created nor
     * found. mkdirs also returns false for a directory that already exists, which is why exists()
     * is checked before giving up.
     */
    private File getAlbumDir() {
        File storageDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                storageDir = new FroyoAlbumDirFactory().getAlbumStorageDir(getAlbumName());
            } else {
                storageDir = new BaseAlbumDirFactory().getAlbumStorageDir(getAlbumName());
            }
            if (storageDir != null) {
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        Log.d("CameraSample", "failed to create directory");
                        return null;
                    }
                }
            }
        } else {
            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }
        return storageDir;
    }

    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        // The name is IMG_ plus a yyyyMMdd_HHmmss stamp and an underscore, and createTempFile adds
        // a unique part before .jpg. With a null directory, File.createTempFile uses the system
        // temp directory.
        File image = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, getAlbumDir());
        return image;
    }

    private File setUpPhotoFile() throws IOException {
        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();
        return f;
    }

     /**
     * 调用系统相机获取照片
     */
    public void getImageFromCamera(Activity act) {
        // If the photo file cannot be created, the camera is still launched without EXTRA_OUTPUT,
        // and the null path makes onActivityResult skip the upload.
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            File file = null;
            try {
                file = setUpPhotoFile();
                mCurrentPhotoPath = file.getAbsolutePath();
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            } catch (IOException e) {
                e.printStackTrace();
                mCurrentPhotoPath = null;
            }
            act.startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
        } else {
            Toast.makeText(act.getApplicationContext(), R.string.sd_err, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled pick or capture, are dropped without a
        // message.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                if (data == null) {
                    Toast.makeText(UserInfoActivity.this , R.string.take_photo_err ,Toast.LENGTH_LONG).show();
                    return;
                }
                Uri uri = data.getData();
                if (uri == null) {
                    Toast.makeText(UserInfoActivity.this , R.string.take_photo_err ,Toast.LENGTH_LONG).show();
                    return;
                }
                String imagePath = null;
                String[] projection = { MediaStore.Images.ImageColumns.DATA };
                // The gallery Uri is turned into a file path through the DATA column. If the
                // cursor is null, imagePath stays null and nothing is uploaded. managedQuery
                // leaves the cursor to the activity, and it is closed explicitly only below Ice
                // Cream Sandwich.
                Cursor cursor = managedQuery(uri, projection, null, null, null);
                if (cursor != null) {
                    int column_index = cursor.getColumnIndexOrThrow(projection[0]);
                    cursor.moveToFirst();
                    imagePath = cursor.getString(column_index);
                    int sdkVersion = 0;
                    try {
                        // Build.VERSION.SDK is a string; if parsing fails, the error is logged and
                        // the cursor is left open.
                        sdkVersion = Integer.parseInt(Build.VERSION.SDK);
                        if (sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        Log.e("BaseActivity", "error:" + e);
                    }
                }
                Log.e("BaseActivity", "imagePath = " + imagePath);
                if (imagePath != null) {
                    upAvtar(imagePath);
                }
            } else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
                if (mCurrentPhotoPath != null) {
                    upAvtar(mCurrentPhotoPath);
                }
            }
        }
    }
    
    /**
     * Created while the activity is being constructed on the main thread, so posted work runs on
     * the main looper.
     */
    private Handler mHandler = new Handler();

    /**
     * The upload does not start here: it starts only when Fresco decodes the image for
     * mSimpleDraweeView and runs the postprocessor. The request auto-rotates and resizes to 42dp
     * square, so the cached and uploaded copy is that small bitmap.
     */
    private void upAvtar(final String picPath) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                BasePostprocessor basePostprocessor = new BasePostprocessor() {
                    @Override
                    public void process(Bitmap bitmap) {
                        // The file is named by the MD5 of the original path plus .jpg, which lets
                        // doUpload recompute the same name from picPath alone. mkdir creates one
                        // level under the cache directory.
                        String path = getCacheDir().getAbsolutePath() + "/fish/";
                        new File(path).mkdir();
                        ViewUtils.saveImage(bitmap, path + MD5Util.getMD5String(picPath) + JPEG_FILE_SUFFIX);
                        // process may run on a pipeline worker thread, so doUpload is posted to
                        // the UI thread, where its AsyncDialog is created.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                doUpload(picPath);
                            }

                        });
                    }

                    @Override
                    public String getName() {
                        return "redMeshPostprocessor";
                    }
                };
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://"+picPath))
                        .setPostprocessor(basePostprocessor)
                        .setAutoRotateEnabled(true)
                        .setResizeOptions(new ResizeOptions(DensityUtils.dp2px(App.self , 42) , DensityUtils.dp2px(App.self , 42)))
                        .build();
                PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setOldController(mSimpleDraweeView.getController())
                        .build();
                mSimpleDraweeView.setController(controller);
            }
            
        });
    }

    private void doUpload(final String picPath) {
        // Runs call() in the background and the CallBack afterwards with its result, showing the
        // http_connection string meanwhile.
        new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
            @Override
            public Result<Integer> call() throws Exception {
                try {
                    // The cached resized copy is uploaded when it exists; otherwise the original
                    // file is. For example, if saving under cache/fish/ failed, the full camera or
                    // gallery file is sent instead.
                    String upPic = picPath;
                    String path = getCacheDir().getAbsolutePath() + "/fish/";
                    String upPicPath = path + MD5Util.getMD5String(picPath) + JPEG_FILE_SUFFIX;
                    boolean cfile = new File(upPicPath).exists();
                    if (cfile) {
                        upPic = upPicPath;
                    }
                    uresult = UserData.upload(upPic, "");
                    // The cached copy is queued for deletion whatever the upload outcome, because
                    // it is no longer needed.
                    if (cfile) {
                        dels.add(upPic);
                    }
                    // Only after a successful upload is the profile updated, passing the returned
                    // image id as avatar with the access token. Every other path, including a
                    // thrown exception, falls through to a Result carrying the http_err message.
                    if (uresult.isOk()) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("accessToken", App.self.user.accessToken);
                        map.put("avatar", uresult.data.id);
                        return UserData.updateUser(map);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                Result<Integer> result = new Result<Integer>();
                result.message = getResources().getString(R.string.http_err);
                return result;
            }

        }, new CallBack<Result<Integer>>() {

            @Override
            public void run(Result<Integer> result) {
                // On failure the server or http_err message is shown, and uresult is cleared so
                // the stale upload cannot be used.
                if (result == null || !result.isOk()) {
                    uresult = null;
                    Toast.makeText(UserInfoActivity.this,
                            result != null ? result.message : getString(R.string.http_err),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(UserInfoActivity.this, R.string.update_avtar_ok, Toast.LENGTH_SHORT).show();
                    // A fresh Pic holding only relativePath replaces the old photo, and saveUser
                    // persists it; setUserInfo shows it on the next onResume.
                    App.self.user.photo = new Pic();
                    App.self.user.photo.relativePath = uresult.data.relativePath;
                    App.self.saveUser();
                }
            }
        }, R.string.http_connection);
    }

    /**
     * Writes the bitmap as JPEG at quality 60, replacing any existing file, and returns false on
     * any Exception or OutOfMemoryError.
     */
    public static boolean saveImage(Bitmap b, String strFileName) {
        try {
            BufferedOutputStream os2 = new BufferedOutputStream(
                    new FileOutputStream(strFileName, false));
            b.compress(Bitmap.CompressFormat.JPEG, 60, os2);
            os2.flush();
            os2.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (OutOfMemoryError e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The popup is dismissed only if it is still showing. The cached upload copies are then
        // deleted, and delete() results are not checked.
        if (mMenuPop != null && mMenuPop.isShowing()) mMenuPop.dismiss();
        for (String del : dels) {
            new File(del).delete();
        }
    }
}
