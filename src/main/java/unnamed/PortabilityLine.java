/*
 * Mutable holder for one line of a request, made of strings, flags and an optional donor operator.
 * All fields are public and are set one by one after construction.
 */
package unnamed;

/**
 * One line (MSISDN) of a portability request.
 */
public final class PortabilityLine {
	public String msisdn;
	public String icc;
	public String imei;
	public String equipmentType;
	public String equipmentCode;
	public String equipmentDescription;
	public String equipmentOption;
	public String commercialPlanCode;
	public String commercialPlanDescription;
	public String simModality;
	public String materialNumber;
	public String warehouseId;
	public String cellFamily;
	public String paymentType;
	public String operationType;
	public String observations;
	public String cacMsisdn;
	public String inventoryDetail;
	public String rangeType;
	public String curp;
	public String portabilityType;
	public String iccCode;
	public String operator;
	public String lineType;
	public boolean isPrepaid;
	public boolean movistarClub;
	public boolean migrationEp;
	public boolean checked;
	public Long pvp;
	public DonorOperator donorOperator;

	/**
	 * Sets only the MSISDN. Every boolean starts false, and pvp, donorOperator and the other
	 * strings stay null until assigned.
	 */
	public PortabilityLine(String msisdn) {
		this.msisdn = msisdn;
	}

	public final void setEquipmentDescription(String equipmentDescription) {
		this.equipmentDescription = equipmentDescription;
	}

	public final void setObservations(String observations) {
		this.observations = observations;
	}
}
