/*
 * Holds one detail line of a treatment as a flat set of nullable slots: an identifier, a line
 * number, a result id, a status, five integer ids, nine amounts, four dates and two strings. Every
 * setter stores its argument as given and every getter returns the stored reference. Nothing is
 * validated, defaulted or derived, so whatever a caller sets, null included, is what the next read
 * returns. Unlike TreatmentResult, no string here is truncated.
 */
package com.brabetor.model.datamgmt;

import java.io.Serializable;
import java.util.Date;

public class TreatmentDetail implements Serializable {

	/** identifier field */
	private Long detailId;

	/**
	 * Nothing here checks the uniqueness, order or sign of this number.
	 */
	private Integer detailLineNumber;

	/**
	 * A plain Long value, set only through setTreatmentResultId and never checked here against any
	 * TreatmentResult.
	 */
	private Long treatmentResultId;

	private Integer status;

	/**
	 * The five integer slots, nine amounts, four dates and two strings have no meaning defined in
	 * this class. Each one is independent of the others and may be null.
	 */
	private Integer detailId1;

	private Integer detailId2;

	private Integer detailId3;

	private Integer detailId4;

	private Integer detailId5;

	private Double detailAmount1;

	private Double detailAmount2;

	private Double detailAmount3;

	private Double detailAmount4;

	private Double detailAmount5;

	private Double detailAmount6;

	private Double detailAmount7;

	private Double detailAmount8;

	private Double detailAmount9;

	private Date detailDate1;

	private Date detailDate2;

	private Date detailDate3;

	private Date detailDate4;

	private String detailString1;

	private String detailString2;

	public TreatmentDetail() {
	}

	/**
	 * The amount getters return boxed Doubles that may be null, so a caller that unboxes an unset
	 * amount gets a NullPointerException.
	 */
	public Double getDetailAmount1() {
		return detailAmount1;
	}

	public void setDetailAmount1(Double detailAmount1) {
		this.detailAmount1 = detailAmount1;
	}

	public Double getDetailAmount2() {
		return detailAmount2;
	}

	public void setDetailAmount2(Double detailAmount2) {
		this.detailAmount2 = detailAmount2;
	}

	public Double getDetailAmount3() {
		return detailAmount3;
	}

	public void setDetailAmount3(Double detailAmount3) {
		this.detailAmount3 = detailAmount3;
	}

	public Double getDetailAmount4() {
		return detailAmount4;
	}

	public void setDetailAmount4(Double detailAmount4) {
		this.detailAmount4 = detailAmount4;
	}

	/**
	 * Returns the stored Date itself, not a copy, so a caller that changes it changes this detail
	 * too. The same holds for the other date getters.
	 */
	public Date getDetailDate1() {
		return detailDate1;
	}

	/**
	 * Keeps the caller's Date instance, so any later change the caller makes to that object shows
	 * up here.
	 */
	public void setDetailDate1(Date detailDate1) {
		this.detailDate1 = detailDate1;
	}

	public Date getDetailDate2() {
		return detailDate2;
	}

	public void setDetailDate2(Date detailDate2) {
		this.detailDate2 = detailDate2;
	}

	public Date getDetailDate3() {
		return detailDate3;
	}

	public void setDetailDate3(Date detailDate3) {
		this.detailDate3 = detailDate3;
	}

	public Date getDetailDate4() {
		return detailDate4;
	}

	public void setDetailDate4(Date detailDate4) {
		this.detailDate4 = detailDate4;
	}

	/**
	 * @return the identifier
	 */
	public Long getDetailId() {
		return detailId;
	}

    /**
     * @param id
     *            the id to set
     */
    public void setDetailId(Long id) {
        this.detailId = id;
    }

    /**
     * A second accessor for the same identifier as getDetailId: both read detailId, and there is
     * no setId counterpart.
     */
    public Long getId() {
        return detailId;
    }

	public Integer getDetailId1() {
		return detailId1;
	}

	public void setDetailId1(Integer detailId1) {
		this.detailId1 = detailId1;
	}

	public Integer getDetailId2() {
		return detailId2;
	}

	public void setDetailId2(Integer detailId2) {
		this.detailId2 = detailId2;
	}

	public Integer getDetailId3() {
		return detailId3;
	}

	public void setDetailId3(Integer detailId3) {
		this.detailId3 = detailId3;
	}

	public Integer getDetailId4() {
		return detailId4;
	}

	public void setDetailId4(Integer detailId4) {
		this.detailId4 = detailId4;
	}

	public Integer getDetailLineNumber() {
		return detailLineNumber;
	}

	public void setDetailLineNumber(Integer detailLineNumber) {
		this.detailLineNumber = detailLineNumber;
	}

	public String getDetailString1() {
		return detailString1;
	}

	/**
	 * Stores the string at any length, with no trimming or truncation.
	 */
	public void setDetailString1(String detailString1) {
		this.detailString1 = detailString1;
	}

	public String getDetailString2() {
		return detailString2;
	}

	public void setDetailString2(String detailString2) {
		this.detailString2 = detailString2;
	}

	public Integer getStatus() {
		return status;
	}

	/**
	 * Any Integer is accepted, null included, with no range check.
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}

	public Double getDetailAmount6() {
		return detailAmount6;
	}

	public void setDetailAmount6(Double detailAmount6) {
		this.detailAmount6 = detailAmount6;
	}

	public Double getDetailAmount7() {
		return detailAmount7;
	}

	public void setDetailAmount7(Double detailAmount7) {
		this.detailAmount7 = detailAmount7;
	}

	public Double getDetailAmount8() {
		return detailAmount8;
	}

	public void setDetailAmount8(Double detailAmount8) {
		this.detailAmount8 = detailAmount8;
	}

	public Double getDetailAmount9() {
		return detailAmount9;
	}

	public void setDetailAmount9(Double detailAmount9) {
		this.detailAmount9 = detailAmount9;
	}

	/**
	 * @return the detailId5
	 */
	public Integer getDetailId5() {
		return detailId5;
	}

	/**
	 * @param detailId5 the detailId5 to set
	 */
	public void setDetailId5(Integer detailId5) {
		this.detailId5 = detailId5;
	}

	/**
	 * @return the detailAmount5
	 */
	public Double getDetailAmount5() {
		return detailAmount5;
	}

	/**
	 * @param detailAmount5 the detailAmount5 to set
	 */
	public void setDetailAmount5(Double detailAmount5) {
		this.detailAmount5 = detailAmount5;
	}

	/**
	 * @return the treatmentResultId
	 */
	public Long getTreatmentResultId() {
		return treatmentResultId;
	}

	/**
	 * @param treatmentResultId the treatmentResultId to set
	 */
	public void setTreatmentResultId(Long treatmentResultId) {
		this.treatmentResultId = treatmentResultId;
	}

}
