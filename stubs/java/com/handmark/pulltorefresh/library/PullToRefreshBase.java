// Stand-in for the Android-PullToRefresh library's com.handmark.pulltorefresh.library.PullToRefreshBase:
// a vertical LinearLayout holding a header, the refreshable view and a footer. Dragging down while the view
// is at its start (or up while at its end, when the mode allows) opens the header (footer); released past the
// threshold it starts a refresh and calls the listener, until onRefreshComplete closes it again.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The header and footer start at zero height. A drag taken up by onInterceptTouchEvent or
 * onTouchEvent is kept in dragging, and each move sets the open view to half the pull. A release
 * at or past 60dp starts a refresh, which holds that view open and blocks new drags until
 * onRefreshComplete closes both.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only four modes exist here, while the library's Mode also has MANUAL_REFRESH_ONLY and older
     * aliases.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean start() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean end() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int FRICTION = 2;

    private final T refreshableView;
    private final TextView header;
    private final TextView footer;
    private final int threshold;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private float initialY;
    private int dragging;      // 0 none, 1 from the start, -1 from the end
    private boolean refreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = newLoadingView(context);
        footer = newLoadingView(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    /**
     * Both views close at once here, while the library scrolls them shut with an animation.
     */
    public void onRefreshComplete() {
        refreshing = false;
        setHeight(header, 0);
        setHeight(footer, 0);
        onReset();
    }

    /** A refresh from the start has begun; by default the header stays open showing it. */
    protected void onRefreshingFromStart() {
    }

    /** The refresh has ended and the header and footer are closed. */
    protected void onReset() {
    }

    /** Closes the base header, for subclasses that show a refresh from the start elsewhere. */
    protected final void hideHeader() {
        setHeight(header, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                dragging = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev.getY() - initialY);
            default:
                return dragging != 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - initialY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                dragging = 0;
                return !refreshing && ((mode.start() && isReadyForPullStart()) || (mode.end() && isReadyForPullEnd()));
            case MotionEvent.ACTION_MOVE:
                if (dragging == 0 && !startDrag(dy)) {
                    return false;
                }
                int pulled = pulled(dy);
                TextView view = dragging > 0 ? header : footer;
                setHeight(view, pulled);
                view.setText(pulled >= threshold ? "松开立即刷新" : dragging > 0 ? "下拉刷新" : "上拉加载更多");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging == 0) {
                    return false;
                }
                boolean fromStart = dragging > 0;
                if (pulled(dy) >= threshold) {
                    startRefresh(fromStart);
                } else {
                    setHeight(fromStart ? header : footer, 0);
                }
                dragging = 0;
                return true;
            default:
                return dragging != 0;
        }
    }

    private boolean startDrag(float dy) {
        if (refreshing || Math.abs(dy) <= touchSlop) {
            return dragging != 0;
        }
        if (dy > 0 && mode.start() && isReadyForPullStart()) {
            dragging = 1;
        } else if (dy < 0 && mode.end() && isReadyForPullEnd()) {
            dragging = -1;
        }
        return dragging != 0;
    }

    private int pulled(float dy) {
        return Math.max(0, (int) (dragging * dy) / FRICTION);
    }

    private void startRefresh(boolean fromStart) {
        refreshing = true;
        TextView view = fromStart ? header : footer;
        setHeight(view, threshold);
        view.setText(fromStart ? "正在刷新..." : "正在加载...");
        if (fromStart) {
            onRefreshingFromStart();
        }
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private static TextView newLoadingView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.GRAY);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return view;
    }

    /**
     * Growing the header or footer shrinks the refreshable view, which has weight 1, while the
     * library scrolls the whole layout instead.
     */
    private static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }
}
