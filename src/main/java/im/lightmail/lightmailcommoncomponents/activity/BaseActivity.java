/*
 * Base activity that writes the screen size, density and minimum fling velocity into static
 * ServerConfig fields on each creation. It routes every touch event through an optional gesture
 * detector before normal dispatch. Subclasses supply the detector and may override refreshState,
 * which runs on each resume.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import app.task.ServerConfig;

public class BaseActivity extends FragmentActivity 
{

    /**
     * Fallback start event for BaseFlingActivity when the gesture detector hands it a null first
     * event.
     */
    protected MotionEvent lastEvent = null;
    /**
     * When true, BaseFlingActivity skips its navigation callbacks but still sends footer
     * callbacks.
     */
    protected boolean isLocked = false;

    private java.text.DateFormat timeFormat;

    /**
     * Left null here; while null, touches go only through normal dispatch.
     */
    protected GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {          
        // Runs before super.onCreate, so ServerConfig holds this display's values before the
        // framework's own creation work begins.
        initScreenMetrics();      
        super.onCreate(savedInstanceState);
        initTimeFormat();
    }

    @Override
    protected void onDestroy()
    {
       super.onDestroy();
    }

    /**
     * Get the display screen metrics 
     */
    protected void initScreenMetrics() 
    {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ServerConfig.screenWidth = metrics.widthPixels;
        ServerConfig.screenHeight = metrics.heightPixels;
        ServerConfig.density = metrics.density;
        // Truncated to int, e.g. density 1.5 gives 37 px.
        ServerConfig.dp25InPx = (int) (25 * ServerConfig.density); 
        ViewConfiguration configuration = ViewConfiguration.get(this);
        ServerConfig.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) 
    {
        // Stays false if an IllegalArgumentException is thrown by the detector or by normal
        // dispatch.
        boolean result = false;
        try 
        {
           if (null != gestureDetector) 
           {
              // The detector's return value is ignored, so the event always continues to normal
              // dispatch as well.
              gestureDetector.onTouchEvent(ev);
           }
            result = super.dispatchTouchEvent(ev);
        }
        catch (IllegalArgumentException e) 
        {
        }
        return result;
    }

    @Override
    protected void onResume() 
    {
       super.onResume();
       refreshState(); 
       // Rebuilt on every resume so a change to the system 12/24-hour setting made while paused is
       // picked up.
       initTimeFormat();
    }

    @Override
    protected void onPause() 
    {
       super.onPause();
    }

    private void initTimeFormat() 
    {
       timeFormat = android.text.format.DateFormat.getTimeFormat(this);
    }

    /**
     * Each derived class may implement it's own logic
     */
    protected void refreshState() 
    {
    }
}
