/*
 * Lets the user capture a photo with the camera or pick one from the gallery, previews it, then
 * shares it through ShareUtil. takePhoto stores the temporary file name, which onActivityResult
 * needs to locate the capture, and onSaveInstanceState keeps that name across recreation. Both
 * result paths set headUrl, which the submit button shares. A local broadcast with the action
 * com.fish.share reports the share outcome, and it is shown as a toast. The receiver is registered
 * in onCreate and unregistered in onDestroy.
 */
package com.elriren.client.ui.newActivity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.ui.newActivity.newUtil.GetMediaPath;
import com.elriren.client.ui.newActivity.newUtil.IQGlide;
import com.elriren.client.utils.ShareUtil;
import com.elriren.client.widget.MenuPop;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Locale;

public class PhotoShareActivity extends BaseActivity implements View.OnClickListener,MenuPop.OnMenuChooseListener {

    TextView commBtnLeft;
    TextView commTxtTitle;
    TextView txtOK;
    MenuPop mMenuPop;
    private String localTempImgFileName;
    ImageView imgBtnPhotos;
    ImageView imgPhotos;
    private String headUrl;
    private View ztlview;
    private TextView txt_submit;
    /**
     * Maps the ZT extra to a toast: "success" and "cancel" get their own messages, and any other
     * value shows the error message.
     */
    public BroadcastReceiver myReceiver = new BroadcastReceiver(){     //广播接收者
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getStringExtra("ZT").equals("success")){
                Toast.makeText(PhotoShareActivity.this, R.string.share_success, Toast.LENGTH_SHORT).show();
            } else if(intent.getStringExtra("ZT").equals("cancel")){
                Toast.makeText(PhotoShareActivity.this, R.string.share_cancel, Toast.LENGTH_SHORT).show();
            } else{
                Toast.makeText(PhotoShareActivity.this, R.string.share_error, Toast.LENGTH_SHORT).show();
            }
        }
    };



    /**
     * Request codes that tell gallery results from camera results in onActivityResult. They are
     * boxed Integers, so the comparisons against the int requestCode unbox them.
     */
    private final Integer PICK_PHOTO = 105;
    private final Integer CAMERA_IMAGE = 110;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_share);
        setImmerseLayout();
        // Restores the pending camera file name after the activity is rebuilt, so a capture that
        // finishes afterwards can still be found.
        if (savedInstanceState != null) {
            localTempImgFileName = savedInstanceState.getString("localTempImgFileName");
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fish.share");            // 只有持有相同的action的接受者才能接收此广播
        // Registered with the app-local LocalBroadcastManager, so only broadcasts sent through
        // that manager with the action above reach myReceiver.
        LocalBroadcastManager.getInstance(act).registerReceiver(myReceiver, filter);       //注册广播接收者
        ztlview=findViewById(R.id.ztlview);
        txt_submit=(TextView)findViewById(R.id.txt_submit);
        txt_submit.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));//这里需要重新绑定控件类型
        }
        ztlview.setBackgroundColor(Color.parseColor("#353b47"));

        initView();

    }

    private void initView() {
        commTxtTitle = (TextView) findViewById(R.id.comm_txt_title);
        commBtnLeft = (TextView) findViewById(R.id.comm_btn_left);
        commBtnLeft.setOnClickListener(this);

        commTxtTitle.setText(R.string.txt_photos_share);

        // Bound to the same view id as txt_submit, so both fields refer to one view.
        txtOK = (TextView) findViewById(R.id.txt_submit);

        imgBtnPhotos = (ImageView) findViewById(R.id.img_btn_phoots);
        imgBtnPhotos.setOnClickListener(this);

        imgPhotos = (ImageView) findViewById(R.id.img_photos_share);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_btn_left:
                finish();
                break;
            case R.id.img_btn_phoots:
                // Dismisses any popup that is still showing before a new one is built, so only one
                // menu is on screen at a time.
                if (mMenuPop != null) {
                    mMenuPop.dismiss();
                }
                mMenuPop = new MenuPop(this);

                mMenuPop.showAtLocation(v, Gravity.CENTER, 0, 0);
                // The menu choice comes back through onChoose.
                mMenuPop.setOnMenuChooseListener(this);
                break;
            case R.id.txt_submit:
                // Shares headUrl, which stays null until a photo has been taken or picked.
                ShareUtil.doShare(act, headUrl,"1",getResources().getString(R.string.menu_fish_circle));
                break;

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this instance; onCreate gives the new one the file it writes.
        outState.putString("localTempImgFileName", localTempImgFileName);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Dismisses a popup still attached to the window before the activity goes away.
        if (mMenuPop != null && mMenuPop.isShowing()) {
            mMenuPop.dismiss();
        }
        LocalBroadcastManager.getInstance(act).unregisterReceiver(myReceiver);     //注销广播
    }

    @Override
    public void onChoose(int id) {
        // With camera permission already granted, the photo is taken at once. Otherwise permission
        // is requested with code 100 and no photo is taken during this call.
        if (R.id.take_pic == id) {
            int checkPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (checkPermission == PackageManager.PERMISSION_GRANTED){//已授权
                takePhoto();
            }else {//进入到这里代表没有权限.
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA}, 100);
            }
        } else if (R.id.choose_album == id) {
            // Opens the gallery picker for images; its result arrives under PICK_PHOTO.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, PICK_PHOTO);
        }
    }

    private void takePhoto() {
        // Only runs when external storage is mounted; otherwise tapping the item does nothing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断SD卡是否插入
            // 实例化日期格式，指定格式
            DateFormat dateFormat = new DateFormat();
            // 创建图片名字
            localTempImgFileName = dateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))
                    + ".jpg";
            try {
                // onActivityResult rebuilds this same path from localTempImgFileName, so the two
                // path expressions must stay identical.
                File filePath = new File(Environment.getExternalStorageDirectory() + "/sdcard/myImage/");
                if (!filePath.exists())
                    filePath.mkdirs();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 启动系统相机
                // The file URI passed as EXTRA_OUTPUT makes the camera app write the full-size
                // image to that file.
                Uri uri = Uri.fromFile(new File(filePath, localTempImgFileName));
                intent.putExtra("orientation", 0);// 设置相机屏幕方向
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);// 指定图片输出地址
                startActivityForResult(intent, CAMERA_IMAGE);// 开启相机
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "没有找到储存目录", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relies on localTempImgFileName having been set by takePhoto, or restored in onCreate.
        if (requestCode == CAMERA_IMAGE) {
            File filePath = new File(Environment.getExternalStorageDirectory() + "/sdcard/myImage/" + localTempImgFileName);
            try {
                String inserted = MediaStore.Images.Media.insertImage(getContentResolver(), filePath.getAbsolutePath(), null, null);
                Uri uri = inserted != null ? Uri.parse(inserted) : null;
                if (uri != null) {
                    final String path = GetMediaPath.getPath(getApplicationContext(), uri);
                    headUrl= path;
                    Log.e("图片地址：", path);
                    IQGlide.disPlayImageUrl(this, Uri.parse("file://" + path), imgPhotos);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (requestCode == PICK_PHOTO && data != null) {
            final String path = GetMediaPath.getPath(getApplicationContext(), data.getData());
            headUrl=path;
            Log.e("图片地址1：", path);
            IQGlide.disPlayImageUrl(this, Uri.parse("file://" + path), imgPhotos);
        }
    }
}
