// Stands in for the outside multitouch gesture-detector library (its rotate detector), written
// from how CreatorActivity uses it.
package multitouch;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports the change of the angle of the line between the first two pointers, previous minus
 * current, in degrees. A pointer going down or up starts a new baseline, so it gives no jump.
 */
public class RotateGestureDetector {

    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);

        boolean onRotateBegin(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }

    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }

        public boolean onRotateBegin(RotateGestureDetector detector) {
            return true;
        }

        public void onRotateEnd(RotateGestureDetector detector) {
        }
    }

    private final OnRotateGestureListener listener;
    private float previousAngle = Float.NaN;
    private float delta;
    private boolean active;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        this.listener = listener;
    }

    /**
     * Begin comes on the first move with two pointers, end when fewer than two remain or on a
     * cancel. The return value of onRotateBegin is not used.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() >= 2) {
            float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
                    event.getX(1) - event.getX(0)));
            if (!Float.isNaN(previousAngle)) {
                // Kept within -180..180, so crossing the ±180 line is a small turn.
                delta = (previousAngle - angle + 540) % 360 - 180;
                listener.onRotate(this);
            } else if (!active) {
                active = true;
                listener.onRotateBegin(this);
            }
            previousAngle = angle;
            return true;
        }
        previousAngle = Float.NaN;
        boolean ending = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || (action == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 2);
        if (active && ending) {
            active = false;
            listener.onRotateEnd(this);
        }
        return true;
    }

    public float getRotationDegreesDelta() {
        return delta;
    }
}
