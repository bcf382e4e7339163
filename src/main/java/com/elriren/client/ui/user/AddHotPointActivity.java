/*
 * Screen for creating a hotspot record: the user fills in title, tool, fish type and catch fields,
 * picks a type and a location, attaches up to nine photos, then submits. Coordinates and city
 * arrive as intent extras, and a background reverse-geocode replaces the default myCity sent at
 * submit. Local photos pass through a Fresco postprocessor that writes a resized copy into the
 * cache; at submit those copies are uploaded instead of the originals and queued in dels for
 * deletion in onDestroy. One onChoose listener serves both the photo-source menu and the
 * visibility menu, and isSelectPrivate tells them apart.
 */
package com.elriren.client.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import cn.flynn.widget.FlowLayout;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.reflect.TypeToken;
import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.adapter.HotTypeAdapter;
import com.elriren.client.bean.HotType;
import com.elriren.client.bean.UploadResult;
import com.elriren.client.data.BaseEntry;
import com.elriren.client.data.FindData;
import com.elriren.client.data.UserData;
import com.elriren.client.utils.BaseAlbumDirFactory;
import com.elriren.client.utils.DensityUtils;
import com.elriren.client.utils.FilterWords;
import com.elriren.client.utils.FroyoAlbumDirFactory;
import com.elriren.client.utils.MD5Util;
import com.elriren.client.utils.ScreenUtils;
import com.elriren.client.utils.ViewUtils;
import com.elriren.client.widget.MenuPop;
import com.elriren.client.widget.MenuPopPrivate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

public class AddHotPointActivity extends BaseActivity implements View.OnClickListener, MenuPop.OnMenuChooseListener {

	private static final String TAG = "GPS";
	private static final String ZOOM = "zoom";
	/**
	 * Request codes routed in onActivityResult; only results with RESULT_OK are handled, and the
	 * type and address codes read their values from the returned intent's extras.
	 */
	public static final int REQUEST_CODE_CAPTURE_CAMEIA = 104;
	public static final int REQUEST_CODE_PICK_IMAGE = 103;
	public static final int REQUEST_CODE_HTYPE = 101;
	public static final int REQUEST_CODE_ADRESS = 105;


	EditText mTitle, mTool, mFishType, mGet;
	TextView mTime, mHotType, mLoc, is_select_txt;
	/**
	 * Kept opposite to each other by onChoose and set to public in onCreate; only mPublic is sent
	 * at submit, as "1" or "0".
	 */
	boolean mPublic, mPrivate;

	FlowLayout mFlowLayout;
	View addPic;

	HotType hotType;
	/**
	 * 15dp converted to pixels; it is subtracted from the screen width before splitting it into
	 * four tiles and again from the tile height.
	 */
	int margen;

	MenuPop mMenuPop;
	MenuPopPrivate mMenuPopPrivate;
	/**
	 * True means the next onChoose call answers the photo-source menu; false means it answers the
	 * visibility menu opened from is_select_txt.
	 */
	boolean isSelectPrivate = true;
	/**
	 * Chosen pictures as local file paths or http URLs; the exact string is the duplicate key, the
	 * tag used for deletion and the input to the MD5 cache file name.
	 */
	ArrayList<String> imgs = new ArrayList<String>();
	/**
	 * Captured once at creation, so the time field shows when the screen opened and that text is
	 * what gets submitted.
	 */
	Date date = new Date();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_hot_point);
		setImmerseLayout();//状态栏颜色
		// On KitKat and above the spacer view is given the status bar's height so the content
		// starts below the immersive status bar.
		ztlview =  findViewById(R.id.ztlview);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,getStatusBarHeight());
			ztlview.setLayoutParams(layoutParams);
		}
		findViewById(R.id.comm_btn_left).setOnClickListener(this);
		TextView textView = (TextView) findViewById(R.id.comm_txt_title);
		textView.setText(R.string.save_hot);

		textView = (TextView) findViewById(R.id.comm_txt_btn_right);
		textView.setVisibility(View.VISIBLE);
		textView.setText(getResources().getString(R.string.delivery));
		textView.setOnClickListener(this);

		// flowlayout
		mFlowLayout = (FlowLayout) findViewById(R.id.photos);
		is_select_txt = (TextView) findViewById(R.id.is_select_txt);
		addPic = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_pic2, mFlowLayout, false);
		FlowLayout.LayoutParams lp = (FlowLayout.LayoutParams) addPic.getLayoutParams();
		margen = DensityUtils.dp2px(getApplicationContext(), 5 * 3);
		// Example: a 1080 px wide screen at 3x density gives margen 45, width (1080 - 45) / 4 =
		// 258 after integer division, height 258 - 45 = 213.
		lp.width = (ScreenUtils.getScreenWidth(getApplicationContext()) - margen) / 4;
		lp.height = lp.width - margen;
		SimpleDraweeView pic = (SimpleDraweeView) addPic.findViewById(R.id.item_pic);
		pic.setImageURI(Uri.parse("res://com.elriren.client/" + R.drawable.add_pic));
		addPic.findViewById(R.id.item_del).setVisibility(View.GONE);
		// The add tile is added first, so every picture added later in onAddPic is appended after
		// it.
		mFlowLayout.addView(addPic);
		addPic.setOnClickListener(onAdd);
		findViewById(R.id.is_select_txt).setOnClickListener(isPrivate);

		//item

		mTime = (TextView) findViewById(R.id.time_edite_view);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sdf.format(date);
		mTime.setText(time);

		mHotType = (TextView) findViewById(R.id.hot_type_edite_view);
		mHotType.setOnClickListener(this);

		mLoc = (TextView) findViewById(R.id.loc_text_view);
		mLoc.setOnClickListener(this);

		if(getIntent() !=null){
			// Missing extras leave lat and lon at 0 and city null; the label shows "lat,lon", the
			// same form the address result is parsed from.
			lat = getIntent().getDoubleExtra("lat",0);
			lon = getIntent().getDoubleExtra("lon" ,0);
			city = getIntent().getStringExtra("city");
		}
		mLoc.setText(lat+","+lon);
		// getFromLocation blocks, so it runs on its own thread with a 200 radius; any failure is
		// swallowed and myCity keeps its default, and a submit made before the lookup ends sends
		// that default too.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lat, lon), 200, GeocodeSearch.AMAP);
					GeocodeSearch search = new GeocodeSearch(act);
					RegeocodeAddress resultB = search.getFromLocation(query);
					myCity = resultB.getCity();
				} catch (Exception e) {

				}
			}
		});
		thread.start();

		mTitle = (EditText) findViewById(R.id.title_edite_view);
		FilterWords.setProhibitEmoji(mTitle,this);

		mTool = (EditText) findViewById(R.id.tool_edite_view);
		FilterWords.setProhibitEmoji(mTool,this);

		mFishType = (EditText) findViewById(R.id.fish_type_edite_view);
		FilterWords.setProhibitEmoji(mFishType,this);

		mGet = (EditText) findViewById(R.id.get_edite_view);
		FilterWords.setProhibitEmoji(mGet,this);
		mPublic = true;
		mPrivate = false;

		try {
			// 因为之前已经存入中文， 这里打开文件要设置编码。
			InputStream is = getAssets().open("reservori");
			// available() is taken as the full asset size and one read fills the buffer; the JSON
			// becomes the initial HotType shown in the type field.
			int lenght = is.available();// 获得文件中文本长度

			byte[] buffer = new byte[lenght];
			is.read(buffer);
			is.close();

			String json = new String(buffer, "utf-8");
			hotType = BaseEntry.gson.fromJson(json, new TypeToken<HotType>(){}.getType());
			mHotType.setText(HotTypeAdapter.getHotType(AddHotPointActivity.this,hotType));
		} catch (Exception e) {
			e.printStackTrace();
		}
		EventBus.getDefault().post("xxx");
	}

	private View.OnClickListener onAdd = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hideKeyBoard(act);
			// At IMG_MAX pictures the add tile stays visible but the click does nothing.
			if (imgs.size() < IMG_MAX) {
				if (mMenuPop != null && mMenuPop.isShowing())
					mMenuPop.dismiss();
				// Set again, as a visibility menu closed without a choice leaves it cleared.
				isSelectPrivate = true;
				mMenuPop = new MenuPop(AddHotPointActivity.this);
				mMenuPop.showAtLocation(v, Gravity.CENTER, 0, 0);
				mMenuPop.setOnMenuChooseListener(AddHotPointActivity.this);
			}
		}
	};

	private View.OnClickListener isPrivate = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hideKeyBoard(act);
			// Cleared so that the shared onChoose callback treats the coming choice as public or
			// private rather than camera or album.
			isSelectPrivate = false;
			mMenuPopPrivate = new MenuPopPrivate(AddHotPointActivity.this);
			mMenuPopPrivate.showAtLocation(v, Gravity.CENTER, 0, 0);
			mMenuPopPrivate.setOnMenuChooseListener(AddHotPointActivity.this);
		}
	};

	/**
	 * 添加图片界面删除图片
	 */
	private View.OnClickListener mDelPic = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tags form a chain: the clicked picture view holds its tile, and the tile holds its
			// path; removing by that object drops the first equal string from imgs.
			View view = (View) v.getTag();
			mFlowLayout.removeView(view);
			imgs.remove(view.getTag());
		}
	};

	private double lat;
	private double lon;
	String myCity = "北京市";
	private String city = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.hot_type_edite_view:

				Intent intent = new Intent(act, HotTypeActivity.class);
				intent.putExtra("addHot", "addHot");
				act.startActivityForResult(intent, REQUEST_CODE_HTYPE);
				break;

			case R.id.loc_text_view:

				Intent intentAdress = new Intent(act, AdressSelectActivity.class);
				intentAdress.putExtra("city", city);
				intentAdress.putExtra("ishot", "yes");
				act.startActivityForResult(intentAdress, REQUEST_CODE_ADRESS);
				break;
			case R.id.comm_btn_left:
				finish();
				break;
			case R.id.comm_txt_btn_right:

				// The three required fields are checked in order, and the first empty one shows
				// its message and stops the submit; mGet may be left empty.
				if (TextUtils.isEmpty(mTitle.getText().toString())) {
					Toast.makeText(AddHotPointActivity.this,
							R.string.txt_hot_title, Toast.LENGTH_LONG).show();
					return;
				}
				if (TextUtils.isEmpty(mTool.getText().toString())) {
					Toast.makeText(AddHotPointActivity.this,
							R.string.add_theod, Toast.LENGTH_LONG).show();
					return;
				}

				if (TextUtils.isEmpty(mFishType.getText().toString())) {
					Toast.makeText(AddHotPointActivity.this,
							R.string.txt_hot_get, Toast.LENGTH_LONG).show();
					return;
				}

				// The Callable uploads every picture and then saves the record; its Result goes to
				// the CallBack below, with R.string.http_connection as the dialog text.
				new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
					@Override
					public Result<Integer> call() throws Exception {
						StringBuffer sb = new StringBuffer();

						String dir = getCacheDir().getAbsolutePath() + "/fish/";
						new File(dir).mkdir();

						// For a local picture the postprocessor has already written dir +
						// MD5(path) + ".jpg"; when that file exists it is uploaded instead and
						// remembered in dels.
						for (String p : imgs) {
							String tmp = dir + MD5Util.getMD5String(p) + ".jpg";
							boolean sd_flag = false;
							if (new File(tmp).exists()) {
								p = tmp;
								sd_flag = true;
							}
							Result<UploadResult> result = UserData.upload(p, "");
							if (sd_flag) {
								dels.add(p);
							}
							// The first failed upload stops the loop and returns code "666" with
							// the http_err message, so later pictures are not uploaded and the
							// record is not saved.
							if (result.isOk()) {
								sb.append(result.data.id);
								sb.append(";");
							} else {
								Result<Integer> rs = new Result<>();
								rs.message = getResources().getString(R.string.http_err);
								rs.code = "666";
								return rs;
							}
						}

						// Drops the trailing separator: ids 12 and 34 build "12;34;" and become
						// "12;34"; with no pictures the string stays empty.
						if (sb.length() > 0)
							sb.deleteCharAt(sb.length() - 1);

						Result<Integer> rs = FindData.saveOrUpdateHotspot(lat, lon,
								mTitle.getText().toString(), mTime.getText().toString(),
								mTool.getText().toString(), mFishType.getText().toString(),
								hotType.id, mGet.getText().toString(), mPublic ? "1" : "0", sb.toString(), myCity);

						return rs;
					}
				}, new CallBack<Result<Integer>>() {
					@Override
					public void run(Result<Integer> result) {
						// A null result shows the generic http_err message; success sets RESULT_OK
						// for the caller and closes the screen.
						if (result == null || !result.isOk()) {
							Toast.makeText(act, result != null ? result.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(act, R.string.save_ok, Toast.LENGTH_SHORT).show();
							AddHotPointActivity.this.setResult(RESULT_OK);
							finish();
						}
					}
				}, R.string.http_connection);

				break;
			default:
				break;
		}

	}

	@Override
	public void onChoose(int which) {

		// take_pic means "camera" for the photo menu and "private" for the visibility menu;
		// choose_album means "album" or "public". Each visibility branch sets isSelectPrivate back
		// to true.
		if (R.id.take_pic == which) {
			if (isSelectPrivate) {
				getImageFromCamera(act);
			} else {
				isSelectPrivate = true;
				is_select_txt.setText(getResources().getString(R.string.private_his));
				mPublic = false;
				mPrivate = true;
			}
		} else if (R.id.choose_album == which) {
			if (isSelectPrivate) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
			} else {
				isSelectPrivate = true;
				is_select_txt.setText(getResources().getString(R.string.public_his));
				mPublic = true;
				mPrivate = false;
			}
		}
	}

	private String mCurrentPhotoPath;

	/**
	 * Returns null when external storage is not mounted or when the directory neither could be
	 * created nor already exists; mkdirs returns false for an existing directory, hence the exists
	 * check.
	 */
	private File getAlbumDir() {
		File storageDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				storageDir = new FroyoAlbumDirFactory()
						.getAlbumStorageDir(getAlbumName());
			} else {
				storageDir = new BaseAlbumDirFactory()
						.getAlbumStorageDir(getAlbumName());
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
			Log.v(this.getString(R.string.app_name),
					"External storage is not mounted READ/WRITE.");
		}
		return storageDir;
	}

	private File createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		// The name is "IMG_" plus a yyyyMMdd_HHmmss stamp and "_"; createTempFile adds random
		// digits and ".jpg", and with a null directory it uses the default temp directory.
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		File albumF = getAlbumDir();
		return File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
	}

	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";

	private File setUpPhotoFile() throws IOException {
		File f = createImageFile();
		mCurrentPhotoPath = f.getAbsolutePath();
		return f;
	}

	/**
	 * If the file cannot be created, mCurrentPhotoPath is cleared and the camera still opens
	 * without EXTRA_OUTPUT, so onActivityResult adds nothing for that shot.
	 */
	public void getImageFromCamera(Activity act) {
		String state = Environment.getExternalStorageState();
		// Without mounted external storage no camera intent is sent; only the sd_err toast shows.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");

			try {
				File f = setUpPhotoFile();
				mCurrentPhotoPath = f.getAbsolutePath();
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(f));
			} catch (IOException e) {
				e.printStackTrace();
				mCurrentPhotoPath = null;
			}
			act.startActivityForResult(getImageByCamera,
					REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			Toast.makeText(act.getApplicationContext(),
					R.string.sd_err, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * 获取保存图片的目录名
	 *
	 * @return
	 */
	private String getAlbumName() {
		return "fish";
	}

	/**
	 * Cache copies that were uploaded at submit; onDestroy deletes each one.
	 */
	ArrayList<String> dels = new ArrayList<String>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_PICK_IMAGE) {
				if (data == null) {
					Toast.makeText(this, R.string.take_photo_err,
							Toast.LENGTH_LONG).show();
					return;
				}
				Uri selectedImage = data.getData();
				if (selectedImage == null) {
					Toast.makeText(this, R.string.take_photo_err,
							Toast.LENGTH_LONG).show();
					return;
				}
				// The DATA column of the returned content URI gives the file path; only the first
				// row is read.
				String[] filePathColumn = {MediaStore.Images.Media.DATA};
				Cursor cursor = managedQuery(selectedImage, filePathColumn,
						null, null, null);
				String imagePath = null;
				if (cursor != null) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					imagePath = cursor.getString(column_index);
					// The cursor comes from managedQuery, so it is closed here only before Ice
					// Cream Sandwich; on later versions it is left to the activity that manages
					// it.
					try {
						int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
						if (sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							cursor.close();
						}
					} catch (Exception e) {
						Log.e(TAG, "error:" + e);
					}
				}
				Log.e(TAG, "imagePath = " + imagePath);
				if (imagePath != null)
					onAddPic(imagePath);
			} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
				// The camera wrote to the file prepared in getImageFromCamera, so that stored path
				// is added, not anything from data.
				if (mCurrentPhotoPath != null)
					onAddPic(mCurrentPhotoPath);
			} else if (REQUEST_CODE_HTYPE == requestCode) {
				// The chosen type arrives as the serializable "data_one" extra; the label changes
				// only when it is non-null.
				hotType = (HotType) data.getSerializableExtra("data_one");
				if (hotType != null) {
					mHotType.setText(HotTypeAdapter.getHotType(AddHotPointActivity.this,hotType));
				}
			} else if (requestCode == REQUEST_CODE_ADRESS) {
				// The result is "lat,lon": for example "39.9,116.4" gives lat 39.9 and lon 116.4,
				// and the text is shown unchanged.
				String result = data.getExtras().getString("result");
				String[] bb = result.split(",");
				lat = Double.parseDouble(bb[0]);
				lon = Double.parseDouble(bb[1]);
				mLoc.setText(result);
				Log.i(TAG,result);
			}
		}
	}

	private void onAddPic(String p) {
		// Duplicates are matched by exact path string, so the same image reached through two
		// different paths is added twice.
		if (imgs.contains(p)) {
			Toast.makeText(act, "此图片已存在", Toast.LENGTH_SHORT).show();
			return;
		}
		imgs.add(p);

		View convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_pic2, mFlowLayout, false);
		FlowLayout.LayoutParams lp = (FlowLayout.LayoutParams) convertView.getLayoutParams();
		// Same size rule as the add tile in onCreate, so all tiles line up in the flow layout.
		lp.width = (ScreenUtils.getScreenWidth(getApplicationContext()) - margen) / 4;
		lp.height = lp.width - margen;


		SimpleDraweeView pic = (SimpleDraweeView) convertView.findViewById(R.id.item_pic);
		// Remote images are only displayed, decoded at a square size of the tile width; no cache
		// copy is written for them.
		if (p.startsWith("http")) {
			ImageRequest request = ImageRequestBuilder
					.newBuilderWithSource(Uri.parse(p))
					.setResizeOptions(new ResizeOptions(lp.width, lp.width))
					.build();
			PipelineDraweeController controller = (PipelineDraweeController)
					Fresco.newDraweeControllerBuilder()
							.setImageRequest(request)
							.setOldController(pic.getController())
							.build();
			pic.setController(controller);
		} else {
			final String path = p;
			// 解码后把图片保存到缓存目录和相册
			BasePostprocessor redMeshPostprocessor = new BasePostprocessor() {

				// Runs on the decoded bitmap, already auto-rotated and downsampled toward
				// 1080x720, and writes it to the gallery and to the cache file whose name submit
				// looks up through the same MD5 of the path.
				@Override
				public void process(Bitmap bitmapSrc) {

					String dir = getCacheDir().getAbsolutePath() + "/fish/";
					new File(dir).mkdir();
					String f = dir + MD5Util.getMD5String(path) + ".jpg";

					saveImageToGallery(AddHotPointActivity.this, bitmapSrc, f);

					ViewUtils.saveImage(bitmapSrc, f);
				}

				@Override
				public String getName() {
					return "redMeshPostprocessor";
				}
			};
			ImageRequest request = ImageRequestBuilder .newBuilderWithSource(Uri.parse("file://" + path))
					.setPostprocessor(redMeshPostprocessor) // redMeshPostprocessor 处理该图片
					.setAutoRotateEnabled(true) // 同时 设置看自动旋转
					.setResizeOptions(new ResizeOptions(1080, 720)) // 设置 大小
					.build();
			PipelineDraweeController controller = (PipelineDraweeController)
					Fresco.newDraweeControllerBuilder()
							.setImageRequest(request)
							.setOldController(pic.getController())
							.build();
			pic.setController(controller);
		}

		View btn = convertView.findViewById(R.id.item_pic);
		// The path on the tile and the tile on the picture view are what mDelPic reads to remove
		// both the view and the imgs entry.
		convertView.setTag(p);// 用于删除使用
		btn.setTag(convertView);// 删除
		btn.setOnClickListener(mDelPic);
		mFlowLayout.addView(convertView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != mMenuPop && mMenuPop.isShowing())
			mMenuPop.dismiss();
		if (null != mMenuPopPrivate && mMenuPopPrivate.isShowing())
			mMenuPopPrivate.dismiss();
		for (String p : dels) {
			new File(p).delete();
		}
	}

	/**
	 * Writes bmp as JPEG at quality 100 into a folder on external storage named by the current
	 * milliseconds, inserts that file into MediaStore, and broadcasts a media scan for it. The
	 * path argument is only printed, and write errors are printed while the later steps still run.
	 */
	public static void saveImageToGallery(Context context, Bitmap bmp,
										  String path) {
		System.out.println("this    " + path);
		// 首先保存图片
		File appDir = new File(Environment.getExternalStorageDirectory(),
				"Boohee");
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		String fileName = System.currentTimeMillis() + ".jpg";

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
		// 其次通知相册更新
		try {
			MediaStore.Images.Media.insertImage(context.getContentResolver(),
					file.getAbsolutePath(), fileName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

		Uri uri = Uri.fromFile(file);

		intent.setData(uri);
		context.sendBroadcast(intent);
	}

	/**
	 * Checked only in onAdd before the menu opens, so it limits how many pictures can be added.
	 */
	private static final int IMG_MAX = 9;

	// ztlview
	private View ztlview;
}
