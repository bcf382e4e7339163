/*
 * Collects camera photos in a grid, shows the local weather, then uploads the photos and creates a
 * journal entry with the typed description. Each capture writes to a new file whose path waits in
 * mCurrentPhotoPath until onActivityResult. That method shrinks the file in place and appends its
 * path and a bitmap to photoPaths and bmp, the parallel lists that GridAdapter draws. The first
 * location callback starts one weather load; later callbacks only update the coordinates. Submit
 * uploads the paths one at a time, joins the returned ids and passes them to createJournal, which
 * clears the paths and closes the screen on success.
 */
package com.elriren.client.ui.workmodle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;
import cn.flynn.widget.AlertDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.elriren.client.App;
import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.bean.GpsLoction;
import com.elriren.client.bean.UploadResult;
import com.elriren.client.bean.Weather;
import com.elriren.client.data.UserData;
import com.elriren.client.utils.BaseAlbumDirFactory;
import com.elriren.client.utils.Bimp;
import com.elriren.client.utils.DateUtil;
import com.elriren.client.utils.FroyoAlbumDirFactory;
import com.elriren.client.utils.MD5Util;
import com.elriren.client.utils.ViewUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Acts as its own click, grid-item and location listener; the location listener is registered in
 * onCreate and removed in onDestroy.
 */
public class TakePhotoActivity extends BaseActivity implements View.OnClickListener, App.OnLocationListener, AdapterView.OnItemClickListener {
	/**
	 * Grid of captured photos plus one trailing "add" tile; the photo at index i in bmp belongs to
	 * the path at the same index in photoPaths.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 视图容器

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		@Override
		public int getCount() {
			// One cell per photo plus the trailing add tile, so an empty list still shows the add
			// tile (count 1).
			return bmp.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private boolean shape;

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_gridview, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grid_image);
				holder.del = (ImageView) convertView.findViewById(R.id.item_del);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A recycled cell may be the add tile that nine photos hid.
			holder.image.setVisibility(View.VISIBLE);
			if (position == bmp.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.add_pic));
				holder.del.setVisibility(View.GONE);
				// With nine photos the add tile sits at position 9 and its image is hidden, so no
				// tile is shown to tap for a tenth.
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.del.setVisibility(View.VISIBLE);
				holder.image.setImageBitmap(bmp.get(position));
			}
			// Deleting removes the same index from photoPaths and bmp, keeping the two lists
			// aligned; the listener is rebound on every call because a recycled cell gets a new
			// position.
			holder.del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					photoPaths.remove(position);
					bmp.remove(position);
					adapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
			public ImageView del;
		}

		private int selectedPosition = -1;// 选中的位置

	}

	EditText mEditText;

	GridAdapter adapter;
	private GridView mGridView;
	private StringBuilder stringBuilder;
	SimpleDraweeView mWeather;
	String pic;
	View del;
	AlertDialog mAlertDialog;

	/**
	 * Thumbnails shown by the grid, appended in step with photoPaths.
	 */
	public List<Bitmap> bmp = new ArrayList<>();
	/**
	 * Paths of this screen's photos, in the order of bmp.
	 */
	public List<String> photoPaths = new ArrayList<>();// 存储拍摄照片的路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_photo);
		TextView tv = (TextView) findViewById(R.id.comm_txt_title);
		tv.setText(R.string.take_photo_up);

		findViewById(R.id.comm_btn_left).setOnClickListener(this);

		ImageView comm_btn_right = (ImageView) findViewById(R.id.comm_btn_right);

		mGridView = (GridView) findViewById(R.id.gridView);
		adapter = new GridAdapter(this);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(this);
		comm_btn_right.setImageResource(R.drawable.camera);
		comm_btn_right.setVisibility(View.GONE);
		comm_btn_right.setOnClickListener(this);
		// The item_del view from this screen's layout, hidden until setPic shows it.
		del = findViewById(R.id.item_del);
		del.setVisibility(View.GONE);
		del.setOnClickListener(this);

		findViewById(R.id.comm_btn_left).setOnClickListener(this);
		findViewById(R.id.photo_del).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		mEditText = (EditText) findViewById(R.id.desc_edite_view);
		// Each location fix calls onLocation until onDestroy unregisters this screen.
		App.self.regOnLocationListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 104 is handled, and both camera launchers use it; a cancelled capture
		// leaves the lists unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 104: {
				// mCurrentPhotoPath is null when the target file could not be created, and then
				// nothing is added.
				if (mCurrentPhotoPath != null) {
					try {
						// The file is shrunk before its path and bitmap are added, so an
						// IOException here adds neither.
						compressionImage(mCurrentPhotoPath);
						photoPaths.add(mCurrentPhotoPath);
						bmp.add(Bimp.revitionImageSize(mCurrentPhotoPath));
						adapter.notifyDataSetChanged();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			}
		}
	}

	private void loadData() {
		new AsyncDialog<Result<List<Weather>>>(act).runAsync(new Callable<Result<List<Weather>>>() {
			@Override
			public Result<List<Weather>> call() throws Exception {
				// city is written in call() and read back in the callback to pick the matching
				// forecast.
				String scity = App.self.reverseCity();
				// A trailing 市 is cut at its last occurrence, so "X市" becomes "X"; when the
				// character is first or absent, the name is used as is.
				if (scity.lastIndexOf("市") > 0) {
					city = scity.substring(0, scity.lastIndexOf("市"));
				} else {
					city = scity;
				}
				return UserData.getWeather(city);
			}
		}, new CallBack<Result<List<Weather>>>() {
			@Override
			public void run(Result<List<Weather>> result) {
				if (result != null && result.isOk()) {
					Weather w = null;
					try {
						// Prefers the entry whose city equals the cut name, else the first entry;
						// an empty or null list throws, which is caught and leaves weather and the
						// views untouched.
						for (Weather wr : result.data) {
							if (city.equals(wr.basic.city)) {
								w = wr;
								break;
							}
						}
						if (w == null) {
							w = result.data.get(0);
						}
						weather = w;
						setInfo();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (result != null) {
					Toast.makeText(act, result.message, Toast.LENGTH_SHORT).show();
				}
			}
		}, 0);
	}

	Weather weather;
	/**
	 * Set after the first location fix, so the weather is fetched once per screen.
	 */
	boolean loaddata = false;
	String city;

	/**
	 * Fills the weather and date views; any exception, such as a missing forecast day, stops
	 * filling at that point and is ignored.
	 */
	private void setInfo() {
		try {
			TextView temp = (TextView) findViewById(R.id.weather_degree);
			temp.setText(weather.now.tmp + "℃");
			temp = (TextView) findViewById(R.id.weather_tv);
			temp.setText(weather.daily_forecast[0].cond.txt_d);
			mWeather = (SimpleDraweeView) findViewById(R.id.weather_ico);
			// The icon resource is looked up by name from the day's condition code; getIdentifier
			// returns 0 when no such drawable exists.
			mWeather.setImageURI(Uri.parse("res://com.elriren.client/" + getResources().getIdentifier("weather_" + weather.daily_forecast[0].cond.code_d, "drawable", getPackageName())));
			temp = (TextView) findViewById(R.id.date);
			// day_of_week is indexed by DateUtil.getDayOfWeek() minus one.
			temp.setText(getResources().getStringArray(R.array.day_of_week)[DateUtil.getDayOfWeek() - 1] + " " + new SimpleDateFormat("yy/MM/dd").format(new Date()));
		} catch (Exception e) {
		}
	}

	/**
	 * Target file of the capture in progress, set before the camera starts and read in
	 * onActivityResult.
	 */
	private String mCurrentPhotoPath;

	private String getAlbumName() {
		return "fish";
	}

	/**
	 * Returns null both when the directory cannot be created and when external storage is not
	 * mounted.
	 */
	private File getAlbumDir() {
		File storageDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				storageDir = new FroyoAlbumDirFactory().getAlbumStorageDir(getAlbumName());
			} else {
				storageDir = new BaseAlbumDirFactory().getAlbumStorageDir(getAlbumName());
			}
			// mkdirs also returns false for a directory that already exists, so only a directory
			// that is still missing counts as failure.
			if (!storageDir.mkdirs()) {
				if (!storageDir.exists()) {
					Log.d("CameraSample", "failed to create directory");
					return null;
				}
			}
		} else {
			Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
		}
		return storageDir;
	}

	private static final String JPEG_FILE_SUFFIX = ".jpg";
	private static final String JPEG_FILE_PREFIX = "IMG_";

	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		File albumF = getAlbumDir();
		// createTempFile inserts a random part between prefix and suffix, keeping names unique
		// within the same second; with a null directory it uses the system temp directory.
		File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
		return imageF;
	}

	private File setUpPhotoFile() throws IOException {
		File f = createImageFile();
		// The path is recorded before the camera runs, because onActivityResult reads it.
		mCurrentPhotoPath = f.getAbsolutePath();
		return f;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_btn_left: {
			finish();
			break;
		}
		case R.id.comm_btn_right: {
			// Same capture flow as the add tile in onItemClick; if the file cannot be created, the
			// camera still starts without EXTRA_OUTPUT and mCurrentPhotoPath stays null.
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File f;
			try {
				f = setUpPhotoFile();
				mCurrentPhotoPath = f.getAbsolutePath();
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			} catch (IOException e) {
				e.printStackTrace();
				mCurrentPhotoPath = null;
			}
			act.startActivityForResult(takePictureIntent, 104);
			break;
		}
		// Falls through to item_del, so both clear pic and hide the delete view.
		case R.id.photo_del: {
		}
		case R.id.item_del: {
			pic = null;
			del.setVisibility(View.GONE);
			break;
		}
		case R.id.submit: {
			// With no photos, submit does nothing.
			if (photoPaths.size() > 0) {
				// Uploads start at the first path and continue one at a time, collecting ids afresh.
				stringBuilder = null;
				upload(0);
			}
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * Semicolon-joined upload ids passed to createJournal.
	 */
	String photoIds;

	/**
	 * Uploads photoPaths[index], then recurses to the next index from the callback, so only one request
	 * is ever in flight.
	 */
	public void upload(final int index) {
		new AsyncDialog<Result<UploadResult>>(act).runAsync(new Callable<Result<UploadResult>>() {
			@Override
			public Result<UploadResult> call() throws Exception {
				Log.i("TakePhotoActivity", "图片路径：" + photoPaths.get(index));
				return UserData.upload(photoPaths.get(index), mEditText.getText().toString().trim());
			}
		}, new CallBack<Result<UploadResult>>() {
			@Override
			public void run(Result<UploadResult> result) {
				// A null result ends the chain with no message; a failed one shows its message and
				// stops, leaving later photos unsent.
				if (result != null) {
					if (result.isOk()) {
						if (stringBuilder == null) {
							stringBuilder = new StringBuilder();
						}
						stringBuilder.append(result.data.id);
						stringBuilder.append(";");
						// After the last upload the journal is created with every id; photoPaths is
						// cleared only once it is, so a failure can be submitted again.
						if (index == photoPaths.size() - 1) {
							// Drops the trailing separator: ids 7 and 9 give "7;9;" and then
							// "7;9".
							photoIds = stringBuilder.toString().substring(0, stringBuilder.length() - 1);
							Log.i("TakePhotoActivity", stringBuilder.toString().substring(0, stringBuilder.length() - 1));
							// onClick also resets the builder before upload(0), so a retry
							// collects ids from empty.
							stringBuilder.delete(0, stringBuilder.length());
							createJournal();
						} else {
							upload(index + 1);
						}
					} else {
						Toast.makeText(act, result.message, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}, R.string.http_connection);
	}

	private void createJournal() {
		new AsyncDialog<Result<String>>(act).runAsync(new Callable<Result<String>>() {
			@Override
			public Result<String> call() throws Exception {
				// Sends the trimmed description together with the joined ids.
				return UserData.createJournal(mEditText.getText().toString().trim(), photoIds);
			}
		}, new CallBack<Result<String>>() {
			@Override
			public void run(Result<String> result) {
				if (result != null) {
					if (result.isOk()) {
						photoPaths.clear();
						finish();
					} else {
						// On failure photoPaths is kept, so the next submit uploads every photo
						// again.
						Toast.makeText(act, result.message, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}, R.string.http_connection);
	}

	/**
	 * Sets pic to the given path and shows the delete control.
	 */
	private void setPic(String mCurrentPhotoPath) {
		final String path = mCurrentPhotoPath;
		pic = mCurrentPhotoPath;
		del.setVisibility(View.VISIBLE);
		BasePostprocessor redMeshPostprocessor = new BasePostprocessor() {
			@Override
			public void process(Bitmap bmp) {
				// The copy goes to the cache dir's fish folder, named by the MD5 of the source
				// path, so one path always maps to one file name.
				String filePath = getCacheDir().getAbsolutePath() + "/fish/";
				new File(filePath).mkdir();
				ViewUtils.saveImage(bmp, filePath + MD5Util.getMD5String(path) + ".jpg");
			}

			@Override
			public String getName() {
				return "redMeshPostprocessor";
			}
		};

		ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + path)).setPostprocessor(redMeshPostprocessor).setAutoRotateEnabled(true).setResizeOptions(new ResizeOptions(1080, 720)).build();

		del.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the location callbacks registered in onCreate from reaching this screen, then
		// dismisses an open dialog.
		App.self.unregOnLocationListener(this);
		if (mAlertDialog != null && mAlertDialog.isShowing())
			mAlertDialog.dismiss();
	}

	@Override
	public void onLocation(GpsLoction loction) {
		((TextView) findViewById(R.id.addr_gps)).setText(loction.lat + " " + loction.lon);
		if (!loaddata) {
			loadData();
			loaddata = true;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the trailing add tile starts the camera; taps on photos do nothing.
		if (position == bmp.size()) {
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File f;
			try {
				f = setUpPhotoFile();
				mCurrentPhotoPath = f.getAbsolutePath();
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			} catch (IOException e) {
				e.printStackTrace();
				mCurrentPhotoPath = null;
			}
			act.startActivityForResult(takePictureIntent, 104);
		}
	}

	/**
	 * 将大图片按照固定尺寸压缩
	 */
	public void compressionImage(String sourcePath) throws IOException {
		// Target bounds are 720 wide by 960 high; the first decode reads only the size.
		final int w = 720;
		final int h = 960;
		Bitmap image;
		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		mOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sourcePath, mOptions);
		int outHeight = mOptions.outHeight;
		int outWidth = mOptions.outWidth;
		int inSampleSize = 1;

		// Takes the smaller of the rounded height and width ratios. A 3000x4000 (w x h) photo
		// gives 4000/960≈4.17→4 and 3000/720≈4.17→4, so sample 4 and 750x1000. A 4000x3000 photo
		// gives 3 and 6, so 3, which BitmapFactory rounds down to the power of two 2.
		if (outHeight > h || outWidth > w) {
			int inSampleSize1 = Math.round((float) outHeight / (float) h);
			int inSampleSize2 = Math.round((float) outWidth / (float) w);
			inSampleSize = inSampleSize1 < inSampleSize2 ? inSampleSize1 : inSampleSize2;
		}
		mOptions.inSampleSize = inSampleSize;
		mOptions.inJustDecodeBounds = false;
		image = BitmapFactory.decodeFile(sourcePath, mOptions);
		// An empty or undecodable file is not a photo; the caller then drops it.
		if (image == null)
			throw new IOException("cannot decode " + sourcePath);
		try {
			// The scaled bitmap replaces the original file; a write error is swallowed.
			saveFile(image, sourcePath);
		} catch (IOException e) {
		}
	}

	public void saveFile(Bitmap bm, String filePath) throws IOException {
		File file = new File(filePath);
		// The old file is removed first, so the path then holds only the new JPEG.
		if (file.exists())
			file.delete();
		File myCaptureFile = new File(filePath);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		// Quality 60 of 100 trades detail for a smaller upload.
		bm.compress(Bitmap.CompressFormat.JPEG, 60, bos);
		bos.flush();
		bos.close();
	}
}
