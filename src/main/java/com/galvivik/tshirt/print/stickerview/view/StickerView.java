package com.galvivik.tshirt.print.stickerview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker: a bitmap drawn through a matrix over the whole view. In edit it shows a frame with a
 * delete handle (top left), for text an edit handle (top right) and a scale-and-turn handle
 * (bottom right). Touches outside the bitmap and its handles are not consumed, so stickers below
 * get them.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);

        void onEditTextClick(StickerView stickerView);
    }

    private static final int TYPE_TEXT = 1;
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int SCALE_TURN = 2;

    private final float size;
    private final int type;
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private Bitmap bitmap;
    private boolean placed;
    private boolean inEdit;
    private OperationListener operationListener;
    private int mode = NONE;
    private float lastX, lastY, lastDistance, lastAngle;

    /**
     * @param size the bitmap first shows at 1/size of the view's width.
     * @param type 1 for a text sticker (it gets the edit handle), 2 for an image.
     */
    public StickerView(Context context, Float size, int type) {
        super(context);
        this.size = size;
        this.type = type;
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 14 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        place();
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    /**
     * Once, when both the bitmap and the view's size are known: scales the bitmap to 1/size of the
     * view's width and centres it.
     */
    private void place() {
        if (placed || bitmap == null || getWidth() == 0) {
            return;
        }
        float scale = getWidth() / size / bitmap.getWidth();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
                (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    /**
     * The bitmap's corners on the view: top left, top right, bottom right, bottom left (x, y).
     */
    private float[] corners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (!inEdit) {
            return;
        }
        float[] c = corners();
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(c[2 * i], c[2 * i + 1], c[2 * j], c[2 * j + 1], framePaint);
        }
        drawHandle(canvas, c[0], c[1], Color.RED);
        drawHandle(canvas, c[4], c[5], Color.BLUE);
        if (type == TYPE_TEXT) {
            drawHandle(canvas, c[2], c[3], Color.GREEN);
        }
    }

    private void drawHandle(Canvas canvas, float x, float y, int color) {
        handlePaint.setColor(color);
        canvas.drawCircle(x, y, handleRadius, handlePaint);
    }

    private boolean onHandle(float[] c, int corner, float x, float y) {
        return Math.hypot(x - c[2 * corner], y - c[2 * corner + 1]) <= handleRadius;
    }

    /**
     * Whether (x, y) falls inside the transformed bitmap: the point is mapped back through the
     * inverse matrix onto the bitmap.
     */
    private boolean insideBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = NONE;
                if (bitmap == null) {
                    return false;
                }
                float[] c = corners();
                if (inEdit && onHandle(c, 0, x, y)) {
                    operationListener.onDeleteClick();
                } else if (inEdit && type == TYPE_TEXT && onHandle(c, 1, x, y)) {
                    operationListener.onEditTextClick(this);
                } else if (inEdit && onHandle(c, 2, x, y)) {
                    mode = SCALE_TURN;
                    float[] centre = centre();
                    lastDistance = (float) Math.hypot(x - centre[0], y - centre[1]);
                    lastAngle = angle(centre, x, y);
                } else if (insideBitmap(x, y)) {
                    operationListener.onEdit(this);
                    operationListener.onTop(this);
                    // Drawn over the other stickers, and first to get the next touches.
                    bringToFront();
                    mode = MOVE;
                } else {
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE_TURN) {
                    // Scale about the centre by the ratio of the handle's distances to it, and
                    // turn by the change of the handle's angle around it.
                    float[] centre = centre();
                    float distance = (float) Math.hypot(x - centre[0], y - centre[1]);
                    float angle = angle(centre, x, y);
                    if (lastDistance > 0 && distance > 0) {
                        float scale = distance / lastDistance;
                        matrix.postScale(scale, scale, centre[0], centre[1]);
                    }
                    matrix.postRotate(angle - lastAngle, centre[0], centre[1]);
                    lastDistance = distance;
                    lastAngle = angle;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return mode != NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        return mode != NONE;
    }

    private float[] centre() {
        float[] p = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(p);
        return p;
    }

    private static float angle(float[] centre, float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centre[1], x - centre[0]));
    }
}
