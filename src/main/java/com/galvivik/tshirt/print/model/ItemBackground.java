package com.galvivik.tshirt.print.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvivik.tshirt.print.R;

/**
 * Class for represent an Image as a Background in this app.
 */
public class ItemBackground {

    public static final int TO_BACKGROUND = 0; // Put this image to Background.
    public static final int TO_FOREGROUND = 1; // Put this image to Foreground.

    public View view; // View to represent the Image.
    public int mImageHeight;
    public int mImageWidth;
    public Matrix mMatrix = new Matrix();
    /**
     * New images start at 40% of their bitmap size.
     */
    public float mScaleFactor = .40f;
    public float mRotationDegrees = 0.f;
    public float mFocusX = 0.f;
    public float mFocusY = 0.f;
    public boolean isSelected;
    /**
     * Opacity from 0 (transparent) to 255 (opaque).
     */
    public int mAlpha = 255;

    /**
     * Create a View through the Activity and add it with the image.
     *
     * @param activity Activity that holds the layout where the View is added.
     * @param bitmap   bitmap of the image represented.
     * @param tag      Foreground or background image, to check if the image goes to background
     *                 or foreground, to check where add it.
     *                 {@link ItemBackground#TO_BACKGROUND} {@link ItemBackground#TO_FOREGROUND}
     */
    public ItemBackground(Activity activity, Bitmap bitmap, int tag) {
        // The layout must already be measured. Before layout its width and height are 0, which
        // puts the focus at the top-left corner.
        RelativeLayout layout;

        // Put the image as Background Image.
        if (tag == TO_BACKGROUND) {
            layout = activity.findViewById(R.id.lyPoster);
        }
        // Put the image as Foreground Image.
        else {
            layout = activity.findViewById(R.id.lyMainImage);
        }

        // Set the focus to the center of the layout.
        mFocusX = (layout.getWidth() / 2f);
        mFocusY = (layout.getHeight() / 2f);
        // Create and add the View.
        ImageView imageView = new ImageView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        imageView.setImageBitmap(bitmap);
        // MATRIX is required for setImageMatrix to take effect.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // Index 0 puts the new image below the existing children, so later items draw behind
        // earlier ones.
        layout.addView(imageView, 0);

        this.view = imageView;

        // Set the height and width.
        mImageHeight = bitmap.getHeight();
        mImageWidth = bitmap.getWidth();
        // Set the matrix as scale and translation, centering the image on the focus.
        float scaleHeight = (mImageHeight * mScaleFactor) / 2f;
        // Example: a 1000x800 bitmap at 0.40 is drawn at 400x320. With a 1080x1920 layout the
        // focus is (540, 960), so the offset is (340, 800), which centers the image.
        float offsetY = mFocusY - scaleHeight;
        float scaleWidth = (mImageWidth * mScaleFactor) / 2f;
        float offsetX = mFocusX - scaleWidth;
        // Scaling comes before translating, so the offset is applied in layout pixels and is not
        // scaled.
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postTranslate(offsetX, offsetY);
        imageView.setImageMatrix(mMatrix);
    }

    /**
     * Remove the view out from its parent layout.
     */
    public void removeView() {
        // The view must still be attached. It is not cleared after removal.
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
