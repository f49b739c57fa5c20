package es.calteto.pc.mobile.activity.temm.selectDo;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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

    private String typedCode;
    private String scannedCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(2131558665);
        setTitle(BuildFlags.alternativeTitle ? 2131558748 : 2131558665);
        setContentView(2131361851);
        ActionBarUtils.setupActionBar(getActionBar(), this);

        // Loader arguments
        Bundle bundle = new Bundle();

        if (session == null) {
            showToastLong(getString(2131558588));
            finish();
            return;
        }

        if (PreferencesStore.getInstance().isOnixEnabled()) {
            findViewById(2131230908).setVisibility(View.VISIBLE);
            ((EditText) findViewById(2131230912)).setText(session.idPdvOnix);
        } else {
            findViewById(2131230907).setVisibility(View.VISIBLE);

            bundle.putString("di", session.diCode);

            getSupportLoaderManager().initLoader(
                    2131230906,
                    bundle,
                    this);
        }
    }

    @Override
    public Loader<Translations> onCreateLoader(int id,
                                                           Bundle args) {
        fillSpinnerWithLoading(-1, id);
        return new CatalogLoader(id, args, SelectDOActivity.this);
    }

    @Override
    public void onLoadFinished(Loader<Translations> loader,
                               Translations data) {

        final Translations translation = data;

        if (loader instanceof SpinnerSelectionBase) {
            int selectedIndex = ((SpinnerSelectionBase) loader)
                    .getSelectedIndex();

            fillSpinnerById(loader.getId(), -1, translation, selectedIndex, null);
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
            typedCode = ((EditText) findViewById(2131230912)).getText().toString();
            if (!TextUtils.isEmpty(typedCode)) {
                session.idPdvOnix = typedCode;
            } else {
                ((EditText) findViewById(2131230912)).setError(getString(2131558571));
                validateData = false;
            }
        } else {
            if (validateSpinner(2131230906, null, getString(2131558563))) {
                scannedCode = SPNvActivity.readSpinnerValue(this, -1, 2131230906);
                session.doCode = scannedCode;
            } else {
                validateData = false;
            }
        }

        if (validateData) {
            PreferencesStore.getInstance().saveUser(session, null);

            finish();
        }
    }

}
