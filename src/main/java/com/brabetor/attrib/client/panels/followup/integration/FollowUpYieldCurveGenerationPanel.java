/*
 * Shows the latest yield curve inspection results for one curve in a single-tab panel. The
 * constructor builds a YieldCurveReportPanel over the shared MoSet, and createTabbedPane puts that
 * panel in a new tabbed pane. setEntityId finds the most recent check start date for the curve and
 * loads that date's inspection results with their details. It also loads the names of the
 * instruments and composite indexes the details point to, resets the MoSet with all of them and
 * refreshes the report panel. Nothing is ever edited, so isModified is always false and commit
 * always returns true.
 */
package com.brabetor.attrib.client.panels.followup.integration;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.curves.report.YieldCurveReportPanel;
import com.brabetor.client.tech.processes.followup.FollowUpTabbedPanel;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.metamodel.checks.InspectionResultDetailType;
import com.brabetor.metamodel.checks.InspectionResultType;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.typology.TInspectionTypeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Panel used to display the information about the yield curves generation.
 */

public class FollowUpYieldCurveGenerationPanel extends JPanel implements FollowUpTabbedPanel {

	/**
	 * These are the four object types reset in the MoSet, and they match the four queries run in
	 * setEntityId.
	 */
	private static final ObjectType[] OBJECT_TYPES = new ObjectType[]{InspectionResultType.INSTANCE,
			InspectionResultDetailType.INSTANCE, ATTRInstrRefType.INSTANCE, CompositeIndexType.INSTANCE};
	private final MoSet moSet;
	private final MoAccess moAccess;
	private YieldCurveReportPanel functionnalPanel;
	/**
	 * jTabbedPane is assigned only by createTabbedPane, which must therefore run before
	 * setEntityId finds results and selects the tab.
	 */
	private JTabbedPane jTabbedPane;

	public FollowUpYieldCurveGenerationPanel(final MoSet moSet, final MoAccess moAccess) {
		this.moSet = moSet;
		this.moAccess = moAccess;
		this.createLayout();
	}

	private void createLayout() {
		functionnalPanel = new YieldCurveReportPanel(moSet, moAccess);
	}

	@Override
	public JTabbedPane createTabbedPane() {
		jTabbedPane = new JTabbedPane();
		jTabbedPane.add(functionnalPanel, ATRResource.getString("yield.followUpPanel.tab.functional"));
		return jTabbedPane;
	}

	@Override
	public JPanel getFilterPanel() {
		return null;
	}

	/**
	 * Both lookups filter on entity type 48, inspection type MO_YIELD_CURVE and entity id curveId,
	 * and the second one also requires the maximum date found by the first. For example, if checks
	 * on curve 7 started on two dates, only the rows of the later date are kept.
	 */
	@Override
	public void setEntityId(final Integer curveId) {
		AggregateQuery.AggregateValue<Date>[] maxDate = moAccess.getMax(InspectionResultType.CHECK_START_DATE,
				Constraints.and(Constraints.equal(InspectionResultType.ENTITY_TYPE_ID, 48),
						Constraints.equal(InspectionResultType.INSPECTION_TYPE_ID, TInspectionTypeType.MO_YIELD_CURVE.getId()),
						Constraints.equal(InspectionResultType.ENTITY_ID, curveId)), new Field[0]);

		AggregateQuery.AggregateValue<Date> aggregateValue = maxDate[0];
		// When no check exists for the curve, the MoSet is emptied, the report panel is cleared
		// and the tab selection is skipped.
		if (aggregateValue == null || aggregateValue.getValue() == null) {
			this.moSet.reset(OBJECT_TYPES, new ArrayList<>());
			functionnalPanel.resetContent(null);
			return;
		}
		Constraint constraint = Constraints.and(Constraints.equal(InspectionResultType.ENTITY_TYPE_ID, 48),
				Constraints.equal(InspectionResultType.INSPECTION_TYPE_ID, TInspectionTypeType.MO_YIELD_CURVE.getId()),
				Constraints.equal(InspectionResultType.ENTITY_ID, curveId),
				Constraints.equal(InspectionResultType.CHECK_START_DATE, aggregateValue.getValue()));

		// The detail query joins back to the result through INSPECTION_RESULT_ID, so it returns
		// only the details of results that match constraint.
		List<ManagedObject> mos = moAccess.runQueries(new MoQuery[]{moAccess.startQuery(InspectionResultType.INSTANCE, constraint).selectAll(),
				moAccess.startQuery(InspectionResultDetailType.INSTANCE, Constraints.and(constraint,
						Constraints.equal(InspectionResultDetailType.INSPECTION_RESULT_ID, InspectionResultType.ID))).selectAll()});

		// Details with entity type 3 are joined to instrument references, and those with entity
		// type 4 to composite indexes. Each query fetches only the name of the referenced entity.
		mos.addAll(moAccess.runQueries(new MoQuery[]{
				moAccess.startQuery(ATTRInstrRefType.INSTANCE,
						Constraints.and(constraint,
								Constraints.equal(InspectionResultDetailType.INSPECTION_RESULT_ID, InspectionResultType.ID),
								Constraints.equal(InspectionResultDetailType.ENTITY_TYPE_ID, 3),
								Constraints.equal(InspectionResultDetailType.ENTITY_ID, ATTRInstrRefType.ID))).select(ATTRInstrRefType.NAME),

				moAccess.startQuery(CompositeIndexType.INSTANCE,
						Constraints.and(constraint,
								Constraints.equal(InspectionResultDetailType.INSPECTION_RESULT_ID, InspectionResultType.ID),
								Constraints.equal(InspectionResultDetailType.ENTITY_TYPE_ID, 4),
								Constraints.equal(InspectionResultDetailType.ENTITY_ID, CompositeIndexType.ID))).select(CompositeIndexType.INDEX_NAME)

		}));
		this.moSet.reset(OBJECT_TYPES, mos);
		ManagedObject curveMo = this.moSet.findMo(KeyBuilder.createSingle(YieldCurveType.INSTANCE, curveId));
		functionnalPanel.resetContent(curveMo);
		// Selects the single tab that createTabbedPane adds, at index 0.
		jTabbedPane.setSelectedIndex(0);
	}

	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public boolean commit() {
		return true;
	}

}
