package com.brabetor.client.datamgt.portfolio.versioning;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.gips.GipsHistoricalDefinition;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

/**
 * Container for versionnable portfolio data, linked to GIPS delta data.
 *
 */
public class PortfolioVersionnableInfo {

	/**
	 * Metamodel field that support versions.
	 */
	private final Field versionnableField;

	/**
	 * Mo holding the versionnable value.
	 */
	private final ManagedObject versionnableMo;

	/**
	 * Portfolio identifier versions are linked to.
	 */
	private final Integer portfId;

	/**
	 * Typology identifier versions are linked to.
	 */
	private final Integer typoGenTypeId;

	/**
	 * Public constructor with mandatory params.
	 *
	 * @param portfId portfolio identifier
	 * @param typoGenTypeId typology identifier
	 * @param versionnableField metamodel field linked to the portfolio versions
	 * @param versionnableMo value holder
	 */
	public PortfolioVersionnableInfo(Integer portfId, Integer typoGenTypeId, Field versionnableField, ManagedObject versionnableMo) {
		this.portfId = portfId;
		// Resolved before the field is assigned; a shared category field overrides any typology id
		// the caller passed in.
		this.typoGenTypeId = initTypogenTypeId(typoGenTypeId, versionnableField);
		this.versionnableField = versionnableField;
		this.versionnableMo = versionnableMo;
	}

	/**
	 * @return portfolio identifier versions are linked to
	 */
	public Integer getPortfId() {
		return this.portfId;
	}

	/**
	 * @return typology identifier versions are linked to
	 */
	public Integer getTypoGenTypeId() {
		return this.typoGenTypeId;
	}

	/**
	 * @return metamodel field linked to the portfolio versions
	 */
	public Field getVersionnableField() {
		return this.versionnableField;
	}

	/**
	 * @return Mo that holds the value attribute for the portfolio/typData
	 */
	public ManagedObject getVersionnableMo() {
		return this.versionnableMo;
	}

	/**
	 * @return true if the typology identifier is set and not undefined.
	 */
	public boolean isFreeTypoVersion() {
		// After construction the id is only null if getTypogenId returned null for a shared
		// category field.
		return this.typoGenTypeId != null && !TTypogenTypeType.UNDEFINED.getId().equals(typoGenTypeId);
	}

	/**
	 * Compute typogen type linked to the historical field if it is a shared category field,
	 * otherwise the given typology type, or undefined when none is given.
	 *
	 * @param typoGenTypeId typology type id or null
	 * @param versionnableField metamodel historical data
	 * @return resolved typology identifier
	 */
	private Integer initTypogenTypeId(Integer typoGenTypeId, Field versionnableField) {
		if (GipsHistoricalDefinition.isSharedCategoryField(versionnableField)) {
			return TTypogenTypeType.getTypogenId(versionnableField);
		}
		// A missing id becomes UNDEFINED, so a free typology version is only reported when a real
		// id was given.
		return typoGenTypeId == null ? TTypogenTypeType.UNDEFINED.getId() : typoGenTypeId;
	}
}
