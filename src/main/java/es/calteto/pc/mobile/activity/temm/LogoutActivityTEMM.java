/*
 * Logs the current user out by clearing and persisting its loggedIn flag, so the login screen will
 * not log in automatically. It then opens LoginActivityTEMM in a new task, clearing the back
 * stack, and closes.
 */
package es.calteto.pc.mobile.activity.temm;

import android.content.Intent;
import android.os.Bundle;

import es.calteto.pc.mobile.activity.SPNvActivity;
import es.calteto.pc.mobile.ctrl.temm.JsonFileCtrlTEMM;

import unnamed.SessionState;
import unnamed.Vendor;

/**
 * Logout purpose activity.
 */
public class LogoutActivityTEMM extends SPNvActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Logout from app
    Vendor u = (Vendor) SessionState.getInstance().userBean;
    if (u != null) {
      u.loggedIn = false;
      JsonFileCtrlTEMM.saveUser(u);
    }
    Intent i = new Intent(this, LoginActivityTEMM.class);
    i.putExtra("finish", true);
    // CLEAR_TASK removes every earlier screen, so Back cannot return to the logged-in ones.
    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
        Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(i);
    finish();
  }
}
