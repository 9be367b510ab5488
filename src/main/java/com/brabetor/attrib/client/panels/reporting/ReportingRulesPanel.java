/*
 * Provides a master-detail editor for reporting rules: a left table lists rules by name, and the
 * right side shows editors for the selected rule above a table of its detail rows. All data sits
 * in one MoSet loaded at construction, typologies from the cache and rules and details from
 * queries; the editors, tables and actions all work on that set. Listeners keep the details
 * consistent: deleting a rule deletes its details, changing its typology table deletes them too,
 * and selecting a rule refreshes the details table, whose filter shows only that rule's rows.
 * Commit checks the set's status before applying any changes.
 */
package com.brabetor.attrib.client.panels.reporting;

import com.brabetor.attrib.client.panels.reporting.action.CreateNewRepRulesDetailsAction;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.listeners.triggers.MoDeletionTrigger;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.AbstractComparator;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoFieldComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.panel.utils.AddActionBuilder;
import com.brabetor.gui.mo.panel.utils.RemoveActionBuilder;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.reporting.comment.RepRulesDetailsType;
import com.brabetor.metamodel.reporting.comment.RepRulesType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.metamodel.typology.TReportTypeLgType;
import com.brabetor.metamodel.typology.TReportTypeType;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class ReportingRulesPanel extends AbstractJMoPanel {

	private final MoAccess moAccess;
	private final boolean isRightReadOnly;
	private MoSet moSet;
	private final MoSetStatusHandler statusHandler;
	private JMoEditorFactory editorFactory;
	private final MoDescriptionHandler descriptionHandler;
	private JMoTable detailsTable;
	private final MoSelectionHandler selectionHandler;

	ReportingRulesPanel(MoAccess moAccess, boolean isRightReadOnly) {
		super();
		this.setLayout(new BorderLayout());
		this.moAccess = moAccess;
		this.isRightReadOnly = isRightReadOnly;
		descriptionHandler = moAccess.getDescriptionHandler();
		selectionHandler = new MoSelectionHandler();
		// loadData must run first, because the status handler, the editor factory and the
		// listeners below all use moSet.
		loadData();
		statusHandler = new MoSetStatusHandler(moSet, new ObjectType[] { RepRulesType.INSTANCE, RepRulesDetailsType.INSTANCE }, false, descriptionHandler);
		createLayout();
		moSet.addDeletionChangeListener(RepRulesType.INSTANCE, new MoDeletionTrigger() {
			@Override
			public void moDeleted(Key rule) {
				// Deleting a rule deletes every detail row whose REP_RULE_ID equals the rule's ID.
				MoSetUtils.deleteAllMos(RepRulesDetailsType.INSTANCE, RepRulesDetailsType.REP_RULE_ID, rule.getValue(RepRulesType.ID), moSet);
			}
		});
		// Details refer to entries of the rule's typology table, so changing that table deletes
		// all detail rows of the rule.
		moSet.addUpdateChangeListener(RepRulesType.INSTANCE, (rule, field, value) -> {
			if (RepRulesType.TYPOLOGY_TABLE_NAME.equals(field)) {
				// Si on a modifié la typologie d'une liste déroulante, il faut supprimer toutes les listes de détail
				List<ManagedObject> details = moSet.getAll(RepRulesDetailsType.INSTANCE, new MoFieldFilter(RepRulesDetailsType.REP_RULE_ID, rule.get(RepRulesType.ID)));
				for (ManagedObject detail : details) {
					moSet.delete(detail.getKey());
				}
			}
		});
		// The details filter reads the last selected rule, so the table is refreshed on each rule
		// selection.
		selectionHandler.addListener(RepRulesType.INSTANCE, (MoSingleSelectionListener) (mo) -> detailsTable.refresh());
	}

	@Override
	protected void loadData() {
		// Typology types come from the cache so the typology combo and link columns can show
		// entries; rules and details are queried in full.
		MoSetBuilder setBuilder = MoSetBuilder.init(moAccess.getLocale())
			.addAll(moAccess.getFromCache(getTypologyObjectTypes()))
			.addAll(moAccess.runQueries(
				moAccess.startQuery(RepRulesType.INSTANCE).selectAll(),
				moAccess.startQuery(RepRulesDetailsType.INSTANCE).selectAll()));
		moSet = setBuilder.getMoSet();
	}

	protected void createLayout() {
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

		JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal().setLeft(createRulesTablePanel()).setRight(createRulesDescriptionPanel()).getSplitPane();
		add(BorderLayout.CENTER, splitPane);

		setBorder(BorderFactory.createTitledBorder(descriptionHandler.getName(RepRulesType.INSTANCE)));
	}

	@Override
	public boolean commit() {
		// Status is recomputed first; if any message exists, a status dialog is shown and false is
		// returned without applying changes.
		statusHandler.refresh();
		if (statusHandler.hasMessages()) {
			JMoStatusTableDialog.init(moSet, statusHandler.getReportMessages(), moAccess.getDescriptionHandler(), this)
				.withTitle(ATRResource.getString("error." + "Reporting-rules"))
				.get().showDialog();
			return false;
		}
		// Only when validation passes are the set's changes applied, with the default audit
		// comment.
		return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
	}

	@Override
	public boolean isModified() {
		// Reports changes from the whole set, covering both rules and details.
		return moSet.containsChanges();
	}

	private JPanel createRulesTablePanel() {
		JScrollPane table = JMoTableBuilder.init(RepRulesType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
			.addColumn(RepRulesType.NAME)
			.getScrollTablePanel();

		JPanel panel = new JPanel(new BorderLayout());
		JToolBar toolBar = new JToolBar();
		// The action names are set on the buttons the toolbar creates.
		toolBar.add(AddActionBuilder.init(RepRulesType.INSTANCE, moAccess, moSet, isRightReadOnly, this).get()).setName("NEW_RepRules");
		toolBar.add(RemoveActionBuilder.init(RepRulesType.INSTANCE, selectionHandler, moSet, isRightReadOnly, this).getRemoveAction()).setName("DELETE_RepRules");
		panel.add(toolBar, BorderLayout.NORTH);
		panel.add(table, BorderLayout.CENTER);
		return panel;
	}

	private JPanel createRulesDescriptionPanel() {
		JPanel panel = GUIGridPanelBuilder.init()
			.add(editorFactory, RepRulesType.ID, false, true).newRow()
			.add(editorFactory, RepRulesType.NAME).newRow()
			.add(editorFactory, RepRulesType.DESC).newRow()
			.add(editorFactory, RepRulesType.REPORT_TYPE_ID, false).newRow()
			.add(descriptionHandler.getName(RepRulesType.TYPOLOGY_TABLE_NAME), createTableNamesComboBox())
			.getFilledPanel();
		panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("characteristics")));

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(panel, BorderLayout.NORTH);
		mainPanel.add(createDetailsPanel(), BorderLayout.CENTER);
		return mainPanel;
	}

	private JPanel createDetailsPanel() {
		// TYPO_ID is a plain left-aligned column and RULE is editable; the filter limits the rows
		// to the selected rule.
		detailsTable = JMoTableBuilder.init(RepRulesDetailsType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
			.addColumn(RepRulesDetailsType.TYPO_ID)
			.setCurrentColumnAlign(SwingConstants.LEFT)
			.addEditableColumn(RepRulesDetailsType.RULE)
			.setFilter(createTableFilter())
			.getTable();

		JPanel detailsPanel = new JPanel(new BorderLayout());
		JToolBar toolBar = new JToolBar();
		// New details are added through CreateNewRepRulesDetailsAction, while removal uses the
		// generic builder.
		toolBar.add(new CreateNewRepRulesDetailsAction(moSet, selectionHandler, descriptionHandler, isRightReadOnly, this)).setName("NEW_RepRulesDetails");
		toolBar.add(RemoveActionBuilder.init(RepRulesDetailsType.INSTANCE, selectionHandler, moSet, isRightReadOnly, this).getRemoveAction()).setName("DELETE_RepRulesDetails");

		detailsPanel.add(toolBar, BorderLayout.NORTH);
		detailsPanel.add(new JScrollPane(detailsTable), BorderLayout.CENTER);
		return detailsPanel;
	}

	private JMoFieldComboBox createTableNamesComboBox() {
		// The combo's values are typology table names, shown through the field's stringifier.
		return editorFactory.getJMoFieldComboBox(RepRulesType.TYPOLOGY_TABLE_NAME, moSet, getTypologyTableNames(),
			descriptionHandler.getStringifier(RepRulesType.TYPOLOGY_TABLE_NAME), selectionHandler);
	}

	private Object[] getTypologyTableNames() {
		// A copy is sorted so the repository's collection is left untouched; order follows display
		// names, e.g. types named "Country" and "Bank" give Bank's table name first.
		List<ObjectType> clientTypologies = new ArrayList<>(BrabetorTypesRepository.get().getClientTypologies());
		clientTypologies.sort(new AbstractComparator<ObjectType>() {
			@Override
			protected int safeCompare(ObjectType type1, ObjectType type2) {
				return Utils.compare(descriptionHandler.getName(type1), descriptionHandler.getName(type2));
			}
		});
		List<String> tableNames = new ArrayList<>();
		for (ObjectType type : clientTypologies) {
			tableNames.add(type.getTableName());
		}
		return tableNames.toArray(new Object[tableNames.size()]);
	}

	private MoFilter createTableFilter() {
		return (detailMo) -> {
			ManagedObject ruleMo = selectionHandler.getLastSelectedMo(RepRulesType.INSTANCE);
			// With no rule selected nothing is shown; ids are compared with intValue, so a detail
			// with REP_RULE_ID 7 shows for rule ID 7 even when the Integer objects differ.
			return ruleMo != null && detailMo.get(RepRulesDetailsType.REP_RULE_ID).intValue() == ruleMo.get(RepRulesType.ID).intValue();
		};
	}

	private static ObjectType[] getTypologyObjectTypes() {
		// A set keeps a type only once when a client typology or its language type matches one of
		// the fixed types.
		Set<ObjectType> objectTypes = new HashSet<>();
		objectTypes.add(TLanguageType.INSTANCE);
		objectTypes.add(TLanguageLgType.INSTANCE);
		objectTypes.add(TReportTypeType.INSTANCE);
		objectTypes.add(TReportTypeLgType.INSTANCE);
		Collection<ObjectType> clientTypologies = BrabetorTypesRepository.get().getClientTypologies();
		objectTypes.addAll(clientTypologies);
		for (ObjectType type : clientTypologies) {
			// A language type is added only when the typology has one; null is skipped.
			ObjectType lg = TypeStringifiers.getLgType(type);
			if (lg != null) {
				objectTypes.add(lg);
			}
		}
		return objectTypes.toArray(new ObjectType[objectTypes.size()]);
	}

}
