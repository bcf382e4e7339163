/*
 * Loads one note by the id in the intent and shows its address, gain and process texts plus a tile
 * per photo. onCreate fetches the note in the background and hands it to initView. initView stores
 * it in note for the photo click handler and builds the tiles. Each non-null photo gets a tile
 * sized from the screen width and tagged with a running count. Tapping a tile opens
 * ViewPagerActivity on note.photos.
 */
package com.elriren.client.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;
import cn.flynn.widget.FlowLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.bean.Note;
import com.elriren.client.bean.Pic;
import com.elriren.client.data.NotesData;
import com.elriren.client.ui.photo.ViewPagerActivity;
import com.elriren.client.utils.DensityUtils;
import com.elriren.client.utils.ScreenUtils;
import com.elriren.client.utils.StringUtil;

import java.util.concurrent.Callable;

public class NoteInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key carrying the note id.
     */
    private static final String DATA_TAG = "data";
    String nid;
    TextView mLocEt, mGetEt, mProcessEt;
    FlowLayout mFlowLayout;
    /**
     * Set by initView and read by mOnPhotoClick. It stays null until the load succeeds, and the
     * tiles only exist after that.
     */
    Note note;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_info);
        nid = getIntent().getStringExtra(DATA_TAG);
        // Without a note id there is nothing to load, so the screen closes at once.
        if (nid == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.note);
        mFlowLayout=(FlowLayout)findViewById(R.id.photos);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);

        new AsyncDialog<Result<Note>>(act)
                .runAsync(new Callable<Result<Note>>() {
                              @Override
                              public Result<Note> call() throws Exception {
                                  return NotesData.getJournal(nid);
                              }
                          },
                        new CallBack<Result<Note>>() {
                            @Override
                            public void run(Result<Note> result) {
                                // On failure the server message is shown as a toast; a null result
                                // shows nothing and leaves the fields empty.
                                if (result != null && result.isOk()) {
                                    initView(result.data);
                                } else if (result != null)
                                    Toast.makeText(act, result.message, Toast.LENGTH_SHORT).show();
                            }
                        }
                        , R.string.http_connection);
    }

    private void initView(Note data) {
        note=data;
        ((TextView) findViewById(R.id.loc_edite_view)).setText(data.address);
        ((TextView) findViewById(R.id.get_edite_view)).setText(data.myGain);
        ((TextView) findViewById(R.id.process_edite_view)).setText(data.process);
        // A note without a photo list leaves the flow layout empty.
        if (null != note.photos) {
            int index=0;
            for (Pic p:note.photos) {
                // Null entries are skipped before index is advanced, so the tags count only
                // non-null photos.
                if (p==null){
                    Log.e("ddd","ddddd");
                    continue;
                }
                View view = LayoutInflater.from(act).inflate(R.layout.item_pic, mFlowLayout, false);
                FlowLayout.LayoutParams lp = (FlowLayout.LayoutParams) view.getLayoutParams();
                // Width is a quarter of the screen width minus 15dp, and height is that width
                // minus 15dp again. For example, a 1080px screen with 15dp = 45px gives width
                // (1080-45)/4 = 258 and height 213.
                margen = DensityUtils.dp2px(getApplicationContext(), 15);
                lp.width = (ScreenUtils.getScreenWidth(getApplicationContext()) - margen) / 4;
                lp.height = lp.width - margen;
                SimpleDraweeView img = (SimpleDraweeView) view.findViewById(R.id.item_pic);
                if(StringUtil.isNull(p.relativePath)){
                    img.setImageURI(Uri.parse("res://com.elriren.client/" + R.drawable.sd));
                }else {
                    Uri uri = Uri.parse(p.relativePath);
                    // The decode is resized to the tile size, and the view's old controller is
                    // handed to the builder.
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(uri)
                            .setResizeOptions(new ResizeOptions(lp.width, lp.height))
                            .build();
                    PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setOldController(img.getController())
                            .build();
                    img.setController(controller);
                }
                // index is incremented before tagging, so the first tile gets tag 1.
                index++;
                view.setTag(index);
                view.setOnClickListener(mOnPhotoClick);
                mFlowLayout.addView(view);
            }
        }
    }
    /**
     * Margin in pixels, recomputed for each photo in initView.
     */
    int margen;
    private View.OnClickListener mOnPhotoClick = new View.OnClickListener()

    {
        @Override
        public void onClick (View view){
            try {
                // Opens the pager on all of note.photos, starting from the photo of the tile (tags
                // are 1-based, the pager's start is 0-based). Any exception here is ignored.
                ViewPagerActivity.toViewPagerActivity(act, note.photos, (Integer) view.getTag() - 1);
            } catch (Exception e) {
            }
        }
    };
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comm_btn_left:
                finish();
                break;
        }
    }
    /**
     * Starts this screen for the note with the given id; a null id makes it close right away.
     */
    public static void toNoteInfoActivity(Activity activity, String nid) {
        Intent intent=new Intent(activity, NoteInfoActivity.class);
        intent.putExtra(DATA_TAG,nid);
        activity.startActivity(intent);
    }
}
