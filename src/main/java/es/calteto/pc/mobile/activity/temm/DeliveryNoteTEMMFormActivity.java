/*
 * Shows a delivery note for a prepaid portability request in a WebView. An HTML template from the
 * assets has its #TOKEN# placeholders filled with customer, line, recharge, office and signature
 * data taken from the session bean. In editable mode a long press opens SignActivity with a new
 * temporary file name, and onRestart rebuilds the page so the new signature image appears. On
 * back, a temporary signature is renamed to the bean's DNOTE_SIGN file, replacing the saved one.
 * signFileName is the state these steps share.
 */
package es.calteto.pc.mobile.activity.temm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.SPNvActivity;
import es.calteto.pc.mobile.activity.SignActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.Form;
import unnamed.SessionState;
import unnamed.PathCache;
import unnamed.PortabilityLine;
import unnamed.PrepaidPortabilityRequest;

/**
 * Activity to show the delivery note document.
 */
public class DeliveryNoteTEMMFormActivity extends SPNvActivity {

    private WebView webView;
    private boolean readOnly = false;
    /**
     * Intent extra key that callers use to open the form read-only.
     */
    public static String readOnlyParamKey = "PARAM_READONLY";
    /**
     * Holds the bean's saved signature file name at first, and a temp_<millis>.png name after each
     * long press.
     */
    private String signFileName;

    /**
     * Build portability form.
     *
     * @param portabilityRequest portability request
     * @return form as html string
     */
    private String buildFormHtml(PrepaidPortabilityRequest portabilityRequest) {
        // Stays empty if the asset cannot be read, so the WebView then shows a blank page.
        String htmlString = "";
        InputStream inTxt = null;
        ByteArrayOutputStream baos = null;
        try {
            inTxt = this.getResources().getAssets().open("deliveryNoteForm_mex.html");
            // The whole template is read in one buffer sized by available().
            byte[] bytes = new byte[inTxt.available()];
            inTxt.read(bytes);
            baos = new ByteArrayOutputStream();
            baos.write(bytes);
            htmlString = baos.toString("ISO-8859-1");

            if (htmlString != null) {
                // Get form sign uri
                String formSignUri = "";
                // The signature is looked up in the portability directory. If the file is missing,
                // URI_SIGN_CUSTOMER is left empty and the page shows no signature.
                File signFile = new File(PathCache.getInstance().getPortabilityDir(), signFileName);
                if (signFile.exists()) {
                    formSignUri = Uri.fromFile(signFile).getPath();
                }

                Calendar cal = Calendar.getInstance();
                // The date is written as day/month/year with zero padding.
                String currentDate = new SimpleDateFormat("dd/MM/yyyy").format(cal.getTime());

                String customerFullname = "";
                if (portabilityRequest.personalData != null) {
                    customerFullname = portabilityRequest.personalData.getFullName().toUpperCase();
                }

                String imeiList = "";
                String msisdnList = "";
                String iccList = "";
                String recharge = "";
                // The vendor must be set on the request, since its idCode fills OFFICE_NAME.
                String officeName = portabilityRequest.vendor.idCode;
                if (portabilityRequest.lines != null && portabilityRequest.lines.size() > 0) {
                    // Each line adds one value plus "<br/>" to each list, so two lines give
                    // "A<br/>B<br/>" and the values print one per row.
                    for (PortabilityLine portabilityLine : portabilityRequest.lines) {
                        msisdnList += portabilityLine.msisdn + "<br/>";
                        iccList += portabilityLine.icc + "<br/>";
                        imeiList += portabilityLine.imei + "<br/>";
                    }
                }

                if (portabilityRequest.recharge != null) {
                    recharge = portabilityRequest.recharge.amount;
                }

                // Keys are token names without the '#' signs. BRAND and MODEL are always blank.
                Map<String, String> txtTokensMap = new HashMap<String, String>();
                txtTokensMap.put("CURRENT_DATE", currentDate);
                txtTokensMap.put("CUSTOMER_FULLNAME", customerFullname);
                txtTokensMap.put("MSISDN_LIST", msisdnList);
                txtTokensMap.put("ICC_LIST", iccList);
                txtTokensMap.put("IMEI_LIST", imeiList);
                txtTokensMap.put("RECHARGE", recharge);
                txtTokensMap.put("BRAND", "");
                txtTokensMap.put("MODEL", "");
                txtTokensMap.put("URI_SIGN_CUSTOMER", (formSignUri == null) ? "" : formSignUri);
                txtTokensMap.put("OFFICE_NAME", officeName);

                // Create regular expressions of replacement tokens
                int cont = 0;
                // Builds an alternation such as "#(CURRENT_DATE|RECHARGE|...)#" in HashMap order.
                // Order does not matter because each name must be closed by '#'. The keys hold
                // only letters and underscores, so nothing needs escaping.
                String regExp = "#(";
                for (String key : txtTokensMap.keySet()) {
                    if (cont == 0) {
                        regExp = regExp + key;
                    } else {
                        regExp = regExp + "|" + key;
                    }
                    cont++;
                }
                regExp = regExp + ")#";


                // For example, "#RECHARGE#" in the template matches with group 1 "RECHARGE" and is
                // replaced by the recharge amount.
                Matcher matcher = Pattern.compile(regExp).matcher(htmlString);
                StringBuffer sb = new StringBuffer();
                String txtToken, replacement;
                while (matcher.find()) {
                    txtToken = matcher.group(1);
                    replacement = txtTokensMap.get(txtToken);
                    // Only map keys can match the pattern, so this just keeps a null out of the
                    // output.
                    if (replacement == null) {
                        replacement = "";
                    }
                    // Quoted, so '$' and '\' in the value are written as they are.
                    matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
                }
                // Copies the text after the last token, which would otherwise be dropped.
                matcher.appendTail(sb);
                htmlString = sb.toString();
            }
        } catch (IOException ioe) {
            // On a read failure, only logging happens, and the method returns the empty string.
            Log.e(getClass().getSimpleName(), "Error parsing the form portability");
            Log.e(getClass().getSimpleName(), "Error: " + ioe.getMessage());
        } finally {
            if (inTxt != null) {
                try {
                    inTxt.close();
                } catch (IOException ioe) {
                    // Nothing to do
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException ioe) {
                    // Nothing to do
                }
            }
        }
        return htmlString;
    }

    /**
     * The session catalog bean must be a Form; any other type fails the cast.
     */
    private static Form getSessionData() {
        return (Form) (SessionState.getInstance().catalogBean);
    }

    @Override
    public void onBackPressed() {
        // In read-only mode no signature files are touched.
        if (!readOnly) {
            System.gc();

            Form bean = getSessionData();

            File tempFile = new File(PathCache.getInstance().getPortabilityDir(), signFileName);

            // Only a temporary file from a long press, whose name contains "temp", is promoted to
            // the saved signature.
            if (tempFile.exists() && tempFile.getName().contains("temp")) {
                File newFileName = new File(PathCache.getInstance().getPortabilityDir(), bean.getFileName("DNOTE_SIGN"));
                // The old saved signature is deleted first so the rename has a free target.
                if (newFileName.exists()) {
                    if (!newFileName.delete()) {
                        Log.e(this.getClass().getSimpleName(), "Can't delete the file: " + newFileName.getName());
                    }
                }
                // Rename the temp sign file to new sign file name.
                if (!tempFile.renameTo(new File(PathCache.getInstance().getPortabilityDir(), bean.getFileName("DNOTE_SIGN")))) {
                    Log.e(this.getClass().getSimpleName(), "Can't rename the file: " + tempFile.getName() + " to sign name" + bean.getFileName("DNOTE_SIGN"));
                }
                // Delete the temp file.
                if (tempFile.exists()) {
                    if (!tempFile.delete()) {
                        Log.e(this.getClass().getSimpleName(), "Can't delete the file: " + tempFile.getName());
                    }
                }
            }
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_delivery_note_form);
        webView = (WebView) findViewById(R.id.webView);

        // Without extras the form stays editable.
        if (getIntent().getExtras() != null) {
            readOnly = getIntent().getExtras().getBoolean(readOnlyParamKey);
        }

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Disabling the cache and clearing state makes each reload read the current signature file
        // and not an older image.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearMatches();

        // The session bean must be a PrepaidPortabilityRequest here, not just a Form.
        PrepaidPortabilityRequest bean = (PrepaidPortabilityRequest) getSessionData();
        // Starts from the saved signature name, so an existing signature is shown on first load.
        signFileName = bean.getFileName("DNOTE_SIGN");

        if (!readOnly) {
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showToastLong(getString(R.string.sign_information));
                    Intent i = new Intent(getApplicationContext(), SignActivity.class);
                    // The previous temporary signature is removed before a new one is requested; the
                    // saved one stays until onBackPressed replaces it with a new signature.
                    File tempFileName = new File(PathCache.getInstance().getPortabilityDir(), signFileName);
                    if (tempFileName.exists() && tempFileName.getName().contains("temp")) {
                        // The previous temporary signature is removed first, so at most one temp
                        // file from this screen exists at a time.
                        tempFileName.delete();
                    }
                    long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
                    // Gives a fresh name on every long press, of the form "temp_" plus the current
                    // milliseconds plus ".png".
                    signFileName = "temp_" + String.valueOf(currentTimeMillis + ".png");
                    // SignActivity gets the name in the "fileName" extra.
                    i.putExtra("fileName", signFileName);
                    startActivity(i);
                    return true;
                }
            });
        }

        // The asset base URL lets the template refer to other asset files by relative path.
        webView.loadDataWithBaseURL("file:///android_asset/", buildFormHtml(bean), "text/html", "UTF-8", null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebuilds the page on return, for example from SignActivity, so the latest signFileName
        // is shown.
        PrepaidPortabilityRequest bean = (PrepaidPortabilityRequest) getSessionData();
        webView.loadDataWithBaseURL("file:///android_asset/", buildFormHtml(bean), "text/html", "UTF-8", null);
    }

}
