package com.mad.omplayer.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks for more items when it is scrolled onto its last item. It asks once, and
 * again only after onLoadMoreComplete and a new move onto the last item, so an empty page does
 * not start an endless run of requests.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mLoading;
    private boolean mAtEnd;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void onLoadMoreComplete() {
        mLoading = false;
    }

    /**
     * The end counts only once the list has left its first row, so a list that fits on the
     * screen does not load by itself.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean atEnd = firstVisibleItem > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (atEnd && !mAtEnd && !mLoading && mOnLoadMoreListener != null) {
            mLoading = true;
            mOnLoadMoreListener.onLoadMore();
        }
        mAtEnd = atEnd;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
