package com.galvivik.tshirt.print.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvivik.lib.GalvivikLib;
import com.galvivik.lib.consent.ConsentActivity;
import com.galvivik.tshirt.print.MenuActivity;
import com.galvivik.tshirt.print.R;
import com.galvivik.tshirt.print.SelectProductActivity;
import com.galvivik.tshirt.print.utils.Common;

import java.util.Locale;

/**
 * The menu fragment of the application.
 */
public class MenuFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflates the menu, sends every entry's taps to onClick, removes the policy entry outside the
     * EU and upper-cases the labels.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Get the view by inflating the fragment_menu layout.
        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        // Set listener on the menu entries.
        view.findViewById(R.id.lyCreateTShirt).setOnClickListener(this);
        view.findViewById(R.id.lySaved).setOnClickListener(this);
        view.findViewById(R.id.lyHowTo).setOnClickListener(this);
        view.findViewById(R.id.lyRate).setOnClickListener(this);
        view.findViewById(R.id.lyShare).setOnClickListener(this);
        view.findViewById(R.id.lyPolicy).setOnClickListener(this);

        // Set or hide the Policy entry depending on EU or not.
        if (ConsentActivity.isEu(getActivity())) {
            view.findViewById(R.id.lyPolicy).setOnClickListener(this);
            toUpperCase(view.findViewById(R.id.txtPolicy));
        } else {
            // GONE also frees the entry's space in the layout, and the entry can no longer be
            // tapped.
            view.findViewById(R.id.lyPolicy).setVisibility(View.GONE);
        }

        // Set all texts in Capital Letters
        toUpperCase(view.findViewById(R.id.txtCreatePoster));
        toUpperCase(view.findViewById(R.id.txtSaved));
        toUpperCase(view.findViewById(R.id.txtHowTo));
        toUpperCase(view.findViewById(R.id.txtRate));
        toUpperCase(view.findViewById(R.id.txtShare));

        // Save the Retain Instance.
        setRetainInstance(true);

        return view;
    }

    /**
     * Set the text Capitalized from a TextView.
     *
     * @param textView TextView where will get the text and rewrite it Capitalized.
     */
    private void toUpperCase(TextView textView) {
        // Uses the device locale, so casing follows language rules; in Turkish, for example, "i"
        // becomes a dotted capital "İ".
        final String text = textView.getText().toString();
        textView.setText(text.toUpperCase(Locale.getDefault()));
    }

    /**
     * Ids without a case are ignored. lySaved casts the host to MenuActivity, so any other host
     * throws ClassCastException.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Begin Create a T-Shirt (Poster) with the Start Selection via Intent
            case R.id.lyCreateTShirt:
                // Start the selection only when no home ad is shown.
                if (!GalvivikLib.showHomeAd(getActivity())) {
                    startSelection();
                }
                break;
            // Show the Saved Fragment in the Menu Activity.
            case R.id.lySaved:
                ((MenuActivity) getActivity()).setSavedFragment();
                break;
            // Starts the Tutorial via Intent from here just in case the user wants to repeat it.
            case R.id.lyHowTo:
                // Save with the default SharedPreferences the HowTo Tutorial or Slides.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putBoolean("PREF_SHOW_TUTO", true).apply();

                // Start the Select Product Activity via Intent.
                Intent intent = new Intent(getActivity(), SelectProductActivity.class);
                // Same intent as startSelection. The only difference is that PREF_SHOW_TUTO is set
                // to true first, so the tutorial shows again.
                intent.putExtra("isStarting", true);
                getActivity().startActivity(intent);
                break;
            // Show the rate dialog.
            case R.id.lyRate:
                GalvivikLib.showRate(getActivity(), getString(R.string.app_name), R.drawable.ic_launcher);
                break;
            // Share the app.
            case R.id.lyShare:
                Common.share(getActivity());
                break;
            // Show the consent screen.
            case R.id.lyPolicy:
                ConsentActivity.showConsentActivity(getActivity(), R.string.app_name, R.drawable.ic_launcher, true, true);
                break;
        }
    }

    /**
     * Starts the Select Product.
     */
    private void startSelection() {
        // Unlike How-To, this leaves PREF_SHOW_TUTO unchanged, so the tutorial appears only if
        // that flag is already set.
        Intent intent = new Intent(getActivity(), SelectProductActivity.class);
        intent.putExtra("isStarting", true);
        getActivity().startActivity(intent);
    }
}
