package es.calteto.pc.mobile.activity;

import android.os.Bundle;

public class LogoutActivity extends SPNvActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Exiting ends the whole process, so all in-memory session state is lost.
		super.onCreate(savedInstanceState);
		
		//Consideramos salir como parar el proceso de la app
		System.exit(0);
	
		moveTaskToBack(true);
	}
}
