/*
 * Shows a quit confirmation overlay on top of the activity's content: a four-column grid of apps
 * taken from Controller, with Cancel and Quit buttons. show inflates the layout and adds it to
 * android.R.id.content. It then hands the QuitAppsView nested in that layout the activity and a
 * listener through setOptions. That nested view's dispatchKeyEventPreIme catches the back key and
 * calls the listener, which removes the overlay. Quit also finishes the activity.
 */
package com.galvivik.lib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvivik.lib.utils.Controller;
import com.galvivik.lib.views.RecyclerViewQuitAppsAdapter;

public class QuitAppsView extends RelativeLayout {

    /**
     * Null until setOptions is called, and while it stays null the back key passes through
     * unhandled.
     */
    private Activity activity;
    private QuitMoreAppsListener quitMoreAppsListener;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    public QuitAppsView(Context context) {
        super(context);
    }

    public QuitAppsView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public QuitAppsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both values must be set together: once activity is non-null, a back press calls
     * quitMoreAppsListener directly, so that listener must not be null.
     */
    public void setOptions(Activity activity, QuitMoreAppsListener quitMoreAppsListener) {
        this.quitMoreAppsListener = quitMoreAppsListener;
        this.activity = activity;
    }


    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent ev) {

        // The key is caught before the IME, so the overlay closes even while a keyboard is
        // showing.
        if (this.activity != null && ev.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                // Only the first ACTION_DOWN is acted on; auto-repeat events with a repeat count
                // above 0 fall through to super. Tracking starts so that the matching ACTION_UP
                // can be recognized as well.
                if (ev.getAction() == KeyEvent.ACTION_DOWN && ev.getRepeatCount() == 0) {
                    state.startTracking(ev, this);
                    this.quitMoreAppsListener.onBackButtonClick();
                    return true;
                } else if (ev.getAction() == KeyEvent.ACTION_UP && !ev.isCanceled() && state.isTracking(ev)) {
                    // The tracked ACTION_UP is consumed too, so the activity never receives half
                    // of a back press.
                    return true;
                }
            }

        }
        return super.dispatchKeyEventPreIme(ev);
    }

    protected void show(final Activity activity) {
        final FrameLayout rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);

        final View child = activity.getLayoutInflater().inflate(R.layout.dialog_quit_apps, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        child.setLayoutParams(params);
        mRecyclerView = child.findViewById(R.id.recyclerView_quit_apps);
        mRecyclerView.setHasFixedSize(true);
        // A grid of four columns; each row holds up to four apps.
        mLayoutManager = new GridLayoutManager(activity, 4);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The app list is loaded before the adapter is built from Controller.getAppToShow().
        Controller.loadJson(activity);

        mAdapter = new RecyclerViewQuitAppsAdapter(Controller.getAppToShow(), activity);
        mRecyclerView.setAdapter(mAdapter);

        QuitAppsView lyBgQuit = child.findViewById(R.id.lyBgQuit);
        // This sets options on the QuitAppsView inside the inflated layout, not on this instance,
        // so back presses are handled by that nested view.
        lyBgQuit.setOptions(activity, new QuitMoreAppsListener() {
            @Override
            public void onBackButtonClick() {
                child.setVisibility(GONE);
                rootView.removeView(child);
            }
        });

        final Button btnCancel = child.findViewById(R.id.btnCancel);
        final Button btnQuit = child.findViewById(R.id.btnQuit);

        // The no-argument toUpperCase uses the default locale.
        btnCancel.setText(btnCancel.getText().toString().toUpperCase());
        btnQuit.setText(btnQuit.getText().toString().toUpperCase());

        btnQuit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                child.setVisibility(GONE);
                rootView.removeView(child);
                // The overlay is removed before finish, so it is no longer in the content view
                // while the activity closes.
                activity.finish();
            }
        });

        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                child.setVisibility(GONE);
                rootView.removeView(child);
            }
        });

        rootView.addView(child);
        // Focus moves into the overlay so that key events, including the back key, are routed
        // through it.
        child.requestFocus();
    }

    public interface QuitMoreAppsListener {
        void onBackButtonClick();
    }
}
