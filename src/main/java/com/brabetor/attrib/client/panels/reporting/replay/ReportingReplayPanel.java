/*
 * Lets the user pick a live report generation and a date range, then shows that generation's audit
 * details, narrowed by variable values. At construction, loadData fills one shared MoSet with
 * generations, book documents, template variables, audit statuses and format types; the panel
 * context, the combo editor and the VariableFilterPanel all read that same set. Selecting a
 * generation reloads its audit variable names into the set and resets the variable filters.
 * Pressing View builds an audit constraint from the dates and puts a new
 * GenerationAuditDetailsPanel in the centre. isModified and commit go to that details panel and
 * return false while none exists.
 */
package com.brabetor.attrib.client.panels.reporting.replay;

import com.brabetor.attrib.client.panels.reporting.ListOfReportAuditDataFilter;
import com.brabetor.attrib.client.panels.reporting.generation.audit.GenerationAuditDetailsPanel;
import com.brabetor.attrib.client.panels.reporting.utils.GenerationPanelUtils;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.interfaces.reporting.utils.ReportingParamManager;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.reporting.audit.RepAuditType;
import com.brabetor.metamodel.reporting.audit.RepAuditVariableNameType;
import com.brabetor.metamodel.reporting.audit.TAuditDetailsStatusLgType;
import com.brabetor.metamodel.reporting.audit.TAuditDetailsStatusType;
import com.brabetor.metamodel.reporting.format.TFormatTypeLgType;
import com.brabetor.metamodel.reporting.format.TFormatTypeType;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.generation.book.RepBookDocumentType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableLgType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

public class ReportingReplayPanel extends AbstractJMoPanel {
	private static final JPanel EMPTY_PANEL = new JPanel();
	private final MoAccess moAccess;
	private final boolean isRightReadOnly;
	private JPanel mainSplit;
	private GUIDateComboBox startDate;
	private GUIDateComboBox endDate;
	private final MoDescriptionHandler descriptionHandler;
	private MoSet moSet;
	private GenerationAuditDetailsPanel auditDetailsPanel;
	private VariableFilterPanel filterPanel;
	private final int limit;
	private final RefreshFunctor viewTableFunctor;
	private final MoPanelContext panelContext;

	ReportingReplayPanel(final MoAccess moAccess, final MoSelectionHandler selectionHdl, final boolean isRightReadOnly) {
		this.moAccess = moAccess;
		this.isRightReadOnly = isRightReadOnly;
		descriptionHandler = moAccess.getDescriptionHandler();
		// Integer.MAX_VALUE is passed as the default for the maximum row count handed to the
		// details panel.
		this.limit = ReportingParamManager.getReportingParams(moAccess)
			.getIntParameter(ATTRParamType.MO_REPORTING_STANDARD_MAX_NEW_VALUE.getParamName(), Integer.MAX_VALUE);
		// The generation is read from the selection handler each time the functor runs, so View,
		// and any refresh the details panel starts, uses the current combo choice and the current
		// dates.
		viewTableFunctor = () -> {
			displayTable(selectionHdl.getLastSelectedMo(RepGenerationType.INSTANCE));
		};
		// loadData must run before the context is built, because the builder takes moSet, which is
		// null until then.
		loadData();
		panelContext = MoPanelContextBuilder.init(this.moAccess, moSet)
			.withMoSelectionHandler(selectionHdl)
			.getPanelContext();
		// getFilterPanel needs panelContext, and it creates filterPanel and the date combos that
		// the selection listener uses, so this order is required.
		createLayout();
		addListeners();
	}

	@Override
	protected void loadData() {
		// Only generations with IS_ALIVE true are loaded; all other types are loaded in full, and
		// all queries go through one runQueries call.
		moSet = MoSetBuilder.init(moAccess.getLocale())
			.addAll(moAccess.runQueries(moAccess
				.startQuery(RepGenerationType.INSTANCE,
						Constraints.equal(RepGenerationType.IS_ALIVE, Boolean.TRUE))
				.selectAll(),
					moAccess.startQuery(RepBookDocumentType.INSTANCE)
				.selectAll(),
					moAccess.startQuery(RepTemplateVariableType.INSTANCE)
				.selectAll(),
					moAccess.startQuery(RepTemplateVariableLgType.INSTANCE)
				.selectAll(),

					moAccess.startQuery(TAuditDetailsStatusType.INSTANCE)
				.selectAll(),
					moAccess.startQuery(TAuditDetailsStatusLgType.INSTANCE)
				.selectAll(),
					moAccess.startQuery(TFormatTypeType.INSTANCE)
				.selectAll(),
					moAccess.startQuery(TFormatTypeLgType.INSTANCE)
				.selectAll()))
			.getMoSet();
	}

	@Override
	protected void createLayout() {
		// The centre holds the empty panel until View is pressed with a generation selected.
		mainSplit = EMPTY_PANEL;
		setLayout(new BorderLayout());
		add(getFilterPanel(), BorderLayout.NORTH);
		add(mainSplit, BorderLayout.CENTER);
	}

	private void addListeners() {
		panelContext.getSelectionHandler().addListener(RepGenerationType.INSTANCE, new MoSingleSelectionListener() {

			@Override
			public void moSelected(final ManagedObject generationMo) {
				// A cleared selection replaces only the audit variable name rows with an empty
				// list, so the filter panel's name list and plus button become empty and disabled.
				if (generationMo == null) {
					moSet.reset(new ObjectType[] {
						RepAuditVariableNameType.INSTANCE
					}, Collections.emptyList());
					filterPanel.reset(null);
					return;
				}
				// The query joins names to audits through AUDIT_ID = RepAuditType.ID and applies
				// the generation and date constraint. The names therefore reflect the dates set at
				// selection time, not dates edited later.
				moSet
					.reset(new ObjectType[] {
						RepAuditVariableNameType.INSTANCE
					}, moAccess.startQuery(RepAuditVariableNameType.INSTANCE,
							Constraints.and(
								getAuditConstraint(generationMo.get(RepGenerationType.ID)),
									Constraints.equal(RepAuditVariableNameType.AUDIT_ID, RepAuditType.ID)))
						.selectAll()
						.execute());
				filterPanel.reset(generationMo);
			}
		});
	}

	@Override
	public boolean isModified() {
		// False until View has created a details panel.
		return auditDetailsPanel != null && auditDetailsPanel.isModified();
	}

	@Override
	public boolean commit() {
		return auditDetailsPanel != null && auditDetailsPanel.commit();
	}

	private JPanel getFilterPanel() {
		final GUIGridPanelBuilder filterPanelBuilder = GUIGridPanelBuilder.init();
		// The factory is bound to the shared moSet and selection handler, so choosing in the
		// generation combo fires the listener registered in addListeners.
		final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, panelContext.getSelectionHandler(), descriptionHandler, isRightReadOnly);
		final JMoFilterableCombo generationCombo = editorFactory
				.getFilterableComboBox(JMoFilterableComboBuilder.initWith(RepGenerationType.NAME));
		generationCombo.setName("generationNames");//$NON-NLS-1$
		startDate = new GUIDateComboBox(moSet.getCurrentLocale());
		endDate = new GUIDateComboBox(moSet.getCurrentLocale());
		final JButton viewButton = new JButton(ATRResource.getString("button.View"),	//$NON-NLS-1$
				IconsResource.getImageIcon("preview.icon"));	//$NON-NLS-1$
		// An exception thrown by the refresh is caught here and shown to the user.
		viewButton.addActionListener(e -> {
			try {
				viewTableFunctor.refresh();
			} catch (final Exception ex) {
				GenerationPanelUtils.processOperationError(ex, this);
			}
		});
		// The same filterPanel is later given to each GenerationAuditDetailsPanel created by
		// displayTable.
		filterPanel = new VariableFilterPanel(moSet);
		filterPanelBuilder.add(descriptionHandler.getName(RepGenerationType.INSTANCE), generationCombo)
		.add(ATRResource.getString("Label.BeginDate"), startDate)	//$NON-NLS-1$
		.add(ATRResource.getString("Label.EndDate"), endDate)	//$NON-NLS-1$
		.newRow()
		.add(filterPanel, 6).newRow()
		.add(GUIGridPanelBuilder.initAnchorRight().add(viewButton).getPanel(), 6);

		final JPanel mainFilterPanel = filterPanelBuilder.getFilledPanel();
		mainFilterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection.Criteria")));	//$NON-NLS-1$
		return mainFilterPanel;
	}

	private void displayTable(final ManagedObject generationMo) {
		// With no generation selected, View puts the empty panel back in the centre. repaint and
		// revalidate make the swapped child appear.
		if (generationMo == null) {
			remove(mainSplit);
			mainSplit = EMPTY_PANEL;
			add(mainSplit, BorderLayout.CENTER);
			repaint();
			revalidate();
		} else {
			final Integer generationId = generationMo.get(RepGenerationType.ID);
			final Constraint auditConstraint = getAuditConstraint(generationId);
			// The filter is loaded with the audit constraint and then resets moSet with its
			// results, so the details panel reads current audit rows from the shared set.
			final ListOfReportAuditDataFilter filter = new ListOfReportAuditDataFilter(moAccess);
			filter.filter(auditConstraint);
			filter.resetMoSet(moSet);
			// viewTableFunctor is passed on so the details panel can trigger this same rebuild.
			auditDetailsPanel = new GenerationAuditDetailsPanel(generationId, null, viewTableFunctor, filterPanel, limit, filter, panelContext);
			// The old centre component is removed first, so the BorderLayout centre holds only the
			// new details panel.
			remove(mainSplit);
			mainSplit = auditDetailsPanel;
			add(mainSplit, BorderLayout.CENTER);
			repaint();
			revalidate();
		}
	}

	/**
	 * Builds the audit filter for one generation from the optional dates. The end date is made
	 * exclusive by adding one day. For example, a start of the 3rd and an end of the 10th give
	 * GENERATION_ID equal, START_DATE greaterThan the 3rd and START_DATE strictly before the 11th,
	 * so audits starting during the 10th are kept when the picked date is a day start.
	 */
	private Constraint getAuditConstraint(final Integer generationId) {
		Date sDate = startDate.getDate();
		Date eDate = endDate.getDate();
		final Constraint auditConstraint;
		if (sDate != null && eDate != null) {
			eDate = DateUtils.addDays(eDate, 1);
	        auditConstraint = Constraints.and(
	        		Constraints.equal(RepAuditType.GENERATION_ID, generationId),
	        		Constraints.greaterThan(RepAuditType.START_DATE, sDate),
	        		Constraints.strictlyLesserThan(RepAuditType.START_DATE, eDate)
	        		);
		} else if (sDate == null && eDate != null) {
			// Only an end date: the same one-day shift, with no lower bound.
			eDate = DateUtils.addDays(eDate, 1);
			auditConstraint = Constraints.and(
					Constraints.equal(RepAuditType.GENERATION_ID, generationId),
					Constraints.strictlyLesserThan(RepAuditType.START_DATE, eDate)
	        		);
		 } else if (sDate != null) {
			// Only a start date: no upper bound.
			auditConstraint = Constraints.and(
					Constraints.equal(RepAuditType.GENERATION_ID, generationId),
        		Constraints.greaterThan(RepAuditType.START_DATE, sDate)
        		);
		 } else {
			 // With no dates, every audit of the generation matches.
			 auditConstraint = Constraints.equal(RepAuditType.GENERATION_ID, generationId);
		 }
		return auditConstraint;
	}
}
