// Stand-in for the Android-PullToRefresh library's com.handmark.pulltorefresh.library.PullToRefreshListView:
// a PullToRefreshBase around a ListView. As in the library, its loading header sits inside the ListView as a
// header row, so the adapter's items start at position 1; a refresh from the top is shown in that row.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private TextView loadingRow;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        loadingRow = new TextView(context);
        loadingRow.setText("正在刷新...");
        loadingRow.setGravity(Gravity.CENTER);
        loadingRow.setTextColor(Color.GRAY);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        loadingRow.setVisibility(View.GONE);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(loadingRow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        listView.addHeaderView(frame, null, false);
        return listView;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    @Override
    protected void onRefreshingFromStart() {
        hideHeader();
        loadingRow.setVisibility(View.VISIBLE);
        getRefreshableView().setSelection(0);
    }

    @Override
    protected void onReset() {
        loadingRow.setVisibility(View.GONE);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        if (listView.getCount() == 0 || listView.getChildCount() == 0) {
            return true;
        }
        // the hidden header row has no height, so after a relayout the list may report row 1 as its first one shown
        return listView.getFirstVisiblePosition() <= 1 && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        int count = listView.getChildCount();
        if (listView.getCount() == 0 || count == 0) {
            return true;
        }
        return listView.getLastVisiblePosition() == listView.getCount() - 1
                && listView.getChildAt(count - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }
}
