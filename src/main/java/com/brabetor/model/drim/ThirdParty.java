package com.brabetor.model.drim;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ThirdPartyType;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Serializable value holder for a third party, filled from a ManagedObject by of(). Equality and
 * hash depend on id alone, so two instances with the same id are equal whatever their other fields
 * hold.
 */
public class ThirdParty implements Serializable {

	private Integer id;
	private String extCode;
	private String extName;
	private String adrsLine1;
	private String adrsLine2;
	private String adrsLine3;
	private String adrsLine4;
	private String adrsLine5;
	private String adrsLine6;
	private String adrPhone;
	private String adrFax;
	private String compSiret;
	private String contactFName;
	private String contactLName;
	private String contactMail;
	private String webUrl;
	private Integer thirdPartRole;
	private Integer natioCountryId;
	private Integer adrCountryId;
	private Integer techEntity;

	private String name;
	private String shortName;
	private String code;
	private String tType;
	/**
	 * Defaults to true for instances built with the no-arg constructor; of() always overwrites it.
	 */
	private boolean isAlive = true;

	/**
	 * Copies every ThirdPartyType attribute into a new instance. Each cast throws
	 * ClassCastException if the stored value has another type.
	 */
	public static ThirdParty of(ManagedObject mo) {
		ThirdParty dto = new ThirdParty();
		dto.id = mo.get(ThirdPartyType.ID);
		dto.extCode = mo.get(ThirdPartyType.EXT_CODE);
		dto.extName = mo.get(ThirdPartyType.EXT_NAME);
		dto.adrsLine1 = mo.get(ThirdPartyType.ADRS_LINE_1);
		dto.adrsLine2 = mo.get(ThirdPartyType.ADRS_LINE_2);
		dto.adrsLine3 = mo.get(ThirdPartyType.ADRS_LINE_3);
		dto.adrsLine4 = mo.get(ThirdPartyType.ADRS_LINE_4);
		dto.adrsLine5 = mo.get(ThirdPartyType.ADRS_LINE_5);
		dto.adrsLine6 = mo.get(ThirdPartyType.ADRS_LINE_6);
		dto.adrPhone = mo.get(ThirdPartyType.ADR_PHONE);
		dto.adrFax = mo.get(ThirdPartyType.ADR_FAX);
		dto.compSiret = mo.get(ThirdPartyType.COMP_SIRET);
		dto.contactFName = mo.get(ThirdPartyType.CONTACT_FNAME);
		dto.contactLName = mo.get(ThirdPartyType.CONTACT_LNAME);
		dto.contactMail = mo.get(ThirdPartyType.CONTACT_MAIL);
		dto.webUrl = mo.get(ThirdPartyType.WEB_URL);
		dto.thirdPartRole = mo.get(ThirdPartyType.THIRD_PART_ROLE_ID);
		dto.natioCountryId = mo.get(ThirdPartyType.NATIO_COUNTRY_ID);
		dto.adrCountryId = mo.get(ThirdPartyType.ADR_COUNTRY_ID);
		dto.techEntity = mo.get(ThirdPartyType.TECH_ENTITY_ID);
		dto.name = mo.get(ThirdPartyType.NAME);
		dto.shortName = mo.get(ThirdPartyType.SHORT_NAME);
		dto.code = mo.get(ThirdPartyType.CODE);
		dto.tType = mo.get(ThirdPartyType.TTYPE);
		// Unboxing the Boolean throws NullPointerException when IS_ALIVE is absent or null, so the
		// managed object must always carry this attribute.
		dto.isAlive = mo.get(ThirdPartyType.IS_ALIVE);
		return dto;
	}

	/** default constructor */
	public ThirdParty() {
	}

	// Property accessors

	public Integer getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getTType() {
		return tType;
	}

	public void setTType(String type) {
		tType = type;
	}

	/**
	 * Returns null when no name is set, so callers that print or concatenate it get null or
	 * "null".
	 */
	public String toString() {
		return this.name;
	}

	public boolean getIsAlive() {
		return this.isAlive;
	}

	/**
	 * Only the value 1 counts as alive; 0, 2 or any other number gives false. A null argument
	 * throws NullPointerException on unboxing.
	 */
	public void setIsAlive(Integer isAlive) {
		this.isAlive = isAlive == 1;
	}

	/**
	 * Same value as getIsAlive(); both accessors read the one boolean field.
	 */
	public boolean isAlive() {
		return this.isAlive;
	}

	/**
	 * @return the adrCountryId
	 */
	public Integer getAdrCountryId() {
		return adrCountryId;
	}

	/**
	 * @param adrCountryId
	 *            the adrCountryId to set
	 */
	public void setAdrCountryId(Integer adrCountryId) {
		this.adrCountryId = adrCountryId;
	}

	/**
	 * @return the natioCountryId
	 */
	public Integer getNatioCountryId() {
		return natioCountryId;
	}

	/**
	 * @param natioCountryId
	 *            the natioCountryId to set
	 */
	public void setNatioCountryId(Integer natioCountryId) {
		this.natioCountryId = natioCountryId;
	}

	/**
	 * @return the adrFax
	 */
	public String getAdrFax() {
		return adrFax;
	}

	/**
	 * @param adrFax
	 *            the adrFax to set
	 */
	public void setAdrFax(String adrFax) {
		this.adrFax = adrFax;
	}

	/**
	 * @return the adrPhone
	 */
	public String getAdrPhone() {
		return adrPhone;
	}

	/**
	 * @param adrPhone
	 *            the adrPhone to set
	 */
	public void setAdrPhone(String adrPhone) {
		this.adrPhone = adrPhone;
	}

	/**
	 * @return the adrsLine1
	 */
	public String getAdrsLine1() {
		return adrsLine1;
	}

	/**
	 * @param adrsLine1
	 *            the adrsLine1 to set
	 */
	public void setAdrsLine1(String adrsLine1) {
		this.adrsLine1 = adrsLine1;
	}

	/**
	 * @return the adrsLine2
	 */
	public String getAdrsLine2() {
		return adrsLine2;
	}

	/**
	 * @param adrsLine2
	 *            the adrsLine2 to set
	 */
	public void setAdrsLine2(String adrsLine2) {
		this.adrsLine2 = adrsLine2;
	}

	/**
	 * @return the adrsLine3
	 */
	public String getAdrsLine3() {
		return adrsLine3;
	}

	/**
	 * @param adrsLine3
	 *            the adrsLine3 to set
	 */
	public void setAdrsLine3(String adrsLine3) {
		this.adrsLine3 = adrsLine3;
	}

	/**
	 * @return the adrsLine4
	 */
	public String getAdrsLine4() {
		return adrsLine4;
	}

	/**
	 * @param adrsLine4
	 *            the adrsLine4 to set
	 */
	public void setAdrsLine4(String adrsLine4) {
		this.adrsLine4 = adrsLine4;
	}

	/**
	 * @return the adrsLine5
	 */
	public String getAdrsLine5() {
		return adrsLine5;
	}

	/**
	 * @param adrsLine5
	 *            the adrsLine5 to set
	 */
	public void setAdrsLine5(String adrsLine5) {
		this.adrsLine5 = adrsLine5;
	}

	/**
	 * @return the adrsLine6
	 */
	public String getAdrsLine6() {
		return adrsLine6;
	}

	/**
	 * @param adrsLine6
	 *            the adrsLine6 to set
	 */
	public void setAdrsLine6(String adrsLine6) {
		this.adrsLine6 = adrsLine6;
	}

	/**
	 * @return the compSiret
	 */
	public String getCompSiret() {
		return compSiret;
	}

	/**
	 * @param compSiret
	 *            the compSiret to set
	 */
	public void setCompSiret(String compSiret) {
		this.compSiret = compSiret;
	}

	/**
	 * @return the contactFName
	 */
	public String getContactFName() {
		return contactFName;
	}

	/**
	 * @param contactFName
	 *            the contactFName to set
	 */
	public void setContactFName(String contactFName) {
		this.contactFName = contactFName;
	}

	/**
	 * @return the contactLName
	 */
	public String getContactLName() {
		return contactLName;
	}

	/**
	 * @param contactLName
	 *            the contactLName to set
	 */
	public void setContactLName(String contactLName) {
		this.contactLName = contactLName;
	}

	/**
	 * @return the contactMail
	 */
	public String getContactMail() {
		return contactMail;
	}

	/**
	 * @param contactMail
	 *            the contactMail to set
	 */
	public void setContactMail(String contactMail) {
		this.contactMail = contactMail;
	}

	/**
	 * @return the extCode
	 */
	public String getExtCode() {
		return extCode;
	}

	/**
	 * @param extCode
	 *            the extCode to set
	 */
	public void setExtCode(String extCode) {
		this.extCode = extCode;
	}

	/**
	 * @return the extName
	 */
	public String getExtName() {
		return extName;
	}

	/**
	 * @param extName
	 *            the extName to set
	 */
	public void setExtName(String extName) {
		this.extName = extName;
	}

	/**
	 * @return the thirdPartRole
	 */
	public Integer getThirdPartRole() {
		return thirdPartRole;
	}

	/**
	 * @param thirdPartRole
	 *            the thirdPartRole to set
	 */
	public void setThirdPartRole(Integer thirdPartRole) {
		this.thirdPartRole = thirdPartRole;
	}

	/**
	 * @return the webUrl
	 */
	public String getWebUrl() {
		return webUrl;
	}

	/**
	 * @param webUrl
	 *            the webUrl to set
	 */
	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public Integer getTechEntity() {
		return techEntity;
	}

	public void setTechEntity(Integer techEntity) {
		this.techEntity = techEntity;
	}

	/**
	 * Compares ids only. Two instances whose ids are both null are equal, because EqualsBuilder
	 * treats two nulls as equal.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof ThirdParty)) {
			return false;
		}
		ThirdParty castOther = (ThirdParty) other;
		return new EqualsBuilder().append(this.getId(), castOther.getId()).isEquals();
	}

	/**
	 * Hashes the id alone to stay consistent with equals; a null id yields the builder's fixed
	 * null hash.
	 */
	public int hashCode() {
		return new HashCodeBuilder().append(this.getId()).toHashCode();
	}

}
