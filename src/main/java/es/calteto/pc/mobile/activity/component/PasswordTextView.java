/*
 * Wraps a password EditText and adds a button that switches the field between hidden and visible
 * input. The button is created when a LinearLayout child is added and placed inside that child.
 * The EditText is captured when it is added. Clicks use both fields, so both kinds of child must
 * be present before the button is pressed.
 */
package es.calteto.pc.mobile.activity.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import es.calteto.pc.mobile.R;

public class PasswordTextView extends LinearLayout implements View.OnClickListener {

	public boolean passwordVisible = false;
	private Button toggleButton;
	private Drawable hideDrawable;
	private Drawable showDrawable;
	private EditText editText;

	/**
	 * The fallback eye images are used only if reading the attributes throws. An attribute that is
	 * simply missing gives a null drawable.
	 */
	private void readAttributes(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PasswordTextView);

		try {
			showDrawable = typedArray.getDrawable(R.styleable.PasswordTextView_showBackground);
			hideDrawable = typedArray.getDrawable(R.styleable.PasswordTextView_hideBackground);
		} catch (Exception e) {
			showDrawable = getResources().getDrawable(R.drawable.eye_open);
			hideDrawable = getResources().getDrawable(R.drawable.eye_close);
		}

		typedArray.recycle();
	}

	public PasswordTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	/**
	 * Only this constructor sets orientation and gravity; the two-argument constructor leaves the
	 * LinearLayout defaults.
	 */
	public PasswordTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

		readAttributes(attrs);

	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if (child instanceof EditText) {
			editText = (EditText) child;
		} else if (child instanceof LinearLayout) {
			Button button = new Button(this.getContext());
			button.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			// setBackground needs API 16; older versions use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= 16)
				button.setBackground(showDrawable);
			else
				button.setBackgroundDrawable(showDrawable);

			((LinearLayout) child).addView(button);
			toggleButton = button;

			toggleButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// showDrawable is shown while the text is hidden and hideDrawable while it is visible, so
		// the icon shows the action a click will take.
		if (passwordVisible) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passwordVisible = false;
			if (Build.VERSION.SDK_INT >= 16)
				toggleButton.setBackground(showDrawable);
			else
				toggleButton.setBackgroundDrawable(showDrawable);

		} else {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			passwordVisible = true;

			if (Build.VERSION.SDK_INT >= 16)
				toggleButton.setBackground(hideDrawable);
			else
				toggleButton.setBackgroundDrawable(hideDrawable);
		}
	}
}
