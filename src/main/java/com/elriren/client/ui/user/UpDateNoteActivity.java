/*
 * Backs the note editor screen with a list of photo paths, imgs, which stays in step with the
 * photo tiles in the FlowLayout. Tiles come from the passed note's photo URLs, the gallery picker
 * or the camera. onAddPic shows each photo through Fresco, and for local files a postprocessor
 * saves a resized copy in the cache under an MD5-based name. Saving runs on an AsyncDialog that
 * uploads local photos, preferring that cached copy, then sends the joined photo ids to NotesData.
 * A flag, isSelectPrivate, decides whether the shared popup callback onChoose picks a photo source
 * or sets the note's visibility.
 */
package com.elriren.client.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;
import cn.flynn.widget.AlertDialog;
import cn.flynn.widget.FlowLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.elriren.client.App;
import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.bean.FishCircle;
import com.elriren.client.bean.GpsLoction;
import com.elriren.client.bean.UploadResult;
import com.elriren.client.data.NotesData;
import com.elriren.client.data.UserData;
import com.elriren.client.utils.BaseAlbumDirFactory;
import com.elriren.client.utils.DensityUtils;
import com.elriren.client.utils.FroyoAlbumDirFactory;
import com.elriren.client.utils.MD5Util;
import com.elriren.client.utils.ScreenUtils;
import com.elriren.client.utils.ViewUtils;
import com.elriren.client.widget.MenuPop;
import com.elriren.client.widget.MenuPopPrivate;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Edits an existing FishCircle entry passed in under F_TAG (without one, as AddNoteActivity, creates
 * a new entry). Photos already on the server are kept by their id, and newly added local photos are
 * uploaded before the update is sent.
 */
public class UpDateNoteActivity extends BaseActivity implements View.OnClickListener, MenuPop.OnMenuChooseListener {

    private static final String TAG = "AddNoteActivity";
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";

    /**
     * Request codes that let onActivityResult tell which launched screen is answering; only the
     * date code reacts to a non-OK result.
     */
    public static final int REQUEST_CODE_DATE= 100;
    public static final int REQUEST_CODE_PICK_IMAGE = 103;
    public static final int REQUEST_CODE_CAPTURE_CAMEIA = 104; // 获取相机

    public static final int REQUEST_CODE_ADRESS = 105;

    /**
     * Intent extra key that toUpDateNoteActivity writes and onCreate reads the FishCircle from.
     */
    private static final String F_TAG="fish_circle";

    /**
     * Formatted once in onCreate as yyyy-MM-dd HH:mm:ss and sent unchanged with both the create
     * and the update request.
     */
    String date;
    EditText loc_title_edittext;
    EditText mProcessEt;
    TextView mLocEt;
    EditText mGetEt;
    FlowLayout mFlowLayout;
    /**
     * The add tile opens its menu only while imgs holds fewer than this, so photos already on the
     * note count toward the nine.
     */
    private static final int IMG_MAX = 9;
    /**
     * Photo sources in tile order: http URLs for server photos, absolute file paths for local
     * ones; each entry is also the tag of its tile view.
     */
    ArrayList<String> imgs = new ArrayList<>();
    MenuPop mMenuPop;
    MenuPopPrivate mMenuPopPrivate;
    View addPic;
    /**
     * Pixel spacing used in tile sizing: width is (screen width - margen) / 4 and height is width
     * - margen; onCreate sets it to 15dp.
     */
    int margen;
    AlertDialog mAlertDialog;
    /**
     * The note being edited, or null when creating; the save routine reads its photos to turn URLs
     * back into photo ids.
     */
    FishCircle f;
    GpsLoction location;
    TextView is_select_txt;
    /**
     * When false, the next onChoose is read as a public/private choice rather than a photo source.
     * isPrivate sets it false; onChoose and the add-photo tile set it back to true.
     */
    boolean isSelectPrivate = true;

    /**
     * Spacer view at the top of the layout, tinted dark and sized to the status bar on KitKat and
     * later.
     */
    private View ztlview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);
        setImmerseLayout();
        // No FishCircle extra (AddNoteActivity) means a new note.
        f = (FishCircle) getIntent().getSerializableExtra(F_TAG);
        ztlview = findViewById(R.id.ztlview);
        // Below KitKat the spacer keeps the height given by the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }

        ztlview.setBackgroundColor(Color.parseColor("#353b47"));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        date = sdf.format(new Date());
        // Tapping the visibility label opens the public/private popup instead of the photo menu.
        findViewById(R.id.is_select_txt).setOnClickListener(isPrivate);
        ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.circle_update);
        TextView tv = (TextView) findViewById(R.id.comm_txt_btn_right);
        tv.setVisibility(View.VISIBLE);
        tv.setText(R.string.save);
        tv.setOnClickListener(this);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);

        mFlowLayout = (FlowLayout) findViewById(R.id.photos);
        loc_title_edittext = (EditText) findViewById(R.id.loc_title_edittext);
        mLocEt = (TextView) findViewById(R.id.loc_edite_view);
        mGetEt = (EditText) findViewById(R.id.get_edite_view);
        mProcessEt = (EditText) findViewById(R.id.process_edite_view);
        is_select_txt = (TextView) findViewById(R.id.is_select_txt);
        // Prefill from the note; photos go through onAddPic so they get tiles and entries in imgs
        // like newly added ones.
        if (f != null) {
            loc_title_edittext.setText(f.subject);
            mLocEt.setText(f.address);
            mGetEt.setText(f.myGain);
            mProcessEt.setText(f.process);
            for (int i = 0; i < f.photos.length; i++) {
                onAddPic(f.photos[i].relativePath);
            }
        }

        // Read once here; the address picker below gets its city.
        location = App.self.location;

        mLocEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(act, AdressSelectActivity.class);
                i.putExtra("city", location.city);
                act.startActivityForResult(i, REQUEST_CODE_ADRESS);
            }
        });

        // The add tile is built from the same item layout as photo tiles but with its delete icon
        // hidden.
        addPic = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_pic2, mFlowLayout, false);
        FlowLayout.LayoutParams lp = (FlowLayout.LayoutParams) addPic.getLayoutParams();
        margen = DensityUtils.dp2px(getApplicationContext(), 15);
        // Example: a 1080px screen at density 3 gives margen 45, width (1080 - 45) / 4 = 258 and
        // height 258 - 45 = 213.
        lp.width = (ScreenUtils.getScreenWidth(getApplicationContext()) - margen) / 4;
        lp.height = lp.width - margen;
        ((SimpleDraweeView)addPic.findViewById(R.id.item_pic)).setImageURI(Uri.parse("res://com.elriren.client/" + R.drawable.add_pic));
        addPic.findViewById(R.id.item_del).setVisibility(View.GONE);
        // Added after the prefilled photos, so tiles for later photos are appended behind this
        // one.
        mFlowLayout.addView(addPic);
        addPic.setOnClickListener(onAdd);
    }

    /**
     * Opens the editor for f; the FishCircle travels as a Serializable extra under F_TAG.
     */
    public static void toUpDateNoteActivity(Activity act, FishCircle f) {
        Intent i = new Intent(act,UpDateNoteActivity.class);
        i.putExtra(F_TAG,f);
        act.startActivity(i);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Hides the calendar container and bottom bar and shows a NotesFragment for the current user
     * and the given day, formatted as yyyy-MM-dd HH:mm:ss.
     */
    private void toNoteList(CalendarDay date) {
        findViewById(R.id.ca_container).setVisibility(View.GONE);
        findViewById(R.id.bottom).setVisibility(View.GONE);
        NotesFragment f = NotesFragment.newInstance(App.self.user.id,new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date.getDate()));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.common_fragment_container,f);
        ft.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comm_txt_btn_right:
                // Title and address must be non-empty; gain and process text may be empty.
                if (TextUtils.isEmpty(loc_title_edittext.getText().toString())) {
                    Toast.makeText(this, R.string.title_not_empty, Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(mLocEt.getText().toString())) {
                    Toast.makeText(this, R.string.adress_not_empty, Toast.LENGTH_LONG).show();
                    return;
                }
                // The Callable does the uploads and the journal request; its Result is passed to
                // the CallBack below.
                new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
                    @Override
                    public Result<Integer> call() throws Exception {
                        StringBuffer sb = new StringBuffer();
                        // Same cache folder the postprocessor in onAddPic writes resized copies
                        // to.
                        String path = UpDateNoteActivity.this.getCacheDir().getAbsolutePath() + "/fish/";
                        new File(path).mkdir();
                        // Ids are appended in imgs order, so the sent id list follows the tile
                        // order.
                        for (String s : imgs) {
                            if (s.contains("http")) {
                                // already uploaded: reuse the photo id of the existing entry
                                for (int i = 0; i < f.photos.length; i ++) {
                                    // s was taken from a relativePath in onCreate, so it matches
                                    // its own photo and every matching photo adds its id.
                                    if (f.photos[i].relativePath.endsWith(s)) {
                                        sb.append(f.photos[i].id);
                                        sb.append(";");
                                    }
                                }
                                continue;
                            }
                            // Same file name the postprocessor builds from the original path, so
                            // an existing file means Fresco already saved a resized copy.
                            String filePath = path + MD5Util.getMD5String(s) + JPEG_FILE_SUFFIX;
                            File f = new File(filePath);
                            boolean isCache;
                            // When the cached copy exists it is uploaded in place of the original
                            // file.
                            if (isCache = f.exists()) {
                                s = filePath;
                            }
                            Result<UploadResult> ur = UserData.upload(s, "");

                            // Cached copies are deleted in onDestroy.
                            if (isCache) {
                                dels.add(s);
                            }
                            if (ur.isOk()) {
                                sb.append(ur.data.id);
                                sb.append(";");
                            }
                            else {
                                Result<Integer> res = new Result<Integer>();
                                res.message = getResources().getString(R.string.http_err);
                                res.code = "666";
                                return res;
                            }
                        }

                        // Drops the trailing separator, e.g. "12;34;" becomes "12;34"; with no
                        // photos the string stays empty.
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        // No note to update means a new journal; isOpen is sent as "1" for public
                        // and "0" for private.
                        if (f == null) {
                            return NotesData.createJournal(loc_title_edittext.getText().toString(), isOpen ? "1" : "0", mLocEt.getText().toString().trim(),
                                    mGetEt.getText().toString().trim(), mProcessEt.getText().toString().trim(), sb.toString(), date);
                        }
                        return NotesData.updateJournal(loc_title_edittext.getText().toString(),isOpen?"1":"0" , mLocEt.getText().toString().trim(),
                                mGetEt.getText().toString().trim(), mProcessEt.getText().toString().toString(), sb.toString(), date, f.id);
                    }
                }, new CallBack<Result<Integer>>() {
                    @Override
                    public void run(Result<Integer> integerResult) {
                        // Success shows a toast and closes the screen; a failed result shows its
                        // message; a null result shows nothing.
                        if (integerResult != null && integerResult.isOk()) {
                            Toast.makeText(act, R.string.update_success, Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (integerResult != null) {
                            Toast.makeText(act, integerResult.message, Toast.LENGTH_SHORT).show();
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
     * Note visibility, public by default; only onChoose changes it, after the visibility popup.
     */
    boolean isOpen = true;

    /**
     * Clears isSelectPrivate before showing the popup so the next onChoose sets visibility.
     */
    private View.OnClickListener isPrivate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyBoard(act);
            isSelectPrivate = false;
            mMenuPopPrivate = new MenuPopPrivate(UpDateNoteActivity.this);
            mMenuPopPrivate.showAtLocation(v, Gravity.CENTER, 0, 0);
            mMenuPopPrivate.setOnMenuChooseListener(UpDateNoteActivity.this);
        }
    };

    private View.OnClickListener onAdd = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideKeyBoard(act);
            // Resets the flag in case the visibility popup was closed without a choice.
            isSelectPrivate = true;
            if (imgs.size() < IMG_MAX) {
                // A popup still showing is dismissed before a new one replaces it.
                if (mMenuPop != null && mMenuPop.isShowing()) {
                    mMenuPop.dismiss();
                }
                mMenuPop = new MenuPop(UpDateNoteActivity.this);
                mMenuPop.showAtLocation(view, Gravity.CENTER, 0, 0);
                mMenuPop.setOnMenuChooseListener(UpDateNoteActivity.this);
            }
        }
    };

    @Override
    public void onChoose(int choice) {
        if (R.id.take_pic == choice) {
            if (isSelectPrivate) {
                getImageFromCamera(act);
            }else {
                isSelectPrivate = true;
                is_select_txt.setText(getResources().getString(R.string.private_his));
                isOpen = false;
            }
        } else if (R.id.choose_album == choice) {
            if (isSelectPrivate) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
            }else {
                isSelectPrivate = true;
                is_select_txt.setText(getResources().getString(R.string.public_his));
                isOpen = true;
            }
        }
    }

    String mCurrentPhotoPath;

    private String getAlbumName() {
        return "fish";
    }

    /**
     * Returns the "fish" album folder on external storage, or null when storage is not mounted or
     * the folder cannot be made.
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
                // mkdirs also returns false when the folder already exists, so failure is judged
                // by exists().
                if (! storageDir.mkdirs()) {
                    if (! storageDir.exists()){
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

    /**
     * Name is IMG_ + yyyyMMdd_HHmmss + "_", then a random part added by createTempFile, then .jpg;
     * with a null folder createTempFile uses the system temp directory.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        File albumF = getAlbumDir();
        File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
        return imageF;
    }

    private File setUpPhotoFile() throws IOException {
        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();
        return f;
    }

    /**
     * If the file cannot be made, the camera is still launched without EXTRA_OUTPUT and
     * mCurrentPhotoPath is null, so its result adds no photo.
     */
    public void getImageFromCamera(Activity a) {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File f;

            try {
                f = setUpPhotoFile();
                mCurrentPhotoPath = f.getAbsolutePath();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
            } catch (IOException e) {
                e.printStackTrace();
                mCurrentPhotoPath = null;
            }
            a.startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
        } else {
            Toast.makeText(a.getApplicationContext(),
                    R.string.sd_err, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled here; of the others only a cancelled date request reacts.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                if (data == null) {
                    Toast.makeText(this, R.string.take_photo_err, Toast.LENGTH_LONG).show();
                    return;
                }
                Uri selectedImage = data.getData();
                if (selectedImage == null) {
                    Toast.makeText(this, R.string.take_photo_err, Toast.LENGTH_LONG).show();
                    return;
                }
                // Resolves the picked content URI to a file path through the DATA column, since
                // onAddPic and the upload work with file paths.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = managedQuery(selectedImage, filePathColumn, null, null, null);
                String imagePath = null;

                if (cursor != null) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    imagePath = cursor.getString(column_index);
                    try {
                        // The cursor comes from managedQuery; it is closed here only before Ice
                        // Cream Sandwich, and a failure to parse the SDK string is logged.
                        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "error:" + e);
                    }
                }
                Log.e(TAG, "imagePath = " + imagePath);
                if (imagePath != null) {
                    onAddPic(imagePath);
                }
            } else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
                // The camera wrote into the file made by setUpPhotoFile, so its path is added.
                if (mCurrentPhotoPath != null) {
                    onAddPic(mCurrentPhotoPath);
                }
            }else if (REQUEST_CODE_DATE==requestCode){

            }else if (requestCode == REQUEST_CODE_ADRESS){
                // The address picker returns the chosen address in the "result" extra.
                Bundle bundle = data.getExtras();
                String address = bundle.getString("result");
                mLocEt.setText(address);
                Log.i(TAG,address);
            }
        }else {
            // A cancelled date request closes this screen.
            if (REQUEST_CODE_DATE==requestCode){
                finish();
            }
        }
    }

    /**
     * Cached resized copies that were uploaded; onDestroy deletes each one.
     */
    ArrayList<String> dels = new ArrayList<>();

    /**
     * Adds a tile for s unless it is already in imgs; URLs load as square requests at tile width,
     * file paths load with auto-rotation, a 1080x720 resize and the caching postprocessor.
     */
    private void onAddPic(String s) {
        // Duplicates are refused with a toast, so each path appears once in imgs and removal by
        // value takes the right entry.
        if (imgs.contains(s)) {
            Toast.makeText(act, "此图片已存在", Toast.LENGTH_SHORT).show();
            return;
        }
        imgs.add(s);
        // Kept final for the anonymous classes; nothing below reads it.
        final int count = imgs.size();
        final View added = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_pic2, mFlowLayout, false);
        FlowLayout.LayoutParams lp = (FlowLayout.LayoutParams) added.getLayoutParams();
        lp.width = (ScreenUtils.getScreenWidth(getApplicationContext()) - margen) / 4;
        lp.height = lp.width - margen;
        final String path = s;
        SimpleDraweeView pic = (SimpleDraweeView) added.findViewById(R.id.item_pic);
        if (s.startsWith("http")) {
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(s))
                    .setResizeOptions(new ResizeOptions(lp.width, lp.width))
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(pic.getController())
                    .build();
            pic.setController(controller);
        }
        else {
            // caches the decoded bitmap so the upload can use the resized copy
            BasePostprocessor basePostprocessor = new BasePostprocessor() {
                @Override
                public void process(Bitmap bitmap) {
                    // Builds the same MD5-of-path name the save routine looks for, so the upload
                    // finds this copy.
                    String cacheDir = UpDateNoteActivity.this.getCacheDir().getAbsolutePath() + "/fish/";
                    new File(cacheDir).mkdir();
                    String filePath = cacheDir + MD5Util.getMD5String(path) + JPEG_FILE_SUFFIX;
                    // Also writes a copy into a folder on external storage and registers it with
                    // the media store.
                    UpDateNoteActivity.saveImageToGallery(UpDateNoteActivity.this,bitmap,filePath);
                    ViewUtils.saveImage(bitmap, filePath);
                }

                @Override
                public String getName() {
                    return "redMeshPostprocessor";
                }
            };
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + s))
                    .setPostprocessor(basePostprocessor)
                    .setAutoRotateEnabled(true)     //是否自动旋转
                    .setResizeOptions(new ResizeOptions(1080, 720))
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(pic.getController())
                    .build();
            pic.setController(controller);
        }
        // Tag chain for removal: the picture holds its tile, and the tile holds its path in imgs.
        View del = added.findViewById(R.id.item_pic);
        added.setTag(path);
        del.setTag(added);
        del.setOnClickListener(mDelPic);
        mFlowLayout.addView(added);
    }

    /**
     * Removes the tapped picture's tile and its path, which lets the add tile open again below
     * nine photos.
     */
    private View.OnClickListener mDelPic = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            View v = (View) view.getTag();
            mFlowLayout.removeView(v);
            imgs.remove(v.getTag());
        }
    };

    /**
     * Dismisses the photo popup and alert, and deletes the cached copies listed in dels.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMenuPop != null && mMenuPop.isShowing()) {
            mMenuPop.dismiss();
        }
        for (String s : dels) {
            new File(s).delete();
        }
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Writes bmp as a quality-100 JPEG named by the current millis into a folder on the external
     * storage root, inserts it into the media store and broadcasts a media scan; path is only
     * printed, and write errors are printed and do not stop the later steps.
     */
    public static void saveImageToGallery(Context context, Bitmap bmp, String path) {
        System.out.println("this    "+path);
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "Boohee");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + JPEG_FILE_SUFFIX;
        File file = new File(appDir, fileName);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 最后通知图库更新
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        scannerIntent.setData(uri);
        context.sendBroadcast(scannerIntent);
    }
}
