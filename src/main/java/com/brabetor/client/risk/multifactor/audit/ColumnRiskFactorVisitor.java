/*
 * Adds the result-table columns for one risk factor type, as the visitor callback of
 * TRiskFactorTypeType. Each visit method looks up fields on the audit result object type by names
 * built from the map's keys and attaches each column to that type's header group. A key plus
 * "return" gives the return field, a key plus "sensitivity" gives the begin sensitivity, and the
 * bare key gives the rate change or shift. Single-factor types use only the first key, while curve
 * types add one column per map entry in two sub-groups. Specific spread, inflation surprise and
 * unknown types add nothing.
 */
package com.brabetor.client.risk.multifactor.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.metamodel.results.riskmultifactor.CodeMultiRiskFactorTypeVisitor;
import com.brabetor.metamodel.typology.internaltypology.TRiskFactorTypeType;

import java.util.Map;

class ColumnRiskFactorVisitor implements TRiskFactorTypeType.RiskFactorTypeVisitor {

	private final JMoTableBuilder moTableBuilder;
	/**
	 * Maps field-name prefixes to their risk factor objects. Its iteration order sets the column
	 * order for curve types and decides which key counts as first.
	 */
	private final Map<String, ManagedObject> riskFactorMoByFieldNames;
	private final ObjectType auditResultObjectType;

	ColumnRiskFactorVisitor(final JMoTableBuilder moTableBuilder, final ObjectType auditResultObjectType, final Map<String, ManagedObject> riskFactorMoByFieldNames) {
		this.moTableBuilder = moTableBuilder;
		this.riskFactorMoByFieldNames = riskFactorMoByFieldNames;
		this.auditResultObjectType = auditResultObjectType;
	}

	@Override
	public void visitCurrency() {
		// The currency group holds a single factor, so the first key of the map gives its field name;
		// an empty map makes next() throw NoSuchElementException.
		moTableBuilder.addColumn(ATRResource.getString("return"), auditResultObjectType.getField(riskFactorMoByFieldNames.keySet().iterator().next() + "return"));
		moTableBuilder.addCurrentColumnToGroup(0);
		// The exchange-rate fields have fixed names, not prefixed with a risk factor key.
		moTableBuilder.addColumn(ATRResource.getString("beginExchangeRate"), auditResultObjectType.getField("beginExchangeRate"));
		moTableBuilder.addCurrentColumnToGroup(0);
		moTableBuilder.addColumn(ATRResource.getString("endExchangeRate"), auditResultObjectType.getField("endExchangeRate"));
		moTableBuilder.addCurrentColumnToGroup(0);

	}

	@Override
	public void visitDuration() {
		moTableBuilder.addColumn(ATRResource.getString("return"), auditResultObjectType.getField(riskFactorMoByFieldNames.keySet().iterator().next() + "return"));
		moTableBuilder.addCurrentColumnToGroup(1);
		moTableBuilder.addColumn(ATRResource.getString("beginOAD"), auditResultObjectType.getField(riskFactorMoByFieldNames.keySet().iterator().next() + "sensitivity"));
		moTableBuilder.addCurrentColumnToGroup(1);
		moTableBuilder.addColumn(ATRResource.getString("shift"), auditResultObjectType.getField(riskFactorMoByFieldNames.keySet().iterator().next()));
		moTableBuilder.addCurrentColumnToGroup(1);
	}

	@Override
	public void visitGovCurve() {
		moTableBuilder.addColumn(ATRResource.getString("return"), auditResultObjectType.getField(riskFactorMoByFieldNames.keySet().iterator().next() + "return"));
		moTableBuilder.addCurrentColumnToGroup(2);

		// Sub-group ids are the group number times 100, so the gov curve (200, 201) and swap curve
		// (300, 301) sub-groups never collide.
		int headerSubGroup = 200;
		moTableBuilder.addHeaderSubGroup(headerSubGroup, ATRResource.getString("beginKrd"));
		for (Map.Entry<String, ManagedObject> riskFactorMoByFieldName : riskFactorMoByFieldNames.entrySet()) {

			moTableBuilder.addColumn(
					CodeMultiRiskFactorTypeVisitor.getMaturityLabel(riskFactorMoByFieldName.getValue()),
					auditResultObjectType.getField(riskFactorMoByFieldName.getKey() + "sensitivity")
			);
			moTableBuilder.addCurrentColumnToGroup(2);
			moTableBuilder.addCurrentColumnToSubGroup(headerSubGroup);
		}

		// The rate-change sub-group takes the next id after the sensitivity sub-group.
		headerSubGroup = headerSubGroup + 1;
		moTableBuilder.addHeaderSubGroup(headerSubGroup, ATRResource.getString("govRateChanges"));
		for (Map.Entry<String, ManagedObject> riskFactorMoByFieldName : riskFactorMoByFieldNames.entrySet()) {

			moTableBuilder.addColumn(
					CodeMultiRiskFactorTypeVisitor.getMaturityLabel(riskFactorMoByFieldName.getValue()),
					auditResultObjectType.getField(riskFactorMoByFieldName.getKey())
			);
			moTableBuilder.addCurrentColumnToGroup(2);
			moTableBuilder.addCurrentColumnToSubGroup(headerSubGroup);
		}
	}

	@Override
	public void visitSwapCurve() {
		moTableBuilder.addColumn(ATRResource.getString("return"), auditResultObjectType.getField(riskFactorMoByFieldNames.keySet().iterator().next() + "return"));
		moTableBuilder.addCurrentColumnToGroup(3);

		int headerSubGroup = 300;
		moTableBuilder.addHeaderSubGroup(headerSubGroup, ATRResource.getString("beginLKrd"));
		for (Map.Entry<String, ManagedObject> riskFactorMoByFieldName : riskFactorMoByFieldNames.entrySet()) {
			moTableBuilder.addColumn(
					CodeMultiRiskFactorTypeVisitor.getMaturityLabel(riskFactorMoByFieldName.getValue()),
					auditResultObjectType.getField(riskFactorMoByFieldName.getKey() + "sensitivity")
			);
			moTableBuilder.addCurrentColumnToGroup(3);
			moTableBuilder.addCurrentColumnToSubGroup(headerSubGroup);
		}

		headerSubGroup = headerSubGroup + 1;
		moTableBuilder.addHeaderSubGroup(headerSubGroup, ATRResource.getString("swapRateChanges"));
		for (Map.Entry<String, ManagedObject> riskFactorMoByFieldName : riskFactorMoByFieldNames.entrySet()) {

			moTableBuilder.addColumn(
					CodeMultiRiskFactorTypeVisitor.getMaturityLabel(riskFactorMoByFieldName.getValue()),
					auditResultObjectType.getField(riskFactorMoByFieldName.getKey())
			);
			moTableBuilder.addCurrentColumnToGroup(3);
			moTableBuilder.addCurrentColumnToSubGroup(headerSubGroup);
		}
	}

	@Override
	public void visitSystematicSpread() {
		moTableBuilder.addColumn(ATRResource.getString("return"), auditResultObjectType.getField(riskFactorMoByFieldNames.keySet().iterator().next() + "return"));
		moTableBuilder.addCurrentColumnToGroup(4);
		moTableBuilder.addColumn(ATRResource.getString("beginOASD"), auditResultObjectType.getField(riskFactorMoByFieldNames.keySet().iterator().next() + "sensitivity"));
		moTableBuilder.addCurrentColumnToGroup(4);
		moTableBuilder.addColumn(ATRResource.getString("spreadRateChanges"), auditResultObjectType.getField(riskFactorMoByFieldNames.keySet().iterator().next()));
		moTableBuilder.addCurrentColumnToGroup(4);
	}

	/**
	 * No columns are added, which matches the absence of a group 5 header in the panel.
	 */
	@Override
	public void visitSpecificSpread() {
	}

	@Override
	public void visitPaydown() {
		moTableBuilder.addColumn(ATRResource.getString("return"), auditResultObjectType.getField(riskFactorMoByFieldNames.keySet().iterator().next() + "return"));
		moTableBuilder.addCurrentColumnToGroup(6);

	}

	@Override
	public void visitInflationSurprise() {
	}

	@Override
	public void visitUnknown() {
		//Don't do anything
	}
}
