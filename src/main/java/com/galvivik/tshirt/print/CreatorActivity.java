/*
 * Runs the screen where a user designs a printed t-shirt. It loads a product picture from the
 * assets and places a printable area over it. The user can then add a background (a picture, a
 * preset or a plain color) and movable image and text stickers. Other screens are opened with
 * startActivityForResult, and onActivityResult dispatches on the returned request code. Gallery,
 * save and shop actions store a PermissionGrantedListener and then call requestPermissions, which
 * runs that listener either at once or from onRequestPermissionsResult. Touches on a picture
 * background go through three gesture detectors, whose listeners update the ItemBackground fields
 * that onTouch turns into an image matrix.
 */
package com.galvivik.tshirt.print;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.galvivik.lib.AdsSelector;
import com.galvivik.lib.PicassoUtils;
import com.galvivik.tshirt.print.dialogs.ColorPickerDialog;
import com.galvivik.tshirt.print.dialogs.GenericDialog;
import com.galvivik.tshirt.print.listeners.ColorPickedListener;
import com.galvivik.tshirt.print.listeners.GenericDialogListener;
import com.galvivik.tshirt.print.listeners.GetBitmapListener;
import com.galvivik.tshirt.print.model.ItemBackground;
import com.galvivik.tshirt.print.model.TextAdded;
import com.galvivik.tshirt.print.stickerview.view.StickerView;
import com.galvivik.tshirt.print.utils.Utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import multitouch.MoveGestureDetector;
import multitouch.RotateGestureDetector;

/**
 * Registered as the click listener for every action view. It also becomes the touch listener of a
 * picture background while that background is selected, so both callbacks dispatch on the view id
 * or on itemBackground.
 */
public class CreatorActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Request codes for startActivityForResult. onActivityResult switches on them together with
     * MenuActivity.ACTIVITY_SELECT_PRODUCT, so each must differ from all the others.
     */
    public static final int ACT_RESULT_SELECT_BG_GALLERY = 20001;
    public static final int ACT_RESULT_SELECT_IMAGE_GALLERY = 20002;
    public static final int ACT_RESULT_SELECT_BG_PRESET = 20003;
    public static final int ACT_RESULT_SELECT_IMAGE_PRESET = 20004;
    public static final int ACT_RESULT_SELECT_TEXT = 20005;
    /**
     * One request code serves every runtime permission request here, whatever action asked for it,
     * and onRequestPermissionsResult reacts only to this code.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 123 ;
    private RelativeLayout lyPoster;
    private RelativeLayout lyContainer;
    private View lyActionsActionText;
    private View lyActionsActionBackground;
    private View lyActionsActionImages;
    private View lyActionsActionTshirt;
    private Animation loadAnimation;

    /**
     * Opaque starting color for the color picker. Each picked color replaces it, so the picker
     * reopens on the last choice.
     */
    private int bgColor = 0xFF5C62DA;

    /**
     * Holds the current picture background, or null after removeBackground. The gesture listeners
     * and onTouch do nothing while it is null.
     */
    private ItemBackground itemBackground;

    private ScaleGestureDetector mScaleDetector;
    private RotateGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;
    /**
     * Holds the data for each text sticker. An entry is tied to its StickerView by reference, and
     * findTextAdded matches on that identity.
     */
    private ArrayList<TextAdded> textAddedList = new ArrayList<>();
    /**
     * The sticker that is in edit mode. It stays null until the first sticker is added.
     */
    private StickerView mCurrentView;
    private View lyTuto;

    /**
     * Holds the stickers in insertion order, and onTop moves an entry to the end. The list is
     * created in setStickerView, before any sticker can be added.
     */
    private ArrayList<View> mStickers;

    /**
     * These defaults apply when the launching intent carries no matching extra. internalCode names
     * the asset picture, and itemCode selects the poster margins in setLyPosterSize.
     */
    private String internalCode = "tshirt_01";
    private String itemCode = "RNA1";
    private String colorCode = "White";
    /**
     * The save button sets this to false and onClickBtnDone sets it to true. tryOpenShop clears it
     * when it opens the page, so a later ad close does nothing.
     */
    private Boolean openShop;

    /**
     * The order of steps matters. setViews fills the view fields before anything uses them, and
     * the codes from the extras are read before setTShirtInBackground and getLyPosterSize use
     * them. The wait screen shown first is hidden by the UI callback of setTShirtInBackground.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);
        setWaitScreen(true);
        setViews();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            if(bundle.containsKey("TSHIRT_COLOR_CODE"))colorCode = bundle.getString("TSHIRT_COLOR_CODE");
            if(bundle.containsKey("TSHIRT_INTERNAL_CODE"))internalCode = bundle.getString("TSHIRT_INTERNAL_CODE");
            if(bundle.containsKey("TSHIRT_ITEM_CODE"))itemCode = bundle.getString("TSHIRT_ITEM_CODE");

            setTShirtInBackground();
            getLyPosterSize();
        }
        setInterstitial();
        AdsSelector.getInstance().showBanner(this);
    }

    /**
     * Registers the interstitial ad with its listener. Each time an ad shows, the listener
     * registers again, so another ad is ready for the next showAd. Each close leads to
     * tryOpenShop.
     */
    private void setInterstitial() {
        AdsSelector.getInstance().setInterstitial(this, getResources().getString(R.string.admob_interstitial_id), new AdsSelector.InterstitialListener() {
            @Override
            public void onAdClose() {
                tryOpenShop();
            }

            @Override
            public void onAdShow() {
                setInterstitial();
            }
        });
    }

    /**
     * showInterstitial returns false when no ad is shown. In that case tryOpenShop runs at once
     * instead of waiting for onAdClose.
     */
    public void showAd() {
        if (!AdsSelector.getInstance().showInterstitial(0, this)) {
            tryOpenShop();
        }
    }

    /**
     * Opens the shop page with an ACTION_VIEW intent, but only while openShop is true. The flag is
     * cleared first, so any further ad close will not open the page again.
     */
    private void tryOpenShop() {
        if(openShop){
            openShop = false;
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.customink.com/ndx/?EU=true&PK=124200&SK=124200&prefer_singles=false#/"));
            startActivity(i);
        }
    }


    /**
     * Looks up the views, wires the click handlers, hides both action panels, builds the gesture
     * detectors and starts with background mode off. When the extras hold IS_FROM_SAVED, that
     * string is loaded as a bitmap and set as the main background.
     */
    private void setViews(){
        lyPoster = findViewById(R.id.lyPoster);
        lyContainer = findViewById(R.id.lyContainer);
        lyActionsActionText = findViewById(R.id.lyActionsActionText);
        lyActionsActionBackground = findViewById(R.id.lyActionsActionBackground);
        lyActionsActionImages = findViewById(R.id.lyActionsActionImages);
        lyActionsActionTshirt = findViewById(R.id.lyActionsActionTshirt);
        lyTuto = findViewById(R.id.lyTuto);

        lyTuto.setOnClickListener(this);
        lyActionsActionTshirt.setOnClickListener(this);
        lyActionsActionText.setOnClickListener(this);
        lyActionsActionBackground.setOnClickListener(this);
        lyActionsActionImages.setOnClickListener(this);

        findViewById(R.id.lyBgPresets).setOnClickListener(this);
        findViewById(R.id.lyBgGallery).setOnClickListener(this);
        findViewById(R.id.lyBtnBgColor).setOnClickListener(this);
        findViewById(R.id.lyBgNone).setOnClickListener(this);

        findViewById(R.id.btnSaveTshirt).setOnClickListener(this);
        findViewById(R.id.lyImgGallery).setOnClickListener(this);
        findViewById(R.id.lyImgPresets).setOnClickListener(this);
        findViewById(R.id.btnBgModeOn).setOnClickListener(this);

        hideActions();
        loadAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim);
        mScaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        mRotateDetector = new RotateGestureDetector(getApplicationContext(), new RotateListener());
        mMoveDetector = new MoveGestureDetector(getApplicationContext(), new MoveListener());
        // Starts with the stickers and the action bar visible and the background-mode button
        // hidden.
        bgModeOn(false);
        // Must run before addStickerView, which appends to mStickers.
        setStickerView();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            if(bundle.containsKey("IS_FROM_SAVED")){
                PicassoUtils.setBitmap(bundle.getString("IS_FROM_SAVED"), new PicassoUtils.BitmapListener() {
                    @Override
                    public void onBitmapGot(Bitmap bitmap) {
                        // Wraps the loaded bitmap so it fills lyMainBackground as its background
                        // drawable.
                        CreatorActivity.this.findViewById(R.id.lyMainBackground).setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                    }
                });
            }
        }
    }

    private void setStickerView(){
        mStickers = new ArrayList<View>();
    }

    /**
     * Builds a sticker from the bitmap, adds it full size to lyMainImage and to the end of
     * mStickers, and puts it in edit mode. size and type go to StickerView unchanged: image
     * stickers use 4f and 2, text stickers use 2f and 1.
     */
    private StickerView addStickerView(Bitmap bitmap, Float size, int type){
        final StickerView stickerView = new StickerView(this, size, type);
        stickerView.setImageBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                TextAdded textAdded = findTextAdded(stickerView);
                if(textAdded != null){
                    textAddedList.remove(textAdded);
                }
                mStickers.remove(stickerView);
                ((RelativeLayout) findViewById(R.id.lyMainImage)).removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                int position = mStickers.indexOf(stickerView);
                if (position == mStickers.size() - 1) {
                    return;
                }
                View stickerTemp = mStickers.remove(position);
                mStickers.add(mStickers.size(), stickerTemp);
            }

            @Override
            public void onEditTextClick(StickerView stickerView) {
                TextAdded textAdded = findTextAdded(stickerView);
                if(textAdded != null){
                    setChangeTextDialog(textAdded);
                }
            }
        });
        // MATCH_PARENT in both directions makes every sticker view span the whole lyMainImage
        // area.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ((RelativeLayout) findViewById(R.id.lyMainImage)).addView(stickerView, rl);
        mStickers.add(stickerView);
        setCurrentEdit(stickerView);
        return stickerView;
    }

    /**
     * Turns edit mode off on the previous sticker, if there is one, and then on for the given
     * sticker.
     */
    private void setCurrentEdit(StickerView stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }

        mCurrentView = stickerView;
        mCurrentView.setInEdit(true);
    }


    /**
     * Decodes and scales the product asset on a worker thread, then sets it on imgTshirt and hides
     * the wait screen on the UI thread. A missing asset or an out-of-memory error leaves the
     * drawable null, and passing null clears the picture.
     */
    private void setTShirtInBackground() {
        setWaitScreen(true);
        new Thread(){
            @Override
            public void run() {
                Drawable drawable = null;
                try {
                    drawable = getAssetImageZoomed(CreatorActivity.this, internalCode);
                } catch (IOException | OutOfMemoryError ignored) {
                }
                // The Runnable needs a final copy to capture, because drawable itself is
                // reassigned inside the try.
                final Drawable finalDrawable = drawable;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setWaitScreen(false);
                        ((ImageView) findViewById(R.id.imgTshirt)).setImageDrawable(finalDrawable);
                    }
                });
            }
        }.start();
    }

    /**
     * Waits for the next layout pass of lyContainer, since a view's height is zero before layout,
     * and then sets the margins from itemCode. The listener removes itself, so each call sizes the
     * poster once. If the observer is no longer alive, no listener is added.
     */
    private void getLyPosterSize(){
        ViewTreeObserver vto = lyContainer.getViewTreeObserver();
        if(vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Below API level 16 only removeGlobalOnLayoutListener exists. Later versions
                    // use removeOnGlobalLayoutListener.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        lyContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        lyContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    setLyPosterSize(itemCode);
                }
            });
        }
    }

    /**
     * Places lyPoster over the printable part of the product with margins given as fractions of
     * the container height, in left, top, right, bottom order. Example: a 1000 px tall container
     * with RNB1 gives margins of 140, 300, 140 and 150. Any code not listed uses the RNA1
     * fractions.
     */
    private void setLyPosterSize(String code) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        switch (code) {
            case "RNA1":
                params.setMargins((int) (lyContainer.getHeight() * 0.11), (int) (lyContainer.getHeight() * 0.18), (int) (lyContainer.getHeight() * 0.11), (int) (lyContainer.getHeight() * 0.15));
                break;
            case "RNB1":
                params.setMargins((int) (lyContainer.getHeight() * 0.14), (int) (lyContainer.getHeight() * 0.3), (int) (lyContainer.getHeight() * 0.14), (int) (lyContainer.getHeight() * 0.15));
                break;
            case "RNB3":
                params.setMargins((int) (lyContainer.getHeight() * 0.16), (int) (lyContainer.getHeight() * 0.32), (int) (lyContainer.getHeight() * 0.16), (int) (lyContainer.getHeight() * 0.14));
                break;
            case "RNC1":
                params.setMargins((int) (lyContainer.getHeight() * 0.12), (int) (lyContainer.getHeight() * 0.18), (int) (lyContainer.getHeight() * 0.12), (int) (lyContainer.getHeight() * 0.28));
                break;
            default:
                params.setMargins((int) (lyContainer.getHeight() * 0.11), (int) (lyContainer.getHeight() * 0.18), (int) (lyContainer.getHeight() * 0.11), (int) (lyContainer.getHeight() * 0.15));
                break;
        }
        lyPoster.setLayoutParams(params);
    }


    /**
     * Makes the given background the target of gestures. It becomes itemBackground, is marked
     * selected and sends its touches to onTouch. resetButtons undoes the touch link and the flag.
     */
    private void selectItem(ItemBackground item) {
        itemBackground = item;
        item.isSelected = true;
        item.view.setOnTouchListener(this);
        item.view.refreshDrawableState();
    }

    private void removeBackground() {
        // 0xFFFFFF has an alpha of zero, so the main background becomes fully transparent.
        findViewById(R.id.lyMainBackground).setBackgroundColor(0xFFFFFF);
        // A picture background removes its own view, and the field is cleared so gestures stop
        // acting on it.
        if (itemBackground != null) {
            itemBackground.removeView();
            itemBackground = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ACT_RESULT_SELECT_BG_GALLERY:
                if (resultCode == RESULT_OK) {
                    setWaitScreen(true);
                    removeBackground();
                    // Background mode hides the stickers and the action bar and shows btnBgModeOn,
                    // which turns the mode off again, while the new picture is placed. The old
                    // picture was already removed on the line above.
                    bgModeOn(true);
                    final Uri selectedImage = data.getData();

                    new Thread() {
                        @Override
                        public void run() {
                            // Decoding and scaling run off the UI thread. A null result leaves the
                            // poster unchanged and hides the wait screen.
                            final Bitmap bmpImage = Utils.scaleToScreen(CreatorActivity.this,
                                    Utils.decodeUri(selectedImage, CreatorActivity.this));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (bmpImage != null) {
                                        setBackgroundImageToPoster(bmpImage);
                                    } else {
                                        setWaitScreen(false);
                                    }
                                }
                            });
                        }
                    }.start();

                } else {
                    setWaitScreen(false);
                }
                break;
            case ACT_RESULT_SELECT_IMAGE_GALLERY:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    // The chosen URI is loaded as a bitmap. A null bitmap only hides the wait
                    // screen.
                    PicassoUtils.setBitmap(uri.toString(), new PicassoUtils.BitmapListener() {
                        @Override
                        public void onBitmapGot(Bitmap bitmap) {
                            setWaitScreen(false);
                            if (bitmap != null) {
                                // Gallery images become image stickers with the same size and type
                                // as preset images.
                                addStickerView(bitmap, 4f, 2);
                            }
                        }
                    });
                } else {
                    setWaitScreen(false);
                }
                break;
            case ACT_RESULT_SELECT_BG_PRESET:
                if (resultCode == RESULT_OK) {
                    removeBackground();
                    setWaitScreen(true);
                    bgModeOn(true);
                    // The PRESET_IMAGE extra holds the string that PicassoUtils loads.
                    PicassoUtils.setBitmap(data.getExtras().getString("PRESET_IMAGE"), new PicassoUtils.BitmapListener() {
                        @Override
                        public void onBitmapGot(Bitmap bitmap) {
                            // A failed load gives null: no background is set.
                            if (bitmap != null) {
                                setBackgroundImageToPoster(bitmap);
                            } else {
                                setWaitScreen(false);
                            }
                        }
                    });

                }
                break;
            case ACT_RESULT_SELECT_IMAGE_PRESET:
                if (resultCode == RESULT_OK) {
                    setWaitScreen(true);
                    PicassoUtils.setBitmap(data.getExtras().getString("PRESET_IMAGE"), new PicassoUtils.BitmapListener() {
                        @Override
                        public void onBitmapGot(Bitmap bitmap) {
                            addStickerView(bitmap, 4f, 2);
                            setWaitScreen(false);

                        }
                    });
                }
                break;
            // Replaces the edited sticker, if there was one, with a new sticker built from
            // newBitmapAdded. The branch acts only when both static fields are non-null on return.
            // The old sticker is removed from mStickers, from the layout and from the text list
            // before the new one is added.
            case ACT_RESULT_SELECT_TEXT:
                if (resultCode == RESULT_OK) {
                    if(newTextAdded != null && newBitmapAdded != null){
                        if(newTextAdded.stickerView != null) {
                            TextAdded textAdded = findTextAdded(newTextAdded.stickerView);
                            mStickers.remove(newTextAdded.stickerView);
                            ((RelativeLayout) findViewById(R.id.lyMainImage)).removeView(newTextAdded.stickerView);
                            if(textAdded != null) {
                                textAddedList.remove(textAdded);
                            }
                        }
                        // copy with mutable set to true makes a separate bitmap, so recycling
                        // newBitmapAdded a few lines below does not affect the sticker. The
                        // TextAdded entry is then linked to the new sticker.
                        StickerView stickerView = addStickerView(newBitmapAdded.copy(newBitmapAdded.getConfig(), true), 2f, 1);
                        if(newTextAdded != null && stickerView != null){
                            newTextAdded.stickerView = stickerView;
                            textAddedList.add(newTextAdded);
                        }
                        setWaitScreen(false);
                        newBitmapAdded.recycle();
                        // Clearing newTextAdded means a later result without a fresh entry skips
                        // this branch.
                        newTextAdded = null;
                    }
                }
                break;
            // The product chosen from actionTshirt. The returned codes replace the current ones,
            // then the image reloads and the margins are recomputed on the next global layout.
            case MenuActivity.ACTIVITY_SELECT_PRODUCT:
                if (resultCode == RESULT_OK) {
                    internalCode = data.getStringExtra("TSHIRT_INTERNAL_CODE");
                    itemCode = data.getStringExtra("TSHIRT_ITEM_CODE");
                    colorCode = data.getStringExtra("TSHIRT_COLOR_CODE");
                    setTShirtInBackground();
                    getLyPosterSize();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Wraps the bitmap in an ItemBackground and selects it for gestures. The first time a picture
     * background is set, a pinch-zoom hint appears. The preference is written at once, so the hint
     * never shows again even if the user never touches it.
     */
    private void setBackgroundImageToPoster(Bitmap bmpImage) {

        itemBackground = new ItemBackground(this, bmpImage, ItemBackground.TO_BACKGROUND);
        selectItem(itemBackground);
        setWaitScreen(false);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if(!sharedPreferences.getBoolean("PREF_PINCH_ZOOM", false)){
            sharedPreferences.edit().putBoolean("PREF_PINCH_ZOOM", true).apply();
            findViewById(R.id.lyPinchZoom).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    findViewById(R.id.lyPinchZoom).setVisibility(View.GONE);
                    findViewById(R.id.lyPinchZoom).setOnTouchListener(null);
                    return false;
                }
            });
            findViewById(R.id.lyPinchZoom).setVisibility(View.VISIBLE);
        }
    }


    /**
     * With the mode on, imgTshirt gets a white_alpha backing and only the picture background can
     * be worked on. With it off, the stickers and the bar return and the backing becomes
     * transparent.
     */
    private void bgModeOn(boolean on) {
        if (on) {
            findViewById(R.id.imgTshirt).setBackgroundResource(R.color.white_alpha);
            findViewById(R.id.btnBgModeOn).setVisibility(View.VISIBLE);
            findViewById(R.id.lyMainImage).setVisibility(View.INVISIBLE);
            findViewById(R.id.ly_bar).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.imgTshirt).setBackgroundResource(R.color.transparent);
            findViewById(R.id.btnBgModeOn).setVisibility(View.GONE);
            findViewById(R.id.lyMainImage).setVisibility(View.VISIBLE);
            findViewById(R.id.ly_bar).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches on the view id. Most branches call resetButtons first, so only one panel or
     * selection stays active.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lyActionsActionTshirt:
                actionTshirt();
                break;
            case R.id.lyActionsActionBackground:
                actionBackground();
                break;
            case R.id.lyActionsActionImages:
                actionImages();
                break;
            case R.id.lyActionsActionText:
                actionText();
                break;
            case R.id.lyBgPresets:
                resetButtons();
                setWaitScreen(true);
                Intent intent = new Intent(this, SelectCategoryActivity.class);
                intent.putExtra("type", "background");
                startActivityForResult(intent, ACT_RESULT_SELECT_BG_PRESET);
                break;
            case R.id.lyBgGallery:
                resetButtons();
                // Only the most recent listener is kept. requestPermissions runs it at once when
                // access is already held, or later from onRequestPermissionsResult.
                permissionGrantedListener = new PermissionGrantedListener() {
                    @Override
                    public void onPermissionGot(boolean granted) {
                        if(granted) {
                            setWaitScreen(true);
                            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                            photoPickerIntent.setType("image/*");
                            try {
                                // If no app can handle the pick intent, the exception is dropped
                                // and no result comes back.
                                startActivityForResult(photoPickerIntent, ACT_RESULT_SELECT_BG_GALLERY);
                            }catch (ActivityNotFoundException ignored){                            }
                        }
                    }
                };
                requestPermissions();
                break;
            case R.id.lyBtnBgColor:
                resetButtons();
                // The dialog opens on bgColor. A picked color replaces any picture background and
                // becomes the next starting color.
                ColorPickerDialog colorDialog = new ColorPickerDialog();
                colorDialog.setColorPickerDialog(new ColorPickedListener() {
                    @Override
                    public void onColorPicked(int color) {
                        removeBackground();
                        CreatorActivity.this.findViewById(R.id.lyMainBackground).setBackgroundColor(color);
                        bgColor = color;
                        setWaitScreen(false);
                    }
                }, bgColor);
                colorDialog.show(getSupportFragmentManager(), "colorPickerDialog");
                break;
            case R.id.lyBgNone:
                resetButtons();
                removeBackground();
                break;
            case R.id.btnSaveTshirt:
                resetButtons();
                // For a plain save, openShop stays false so tryOpenShop does not launch the
                // browser after the ad.
                openShop = false;
                saveAndShop();
                break;
            case R.id.lyImgGallery:
                resetButtons();
                permissionGrantedListener = new PermissionGrantedListener() {
                    @Override
                    public void onPermissionGot(boolean granted) {
                        if(granted) {
                            setWaitScreen(true);
                            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                            photoPickerIntent.setType("image/*");
                            startActivityForResult(photoPickerIntent, ACT_RESULT_SELECT_IMAGE_GALLERY);
                        }
                    }
                };
                requestPermissions();
                break;
            case R.id.lyImgPresets:
                resetButtons();
                setWaitScreen(true);
                Intent intentImagePresets = new Intent(this, SelectCategoryActivity.class);
                intentImagePresets.putExtra("type", "foreground");
                startActivityForResult(intentImagePresets, ACT_RESULT_SELECT_IMAGE_PRESET);
                break;
            case R.id.btnBgModeOn:
                resetButtons();
                bgModeOn(false);
                break;
            case R.id.lyTuto:
                resetButtons();
                break;
            default:
                break;
        }
    }

    /**
     * Once access is granted, this shows the ad, then captures the poster and saves it with
     * Utils.savePoster. The caller must set openShop beforehand, because the ad-close path reads
     * it.
     */
    private void saveAndShop() {
        permissionGrantedListener = new PermissionGrantedListener() {
            @Override
            public void onPermissionGot(boolean granted) {
                if(granted) {
                    // The ad is requested before the capture. Its close, or its absence, leads to
                    // tryOpenShop.
                    showAd();
                    // Clearing the frame background keeps the frame out of the saved picture.
                    // getBitmapFromView puts frame_poster back after drawing.
                    lyPoster.setBackgroundResource(R.color.transparent);
                    getBitmapFromView(new GetBitmapListener() {
                        @Override
                        public void onBitmapGot(Bitmap bitmap) {
                            Utils.savePoster(CreatorActivity.this, bitmap);
                        }
                    });
                }
            }
        };
        requestPermissions();
    }

    /**
     * The write and read storage permissions are requested together on every permission request.
     */
    String[] permissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public interface PermissionGrantedListener {
        void onPermissionGot(boolean granted);
    }
    private PermissionGrantedListener permissionGrantedListener;

    /**
     * permissionGrantedListener must be set before this call, because the granted path calls it
     * directly.
     */
    private void requestPermissions() {
        if (hasPermissions(this, permissions)) {
            permissionGrantedListener.onPermissionGot(true);
        } else {
            ActivityCompat.requestPermissions(
                    this, permissions, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }

    }

    /**
     * Below API level 23 permissions are granted at install, so the method returns true without
     * checking. It also returns true for a null context or a null array. Otherwise a single
     * permission that is not granted makes it false.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                if(permissionGrantedListener != null) {
                    // Only the first result, the write permission, decides the outcome. An empty
                    // result array, as when the request is interrupted, counts as denied.
                    permissionGrantedListener.onPermissionGot(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                }
            }
        }
    }

    /**
     * Nothing here sets lyActionsActionTshirt selected, so a tap normally resets the buttons and
     * opens the product screen.
     */
    private void actionTshirt() {
        if (lyActionsActionTshirt.isSelected()) {
            resetButtons();
        } else {
            resetButtons();
            startActivityForResult(new Intent(this, SelectProductActivity.class), MenuActivity.ACTIVITY_SELECT_PRODUCT);
        }
    }

    /**
     * Toggles the image panel. A tap on the selected button closes it through resetButtons.
     * Otherwise the other panels close, the button shows its selected icon and the panel plays
     * loadAnimation.
     */
    private void actionImages() {
        if (lyActionsActionImages.isSelected()) {
            resetButtons();
        } else {
            resetButtons();
            lyActionsActionImages.setSelected(true);
            ((ImageView) findViewById(R.id.btnActionImages)).setImageResource(R.drawable.ic_images_action_selected);
            findViewById(R.id.lyActionsImages).setVisibility(View.VISIBLE);
            findViewById(R.id.lyActionsImages).startAnimation(loadAnimation);

        }
    }

    /**
     * Works like actionImages, but for the background panel and its icon.
     */
    private void actionBackground() {
        if (lyActionsActionBackground.isSelected()) {
            resetButtons();
        } else {
            resetButtons();
            lyActionsActionBackground.setSelected(true);
            ((ImageView) findViewById(R.id.btnActionBackground)).setImageResource(R.drawable.ic_bc_action_selected);
            findViewById(R.id.lyActionsBackground).setVisibility(View.VISIBLE);
            findViewById(R.id.lyActionsBackground).startAnimation(loadAnimation);
        }
    }

    /**
     * Passing null means there is no sticker to replace, so the result adds a new text sticker.
     */
    private void actionText() {
        if (lyActionsActionText.isSelected()) {
            resetButtons();
        } else {
            resetButtons();
            setChangeTextDialog(null);
        }
    }

    /**
     * Returns the screen to its idle state. It hides the tutorial, ends sticker editing, restores
     * the button icons, hides both panels and stops sending background touches to onTouch.
     * itemBackground is kept, so the picture keeps its last transform.
     */
    public void resetButtons() {
        lyTuto.setVisibility(View.GONE);
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        deselectBtns();
        hideActions();
        if (itemBackground != null) {
            itemBackground.view.setOnTouchListener(null);
            itemBackground.isSelected = false;
        }
    }

    private void deselectBtns() {
        lyActionsActionTshirt.setSelected(false);
        lyActionsActionText.setSelected(false);
        lyActionsActionImages.setSelected(false);
        lyActionsActionBackground.setSelected(false);
        ((ImageView) findViewById(R.id.btnActionTshirt)).setImageResource(R.drawable.ic_tshirt_action);
        ((ImageView) findViewById(R.id.btnActionText)).setImageResource(R.drawable.ic_text_action);
        ((ImageView) findViewById(R.id.btnActionImages)).setImageResource(R.drawable.ic_images_action);
        ((ImageView) findViewById(R.id.btnActionBackground)).setImageResource(R.drawable.ic_bc_action);
    }

    private void hideActions() {
        findViewById(R.id.lyActionsBackground).setVisibility(View.GONE);
        findViewById(R.id.lyActionsImages).setVisibility(View.GONE);
    }

    /**
     * Asks for confirmation before leaving. Confirming finishes with RESULT_CANCELED. The view
     * argument is not used, which is why onBackPressed can pass null.
     */
    public void onClickQuitBack(View view) {
        final GenericDialog genericDialog = new GenericDialog();
        genericDialog.setData(getResources().getString(R.string.close_creation_new),
                getResources().getString(R.string.yes), getResources().getString(R.string.cancel),
                new GenericDialogListener() {
                    @Override
                    public void onClickGenDialogBtnOk() {
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onClickGenDialogBtnCancel() {
                        genericDialog.dismiss();
                    }
                });

        genericDialog.show(getSupportFragmentManager(), "genericDialog");
    }

    @Override
    public void onBackPressed() {
        onClickQuitBack(null);
    }

    /**
     * After access is granted, this shows the uploading layer and captures the poster. When that
     * capture returns, it sets openShop and runs saveAndShop, which asks for access again, shows
     * the ad, and then captures and saves the poster.
     */
    public void onClickBtnDone(View view) {
        resetButtons();
        permissionGrantedListener = new PermissionGrantedListener() {
            @Override
            public void onPermissionGot(boolean granted) {
                // Denied: nothing is shown and the permission is not asked again.
                if (!granted)
                    return;
                setWaitScreen(true);
                lyPoster.setBackgroundResource(R.color.transparent);
                findViewById(R.id.lyUploading).setVisibility(View.VISIBLE);
                getBitmapFromView(new GetBitmapListener() {
                    @Override
                    public void onBitmapGot(Bitmap bitmap) {

                        setWaitScreen(true);
                        // openShop is set before saveAndShop so that tryOpenShop, reached after
                        // the ad closes or when none shows, opens the shop page.
                        openShop = true;
                        saveAndShop();
                    }
                });
            }
        };
        requestPermissions();

    }


    /**
     * The wait layer is shown or fully removed from layout, with no state in between.
     */
    public void setWaitScreen(boolean waitScreen) {
        findViewById(R.id.lyWait).setVisibility(waitScreen ? View.VISIBLE : View.GONE);
    }

    /**
     * These static fields hand data to and from the text screen. newTextAdded holds the entry
     * being edited, or null for new text, when that screen opens. Both fields are read in the
     * ACT_RESULT_SELECT_TEXT branch. Because they are static, they outlive this activity instance.
     */
    public static TextAdded newTextAdded;
    public static Bitmap newBitmapAdded;
    private void setChangeTextDialog(TextAdded textAdded) {
        newTextAdded = textAdded;
        Intent intent = new Intent(this, TextActivity.class);
        startActivityForResult(intent, ACT_RESULT_SELECT_TEXT);
    }

    /**
     * Hides the wait screen whenever the activity leaves the foreground, including right after
     * another screen or picker starts.
     */
    @Override
    protected void onPause() {
        super.onPause();
        setWaitScreen(false);

    }

    /**
     * Allocates an ARGB_8888 bitmap the size of lyPoster on a worker thread. It then draws the
     * poster into that bitmap on the UI thread, where views are drawn, and passes the bitmap to
     * the listener. At 4 bytes per pixel, a 1000 x 1200 poster needs 4,800,000 bytes. A zero width
     * or height makes createBitmap throw, and the error path hides the wait screen and shows an
     * error.
     */
    public void getBitmapFromView(final GetBitmapListener getBitmapListener) {
        new Thread(){
            @Override
            public void run() {
                try {
                    final Bitmap returnedBitmap = Bitmap.createBitmap(lyPoster.getWidth(), lyPoster.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    final Canvas canvas = new Canvas(returnedBitmap);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lyPoster.draw(canvas);
                            // The frame is restored only after draw, so it never appears in the
                            // captured bitmap.
                            lyPoster.setBackgroundResource(R.drawable.frame_poster);
                            getBitmapListener.onBitmapGot(returnedBitmap);
                        }
                    });
                }catch (Exception ignored){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setWaitScreen(false);
                            Utils.showError(CreatorActivity.this);
                        }
                    });

                }
            }
        }.start();
    }




    /**
     * Opens assets/drawable/<name>.jpeg, decodes it and scales it with getResizedBitmap. For
     * example, tshirt_01 opens drawable/tshirt_01.jpeg. A missing asset throws an IOException to
     * the caller, which runs on a worker thread.
     */
    private Drawable getAssetImageZoomed(Context context, String name) throws IOException {
        AssetManager manager = context.getResources().getAssets();
        InputStream open = manager.open("drawable/" + name + ".jpeg");
        BufferedInputStream buf = new BufferedInputStream(open);
        Bitmap bitmap = BitmapFactory.decodeStream(buf);
        buf.close();
        return new BitmapDrawable(context.getResources(), getResizedBitmap(bitmap));
    }

    private Bitmap getResizedBitmap(Bitmap bm) {

        int width = bm.getWidth();
        int height = bm.getHeight();

        // The size is taken from the default display, so the scale depends on screen width only,
        // not on the view that shows the picture.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The width becomes 1.8 times the screen width and the height follows in the picture's own
        // ratio. On a 1080 px wide screen a 300 x 400 asset becomes 1944 x 2592.
        double newHeight = size.x * height * 1.8 / width;
        int newWidth = (int) (size.x * 1.8);

        // Passing false turns off bilinear filtering. Scaling is then faster, but edges are not
        // smoothed.
        return Bitmap.createScaledBitmap(bm, newWidth, (int) newHeight, false);
    }


    /**
     * Feeds each touch to all three detectors, whose listeners update the scale, rotation and
     * focus of itemBackground, and then rebuilds the matrix from those fields. It returns true,
     * consuming the touch, only while a background exists.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mRotateDetector.onTouchEvent(event);
        mMoveDetector.onTouchEvent(event);

        if (itemBackground != null) {
            // Finds the center of the scaled image. Example: a 400 x 300 image at scale 2 has its
            // center at (400, 300).
            float focusX = itemBackground.mImageWidth * itemBackground.mScaleFactor / 2;
            float focusY = itemBackground.mImageHeight * itemBackground.mScaleFactor / 2;
            itemBackground.mMatrix.reset();
            itemBackground.mMatrix.postScale(itemBackground.mScaleFactor, itemBackground.mScaleFactor);
            // The order is scale, then rotate about the scaled center, then translate so that
            // center lands on the focus point. Example: a center of (400, 300) and a focus of
            // (500, 600) give a translation of (100, 300).
            itemBackground.mMatrix.postRotate(itemBackground.mRotationDegrees, focusX, focusY);
            itemBackground.mMatrix.postTranslate(itemBackground.mFocusX - focusX, itemBackground.mFocusY - focusY);
            ImageView imageView = (ImageView)itemBackground.view;
            imageView.setImageMatrix(itemBackground.mMatrix);
            imageView.setAlpha(itemBackground.mAlpha);
            return true;

        } else {
            return false;
        }
    }

    /**
     * Multiplies the running scale by each step's factor and clamps the result to the range 0.1 to
     * 10. Example: 9.0 times 1.2 would be 10.8, which is held at 10.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (itemBackground != null) {
                itemBackground.mScaleFactor *= detector.getScaleFactor();
                itemBackground.mScaleFactor = Math.max(0.1f, Math.min(itemBackground.mScaleFactor, 10.0f));
                return true;
            }else{
                return false;
            }
        }
    }

    /**
     * Accumulates rotation by subtracting each delta from the detector. There is no limit, and
     * postRotate treats any multiple of 360 degrees as the same angle.
     */
    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            if (itemBackground != null) {
                itemBackground.mRotationDegrees -= detector.getRotationDegreesDelta();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Adds each focus movement, so the picture's center follows the fingers.
     */
    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            if (itemBackground != null) {
                PointF d = detector.getFocusDelta();
                itemBackground.mFocusX += d.x;
                itemBackground.mFocusY += d.y;

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Searches linearly by reference identity. It returns null for image stickers and for any
     * sticker whose entry has been removed.
     */
    private TextAdded findTextAdded(StickerView stickerView) {
        for (TextAdded text: textAddedList){
            if(text.stickerView == stickerView){
                return text;
            }
        }
        return null;
    }

    /**
     * Shows the tutorial once: the preference is flipped as soon as the tutorial first appears.
     * The three steps start hidden. Each one becomes visible when its own fade-in starts, and the
     * end of one step's animation starts the next. A tap on lyTuto hides the tutorial through
     * resetButtons.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if(sharedPreferences.getBoolean("PREF_SHOW_TUTO", true)){
            sharedPreferences.edit().putBoolean("PREF_SHOW_TUTO", false).apply();
            lyTuto.setVisibility(View.VISIBLE);
            findViewById(R.id.lyTutoCreation1).setVisibility(View.GONE);
            findViewById(R.id.lyTutoCreation2).setVisibility(View.GONE);
            findViewById(R.id.lyTutoCreation3).setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(CreatorActivity.this, R.anim.fade_in_tuto);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    findViewById(R.id.lyTutoCreation1).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Animation animation1 = AnimationUtils.loadAnimation(CreatorActivity.this, R.anim.fade_in_tuto);
                    animation1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            findViewById(R.id.lyTutoCreation2).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Animation animation1 = AnimationUtils.loadAnimation(CreatorActivity.this, R.anim.fade_in_tuto);
                            animation1.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    findViewById(R.id.lyTutoCreation3).setVisibility(View.VISIBLE);

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            findViewById(R.id.lyTutoCreation3).startAnimation(animation1);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    findViewById(R.id.lyTutoCreation2).startAnimation(animation1);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            findViewById(R.id.lyTutoCreation1).startAnimation(animation);
        }
    }

    /**
     * The banner is resumed with the activity so that it follows the activity's lifecycle.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AdsSelector.getInstance().resumeBanner(this);

    }

    /**
     * The banner is destroyed with the activity so that it does not outlive it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdsSelector.getInstance().destroyBanner(this);

    }
}
