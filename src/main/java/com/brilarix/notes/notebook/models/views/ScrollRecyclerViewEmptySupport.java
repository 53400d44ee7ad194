/*
 * A RecyclerViewEmptySupport that decides, once per gesture, whether its parent may intercept
 * touches. On down it blocks the parent. Once the finger has moved more than 5px it keeps a mostly
 * vertical drag and hands a mostly horizontal one to the parent. It also hands the gesture over if
 * the finger leaves its bounds, or if the list is at the top while dragging down or at the bottom
 * while dragging up. Up or cancel always releases the parent.
 */
package com.brilarix.notes.notebook.models.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollRecyclerViewEmptySupport extends RecyclerViewEmptySupport {

    /**
     * The down point is the origin for the 5px threshold and the direction test.
     */
    public float mDownX;
    public float mDownY;
    /**
     * The y of the previous event; comparing it with the current y shows whether the finger is
     * moving up or down.
     */
    public float lastY;
    /** 父layout不拦截消息的状态, 0:默认值状态，1:父layout不拦截消息，2:父layout拦截消息**/
    public int disallowInterceptState = 0 ;
    public ScrollRecyclerViewEmptySupport(Context context) {
        this(context,null);
    }

    public ScrollRecyclerViewEmptySupport(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollRecyclerViewEmptySupport(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                lastY = y;
                disallowInterceptState = 0;
                // The parent is blocked at once so it cannot take the gesture before its direction
                // is known.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The direction is decided only while the state is 0. A state of 2 can never go
                // back to 1 within a gesture, but a state of 1 can become 2 through the boundary
                // checks below.
                if(disallowInterceptState == 0) {
                    float diffX = Math.abs(x - mDownX);
                    float diffY = Math.abs(y - mDownY);
                    // A move of 3px right and 8px down gives state 1, a vertical drag kept here;
                    // 8px right and 3px down gives state 2.
                    if (diffX > 5 || diffY > 5) {//这里的阈值，可以根据你的需求做调整
                        if(diffX < diffY) {  //表示是滑动
                            disallowInterceptState = 1;
                        }else{
                            disallowInterceptState = 2;
                        }
                    }
                }
                // While the state is still 0, the parent stays blocked from the down event.
                if(getParent() != null && disallowInterceptState != 0) {
                    if( (y<0 || y > getMeasuredHeight()) ){//是否已经到了上下边界, 如果到了需要父layout进行拦截，否者会出现滑走的现象
                        disallowInterceptState = 2;
                    }
                    if( (isScrollTop() && lastY < y) || (isScrollBottom() && lastY > y) ){//是否已经到了顶部或者底部，到了需要父layout进行拦截，以免影响父view的滚动事件，造成不能滚动的问题
                        disallowInterceptState = 2;
                    }
                    getParent().requestDisallowInterceptTouchEvent(disallowInterceptState==1);
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Up and cancel release the parent so the next gesture starts from the default.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 判断是否滚动到顶部
     */
    public final boolean isScrollTop() {
        // canScrollVertically(-1) is false once no content is left above, meaning the list is at
        // its top.
        return !canScrollVertically(-1);
    }

    /**
     * 判断是否滚动到底部
     */
    public final boolean isScrollBottom() {
        return !canScrollVertically(1);
    }
}
