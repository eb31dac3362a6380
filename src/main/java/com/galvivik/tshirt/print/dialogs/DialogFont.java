/*
 * A dialog fragment lists the font names from the string array R.array.fonts and draws each row in
 * its own typeface from the assets/fonts folder. A click loads the matching Typeface, passes it to
 * the listener and closes the dialog. The row position decides the font file in two separate
 * switch statements, one in the click handler and one in CustomAdapter.getView. Both must stay in
 * step with each other and with the order of the string array. setDialogFont must be called before
 * the dialog is shown.
 */
package com.galvivik.tshirt.print.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galvivik.tshirt.print.R;
import com.galvivik.tshirt.print.listeners.FontChangedListener;

public class DialogFont extends DialogFragment {
    private FontChangedListener fontChangedListener;
    private ListView listViewFilter;
    /**
     * Used only by the click handler to reach the assets; the row adapter gets getActivity()
     * instead.
     */
    private Context context;

    /**
     * Must be called before showing. context supplies the assets that the click handler loads
     * fonts from. Both live only in fields, so a dialog recreated without them closes.
     */
    public void setDialogFont(Context context, FontChangedListener fontChangedListener) {
        this.fontChangedListener = fontChangedListener;
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without either field, a click could not load a font or report it, so the dialog closes
        // right away.
        if (fontChangedListener == null || context == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_font, container, false);

        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Must precede the dialog's content being set, which is why it runs here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        prepareViews(rootView);

        return rootView;
    }

    private void prepareViews(View v) {
        this.listViewFilter = v.findViewById(R.id.listViewFilter);

        // A NullPointerException thrown while building the list is swallowed, which can leave the
        // list without an adapter or a click handler.
        try {
            prepareList();
        } catch (NullPointerException e) {
            //Ignore
        }

    }

    protected void prepareList() throws NullPointerException {
        listViewFilter.setVisibility(View.VISIBLE);
        // The number of rows equals the length of this array; only positions 0 to 22 have a font
        // file.
        String[] fonts = getResources().getStringArray(R.array.fonts);
        // getActivity() is passed because CustomAdapter casts its context to Activity to obtain an
        // inflater.
        CustomAdapter customAdapter = new CustomAdapter(getActivity(), R.layout.row_font, fonts);
        listViewFilter.setAdapter(customAdapter);
        listViewFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stays null for any position outside 0 to 22.
                Typeface typeface = null;
                // The position selects the file; position 4, for example, loads fonts/thunder.ttf.
                // Positions 11 and 12 load the same files as 0 and 10. createFromAsset throws a
                // RuntimeException if the named asset is absent.
                switch (position) {
                    case 0:
                        // Position 0 selects helvetica, the font its row is drawn in.
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/helvetica.otf");
                        break;
                    case 1:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/gotham.ttf");
                        break;
                    case 2:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/hutan.ttf");
                        break;
                    case 3:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/kalysterine.ttf");
                        break;
                    case 4:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/thunder.ttf");
                        break;
                    case 5:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/kubus.otf");
                        break;
                    case 6:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/hotflash.ttf");
                        break;
                    case 7:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/university.ttf");
                        break;
                    case 8:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/dubbingstar.ttf");
                        break;
                    case 9:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/casper.ttf");
                        break;
                    case 10:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/hand.ttf");
                        break;
                    case 11:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/helvetica.otf");
                        break;
                    case 12:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/hand.ttf");
                        break;
                    case 13:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/english_gothic.ttf");
                        break;
                    case 14:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/park_lane_nf.ttf");
                        break;
                    case 15:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/oliver__.ttf");
                        break;
                    case 16:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/paris_in_love.ttf");
                        break;
                    case 17:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/triballa.ttf");
                        break;
                    case 18:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/iloveyouforever.ttf");
                        break;
                    case 19:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/airstrea.ttf");
                        break;
                    case 20:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/summer_of_love.ttf");
                        break;
                    case 21:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/sile.ttf");
                        break;
                    case 22:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/android.ttf");
                        break;
                }
                // Called for every click, including one that produced a null typeface.
                fontChangedListener.onFontChanged(typeface);
                // Closes after reporting, so each opening of the dialog yields at most one choice.
                dismiss();
            }
        });
    }

    /**
     * An ArrayAdapter over the font names that shows each name in its own font. It keeps its own
     * references to the context, layout and names so that getView can use them directly.
     */
    private class CustomAdapter extends ArrayAdapter<String> {

        int layoutResourceId;
        Context context;
        String[] data = null;

        public CustomAdapter(Context context, int layoutResourceId, String[] data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            Holder holder = null;

            if (row == null) {
                // The cast requires an Activity as the context, which prepareList supplies.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                // Passing the parent with attach set to false applies the row layout's params
                // without adding the row twice.
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new Holder();
                holder.txtTitle = row.findViewById(R.id.txtFont);
                row.setTag(holder);
            } else {
                holder = (Holder) row.getTag();
            }

            // The row's text is the name at the same position as the font chosen below.
            String font = data[position];
            holder.txtTitle.setText(font);

            Typeface typeface = null;
            // Each time a row is bound, its Typeface is loaded from assets again; nothing is
            // cached between calls.
            switch (position) {
                case 0:
                    typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/helvetica.otf");
                    break;
                case 1:
                    typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/gotham.ttf");
                    break;
                case 2:
                    typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/hutan.ttf");
                    break;
                case 3:
                    typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/kalysterine.ttf");
                    break;
                case 4:
                    typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/thunder.ttf");
                    break;
                case 5:
                    typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/kubus.otf");
                    break;
                case 6:
                    typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/hotflash.ttf");
                    break;
                case 7:
                    typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/university.ttf");
                    break;
                case 8:
                    typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/dubbingstar.ttf");
                    break;
                case 9:
                    typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/casper.ttf");
                    break;
                case 10:
                    // Cases 10 to 22 use the field context and earlier cases use getContext();
                    // both are the context passed to the constructor.
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/hand.ttf");
                    break;
                case 11:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/helvetica.otf");
                    break;
                case 12:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/hand.ttf");
                    break;
                case 13:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/english_gothic.ttf");
                    break;
                case 14:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/park_lane_nf.ttf");
                    break;
                case 15:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/oliver__.ttf");
                    break;
                case 16:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/paris_in_love.ttf");
                    break;
                case 17:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/triballa.ttf");
                    break;
                case 18:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/iloveyouforever.ttf");
                    break;
                case 19:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/airstrea.ttf");
                    break;
                case 20:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/summer_of_love.ttf");
                    break;
                case 21:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/sile.ttf");
                    break;
                case 22:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/android.ttf");
                    break;
            }

            // A null typeface for positions past 22 shows the name in the default font.
            holder.txtTitle.setTypeface(typeface);

            return row;
        }

        /**
         * Holds the row's text view so recycled rows skip findViewById.
         */
        class Holder {
            TextView txtTitle;
        }

    }

}
