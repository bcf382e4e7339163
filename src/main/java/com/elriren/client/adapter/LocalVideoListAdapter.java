/*
 * Backs a swipeable list of local video files. Each row shows a thumbnail, a name built from the
 * file name, and the duration in seconds, with a delete button under the swipe. BaseSwipeAdapter
 * calls generateView to build a new row and fillValues to bind it, so listeners are set again on
 * every bind. Tapping a row hands the file to an external player, while tapping delete closes open
 * rows, drops the entry, redraws, and removes the file from storage through delFile. The list is
 * filled by addList and read back, live, by getAll.
 */
package com.elriren.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.elriren.client.R;
import com.elriren.client.bean.VideoBean;
import com.elriren.client.utils.TimeRender;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalVideoListAdapter extends BaseSwipeAdapter {
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Replaced, not copied, by addList in set mode, so it may be the caller's own list object.
     */
    private List<VideoBean> list = new ArrayList<>();

    public LocalVideoListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 添加数据进适配器
     *
     * @param addList 要添加进的list
     * @param mode    添加模式true是addAll ,false是set
     */
    public void addList(List<VideoBean> addList, boolean mode) {
        if (mode) {
            list.addAll(addList);
        } else {
            // After this the adapter and the caller share one list, and changes on either side
            // show in both; nothing is redrawn here.
            list = addList;
        }
    }

    /**
     * 获取适配器里所有的数据
     *
     * @return 返回list
     */
    public List<VideoBean> getAll() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // Inflated with no parent, so the layout root's own layout params are not applied.
        View v = View.inflate(context, R.layout.unit_manage_list_item, null);
        SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {

            @Override
            public void onStartOpen(SwipeLayout layout) {
            }

            @Override
            public void onOpen(SwipeLayout layout) {

            }

            @Override
            public void onStartClose(SwipeLayout layout) {
            }

            @Override
            public void onClose(SwipeLayout layout) {

            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

            }
        });
        // Tapping the surface of an open row closes it.
        swipeLayout.setClickToClose(true);
        swipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return v;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        if (list == null || list.size() <= 0) {
            return;
        }
        final VideoBean bean = list.get(position);
        LinearLayout linear = (LinearLayout) convertView.findViewById(R.id.linear);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.unit_manage_list_item_head_img);
        TextView name = (TextView) convertView.findViewById(R.id.unit_manage_list_item_name);
        TextView content = (TextView) convertView.findViewById(R.id.unit_manage_list_item_content);
        TextView delete = (TextView) convertView.findViewById(R.id.unit_manage_list_item_del);
        // The delete handler reads this position back to know which entry to drop.
        delete.setTag(position);//删除按钮的tag为list中的位置
        Glide.with(context).load(new File(bean.path)).into(imageView);
        // The text after the last "." is cut off, e.g. "abc.mp4" passes "abc" to
        // TimeRender.getStrTime, and ".mp4" is added back whatever the file's extension was.
        name.setText(TimeRender.getStrTime(bean.name.substring(0, bean.name.lastIndexOf("."))) + ".mp4");
        content.setText(getVideoTime(bean.path) + "s");

        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("file://" + bean.path);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/mp4");
                //调系统播放器播放,若是有多个播放器,会提示选择播放器
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open rows are closed first so their swipe state does not carry over to the rows
                // that shift up after the removal.
                closeAllItems();//关闭其他所有item
                final int i = (int) v.getTag();
                System.out.println("获取的位置为" + i);
                // The entry leaves the list and the list redraws before the file is deleted, so
                // the row disappears whatever delFile does.
                VideoBean bean = list.remove(i);
                notifyDataSetChanged();
                delFile(new File(bean.path));
            }
        });
    }

    /**
     * Milliseconds are divided as integers, truncating, e.g. 12999 gives 12. A file that cannot
     * be prepared gives 0.
     */
    private int getVideoTime(String patch) {
        int time = 0;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(patch);
            mediaPlayer.prepare();
        } catch (Exception e) {
            mediaPlayer.release();
            return 0;
        }
        time = mediaPlayer.getDuration();
        if (mediaPlayer != null)
            mediaPlayer.release();
        return time / 1000;
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids change when entries are removed.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe container id.
        return R.id.swipe;
    }

    /**
     * Deletes depth-first: plain files go at once, and a directory's contents are removed before
     * the directory itself, since File.delete fails on a non-empty directory. A null listing, as
     * on a read error, or an empty one leads straight to deleting the directory; a path that is
     * neither a file nor a directory is left alone.
     */
    public static void delFile(File file) { //删除文件
        if (file.isFile()) { // 判断是文件还是目录
            file.delete();// 删除文件
        } else if (file.isDirectory()) {// 否则如果它是一个目录
            File[] files = file.listFiles();// 声明目录下所有的文件 files[];
            if (files == null || files.length == 0) {
                file.delete();
                return;
            }
            for (int i = 0; i < files.length; i++) {// 遍历目录下所有的文件
                delFile(files[i]);// 把每个文件用这个方法进行迭代
            }
            file.delete();
        }
    }
}
