/*
 * Shows the fields of one portability order that arrives in the launching intent under the key
 * "PCPREPORT", one text view per field of the pcp_report_detail layout. onCreate reads the order
 * before calling the superclass, then sets the title and action bar, inflates the layout and
 * copies each field into its view. Donor and ido show their description and fall back to the raw
 * value when it is empty. Dates are cut to their first ten characters.
 */
package es.calteto.pc.mobile.activity.temm.pcp;
import es.calteto.pc.mobile.R;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import es.calteto.pc.mobile.activity.temm.base.ActionBarBaseActivity;

import unnamed.ActionBarUtils;
import unnamed.PortabilityOrder;

public class PcpReportDetailActivity extends ActionBarBaseActivity {

    private PortabilityOrder report;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Bundle mBundle = this.getIntent().getExtras();
        // The launching intent must carry a PortabilityOrder under "PCPREPORT", the key
        // PcpReportMainActivity uses in onItemClick; without it report is null and the field reads
        // below throw a NullPointerException.
        report = (PortabilityOrder) mBundle.getSerializable("PCPREPORT");


        setTitle(getString(R.string.pcp_report_detail));

        super.onCreate(savedInstanceState);

        ActionBarUtils.setupActionBar(getActionBar(), this);

        //Sets the layout to be displayed
        setContentView(R.layout.pcp_report_detail);

        TextView r_id_order = (TextView) findViewById(R.id.r_id_order);
        TextView r_status = (TextView) findViewById(R.id.r_status);
        TextView r_idPdv = (TextView) findViewById(R.id.r_idPdv);
        TextView r_idVend = (TextView) findViewById(R.id.r_idVend);
        TextView r_msisdn = (TextView) findViewById(R.id.r_msisdn);
        TextView r_icc = (TextView) findViewById(R.id.r_icc);
        TextView r_typeSubscriber = (TextView) findViewById(R.id.r_typeSubscriber);
        TextView r_creationDate = (TextView) findViewById(R.id.r_creationDate);
        TextView r_activationDate = (TextView) findViewById(R.id.r_activationDate);
        TextView r_username = (TextView) findViewById(R.id.r_username);

        TextView r_channel = (TextView) findViewById(R.id.r_channel);
        TextView r_curp = (TextView) findViewById(R.id.r_curp);
        TextView r_diCode = (TextView) findViewById(R.id.r_diCode);
        TextView r_dnStatus = (TextView) findViewById(R.id.r_dnStatus);
        TextView r_dnTmp = (TextView) findViewById(R.id.r_dnTmp);
        TextView r_doCode = (TextView) findViewById(R.id.r_doCode);
        TextView r_donor = (TextView) findViewById(R.id.r_donor);
        TextView r_users = (TextView) findViewById(R.id.r_users);
        TextView r_comments = (TextView) findViewById(R.id.r_comments);
        TextView r_demo = (TextView) findViewById(R.id.r_demo);
        TextView r_ido = (TextView) findViewById(R.id.r_ido);

        TextView r_source = (TextView) findViewById(R.id.r_source);

        r_channel.setText(report.channel);
        r_curp.setText(report.curp);
        r_diCode.setText(report.diCode);
        r_dnStatus.setText(report.dnStatus);
        r_dnTmp.setText(report.dnTmp);
        r_doCode.setText(report.doCode);
        // The description wins when it has text. When it is null or empty, the raw donor value is
        // shown through String.valueOf, and an empty string is shown when that value is null too,
        // so the view never gets the text "null" from this field.
        String donor = report.donorDescription;
        if (TextUtils.isEmpty(donor)) {
            if(report.donor==null){
                donor = "";
            } else{
                donor = String.valueOf(report.donor);
            }
        }
        r_donor.setText(donor);
        // Unlike donor, when both the description and ido are missing, ido keeps the empty or null
        // description and passes it to setText as it is.
        String ido = report.idoDescription;
        if (TextUtils.isEmpty(ido)) {
            if(report.ido!=null){
                ido = String.valueOf(report.ido);
            }
        }
        r_ido.setText(ido);
        r_users.setText(report.idPdv);
        r_idVend.setText(report.idVendorPoint);
        r_comments.setText(report.remarks);
        r_demo.setText(report.primaryOffer);
        r_source.setText(report.source);

        r_username.setText(report.username);
        // String.valueOf turns a null order id into the text "null" rather than throwing.
        r_id_order.setText(String.valueOf(report.busiSeqOrderId));
        r_status.setText(report.orderStatus);
        r_idPdv.setText(report.portId);
        r_msisdn.setText(report.msisdn);
        r_icc.setText(report.icc);
        r_typeSubscriber.setText(report.subscriberType);
        // A null date shows as empty, and any other date is cut to its first ten characters. A
        // non-null date shorter than ten characters makes substring throw
        // StringIndexOutOfBoundsException, and the same holds for the activation date below.
        r_creationDate.setText(report.creationDate!=null ? report.creationDate.substring(0,10) : "");
        r_activationDate.setText(report.activationDate!=null ? report.activationDate.substring(0,10) : "");
    }
}
