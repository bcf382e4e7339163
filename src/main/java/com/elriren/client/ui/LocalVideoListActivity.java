/*
 * Lists the files in the app-named folder on external storage as local videos. initView sets up
 * the title bar and the adapter, resolves the folder with getSaveDirectory, then starts a
 * background thread. That thread fills videoList in loadData and signals handler, which hides the
 * progress view and gives the list to the adapter on the main thread. videoList is shared between
 * the two threads, and the handler reads it only after the worker has finished filling it.
 */
package com.elriren.client.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.adapter.LocalVideoListAdapter;
import com.elriren.client.bean.VideoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalVideoListActivity extends BaseActivity implements View.OnClickListener {
    private TextView commBtnLeft;
    private TextView commTxtTitle;
    private ImageButton commBtnRight;
    private ListView listView;
    private LocalVideoListAdapter adapter;
    private List<VideoBean> videoList = new ArrayList<>();
    private String videoPath = "";
    private LinearLayout progressLinear;
    private ImageView commBtnLeftArrow;
    private View ztlview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_video_list_activity);
        initView();
    }

    private void initView() {
        ztlview = findViewById(R.id.ztlview);
        setImmerseLayout();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        // Gives the status-bar spacer a fixed dark background to match the title bar.
        ztlview.setBackgroundColor(Color.parseColor("#333943"));

        commTxtTitle = (TextView) findViewById(R.id.comm_txt_title);

        commBtnLeftArrow = (ImageView) findViewById(R.id.comm_btn_left_arrow);

        commBtnLeft = (TextView) findViewById(R.id.comm_btn_left);
        commBtnLeft.setOnClickListener(this);

        commBtnRight = (ImageButton) findViewById(R.id.comm_btn_right);

        commTxtTitle.setText(R.string.txt_video_list);

        // Null when external storage is not mounted or the folder can't be created; loadData then
        // yields an empty list.
        videoPath = getSaveDirectory();

        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);

        listView = (ListView) findViewById(R.id.forum_list_fragment_listView);
        adapter = new LocalVideoListAdapter(act);
        listView.setAdapter(adapter);
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadData();
                // Sent after loadData returns, so the handler sees the finished list.
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    private void loadData() {
        videoList.clear();
        File[] files = null;
        // no save directory when external storage is unavailable
        if (videoPath != null) {
            File file = new File(videoPath);
            // listFiles returns null if the path is not a readable directory, and the check below
            // handles that case.
            files = file.listFiles();
        }
        if (files != null) {
            // Adds the files in the reverse of the order listFiles returns. That order is not
            // guaranteed, so this is not a sort by name or date.
            for (int i = files.length - 1; i >= 0; i--) {
                VideoBean videoBean = new VideoBean();
                videoBean.path = files[i].getPath();
                videoBean.name = files[i].getName();
                videoList.add(videoBean);
            }
        }
    }

    /**
     * Builds the path as the external storage root, then the app_name string, then "//". Any
     * missing folders are created first, and null is returned if storage is not mounted or
     * creation fails.
     */
    public String getSaveDirectory() {
        String sdCardStatus = Environment.getExternalStorageState();
        String SDCardRoot = null;
        if (sdCardStatus.equals(Environment.MEDIA_MOUNTED)) {
            SDCardRoot = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + "/"
                    + act.getResources().getString(R.string.app_name) + "//";
        } else {
            return null;
        }
        File file = new File(SDCardRoot);
        if (!file.exists() && !file.mkdirs()) {
            return null;
        }
        return SDCardRoot;
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and may touch views. Every message is handled the same way, whatever its what value.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            progressLinear.setVisibility(View.GONE);
            adapter.addList(videoList, false);
            adapter.notifyDataSetChanged();
        }
    };

}
