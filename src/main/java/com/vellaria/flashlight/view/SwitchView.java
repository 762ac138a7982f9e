/*
 * Vertical on/off switch: a knob (power_bt) slides along a track inside this layout and an icon
 * (power_state) shows the state. onSizeChanged finds both children, measures the track and puts
 * the knob at the bottom, the off end. dispatchTouchEvent follows drags, clamps the knob to the
 * track, flips the light state when the knob crosses the middle and notifies the listener, then on
 * release animates the knob to the nearer end. setState only moves the knob, without touching the
 * light flag, icon or listener.
 */
package com.vellaria.flashlight.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vellaria.flashlight.R;

public class SwitchView extends RelativeLayout {

    private float width;
    private float height;
    /**
     * pHeight is the knob's size and sHeight the track height; the knob's y stays in [0, sHeight −
     * pHeight], with 0 the top (on) end.
     */
    private float pWidth;
    private float pHeight;
    private float sHeight;

    private RelativeLayout power_bt;

    private ImageView power_state;

    private float touch_y;
    private float offset;
    private float currentY;

    private boolean isDown = true;

    private OnStateChangeListener onStateChangeListener;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;

        // Children are looked up by id on every size change; if power_bt is not a RelativeLayout
        // the track values stay zero.
        if(findViewById(R.id.power_state) instanceof ImageView){
            power_state = findViewById(R.id.power_state);
        }

        if(findViewById(R.id.power_bt) instanceof RelativeLayout){
            power_bt = findViewById(R.id.power_bt);

            pWidth = width - getResources().getDimension(R.dimen.margin_22) * 2;
            pHeight = getResources().getDimension(R.dimen.power_bt_height) - getResources().getDimension(R.dimen.margin_7) * 2;

            sHeight = height - getResources().getDimension(R.dimen.margin_22) * 2;


            currentY = sHeight - pHeight;

            // The knob starts at the bottom, meaning off; this clamp only changes anything when
            // the track is shorter than the knob, giving 0.
            if(currentY < 0){
                currentY = 0;
            }else if(currentY > sHeight - pHeight){
                currentY = sHeight - pHeight;
            }

            power_bt.setY(currentY);
      }

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        int action = ev.getAction();

        if(action == MotionEvent.ACTION_DOWN){

            isDown = true;
            touch_y = ev.getY();

        }else if(action == MotionEvent.ACTION_MOVE){

            // Each move is applied relative to the previous event's y, which is why touch_y is
            // updated at the end of every MOVE.
            float moveOffset = ev.getY() - touch_y;

            currentY += moveOffset;

            if(currentY < 0){
                currentY = 0;
            }else if(currentY > sHeight - pHeight){
                currentY = sHeight - pHeight;
            }

            // Upper half of the track means the light is on
            if((currentY <= ((sHeight - pHeight) / 2)) && !light){
                light = true;
                power_state.setImageLevel(1);
                if(onStateChangeListener != null)
                    onStateChangeListener.onChange(light);
            }else if(currentY > ((sHeight - pHeight) / 2) && light){
                light = false;
                currentY = sHeight - pHeight;
                power_state.setImageLevel(0);
                if(onStateChangeListener != null)
                    onStateChangeListener.onChange(light);
            }

            power_bt.setY(currentY);


            touch_y = ev.getY();
        }else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){

            isDown = false;

            // A knob exactly at the midpoint snaps to the top.
            if((currentY <= ((sHeight - pHeight) / 2))){
                currentY = 0;
            }else{
                currentY = sHeight - pHeight;
            }
            homing(currentY);

        }

        // isDown is true after DOWN and MOVE, so those events are consumed here and never reach
        // the children. After UP or CANCEL, isDown is false and the event goes to super.
        return isDown ? true : super.dispatchTouchEvent(ev);
    }

    /**
     * On/off state as set by drags, starting off to match the knob's bottom start position.
     */
    private boolean light = false;

    /**
     * Moves the knob only; light, the icon level and the listener are left as they are, so a later
     * drag compares against the old light value.
     */
    public void setState(boolean open){

        if(open){
            currentY = 0;
        }else{
            currentY = sHeight - pHeight;
        }
        homing(currentY);
    }

    private void homing(float y){

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(power_bt, "y", power_bt.getY(), y);

        // Duration is 150 ms per half-track of distance: with a half-track of 100 px, moving 200
        // px takes 300 ms and a zero move takes 0 ms.
        objectAnimator.setDuration((long) (150 * (Math.abs((power_bt.getY() - y) / ((sHeight - pHeight) / 2)))));
        objectAnimator.start();

    }


    public void setChangeListener(OnStateChangeListener onStateChangeListener){
        this.onStateChangeListener = onStateChangeListener;
    }

    public interface OnStateChangeListener{
        void onChange(boolean open);
    }
}
