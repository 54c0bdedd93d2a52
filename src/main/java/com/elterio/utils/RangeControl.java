/*
 * A compound numeric stepper built from the range_control layout: an EditText between plus and
 * minus images. Each click moves the integer value by one while it stays within min and max, which
 * default to 0 and 9. The value starts as "0". Text, background and text watchers are passed
 * through to the inner EditText.
 */
package com.elterio.utils;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elterio.activities.R;

public class RangeControl extends LinearLayout {

	private static final String TAG = "RangeControl";
	private EditText		value;
    private ImageView plus,minus;
	/**
	 * Inclusive bounds enforced only by the buttons; setText and typed input are not clamped.
	 */
	private int min = 0;
	private int max = 9;

	public RangeControl(Context context) {
		super(context);

		// Must run first, because initializeInput and registerButtons look up views that exist
		// only after inflation.
		initializeLayoutBasics(context);

		initializeInput();

		registerButtons(context);
	}

	public RangeControl(Context context, AttributeSet attrs) {
		super(context, attrs);

		initializeLayoutBasics(context);

		initializeInput();

		registerButtons(context);
	}

	public RangeControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initializeLayoutBasics(context);

		initializeInput();

		registerButtons(context);
	}

	private void initializeLayoutBasics(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.range_control, this);
	}

	// ---initialize input into the layout, init value---
	private void initializeInput() {
		value = (EditText) findViewById(R.id.tvValue);
		value.setText("0");
	}
	
	// ---register the buttons, handle state changes---
	private void registerButtons(Context context) {

		this.plus = (ImageView) findViewById(R.id.ivPlus);
		this.minus = (ImageView) findViewById(R.id.ivMinus);
		
		final EditText txt = this.value;
		this.plus.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String valueString = "";
				// Empty text counts as 0; non-numeric text would make parseInt throw inside the
				// click handler.
				valueString = (!txt.getText().toString().isEmpty())?txt.getText().toString():"0";
		        int current = Integer.parseInt(valueString);
		        // With max 9, a value of 8 becomes 9, and a further click leaves it at 9.
		        if(current < max){
		        	current = current+1;
		        	txt.setText("" + current);
		        	// Resets any background set earlier through setBackgroundResource, such as an
		        	// error highlight.
		        	txt.setBackgroundResource(R.drawable.edittext_background);
		        }
			}
		});

		this.minus.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String valueString = "";
				valueString = (!txt.getText().toString().isEmpty())?txt.getText().toString():"0";
		        int current = Integer.parseInt(valueString);
		        if(current > min){
		        	current = current-1;
		        	txt.setText("" + current);
		        	txt.setBackgroundResource(R.drawable.edittext_background);
		        }
			}
		});

	}

	public String getText() {
		String strValue = value.getText().toString();
		Log.d(TAG, "getInput:strValue=" + strValue);
		// Both branches give the EditText's own text, so empty input returns "".
		if (strValue == null || strValue.equals("")) {
			strValue = "";
		}
		Log.d(TAG, "getInput:result=" + strValue);
		return strValue;
	}

	public void setText(String text) {
		value.setText(text);
	}
	
	/**
	 * Overrides the LinearLayout method so the drawable goes on the inner EditText, not the
	 * container.
	 */
	public void setBackgroundResource(int resid){
		value.setBackgroundResource(resid);
	}
	
	/**
	 * The current value is not rechecked, so a value outside the new bounds stays until a button
	 * moves it.
	 */
	public void setRange(int min,int max){
		this.min = min;
		this.max = max;
	}
	
	public void setEditable(Boolean editable)
	{
		// Only focus is changed; the plus and minus buttons still change the value.
		this.value.setFocusable(editable);
	}
	
	/**
	 * Watchers also fire on button clicks, since those update the EditText through setText.
	 */
	public void addTextWatcher(TextWatcher watcher){
		value.addTextChangedListener(watcher);
	}

	public void removeTextWatcher(TextWatcher watcher){
		value.removeTextChangedListener(watcher);
	}
}
