/*
 * Edits one text element for the shirt design: an EditText feeds a live AutoResizeTextView preview
 * whose size, alignment, font, fill color and outline the controls change. State passes through
 * the static CreatorActivity.newTextAdded: onCreate restores the preview from it when it is
 * non-null, and onClickBtnDone writes the preview's values back into it. onClickBtnDone also
 * stores a bitmap of the rendered preview in CreatorActivity.newBitmapAdded. Color and font
 * choices arrive through ColorPickerDialog and DialogFont callbacks, which update both the preview
 * and the small indicator views.
 */
package com.galvivik.tshirt.print;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galvivik.tshirt.print.dialogs.ColorPickerDialog;
import com.galvivik.tshirt.print.dialogs.DialogFont;
import com.galvivik.tshirt.print.listeners.ColorPickedListener;
import com.galvivik.tshirt.print.listeners.FontChangedListener;
import com.galvivik.tshirt.print.model.TextAdded;
import com.galvivik.tshirt.print.views.AutoResizeTextView;

/**
 * Add a text to the t-shirt. Select the stroke of the text, text color  and font type  
 */
public class TextActivity extends FragmentActivity implements OnClickListener
{
	/**
	 * The picked colors are kept here because they are what onClickBtnDone saves; both start white
	 * and are replaced by the restored values when a previous text exists.
	 */
	private int textColor = Color.WHITE;
	private int textStrokeColor = Color.WHITE;
	private ImageView imgColorSelected;
	private ImageView imgColorSelectedStroke;
	private AutoResizeTextView textToEdit;
	private TextView txtFontSelected;
	private EditText editText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		
		
		editText = findViewById(R.id.editTxtChangeText); 
		txtFontSelected = findViewById(R.id.txtFontSelected); 
		imgColorSelected = findViewById(R.id.imgColorSelected);
		imgColorSelectedStroke = findViewById(R.id.imgColorSelectedStroke);
		textToEdit = findViewById(R.id.textToEdit);
		editText.setSelection((textToEdit.getText().length()));
		textToEdit.setGravity(Gravity.CENTER);
		
		SeekBar seekBar = findViewById(R.id.seekText);
		View btnTextColor = findViewById(R.id.lyBtnTextColor);
		View btnTextFont = findViewById(R.id.lyBtnTextFont);


		btnTextColor.setOnClickListener(this);
		btnTextFont.setOnClickListener(this);
		findViewById(R.id.btnTextLeft).setOnClickListener(this);
		findViewById(R.id.btnTextRigth).setOnClickListener(this);
		findViewById(R.id.btnTextCenter).setOnClickListener(this);

		findViewById(R.id.btnStrokeNo).setOnClickListener(this);
		findViewById(R.id.btnStroke1).setOnClickListener(this);
		findViewById(R.id.btnStroke2).setOnClickListener(this);
		findViewById(R.id.btnStroke3).setOnClickListener(this);
		findViewById(R.id.imgColorSelectedStroke).setOnClickListener(this);
		
		// The keyboard is first requested for the edit field and then toggled with
		// HIDE_NOT_ALWAYS; onPause and onResume also hide it.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS,0);
		
		// Progress is set before the listener below is attached, so this initial 50 does not
		// resize the preview. Afterwards each move sets the size to the progress value in sp,
		// since setTextSize takes one argument here, within 0 to 100.
		seekBar.setProgress(50); 
		seekBar.setMax(100); 
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				textToEdit.setTextSize(progress); 
			}
		});
		
		
		// Cargo el texto seleccionado salvado si hay alguno anteriormente
		if (CreatorActivity.newTextAdded != null)
		{
			// The edit field is filled before the TextWatcher below is added, so this restore does
			// not pass through the watcher; the preview text is set directly instead.
			textToEdit.setText(CreatorActivity.newTextAdded.text);
			textToEdit.setGravity(CreatorActivity.newTextAdded.gravity);	
			textToEdit.setTypeface(CreatorActivity.newTextAdded.font);
			textToEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, CreatorActivity.newTextAdded.size);
			textToEdit.setTextColor(CreatorActivity.newTextAdded.colorText);
			textToEdit.setOutlineColor(CreatorActivity.newTextAdded.colorStroke);
			imgColorSelected.setImageDrawable(new ColorDrawable(CreatorActivity.newTextAdded.colorText));
			imgColorSelectedStroke.setImageDrawable(new ColorDrawable(CreatorActivity.newTextAdded.colorStroke));
			txtFontSelected.setTypeface(CreatorActivity.newTextAdded.font);
			editText.setText(CreatorActivity.newTextAdded.text);
			this.textColor = CreatorActivity.newTextAdded.colorText;
			this.textStrokeColor = CreatorActivity.newTextAdded.colorStroke;
		}
		
		// Every edit copies the full field content into the preview, replacing any trailing space
		// that onClick appended.
		editText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) 
			{
				textToEdit.setText(s.toString());
			}
		});
		
		// Outline width is not among the restored fields, so every session starts at width 7, the
		// same value btnStroke2 selects, even when restoring a previous text.
		textToEdit.setOutline(7);
	}
   

    /**
     * Opens the color picker seeded with the current fill color; the pick updates the preview, the
     * color swatch, the font label's text color and textColor, which is the value that gets saved.
     */
    public void onClickChangeTextColor() 
	{
		final ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
		colorPickerDialog.setColorPickerDialog(new ColorPickedListener()
		{
			@Override
			public void onColorPicked(int pickedColor)
			{
				textToEdit.setTextColor(pickedColor);
				 imgColorSelected.setImageDrawable(new ColorDrawable(pickedColor));
				 txtFontSelected.setTextColor(pickedColor);
				textColor = pickedColor;
				textToEdit.invalidate();
			}
		}, textColor);

		colorPickerDialog.show(getSupportFragmentManager(), "colorPickerDialog");
	}
	
    /**
     * Same flow for the outline color; only the preview outline, the stroke swatch and
     * textStrokeColor change.
     */
    public void onClickChangeTextStrokeColor() 
	{
		final ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
		colorPickerDialog.setColorPickerDialog(new ColorPickedListener()
		{
			@Override
			public void onColorPicked(int pickedColor) 
			{
				textToEdit.setOutlineColor(pickedColor);
				imgColorSelectedStroke.setImageDrawable(new ColorDrawable(pickedColor));
				textStrokeColor = pickedColor;
				textToEdit.invalidate();
			}
		}, textStrokeColor);

		colorPickerDialog.show(getSupportFragmentManager(), "colorPickerDialog");
	}

	@Override
	public void onClick(View v)
	{
		// Before any button action, a space is appended to the preview unless the character before
		// the last one is already a space. For text shorter than two characters, substring throws
		// and the exception is swallowed, so the button action below still runs.
		try
		{
			int size = textToEdit.getText().toString().length();
			if (!textToEdit.getText().toString().substring(size - 2, size - 1).equals(" "))
				textToEdit.setText(textToEdit.getText() + " ");
		}
		catch (StringIndexOutOfBoundsException e) {}
		
		switch (v.getId()) 
		{
		case R.id.btnTextLeft: textToEdit.setGravity(Gravity.LEFT);break;
		case R.id.btnTextRigth: textToEdit.setGravity(Gravity.RIGHT);break;
		case R.id.btnTextCenter: textToEdit.setGravity(Gravity.CENTER);break;
		case R.id.imgColorSelectedStroke: onClickChangeTextStrokeColor();break;
		// Stroke buttons set outline widths 0, 3, 7 and 12; deselectStrokeBtns clears all four
		// highlights first, so only the pressed button stays gray.
		case R.id.btnStrokeNo:textToEdit.setOutline(0); deselectStrokeBtns(); findViewById(R.id.btnStrokeNo).setBackgroundResource(R.color.gray_separator); textToEdit.invalidate();break;
		case R.id.btnStroke1:textToEdit.setOutline(3);deselectStrokeBtns(); findViewById(R.id.btnStroke1).setBackgroundResource(R.color.gray_separator); textToEdit.invalidate(); break;
		case R.id.btnStroke2:textToEdit.setOutline(7); deselectStrokeBtns(); findViewById(R.id.btnStroke2).setBackgroundResource(R.color.gray_separator); textToEdit.invalidate();break;
		case R.id.btnStroke3:textToEdit.setOutline(12);deselectStrokeBtns(); findViewById(R.id.btnStroke3).setBackgroundResource(R.color.gray_separator); textToEdit.invalidate();break;
		case R.id.lyBtnTextColor: 
			onClickChangeTextColor();
			break;
		case R.id.lyBtnTextFont:     
			// The chosen typeface goes to the preview and to the font label; it reaches
			// onClickBtnDone through textToEdit.getTypeface().
			DialogFont dialog = new DialogFont();
			dialog.setDialogFont(getApplicationContext(), new FontChangedListener()
			{	
				@Override
				public void onFontChanged(Typeface font)
				{
					textToEdit.setTypeface(font);
					txtFontSelected.setTypeface(font);
				}
			});
			dialog.show(getSupportFragmentManager(), "dialogFont");
			break;
		} 
	}
	
	private void deselectStrokeBtns() 
	{
		findViewById(R.id.btnStrokeNo).setBackgroundResource(R.color.transparent);
		findViewById(R.id.btnStroke1).setBackgroundResource(R.color.transparent);
		findViewById(R.id.btnStroke2).setBackgroundResource(R.color.transparent);
		findViewById(R.id.btnStroke3).setBackgroundResource(R.color.transparent);
		
	}

	/**
	 * Leaves without touching CreatorActivity state or calling setResult, so the caller receives
	 * the default canceled result.
	 */
	public void onClickQuitBack(View v)
	{
		finish();
	}
	public void onClickBtnDone(View v)
	{
		// Empty text saves nothing and finishes with no result set, the same outcome as quitting.
		if (textToEdit.getText().length() > 0)
		{
			// The bitmap comes from the view's drawing cache, so it is the preview as rendered at
			// this moment, including outline, font and alignment.
			textToEdit.setDrawingCacheEnabled(true);
			textToEdit.buildDrawingCache();
			CreatorActivity.newBitmapAdded = textToEdit.getDrawingCache();
			// An existing TextAdded is updated in place rather than replaced; otherwise a new one
			// is built from the same six values.
			if (CreatorActivity.newTextAdded != null)
			{
				CreatorActivity.newTextAdded.text = textToEdit.getText().toString();
				CreatorActivity.newTextAdded.font = textToEdit.getTypeface();
				CreatorActivity.newTextAdded.gravity = textToEdit.getGravity();
				// getTextSize returns pixels, and onCreate gives them back as pixels.
				CreatorActivity.newTextAdded.size = textToEdit.getTextSize();
				CreatorActivity.newTextAdded.colorText = textColor ;
				CreatorActivity.newTextAdded.colorStroke = textStrokeColor ;
			}
			else
			{
				CreatorActivity.newTextAdded = new TextAdded(
						textToEdit.getText().toString() , 
						textToEdit.getTypeface(), 
						textToEdit.getGravity(), 
						textToEdit.getTextSize(), 
						textColor, 
						textStrokeColor);
			}
			setResult(RESULT_OK);
		}
		finish();
	}
	

    @Override
    protected void onPause()
    {
        super.onPause();
        // The keyboard is hidden whenever the screen pauses, and again on resume below.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

}
