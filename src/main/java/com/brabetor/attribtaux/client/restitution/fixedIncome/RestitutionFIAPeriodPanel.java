/*
 * Builds the single-period panel for fixed income attribution results. The constructor loads the
 * data and then builds the layout, and the overridden hooks supply the parts: a bucket filter for
 * group-level rows, three period queries, a table and a per-row details action. The static factory
 * picks the concrete subclass from the result's object type. The table shows begin and end dates,
 * a frequency column only when it is the top table, and then weight, return and contribution under
 * a portfolio header and again under a benchmark header.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.attribtaux.client.restitution.fixedIncome.classifpanels.RestitutionFIAClassifFrame;
import com.brabetor.client.eqafia.restitution.AbstractRestitutionPeriodPanel;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.results.AttxPerfEffectsType;

import java.util.Collection;

import javax.swing.SwingConstants;

/**
 * Single-period panel; subclasses supply the six portfolio and benchmark fields shown as table
 * columns.
 */
public abstract class RestitutionFIAPeriodPanel extends AbstractRestitutionPeriodPanel {

	/**
	 * Each getter's field becomes one right-aligned column in createTable, so each subclass
	 * decides which result values fill the six portfolio and benchmark columns.
	 */
	protected abstract DoubleField getPortfContribField();
	protected abstract DoubleField getPortfReturnField();
	protected abstract DoubleField getPortfWeightField();
	protected abstract DoubleField getBenchContribField();
	protected abstract DoubleField getBenchReturnField();
	protected abstract DoubleField getBenchWeightField();

	RestitutionFIAPeriodPanel(final MoAccess moAccess, final ManagedObject resultMo,
			final ObjectType objectType) {
		super(resultMo, null, objectType, moAccess);

		// These overridable steps run inside the constructor. Any subclass override therefore runs
		// before that subclass's own field initialisers, so overrides must not rely on subclass
		// instance fields.
		loadData();
		createLayout();
	}

	/**
	 * Spread results get the spread panel; every other type falls back to the key rates panel.
	 */
	public static RestitutionFIAPeriodPanel initialise(final MoAccess moAccess,
			final ManagedObject resultMo) {
		// The check is an exact equality on the object type. A performance-effects result goes to
		// the spread panel, and any other type, such as key rates effects, goes to the key rates
		// panel.
		if (AttxPerfEffectsType.INSTANCE.equals(resultMo.getObjectType())) {
			return new RestitutionSpreadPeriodPanel(moAccess, resultMo);
		}
		return new RestitutionKeyRatesPeriodPanel(moAccess, resultMo);
	}

	@Override
	protected Constraint getAdditionalBucketConstraints() {
		// Keeps only group-level buckets: the segment equals the user-defined group and no
		// instrument is set.
		return Constraints.and(Constraints.equal(
				attrResult.getUdSegmentField(),
				attrResult.getUserDefinedGroupField()), Constraints
						.isNull(attrResult.getInstrumentField()));
	}

	@Override
	protected Collection<ManagedObject> loadResultMos(final Constraint fullPeriodConstraint,
			final Constraint elementaryPeriodConstraint, final Constraint defaultChainedPeriodConstraint) {
		// Runs elementary, default chained and full period queries together, returning their rows
		// in one collection.
		return moAccess.runQueries(new MoQuery[]{moAccess.startQuery(objectType,
				elementaryPeriodConstraint).selectAll(), moAccess.startQuery(objectType,
						defaultChainedPeriodConstraint).selectAll(), moAccess.startQuery(
								objectType, fullPeriodConstraint).selectAll()});
	}

	@Override
	protected MoFunctor createDetailsFunctor() {
		// Double-clicked rows open the classification detail frame for that result.
		return mo -> {
			// Each call builds a new frame for the clicked result, so several detail frames can be
			// open at once.
			final RestitutionFIAClassifFrame detail = new RestitutionFIAClassifFrame(moAccess, mo);
			FrameManager.open(detail);
		};
	}

	@Override
	protected JMoTable createTable(final MoFilter filter,
			final boolean isTop, final MoSelectionHandler selectionHandler) {

		// The builder works over the shared moSet with the caller's filter. Begin and end dates
		// are added first, so every table starts with the period bounds.
		final JMoTableBuilder tableBuilder = JMoTableBuilder
				.init(objectType, moSet, selectionHandler, descriptionHandler,
						MoStatusProvider.NULL, false)
				.setFilter(filter)
				.sortOnNextColumn()
				.addColumn(attrResult.getBeginDateField())
				.addColumn(attrResult.getEndDateField());

		// Only the top table shows the frequency column.
		if (isTop) {
			tableBuilder.addColumn(attrResult.getFrequencyField());
		}

		// Group ids 1 and 2 only need to differ; they tie each column to its portfolio or
		// benchmark header.
		final Integer ptfGroupId = 1;
		final Integer bmkGroupId = 2;
		// The alignment and group calls act on the column added just before them. Each addColumn,
		// setCurrentColumnAlign and addCurrentColumnToGroup triple must stay together, and each
		// header group is declared before its columns join it.
		tableBuilder
		.addHeaderGroup(ptfGroupId, ATRResource.getString("RestitutionTauxFrame.lbPortfolio"))
		.addColumn(ATRResource.getString("RestitutionTauxFrame.poids"), getPortfWeightField())
		.setCurrentColumnAlign(SwingConstants.RIGHT)
		.addCurrentColumnToGroup(ptfGroupId)
		.addColumn(ATRResource.getString("RestitutionTauxFrame.perf"), getPortfReturnField())
		.setCurrentColumnAlign(SwingConstants.RIGHT)
		.addCurrentColumnToGroup(ptfGroupId)
		.addColumn(ATRResource.getString("RestitutionTauxFrame.contrib"), getPortfContribField())
		.setCurrentColumnAlign(SwingConstants.RIGHT)
		.addCurrentColumnToGroup(ptfGroupId)
		.addHeaderGroup(bmkGroupId, ATRResource.getString("RestitutionTauxFrame.benchmark"))
		.addColumn(ATRResource.getString("RestitutionTauxFrame.poids"), getBenchWeightField())
		.setCurrentColumnAlign(SwingConstants.RIGHT)
		.addCurrentColumnToGroup(bmkGroupId)
		.addColumn(ATRResource.getString("RestitutionTauxFrame.perf"), getBenchReturnField())
		.setCurrentColumnAlign(SwingConstants.RIGHT)
		.addCurrentColumnToGroup(bmkGroupId)
		.addColumn(ATRResource.getString("RestitutionTauxFrame.contrib"), getBenchContribField())
		.setCurrentColumnAlign(SwingConstants.RIGHT)
		.addCurrentColumnToGroup(bmkGroupId);

		// The default popup menu is built from the table, Excel support is attached to it using
		// moSet, and only then is the menu set on the table.
		final JMoTable table = tableBuilder.getTable();
		final JMoPopupMenu menu = JMoPopupMenu.getDefaultTablePopupMenu(table);
		ExcelSupportBuilder.addExcelSupportToJMo(table, menu, moSet);
		table.setPopupMenu(menu);

		return table;
	}

	/**
	 * Left empty, so these panels add nothing beyond the header content the base panel provides.
	 */
	@Override
	protected void createAdditionalHeaderContent(final GUIGridPanelBuilder panelBuilder, final ManagedObject resultMo) {
		// No additional content
	}
}
