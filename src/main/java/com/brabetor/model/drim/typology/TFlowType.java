package com.brabetor.model.drim.typology;

import com.brabetor.metamodel.typology.TFlowTypeType;
import com.brabetor.model.commons.AbstractTypologyLg;

/**
 * Flow type typology with two shared constants. The constants are mutable, so setters called on
 * them affect every user.
 */
public class TFlowType extends AbstractTypologyLg {
	/** static instance to distinguish between interest and reimbursement */
	public static final TFlowType FLOW_TYPE_INTEREST = new TFlowType(TFlowTypeType.INTEREST_TYPE, "CPN", "Interest");
	static {
		// Runs once at class initialization, so FLOW_TYPE_INTEREST already carries this intCode
		// before any caller reads it.
		FLOW_TYPE_INTEREST.setIntCode("INDEX_ADJUST");
	}
	/** static instance to distinguish between interest and reimbursement */
	public static final TFlowType FLOW_TYPE_REIMBURSEMENT = new TFlowType(TFlowTypeType.REIMBURSEMENT_TYPE, "RMB",
			"Reimbursement");

	private String intCode;

	public TFlowType() {
	}

	public TFlowType(Integer id, String extCode, String extName) {
		super(id, extCode, extName);
	}

	/**
	 * @return the intCode
	 */
	public String getIntCode() {
		return intCode;
	}

	/**
	 * @param intCode
	 *            the intCode to set
	 */
	public void setIntCode(String intCode) {
		this.intCode = intCode;
	}

}
