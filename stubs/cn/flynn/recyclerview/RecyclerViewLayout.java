// Stand-in for cn.flynn's RecyclerViewLayout (not served by any registry): a pull-to-refresh list that asks for more at its end.
package cn.flynn.recyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Wraps one RecyclerView in a swipe-refresh container; a pull forwards to onRefresh, and a
 * downward scroll that shows the last item calls onLoaderMore once, until onRefreshComplete resets
 * the flag.
 */
public class RecyclerViewLayout extends SwipeRefreshLayout {

    private final RecyclerView mRecyclerView;
    private OnRefreshLoadMoreListener mListener;
    /** Set when onLoaderMore is called; onRefreshComplete clears it. */
    private boolean loadingMore;

    public RecyclerViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 1);
    }

    protected RecyclerViewLayout(Context context, AttributeSet attrs, int spanCount) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        final LinearLayoutManager manager = spanCount > 1 ? new GridLayoutManager(context, spanCount)
                : new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(manager);
        addView(mRecyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mListener != null) {
                    mListener.onRefresh();
                }
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && !loadingMore && mListener != null
                        && manager.findLastVisibleItemPosition() == manager.getItemCount() - 1) {
                    loadingMore = true;
                    mListener.onLoaderMore();
                }
            }
        });
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener l) {
        mListener = l;
    }

    /** Ends a refresh or a load-more. */
    public void onRefreshComplete() {
        setRefreshing(false);
        loadingMore = false;
    }

    public interface OnRefreshLoadMoreListener {
        void onRefresh();

        void onLoaderMore();
    }
}
