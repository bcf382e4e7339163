/*
 * Shows one circle post, received as a serialized FishCircle, with a reply list under it and a
 * likes tab held by FishCircleLikeFragment. The post is drawn by binding a FishCircleAdapter view
 * holder by hand and adding its view as the ListView header; an adapter observer rebinds it, or
 * closes the screen once the post list is empty. Replies load page by page through FishCircleData
 * into the shared data list, and page, resultData and mAsyncDialog together decide when the next
 * page may load. Sending a reply, editing and deleting run as AsyncDialog tasks whose callbacks
 * update the screen.
 */
package com.elriren.client.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;
import cn.flynn.widget.AlertDialog;

import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.adapter.CommonAdapter;
import com.elriren.client.adapter.FishCircleAdapter;
import com.elriren.client.bean.FishCircle;
import com.elriren.client.bean.Reply;
import com.elriren.client.data.FishCircleData;
import com.elriren.client.data.NotesData;
import com.elriren.client.utils.FilterWords;
import com.elriren.client.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * One circle post: the post row, its replies with a reply box, and its likes; my own post can be
 * edited or deleted.
 */
public class FishCircleActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Extra keys shared by toFishCircleActivity and onCreate.
     */
    private static final String F_TAG = "fish_circle";
    private static final String MY_TAG = "is_my";

    FishCircle f;
    /**
     * A one-item list handed to the adapter. The adapter can remove the post from it, which the
     * observer treats as hidden.
     */
    final ArrayList<FishCircle> post = new ArrayList<>();
    RecyclerView.Adapter mPostAdapter;
    RecyclerView.ViewHolder mPostHolder;
    ListView mListView;
    /**
     * The same list object stays with CommonAdapter; loadData clears and refills it in place.
     */
    ArrayList<Reply> data = new ArrayList<>();
    CommonAdapter mAdapter;
    EditText mEditText;
    View mInput;
    View mLikeContainer;
    TextView mTabComment;
    TextView mTabLike;
    FishCircleLikeFragment mLikeFragment;
    /**
     * The reply page last requested, starting at 1.
     */
    int page = 1;
    /**
     * The last successful reply page, whose totalPage bounds how far scrolling keeps loading.
     */
    Result<List<Reply>> resultData;
    /**
     * Non-null while a reply page load runs; onScroll and sendReply check it so loads never
     * overlap.
     */
    AsyncDialog mAsyncDialog;
    AlertDialog mAlertDialog;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fish_circle);
        setImmerseLayout();
        View ztlview = findViewById(R.id.ztlview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        ztlview.setBackgroundColor(Color.parseColor("#353b47"));
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.detail);
        f = (FishCircle) getIntent().getSerializableExtra(F_TAG);
        // Edit and delete appear only when the caller passed exactly "yes"; any other value, or
        // none, keeps them hidden.
        if ("yes".equals(getIntent().getStringExtra(MY_TAG))) {
            findViewById(R.id.comm_txt_btn_right).setVisibility(View.VISIBLE);
            findViewById(R.id.comm_txt_btn_right).setOnClickListener(this);
            findViewById(R.id.circle_delete).setVisibility(View.VISIBLE);
            findViewById(R.id.circle_delete).setOnClickListener(this);
        }

        // The post is shown by a FishCircle row as the list header, with the row's own like,
        // follow, photo and hide actions.
        mListView = (ListView) findViewById(R.id.reply_list);
        post.add(f);
        mPostAdapter = new FishCircleAdapter(act, post);
        // The holder is created with view type 0 and the ListView as its parent, outside any
        // RecyclerView, so binding it is done by hand in bindPost.
        mPostHolder = mPostAdapter.createViewHolder(mListView, 0);
        bindPost();
        // Fires on every notifyDataSetChanged of the post adapter, including the one sendReply
        // makes after raising replyCount.
        mPostAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // an empty list means the post was hidden
                if (post.isEmpty()) {
                    finish();
                } else {
                    bindPost();
                }
            }
        });
        // Added before setAdapter, which older Android versions require for a ListView header.
        mListView.addHeaderView(mPostHolder.itemView);

        mEditText = (EditText) findViewById(R.id.edite_view);
        FilterWords.setProhibitEmoji(mEditText, this);
        mInput = findViewById(R.id.input_type);
        mAdapter = new CommonAdapter(act, data, mEditText, (LinearLayout) mInput);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        findViewById(R.id.action_send).setOnClickListener(this);

        mTabComment = (TextView) findViewById(R.id.tab_comment);
        mTabComment.setOnClickListener(this);
        mTabLike = (TextView) findViewById(R.id.tab_like);
        mTabLike.setOnClickListener(this);
        mLikeContainer = findViewById(R.id.like_container);
        // The likes fragment is added once for this post id and is only refreshed later, when its
        // tab is opened.
        mLikeFragment = FishCircleLikeFragment.newInstance(f.id);
        getSupportFragmentManager().beginTransaction().add(R.id.like_container, mLikeFragment).commit();
        showTab(false);
        loadData();
    }

    @SuppressWarnings("unchecked")
    private void bindPost() {
        // Rebinding resets the row's listeners, so the detail link is cleared again after each
        // bind.
        mPostAdapter.bindViewHolder(mPostHolder, 0);
        // already on the detail
        mPostHolder.itemView.findViewById(R.id.goto_detail).setOnClickListener(null);
    }

    private void showTab(boolean likes) {
        mListView.setVisibility(likes ? View.GONE : View.VISIBLE);
        mInput.setVisibility(likes ? View.GONE : View.VISIBLE);
        mLikeContainer.setVisibility(likes ? View.VISIBLE : View.GONE);
        // app_yellow marks the active tab and the line colour the other one.
        mTabComment.setTextColor(getResources().getColor(likes ? R.color.line : R.color.app_yellow));
        mTabLike.setTextColor(getResources().getColor(likes ? R.color.app_yellow : R.color.line));
    }

    private void loadData() {
        // The dialog that runAsync returns is kept so a running load can be seen and cancelled;
        // the callback clears it again.
        mAsyncDialog = new AsyncDialog<Result<List<Reply>>>(act).runAsync(new Callable<Result<List<Reply>>>() {
            @Override
            public Result<List<Reply>> call() throws Exception {
                return FishCircleData.getCircleJournalReplyList(f.id, page);
            }
        }, new CallBack<Result<List<Reply>>>() {
            @Override
            public void run(Result<List<Reply>> result) {
                if (result != null && result.isOk()) {
                    resultData = result;
                    // Page 1 replaces the list and later pages append; after a sent reply, page is
                    // reset to 1 and the list is rebuilt.
                    if (page <= 1) {
                        data.clear();
                    }
                    data.addAll(result.data);
                    mAdapter.notifyDataSetChanged();
                } else if (page != 1) {
                    // A failed later page rolls page back, so the next scroll to the end retries
                    // the same page; a failed first page keeps page at 1.
                    page--;
                }
                mAsyncDialog = null;
            }
        }, 0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // the next page once the last row shows
        if (firstVisibleItem + visibleItemCount >= totalItemCount && resultData != null
                && resultData.totalPage > page && mAsyncDialog == null) {
            page++;
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_btn_left:
                finish();
                break;
            case R.id.tab_comment:
                showTab(false);
                break;
            case R.id.tab_like:
                showTab(true);
                // Likes are reloaded each time their tab is opened.
                mLikeFragment.onRefresh();
                break;
            case R.id.action_send:
                sendReply();
                break;
            case R.id.comm_txt_btn_right:
                // Starts the edit form with this post and closes this screen behind it.
                UpDateNoteActivity.toUpDateNoteActivity(act, f);
                finish();
                break;
            case R.id.circle_delete:
                delete(v);
                break;
        }
    }

    private void sendReply() {
        final String content = mEditText.getText().toString().trim();
        if (StringUtil.isNull(content)) {
            Toast.makeText(this, R.string.content_null, Toast.LENGTH_SHORT).show();
            return;
        }
        // CommonAdapter shows a reply hint while the text answers a reply's author.
        final String to = TextUtils.isEmpty(mEditText.getHint()) ? null : mAdapter.getCommonid();
        // The text is already kept in content, so the box and its hint are reset at once for the
        // next reply.
        mEditText.setText("");
        mEditText.setHint("");
        hideKeyBoard(act);
        new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
            @Override
            public Result<Integer> call() throws Exception {
                return FishCircleData.createCircleJournalReply(f.id, content, to);
            }
        }, new CallBack<Result<Integer>>() {
            @Override
            public void run(Result<Integer> result) {
                if (result != null && result.isOk()) {
                    Toast.makeText(act, R.string.send_ok, Toast.LENGTH_SHORT).show();
                    // Raises the count locally; the notify makes the observer rebind the header
                    // with the new number.
                    f.replyCount += 1;
                    mPostAdapter.notifyDataSetChanged();
                    // Reloads from page 1 only when no page load is running; otherwise no reload
                    // is started here.
                    if (mAsyncDialog == null) {
                        page = 1;
                        loadData();
                    }
                } else if (result != null) {
                    Toast.makeText(act, result.message, Toast.LENGTH_SHORT).show();
                }
            }
        }, R.string.http_connection);
    }

    private void delete(View v) {
        // Asks for confirmation first; the delete request runs only from the dialog's delete
        // button.
        mAlertDialog = new AlertDialog(act, 0, getString(R.string.delete_tip), R.string.dialog_cancel, R.string.delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
                    @Override
                    public Result<Integer> call() throws Exception {
                        // Circle posts are journals, so the post is removed with the journal
                        // delete call.
                        return NotesData.deleteNotepad(f.id);
                    }
                }, new CallBack<Result<Integer>>() {
                    @Override
                    public void run(Result<Integer> result) {
                        if (result != null && result.isOk()) {
                            Toast.makeText(act, R.string.delete_ok, Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (result != null) {
                            Toast.makeText(act, result.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, R.string.http_connection);
            }
        });
        mAlertDialog.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAsyncDialog != null) {
            // A reply page load still running is cancelled with cancle, since the screen is going
            // away.
            mAsyncDialog.cancle();
        }
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Pass "yes" as isMy to show the edit and delete actions for one's own post.
     */
    public static void toFishCircleActivity(Activity act, FishCircle f, String isMy) {
        Intent i = new Intent(act, FishCircleActivity.class);
        i.putExtra(F_TAG, f);
        i.putExtra(MY_TAG, isMy);
        act.startActivity(i);
    }
}
