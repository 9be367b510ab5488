/*
 * Shows the audited factor series as a table with one value column per risk factor and one
 * ending-date column. The inherited riskFactorMos list drives both the columns and the export: the
 * n-th DoubleField of the result type is paired with the n-th risk factor. Columns are grouped by
 * risk factor type, and factors that have a curve are also sub-grouped by curve, type and
 * currency. The popup menu offers one export of the whole table plus one export per distinct risk
 * factor type. Each type export keeps column 0 (the date) and the columns of factors of that type.
 */
package com.brabetor.client.risk.multifactor.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.KeyTriple;
import com.brabetor.core.util.collections.ArrayUtils;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.gui.table.excel.ExcelTableAdapter;
import com.brabetor.gui.table.excel.ExcelTablePolicyForJMoTable;
import com.brabetor.interfaces.risk.operations.multifactor.MultiFactorAuditOperationContext;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.risk.RiskFactorType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.internaltypology.TRiskFactorTypeType;
import com.brabetor.resources.IconsResource;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class RiskExAnteMultiFactorAuditResultPanel extends AbstractRiskExAnteMultiFactorAuditResultPanel {

	private static final String TITLE = ATRResource.getString("riskExAnteMultiFactor.audit.factorSeries");

	public RiskExAnteMultiFactorAuditResultPanel(MoAccess moAccess, MultiFactorAuditOperationContext operationContext,
			Date calculDate) {
		super(moAccess, operationContext, calculDate);
	}

	@Override
	protected String getTitle() {
		return TITLE;
	}

	@Override
	protected RiskExAnteMultiFactorAuditResultTypeBuilder createAuditResultObjectType() {
		// The result type is built from the same risk factor list that addColumnsAndSubGroups and
		// the export policy index into, so both stay aligned with its fields.
		return RiskExAnteMultiFactorAuditResultTypeBuilder.initForSeriesAudit(operationContext.getRiskFactorMos());
	}

	@Override
	protected JPanel createCurveFields() {
		return new JPanel();//no curve selection fields
	}

	@Override
	protected void setExcelExportSupport(JMoTable table) {
		//register export to all
		JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(table);
		// The whole-table export is registered first; the per-type submenu is then appended to the
		// same popup.
		ExcelSupportBuilder.addExcelSupportToJMo(table, popupMenu, moSet);

		//register one export entry per risk factor type
		JMenu subPopupMenu = new JMenu(ATRResource.getString("action.export.riskFactorType"));
		subPopupMenu.setIcon(IconsResource.getImageIcon("export.icon"));
		// The TreeSet from getExportableRiskFactorTypeMos lists each type once, in ascending ID
		// order.
		for (Integer riskFactorTypeId : getExportableRiskFactorTypeMos()) {
			JMenuItem menuItem = getExportItem(table, riskFactorTypeId);
			subPopupMenu.add(menuItem);
		}
		popupMenu.add(subPopupMenu);

		table.setPopupMenu(popupMenu);
	}

	@Override
	protected void addColumnsAndSubGroups(JMoTableBuilder moTableBuilder) {
		// factorCount is the index into riskFactorMos; it only works if the DoubleFields come in
		// the same order as riskFactorMos.
		int factorCount = 0;
		int subCurveGroupCount = 0;

		ObjectType auditResultObjectType = objectTypeBuilder.getObjectType();

		//to regroup factors by curves
		Map<KeyTriple<Integer, Integer, Integer>, Integer> groupIdByCurveAndFactorTypeAndCurrency = new HashMap<>();

		// Key fields are skipped, so only value and date columns are added.
		for (Field field : auditResultObjectType.getFieldsWithoutKeyFields()) {
			if (field instanceof DoubleField) {

				ManagedObject riskFactorMo = riskFactorMos.get(factorCount);
				Integer riskFactorTypeId = riskFactorMo.get(RiskFactorType.TYPE_ID);
				Integer curveId = riskFactorMo.get(RiskFactorType.CURVE_ID);

				LabelRiskFactorVisitor visitor = new LabelRiskFactorVisitor(riskFactorMo, moSet);
				TRiskFactorTypeType.visit(riskFactorTypeId, visitor);

				moTableBuilder.addColumn(visitor.getRiskFactorLabel(), field);

				//add column to a big group
				moTableBuilder.addCurrentColumnToGroup(riskFactorTypeId);

				//sub-group by curve if needed
				if (curveId != null) {
					Integer currencyId = riskFactorMo.get(RiskFactorType.CURRENCY_ID);
					// Example: factors with (curve 7, type 3, currency 1) twice, then (7, 3, 2),
					// get sub-groups 0, 0 and 1, because the currency is part of the key.
					KeyTriple<Integer, Integer, Integer> keyTriple = new KeyTriple<>(curveId, riskFactorTypeId, currencyId);

					//curve is first met
					if (!groupIdByCurveAndFactorTypeAndCurrency.containsKey(keyTriple)) {
						//init a group for this new curve
						groupIdByCurveAndFactorTypeAndCurrency.put(keyTriple, subCurveGroupCount++);
					}

					Integer subGroupId = groupIdByCurveAndFactorTypeAndCurrency.get(keyTriple);
					moTableBuilder.addHeaderSubGroup(subGroupId, getHeaderName(riskFactorMo));

					//add column to a sub-group
					moTableBuilder.addCurrentColumnToSubGroup(subGroupId);
				}
				// Only DoubleFields advance the counter, so a DateField does not shift the pairing
				// of later value fields with their factors.
				factorCount++;
			} else if (field instanceof DateField) {
				moTableBuilder.addColumn(ATRResource.getString("EndingDate"), field);
			}
		}
	}

	private String getHeaderName(ManagedObject riskFactorMo) {
		// A systematic spread factor's sub-group is headed by its reference curve's name; any
		// other factor's by its currency's name.
		if (TRiskFactorTypeType.isSystematicSpreadRiskFactorType(riskFactorMo.get(RiskFactorType.TYPE_ID))) {

			//we display the name of the reference curve as sub group header name
			ManagedObject curveMo = moSet
					.getMo(KeyBuilder.createSingle(YieldCurveType.INSTANCE, riskFactorMo.get(RiskFactorType.CURVE_ID)));
			return TypeStringifiers.getStringifier(YieldCurveType.INSTANCE).toString(curveMo, moSet);
		}
		//we display the name of the currency as sub group header name
		else {
			ManagedObject currencyMo = MoLinkUtils.findTargetMo(riskFactorMo, RiskFactorType.CURRENCY_ID, moSet);
			return TypeStringifiers.getStringifier(TCurrencyType.INSTANCE).toString(currencyMo, moSet);
		}
	}

	private JMenuItem getExportItem(JMoTable table, Integer factorTypeId) {
		JMenuItem exportItem = new JMenuItem();
		exportItem.setText(GUIResource.getGuiString("action.export.name") + " "
				+ TRiskFactorTypeType.getRiskFactorTypeName(factorTypeId));
		exportItem.setIcon(IconsResource.getImageIcon("export.icon"));

		// The adapter and its policy are built once per menu item when the popup is created; the
		// column selection itself runs whenever export is called.
		final ExcelTableAdapter excelTableAdapter = new ExcelTableAdapter(getPolicyForRiskFactorTypeId(table, factorTypeId));
		exportItem.addActionListener(e -> excelTableAdapter.export());

		return exportItem;
	}

	private ExcelTablePolicyForJMoTable getPolicyForRiskFactorTypeId(JMoTable table, Integer factorTypeId) {

		ExcelTablePolicyForJMoTable policy = new ExcelTablePolicyForJMoTable(table, true, moSet) {
			@Override
			public int[] getExportedColumnsIdentifiers() {
				// Indexing starts at 1 because column 0 holds the date. Example: with factor types
				// [A, B, A] and factorTypeId A, the result is [0, 1, 3].
				int i = 1;
				List<Integer> exportedColumnsIdentifiers = new ArrayList<>();
				exportedColumnsIdentifiers.add(0);//date
				for (ManagedObject riskFactorMo : riskFactorMos) {
					//export only the ones that match the current risk factor type
					if (IntegerUtils.equals(riskFactorMo.get(RiskFactorType.TYPE_ID), factorTypeId)) {
						exportedColumnsIdentifiers.add(i);
					}
					// i advances for every factor, whatever its type, so it always matches the
					// table column of that factor.
					i++;
				}
				return ArrayUtils.toPrimitive(exportedColumnsIdentifiers);
			}
		};
		// The policy is also attached to the table itself, not only wrapped by the adapter.
		ExcelSupportBuilder.addExcelSupportToJMo(table, policy);

		return policy;
	}

	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public boolean commit() {
		return false;
	}

	private Set<Integer> getExportableRiskFactorTypeMos() {
		// Duplicate type IDs collapse to one entry, so each type gets exactly one export item.
		return new TreeSet<>(MoUtils.getUniqueValues(riskFactorMos, RiskFactorType.TYPE_ID));
	}
}
