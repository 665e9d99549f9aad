package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Watches the touches of a screen: a mainly horizontal left-to-right swipe longer than
 * SWIPE_MIN_DISTANCE dp is reported as key KEY_BACK, a touch that hardly moves as a tap.
 */
public class SwipeDetector {

	public interface SwipeListener {
		void onSwipe(int key);

		void onTap();
	}

	public static final int KEY_BACK = 4;
	private static final int SWIPE_MIN_DISTANCE = 100;

	private final SwipeListener listener;
	private final float minDistance;
	private final int touchSlop;
	private float downX;
	private float downY;

	public SwipeDetector(Context context, SwipeListener listener) {
		this.listener = listener;
		this.minDistance = SWIPE_MIN_DISTANCE * context.getResources().getDisplayMetrics().density;
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return false;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			float dy = Math.abs(event.getY() - downY);
			if (dx > minDistance && dx > dy) {
				listener.onSwipe(KEY_BACK);
				return true;
			}
			if (Math.abs(dx) < touchSlop && dy < touchSlop) {
				listener.onTap();
			}
			return false;
		default:
			return false;
		}
	}
}
