/*
 * Carries one rejected request as eleven nullable strings across a Parcel, using the same
 * fixed-order scheme as FilterResult. writeToParcel and the Parcel constructor must list the
 * fields identically, because values are read back by position only.
 */
package es.calteto.pc.mobile.base.temm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One rejected request returned by getRejectedRequests.
 */
public class RejectedRequest implements Parcelable {

    public String portId;
    public String idRequestData;
    public String portType;
    public String applicantType;
    public String requestDate;
    public String subState;
    public String stateOnix;
    public String state;
    public String cause;
    public String rfc;
    public String amount;

    public RejectedRequest() {
    }

    /**
     * Field order must match writeToParcel one for one. For example, reading portType before
     * idRequestData would silently swap those two values.
     */
    protected RejectedRequest(Parcel in) {
        portId = in.readString();
        idRequestData = in.readString();
        portType = in.readString();
        applicantType = in.readString();
        requestDate = in.readString();
        subState = in.readString();
        stateOnix = in.readString();
        state = in.readString();
        cause = in.readString();
        rfc = in.readString();
        amount = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(portId);
        dest.writeString(idRequestData);
        dest.writeString(portType);
        dest.writeString(applicantType);
        dest.writeString(requestDate);
        dest.writeString(subState);
        dest.writeString(stateOnix);
        dest.writeString(state);
        dest.writeString(cause);
        dest.writeString(rfc);
        dest.writeString(amount);
    }

    /**
     * The framework uses this static CREATOR to rebuild single instances and arrays, and Android
     * fixes its name.
     */
    public static final Parcelable.Creator<RejectedRequest> CREATOR = new Parcelable.Creator<RejectedRequest>() {
        @Override
        public RejectedRequest createFromParcel(Parcel in) {
            return new RejectedRequest(in);
        }

        @Override
        public RejectedRequest[] newArray(int size) {
            return new RejectedRequest[size];
        }
    };
}
