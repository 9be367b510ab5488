/*
 * Adds a row action that opens a modal dialog showing import statistics and audit details for one
 * DI session. process calls loadData first, which stores the duplicated and aggregated line counts
 * in two fields and builds one MoSet. That MoSet holds the session's stat rows, the matching audit
 * rows, the audited entities and the naming data for linked key targets. Selecting a stat row in
 * the top table calls refreshBottomTable, which rebuilds the bottom panel with an audit table and
 * its filter panel, all reading from that same MoSet. The two nested stringifiers render the
 * entity id, entity name and field name columns of that audit table.
 */
package com.brabetor.client.di.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.di.audit.DIAuditType;
import com.brabetor.metamodel.di.audit.DISessionStatType;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.functions.rate.AuditYieldCurvePointType;
import com.brabetor.metamodel.instrument.InstrumentTypogenType;
import com.brabetor.metamodel.instrument.audit.InstrumentTypogenAuditType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Action column behaviour for session rows: every row gets the preview icon, and clicking it runs
 * process with that session.
 */
class ViewStatsAction implements ActionConverter {
	
	private final ImageIcon previewImageIcon = IconsResource.getImageIcon("preview.icon");
	
	private final MoDescriptionHandler descriptionHandler;
	private final DIDashboardAuditPanel parent;
	/**
	 * Shared by the stats table and the details tables built from it, and it outlives one dialog,
	 * which is why process removes its listener once the dialog closes.
	 */
	private final MoSelectionHandler selectionHandler = new MoSelectionHandler();
	private final MoAccess moAccess;
	private final Dictionary dictionary;
	/**
	 * Both counts are written by loadData and read straight after it in process; they stay null
	 * until the first loadData call.
	 */
	private Integer countOfDoublon;
	private Integer countOfAggregated;
	
	ViewStatsAction(MoDescriptionHandler descriptionHandler, DIDashboardAuditPanel parent, MoAccess moAccess, Dictionary dictionary) {
		this.descriptionHandler = descriptionHandler;
		this.parent = parent;
		this.moAccess = moAccess;
		this.dictionary = dictionary;
	}
	
	@Override
	public void process(final ManagedObject sessionMo) {
		// The owner is the parent's root window cast to Frame, so the parent must sit inside a
		// Frame for this cast to succeed.
		final JDialog dialog = new JDialog((Frame) SwingUtilities.getRoot(parent), ATRResource.getString("audit.session.stats"), true);
		// Must run before the two count fields are built, because it is what sets countOfDoublon
		// and countOfAggregated.
		final MoSet tmpMoSet = loadData(sessionMo);
		final JPanel entityDetailStatsPane = new JPanel(new BorderLayout());
		final JTextField labelCountOfDoublon = new JTextField(countOfDoublon.toString());
		labelCountOfDoublon.setName("doublonField");
		final JTextField labelCountOfAggregated = new JTextField(countOfAggregated.toString());
		labelCountOfAggregated.setName("aggregatedField");
		labelCountOfDoublon.setEditable(false);
		labelCountOfAggregated.setEditable(false);
		final JMoTable entitiesStatsTable = JMoTableBuilder.init(DISessionStatType.INSTANCE, tmpMoSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, true)
				.addColumn(DISessionStatType.DRIM_TABLE)
				.addColumn(DISessionStatType.CREATED_ROW_COUNT)
				.addColumn(DISessionStatType.UPDATED_ROW_COUNT)
				.addColumn(DISessionStatType.PASSED_ROW_COUNT)
				.getTable();
		// The listener captures the bottom pane and the MoSet loaded once, so each selection
		// redraws the details from data already in memory, with no new query.
		final MoSingleSelectionListener statsListener = mo -> refreshBottomTable(mo, entityDetailStatsPane, tmpMoSet);
		selectionHandler.addListener(DISessionStatType.INSTANCE, statsListener);
		final JPanel entitiesStatsPanel = GUIGridPanelBuilder.init()
				.add(ATRResource.getString("audit.session.Doubles"), labelCountOfDoublon).newRow()
				.add(ATRResource.getString("audit.session.Aggregated"), labelCountOfAggregated).newRow()
				.add(new JScrollPane(entitiesStatsTable), 2, true)
				.getPanel();

		entitiesStatsPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("audit.session.stats")));
		entityDetailStatsPane.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("audit.details")));

		// The divider at 160 pixels gives the counts and stats table their starting height, and
		// the details area takes the rest.
		final JSplitPane pane = GUISplitPanelBuilder.initVertical()
				.setBottom(entityDetailStatsPane)
				.setTop(entitiesStatsPanel)
				.setDividerLocation(160)
				.getSplitPane();

		dialog.getContentPane().add(pane, BorderLayout.CENTER);
		dialog.setModal(true);
		dialog.pack();
		// Called after pack, so the fixed 600 by 500 size replaces the packed size.
		dialog.setSize(600, 500);
		GUIUtils.centerWindow(dialog);
		// Blocks here until the user closes the modal dialog.
		dialog.setVisible(true);
		// The dialog is modal, so this runs once it has been closed.
		selectionHandler.removeListener(DISessionStatType.INSTANCE, statsListener);
	}
	
	private MoSet loadData(final ManagedObject sessionMo) {
		// The session's id scopes every query below; its stream and accepted line count feed the
		// placeholder row.
		final Integer sessionId = sessionMo.get(DISessionType.ID);

		final String stream = sessionMo.get(DISessionType.STREAM);

		final Integer totalRows = sessionMo.get(DISessionType.LINES_ACCEPTED);
		final MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale());

		// Counts audit lines of this session that carry a duplicated line id, grouped by session
		// id. Because the filter fixes a single session, only the first group is read.
		final AggregateQuery.AggregateValue<Integer>[] count = moAccess.getCount(
				DIAuditType.INSTANCE,
				Constraints.and(
						Constraints.equal(DIAuditType.SESSION_ID, sessionId),
						Constraints.isNotNull(DIAuditType.DUPLICATED_LINE_ID)
				),
				DIAuditType.SESSION_ID
		);

		// A null or empty result means no such lines, so the count shows 0.
		if ((count == null) || (count.length == 0)) {
			countOfDoublon = 0;
		} else {
			countOfDoublon = count[0].getValue();
		}

		// Same grouped count as above, but for lines that carry an aggregation line id.
		final AggregateQuery.AggregateValue<Integer>[] countAggregated = moAccess.getCount(
				DIAuditType.INSTANCE,
				Constraints.and(
						Constraints.equal(DIAuditType.SESSION_ID, sessionId),
						Constraints.isNotNull(DIAuditType.AGGREGATION_LINE_ID)
				),
				DIAuditType.SESSION_ID
		);

		if ((countAggregated == null) || (countAggregated.length == 0)) {
			countOfAggregated = 0;
		} else {
			countOfAggregated = countAggregated[0].getValue();
		}

		final List<ManagedObject> stats = moAccess.startQuery(DISessionStatType.INSTANCE, Constraints.equal(DISessionStatType.SESSION_ID, sessionId))
				.selectAll()
				.execute();

		// The stream's main table is kept in the stats even when nothing changed in it, and it
		// names the placeholder row.
		final String mainTable = dictionary.getStream(stream).getMainDrimType().getTableName();

		// With no stat rows stored, one unsaved row is made for the main table, counting every
		// accepted line as passed. For example, 120 accepted lines give created 0, updated 0 and
		// passed 120.
		if (stats.isEmpty()) {
			final ManagedObject mo = ManagedObjectBuilder.init(DISessionStatType.INSTANCE)
					.set(DISessionStatType.CREATED_ROW_COUNT, 0)
					.set(DISessionStatType.UPDATED_ROW_COUNT, 0)
					.set(DISessionStatType.PASSED_ROW_COUNT, totalRows)
					.set(DISessionStatType.DRIM_TABLE, mainTable)
					.getMo();
			moSetBuilder.add(mo);
		}
		for (ManagedObject sessionStatMo : stats) {
			final Integer createdCount = sessionStatMo.get(DISessionStatType.CREATED_ROW_COUNT);
			final Integer updatedCount = sessionStatMo.get(DISessionStatType.UPDATED_ROW_COUNT);
			final String drimTable = sessionStatMo.get(DISessionStatType.DRIM_TABLE);
			// The main table's row is always kept. Any other table is shown only when it created
			// or updated at least one row, so a table with 0 created and 0 updated is left out.
			if (mainTable.equals(drimTable) || IntegerUtils.getInt(createdCount) != 0 || IntegerUtils.getInt(updatedCount) != 0) {
				moSetBuilder.add(sessionStatMo);
			}
		}

		// Holds the audit types already loaded, so tables that share one audit type query it only
		// once.
		final Set<ObjectType> auditObjectTypes = new HashSet<>();
		for (ManagedObject mo : stats) {
			// Tables where nothing was created or updated have no audit rows to load.
			if (IntegerUtils.equals(mo.get(DISessionStatType.CREATED_ROW_COUNT), Integer.valueOf(0)) && IntegerUtils.equals(mo.get(DISessionStatType.UPDATED_ROW_COUNT), Integer.valueOf(0))) {
				continue;
			}
			final String tableName = mo.get(DISessionStatType.DRIM_TABLE);
			final ObjectType objectTypeFromTable = BrabetorTypesRepository.get().getObjectTypeFromTable(tableName);
			final AuditInfo auditInfo = AuditUtils.getAuditInfo(objectTypeFromTable);
			// Tables whose type has no audit info are left out of the details data.
			if (auditInfo == null) {
				continue;
			}
			final ObjectType auditObjectType = auditInfo.getAuditId().getObjectType();
			if (auditObjectTypes.contains(auditObjectType)) {
				continue;
			}
			// The type is recorded before the session field check, so a type without a session
			// field is skipped for the whole loop, not retried.
			auditObjectTypes.add(auditObjectType);

			final Field sessionIdField = auditInfo.getSessionIdField();
			if (sessionIdField == null) {
				continue;
			}
			// The audit rows of this session, which the details table lists.
			moSetBuilder.addAll(moAccess.startQuery(auditObjectType, Constraints.equal(sessionIdField, sessionId)).selectAll().execute());

			// The audited entities themselves, restricted by the audit constraints for this stream
			// and session. AuditedFieldStringifier later finds them in the MoSet by key to print
			// their names.
			moSetBuilder.addAll(moAccess.startQuery(objectTypeFromTable,
					Constraints.and(auditInfo.getAuditedEntityConstraints(objectTypeFromTable, stream),
							Constraints.equal(sessionIdField, sessionId))).selectAll().execute());

			// For entities with a composite key, each key field that links to another type has its
			// target loaded. Only the naming field is selected, just enough to print target names.
			if (objectTypeFromTable.getKeyFields().size() > 1) {
				final List<Field> keyMapping = auditInfo.getKeyMapping();
				for (Field keyField : keyMapping) {
					if (keyField instanceof LinkField) {
						final ObjectType targetObjectType = ((LinkField) keyField).getTargetType();
						final StringField targetNamingField = TypeStringifiers.getNamingField(targetObjectType);


						moSetBuilder.addAll(moAccess.startQuery(targetObjectType, Constraints.and(Constraints.equal(targetObjectType.getIdField(), keyField), Constraints.equal(sessionIdField, sessionId)))
								.select(targetNamingField)
								.execute());
					}
				}
			}
		}

		return moSetBuilder.getMoSet();

	}
	
	private void refreshBottomTable(final ManagedObject mo, final JPanel entityDetailStatsPanel, final MoSet tempMoSet) {
		// The previous details are cleared on every selection change. A null selection, an unknown
		// table or a type without audit info leaves the panel empty.
		entityDetailStatsPanel.removeAll();
		entityDetailStatsPanel.repaint();
		if (mo != null) {
			final String tableName = mo.get(DISessionStatType.DRIM_TABLE);

			final ObjectType modifiedObjectType = BrabetorTypesRepository.get().getObjectTypeFromTable(tableName);

			if (modifiedObjectType != null){

				final AuditInfo auditInfo = AuditUtils.getAuditInfo(modifiedObjectType);
				if (auditInfo != null){
					// Lists rows of the audit type from the shared MoSet. The first two columns
					// render the entity id and entity name through AuditedFieldStringifier.
					// sortOnNextColumn makes the modification date column, added right after it,
					// the sort column.
					final JMoTableBuilder detailsTableBuilder = JMoTableBuilder.init(auditInfo.getAuditId().getObjectType(), tempMoSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, true)
							.addColumn(ATRResource.getString("entityId"),
									new AuditedFieldStringifier(modifiedObjectType, tempMoSet, true))
							.addColumn(descriptionHandler.getName(modifiedObjectType),
									new AuditedFieldStringifier(modifiedObjectType, tempMoSet, false))
							.sortOnNextColumn()
							.addColumn(auditInfo.getModifDate())
							.addColumn(descriptionHandler.getName(auditInfo.getFieldName()),
									new FieldNameStringifier(auditInfo))
							.addColumn(auditInfo.getOldValue())
							.addColumn(auditInfo.getNewValue());

					// A separate handler for the filter combos, so picking a filter value does not
					// reach the top table's listener.
					final MoSelectionHandler filterSelectionHandler = new MoSelectionHandler();

					// Must run before getTable, since it may set the builder's filter.
					final MoFieldFilter filter = initFilter(auditInfo, modifiedObjectType, detailsTableBuilder, filterSelectionHandler);

					final JMoTable detailsTable = detailsTableBuilder.getTable();

					final JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(detailsTable);
					// The Excel export draws on the same MoSet as the table.
					ExcelSupportBuilder.addExcelSupportToJMo(detailsTable, popupMenu, tempMoSet);
					detailsTable.setPopupMenu(popupMenu);

					entityDetailStatsPanel.add(createFilterPanel(tempMoSet, filterSelectionHandler, auditInfo, modifiedObjectType, filter), BorderLayout.NORTH);
					entityDetailStatsPanel.add(new JScrollPane(detailsTable), BorderLayout.CENTER);
					// Needed because components were added to an already displayed panel after
					// removeAll.
					entityDetailStatsPanel.revalidate();

					// Any selection in either filter combo refreshes the details table, which
					// makes the filter read the new selections again.
					final MoSingleSelectionListener filterListener = mo1 -> detailsTable.refresh();

					filterSelectionHandler.addListener(modifiedObjectType, filterListener);
					filterSelectionHandler.addListener(auditInfo.getAuditId().getObjectType(), filterListener);}
			}
		}
	}
	
	private MoFieldFilter initFilter(final AuditInfo auditInfo, final ObjectType modifiedObjectType, final JMoTableBuilder detailsTableBuilder, final MoSelectionHandler filterSelectionHandler) {
		// filter table from selection
		final MoFilter auditfilter = auditMo -> {
			// Only plain AuditType rows are narrowed by the filter combos; audit rows of any other
			// type always pass.
			if (!auditMo.getObjectType().equals(AuditType.INSTANCE)) {
				return true;
			}

			// on entity
			final ManagedObject selectedEntityMo = filterSelectionHandler.getLastSelectedMo(modifiedObjectType);
			// When an entity is selected, only audit rows whose ENTITY_ID equals that entity's id
			// value are kept.
			if (selectedEntityMo != null) {
				final Object id = selectedEntityMo.get(modifiedObjectType.getIdField());
				final Integer entityId = auditMo.get(AuditType.ENTITY_ID);
				if (!id.equals(entityId)) {
					return false;
				}
			}

			// on field
			final ManagedObject selectedAuditFieldMo = filterSelectionHandler.getLastSelectedMo(auditMo.getObjectType());
			// When a field is selected, a row is kept only if its field name matches; two null
			// names also count as a match.
			if (selectedAuditFieldMo != null) {
				final String selectedFieldName = selectedAuditFieldMo.get(auditInfo.getFieldName());
				final String name = auditMo.get(auditInfo.getFieldName());
				return Objects.equals(selectedFieldName, name);
			}

			return true;
		};

		// contextual filter for details table
		MoFieldFilter entityTypeFilter = null;
		// Both filters are set only when the audit key has a link to the entity type table and the
		// modified type maps to an entity type id. Otherwise the builder gets no filter at all, so
		// the selection filter is not set either, and null is returned.
		final Field entityTypeField = getAuditEntityTypeField(auditInfo);
		final Integer entityTypeId = TEntityTypeType.getEntityTypeFromObjectType(modifiedObjectType);
		if ((entityTypeField != null) && (entityTypeId != null)) {
			entityTypeFilter = new MoFieldFilter(entityTypeField, entityTypeId);
			detailsTableBuilder.setFilter(new AndFilter(auditfilter, entityTypeFilter));
		}
		return entityTypeFilter;
	}
	
	private JPanel createFilterPanel(final MoSet tempMoSet, final MoSelectionHandler filterSelectionHandler, final AuditInfo auditInfo, final ObjectType modifiedObjectType, final MoFilter tableFilter) {
		final JMoEditorFactory editorFactory = new JMoEditorFactory(tempMoSet, filterSelectionHandler, descriptionHandler, false);

		// create new filter
		final StringField nameField = auditInfo.getFieldName();

		// filter entity
		JComponent entitySelectionFilter;

		// filter field
		final MoFilter filter;
		// The field combo offers each field name once. When an entity type filter exists, it
		// offers only names from rows of that entity type.
		if (tableFilter != null) {
			filter = new AndFilter(tableFilter, new DistinctFieldMoFilter(nameField));
		} else {
			filter = new DistinctFieldMoFilter(nameField);
		}

		// but as value, we want field
		final JMoComboBox fieldSelectionFilter = editorFactory.getSelectionComboBox(nameField, filter, true, mo -> {
		    if (mo != null) {
		        filterSelectionHandler.select(mo);
		    } else {
		        filterSelectionHandler.clearSelection(auditInfo.getAuditId().getObjectType());
		    }
		    }, new FieldNameStringifier(auditInfo), new MoComparableProviderImpl(nameField));
		final StringField namingField = TypeStringifiers.getNamingField(modifiedObjectType);
		final JPanel statFilterPanel;
		// An entity combo is added only when the modified type has a naming field. It is built by
		// the same editor factory, which was created with filterSelectionHandler.
		if (namingField != null) {
		    entitySelectionFilter = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(namingField));
		    statFilterPanel = GUIGridPanelBuilder.init()
		            .add(descriptionHandler.getName(modifiedObjectType), entitySelectionFilter)
		            .add(descriptionHandler.getName(auditInfo.getFieldName()), fieldSelectionFilter)
		            .getFilledPanel();
		} else {
		    statFilterPanel = GUIGridPanelBuilder.init()
		            .add(descriptionHandler.getName(auditInfo.getFieldName()), fieldSelectionFilter)
		            .getFilledPanel();
		}
		return statFilterPanel;
	}
	
	/**
	 * Returns the first key mapping field that links to the entity type table, or null when there
	 * is none.
	 */
	private Field getAuditEntityTypeField(final AuditInfo auditInfo) {
        final List<Field> keyMapping = auditInfo.getKeyMapping();
        for (Field field : keyMapping) {
            if (field instanceof LinkField && ((LinkField) field).getTargetType().equals(TEntityTypeType.INSTANCE)) {
                return field;
            }
        }
        return null;
    }
	
	/**
	 * One instance feeds the id column (stringifyId true) and another the name column (false), and
	 * the rendering depends on the audit row's type.
	 */
	private static class AuditedFieldStringifier implements MoStringifier {
		private final ObjectType modifiedObjectType;
		private final MoSet tempMoSet;
		private final boolean stringifyId;
	
		private AuditedFieldStringifier(final ObjectType modifiedObjectType, final MoSet tempMoSet, final boolean stringifyId) {
			this.modifiedObjectType = modifiedObjectType;
			this.tempMoSet = tempMoSet;
			this.stringifyId = stringifyId;
		}
	
		@Override
		public String toString(final ManagedObject auditMo, final ReadOnlyMoSet moSet) {
			// Instrument typogen audits have a three-part key. The id column prints them as, for
			// example, [12] - [3] - [7] for instrument 12, typogen type 3 and source 7. The name
			// column looks up the matching instrument typogen in the set and stringifies it.
			if (auditMo.getObjectType().equals(InstrumentTypogenAuditType.INSTANCE)) {
				final Integer instrId = auditMo.get(InstrumentTypogenAuditType.INSTR_ID);
				final Integer typogenTypeId = auditMo.get(InstrumentTypogenAuditType.TYPOGEN_TYPE_ID);
				final Integer sourceId = auditMo.get(InstrumentTypogenAuditType.SOURCE_ID);
				final Key instrTypogenKey = KeyBuilder.init(InstrumentTypogenType.INSTANCE)
						.set(InstrumentTypogenType.INSTR_ID, instrId)
						.set(InstrumentTypogenType.TYPOGEN_TYPE_ID, typogenTypeId)
						.set(InstrumentTypogenType.SOURCE_ID, sourceId)
						.getKey();
				final ManagedObject mo = moSet.findMo(instrTypogenKey);
				if (stringifyId) {
					return new StringBuilder("[").append(instrId)
							.append("] - [").append(typogenTypeId)
							.append("] - [").append(sourceId)
							.append("]").toString();
				} else {
					return TypeStringifiers.getStringifier(InstrumentTypogenType.INSTANCE).toString(mo, moSet);
				}
			} else if (auditMo.getObjectType().equals(AuditYieldCurvePointType.INSTANCE)) {
				// Yield curve point audits print the same text in both columns.
				return TypeStringifiers.getStringifier(AuditYieldCurvePointType.INSTANCE).toString(auditMo, moSet);
			} else if (auditMo.getObjectType().equals(AuditLinkedType.INSTANCE)) {
				// Linked audits show the entity id in the id column and the entity type's name in
				// the name column.
				if (stringifyId) {
					return auditMo.get(AuditLinkedType.ENTITY_ID).toString();
				} else {
					final ManagedObject entityTypeMo = MoLinkUtils.findTargetMo(auditMo, AuditLinkedType.ENTITY_TYPE_ID, moSet);
					return TypeStringifiers.getStringifier(TEntityTypeType.INSTANCE).toString(entityTypeMo, moSet);
				}
			} else if (auditMo.getObjectType().equals(AuditType.INSTANCE)) {
				final Integer entityId = auditMo.get(AuditType.ENTITY_ID);
				if (stringifyId) {
					return entityId.toString();
				} else {
					// The entity is looked up by its single key in the set loaded by loadData. An
					// entity that was not loaded prints as an empty string.
					final ManagedObject mo = moSet.findMo(KeyBuilder.createSingle(modifiedObjectType, entityId));
					if (mo == null) {
						return "";
					}
					final MoStringifier stringifier = TypeStringifiers.getStringifier(modifiedObjectType);
					return stringifier.toString(mo, tempMoSet);
				}
	
			} else {
				// Any other audit type prints an empty string in both columns.
				return "";
			}
		}
	}
	
	/**
	 * Renders the audited field name column and the field filter combo entries.
	 */
	private static class FieldNameStringifier implements MoStringifier {
		private final AuditInfo auditInfo;
		private final MoStringifier stringifier;
	
		private FieldNameStringifier(final AuditInfo auditInfo) {
			this.auditInfo = auditInfo;
			this.stringifier = FieldStringifiers.getStringifier(auditInfo.getFieldName());
		}
	
		@Override
		public String toString(ManagedObject mo, final ReadOnlyMoSet moSet) {
			if (mo == null) {
				return null;
			}
			final String fieldName = mo.get(auditInfo.getFieldName());
			// An empty field name marks an audit row for a creation, shown with the creation label
			// rather than a field name.
			if (StringUtils.isEmptyString(fieldName)) {
				return ATRResource.getString("creation");
			} else {
				return stringifier.toString(mo, moSet);
			}
		}
	}
	
	/**
	 * Every session row offers the action, always enabled and visible.
	 */
	@Override
	public boolean hasAction(final ManagedObject mo) {
		return true;
	}

	@Override
	public boolean isEnabled(final ManagedObject mo) {
		return true;
	}

	@Override
	public boolean isVisible(final ManagedObject mo) {
		return true;
	}

	@Override
	public String getToolTip(final ManagedObject mo) {
		// The tooltip reuses the dialog's title text.
		return ATRResource.getString("audit.session.stats");
	}

	@Override
	public ImageIcon toIcon(final ManagedObject mo) {
		return previewImageIcon;
	}

	@Override
	public MoStringifier getStringifier() {
		return MoStringifier.NULL;
	}
}
