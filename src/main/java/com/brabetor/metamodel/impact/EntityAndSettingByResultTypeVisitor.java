/*
 * Maps a result type to a pair of integer ids, a setting type id and an entity type id, by acting
 * as a ResultTypeVisitor. A caller passes this object to whatever invokes the callbacks, each
 * visit method overwrites both fields, and the getters then read the pair. One instance keeps only
 * the last visit's pair, and both getters return null before any visit.
 */
package com.brabetor.metamodel.impact;

public class EntityAndSettingByResultTypeVisitor implements TResultCursorType.ResultTypeVisitor {

	private Integer settingTypeId;
	private Integer entityTypeId;

	@Override
	public void visitBrinsonResults() {
		settingTypeId = 1;
		entityTypeId = 1;
	}

	@Override
	public void visitFIASpreadResults() {
		settingTypeId = 1;
		entityTypeId = 1;
	}

	@Override
	public void visitFIAKeyRatesResults() {
		settingTypeId = 1;
		entityTypeId = 1;
	}

	@Override
	public void visitAssetAllocationResults() {
		settingTypeId = 1;
		entityTypeId = 1;
	}

	@Override
	public void visitAssetBreakdownResults() {
		settingTypeId = 1;
		entityTypeId = 1;
	}

	@Override
	public void visitRiskExAnteResults() {
		settingTypeId = 1;
		entityTypeId = 1;
	}

	@Override
	public void visitRiskExPostResults() {
		settingTypeId = 1;
		entityTypeId = 1;
	}

	/**
	 * Total return, statistics and KIID share setting 2 and entity 11, while the other positive
	 * cases use 1 and 1.
	 */
	@Override
	public void visitTotalReturnResults() {
		settingTypeId = 2;
		entityTypeId = 11;
	}

	@Override
	public void visitStatisticsResults() {
		settingTypeId = 2;
		entityTypeId = 11;
	}

	@Override
	public void visitKIIDResults() {
		settingTypeId = 2;
		entityTypeId = 11;
	}

	@Override
	public void visitRiskExAnteMultiFactorResults() {
		settingTypeId = 1;
		entityTypeId = 1;
	}

	@Override
	public void visitPortfolioAdjustmentResults() {
		// From here on the setting type id is -1 while entity ids vary (11, 1, 60, 58, 2, 11, 4,
		// 11). Only the eleven methods above give a positive setting type.
		settingTypeId = -1;
		entityTypeId = 11;
	}

	@Override
	public void visitPortfolioReturnResults() {
		settingTypeId = -1;
		entityTypeId = 1;
	}

	@Override
	public void visitCompositeResults() {
		settingTypeId = -1;
		entityTypeId = 60;
	}

	@Override
	public void visitFirmAumResults() {
		settingTypeId = -1;
		entityTypeId = 58;
	}

	@Override
	public void visitBenchmarkValuationResults() {
		settingTypeId = -1;
		entityTypeId = 2;
	}

	@Override
	public void visitBackfillResults() {
		settingTypeId = -1;
		entityTypeId = 11;
	}

	@Override
	public void visitIndexAdjustmentResults() {
		settingTypeId = -1;
		entityTypeId = 4;
	}

	@Override
	public void visitLinkedFundResults() {
		settingTypeId = -1;
		entityTypeId = 11;
	}

	public Integer getSettingTypeId() {
		return this.settingTypeId;
	}

	public Integer getEntityTypeId() {
		return this.entityTypeId;
	}

}
