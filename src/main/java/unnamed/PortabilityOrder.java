/*
 * Order record that the package's Gson serializer and deserializer turn to and from JSON.
 * busiSeqOrderId alone drives ordering, hashing and the file id, while equals compares most
 * fields. The StoredItem methods give storage its file id and folder.
 */
package unnamed;

import java.io.Serializable;

/**
 * Stored under its busiSeqOrderId in the folder named by category. insertDate,
 * updateDate and category are package-private and are set by the serializers and the list in this
 * package.
 */
public class PortabilityOrder implements Serializable, Comparable, StoredItem {
	public String portId;
	/**
	 * May be null. getFileId then gives "" and hashCode gives 0, and compareTo puts the order
	 * before ordered ones.
	 */
	public Long busiSeqOrderId;
	public String fvc;
	public String creationDate;
	public String activationDate;
	public String subscriberType;
	public String msisdn;
	public String icc;
	public String doCode;
	public String idVendorPoint;
	public String primaryOffer;
	public Long ido;
	public Long donor;
	public String dnTmp;
	public String dnStatus;
	public String source;
	public String channel;
	public String curp;
	public String orderStatus;
	public String username;
	public String diCode;
	public String idPdv;
	/**
	 * number, remarks and category are neither written nor read by the JSON converters, so they
	 * are lost in a round trip.
	 */
	public String number;
	/**
	 * insertDate and updateDate take part in equals, so copies that differ only in update date are
	 * unequal.
	 */
	String insertDate;
	String updateDate;
	/**
	 * Not compared in equals, so otherwise identical orders in different folders are equal.
	 */
	String category; // folder the order is stored in
	public String onixDnStatus;
	public String donorDescription;
	public String idoDescription;
	public String onixOrderStatus;
	public String spnOrderStatus;
	public String remarks;
	/**
	 * Set from JSON only when an "empty" member is present; otherwise false.
	 */
	public boolean empty;

	@Override
	public int compareTo(Object obj) {
		// Sorts ascending by busiSeqOrderId. Orders without an id sort first and compare equal
		// to each other. Anything not a PortabilityOrder fails the cast.
		if (busiSeqOrderId == null) return (obj != null && ((PortabilityOrder)obj).busiSeqOrderId == null) ? 0 : -1;
		else if (obj == null) return 1;
		else {
			PortabilityOrder oOrder = (PortabilityOrder)obj;
			// An order with an id sorts after one without. Otherwise Long.compareTo decides; for
			// example 3 against 10 is negative, so 3 comes first.
			if (oOrder.busiSeqOrderId == null) return 1;
			else return busiSeqOrderId.compareTo(oOrder.busiSeqOrderId);
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (!(obj instanceof PortabilityOrder)) return false;
		
		// Comparison is null-safe per field. category, onixDnStatus, onixOrderStatus,
		// spnOrderStatus, donorDescription, idoDescription, remarks and empty are left out.
		PortabilityOrder oOrder = (PortabilityOrder)obj;
		if ((this.portId == null)?(oOrder.portId != null):!this.portId.equals(oOrder.portId)) return false;
		if ((this.busiSeqOrderId == null)?(oOrder.busiSeqOrderId != null):!this.busiSeqOrderId.equals(oOrder.busiSeqOrderId)) return false;
		if ((this.fvc == null)?(oOrder.fvc != null):!this.fvc.equals(oOrder.fvc)) return false;
		if ((this.creationDate == null)?(oOrder.creationDate != null):!this.creationDate.equals(oOrder.creationDate)) return false;
		if ((this.activationDate == null)?(oOrder.activationDate != null):!this.activationDate.equals(oOrder.activationDate)) return false;
		if ((this.subscriberType == null)?(oOrder.subscriberType != null):!this.subscriberType.equals(oOrder.subscriberType)) return false;
		if ((this.msisdn == null)?(oOrder.msisdn != null):!this.msisdn.equals(oOrder.msisdn)) return false;
		if ((this.icc == null)?(oOrder.icc != null):!this.icc.equals(oOrder.icc)) return false;
		if ((this.doCode == null)?(oOrder.doCode != null):!this.doCode.equals(oOrder.doCode)) return false;
		if ((this.idVendorPoint == null)?(oOrder.idVendorPoint != null):!this.idVendorPoint.equals(oOrder.idVendorPoint)) return false;
		if ((this.primaryOffer == null)?(oOrder.primaryOffer != null):!this.primaryOffer.equals(oOrder.primaryOffer)) return false;
		if ((this.ido == null)?(oOrder.ido != null):!this.ido.equals(oOrder.ido)) return false;
		if ((this.donor == null)?(oOrder.donor != null):!this.donor.equals(oOrder.donor)) return false;
		if ((this.dnTmp == null)?(oOrder.dnTmp != null):!this.dnTmp.equals(oOrder.dnTmp)) return false;
		if ((this.dnStatus == null)?(oOrder.dnStatus != null):!this.dnStatus.equals(oOrder.dnStatus)) return false;
		if ((this.source == null)?(oOrder.source != null):!this.source.equals(oOrder.source)) return false;
		if ((this.channel == null)?(oOrder.channel != null):!this.channel.equals(oOrder.channel)) return false;
		if ((this.curp == null)?(oOrder.curp != null):!this.curp.equals(oOrder.curp)) return false;
		if ((this.orderStatus == null)?(oOrder.orderStatus != null):!this.orderStatus.equals(oOrder.orderStatus)) return false;
		if ((this.username == null)?(oOrder.username != null):!this.username.equals(oOrder.username)) return false;
		if ((this.diCode == null)?(oOrder.diCode != null):!this.diCode.equals(oOrder.diCode)) return false;
		if ((this.idPdv == null)?(oOrder.idPdv != null):!this.idPdv.equals(oOrder.idPdv)) return false;
		if ((this.number == null)?(oOrder.number != null):!this.number.equals(oOrder.number)) return false;
		if ((this.insertDate == null)?(oOrder.insertDate != null):!this.insertDate.equals(oOrder.insertDate)) return false;
		if ((this.updateDate == null)?(oOrder.updateDate != null):!this.updateDate.equals(oOrder.updateDate)) return false;
		return true;
	}

	/**
	 * Taken from busiSeqOrderId alone, so orders that are equal get the same hash.
	 */
	@Override
	public int hashCode() {
		return busiSeqOrderId == null ? 0 : busiSeqOrderId.hashCode();
	}
	
	@Override
	public final String getFileId() {
		// For example id 12345 gives "12345".
		if (this.busiSeqOrderId != null) {
			return String.valueOf(this.busiSeqOrderId);
		} else {
			return "";
		}
	}

	@Override
	public final String getFolderName() {
		// Null until a category is assigned, as PortabilityOrderList.saveAllWithCategory does
		// before saving.
		return this.category;
	}
	

}
