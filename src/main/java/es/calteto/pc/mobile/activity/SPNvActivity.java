package es.calteto.pc.mobile.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.receiver.NetworkReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.BooleanCallback;
import unnamed.CustomAlertDialogBuilder;
import unnamed.ItemSpinnerAdapter;
import unnamed.LabelValue;
import unnamed.Option;
import unnamed.OptionList;
import unnamed.Translations;
import unnamed.Validators;
import unnamed.CrashLog;

public class SPNvActivity extends FragmentActivity {
	protected static Resources appResources;
	protected static ProgressDialog progressDialog;
	protected DatePickerFragment datePickerFragment;
	private HashMap<String, OptionList> spinnerCache = new HashMap<String, OptionList>();
	protected ProgressDialog loadingDialog = null;
	protected Set<String> errorFields = null;

	private static ProgressFragment customProgressFragment;
	
	public static Resources getAppResources() {
		return appResources;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static field is overwritten by every activity created, so getAppResources returns
		// the latest one. It is null before any onCreate.
		appResources = getResources();
		CrashLog.logDebugReport();
	}
	
	private boolean destroyed;
	
	@Override
	@TargetApi(17)
	public boolean isDestroyed()
	{
		// Activity.isDestroyed exists only from API 17. Below that, the flag set in onDestroy is
		// used.
		if (Build.VERSION.SDK_INT >= 17)
			return super.isDestroyed();
		else
			return destroyed;
	}
	
	
	protected void onDestroy () 
	{
		 super.onDestroy();
		 destroyed = true;
		 this.loadingDialog = null;
		 this.errorFields = null;
	};
	
	
	private NetworkReceiver networkReceiver = null;
	
	@Override
	public void onStart ()
	{
		super.onStart();
		// Only activities implementing BooleanCallback listen for connectivity changes. The
		// receiver is registered in onStart and unregistered in onStop, so it is active only while
		// the activity is visible.
		if (this instanceof BooleanCallback) 
		{
			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			networkReceiver = new NetworkReceiver();
			this.registerReceiver(networkReceiver, filter);
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if (this instanceof BooleanCallback) 
		{
			if (networkReceiver != null) 
			{
				this.unregisterReceiver(networkReceiver);
			}
		}
	}
	
	public static Bitmap decodeSampledBitmap(File f,int width,int height)
	{
		try
		{
		    BitmapFactory.Options o = new BitmapFactory.Options();
		    // With inJustDecodeBounds set, only outWidth and outHeight are filled in. No pixel
		    // memory is allocated and decodeStream returns null.
		    o.inJustDecodeBounds = true;

		    FileInputStream fis = new FileInputStream(f);
		    BitmapFactory.decodeStream(fis,null,o);
		    fis.close();

		    int scale = 1;
		    // A width or height of zero skips scaling, and the image is decoded at full size.
		    if(width != 0 && height != 0)
		    {
			    while(true)
			    {
			        // Halving continues while either side, halved once more, would still reach its
			        // target, and stops once both would fall below. Each decoded side therefore
			        // ends below twice its target. Example: a 4000x3000 file with a 500x500
			        // request goes through scales 2, 4 and 8. At 8, 4000/8/2 is 250 and 3000/8/2
			        // is 187, so the loop stops and decodes at about 500x375.
			        if(o.outWidth / scale / 2 >= width || o.outHeight / scale / 2 >= height)
			            scale *= 2;
			        else
			            break;
			    }
		    }
		    BitmapFactory.Options o2 = new BitmapFactory.Options();
		    o2.inSampleSize = scale;
		    // A second stream is opened because the bounds pass has already consumed the first
		    // one.
		    fis = new FileInputStream(f);
		    Bitmap b = BitmapFactory.decodeStream(fis, null, o2);
		    fis.close();
		    return b;
		}
		catch (IOException e)
		{
			Log.e(SPNvActivity.class.getSimpleName(), "Error parsing the file to bitmap: " + e.getMessage());
		}
		return null;
	}
		
	
	/**
	 * Devuelve el valor de un campo de texto
	 * 
	 * @param parent
	 * @param idPadre
	 *            Id del contenedor del campo a buscar o -1 si se busca en la
	 *            Activity
	 * @param idCampo
	 * @return
	 */
	public static String readTextField (Activity parent, int idPadre, int idCampo)
	{
		try
		{
			EditText et = null;
			if (idPadre == -1)
			{
				et = (EditText) parent.findViewById(idCampo);
			}
			else
			{
				View dv = parent.findViewById(idPadre);
				if (dv != null)
				{
					et = (EditText) dv.findViewById(idCampo);
				}
			}
			if (et != null)
			{
				// The text is trimmed. An empty field gives "", while a missing container, a
				// missing field or a view that is not an EditText gives null.
				return et.getText().toString().trim();
			}
		}
		catch (Exception e)
		{
			Log.e(parent.getClass().getSimpleName(), "Error recovering value from text field: " + idCampo);
		}
		return null;
	}
	
	/**
	 * Devuelve el valor entero de un campo de texto
	 * 
	 * @param parent
	 * @return Integer valor de la cadena ó 0
	 */
	public final Integer readIntegerField (Activity parent)
	{
		// Returns 0 for a missing field, empty text, non-numeric text or a value outside the int
		// range. A result of 0 cannot be told apart from an entered "0".
		String val = SPNvActivity.readTextField(parent, -1, R.id.cardPeriodsField);

		try
		{
			return Integer.valueOf(val);
			
		}
		catch (Exception e)
		{
			Log.e(this.getClass().getSimpleName(), "Error parsing integer value: " + val);
		}
		return 0;
	}
	
	/**
	 * Construye una lista de opciones de {@link Option} a partir de una lista de cadenas.
	 * La lista devuelta tiene añadida como primera opción la opción por defecto (id vacío)
	 * 
	 * @param cache Lista de cadenas a añadir
	 * @return Objeto {@link Translations} con la lista de opciones
	 */
	public final Translations buildSpinnerOptions (List<String> cache)
	{
		Translations options = new Translations();
	
		// Cargar la opción por defecto con id vacío que debe ir al principio de la lista.  
		options.add(new Option("", this.getString(R.string.spinner_default_scl_option)));
	 	
		if ((cache != null) && (cache.size() > 0))
		{
			for (String value : cache)
			{
				options.add(new Option(value, value));
			}
		}
	
		return options;
	}

	/**
	 * This does not hide the dialog. It turns it into a non-cancelable indeterminate wait with the
	 * server-waiting message.
	 */
	private Runnable waitForServerTask = new Runnable() 
	{  
		public void run() 
		{  
			if (progressDialog != null) 
			{
				progressDialog.setMessage(SPNvActivity.this.getString(R.string.info_waitingforserver));
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
			}
		}  
	};  

	
	/**
	 * Actualiza la barra de progreso al porcentaje especificado. Si se alcanza
	 * el máximo, el progreso pasa a indeterminado con el mensaje de espera
	 * del servidor
	 * 
	 * @param porcentaje
	 */
	public final void setProgressValue (int porcentaje)
	{
		if (progressDialog != null)
		{
			progressDialog.setProgress(porcentaje);
			// Only exact equality with the maximum triggers the switch. A jump from 99 to 101
			// against a maximum of 100 never switches.
			if (porcentaje == progressDialog.getMax())
			{
				runOnUiThread(waitForServerTask);
			}
		}
	}

	/**
	 * Fija el máximo de la barra de progreso
	 * 
	 * @param max
	 */
	public final void setProgressMax (int max)
	{
		if (progressDialog != null)
		{
			progressDialog.setMax(max);
		}
	}

	/**
	 * Metodo para rellenar el spinner con la opcion cargando datos
	 * 
	 * @param contenedor
	 * @param idSpinner
	 */
	public final void fillSpinnerWithLoading (int contenedor, int idSpinner)
	{
		Spinner spinner = null;
		View dv = null;
		// -1 means the spinner is looked up in the activity. A container id that is not found also
		// falls back to the activity.
		if (contenedor != -1)
		{
			dv = this.findViewById(contenedor);
		}
		if (idSpinner != -1)
		{
			spinner = (Spinner) ((dv != null) ? dv.findViewById(idSpinner) : this.findViewById(idSpinner));
			if (spinner != null)
			{
				ArrayList<LabelValue> lista = new ArrayList<LabelValue>();
				// Añadir la opcion cargando datos
                lista.add(new Option("", this.getString(R.string.info_loading_wait)));

				// The spinner stays disabled until fillSpinnerAdapter re-enables it. The
				// placeholder's empty code makes validateSpinner reject it.
				spinner.setEnabled(false);
				ItemSpinnerAdapter adaptador = new ItemSpinnerAdapter(this, lista);
				adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adaptador);
			}
		}
	}

	/**
	 * Escribe un valor en un campo de texto
	 * 
	 * @param idCampo
	 * @param idPadre
	 *            Id del contenedor del campo a buscar o -1 si se busca en la
	 *            Activity
	 * @param text
	 */
	public final void setTextValue (int idCampo, int idPadre, String text)
	{
		try
		{
			TextView t = null;
			if (idPadre == -1)
			{
				t = (TextView) findViewById(idCampo);
			}
			else
			{
				View dv = findViewById(idPadre);
				if (dv != null)
				{
					t = (TextView) dv.findViewById(idCampo);

				}
			}
			if (t != null)
			{
				t.setText(text);
			}

		}
		catch (Exception e)
		{
			Log.e(this.getClass().getSimpleName(), "Error setting text: "+ e.getMessage());
		}
	}
	
	/**
	 * Rellena el campo de la Activity con un texto por defecto (datos de prueba)
	 * 
	 * @param idCampo
	 * @param text
	 */
	public final void setDefaultTextById (int idCampo, String text)
	{
		setTextValue(idCampo, -1, text);
	}

	/**
	 * Rellena el EditText vacío con un texto por defecto al pulsarlo (datos de prueba)
	 * 
	 * @param editText
	 * @param text
	 */
	public final void setDefaultTextOnClick (final EditText editText, final String text)
	{
		if (editText != null)
		{
			editText.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick (View v)
				{
					if (TextUtils.isEmpty(editText.getText()))
					{
						editText.setText(text);
					}
				}
			});
		}
	}

	/**
	 * Return a string for a calendar instance (dd/MM/yyyy HH:mm:ss, or
	 * dd/MM/yyyy if it has no time)
	 * 
	 * @param c
	 *            {@link Calendar}
	 * @return String parsed
	 */
	public static String formatDate (Calendar c)
	{
		SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

		// Si la fecha no tiene hora, minutos ni segundos se utilizará como
		// formato dd/MM/yyyy
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minutes = c.get(Calendar.MINUTE);
		int seconds = c.get(Calendar.SECOND);
		
		// Only an exact 00:00:00 prints as date only. Milliseconds are not checked, so
		// 00:00:00.500 also drops the time.
		if(hour == 0 && minutes == 0 && seconds == 0){
			return sdf1.format(c.getTime());		
		} else {
			return sdf2.format(c.getTime());	
		}
	}
	
	/**
	 * Devuelve un objeto GregorianCalendar de una cadena con una fecha concreta y
	 * el formato, o null si no se puede interpretar
	 * 
	 * @param stDate
	 *            cadena con la fecha
	 * @param stDatePattern
	 *            formato de la cadena de entrada
	 * @return {@link GregorianCalendar}
	 */
	public static Calendar parseCalendar (String stDate, String stDatePattern)
	{
		Calendar calendar = null;
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat(stDatePattern);
			Date date = new Date();
			calendar = new GregorianCalendar();
			// SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
			// failing. parse also ignores text after the matched prefix.
			date = sdf.parse(stDate);
			calendar.setTime(date);

		}
		catch (Exception e)
		{
			Log.e("fromStringToCalendar", "Error parsing date " + e.getMessage());
			// An unparseable date, a null argument or an invalid pattern all give null.
			return null;
		}
		return calendar;
	}

	/**
	 * Escribe un valor en un campo de texto
	 * 
	 * @param idCampo
	 * @param v
	 *            Vista contenedora del campo
	 * @param text
	 */
	public final void setTextInView (int idCampo, View v, String text)
	{
		TextView t = null;
		try
		{
			if (v != null)
			{
				t = (TextView) v.findViewById(idCampo);
			}
			if (t != null)
			{
				t.setText(text);
			}

		}
		catch (Exception e)
		{
			Log.e(this.getClass().getSimpleName(), "Error setting text: "+ e.getMessage());
		}
	}
	
	/**
	 * Rellena un comboBox complejo con una lista de {@link LabelValue}
	 * 
	 * @param idCombo
	 * @param idPadre
	 *            Id del contenedor del campo a buscar o -1 si se busca en la
	 *            Activity
	 * @param options
	 *            {@link Translations} La lista de opciones (cada opción con id y
	 *            descripción
	 * @param defaultSel
	 *            Indice de la opción a seleccionar por defecto
	 * @param idSelect
	 *            id de la opción a seleccionar por defecto
	 */
	public final void fillSpinnerById (int idCombo, int idPadre, Translations options, int defaultSel, String idSelect)
	{
		Spinner spinner = null;
		try
		{
			if (idPadre != -1)
			{
				View dv = findViewById(idPadre);
				if (dv != null)
				{
					// Unlike fillSpinnerWithLoading, a missing container leaves the spinner null,
					// and nothing is filled.
					spinner = (Spinner) dv.findViewById(idCombo);
				}
			}
			else
			{
				spinner = (Spinner) findViewById(idCombo);
			}

			fillSpinnerAdapter(spinner, options, defaultSel, idSelect);
		}
		catch (Exception e)
		{
			Log.e(this.getClass().getSimpleName(), "Error fillComplexSpinner: "+ idCombo + " "+ e.getMessage());
		}
	}

	/**
	 * Rellena un comboBox complejo con una lista de {@link LabelValue}
	 * 
	 * @param spinner
	 *            .
	 * @param options
	 *            {@link Translations} La lista de opciones (cada opción con id y
	 *            descripción).
	 * @param defaultSel
	 *            Indice de la opción a seleccionar por defecto.
	 * @param idSelect
	 *            id de la opción a seleccionar por defecto.
	 */
	public final void fillSpinnerAdapter (Spinner spinner, Translations options, int defaultSel, String idSelect)
	{
		if (spinner != null)
		{
			// Re-enables a spinner disabled by fillSpinnerWithLoading or resetSpinner.
			spinner.setEnabled(true);
			ItemSpinnerAdapter adapter = new ItemSpinnerAdapter(this, options);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);

			// establecer el valor seleccionados
			if (idSelect != null && options != null && options.size() > 0)
			{
				int pos = 0;
				for (LabelValue labelValue : options)
				{
					if(labelValue instanceof Option)
					{
						if (idSelect.equals(((Option) labelValue).code))
						{
							spinner.setSelection(pos);
							return;
						}
					}
						// pos counts every item, including those that are not Option, so it stays
						// aligned with adapter positions.
						pos++;
				}
				
			}
			else if (defaultSel != -1 && options != null && defaultSel < options.size())
			{
				spinner.setSelection(defaultSel);
			}
		}
	}

	/**
	 * Resetea el spinner (vacia el adaptador, y deshabilita)
	 * 
	 * @param spinner
	 */
	public static void resetSpinner (Spinner spinner)
	{
		if (spinner != null)
		{
			spinner.setEnabled(false);
			SpinnerAdapter adapter = spinner.getAdapter();
			// Only an ItemSpinnerAdapter is emptied. Any other adapter keeps its items, but the
			// spinner is still disabled.
			if (adapter instanceof ItemSpinnerAdapter)
			{
				((ItemSpinnerAdapter) adapter).clear();
			}
		}
	}

	/**
	 * Rellena un checkBox con el paràmetro booleano
	 * 
	 * @param idCheck
	 * @param estado
	 *            <i>true</i> o <i>false</i>
	 */
	public final void setCheckboxState (int idCheck, boolean estado)
	{
		try
		{
			setCheckedWithDrawable(idCheck, estado, R.drawable.checkbox_checked);
		}
		catch (Exception e)
		{
			Log.e(this.getClass().getSimpleName(), "Error getting checked value: "+ e.getMessage());
		}
	}
	
	/**
	 * Rellena un checkBox con el paràmetro booleano sin drawable
	 * 
	 * @param idCheck
	 * @param estado
	 *            <i>true</i> o <i>false</i>
	 */
	public final void setCheckboxStateNoDrawable (int idCheck, boolean estado)
	{
		try
		{
			setCheckedWithDrawable(idCheck, estado, -1);
		}
		catch (Exception e)
		{
			Log.e(this.getClass().getSimpleName(), "Error getting checked value: "+ e.getMessage());
		}
	}

	/**
	 * Marca un checkBox y, si se indica un drawable, lo aplica al marcar
	 * o lo quita al desmarcar.
	 * @param idCampo Id del checkBox.
	 * @param bValue Estado a establecer.
	 * @param intDrawable Drawable a aplicar o -1 para no cambiarlo.
	 */
	private void setCheckedWithDrawable (int idCampo, boolean bValue, int intDrawable)
	{
		try
		{
			if (findViewById(idCampo) != null)
			{
				CheckBox check = (CheckBox) findViewById(idCampo);
				check.setChecked(bValue);
				// With -1, the button drawable is left untouched in both states. Otherwise
				// unchecking sets it to null, removing the box graphic.
				if (bValue == true && intDrawable != -1)
				{
					check.setButtonDrawable(intDrawable);
				}
				else if (bValue != true && intDrawable != -1)
				{
					check.setButtonDrawable(null);
				}

			}
		}
		catch (Exception e)
		{
			Log.e(this.getClass().getSimpleName(), "Error getting checked value: "+ e.getMessage());
		}
	}
	
	/**
	 * Muestra el valor el mensaje de error al EditText del campo correspondiente
	 * 
	 * @param idCampo
	 * @param messageError
	 */
	public final void setEditTextError (int idCampo, String messageError)
	{
		showFieldError((EditText) findViewById(idCampo), messageError);
	}

	/**
	 * Muestra el error en el EditText, le da el foco y muestra el teclado
	 * 
	 * @param editText
	 * @param messageError
	 */
	public final void showFieldError (EditText editText, String messageError)
	{
		if (editText != null)
		{
			editText.setError(messageError);
			editText.requestFocus();
			// SOFT_INPUT_STATE_VISIBLE asks the window to show the keyboard for the field that has
			// just taken focus.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	/**
	 * Devuelve el valor de un spinner.
	 * 
	 * @param spinner Spinner.
	 * @return Devuelve el valor del spinner.
	 */
	public static String getSpinnerSelectedValue (Spinner spinner)
	{
		if (spinner != null)
		{
			// Every item is assumed to be an Option. Nothing selected gives null, and the default
			// and placeholder entries give "".
			Option opt = (Option) spinner.getSelectedItem();
			if (opt != null)
			{
				return opt.code;
			}
		}
		return null;
	}

		
	/**
	 * Recupera la descripcion de la opcion seleccionada en un spinner
	 * 
	 * @param parent
	 * @return
	 */
	public static String readSpinnerDescription (Activity parent)
	{
		try
		{
			Spinner spinner = (Spinner) parent.findViewById(R.id.id_campo_select_opciones);
			if (spinner != null)
			{
				Option o = (Option) spinner.getSelectedItem();
				if (o != null)
				{
					return o.label;
				}
			}

		}
		catch (Exception e)
		{
			Log.e(parent.getClass().getSimpleName(),"Error recovering description from spinner: "+ R.id.id_campo_select_opciones);
		}
		return null;
	}
		
	
	/**
	 * Devuelve el valor seleccionado en el comboBox que se pasa por parametro.
	 * 
	 * @param parent
	 * @param idPadre
	 *            Id del contenedor del campo a buscar o -1 si se busca en la
	 *            Activity
	 * @param idCampo
	 *            Id del spinner
	 * @return
	 */
	public static String readSpinnerValue (Activity parent, int idPadre, int idCampo)
	{
		try
		{
			Spinner spinner = null;
			if (idPadre == -1)
			{
				spinner = (Spinner) parent.findViewById(idCampo);
				return getSpinnerSelectedValue(spinner);
			}
			else
			{
				View dv = parent.findViewById(idPadre);
				if (dv != null)
				{
					spinner = (Spinner) dv.findViewById(idCampo);
					return getSpinnerSelectedValue(spinner);
				}
			}

		}
		catch (Exception e)
		{
			Log.e(parent.getClass().getSimpleName(), "Error recovering value from spinner: "+ idCampo );
		}
		return null;
	}
	
		
	/**
	 * Retorna el estado de un checkbox.
	 * @param idCampo Id del componente
	 * @param idPadre Id del contenedor del campo a buscar o -1 si se busca en la
	 *        Activity
	 * @return Devuelve el estado booleano del checkbox.
	 */
	public static boolean readCheckboxValue (Activity parent, int idPadre, int idCampo)
	{
		try
		{
			CheckBox checkBox = null;
			if (idPadre == -1)
			{
				checkBox = (CheckBox) parent.findViewById(idCampo);
			}
			else
			{
				View dv = parent.findViewById(idPadre);
				if (dv != null)
				{
					checkBox = (CheckBox) dv.findViewById(idCampo);
				}
			}
			// A missing container, a missing field or a view that is not a CheckBox all read as
			// unchecked.
			return (checkBox != null && checkBox.isChecked());

		}
		catch (Exception e)
		{
			Log.e(parent.getClass().getSimpleName(), "Error recovering value from checkbox: " + idCampo);
		}
		return false;
	}

	
	/**
	 * Borra la hora, minutos, segundos y milisegundos de la fecha
	 * 
	 * @param c
	 */
	public static Calendar clearTime (Calendar c)
	{
		// The calendar passed in is changed and the same instance is returned. null passes
		// through.
		if ((c != null))
		{
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.clear(Calendar.MINUTE);
			c.clear(Calendar.SECOND);
			c.clear(Calendar.MILLISECOND);
		}
		return c;
	}
	
	//////////////////////
	// Mostrar mensajes de error
	//////////////////////

	/**
	 * Valida si el un EditText no tiene valor ingresado es requerido y muestra
	 * error en el EditText si es asi
	 * 
	 * @param idView
	 *            id del EditText para validar
	 * @param viewPadre
	 *            contenedor del campo o null si se busca en la Activity
	 * @return boolean
	 */
	public final boolean validateRequiredField (int idView, View viewPadre)
	{
		View vv = null;
		if (viewPadre != null)
		{
			vv = viewPadre.findViewById(idView);
		}
		else
		{

			vv = findViewById(idView);
		}

		// A missing view, or one that is not an EditText, counts as valid.
		if (vv != null && vv instanceof EditText)
		{
			EditText editText = (EditText) vv;

			// The earlier error is cleared first, so a field that has become valid loses its stale
			// message. Whitespace-only text counts as filled.
			editText.setError(null);
			String text = editText.getText().toString();

			int iResError = -1;
			if (TextUtils.isEmpty(text))
			{
				iResError = R.string.error_field_required;
			}
			if (iResError != -1)
			{
				editText.setError(getString(iResError));
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Valida que un EditText tenga un valor numérico no negativo y, si se
	 * indica, de la longitud exacta; muestra error en el EditText si no
	 * 
	 * @param idView
	 *            id del EditText para validar
	 * @param viewPadre
	 *            contenedor del campo o null si se busca en la Activity
	 * @param maxlength
	 *            longitud exigida o -1
	 * @return boolean
	 */
	public final boolean validateNumericField (int idView, View viewPadre, int maxlength)
	{
		View vv = null;
		if (viewPadre != null)
		{
			vv = viewPadre.findViewById(idView);
		}
		else
		{

			vv = findViewById(idView);
		}

		if (vv != null && vv instanceof EditText)
		{
			EditText editText = (EditText) vv;
			editText.setError(null);
			String text = editText.getText().toString();
			int iResError = -1;
			if (TextUtils.isEmpty(text))
			{
				iResError = R.string.error_field_required;
			}
			else if (!TextUtils.isDigitsOnly(text))
			{
				iResError = R.string.error_field_numeric;
			}
			else if (Double.valueOf(text) < 0)
			{
				iResError = R.string.error_field_gt0;
			}

			if (iResError != -1)
			{
				editText.setError(getString(iResError));
				return false;
			}
			else if ((maxlength != -1) && (maxlength != text.length()))
			{
				editText.setError(getString(R.string.error_field_notValid));
				return false;
			}
		}
		return true;
	}
	
	// Valida un campo que solo es obligatorio si required; si tiene valor debe ser válido
	public final boolean validateConditionalField (int idView, boolean required)

	{
		View vv = null;
		vv = findViewById(idView);

		if (vv != null && vv instanceof EditText)
		{
			EditText editText = (EditText) vv;
			editText.setError(null);

			String text = editText.getText().toString();
			int iResError = -1;

			// An empty field passes unless required. Any non-empty text must pass isValidEmail,
			// whether or not the field is required.
			if ((TextUtils.isEmpty(text) && (required)))
			{
				iResError = R.string.error_field_required;
			}
			else if ((!TextUtils.isEmpty(text)) && (!Validators.isValidEmail(text)))
			{
				iResError = R.string.error_field_notValid;
			}

			if (iResError != -1)
			{
				editText.setError(getString(iResError));
				return false;
			}
		}
		return true;
	}
	
	// Valida el campo de entrada: obligatorio y con formato válido
	public final boolean validateAccountField()
	{
		View vv = null;
		int idView = R.id.id_campo_entrada;
		vv = findViewById(idView);

		if (vv != null && vv instanceof EditText)
		{
			EditText editText = (EditText) vv;
			editText.setError(null);

			String text = editText.getText().toString();
			int iResError = -1;
			if (TextUtils.isEmpty(text))
			{
				iResError = R.string.error_field_required;
			}
			else if ((!TextUtils.isEmpty(text)) && (!Validators.isValidAccountNumber(text)))
			{
				iResError = R.string.error_field_notValid;
			}

			if (iResError != -1)
			{
				editText.setError(getString(iResError));
				return false;
			}
		}
		return true;
	}
	
	// Valida el campo obligatorio del contenedor indicado (o de la Activity si es null)
	public final boolean validateIccField (View cont)
	{

		View vv = null;

		if (cont != null)
		{
			vv = cont.findViewById(R.id.id_campo_email);
		}
		else
		{
			vv = findViewById(R.id.editTextIcc);
		}

		if (vv != null && vv instanceof EditText)
		{
			EditText editText = (EditText) vv;

			// Reset errors.
			editText.setError(null);

			String text = editText.getText().toString();
			int iResError = -1;
			if (TextUtils.isEmpty(text))
			{
				iResError = R.string.error_field_required;
			}
			else if (!Validators.isValidLongCardNumber(text))
			{
				iResError = R.string.error_field_notValid;
			}

			if (iResError != -1)
			{
				editText.setError(getString(iResError));
				return false;
			}
		}
		return true;
	}

	// Valida el campo IMEI: obligatorio solo si lectura es "0"; si tiene valor debe ser válido
	public final boolean validateImeiField (View cont, String lectura)
	{
		View vv = null;

		if (cont != null)
		{
			vv = cont.findViewById(R.id.id_campo_imei);
		}
		else
		{
			vv = findViewById(R.id.id_campo_imei);
		}

		if (vv != null && vv instanceof EditText)
		{
			EditText editText = (EditText) vv;

			// Reset errors.
			editText.setError(null);

			String text = editText.getText().toString();
			int iResError = -1;
			// lectura is read only when the field is empty. A null lectura therefore throws only
			// then, and "0" matches regardless of case.
			if (TextUtils.isEmpty(text) && (lectura.equalsIgnoreCase("0")))
			{
				iResError = R.string.error_field_required;
			}
			else if ((!TextUtils.isEmpty(text)) && (!Validators.isValidImei(text)))
			{
				iResError = R.string.error_field_notValid;
			}

			if (iResError != -1)
			{
				editText.setError(getString(iResError));
				return false;
			}
		}
		return true;

	}

	public final boolean validateSpinner (int idCombo, View viewPadre, String descripcion)
	{
		View vv = null;
		if (viewPadre != null)
		{
			vv = viewPadre.findViewById(idCombo);
		}
		else
		{
			vv = findViewById(idCombo);
		}

		if (vv != null && vv instanceof Spinner)
		{
			Spinner spinner = (Spinner) vv;
			String text = SPNvActivity.getSpinnerSelectedValue(spinner);
			// An empty code covers both the default option and the loading placeholder. A null
			// description appears as empty text in the message.
			if (TextUtils.isEmpty(text))
			{
				showToastLong(this.getString(R.string.error_validating_spinner, descripcion == null ? "" : descripcion));
				return false;
			}
		}
		return true;
	}

	/**
	 * Borra el error y el foco de todos los TextView anidados en el
	 * contenedor recibido
	 * 
	 * @param idCont
	 *            id del contenedor
	 */
	public final void clearFieldErrors (int idCont)
	{
		View container = findViewById(idCont);

		// A missing container, or a view that is not a ViewGroup, does nothing. EditText is a
		// TextView, so input fields are included.
		if (container instanceof ViewGroup)
		{
			ViewGroup vg = (ViewGroup) container;

			HashSet<TextView> textViews = collectTextViews(vg);
			for (TextView tv : textViews)
			{
				// Set the error to null (reset)
				tv.setError(null);
				tv.clearFocus();
			}
		}
	}
	
	/**
	 * Depth-first walk over all descendants. The set keeps each view only once, and order does not
	 * matter for clearing.
	 */
	private HashSet<TextView> collectTextViews (ViewGroup vg)
	{
		HashSet<TextView> textViews = new HashSet<TextView>();
		for (int i = 0; i < vg.getChildCount(); i++)
		{
			View child = vg.getChildAt(i);
			if (child instanceof TextView)
			{
				textViews.add((TextView) child);
			}
			else if (child instanceof ViewGroup)
			{
				textViews.addAll(collectTextViews((ViewGroup) child));
			}
		}
		return textViews;
	}
	
	//////////////////////
	// Mostrar mensajes en Toast
	//////////////////////
	/**
	 * Muestra un mensaje de error con un Toast con una duración corta
	 * 
	 * @param message
	 */
	public final void showToastShort (String message)
	{
		try
		{
			Toast toast = Toast.makeText(getApplicationContext(), message,Toast.LENGTH_SHORT);
			toast.show();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Muestra un mensaje de error con un Toast con una duración larga
	 * 
	 * @param message
	 */
	public final void showToastLong (String message)
	{
		try
		{
			// A null or empty message shows nothing. showToastShort has no such check.
			if (!TextUtils.isEmpty(message))
			{
				Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
				toast.show();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Muestra un mensaje informativo
	 * 
	 * @param message
	 */
	public final void showMessage (String message)
	{
		showToastLong(message);
	}

	/**
	 * Muestra un mensaje de error
	 * 
	 * @param message
	 */
	public final void showError (String message)
	{
		showToastLong(message);
	}
	
	
	//////////////////////
	// Progreso
	//////////////////////
	/**
	 * Muestra el diálogo de progreso personalizado
	 */
	public final void showCustomProgress ()
	{
		try
		{
			// The field is static, so one fragment is shared by every activity of this class and
			// reused after the first call.
			if (customProgressFragment == null)
			{
				customProgressFragment = ProgressFragment.newInstance();
			}
			else
			{
				// TextUtils.isEmpty(null) is true, so the stored message is always "Cargando...".
				customProgressFragment.getArguments().putString("message", TextUtils.isEmpty(null) ? "Cargando..."	: null);
			}
			
			// Showing a fragment that is already added throws IllegalStateException.
			// ProgressFragment.show swallows it, so a second call while the dialog is visible has
			// no effect.
			customProgressFragment.show(this.getSupportFragmentManager(), "dialog");
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Oculta el diálogo de progreso personalizado
	 */
	public final void hideCustomProgress ()
	{
		try
		{
			if (customProgressFragment != null)
			{
				// dismissAllowingStateLoss does not throw when it is called after the activity has
				// saved its state.
				customProgressFragment.dismissAllowingStateLoss();
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Cierra el progress dialog
	 */
	protected final void dismissProgressDialog ()
	{
		try
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				// Clearing the static field turns setProgressValue and waitForServerTask into
				// no-ops until the next showProgressDialog.
				progressDialog = null;
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Muestra el progress dialog
	 */
	protected final void showProgressDialog ()
	{
		try 
		{
				progressDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);
				progressDialog.setMessage(this.getString(R.string.info_sending_wait));
				progressDialog.setIndeterminate(false);
				// A maximum of 100 pairs with setProgressValue, where reaching exactly 100
				// switches to the waiting-for-server message.
				progressDialog.setMax(100);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_spinner));
                progressDialog.setCancelable(false);
				progressDialog.show();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * A public no-argument constructor and a static class let the framework recreate the fragment
	 * by reflection. All state must travel in the arguments Bundle.
	 */
	public static final class ProgressFragment extends DialogFragment {

		public ProgressFragment () {

		}

		public static ProgressFragment newInstance ()
		{
			ProgressFragment f = new ProgressFragment();
			try
			{
				Bundle argumentos = new Bundle();
				argumentos.putString("message", TextUtils.isEmpty(null) ? "Cargando..." : null);
				f.setArguments(argumentos);
				// Not cancelable, so the back key and touches outside the dialog do not close it.
				f.setCancelable(false);
			}
			catch (Exception e)
			{

			}
			return f;
		}
		@Override
		public void show (FragmentManager manager, String tag)
		{
			try
			{
				super.show(manager, tag);
			}
			catch (Exception e)
			{

			}
		}
		

		@Override
		public void onCreate (Bundle savedInstanceState)
		{
			// setStyle only takes effect if it is called before the dialog is built, which is why
			// it runs in onCreate.
			int style = DialogFragment.STYLE_NO_FRAME, theme = android.R.style.Theme_Dialog;
			setStyle(style, theme);
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{

			// getArguments is non-null only for fragments built through newInstance.
			String message = getArguments().getString("message");

			View view = inflater.inflate(R.layout.dialog_progress_bar, container, false);
			TextView tvMessage = (TextView) view.findViewById(R.id.message);
			tvMessage.setText(message);

			return view;
		}
	}

	
	/**
	 * initialDate and the listeners are plain fields, not arguments. When the framework recreates
	 * the fragment they are null, so the picker opens on today's date and no date callback fires.
	 */
	public static final class DatePickerFragment extends DialogFragment {

		
		public Calendar initialDate ;
		
		public DatePickerDialog.OnDateSetListener dateListener;
		public DialogInterface.OnCancelListener cancelListener;
		
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) 
	    {
	    		// Use the current date as the default date in the picker
	    		Calendar c = null;
	    		if (initialDate != null)
	    		{
	    			c = initialDate;
	    		}
	    		else
	    			c = Calendar.getInstance();
	    		
	    		int year = c.get(Calendar.YEAR);
	    		// Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so it is
	    		// passed unchanged.
	    		int month = c.get(Calendar.MONTH);
	    		int day = c.get(Calendar.DAY_OF_MONTH);
	    		// Create a new instance of DatePickerDialog and return it
	    		DatePickerDialog dialog  = new DatePickerDialog(getActivity() , dateListener, year, month, day);
	    		
	    		dialog.setTitle(getString(R.string.info_set_date));
	    		return dialog;
	    }
		
		@Override
		public void onCancel (DialogInterface dialog)
		{
			// The caller's listener runs before the framework's own cancel handling.
			if (cancelListener != null) cancelListener.onCancel(dialog);

			super.onCancel(dialog);
		}
		
		@Override
	    public void show(FragmentManager manager, String tag) 
	    { 
	          try 
	          { 
	               super.show(manager, tag); 
	          } 
	          catch (Exception e) 
	          {
	          } 
	    } 
	}
	
	public static final class MessageDialogFragment extends DialogFragment
	{

		public int iconResId = 0;
		
		public DialogInterface.OnClickListener button1Listener;
		public DialogInterface.OnClickListener button2Listener;
		public DialogInterface.OnClickListener button3Listener;

		
		public static DialogInterface.OnClickListener createDismissListener()
		{
			return new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick (DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			};
		}

		public static DialogInterface.OnClickListener createFinishListener (final SPNvActivity activity)
		{
			return new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick (DialogInterface dialog, int which)
				{
					dialog.dismiss();
					// The listener keeps a reference to the activity and finishes it after closing
					// the dialog.
					activity.finish();
				}
			};
		}

		public MessageDialogFragment()
		{
		}
		
		
		@Override
	    public void show(FragmentManager manager, String tag) 
	    { 
	          try 
	          { 
	               super.show(manager, tag); 
	               CustomAlertDialogBuilder.styleButtons (dialog);
	          } 
	          catch (Exception e) 
	          { 
	          } 
	    } 
		
		public static MessageDialogFragment newOneButtonDialog (String title, String message, String button1)
		{
			MessageDialogFragment f = new MessageDialogFragment();

			Bundle args = new Bundle();
			args.putInt("TYPE_DIALOG", 1);
			args.putString("title", title);
			args.putString("message", message);
			args.putString("button1", button1);
			f.setArguments(args);

			return f;
		}
		
		public static MessageDialogFragment newTwoButtonDialog(String title, String message, String button1, String button2)
		{
			MessageDialogFragment f = new MessageDialogFragment();
			
			Bundle args = new Bundle();
			args.putInt("TYPE_DIALOG", 2);
			args.putString("title", title);
			args.putString("message", message);
			args.putString("button1", button1);
			args.putString("button2", button2);
			f.setArguments(args);
			
			return f;
		}
		
		public static MessageDialogFragment newThreeButtonDialog(String title, String message, String button1, String button2, String button3)
		{
			MessageDialogFragment f = new MessageDialogFragment();
			
			Bundle args = new Bundle();
			args.putInt("TYPE_DIALOG", 3);
			args.putString("title", title);
			args.putString("message", message);
			args.putString("button1", button1);
			args.putString("button2", button2);
			args.putString("button3", button3);
			f.setArguments(args);
			
			return f;
		}
		
		
		/**
		 * This field is static, so it holds the dialog most recently created by any instance, and
		 * both styleButtons calls act on that one.
		 */
		private static AlertDialog dialog;

		@Override
		public Dialog onCreateDialog (Bundle savedInstanceState)
		{
			int typeDialog = getArguments().getInt("TYPE_DIALOG");

			String title = getArguments().getString("title");
			String message = getArguments().getString("message");
			
			String button1Label = getArguments().getString("button1");
			String button2Label = getArguments().getString("button2");
			String button3Label = getArguments().getString("button3");
			
			CustomAlertDialogBuilder dialogBuilder = new CustomAlertDialogBuilder(this.getActivity(), message);
			// An iconResId of 0 means no custom icon. Types 2 and 3 set ic_question afterwards,
			// which replaces any custom icon.
			if (iconResId > 0)
			{
				dialogBuilder.setDialogIcon(iconResId);
			}

			// TYPE_DIALOG 1, 2 or 3 gives one, two or three buttons. Any other value gives a
			// dialog without buttons.
			switch (typeDialog)
			{
			case 1:
			{ 
				dialogBuilder.setNeutralButton(TextUtils.isEmpty(button1Label) ? this.getActivity().getString(R.string.button_accept): button1Label, button1Listener);
			}
			break;
			case 2:
			{
				dialogBuilder.setDialogIcon(R.drawable.ic_question);
				dialogBuilder.setPositiveButton(TextUtils.isEmpty(button1Label) ? this.getActivity().getString(R.string.button_accept): button1Label, button1Listener);										
				dialogBuilder.setNegativeButton(TextUtils.isEmpty(button2Label) ? this.getActivity().getString(R.string.button_cancel): button2Label, button2Listener);
			}
			break;
			case 3:
			{
				dialogBuilder.setDialogIcon(R.drawable.ic_question);
				dialogBuilder.setPositiveButton(TextUtils.isEmpty(button1Label) ? this.getActivity().getString(R.string.button_accept): button1Label, button1Listener);										
				dialogBuilder.setNeutralButton(TextUtils.isEmpty(button2Label) ? this.getActivity().getString(R.string.button_cancel): button2Label, button2Listener);
				// The third label has no fallback text, unlike the first two.
				dialogBuilder.setNegativeButton(button3Label,button3Listener);
			}
			break;
			}

			dialog = dialogBuilder.create();
			
			return dialog;
		}
		
		@Override
	    public void onStart() 
	    {
	        super.onStart(); 
	        // AlertDialog buttons exist only once the dialog is shown, which super.onStart does.
	        // Styling therefore has to come after it, and the call in show() may find the dialog
	        // not yet created.
	        CustomAlertDialogBuilder.styleButtons (dialog);
	    }
	}
}
