/*
 * Visitor that maps the chosen factor-based method to the result object type and table type that
 * hold its attribution effects. A visit method must run before the getters are read; until then
 * both getters return null, and a later visit overwrites the pair. Successive pricing selects the
 * performance-effects pair, while both KRD and DAM select the key-rates pair.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;
import com.brabetor.metamodel.results.AttxPerfEffectsType;
import com.brabetor.tablemodel.restitution.keyrates.AttxKeyRatesTableType;
import com.brabetor.tablemodel.restitution.spread.AttxPerfEffectsTableType;

public class FIAMethodVisitor implements TFactorBasedOptionType.MethodComboVisitorInterface {
	private ObjectType objectType;
	private ObjectType tableType;
	public FIAMethodVisitor() { }
	@Override
	public void visitSuccessivePricingMethod() {
		objectType = AttxPerfEffectsType.INSTANCE;
		tableType = AttxPerfEffectsTableType.INSTANCE;
	}
	@Override
	public void visitKRDMethod() {
		objectType = AttxKeyRatesEffectsType.INSTANCE;
		tableType = AttxKeyRatesTableType.INSTANCE;
	}
	@Override
	public void visitDAMMethod() {
		// Same output types as the KRD method
		objectType = AttxKeyRatesEffectsType.INSTANCE;
		tableType = AttxKeyRatesTableType.INSTANCE;
	}
    public ObjectType getObjectType() {
		return objectType;
	}
    public ObjectType getTableType() {
		return tableType;
	}
}
