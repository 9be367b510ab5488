/*
 * Lists the two fixed-income attribution methods and gives each its result definition, table type
 * and calculation method id strings. Each constant also holds three table model ids (results,
 * elementary period, instrument). They start as the table type's default model and can be changed
 * through setters. Because enum constants are single shared instances, those settings apply to
 * every user of the constant until resetDefaultModel restores the default.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.multiptf;

import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;
import com.brabetor.metamodel.results.AttxPerfEffectsType;
import com.brabetor.metamodel.typology.internaltypology.TFactorBasedOptionType;
import com.brabetor.tablemodel.restitution.keyrates.AttxKeyRatesTableType;
import com.brabetor.tablemodel.restitution.spread.AttxPerfEffectsTableType;

public enum MethodParameters {
    /**
     * This method has two method ids; MultiPtfConstraintsBuilder accepts either of them through an
     * OR constraint.
     */
    KRD_DAM_ANALYSIS(AttxKeyRatesEffectsType.INSTANCE, AttxKeyRatesTableType.INSTANCE,
            TFactorBasedOptionType.MO_KRD_ANALYSIS.getId().toString(),
            TFactorBasedOptionType.MO_DAM.getId().toString()),
    SUCCESSIVE_PRICING(AttxPerfEffectsType.INSTANCE, AttxPerfEffectsTableType.INSTANCE,
            TFactorBasedOptionType.MO_SUCCESSIVE_PRICING.getId().toString());

    private final AttrResult attrResult;
	private final ObjectType tableType;
	private final String[] methodIds;
	private Integer resultsTableModelId;
	private Integer elementaryPeriodTableModelId;
    private Integer instrumentTableModelId;

    MethodParameters(ObjectType resultType, ObjectType tableType, String... methodIds) {
		this.attrResult = resultType.getAdditionalData(AttrResult.ID);
		this.tableType = tableType;
		this.methodIds = methodIds;
		// Runs while the enum is being initialised, so TechWrapper.getInstance must already work
		// when MethodParameters is first loaded.
		resetDefaultModel();
	}

	public void resetDefaultModel() {
		// All three model ids are reset to the same default instance of the table type.
		this.resultsTableModelId = TechWrapper.getInstance().getDefaultTableModelInstance(tableType);
		this.elementaryPeriodTableModelId = resultsTableModelId;
        this.instrumentTableModelId = resultsTableModelId;
	}

	public AttrResult getAttrResult() {
		return attrResult;
	}

	public ObjectType getTableType() {
		return tableType;
	}

	/**
	 * Returns the stored array itself.
	 */
	public String[] getStringMethodIds() {
		return methodIds;
	}

	public Integer getResultsTableModelId() {
		return resultsTableModelId;
	}

	public Integer getElementaryPeriodTableModelId() {
		return elementaryPeriodTableModelId;
	}

    public Integer getInstrumentTableModelId() {
        return instrumentTableModelId;
    }

	public void setResultsTableModelId(Integer resultsTableModelId) {
		this.resultsTableModelId = resultsTableModelId;
	}

	public void setElementaryPeriodTableModelId(Integer tableModelId) {
		this.elementaryPeriodTableModelId = tableModelId;
	}

    public void setInstrumentTableModelId(Integer instrumentTableModelId) {
        this.instrumentTableModelId = instrumentTableModelId;
    }

    public ObjectType getResultType() {
        return attrResult.getObjectType();
    }
}
