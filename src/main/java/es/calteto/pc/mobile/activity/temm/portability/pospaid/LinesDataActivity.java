/*
 * Lets the user fill in the post-paid portability request kept in SessionState. The screen has a
 * basic tab, one tab per line of the request and an option tab. onCreate reads the request, builds
 * the tabs and starts catalog loaders for the term, cycle and operator spinners. createTabContent
 * builds each line tab, restores that line's stored values and starts loaders for its equipment
 * type and modality spinners, and the two selection listeners restart the dependent model and
 * commercial plan loaders. validateTab and confirmTabChange check a tab's fields when it is left,
 * and saveLines copies the form back into the request and the session before every tab switch,
 * save or move to the next screen.
 */
package es.calteto.pc.mobile.activity.temm.portability.pospaid;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.SPNvActivity;
import es.calteto.pc.mobile.activity.temm.base.TabHostActivityTEMM;

import unnamed.ApiException;
import unnamed.SessionState;
import unnamed.BooleanCallback;
import unnamed.CatalogLoader;
import unnamed.CurpUtils;
import android.support.v4.content.Loader;
import unnamed.Option;
import unnamed.PortabilityLine;
import unnamed.PortabilityRequest;
import unnamed.PortabilityService;
import unnamed.PreferencesStore;
import unnamed.SelectionStateListener;
import unnamed.SpinnerSelectionBase;
import unnamed.Translations;

/**
 * Class with functionality for fill lines data.
 */
public class LinesDataActivity extends TabHostActivityTEMM implements LoaderManager.LoaderCallbacks,
        TabHost.TabContentFactory, BooleanCallback {

    /**
     * Portability request being filled.
     */
    private PortabilityRequest lineData;

    /**
     * This method initializes Loader.
     * 
     * @param idView
     *            the loader's number id.
     * @param bundle
     *            the bundle with the data to pass into loadInBackground method.
     */
    private void startLineLoader(final int idView, final Bundle bundle) {
        // Initializes de Loader
        getSupportLoaderManager().initLoader(idView, bundle, this);
    }

    /**
     * Parses the tab index from its tag.
     * 
     * @param tag
     *            the tab tag.
     * @return the tab index.
     */
    private static int parseTabIndex(final String tag) {
        // Strips the prefix that onCreate puts on line tab tags, so "lineTab2" gives 2. A tag
        // without a number, such as "basicTab", makes Integer.valueOf throw NumberFormatException,
        // which is why the validators check for "lineTab" before calling this.
        return Integer.valueOf(tag.replace("lineTab", ""));
    }

    /**
     * @return the index of the line of the current tab.
     */
    public final int getCurrentLineIndex() {
        // The index comes from whichever tab is showing, so callers get the line of the visible
        // tab and not necessarily the line whose view raised an event.
        String currentTab = tabHost.getCurrentTabTag();
        return parseTabIndex(currentTab);
    }

    /**
     * Only a line tab whose equipment type is "0" can fail here. Every other tab, and every other
     * equipment type, returns true without any check.
     */
    @Override
    public final Boolean validateTab(final String currentTag) {
        Boolean valid = true;
        if (currentTag.contains("lineTab")) {
            int currentIndex = parseTabIndex(currentTag);

            // The line index is passed as the parent, because createTabContent gives each line
            // tab's root view the line index as its id.
            String equipmentType = readSpinnerValue(this, currentIndex, R.id.lines_equipment_type);

            // Type "0" needs the IMEI and the selected model to match, so PortabilityService is
            // asked to check the pair.
            if (equipmentType != null && "0".equals(equipmentType)) {
                if (SessionState.getInstance().isNetworkAvailable()) {
                    String imei = readTextField(this, currentIndex, R.id.id_campo_imei);
                    String modelCode = readSpinnerValue(this, currentIndex, R.id.spinner_equipment_model);

                    valid = PortabilityService.getInstance().isImeiEquipment(imei, modelCode);
                } else {
                    // With no network the pair can't be checked, so the tab is treated as invalid
                    // and confirmTabChange shows the offline message instead.
                    valid = false;
                }
            }
        }
        return valid;
    }

    /**
     * Starts from the outcome of validateTab and adds the required-field checks for the tab being
     * left, returning false if any of them fails.
     */
    @Override
    public final Boolean confirmTabChange(final String currentTag, final Boolean validTab) {
        Boolean result = validTab;
        String textError;
        if ("basicTab".equals(currentTag)) {
            // Every field is validated so that each one shows its own error
            textError = "El periodo debe estar informado";
            // The validateSpinner call is placed before "&& result" so that Java's short-circuit
            // doesn't skip it once an earlier check has failed.
            result = validateSpinner(R.id.lines_term, null, textError) && result;

            textError = "El ciclo debe estar informado";
            result = validateSpinner(R.id.lines_cycle, null, textError) && result;

            textError = "La operadora debe estar informada";
            result = validateSpinner(R.id.id_campo_select_opciones, null, textError) && result;
        } else {
            if (currentTag.contains("lineTab")) {
                int currentIndex = parseTabIndex(currentTag);
                // The line tab's root view is found by the line index, which createTabContent set
                // as its id.
                View currentView = findViewById(currentIndex);
                if (currentView != null) {
                    // When the IMEI and model check failed, only the IMEI error is shown and the
                    // other fields are not checked. The result stays false.
                    if (!validTab) {
                        EditText imei;
                        String error;
                        // Both branches mark the same IMEI field and differ only in the message,
                        // which is chosen by whether the failure came from the network check or
                        // from a mismatch.
                        if (SessionState.getInstance().isNetworkAvailable()) {
                            imei = (EditText) currentView.findViewById(R.id.id_campo_imei);
                            error = getString(R.string.imei_model_invalid);
                        } else {
                            imei = (EditText) currentView.findViewById(R.id.id_campo_imei);
                            error = getString(R.string.imei_check_offline);
                        }
                        imei.setError(error);
                    } else {
                        // currentView.getId() equals the line index, so this reads the equipment
                        // type of the tab being validated.
                        String equipmentType = readSpinnerValue(this, currentView.getId(), R.id.lines_equipment_type);
                        textError = "El tipo de equipo debe estar informado";
                        result = validateSpinner(R.id.lines_equipment_type, currentView, textError) && result;

                        textError = "La modalidad debe estar informada";
                        result = validateSpinner(R.id.lines_modality, currentView, textError) && result;

                        textError = "El plan comercial debe estar informado";
                        result = validateSpinner(R.id.lines_commercial_plan, currentView, textError) && result;

                        // Type "0" needs both an IMEI and a model, type "1" only passes the IMEI
                        // through validateImeiField with its own mode, and any other type skips
                        // the IMEI.
                        if (equipmentType != null && "0".equals(equipmentType)) {
                            result = validateImeiField(currentView, "0") && result;

                            result = validateRequiredField(R.id.spinner_equipment_model, currentView) && result;
                        } else if ("1".equals(equipmentType)) {
                            // Optional fields
                            result = validateImeiField(currentView, "1") && result;
                        }

                        // The ICC is checked on every line tab, whatever the equipment type.
                        result = validateIccField(currentView) && result;

                    }
                }
            }
        }
        return result;
    }

    /**
     * This method restarts the Loader.
     * 
     * @param idView
     *            the loader's number id.
     * @param bundle
     *            the bundle with the data to pass into loadInBackground method.
     */
    public final void restartLineLoader(final int idView, final Bundle bundle) {
        // Bundle.getInt returns 0 when a key is missing, so callers must put both idParent and
        // idView in the bundle for the loading text to reach the right spinner.
        int idParent = bundle.getInt("idParent");
        int idViewSpinner = bundle.getInt("idView");

        // Fill spinner with @loading text
        fillSpinnerWithLoading(idParent, idViewSpinner);

        // Restart the Loader
        getSupportLoaderManager().restartLoader(idView, bundle, this);
    }

    /**
     * Only a false result opens the save, discard or cancel dialog; a true result does nothing
     * here.
     */
    @Override
    public final void onResult(final Boolean result) {
        if (!result) {
            final SPNvActivity.MessageDialogFragment dialog = SPNvActivity.MessageDialogFragment.newThreeButtonDialog(
                    getString(R.string.dialog_title_confirm), getString(R.string.save_request_question, lineData.documentId), getString(R.string.dlg_save),
                    getString(R.string.dlg_discard), getString(R.string.dlg_cancel));

            final SPNvActivity.MessageDialogFragment dialogOut = SPNvActivity.MessageDialogFragment
                    .newTwoButtonDialog(getString(R.string.dialog_title_confirm), getString(R.string.discard_request_question),
                            getString(R.string.dlg_yes_discard), getString(R.string.dlg_no));
            // Confirming the discard clears the draft. An ApiException from clear is ignored, so
            // the activity finishes either way.
            dialogOut.button1Listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    // Delete draft requests
                    try {
                        if (lineData != null) {
                            lineData.clear();
                        }
                    } catch (ApiException e) {
                        // Do nothing.
                    }
                    finish();
                }
            };
            // Declining the discard still closes the screen, without saving or clearing anything.
            dialogOut.button2Listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    finish();
                }
            };

            // saveLines runs before generate so that the latest field values are in the request
            // when it is generated. Whether generate succeeds or fails, the user gets a toast and
            // the activity finishes.
            dialog.button1Listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    // Save draft requests
                    if (lineData != null) {
                        try {
                            saveLines();
                            lineData.generate();
                            showToastLong(
                                    getString(R.string.request_saved, lineData.documentId));
                        } catch (ApiException e) {
                            showToastLong(
                                    getString(R.string.request_not_saved, lineData.documentId));
                        }
                    }

                    finish();
                }
            };
            // The discard button doesn't discard at once; it opens the second dialog to confirm.
            dialog.button2Listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    dialogOut.show(getSupportFragmentManager(), dialogOut.getClass().getSimpleName());
                }
            };
            // The cancel button only closes the dialog and leaves the user on the form.
            dialog.button3Listener = SPNvActivity.MessageDialogFragment.createDismissListener();

            // Shows Dialog
            dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
        }
    }

    @Override
    public final void onTabSwitched() {
        // Saving on every tab switch keeps the request in step with the tabs that have been seen.
        saveLines();
    }

    /**
     * Saves the form data into the request kept in the session.
     */
    public final void saveLines() {
        // Nothing is saved while no request was found in the session.
        if (lineData != null) {
            PortabilityLine line;
            for (int i = 0; i < lineData.lines.size(); i++) {
                line = lineData.lines.get(i);
                // Only lines whose tab view can be found by its index are read. A line whose tab
                // was never built keeps the values already stored in the request.
                if (findViewById(i) != null) {
                    // Get fields from current layout
                    line.equipmentType = readSpinnerValue(this, i, R.id.lines_equipment_type);
                    line.equipmentCode = readSpinnerValue(this, i, R.id.spinner_equipment_model);
                    line.commercialPlanCode = readSpinnerValue(this, i, R.id.lines_commercial_plan);
                    line.simModality = readSpinnerValue(this, i, R.id.lines_modality);
                    line.imei = readTextField(this, i, R.id.id_campo_imei);
                    // The ICC is kept in the field with id id_campo_email, which is also where
                    // createTabContent restores it.
                    line.icc = readTextField(this, i, R.id.id_campo_email);

                    line.movistarClub = readCheckboxValue(this, i, R.id.lines_checked);
                }
            }

            // The request-wide fields on the basic tab are read with -1 as the parent, not with a
            // line index.
            lineData.migration = SPNvActivity.readCheckboxValue(this, -1, R.id.lines_migration);
            lineData.cycle = SPNvActivity.readSpinnerValue(this, -1, R.id.lines_cycle);
            lineData.timeLimit = SPNvActivity.readSpinnerValue(this, -1, R.id.lines_term);
            lineData.operReceipt = SPNvActivity.readSpinnerValue(this, -1, R.id.id_campo_select_opciones);
            // The operator's description is stored next to its code so that the text shown can be
            // kept with the request.
            lineData.operatorDescription = readSpinnerDescription(this);

            // The updated request is put back into the session, which is where
            // PortabilityFormActivity and ReceiptActivity read it.
            SessionState.getInstance().catalogBean = lineData;
        }
    }

    @Override
    public View createTabContent(final String tag) {
        // Get the current line index
        int lineIndex = getCurrentLineIndex();

        // Inflate the tab adding the lineData index as tab id
        View tab = View.inflate(this, R.layout.lines_data_line_tab, null);
        // Using the line index as the view id is what lets findViewById(index), saveLines and the
        // validators find this tab later.
        tab.setId(lineIndex);

        // Create the Bundle with the Spinner values
        Bundle bundle = new Bundle();
        Bundle modalityBundle = new Bundle();
        Bundle termBundle = new Bundle();
        Bundle typeSpinnerBundle = new Bundle();

        // In demo mode the ICC and IMEI fields get fixed test text through setDefaultTextOnClick.
        if (PreferencesStore.getInstance().isDemoMode()) {
            setDefaultTextOnClick((EditText) tab.findViewById(R.id.id_campo_email), CurpUtils.getTestPrefix());
            setDefaultTextOnClick((EditText) tab.findViewById(R.id.id_campo_imei), "731510757144450");
        }

        Spinner equipmentSpinner = (Spinner) tab.findViewById(R.id.lines_equipment_type);
        Spinner modalitySpinner = (Spinner) tab.findViewById(R.id.lines_modality);

        // The stored values of the line are restored into the new view, so a tab that is rebuilt
        // shows what was saved earlier.
        setTextInView(R.id.id_campo_email, tab, lineData.lines.get(lineIndex).icc);
        setTextInView(R.id.id_campo_imei, tab, lineData.lines.get(lineIndex).imei);
        setTextInView(R.id.msisdn_number, tab, lineData.lines.get(lineIndex).msisdn);

        boolean isChecked = lineData.lines.get(lineIndex).movistarClub;
        try {
            CheckBox checkBox = (CheckBox) (tab != null ? tab.findViewById(R.id.lines_checked) : null);
            if (checkBox != null) {
                checkBox.setChecked(isChecked);
            }
        } catch (Exception e) {
            // A failure here is only logged, and the tab is still returned.
            Log.e(getClass().getSimpleName(), "Error getting checked value: " + e.getMessage());
        }

        // Equipment spinner
        typeSpinnerBundle.putString("valueItem", lineData.lines.get(lineIndex).equipmentType);
        // The parent id tells the loader's result which tab's spinner to fill, since every line
        // tab has spinners with the same resource ids.
        typeSpinnerBundle.putInt("idParent", tab.getId());
        typeSpinnerBundle.putInt("idView", R.id.lines_equipment_type);

        // Modality spinner
        modalityBundle.putString("valueItem", lineData.lines.get(lineIndex).simModality);
        modalityBundle.putInt("idParent", tab.getId());
        modalityBundle.putInt("idView", R.id.lines_modality);

        // Equipment model spinner
        bundle.putString("valueItem", lineData.lines.get(lineIndex).equipmentCode);
        bundle.putInt("idParent", tab.getId());

        // Commercial plan spinner
        termBundle.putString("valueItem", lineData.lines.get(lineIndex).commercialPlanCode);
        termBundle.putInt("idParent", tab.getId());

        // Initializes loader (loader id is the line index plus an offset per spinner)
        startLineLoader(lineIndex + 0, typeSpinnerBundle);
        startLineLoader(lineIndex + 20, modalityBundle);

        // Assign spinner listeners
        equipmentSpinner.setOnItemSelectedListener(new EquipmentSpinnerListener(bundle));
        modalitySpinner.setOnItemSelectedListener(new ModalitySpinnerListener(termBundle));
        return tab;
    }

    @Override
    public void onBackPressed() {
        // Unlike onResult, this always asks the user before leaving, using the save_before_leaving
        // message. The buttons behave the same way.
        final SPNvActivity.MessageDialogFragment dialog = SPNvActivity.MessageDialogFragment.newThreeButtonDialog(
                getString(R.string.dialog_title_confirm), getString(R.string.save_before_leaving, lineData.documentId), getString(R.string.dlg_save),
                getString(R.string.dlg_discard), getString(R.string.dlg_cancel));

        final SPNvActivity.MessageDialogFragment dialogOut = SPNvActivity.MessageDialogFragment.newTwoButtonDialog(
                getString(R.string.dialog_title_confirm), getString(R.string.discard_request_question), getString(R.string.dlg_yes_discard), getString(R.string.dlg_no));
        // Confirming the discard clears the draft, ignores any ApiException from clear and then
        // finishes.
        dialogOut.button1Listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                // Delete draft requests
                try {
                    if (lineData != null) {
                        lineData.clear();
                    }
                } catch (ApiException e) {
                    // Do nothing.
                }
                finish();
            }
        };
        // Declining the discard finishes without saving or clearing.
        dialogOut.button2Listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                finish();
            }
        };

        // The form is saved into the request before generate runs. A toast reports whether it
        // worked, and the activity finishes in both cases.
        dialog.button1Listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                // Save draft requests
                if (lineData != null) {
                    try {
                        saveLines();
                        lineData.generate();
                        showToastLong(getString(R.string.request_saved, lineData.documentId));
                    } catch (ApiException e) {
                        showToastLong(getString(R.string.request_not_saved, lineData.documentId));
                    }
                }

                finish();
            }
        };
        // The discard button opens the confirmation dialog instead of discarding at once.
        dialog.button2Listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                dialogOut.show(getSupportFragmentManager(), dialogOut.getClass().getSimpleName());
            }
        };
        // The cancel button closes the dialog and keeps the activity open.
        dialog.button3Listener = SPNvActivity.MessageDialogFragment.createDismissListener();

        // Shows Dialog
        dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lines_data);

        tabHost = (TabHost) findViewById(R.id.lines_tabhost);
        tabHost.setup();
        // The basic tab is the starting tab, which confirmTabChange checks with the three
        // request-wide spinners.
        currentTag = "basicTab";

        // The request is shared through the session, and saveLines writes it back there.
        lineData = ((PortabilityRequest) SessionState.getInstance().catalogBean);

        TabHost.TabSpec spec;
        spec = addTab(R.id.lines_basic_tab, "basicTab", null, R.drawable.ic_tab_basic);
        tabHost.addTab(spec);

        int tabIndex = 0;
        // One tab is added per line, tagged "lineTab0", "lineTab1" and so on, which is the format
        // parseTabIndex expects.
        for (PortabilityLine line : lineData.lines) {
            spec = addTabWithContent(this, "lineTab" + tabIndex);
            tabHost.addTab(spec);
            tabIndex++;
        }
        spec = addTab(R.id.lines_option_tab, "optionTab", null, R.drawable.ic_tab_options);
        tabHost.addTab(spec);

        if (lineData != null) {
            setCheckboxStateNoDrawable(R.id.lines_migration, lineData.migration);

            Bundle cycleBundle = new Bundle();
            Bundle termBundle = new Bundle();
            Bundle operBundle = new Bundle();

            // valueItem carries the stored value, so the spinner can reselect it once its catalog
            // has loaded.
            cycleBundle.putString("valueItem", lineData.cycle);
            termBundle.putString("valueItem", lineData.timeLimit);
            operBundle.putString("valueItem", lineData.operReceipt);

            cycleBundle.putInt("idView", R.id.lines_cycle);
            termBundle.putInt("idView", R.id.lines_term);
            operBundle.putInt("idView", R.id.id_campo_select_opciones);
            // These spinners use their own resource ids as loader ids.
            startLineLoader(R.id.lines_term, termBundle);
            startLineLoader(R.id.lines_cycle, cycleBundle);

            startLineLoader(R.id.id_campo_select_opciones, operBundle);
        }

        // The tab change listener is registered only after all tabs have been added.
        tabHost.setOnTabChangedListener(this);
    }

    @Override
    public Loader<Translations> onCreateLoader(final int id, final Bundle bundle) {
        // Every loader id gets a CatalogLoader; its bundle decides which catalog is loaded and
        // which spinner receives it.
        return new CatalogLoader(id, bundle, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(final Loader loader, final Object output) {
        Translations data = (Translations) output;
        // Only SpinnerSelectionBase loaders carry the target spinner, its parent tab and the value
        // to select, so output from any other loader is ignored.
        if (loader instanceof SpinnerSelectionBase) {
            int id = ((SpinnerSelectionBase) loader).getSelectedIndex();
            String itemValue = ((SpinnerSelectionBase) loader).getSelectedValue();
            int parent = ((SpinnerSelectionBase) loader).getParentId();
            int idView = ((SpinnerSelectionBase) loader).getViewId();

            fillSpinnerById(idView, parent, data, id, itemValue);
        }
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        // Nothing to do.
    }

    /**
     * Equipment spinner listener.
     */
    public final class EquipmentSpinnerListener extends SelectionStateListener {

        /**
         * @param state
         *            the state bundle.
         */
        public EquipmentSpinnerListener(final Bundle state) {
            super(state);
        }

        @Override
        public void onItemChosen(final AdapterView<?> parent, final int position) {
            // parentId locates the line tab whose equipment type changed. If no such view is
            // found, the fields are looked up across the whole activity instead.
            final Option item = (Option) parent.getItemAtPosition(position);
            EditText imeiEdit;
            Spinner equipmentSpinner;
            TextView equipmentLabel;
            View parentView = findViewById(parentId);
            if (parentView != null) {
                imeiEdit = (EditText) parentView.findViewById(R.id.id_campo_imei);
                equipmentSpinner = (Spinner) parentView.findViewById(R.id.spinner_equipment_model);
                equipmentLabel = (TextView) parentView.findViewById(R.id.lines_model_label);
            } else {
                imeiEdit = (EditText) findViewById(R.id.id_campo_imei);
                equipmentSpinner = (Spinner) findViewById(R.id.spinner_equipment_model);
                equipmentLabel = (TextView) findViewById(R.id.lines_model_label);
            }

            if (!TextUtils.isEmpty(item.code)) {
                // Code "1" fills the IMEI with a fixed placeholder of fifteen nines, disables the
                // field and hides the model spinner and its label.
                if (item.code.equalsIgnoreCase("1")) {
                    imeiEdit.setText("999999999999999");
                    imeiEdit.setEnabled(false);
                    equipmentSpinner.setVisibility(View.GONE);
                    equipmentLabel.setVisibility(View.GONE);
                } else {
                    equipmentSpinner.setVisibility(View.VISIBLE);
                    equipmentLabel.setVisibility(View.VISIBLE);
                    imeiEdit.setEnabled(true);

                    // When the type changes away from "1", the placeholder is cleared so that it
                    // isn't kept as a real IMEI.
                    if (imeiEdit.getText() != null && "999999999999999".equals(imeiEdit.getText().toString())) {
                        imeiEdit.setText("");
                    }

                    // Restart the Equipment model Spinner
                    Bundle state = saveState();
                    int currentIndex = getCurrentLineIndex();

                    // Set the item code
                    state.putString("equipmentType", item.code);
                    state.putInt("idView", R.id.spinner_equipment_model);
                    // With the type added to the bundle, the model loader for this line is
                    // restarted under id index plus 10, which replaces any earlier model list.
                    restartLineLoader(currentIndex + 10, state);
                }
            } else {
                // An empty code clears the model spinner.
                resetSpinner(equipmentSpinner);
            }
        }
    }

    /**
     * Modality spinner listener.
     */
    public final class ModalitySpinnerListener extends SelectionStateListener {

        /**
         * @param state
         *            the state bundle.
         */
        public ModalitySpinnerListener(final Bundle state) {
            super(state);
        }

        @Override
        public void onItemChosen(final AdapterView<?> parent, final int position) {
            final Option item = (Option) parent.getItemAtPosition(position);

            // A non-empty modality restarts this line's commercial plan loader under id index plus
            // 30, with the modality added to the bundle.
            if (!TextUtils.isEmpty(item.code)) {
                int currentIndex = getCurrentLineIndex();

                // Restart the Commercial plan Spinner
                Bundle state = saveState();

                state.putString("modality", item.code);
                state.putInt("idView", R.id.lines_commercial_plan);

                restartLineLoader(currentIndex + 30, state);
            } else {
                // An empty modality clears the commercial plan spinner of the line tab, or the
                // first one found in the activity if that tab isn't found.
                int parentView = parentId;
                Spinner currentSpinner;
                if (findViewById(parentView) != null) {
                    currentSpinner = (Spinner) findViewById(parentView).findViewById(R.id.lines_commercial_plan);

                } else {
                    currentSpinner = (Spinner) findViewById(R.id.lines_commercial_plan);
                }
                resetSpinner(currentSpinner);
            }
        }
    }

    /**
     * onClick event handler.
     * 
     * @param v
     *            the View with listener
     */
    public void onNext(final View v) {
        // The form is saved into the session first, so the next screen reads the current request.
        // This activity stays open underneath it.
        saveLines();
        Intent intent = new Intent(getApplicationContext(), CommercialDataActivity.class);
        startActivity(intent);
    }

}
