/*
 * Shows the audit rows of historic characteristics in a Swing table, filtered by a characteristic
 * picked in a combo box above it. At construction the panel reads every audit row in the shared
 * MoSet. It builds one in-memory GraphicalCharacName object for each distinct pair of charac id
 * and typogen type id, then builds the table and the filter panel. The combo, the table filter and
 * a listener all use the same selection handler. When a GraphicalCharacName is selected there, the
 * table is refreshed, and its filter keeps only the audit rows whose two ids match that name.
 */
package com.brabetor.attrib.client.panels.portfolio.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.ids.IdCreator;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.gips.GipsHistoricCharacAuditType;
import com.brabetor.metamodel.gips.GipsHistoricCharacType;
import com.brabetor.metamodel.gips.GipsHistoricalDefinition;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TGipsHistoricCharacTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;

/**
*		VERSIONS AUDIT PANEL MANAGEMENT
*		Groups all the audit table components.
**/
class VersionAuditTablePanel extends JPanel {
	
	/**
	 * In-memory object type that gives each audited pair of charac id and typogen type id a
	 * display name. CHARAC_NAME is its naming field, so it is the text shown for these objects,
	 * for example in the combo.
	 */
	static class GraphicalCharacNameType {

		private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GraphicalCharacName").setTableName("GRAPHICAL_CHARAC_NAME");
		static final ObjectType INSTANCE = builder.getObjectType();
		static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
		static final StringField CHARAC_NAME = FieldFactory.init(builder, "characName", "CHARAC_NAME").asString(255);
		static final LinkField CHARAC_ID = FieldFactory.init(builder, "characId", "CHARAC_ID").setNullAllowed(false)
		    .setDefaultValue(null).asSoftLink(TGipsHistoricCharacTypeType.INSTANCE);
		static final LinkField TYPOGEN_TYPE_ID = FieldFactory.init(builder, "typogenTypeId", "TYPOGEN_TYPE_ID").setNullAllowed(false)
		    .setDefaultValue(null).asLink(TTypogenTypeType.INSTANCE);

		static {
			// ID is the only key; its values come from the panel's idCreator rather than from
			// stored rows.
			builder.addKey(ID);
			TypeStringifiers.setNamingField(builder, CHARAC_NAME);
		}
	}

	/** Used for the graphical charac name creation */
	private final IdCreator idCreator = new IdCreator();
	/**
	 * Shared by the table, the combo and the selection listener, so a selection made in one is
	 * read by the others.
	 */
	@SuppressWarnings("rawtypes")
	private final MoSelectionHandler selectionHandler;
	/**
	 * Holds both the audit rows and the GraphicalCharacName objects this panel creates.
	 */
	private final MoSet moSet;
	private final MoAccess moAccess;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Set only in createVersionsFilterAuditPanel, so it is null until createLayout has run;
	 * initialiseSelection and the clear button both depend on it.
	 */
	private JMoFilterableCombo characCombo;

	VersionAuditTablePanel(MoSelectionHandler selectionHandler, MoSet moSet, MoAccess moAccess) {
		this.selectionHandler = selectionHandler;
		this.moSet = moSet;
		this.moAccess = moAccess;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		// This order is needed: the GraphicalCharacName objects must be in moSet before
		// createLayout builds the combo that lists them.
		createGraphicalVersionCharacNameMos();
		createLayout();
	}

	/**
	*		Initialize the selected charac.
	*		@param characId the selected charac id.
	*		@param typogenTypeId the selected typogen type id.
	**/
	public void initialiseSelection(final Integer characId, final Integer typogenTypeId) {
		// Picks the names matching the given ids; if several match, only the first one returned is
		// selected.
		List<ManagedObject> characNameMos = moSet.getAll(GraphicalCharacNameType.INSTANCE, new MoFilter() {
			public boolean accept(ManagedObject characNameMo) {
				if (characNameMo == null) {
					return false;
				}
				if (Utils.equals(characNameMo.get(GraphicalCharacNameType.CHARAC_ID), characId)) {
					// For a charac accepted by isIllimitedCharac, the typogen type must match too;
					// for any other charac a matching charac id is enough. Example: with names
					// (7,3) and (7,5) and a call (7,3), an illimited charac matches only (7,3),
					// while any other charac matches both.
					if (GipsHistoricalDefinition.isIllimitedCharac(characId)) {
						return Utils.equals(characNameMo.get(GraphicalCharacNameType.TYPOGEN_TYPE_ID), typogenTypeId);
					} else return true;
				} else return false;
			}
		});
		// When nothing matches, the current combo selection is left unchanged.
		if (!characNameMos.isEmpty()) {
			characCombo.setSelectedItem(characNameMos.get(0));
		}
	}
	
	/** Creates the layout of the graphical definition versions panel. */
	private void createLayout() {
		final JMoTable versionsAuditTable = createVersionsAuditTable();
		JPanel versionsFilterAuditPanel = createVersionsFilterAuditPanel(versionsAuditTable);
		setLayout(new BorderLayout());
		add(new JScrollPane(versionsAuditTable), BorderLayout.CENTER);
		add(versionsFilterAuditPanel, BorderLayout.NORTH);
	}
	
	/**
	*		Creates the audit table of the versions.
	*		@return the audit table.
	**/
	@SuppressWarnings("rawtypes")
	private JMoTable createVersionsAuditTable() {
		JMoTableBuilder builder = JMoTableBuilder.init(GipsHistoricCharacAuditType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, false);
		// The table is sorted on MODIF_DATE, the column added right after sortOnNextColumn.
		builder
		    .addColumn(GipsHistoricCharacAuditType.ID)
		    .addColumn(GipsHistoricCharacAuditType.FIELD_NAME)
		    .addColumn(GipsHistoricCharacAuditType.OLD_VALUE)
		    .addColumn(GipsHistoricCharacAuditType.NEW_VALUE)
		    .sortOnNextColumn()
		    .addColumn(GipsHistoricCharacAuditType.MODIF_DATE)
		    .addColumn(GipsHistoricCharacAuditType.TECH_USER_ID);
		// Called after the fixed columns, so the optional comment column is always the last one.
		this.addCommentColumnIfNeeded(builder);
		JMoTable versionsAuditTable = builder.setFilter(new MoFilter() {
			public boolean accept(ManagedObject auditMo) {
				// The filter reads the handler's last selected name each time it runs, which is
				// why the listener in createVersionsFilterAuditPanel only has to refresh the
				// table.
				ManagedObject graphicalCharacNameMo = selectionHandler.getLastSelectedMo(GraphicalCharacNameType.INSTANCE);
				// When no name has been selected, every audit row is shown; otherwise both the
				// charac id and the typogen type id must match.
				if (auditMo != null && graphicalCharacNameMo != null) {
					Integer auditCharacId = auditMo.get(GipsHistoricCharacAuditType.CHARAC_ID);
					Integer auditTypogenId = auditMo.get(GipsHistoricCharacAuditType.TYPOGEN_TYPE_ID);
					Integer graphicalCharacId = graphicalCharacNameMo.get(GraphicalCharacNameType.CHARAC_ID);
					Integer graphicalTypogenId = graphicalCharacNameMo.get(GraphicalCharacNameType.TYPOGEN_TYPE_ID);
					return Utils.equals(auditCharacId, graphicalCharacId) && Utils.equals(auditTypogenId, graphicalTypogenId);
				} else return true;
			}
		}).getTable();
		// Column 0 is the ID column, kept narrow at 50 to 60 pixels.
		TableColumn column = versionsAuditTable.getColumnModel().getColumn(0);
		column.setMinWidth(50);
		column.setMaxWidth(60);
		versionsAuditTable.setName("versionsAuditTable");
		return versionsAuditTable;
	}
	
	/**
	*		Adds a stringifier column for the audit comment if needed.
	*		@param builder the JMoTableBuilder to add the stringifier to.
	**/
	private void addCommentColumnIfNeeded(JMoTableBuilder builder) {
		// The comment column exists only when moAccess reports audit comments; it cannot be added
		// after the table is built.
		if (moAccess.isWithAuditComment()) {
			/* Comment name stringifier. */
			builder.addColumn(ATRResource.getString("columnName.Comment"), new MoStringifier() {
				public String toString(ManagedObject auditMo, ReadOnlyMoSet moSet) {
					// The audit metadata is taken from GipsHistoricCharacType, and it gives the
					// fields used for both the comment association and the comment lookups.
					AuditInfo auditInfo = AuditUtils.getAuditInfo(GipsHistoricCharacType.INSTANCE);
					/* Search for the audit id. */
					Object auditId = auditMo.get(auditInfo.getAuditId());
					/* Search for the comment association of the audit. */
					ObjectType auditCommentAssocType = auditInfo.getAuditCommentAssocInfo().getCommentIdField().getObjectType();
					// Association rows must match both this row's audit id and the audit type id,
					// so that links belonging to other audited types are skipped.
					MoList auditAssocMos = moSet.getAll(auditCommentAssocType, new AndFilter(new MoFieldFilter(auditInfo.getAuditCommentAssocInfo().getAuditIdField(), auditId),
					        new MoFieldFilter(auditInfo.getAuditCommentAssocInfo().getAuditTypeIdField(), auditInfo.getAuditTypeId())));
					/*
					 * If an association is found, then search for the comment and put it's comment field in the column field.
					 */
					if (auditAssocMos.isNotEmpty()) {
						// Only the first association found is used, even if there are several.
						Integer commentId = auditAssocMos.get(0).get(auditInfo.getAuditCommentAssocInfo().getCommentIdField());
						ManagedObject commentMo = moSet
						        .findMo(KeyBuilder.createSingle(auditInfo.getAuditCommentInfo().getIdField().getObjectType(), commentId));
						// Covers a null comment id in the association, and a comment object that
						// is not loaded in moSet.
						if (commentId != null && commentMo != null) {
							return commentMo.get(auditInfo.getAuditCommentInfo().getCommentField());
						}
					}
					// An empty cell is shown when no association or comment is found.
					return "";
				}
			});
		}
	}
	
	/**
	*		Creates the panel with filter for the versions panels.
	*		@param versionsAuditTable the audit table of the panel.
	*		@return the created panel.
	**/
	private JPanel createVersionsFilterAuditPanel(final JMoTable versionsAuditTable) {
		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		// The combo lists the GraphicalCharacName objects by their CHARAC_NAME.
		characCombo = editorFactory.getFilterableComboBox(
				JMoFilterableComboBuilder.initWith(GraphicalCharacNameType.CHARAC_NAME).withName("characCombo"));
		// A refresh is enough, because the table filter reads the selected name again each time it
		// runs.
		selectionHandler.addListener(GraphicalCharacNameType.INSTANCE, new MoSingleSelectionListener() {
			public void moSelected(ManagedObject characMo) {
				versionsAuditTable.refresh();
			}
		});
		// The label uses the display name of the audit FIELD_NAME field, since the combo names
		// come from the FieldNameStringifier.
		JPanel versionsFilterAuditPanel = GUIGridPanelBuilder.init().add(new JLabel(descriptionHandler.getName(GipsHistoricCharacAuditType.FIELD_NAME))).add(characCombo)
				.add(createClearButton()).insertGlue().insertBlank().getFilledPanel();
		versionsFilterAuditPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Filter")));
		return versionsFilterAuditPanel;
	}
	
	/**
	*		Creates the clear button for the filterable combo
	*		composed with the table filter column.
	*		@return the clear button.
	**/
	private JButton createClearButton() {
		JButton clearBtn = new JButton(ATRResource.getString("Clear"), IconsResource.getImageIcon("clear.icon"));
		clearBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clears only the combo; the table shows all rows only if the handler's last
				// selected name then becomes null.
				characCombo.clearSelection();
			}
		});
		clearBtn.setToolTipText(ATRResource.getString("clear.selected.charac"));
		clearBtn.setName("clearBtn");
		return clearBtn;
	}
	
	/**
	*		Creates the graphical charac name mos corresponding to an historic charac audit that exists.
	**/
	private void createGraphicalVersionCharacNameMos() {
		List<ManagedObject> graphicalMos = new ArrayList<ManagedObject>();
		// FieldNameStringifier(false) builds each display name from the first audit row seen for
		// its pair.
		MoStringifier stringifier = new GipsHistoricCharacAuditType.FieldNameStringifier(false);
		// Pairs that already have a name, so each pair gets one object however many audit rows
		// share it.
		List<KeyPair<Integer, Integer>> createdKeys = new ArrayList<KeyPair<Integer, Integer>>();
		List<ManagedObject> historicCharacAuditMos = moSet.getAll(GipsHistoricCharacAuditType.INSTANCE);
		for (ManagedObject historicCharacAuditMo : historicCharacAuditMos) {
			Integer characId = historicCharacAuditMo.get(GipsHistoricCharacAuditType.CHARAC_ID);
			Integer typogenTypeId = historicCharacAuditMo.get(GipsHistoricCharacAuditType.TYPOGEN_TYPE_ID);
			KeyPair<Integer, Integer> key = new KeyPair<Integer, Integer>(characId, typogenTypeId);
			// Dedup depends on KeyPair equality. Example: audit rows with pairs (7,3), (7,3) and
			// (7,5) give two names, built from the first and third rows.
			if (createdKeys.contains(key)) continue;
			createdKeys.add(key);
			// Each name gets a fresh id from idCreator, so ids stay unique within this panel.
			ManagedObject graphicMo = ManagedObjectBuilder.init(GraphicalCharacNameType.INSTANCE).set(GraphicalCharacNameType.ID, idCreator.nextId())
			    .set(GraphicalCharacNameType.CHARAC_NAME, stringifier.toString(historicCharacAuditMo, moSet))
			    .set(GraphicalCharacNameType.CHARAC_ID, characId).set(GraphicalCharacNameType.TYPOGEN_TYPE_ID, typogenTypeId).getMo();
			graphicalMos.add(graphicMo);
		}
		// Puts the built names into moSet under GraphicalCharacNameType; an empty audit set gives
		// an empty list and so an empty combo.
		moSet.reset(new ObjectType[]{GraphicalCharacNameType.INSTANCE}, graphicalMos);
	}
}
