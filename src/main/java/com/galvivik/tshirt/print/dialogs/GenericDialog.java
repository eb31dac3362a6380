/*
 * A message dialog shows mainText with either one button or two; which layout appears depends only
 * on whether btn2Text is null. With two buttons, btn1Text labels the confirm button and btn2Text
 * the cancel button. Every button reports its click to the listener when one is set and then
 * closes the dialog. Values given to setData live only in fields, so a dialog rebuilt by the
 * system shows null texts and reports to no listener.
 */
package com.galvivik.tshirt.print.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galvivik.tshirt.print.R;
import com.galvivik.tshirt.print.listeners.GenericDialogListener;

public class GenericDialog extends DialogFragment {
    private String btn1Text;
    private String btn2Text;
    private String mainText;
    private GenericDialogListener genericDialogListener;

    /**
     * Call before showing. A null btn2Text selects the one-button layout, and a null listener
     * makes the buttons only close the dialog.
     */
    public void setData(String mainText, String btn1Text, String btn2Text, GenericDialogListener genericDialogListener) {
        this.genericDialogListener = genericDialogListener;
        this.btn1Text = btn1Text;
        this.btn2Text = btn2Text;
        this.mainText = mainText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_generic,
                container, false);

        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Button btn1Ok = rootView.findViewById(R.id.btn1Ok);
        Button btn2Ok = rootView.findViewById(R.id.btn2Ok);
        Button btn2Cancel = rootView.findViewById(R.id.btn2Cancel);

        TextView txtMain = rootView.findViewById(R.id.txtMain);
        // A null mainText shows an empty message.
        txtMain.setText(mainText);

        View lyOneButton = rootView.findViewById(R.id.ly_one_button);
        View lyTwoButtons = rootView.findViewById(R.id.ly_two_buttons);

        // is two buttons layout
        if (btn2Text != null) {
            lyOneButton.setVisibility(View.GONE);
            lyTwoButtons.setVisibility(View.VISIBLE);

            // In this layout btn1Text goes on btn2Ok, because btn1Ok is hidden.
            btn2Ok.setText(btn1Text);
            btn2Cancel.setText(btn2Text);

            btn2Ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (genericDialogListener != null) {
                        genericDialogListener.onClickGenDialogBtnOk();
                    }
                    dismiss();
                }
            });

            btn2Cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (genericDialogListener != null) {
                        genericDialogListener.onClickGenDialogBtnCancel();
                    }
                    dismiss();
                }
            });
        } else { //one button layout
            // In this layout only the OK callback can fire; onClickGenDialogBtnCancel is never
            // called.
            lyOneButton.setVisibility(View.VISIBLE);
            lyTwoButtons.setVisibility(View.GONE);

            btn1Ok.setText(btn1Text);
            btn1Ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (genericDialogListener != null) {
                        genericDialogListener.onClickGenDialogBtnOk();
                    }
                    // Dismisses even when no listener is set, so every button always closes the
                    // dialog.
                    dismiss();
                }
            });
        }
        return rootView;
    }
}
