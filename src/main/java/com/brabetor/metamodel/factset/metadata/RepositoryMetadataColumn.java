/*
 * Mutable description of one mapped repository column. It holds the column's position, internal
 * and repository names, its chain-linking formula, GRAP return level and references, difference
 * arguments and value type. The GRAP and difference fields hold names of other columns, which
 * RepositoryMetadata resolves by name to collect dependent fields.
 */
package com.brabetor.metamodel.factset.metadata;

import com.brabetor.core.util.StringUtils;

import java.util.Objects;

public class RepositoryMetadataColumn {
	public static final String ROOT_LEVEL = "ROOT";
	public static final String CURRENT_LEVEL = "CURRENT";

	private Integer position;
	private String brabetorColumnName;
	private String repoColumnName;
	private RepoChainLinkFormulaEnum chainLinkingFormula;
	private String grapReturnLevel;
	/**
	 * These four string fields name other columns by internal or repository name, not by position.
	 */
	private String grapBackwardReturn;
	private String grapForwardReturn;
	private String diffArg1;
	private String diffArg2;
	private TypeOfValue typeOfValue;

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public String getBrabetorColumnName() {
		return brabetorColumnName;
	}

	public void setBrabetorColumnName(String brabetorColumnName) {
		this.brabetorColumnName = brabetorColumnName;
	}

	public String getRepoColumnName() {
		return repoColumnName;
	}

	public void setRepoColumnName(String repoColumnName) {
		this.repoColumnName = repoColumnName;
	}

	public RepoChainLinkFormulaEnum getChainLinkingFormula() {
		return chainLinkingFormula;
	}

	public void setChainLinkingFormula(RepoChainLinkFormulaEnum chainLinkingFormula) {
		this.chainLinkingFormula = chainLinkingFormula;
	}

	public String getGrapReturnLevel() {
		return grapReturnLevel;
	}

	public void setGrapReturnLevel(String grapReturnLevel) {
		this.grapReturnLevel = grapReturnLevel;
	}

	public String getGrapBackwardReturn() {
		return grapBackwardReturn;
	}

	public void setGrapBackwardReturn(String grapBackwardReturn) {
		this.grapBackwardReturn = grapBackwardReturn;
	}

	public String getGrapForwardReturn() {
		return grapForwardReturn;
	}

	public void setGrapForwardReturn(String grapForwardReturn) {
		this.grapForwardReturn = grapForwardReturn;
	}

	public String getDiffArg1() {
		return diffArg1;
	}

	public void setDiffArg1(String diffArg1) {
		this.diffArg1 = diffArg1;
	}

	public String getDiffArg2() {
		return diffArg2;
	}

	public void setDiffArg2(String diffArg2) {
		this.diffArg2 = diffArg2;
	}

	public void setTypeOfValue(String typeOfValue) {
		// An empty string, or "NULL" in any letter case, becomes DOUBLE; any other text goes
		// through TypeOfValue.valueOfType. For example, "null" gives DOUBLE.
		this.typeOfValue = (StringUtils.isEmptyString(typeOfValue) || "NULL".equalsIgnoreCase(typeOfValue)) ? TypeOfValue.DOUBLE : TypeOfValue.valueOfType(typeOfValue);
	}

	public TypeOfValue getTypeOfValue() {
		return typeOfValue;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		RepositoryMetadataColumn that = (RepositoryMetadataColumn) o;
		// Compares all ten fields, including the enums by identity.
		return Objects.equals(position, that.position) && Objects.equals(brabetorColumnName, that.brabetorColumnName) && Objects.equals(repoColumnName, that.repoColumnName) && chainLinkingFormula == that.chainLinkingFormula && Objects.equals(grapReturnLevel, that.grapReturnLevel) && Objects.equals(grapBackwardReturn, that.grapBackwardReturn) && Objects.equals(grapForwardReturn, that.grapForwardReturn) && Objects.equals(diffArg1, that.diffArg1) && Objects.equals(diffArg2, that.diffArg2) && typeOfValue == that.typeOfValue;
	}

	@Override
	public int hashCode() {
		// Hashes only brabetorColumnName. Equal objects always share that name, so this stays
		// consistent with equals, but columns that differ only in other fields fall into the same
		// hash bucket.
		return Objects.hash(brabetorColumnName);
	}
}
