package es.calteto.pc.mobile.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.HashMap;

import es.calteto.pc.mobile.R;
import unnamed.AppSettings;
import unnamed.CrashLog;

/**
 * Base para las Activities que contiene un TabHost
 *
 */
public abstract class SPNvTabHostActivity extends SPNvActivity implements TabHost.OnTabChangeListener {

	/**
	 * Hacemos el TabHost protegido para que sea accesible desde la subclase
	 */
	protected TabHost tabHost;

	/**
	 * Hacer validaciones al cambiar el tab
	 */
	protected boolean validateTabs;

	/**
	 * Esta variable indica cual tab es el que esta activo, usada para poder volver a el mientras se validan los
	 * cambios de tab
	 */
	protected String currentTag;

	/**
	 * Esta variable indica a cual tag tiene que cambiar el current tab, persiste la informacion del tab a cambiar
	 */
	protected String pendingTag;

	/**
	 * Maps each tab tag to its 1-based position in the order addTab was called. onTabChanged uses
	 * these positions to allow going back to any tab but forward only one tab at a time.
	 */
	protected HashMap<String, Integer> tabIndices;

	/**
	 * Estado del cambio de tab: "INIT", "IN_TAB", "VALIDATE" o "CHANGE"
	 */
	protected String state;

	/**
	 * Este metodo permite hacer validaciones en las activities y regresar true o false si la validacion tiene exito o
	 * no.
	 * 
	 * Este codigo sera ejecutado en un hilo separado del hilo principal.
	 * 
	 * Las Activities deben de implementar este metodo tomando en cuenta esta restriccion pues de lo contratio generara
	 * excepciones al tratar de actualizar la UI desde un hilo separado
	 * 
	 * @return Regresar true si el cambio de tab tendra exito y false de lo contrario
	 * @param tag
	 *            El TAG del tab en el cual esta actualmente el usuario
	 **/
	public abstract Boolean validateTab(final String tag);

	/**
	 * Este metodo confirma la operacion de cambio de tab una vez que concluyo el metodo validateTab. Este metodo se
	 * ejecutara en el mismo hilo principal de la actividad y sirve para hacer cambios a la UI o lo que requierna
	 * accesso al hilo principal de la aplicacion.
	 * 
	 * @param tag
	 *            El TAG del tab el cual esta actualmente el usuario
	 * @param validated
	 *            True si el valor de regreso del validateTab es true o false si lo es false (validateTab fue ejecutado)
	 * @return True si la actividad fue exitosa y se desea seguir cambiando de tab o false de lo contraio
	 */
	public abstract Boolean confirmTabChange(final String tag, final Boolean validated);

	/**
	 * Este metodo indica que el cambio de tab se ha confirmado, justo antes de cambiar al tab pendiente
	 * 
	 */
	public abstract void onTabSwitched();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// In debug mode validateTabs is false, so a one-step forward change runs no validation.
		validateTabs = !AppSettings.getInstance().isDebugMode();
		super.onCreate(savedInstanceState);
		state = "INIT";
		tabIndices = new HashMap<String, Integer>();

		CrashLog.logDebugReport();
	}

	@Override
	public void onTabChanged(final String tabTag) {
		// TabHost has already switched when this runs. Branches that refuse the change call
		// setCurrentTabByTag back, which calls this method again with the old tag.
		final Integer newIndex = tabIndices.get(tabTag);
		final Integer currentIndex = tabIndices.get(currentTag);
		// E.g. from tab 2, going to 1 is always allowed, going to 3 is validated and going to 4 is
		// refused. With no current tab recorded yet, the new tab is simply taken.
		if (currentIndex == null || newIndex < currentIndex) {
			// Salimos de un tab valido al tab anterior (siempre permitido)
			currentTag = tabTag;
			state = "IN_TAB";
		} else if (currentIndex < newIndex && newIndex != currentIndex + 1) {
			// Cuando se desea ir a un tab con indice mayor al del tab actual + 1 no se permite
			this.state = "VALIDATE";
			// state is set to VALIDATE first, so the call back into this method for currentTag
			// takes the VALIDATE branch and starts no validation.
			tabHost.setCurrentTabByTag(currentTag);
			showToastLong(getString(R.string.tab_invalid_change));
		} else if ("VALIDATE".equals(state) || "CHANGE".equals(state)) {
			// Este caso se dara al salir del tab actual o cuando se esta confirmando el cambio de tab una vez que
			// se han realizado las validaciones
			currentTag = tabTag;
			state = "IN_TAB";
		} else if (validateTabs) {
			// En cualquier otro caso se intenta aplicar las validaciones definidas para las tabs de forma asincrona.
			this.state = "VALIDATE";
			// execute() only queues the task, and onPostExecute runs later on the main thread, so
			// pendingTag is already set when it is read there.
			new TabChangeTask(currentTag).execute();
			pendingTag = tabTag;
			// Esta activity esta bloqueada mientras se ejecutan las validaciones. No se prodra cambiar de tab a menos
			// que se concluyan las validaciones de cada tab o cuando no se tiene definidas validaciones para un tab en
			// especifico.
			tabHost.setCurrentTabByTag(currentTag);
		}
	}

	/* Crea un tab sin titulo con el icono por defecto */
	public final TabHost.TabSpec addTabWithContent(final TabHost.TabContentFactory tabContentFactory,
			final String tag) {
		final TabHost.TabSpec spec;
		final String title = null;

		final View tabSpecView = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tab, null);
		if (!TextUtils.isEmpty(title))
			((TextView) tabSpecView.findViewById(R.id.tab_text)).setText(title);
		((ImageView) tabSpecView.findViewById(R.id.tab_icon)).setImageResource(R.drawable.tab_default);
		tabIndices.put(tag, tabIndices.size() + 1);

		/* Setear el spec */
		spec = tabHost.newTabSpec(tag).setIndicator(tabSpecView).setContent(tabContentFactory);
		return spec;
	}

	/* Hemos definido un metodo interno que simplifica la creacion de los tabs */
	public final TabHost.TabSpec addTab(final int layoutId, final String tag, final String title, final int iconId) {
		final TabHost.TabSpec spec;

		final View tabSpecView = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tab, null);
		if (!TextUtils.isEmpty(title))
			((TextView) tabSpecView.findViewById(R.id.tab_text)).setText(title);
		// Positions follow insertion order, so the third call maps its tag to 3. A repeated tag
		// gets a new number without growing the map, so the next tag shares that number.
		tabIndices.put(tag, tabIndices.size() + 1);
		((ImageView) tabSpecView.findViewById(R.id.tab_icon)).setImageResource(iconId);

		/* Setear el spec */
		spec = tabHost.newTabSpec(tag).setIndicator(tabSpecView).setContent(layoutId);
		return spec;
	}

	/**
	 * Definir un AsyncTask que permite ejecutar las validaciones que sean aplicadas contextualmente a la activity
	 * especifica.
	 * 
	 */
	public final class TabChangeTask extends AsyncTask<Void, Void, Boolean> {
		protected String tag;

		/**
		 * @param tag
		 *            El TAG del tab en el cual esta actualmente el usuario
		 */
		public TabChangeTask(final String tag) {
			this.tag = tag;
		}

		/**
		 * Ejecuta la validacion del tab (validateTab) en un hilo separado del hilo principal de la aplicacion.
		 */
		@Override
		protected final Boolean doInBackground(final Void... voids) {
			// Runs off the main thread, so validateTab must not touch views.
			return validateTab(tag);
		}

		@Override
		protected final void onPostExecute(final Boolean result) {
			// Paired with showCustomProgress in onPreExecute.
			hideCustomProgress();
			if (confirmTabChange(tag, result)) {
				onTabSwitched();

				// CHANGE must be set before setCurrentTabByTag so the resulting onTabChanged takes
				// pendingTag instead of validating again.
				state = "CHANGE";
				// La variable pendingTag indica a cual tag tiene que cambiar el current tab
				tabHost.setCurrentTabByTag(pendingTag);

				tabHost.getCurrentTabView().invalidate();
				tabHost.getCurrentView().invalidate();
			} else {
				// Refused change: the user stays on currentTag, which the earlier revert already
				// restored.
				state = "IN_TAB";
			}
		}

		@Override
		protected final void onPreExecute() {
			showCustomProgress();
		}
	}
}
