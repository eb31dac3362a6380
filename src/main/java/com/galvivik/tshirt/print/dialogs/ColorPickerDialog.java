/*
 * A dialog fragment lets the user choose a color on a ColorPickerView, starting from the color the
 * caller passes in. Pressing the button hands the chosen color to the caller's listener and closes
 * the dialog. The dialog window gets a transparent background and no title bar.
 */
package com.galvivik.tshirt.print.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.galvivik.tshirt.print.R;
import com.galvivik.tshirt.print.listeners.ColorPickedListener;
import com.rarepebble.colorpicker.ColorPickerView;

public class ColorPickerDialog extends DialogFragment {

    private ColorPickedListener colorPickedListener;
    private ColorPickerView picker;
    private int color;

    /**
     * Must be called before showing. The listener and start color live only in fields, so they are
     * not restored if the fragment is recreated; a recreated dialog closes instead.
     */
    public void setColorPickerDialog(ColorPickedListener colorPickedListener, int color) {
        this.colorPickedListener = colorPickedListener;
        this.color = color;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog shown without a listener, or rebuilt by the system without one, closes at once,
        // so the click handler never runs with a null listener.
        if (colorPickedListener == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_color_picker,
                container, false);

        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        // requestFeature has to run before the dialog's content is set, so it sits here in
        // onCreateView rather than later.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Button btnPickColor = rootView.findViewById(R.id.btnPickColor);
        picker = rootView.findViewById(R.id.colorPicker);
        picker.setColor(color);
        // Hides the picker's hex text field, leaving only the graphical controls.
        picker.showHex(false);

        btnPickColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the picker's current color and then closes.
                colorPickedListener.onColorPicked(picker.getColor());
                dismiss();
            }
        });
        return rootView;
    }
}
