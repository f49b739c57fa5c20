/*
 * Lets the vendor pick the point of sale for the current session and saves it. When the ONIX
 * preference is on, a text field takes a typed PDV id. Otherwise onCreate starts a CatalogLoader,
 * whose callbacks first show a loading state in a spinner and then fill it with the loaded
 * entries. onSelect validates whichever input is visible, writes it into the shared session,
 * stores the session through PreferencesStore and closes the activity.
 */
package es.calteto.pc.mobile.activity.temm.selectDo;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.SPNvActivity;
import es.calteto.pc.mobile.activity.temm.base.MainActivity;

import unnamed.ActionBarUtils;
import unnamed.BuildFlags;
import unnamed.CatalogLoader;
import android.support.v4.content.Loader;
import unnamed.PreferencesStore;
import unnamed.SpinnerSelectionBase;
import unnamed.Translations;

public class SelectDOActivity extends MainActivity implements LoaderManager.LoaderCallbacks<Translations> {

    /**
     * Last value read from the PDV text field in onSelect; set only in ONIX mode.
     */
    private String typedCode;
    /**
     * Last value read from the DO spinner in onSelect; set only outside ONIX mode.
     */
    private String selectedCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_select_do);
        setTitle(BuildFlags.alternativeTitle ? R.string.title_select_pdv : R.string.title_select_do);
        setContentView(R.layout.select_do);
        ActionBarUtils.setupActionBar(getActionBar(), this);

        // Loader arguments
        Bundle bundle = new Bundle();

        // Without a session there is nothing to attach the choice to, so the activity tells the
        // user and closes before any view or loader is set up.
        if (session == null) {
            showToastLong(getString(R.string.no_session_vendor));
            finish();
            return;
        }

        if (PreferencesStore.getInstance().isOnixEnabled()) {
            findViewById(R.id.select_pdv_row).setVisibility(View.VISIBLE);
            ((EditText) findViewById(R.id.select_pdv_field)).setText(session.idPdvOnix);
        } else {
            findViewById(R.id.select_do_row).setVisibility(View.VISIBLE);

            bundle.putString("di", session.diCode);

            // The spinner's view id doubles as the loader id, so onLoadFinished can find the
            // spinner to fill from loader.getId(); the "di" argument passes the session's DI code
            // to the loader.
            getSupportLoaderManager().initLoader(
                    R.id.select_do_spinner,
                    bundle,
                    this);
        }
    }

    @Override
    public Loader<Translations> onCreateLoader(int id,
                                                           Bundle args) {
        // Shows a loading state in the spinner until onLoadFinished replaces it with the loaded
        // entries.
        fillSpinnerWithLoading(-1, id);
        return new CatalogLoader(id, args, SelectDOActivity.this);
    }

    @Override
    public void onLoadFinished(Loader<Translations> loader,
                               Translations data) {

        // Only loaders that track a selection are handled, and their selected index decides which
        // entry is preselected.
        if (loader instanceof SpinnerSelectionBase) {
            int selectedIndex = ((SpinnerSelectionBase) loader)
                    .getSelectedIndex();

            fillSpinnerById(loader.getId(), -1, data, selectedIndex, null);
        }
    }

    @Override
    public void onLoaderReset(Loader<Translations> loader) {
        // Do nothing
    }

    public void onSelect(View v) {
        boolean validateData = true;

        // Validate form
        if (PreferencesStore.getInstance().isOnixEnabled()) {
            typedCode = ((EditText) findViewById(R.id.select_pdv_field)).getText().toString();
            if (!TextUtils.isEmpty(typedCode)) {
                session.idPdvOnix = typedCode;
            } else {
                ((EditText) findViewById(R.id.select_pdv_field)).setError(getString(R.string.field_required));
                validateData = false;
            }
        } else {
            // When the spinner fails validation it shows the vendor_without_do message, and the
            // session is left untouched.
            if (validateSpinner(R.id.select_do_spinner, null, getString(R.string.vendor_without_do))) {
                selectedCode = SPNvActivity.readSpinnerValue(this, -1, R.id.select_do_spinner);
                session.doCode = selectedCode;
            } else {
                validateData = false;
            }
        }

        // The session is saved and the screen closed only after a valid value; otherwise the
        // activity stays open showing the error.
        if (validateData) {
            PreferencesStore.getInstance().saveUser(session, null);

            finish();
        }
    }

}
