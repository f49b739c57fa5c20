/*
 * Shows a message screen built from intent extras: a title, a text or paragraph list, an icon and
 * a bar of buttons laid out horizontally or vertically. Each button carries its numeric id as its
 * tag. Tapping a button returns that id as the activity result and closes the screen. When the
 * icon is the configuration drawable and an exception was passed, tapping the icon hides it and
 * shows the exception's stack trace in the message view.
 */
package es.calteto.pc.mobile.activity.temm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.SPNvActivity;
import es.calteto.pc.mobile.activity.component.JustifiedTextView;

import java.io.PrintWriter;
import java.io.StringWriter;

import unnamed.AppMessage;

/**
 * Custom app message screen.
 */
public class AppMessageActivityTEMM extends SPNvActivity implements View.OnClickListener {
	
  /**
   * Kept as a field so onClick can later write the stack trace into the same view.
   */
  private JustifiedTextView messageView = null;
  /**
   * Comes from the "app.message.exception" extra; it is null when that extra is absent.
   */
  private Exception exception = null;
  private boolean verticalLayout;
	
  /**
   * Create view button
   * @param buttonId button id
   * @return view button
   */
  private Button createButton(int buttonId) {
	  Button button = new Button(this);
	  // The id indexes AppMessage.buttonLabels, so every id passed in must be a valid index into
	  // that array.
	  button.setText(AppMessage.buttonLabels[buttonId]);
	  // Weight 1.0f makes all buttons in a bar share its space equally.
	  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	      LinearLayout.LayoutParams.MATCH_PARENT,
	      LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
	  params.setMargins(2, 1, 2, 1);
	  button.setLayoutParams(params);
	  // onClick uses the tag both to recognise a button and as the result code, so the tag must
	  // stay the boxed id.
	  button.setTag(buttonId);
	  button.setOnClickListener(this);
	  return button;
  }
	
  @Override
  public void onCreate(Bundle savedInstanceState) {
	  // The title is set before super.onCreate. Extras are required, because getExtras() is used
	  // without a null check.
	  String windowTitle = getIntent().getExtras().getString("app.message.title");
	  setTitle(TextUtils.isEmpty(windowTitle) ? "Notification" : windowTitle);
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.activity_app_message);	  
	  String[] messageList = getIntent().getExtras().getStringArray("app.message.text.list");
	  String message = getIntent().getExtras().getString("app.message.text");
	  // getInt yields 0 when the icon extra is missing.
	  Integer imageId = getIntent().getExtras().getInt("app.message.icon");
	  int[] buttons = getIntent().getExtras().getIntArray("app.message.buttons");
	  verticalLayout = getIntent().getExtras().getBoolean("app.message.vertical.layout");
	  exception = (Exception)getIntent().getExtras().get("app.message.exception");
	  messageView = (JustifiedTextView) findViewById(R.id.activity_starter_message);
	  if (messageList != null) {
		  messageView.setParagraphs(messageList);
	  }
	  // The plain text is set after any paragraph list, so both reach the view when both extras
	  // are given.
	  messageView.setText(message);
	  ImageView image = (ImageView)findViewById(R.id.activity_starter_icon);
	  if (imageId != null) {
		  image.setImageResource(imageId);
	  }
	  // The icon becomes clickable only for the configuration icon with an exception to show. The
	  // Integer is unboxed for the comparison.
	  if (imageId == R.drawable.ic_configuration && exception != null) {
		  image.setOnClickListener(this);
	  }
	  LinearLayout horizontal = (LinearLayout) findViewById(R.id.buttonsBar);
	  LinearLayout vertical = (LinearLayout) findViewById(R.id.buttonsBarVert);
	  // Only one of the two button bars is made visible; the other keeps its layout visibility.
	  if (verticalLayout) {
	    vertical.setVisibility(View.VISIBLE);
	  } else {
	    horizontal.setVisibility(View.VISIBLE);
	  }
	  if (buttons != null) {
		  for (int i : buttons) {
		    if (verticalLayout) {
		      vertical.addView(createButton(i));
		    } else {
		      horizontal.addView(createButton(i));
		    }
	      }
	  } else {
	    // With no buttons extra, one default button with id 4 goes into the horizontal bar.
	    horizontal.addView(createButton(4));
	  }
  }

  @Override
  public void onClick(View view) {
	  // Buttons are the only views given a tag here, so a tagged view means a button tap.
	  if (view.getTag() != null) { // Event from button
	    // Disabling the button stops a second tap from setting the result again before finish()
	    // takes effect.
	    view.setEnabled(false);
		setResult((Integer) view.getTag());
		finish();
	  } else if (view.getId() == R.id.activity_starter_icon && exception!= null) {
		  // The icon is hidden so the trace is added only once.
		  view.setVisibility(View.GONE);
		  StringWriter sw = new StringWriter();
		  PrintWriter pw = new PrintWriter(sw);
		  exception.printStackTrace(pw);
		  messageView.setStackTrace(sw.toString());
	  }
  }
}
