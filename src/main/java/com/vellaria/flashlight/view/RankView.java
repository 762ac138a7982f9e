package com.vellaria.flashlight.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * Horizontal slider. Dragging moves the first child BlackView along x and reports a rank that
 * counts slots of one seventh of the screen width.
 */
public class RankView extends RelativeLayout {

    private float width;
    private float height;
    private float screenWidth;

    private BlackView blackView;

    private float touch_x;
    private float offset;
    private float currentX;

    private OnRankChangeListener onRankChangeListener;

    boolean isDown = true;

    private int touchSlop;

    public RankView(Context context) {
        super(context);
    }

    public RankView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RankView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;

        screenWidth = getResources().getDisplayMetrics().widthPixels;

        // The first child must be a BlackView, or this cast throws.
        blackView = (BlackView) getChildAt(0);

        // Start position: shifted left by the view width plus two slots, then right by
        // slotMargin.
        blackView.setX(-width - screenWidth / 7 * 2 + blackView.slotMargin);

        currentX = -width - screenWidth / 7 * 2 + blackView.slotMargin;

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();


    }

    private int lastRank = -1;
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if(hasWindowFocus && blackView != null){
            blackView.setX(-width - screenWidth / 7 * 2 + blackView.slotMargin);

            currentX = -width - screenWidth / 7 * 2 + blackView.slotMargin;
        }
    }

    private boolean isTip = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int pointerCount = event.getPointerCount();
        if(pointerCount <= 1){
            int action = event.getAction();

            if(action == MotionEvent.ACTION_DOWN){

                isDown = true;
                touch_x = event.getX();
                isTip = false;
                if(onRankChangeListener != null){
                    onRankChangeListener.onDown();
                }
            }else if(action == MotionEvent.ACTION_MOVE){



                float moveOffset = event.getX() - touch_x;

                // The reference point moves even when the jump below is skipped, so an ignored
                // jump is never applied later.
                touch_x = event.getX();

                // Ignore jumps larger than twice the touch slop
                if(Math.abs(moveOffset) > touchSlop * 2){
                    return true;
                }

                currentX = currentX + moveOffset;

                // The right bound is 2 * slotMargin and the left bound is -(screen + 2 slots).
                // onEnd fires at most once per gesture, with 1 at the right end and 0 at the left,
                // and isTip is reset on ACTION_DOWN.
                if(currentX > blackView.slotMargin * 2){
                    currentX = blackView.slotMargin * 2;

                    if(!isTip && onRankChangeListener != null){
                        onRankChangeListener.onEnd(1);
                        isTip = true;
                    }


                }else if(currentX < - (screenWidth + screenWidth / 7 * 2)){
                    currentX = - (screenWidth + screenWidth / 7 * 2);

                    if(!isTip && onRankChangeListener != null){
                        onRankChangeListener.onEnd(0);
                        isTip = true;
                    }
                }

                int cRank = 0;

                if(currentX < 0){
                    // Counts slots moved left, rounded. With a 1080 px screen (slot about 154.3)
                    // and currentX of -500, round(3.24) gives 3. Any position at or right of 0
                    // gives 0.
                    cRank = Math.round(-1*currentX / (screenWidth / 7));
                }

                // lastRank starts at -1, so the first move always reports a rank. After that, only
                // changes are reported.
                if(cRank != lastRank){
                    lastRank = cRank;
                    if(onRankChangeListener != null){
                        onRankChangeListener.onChange(lastRank);
                    }
                }

                blackView.setX(currentX);

            }else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
                isDown = false;


                // The snap rank uses screen-width slots, while the position uses view-width slots
                // plus slotMargin, clamped to [-(screen + 2 slots) + slotMargin, slotMargin].
                int cRank = Math.round(Math.abs(currentX) / (screenWidth / 7));

                currentX = -width / 7 * cRank + blackView.slotMargin;

                if(currentX >= blackView.slotMargin){
                    currentX = blackView.slotMargin;
                }
                if(currentX < - screenWidth  - screenWidth / 7 * 2 +  blackView.slotMargin){
                    currentX =  - screenWidth  - screenWidth / 7 * 2 +  blackView.slotMargin;
                }

                homing(currentX);

                if(onRankChangeListener != null){
                    onRankChangeListener.onUp();
                }


            }
        }
        // Every event is consumed. Multi-pointer events are swallowed without moving anything.
        return true;
    }



    private void homing(float x){

        // Animates x from the view's current x to the target over 100 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(blackView, "x", blackView.getX(), x);
        objectAnimator.setDuration(100);
        objectAnimator.start();

    }


    public void setOnRankChangeListener(OnRankChangeListener onRankChangeListener){

        this.onRankChangeListener = onRankChangeListener;

    }

    public interface OnRankChangeListener{
        void onDown();
        void onUp();
        void onChange(int rank);
        void onEnd(int position);
    }

}
