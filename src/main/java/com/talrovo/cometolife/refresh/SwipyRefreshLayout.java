/*
 * Wraps one child and turns a vertical drag past the touch slop into a refresh or load-more
 * request. handleTouch, shared by both touch callbacks, picks the drag direction from the child's
 * scroll limits and the configured direction, and shifts the child by half the drag. On release it
 * calls the listener and draws a two-colour bar at that edge. Only setRefreshing changes
 * mRefreshing, so the caller must call setRefreshing(false) when loading ends.
 */
package com.talrovo.cometolife.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.talrovo.cometolife.R;

/**
 * 下拉刷新、上拉加载更多的布局, 只包含一个子控件 (列表)。
 * 在列表顶部下拉时回调onRefresh(第一页), 在列表底部上拉时回调onLoad(下一页)。
 * 布局记住当前页: 刷新回到第一页, 每次加载更多加一页。
 * 
 * */
public class SwipyRefreshLayout extends ViewGroup {

	private SwipyRefreshLayoutDirection mDirection;
	private OnRefreshListener mListener;
	private int mFirstIndex; // 第一页
	private int mCurrentIndex; // 当前页
	private boolean mRefreshing;
	private int mTouchSlop;
	private float mDownY;
	private boolean mBeingDragged;
	private boolean mPullDown; // true 下拉, false 上拉
	private Paint mPaint = new Paint();
	private int mColor1;
	private int mColor2;

	public SwipyRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Minimum travel in pixels before a move counts as a drag, so taps and small jitter still
		// reach the child.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SwipyRefreshLayout);
		// The direction attribute defaults to 2 when absent, and
		// SwipyRefreshLayoutDirection.getFromInt maps it.
		mDirection = SwipyRefreshLayoutDirection.getFromInt(a.getInt(
				R.styleable.SwipyRefreshLayout_direction, 2));
		a.recycle();
		mColor1 = getResources().getColor(R.color.main1);
		mColor2 = getResources().getColor(R.color.main2);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * 设置第一页 (也是当前页)
	 */
	public void setFirstIndex(int index) {
		mFirstIndex = index;
		mCurrentIndex = index;
	}

	public int getFirstIndex() {
		return mFirstIndex;
	}

	/**
	 * 是否显示正在刷新 (顶部或底部的一条彩色进度条)
	 */
	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		invalidate();
	}

	/**
	 * 设置进度条的两种颜色
	 */
	public void setColorScheme(int colorRes1, int colorRes2) {
		mColor1 = getResources().getColor(colorRes1);
		mColor2 = getResources().getColor(colorRes2);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View child = getChildAt(0);
		// Only child 0 is measured and laid out, so any further child is ignored and a layout with
		// no child fails here.
		measureChild(child, widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(
				resolveSize(child.getMeasuredWidth() + getPaddingLeft()
						+ getPaddingRight(), widthMeasureSpec),
				resolveSize(child.getMeasuredHeight() + getPaddingTop()
						+ getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		getChildAt(0).layout(getPaddingLeft(), getPaddingTop(),
				getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true once a drag starts takes the rest of the gesture away from the child.
		return handleTouch(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handleTouch(ev);
		return true;
	}

	/**
	 * 识别在顶部下拉或在底部上拉, 松手时显示进度条并回调 (加载完由调用者setRefreshing(false))
	 */
	private boolean handleTouch(MotionEvent ev) {
		View child = getChildAt(0);
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged) {
				// A pull down counts only when the child cannot scroll further up and the
				// direction is not BOTTOM; a pull up mirrors this at the bottom for any direction
				// but TOP.
				if (dy > mTouchSlop
						&& mDirection != SwipyRefreshLayoutDirection.BOTTOM
						&& !child.canScrollVertically(-1)) {
					mBeingDragged = true;
					mPullDown = true;
				} else if (dy < -mTouchSlop
						&& mDirection != SwipyRefreshLayoutDirection.TOP
						&& !child.canScrollVertically(1)) {
					mBeingDragged = true;
					mPullDown = false;
				}
			}
			if (mBeingDragged) {
				// Half the finger travel gives drag resistance, e.g. a 120 px pull moves the list
				// 60 px.
				child.setTranslationY(dy / 2);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mBeingDragged && mListener != null) {
				// The release point must still be past the slop in the drag's direction, so a drag
				// pulled back near its start fires nothing.
				if (mPullDown && dy > mTouchSlop) {
					mCurrentIndex = mFirstIndex;
					setRefreshing(true);
					mListener.onRefresh(mFirstIndex);
				} else if (!mPullDown && dy < -mTouchSlop) {
					// Each load-more asks for the next page, e.g. with first index 1 it loads 2,
					// then 3, while a refresh resets the counter to the first index.
					mCurrentIndex++;
					setRefreshing(true);
					mListener.onLoad(mCurrentIndex);
				}
			}
			// 继续往下, 复位
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			child.setTranslationY(0);
			break;
		}
		return mBeingDragged;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mRefreshing) {
			// The bar is 3 dp tall, e.g. 9 px at density 3, at the top after a pull down and at
			// the bottom after a pull up.
			float height = 3 * getResources().getDisplayMetrics().density;
			float top = mPullDown ? 0 : getHeight() - height;
			mPaint.setColor(mColor1);
			// The left half is drawn in the first colour and the right half in the second.
			canvas.drawRect(0, top, getWidth() / 2, top + height, mPaint);
			mPaint.setColor(mColor2);
			canvas.drawRect(getWidth() / 2, top, getWidth(), top + height,
					mPaint);
		}
	}

	/**
	 * 刷新和加载更多的回调, index为要加载的页
	 */
	public interface OnRefreshListener {
		void onRefresh(int index);

		void onLoad(int index);
	}
}
