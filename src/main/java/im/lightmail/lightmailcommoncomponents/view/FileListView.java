/*
 * Reports vertical drags to a PointCallback while every event still reaches ListView. Each move
 * offers lastY and the current y to onTouchDown, and lastY only advances when that returns true,
 * so unaccepted movement adds up. Up passes the gesture's start and end y to onTouchMove.
 */
package im.lightmail.lightmailcommoncomponents.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class FileListView extends ListView {
	PointCallback listener;
	float lastY = .0f;
	float startY = .0f;
	public FileListView(Context context) {
		super(context);
	}
	public FileListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public FileListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setListener(PointCallback listener) {
		this.listener = listener;
	}
	
	public boolean onTouchEvent(MotionEvent ev) {
		switch(ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (listener != null) {
				listener.onTouchMove(startY, ev.getY());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (listener != null && listener.onTouchDown(lastY, ev.getY())) {
				lastY = ev.getY();
			}
			break;
		}
		
		return super.onTouchEvent(ev);
	}
}
