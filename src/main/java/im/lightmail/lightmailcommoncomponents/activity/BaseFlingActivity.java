/*
 * Turns touch gestures into calls on an OnFlingListener. A fast, mostly horizontal fling to the
 * left calls onReachLast; one to the right calls onReachFirst then onFling, and a rightward scroll
 * past a distance threshold calls onReachFirst. Taps, long presses and each fling or scroll also
 * toggle, show, hide or dismiss a footer. The detector built in onCreate is stored in
 * BaseActivity's field, which feeds it every touch event, with this activity as listener. A
 * rightward navigation sets swipeHandled, after which fling and scroll return true at once.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class BaseFlingActivity extends BaseActivity implements GestureDetector.OnGestureListener 
{
    /**
     * Set only after a rightward navigation call; while true, onFling and onScroll do nothing
     * else.
     */
    boolean swipeHandled = false;
    /**
     * May be null; every call on it is guarded.
     */
    OnFlingListener swipeListener;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Assigning the inherited field is what makes BaseActivity.dispatchTouchEvent start
        // feeding touches to this listener.
        gestureDetector = new FlingGestureDetector(this, this, this);
    }
    
    public void setSwipeListener(OnFlingListener listener)
    {
    	this.swipeListener = listener;
    }

    @Override
    public boolean onDown(MotionEvent e) 
    {
       return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
          float velocityY) 
    {
       if (swipeHandled) 
       {
           return true;
       }

       if (null != this.swipeListener) 
       {
          // The footer is hidden on any fling, before the distance and speed checks decide whether
          // to navigate.
          this.swipeListener.onFooterHide();
       }

       // Fall back to the last recorded event when the start event is missing
       if (null == e1) 
       {
          e1 = lastEvent;
       }
       // With no usable start event, no thresholds are checked and no navigation happens.
       if (null == e1 || null == e2) 
       {
          return false;
       }
       
       final float density = getResources().getDisplayMetrics().density;
       // Thresholds scale with density, e.g. density 2.0 gives 530 px/s minimum speed and 300 px
       // maximum vertical drift.
       int SWIPE_MIN_VELOCITY = (int) (265 * density + 0.5f);
       int SWIPE_MAX_OFF_PATH = (int) (150 * density + 0.5f);

       // Calculate x,y diffs (end-start)
       float dx = e2.getX() - e1.getX();          
       float dy = e2.getY() - e1.getY();

       float yAbsScaled = Math.abs(4 * dy);
       // Horizontal travel must exceed four times the vertical travel, e.g. dy = 20 px needs |dx|
       // over 80 px.
       int MAX_OFF_PATH_Y = (int)yAbsScaled;

       try 
       {
          if (Math.abs(dy) > SWIPE_MAX_OFF_PATH) 
          {
             return false;
          }

          // Only horizontal speed is checked; vertical speed is ignored.
          if(Math.abs(velocityX) < SWIPE_MIN_VELOCITY) 
          {
             return false;
          }

          // left & right
          if (dx < MAX_OFF_PATH_Y * -1) 
          {
             // Leftward fling: dx = -120 with dy = 20 passes, since -120 < -80.
             if (null != this.swipeListener) 
             {
                if (!isLocked) 
                {
                   this.swipeListener.onReachLast();
                }
             }
          }
          else if(dx > MAX_OFF_PATH_Y) 
          {
             if (null != this.swipeListener) 
             {
                if (!isLocked) 
                {
                   this.swipeListener.onReachFirst();
                   this.swipeListener.onFling(e1, e2);
                   // Set only after a rightward fling; a leftward fling leaves later gestures
                   // active.
                   swipeHandled = true;
                }
             }
          }
       }
       catch (Exception e) 
       {
          // Exceptions from the listener are logged, and the method still returns false.
          Log.e("BaseFlingActivity", "Swipe listener failed during fling", e);
       }
       // False is returned even after navigating, so the detector does not report the fling as
       // consumed.
       return false;
    }

    @Override
    public void onLongPress(MotionEvent e) 
    {
       if (null != this.swipeListener) 
       {
          // Long press only shows the footer; it never navigates.
          this.swipeListener.onFooterShow();

       }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
          float distanceY) 
    {

       if (swipeHandled) 
       {
           return true;
       }
       if (null != this.swipeListener) 
       {
          // The footer is dismissed on every scroll step, before the distance check.
          this.swipeListener.onFooterDismiss();
       }

       // E.g. density 2.0 needs more than 300 px of rightward travel.
       int SWIPE_MIN_DISTANCE = (int) (150 * getResources().getDisplayMetrics().density + 0.5f);

       // Fall back to the last recorded event when the start event is missing
       if (null == e1) 
       {
          e1 = lastEvent;
       }
       if (null == e1 || null == e2) 
       {
          return false;
       }

       // Calculate x,y diffs (end-start)
       float dx = e2.getX() - e1.getX();
       float dy = e2.getY() - e1.getY();
       float yAbsScaled = Math.abs(4 * dy);

       // Only rightward travel is tested, with no limit on vertical drift, unlike onFling.
       if (dx > SWIPE_MIN_DISTANCE) 
       {
          if (null != this.swipeListener) 
          {
             if (!isLocked) 
             {
                this.swipeListener.onReachFirst();
                swipeHandled = true;
             }
          }
       }
       return false;
    }

    @Override
    public void onShowPress(MotionEvent e) 
    {}

    @Override
    public boolean onSingleTapUp(MotionEvent e) 
    {
       if (null != this.swipeListener) 
       {
          // A single tap toggles the footer and returns false, so the tap is not reported as
          // consumed.
          this.swipeListener.onFooterToggle();
       }
       return false;
    }
}
