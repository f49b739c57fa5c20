/*
 * Shows text as justified HTML paragraphs inside a WebView. readAttributes loads the text,
 * paragraphs, colors and size from the XML attributes and then renders. Every setter except
 * setParagraphs stores its value and rebuilds the whole page.
 */
package es.calteto.pc.mobile.activity.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import es.calteto.pc.mobile.R;

public class JustifiedTextView extends WebView {
	private CharSequence[] paragraphs;
	private String text;
	private String stackTrace;

	private int textColor;
	private int backgroundColor;
	private int textSize;

	private void readAttributes(final AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.JustifiedTextView);
		paragraphs = typedArray.getTextArray(R.styleable.JustifiedTextView_paragrahps);
		text = typedArray.getString(R.styleable.JustifiedTextView_text);
		// Because text is never left null here or in setText, the check at the start of renderHtml
		// always passes.
		if (text == null)
			text = "";
		textColor = typedArray.getColor(R.styleable.JustifiedTextView_textColor, Color.BLACK);
		backgroundColor = typedArray.getColor(R.styleable.JustifiedTextView_backgroundColor,
				Color.TRANSPARENT);
		textSize = typedArray.getInt(R.styleable.JustifiedTextView_textSize, 18);
		typedArray.recycle();

		setWebChromeClient(new WebChromeClient());
		this.renderHtml();
	}

	@SuppressLint("NewApi")
	private void renderHtml() {
		// The page holds the text first, then each paragraph, then the stack trace in small
		// italics, each in its own paragraph element.
		if (this.text != null || (this.paragraphs != null && this.paragraphs.length > 0)) {
			StringBuilder string = new StringBuilder();
			if (!TextUtils.isEmpty(text)) {
				string.append(String.format("<p style='text-align:justify'>%s</p>", this.text));
			}

			if (paragraphs != null && paragraphs.length > 0) {
				for (final CharSequence paragraph : paragraphs) {
					string.append(String.format("<p style='text-align:justify'>%s</p>", paragraph));
				}
			}

			if (this.stackTrace != null) {
				string.append(String.format("<p><em><small>%s</small></em></p>", this.stackTrace));
			}

			// Android colors are ARGB, while CSS rgba takes alpha last. E.g. 0xFF336699 gives
			// a=255, r=51, g=102, b=153.
			int a = Color.alpha(this.textColor);
			int r = Color.red(this.textColor);
			int g = Color.green(this.textColor);
			int b = Color.blue(this.textColor);

			// font-size takes textSize as CSS pixels, and the body margins are zeroed so the text
			// meets the view edges.
			loadDataWithBaseURL(
					null,
					String.format("<html><body " +
							"style='color:rgba(%s);font-size:%dpx;margin: 0px 0px 0px 0px;'>%s</body></html>",
							String.format("%d,%d,%d,%d", r, g, b, a), this.textSize, string.toString()),
					"text/html",
					"utf-8",
					null);
		}

		// The background is set through super because the overridden setBackgroundColor renders
		// again, which would loop back here.
		super.setBackgroundColor(this.backgroundColor);

		if (Build.VERSION.SDK_INT >= 11) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@SuppressLint("NewApi")
	public JustifiedTextView(final Context context, final AttributeSet attrs, final int defStyle,
			boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
		readAttributes(attrs);
	}

	public JustifiedTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}

	public JustifiedTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public CharSequence[] getParagraphs() {
		return paragraphs;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	@Override
	public void setBackgroundColor(final int bgColor) {
		this.backgroundColor = bgColor;
		this.renderHtml();
	}

	/**
	 * Unlike the other setters, this one does not render; the new paragraphs appear on the next
	 * call that does.
	 */
	public void setParagraphs(final CharSequence[] paragraphs) {
		this.paragraphs = paragraphs;
	}

	public void setStackTrace(final String stackTrace) {
		this.stackTrace = stackTrace;
		this.renderHtml();
	}

	public void setText(final String text) {
		this.text = text == null ? "" : text;
		this.renderHtml();
	}

	public void setTextColor(final int textColor) {
		this.textColor = textColor;
		this.renderHtml();
	}

	public void setTextSize(final int textSize) {
		this.textSize = textSize;
		this.renderHtml();
	}
}
