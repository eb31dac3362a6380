// Stands in for the outside multitouch gesture-detector library (its move detector), written from
// how CreatorActivity uses it.
package multitouch;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Reports how far the focus (the average position of all pointers) moved since the previous event
 * of the gesture. A pointer going down or up starts a new baseline, so it gives no jump.
 */
public class MoveGestureDetector {

    public interface OnMoveGestureListener {
        boolean onMove(MoveGestureDetector detector);

        boolean onMoveBegin(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

    public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }

        public boolean onMoveBegin(MoveGestureDetector detector) {
            return true;
        }

        public void onMoveEnd(MoveGestureDetector detector) {
        }
    }

    private final OnMoveGestureListener listener;
    private final PointF focusDelta = new PointF();
    private PointF previousFocus;
    private boolean active;

    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        this.listener = listener;
    }

    /**
     * Begin comes on the first move of a gesture, end on its last pointer up or a cancel. The
     * return value of onMoveBegin is not used.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            PointF focus = new PointF();
            for (int i = 0; i < event.getPointerCount(); i++) {
                focus.offset(event.getX(i) / event.getPointerCount(), event.getY(i) / event.getPointerCount());
            }
            if (previousFocus != null) {
                focusDelta.set(focus.x - previousFocus.x, focus.y - previousFocus.y);
                listener.onMove(this);
            } else if (!active) {
                active = true;
                listener.onMoveBegin(this);
            }
            previousFocus = focus;
            return true;
        }
        previousFocus = null;
        if (active && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            active = false;
            listener.onMoveEnd(this);
        }
        return true;
    }

    public PointF getFocusDelta() {
        return focusDelta;
    }
}
