/*
 * Carries one result row as 36 string fields, all public and possibly null, so it can travel
 * between Android components inside a Parcel. writeToParcel writes the fields in a fixed order,
 * and the Parcel constructor, reached through CREATOR, reads them back in that same order. A
 * Parcel holds no field names, so these two lists are the only record of the layout. Adding,
 * removing or reordering a field means changing both lists together, because a mismatch shifts
 * every later value into the wrong field.
 */
package es.calteto.pc.mobile.base.temm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One request found by getImportDataV2, as listed by FilterRequestResultActivity.
 */
public class FilterResult implements Parcelable {

    public String portId;
    public String requestId;
    public String status;
    public String npDateTime;
    public String localDateTime;
    public String msisdn;
    public String idCharge;
    public String amountCharge;
    public String statusCharge;
    public String folioId;
    public String statusChangeDn;
    public String dnTemporal;
    public String imsi;
    public String infoMessage;
    public String orderId;
    public String flagInsertSim;
    public String itx;
    public String reinject;
    public String onixStatus;
    public String cause;
    public String comments;
    public String informer;
    public String operator;
    public String requestType;
    public String resultCode;
    public String destinationArea;
    public String uLastStatus;
    public String uResultCode;
    public String aLastStatus;
    public String aResultCode;
    public String doCode;
    public String executionMode;
    public String reqfill;
    public String transferType;
    public String missingNumbers;
    public String missingAdcs;

    /**
     * Builds an empty instance whose fields are all null, to be filled by direct assignment.
     */
    public FilterResult() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. readString gives back null
     * where a null was written, so null fields survive the round trip.
     */
    protected FilterResult(Parcel in) {
        portId = in.readString();
        requestId = in.readString();
        status = in.readString();
        npDateTime = in.readString();
        localDateTime = in.readString();
        msisdn = in.readString();
        idCharge = in.readString();
        amountCharge = in.readString();
        statusCharge = in.readString();
        folioId = in.readString();
        statusChangeDn = in.readString();
        dnTemporal = in.readString();
        imsi = in.readString();
        infoMessage = in.readString();
        orderId = in.readString();
        flagInsertSim = in.readString();
        itx = in.readString();
        reinject = in.readString();
        onixStatus = in.readString();
        cause = in.readString();
        comments = in.readString();
        informer = in.readString();
        operator = in.readString();
        requestType = in.readString();
        resultCode = in.readString();
        destinationArea = in.readString();
        uLastStatus = in.readString();
        uResultCode = in.readString();
        aLastStatus = in.readString();
        aResultCode = in.readString();
        doCode = in.readString();
        executionMode = in.readString();
        reqfill = in.readString();
        transferType = in.readString();
        missingNumbers = in.readString();
        missingAdcs = in.readString();
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(portId);
        dest.writeString(requestId);
        dest.writeString(status);
        dest.writeString(npDateTime);
        dest.writeString(localDateTime);
        dest.writeString(msisdn);
        dest.writeString(idCharge);
        dest.writeString(amountCharge);
        dest.writeString(statusCharge);
        dest.writeString(folioId);
        dest.writeString(statusChangeDn);
        dest.writeString(dnTemporal);
        dest.writeString(imsi);
        dest.writeString(infoMessage);
        dest.writeString(orderId);
        dest.writeString(flagInsertSim);
        dest.writeString(itx);
        dest.writeString(reinject);
        dest.writeString(onixStatus);
        dest.writeString(cause);
        dest.writeString(comments);
        dest.writeString(informer);
        dest.writeString(operator);
        dest.writeString(requestType);
        dest.writeString(resultCode);
        dest.writeString(destinationArea);
        dest.writeString(uLastStatus);
        dest.writeString(uResultCode);
        dest.writeString(aLastStatus);
        dest.writeString(aResultCode);
        dest.writeString(doCode);
        dest.writeString(executionMode);
        dest.writeString(reqfill);
        dest.writeString(transferType);
        dest.writeString(missingNumbers);
        dest.writeString(missingAdcs);
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances and typed arrays
     * from a Parcel, so it must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<FilterResult> CREATOR = new Parcelable.Creator<FilterResult>() {
        @Override
        public FilterResult createFromParcel(Parcel in) {
            return new FilterResult(in);
        }

        @Override
        public FilterResult[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the framework then fills.
            return new FilterResult[size];
        }
    };
}
