/*
 * Computes a display label for one risk factor object from its type. The caller passes this
 * visitor to the type, each visit method stores a label, and getRiskFactorLabel returns it
 * afterwards. Currency and duration show the currency stringified from the MoSet, curve types show
 * the maturity label, and systematic spread shows its maturity value as text.
 */
package com.brabetor.client.risk.multifactor.audit;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.results.riskmultifactor.CodeMultiRiskFactorTypeVisitor;
import com.brabetor.metamodel.risk.RiskFactorType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.internaltypology.TRiskFactorTypeType;

class LabelRiskFactorVisitor implements TRiskFactorTypeType.RiskFactorTypeVisitor {

	/**
	 * An empty string is returned for types that set no label, or when the getter is called before
	 * any visit.
	 */
	private String riskFactorLabel = "";
	private final ManagedObject riskFactorMo;
	private final MoSet moSet;

	LabelRiskFactorVisitor(final ManagedObject riskFactorMo, final MoSet moSet) {
		this.riskFactorMo = riskFactorMo;
		this.moSet = moSet;
	}

	public String getRiskFactorLabel() {
		return riskFactorLabel;
	}

	@Override
	public void visitCurrency() {
		// The currency object is found in the given MoSet by the risk factor's currency id.
		final ManagedObject currencyMo = moSet.getMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, riskFactorMo.get(RiskFactorType.CURRENCY_ID)));
		riskFactorLabel = TypeStringifiers.getStringifier(TCurrencyType.INSTANCE).toString(currencyMo, moSet);
	}

	@Override
	public void visitDuration() {
		final ManagedObject currencyMo = moSet.getMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, riskFactorMo.get(RiskFactorType.CURRENCY_ID)));
		riskFactorLabel = TypeStringifiers.getStringifier(TCurrencyType.INSTANCE).toString(currencyMo, moSet);
	}

	@Override
	public void visitGovCurve() {
		riskFactorLabel = CodeMultiRiskFactorTypeVisitor.getMaturityLabel(riskFactorMo);
	}

	@Override
	public void visitSwapCurve() {
		riskFactorLabel = CodeMultiRiskFactorTypeVisitor.getMaturityLabel(riskFactorMo);
	}

	@Override
	public void visitSystematicSpread() {
		// Calling toString here throws NullPointerException if the maturity value is null.
		riskFactorLabel = riskFactorMo.get(RiskFactorType.MATURITY).toString();
	}

	@Override
	public void visitSpecificSpread() {
		//Do nothing
	}

	@Override
	public void visitPaydown() {
		//Do nothing
	}

	@Override
	public void visitInflationSurprise() {
		//Do nothing
	}

	@Override
	public void visitUnknown() {
		//Do nothing
	}
}
