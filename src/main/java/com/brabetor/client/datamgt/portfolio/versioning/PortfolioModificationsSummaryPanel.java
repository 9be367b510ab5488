/*
 * Shows pending changes to a portfolio's historic characteristic records as rows of an in-memory
 * table, and writes the rows that carry a date back into the shared MoSet. Each incoming record
 * becomes one GraphicalPtfDelta row with its characteristic label, old and new value, editable
 * date and comment. DeltaContainer links each row to its source record and holds a warning flag. A
 * listener on the row date recomputes the old value and that flag. The date combo pushes one date
 * into every row. apply() then creates the dated record, takes values from the first older version
 * ending on or after that date, and deletes all such versions.
 */
package com.brabetor.client.datamgt.portfolio.versioning;

import static com.brabetor.client.datamgt.portfolio.versioning.PortfolioModificationsSummaryPanel.GraphicalPtfDeltaType.CHARACTERISTIC;
import static com.brabetor.client.datamgt.portfolio.versioning.PortfolioModificationsSummaryPanel.GraphicalPtfDeltaType.COMMENT;
import static com.brabetor.client.datamgt.portfolio.versioning.PortfolioModificationsSummaryPanel.GraphicalPtfDeltaType.DATE;
import static com.brabetor.client.datamgt.portfolio.versioning.PortfolioModificationsSummaryPanel.GraphicalPtfDeltaType.ID;
import static com.brabetor.client.datamgt.portfolio.versioning.PortfolioModificationsSummaryPanel.GraphicalPtfDeltaType.INSTANCE;
import static com.brabetor.client.datamgt.portfolio.versioning.PortfolioModificationsSummaryPanel.GraphicalPtfDeltaType.NEW_VALUE;
import static com.brabetor.client.datamgt.portfolio.versioning.PortfolioModificationsSummaryPanel.GraphicalPtfDeltaType.OLD_VALUE;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.gips.GipsHistoricCharacType;
import com.brabetor.metamodel.gips.GipsHistoricalDefinition;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.AttrParamUtils;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.PortfolioTypogenType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PortfolioModificationsSummaryPanel extends JPanel {

	/**
	 * Shared set used for lookups while building rows, and the only set that apply() modifies.
	 */
	private final MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Holds only the table rows; table edits change this set, not moSet, until apply() runs.
	 */
	private final MoSet localMoSet;
	private final MoSelectionHandler selectionHandler;
	/**
	 * Initialized at declaration so it already exists when the constructor calls createLocalMoSet,
	 * which registers every row into it.
	 */
	private final DeltaContainer deltaContainer = new DeltaContainer();
	private final boolean timeBoundModifications;

	/**
	 * Assigned in createDatePanel, which runs during construction, so it is non-null once the
	 * constructor returns.
	 */
	private GUIDateComboBox dateCombo;
	/**
	 * Date restored into the combo when the time-bound option is chosen again; defaults to the
	 * construction time.
	 */
	private Date dateForNewDelta = new Date();

	public PortfolioModificationsSummaryPanel(List<ManagedObject> gipsHistoricCharacMos, MoSet moSet, MoAccess moAccess) {
		this.moSet = moSet;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.selectionHandler = new MoSelectionHandler();
		// moSet and descriptionHandler must be set first because building the rows reads both; the
		// rows must exist before createLayout builds the table on them.
		this.localMoSet = createLocalMoSet(gipsHistoricCharacMos);

		String value = AttrParamUtils.getValue(ATTRParamType.MO_DEFAULT_PORTF_VERSIONNING.getParamName(), moSet);
		// A null parameter value also yields true, since equalsIgnoreCase(null) is false; only
		// "disable", in any case, turns time binding off.
		this.timeBoundModifications = !"disable".equalsIgnoreCase(value);

		createLayout();

		localMoSet.addUpdateChangeListener(INSTANCE, new MoUpdateListener() {
			@Override
			public void moUpdated(ManagedObject deltaMo, Field field, Object value) {
				// Only date edits matter; comment edits change nothing shown here.
				if(!DATE.equals(field)) {
					return;
				}

				ManagedObject gipsDeltaMo = deltaContainer.getGipsDeltaMo(deltaMo);
				Date effectiveDate = (Date) value;

				// first case : we received an effective date, check if there is any old versions that will be deleted
				if(effectiveDate != null) {
					// Candidates are every stored record for the same characteristic, typology
					// type and portfolio, in END_DATE order.
					List<ManagedObject> oldGipsDeltaMos = findSortedOldGipsDeltaMos(gipsDeltaMo);

					for(ManagedObject oldGipsDeltaMo : oldGipsDeltaMos) {
						Date endDate = oldGipsDeltaMo.get(GipsHistoricCharacType.END_DATE);
						// The first version in that order ending on or after the new date decides
						// the old value. Example: versions ending 31 Mar and 30 Jun, new date 1
						// Apr: March fails, June matches, so June's value is shown and the warning
						// is set.
						if(DateUtils.isAfterOrEquals(endDate, effectiveDate)) {
							String oldValue = new GipsDeltaMoConverter(oldGipsDeltaMo).getStringifiedValue(moSet, descriptionHandler);
							localMoSet.update(deltaMo.getKey(), GraphicalPtfDeltaType.OLD_VALUE, oldValue);
							deltaContainer.setRequiredDeleteOldVersions(deltaMo, true);
							// Returning here keeps the flag true and skips the fallback below.
							return;
						}
					}
				}

				// second case : there is no effective date or no old versions that will be deleted
				String oldValue = new GipsDeltaMoConverter(gipsDeltaMo).getStringifiedValue(moSet, descriptionHandler);
				localMoSet.update(deltaMo.getKey(), GraphicalPtfDeltaType.OLD_VALUE, oldValue);
				deltaContainer.setRequiredDeleteOldVersions(deltaMo, false);
			}
		});
	}

	private MoSet createLocalMoSet(List<ManagedObject> gipsHistoricCharacMos) {
		MoSetBuilder moSetBuilder = MoSetBuilder.init(moSet.getCurrentLocale());
		int idCounter = 1;

		// Records whose characteristic has no versionable field are skipped without using an ID.
		// Three records with the second skipped give IDs 1 and 2.
		for(ManagedObject gipsHistoricCharacMo : gipsHistoricCharacMos) {
			GipsDeltaMoConverter gipsDeltaMoConverter = new GipsDeltaMoConverter(gipsHistoricCharacMo);
			Field versionnableField = gipsDeltaMoConverter.getVersionnableField();
			if(versionnableField == null)
				continue;

			// The row starts with the record's END_DATE and DISCLOSURE, and its old value comes
			// from the record itself, so the warning flag stays false until a date update.
			ManagedObject deltaMo = ManagedObjectBuilder.init(INSTANCE)
				.set(ID, idCounter++)
				.set(CHARACTERISTIC, FreeTypoVersionUtils.getCharacteristicLabel(versionnableField,
					gipsHistoricCharacMo.get(GipsHistoricCharacType.CHARAC_ID),
					gipsHistoricCharacMo.get(GipsHistoricCharacType.TYPOGEN_TYPE_ID), descriptionHandler, moSet))
				.set(NEW_VALUE, getStringifiedNewValue(gipsHistoricCharacMo, versionnableField))
				.set(OLD_VALUE, gipsDeltaMoConverter.getStringifiedValue(moSet, descriptionHandler))
				.set(DATE, gipsHistoricCharacMo.get(GipsHistoricCharacType.END_DATE))
				.set(COMMENT, gipsHistoricCharacMo.get(GipsHistoricCharacType.DISCLOSURE))
			.getMo();

			deltaContainer.register(deltaMo, gipsHistoricCharacMo);
			moSetBuilder.add(deltaMo);
		}

		return moSetBuilder.getMoSet();
	}

	/**
	 * For unlimited characteristics the current value is the portfolio's typology value: the
	 * portfolio/type link is found first, then the typology value by type and value ID. No link
	 * gives an empty string. Other characteristics stringify the versionable field of the
	 * portfolio object.
	 */
	private String getStringifiedNewValue(ManagedObject gipsHistoricCharacMo, Field versionnableField) {
		Integer portfId = gipsHistoricCharacMo.get(GipsHistoricCharacType.ENTITY_ID);

		if (GipsHistoricalDefinition.isIllimitedCharac(gipsHistoricCharacMo.get(GipsHistoricCharacType.CHARAC_ID))) {
			Integer typogenTypeId = gipsHistoricCharacMo.get(GipsHistoricCharacType.TYPOGEN_TYPE_ID);
			Key portfTypogenKey = KeyBuilder.init(PortfolioTypogenType.INSTANCE)
				.set(PortfolioTypogenType.PORTF_ID, portfId)
				.set(PortfolioTypogenType.TYPOGEN_TYPE_ID, typogenTypeId)
			.getKey();
			ManagedObject portfTypogenMo = moSet.findMo(portfTypogenKey);

			if (portfTypogenMo == null)
				return "";

			Integer typogenValueId = portfTypogenMo.get(PortfolioTypogenType.TYPOGEN_VALUE_ID);
			ManagedObject typogenValueMo = moSet.findMo(KeyBuilder.init(TTypogenValueType.INSTANCE)
				.set(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId)
				.set(TTypogenValueType.ID, typogenValueId)
			.getKey());
			return TypeStringifiers.getStringifier(TTypogenValueType.INSTANCE).toString(typogenValueMo, moSet);
		}

		ManagedObject ptfMo = moSet.getMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
		return descriptionHandler.getStringifier(versionnableField).toString(ptfMo, moSet);
	}

	private void createLayout() {
		// Only DATE and COMMENT are editable; the last column shows the warning icon and tooltip
		// read from deltaContainer.
		JMoTable modificationsTable = JMoTableBuilder.init(INSTANCE, localMoSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, false)
			.sortOnNextColumn()
			.addColumn(CHARACTERISTIC)
			.addColumn(OLD_VALUE)
			.addColumn(NEW_VALUE)
			.addEditableColumn(DATE)
			.addEditableColumn(COMMENT)
			.addIconColumn("", new WarningIconConverter(deltaContainer))
			.setCurrentColumnHeaderToolTip(ATRResource.getString("dialog.check"))
		.getTable();

		// Index 5 is the icon column, counting from zero over the six columns added above.
		TableUtils.resizeIconColumn(modificationsTable, 5);
		modificationsTable.setName("modificationsTable");

		setLayout(new BorderLayout());
		add(createDatePanel(), BorderLayout.NORTH);
		add(new JScrollPane(modificationsTable), BorderLayout.CENTER);
	}

	public void apply() {
		List<ManagedObject> localDeltaMos = localMoSet.getAll(INSTANCE);
		for(ManagedObject localDeltaMo : localDeltaMos) {
			ManagedObject gipsDeltaMo = deltaContainer.getGipsDeltaMo(localDeltaMo);

			Date effectiveDate = localDeltaMo.get(DATE);
			// Rows without a date, e.g. after choosing the non-time-bound option, leave moSet
			// untouched.
			if(effectiveDate == null) {
				// do not apply any changes
				continue;
			}

			// A changed date is copied into END_DATE on a clone, and the key below is taken from
			// that clone.
			if(!DateUtils.equals(gipsDeltaMo.get(GipsHistoricCharacType.END_DATE), effectiveDate)) {
				gipsDeltaMo = gipsDeltaMo.cloneBuilder()
					.set(GipsHistoricCharacType.END_DATE, effectiveDate)
				.getMo();
			}

			Key newGipsDeltaKey = gipsDeltaMo.getKey();
			// Nothing is created or deleted when a record with this key already exists.
			if(moSet.contains(newGipsDeltaKey)) {
				// the new delta already exists : nothing to do
				continue;
			}

			// Fetched before create so the new record is not among the versions examined and
			// deleted.
			List<ManagedObject> oldGipsDeltaMos = findSortedOldGipsDeltaMos(gipsDeltaMo);

			moSet.create(newGipsDeltaKey);
			boolean updateValueDone = false;

			// Every version ending on or after the date is deleted. Example: versions ending 31
			// Mar, 30 Jun and 31 Dec with date 1 Apr: March is kept, June supplies the values, and
			// June and December are deleted.
			for(ManagedObject oldGipsDeltaMo : oldGipsDeltaMos) {
				Date endDate = oldGipsDeltaMo.get(GipsHistoricCharacType.END_DATE);

				if(DateUtils.isAfterOrEquals(endDate, effectiveDate)) {
					if(!updateValueDone) {
						// only the first old version ending at or after the effective date provides the values
						updateGipsDeltaFieldValue(newGipsDeltaKey, oldGipsDeltaMo);
						updateValueDone = true;
					}
					moSet.delete(oldGipsDeltaMo.getKey());
				}
			}

			// With no such version the values come from the source record.
			if(!updateValueDone) {
				updateGipsDeltaFieldValue(newGipsDeltaKey, gipsDeltaMo);
			}

			// The row comment becomes the record's DISCLOSURE, overwriting any copied value.
			moSet.update(newGipsDeltaKey, GipsHistoricCharacType.DISCLOSURE, localDeltaMo.get(COMMENT));
		}
	}

	private JPanel createDatePanel() {
		Locale locale = localMoSet.getCurrentLocale();
		dateCombo = new GUIDateComboBox(locale);
		dateCombo.setName("datePanel");

		dateCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			 	// A combo change writes the same date, with time removed, into every row; each
			 	// update runs the date listener, so old values and warnings refresh for all rows.
			 	List<ManagedObject> deltaMos = localMoSet.getAll(INSTANCE);
			 	for(ManagedObject deltaMo : deltaMos) {
			 		localMoSet.update(deltaMo.getKey(), DATE, DateUtils.removeTimeFromDate(dateCombo.getDate()));
			 	}
			}
		});

		// getPanel gets the initially selected option: index 1, time-bound, unless the parameter
		// disabled time binding.
		return GUIGridRadioButtonPanelBuilder.init(new JMoEditorFactory(localMoSet, selectionHandler, descriptionHandler, false))
			.addRadioButton(ATRResource.getString("do.not.time.bind.changes"), new GUIGridRadioButtonPanelBuilder.RadioSelection() {
				@Override
				public void select(boolean isSelected) {
					// Selecting the first option clears the date; deselecting it restores
					// dateForNewDelta.
					dateCombo.setDate(isSelected ? null : dateForNewDelta);
				}
			})
			.newRow()
			.addRadioButton(ATRResource.getString("time.bind.changes.at"), dateCombo, GUIGridRadioButtonPanelBuilder.RadioSelection.NULL)
		.getPanel(timeBoundModifications ? 1 : 0);
	}

	private List<ManagedObject> findSortedOldGipsDeltaMos(ManagedObject gipsDeltaMo) {
		// The match is on characteristic, typology type and entity ID only, so the record passed
		// in is itself returned when moSet holds it.
		List<ManagedObject> oldGipsDeltaMos = moSet.getAll(GipsHistoricCharacType.INSTANCE, new AndFilter(new MoFilter[] {
			new MoFieldFilter(GipsHistoricCharacType.CHARAC_ID, gipsDeltaMo.get(GipsHistoricCharacType.CHARAC_ID)),
			new MoFieldFilter(GipsHistoricCharacType.TYPOGEN_TYPE_ID, gipsDeltaMo.get(GipsHistoricCharacType.TYPOGEN_TYPE_ID)),
			new MoFieldFilter(GipsHistoricCharacType.ENTITY_ID, gipsDeltaMo.get(GipsHistoricCharacType.ENTITY_ID))}));
		oldGipsDeltaMos.sort(new MoFieldComparator(GipsHistoricCharacType.END_DATE));
		return oldGipsDeltaMos;
	}

	private void updateGipsDeltaFieldValue(Key key, ManagedObject gipsDeltaMo) {
		// All four value fields are copied, nulls included, so the new record keeps no stale value
		// of another kind.
		moSet.update(key, GipsHistoricCharacType.INT_VALUE, gipsDeltaMo.get(GipsHistoricCharacType.INT_VALUE));
		moSet.update(key, GipsHistoricCharacType.DATE_VALUE, gipsDeltaMo.get(GipsHistoricCharacType.DATE_VALUE));
		moSet.update(key, GipsHistoricCharacType.DOUBLE_VALUE, gipsDeltaMo.get(GipsHistoricCharacType.DOUBLE_VALUE));
		moSet.update(key, GipsHistoricCharacType.STRING_VALUE, gipsDeltaMo.get(GipsHistoricCharacType.STRING_VALUE));
	}

	/**
	 * Set the date for the new modification
	 */
	public void setEffectiveDate(Date dateForNewDelta) {
		// When time binding is off the combo is cleared again, but dateForNewDelta keeps the date
		// for a later switch to the time-bound option.
		this.dateForNewDelta = dateForNewDelta;
		dateCombo.setDate(dateForNewDelta);

		if(!timeBoundModifications) {
			dateCombo.setDate(null);
		}
	}

	/**
	 * Wraps one historic record; the versionable field is resolved from its CHARAC_ID and can be
	 * null.
	 */
	private static class GipsDeltaMoConverter {
		private final ManagedObject gipsDeltaMo;
		private final Field versionnableField;
		private final Integer characId;
		private final MoStringifier gipsCharacFreeTypoStringifier;

		private GipsDeltaMoConverter(ManagedObject gipsDeltaMo) {
			this.gipsDeltaMo = gipsDeltaMo;
			this.characId = gipsDeltaMo.get(GipsHistoricCharacType.CHARAC_ID);
			this.versionnableField = GipsHistoricalDefinition.findField(characId);
			this.gipsCharacFreeTypoStringifier = FreeTypoVersionUtils.createGipsCharacFreeTypoStringifier(
				gipsDeltaMo.get(GipsHistoricCharacType.INT_VALUE),
				gipsDeltaMo.get(GipsHistoricCharacType.TYPOGEN_TYPE_ID));
		}

		public Field getVersionnableField() {
			return versionnableField;
		}

		/**
		 * Returns an empty string without a field, uses the free-typology stringifier for
		 * unlimited characteristics, and otherwise lets a visitor pick the representation for the
		 * field's type.
		 */
		public String getStringifiedValue(MoSet moSet, MoDescriptionHandler descriptionHandler) {
			if(versionnableField == null) {
				return "";
			} else if(GipsHistoricalDefinition.isIllimitedCharac(characId)) {
				return gipsCharacFreeTypoStringifier.toString(gipsDeltaMo, moSet);
			} else {
				StringifiedDeltaValueVisitor stringifiedValueVisitor = new StringifiedDeltaValueVisitor(gipsDeltaMo, moSet, descriptionHandler);
				versionnableField.safeVisitField(stringifiedValueVisitor);
				return stringifiedValueVisitor.getStringifiedValue();
			}
		}
	}

	/**
	 * Gives each table row an icon and tooltip from the warning flag in the shared DeltaContainer.
	 */
	public static class WarningIconConverter implements IconConverter {

		public final static ImageIcon WARN = IconsResource.getImageIcon("warning.icon");

		private final DeltaContainer deltaContainer;

		public WarningIconConverter(DeltaContainer deltaContainer) {
			this.deltaContainer = deltaContainer;
		}

		public ImageIcon toIcon(ManagedObject deltaMo) {
			if(deltaContainer.requiredDeleteOldVersions(deltaMo)) {
				return WARN;
			}

			// No icon when applying the row deletes no older version.
			return null;
		}

		public MoStringifier getStringifier() {
			return new MoStringifier() {
				// Tooltip text follows the same flag as the icon.
				public String toString(ManagedObject deltaMo, ReadOnlyMoSet moSet) {
					if(deltaContainer.requiredDeleteOldVersions(deltaMo)) {
						return ATRResource.getString("dialog.versionsWillBeDeleted");
					} else {
						return ATRResource.getString("dialog.check");
					}
				}
			};
		}
	}

	/**
	 * Maps each table row to its source record and warning flag; an unregistered row yields null,
	 * false, or no change.
	 */
	private static class DeltaContainer {
		private final Map<ManagedObject, DeltaContainer.Data> gipsDeltaByLocalDelta = new HashMap<>();

		public void register(ManagedObject deltaMo, ManagedObject gipsDeltaMo) {
			gipsDeltaByLocalDelta.put(deltaMo, new Data(gipsDeltaMo));
		}

		public ManagedObject getGipsDeltaMo(ManagedObject deltaMo) {
			DeltaContainer.Data data = gipsDeltaByLocalDelta.get(deltaMo);

			if(data == null) {
				return null;
			}

			return data.gipsDeltaMo;
		}

		public void setRequiredDeleteOldVersions(ManagedObject deltaMo, boolean requiredDeleteOldVersions) {
			DeltaContainer.Data data = gipsDeltaByLocalDelta.get(deltaMo);

			if(data == null) {
				return;
			}

			data.requiredDeleteOldVersions = requiredDeleteOldVersions;
		}

		public boolean requiredDeleteOldVersions(ManagedObject deltaMo) {
			DeltaContainer.Data data = gipsDeltaByLocalDelta.get(deltaMo);

			if(data == null) {
				return false;
			}

			return data.requiredDeleteOldVersions;
		}

		private static class Data {
			private final ManagedObject gipsDeltaMo;
			/**
			 * False until the date listener finds a version that apply() would delete.
			 */
			private boolean requiredDeleteOldVersions = false;

			private Data(ManagedObject gipsDeltaMo) {
				this.gipsDeltaMo = gipsDeltaMo;
			}
		}
	}

	/**
	 * In-memory object type describing the table rows; its fields are added to the builder as the
	 * static fields initialize.
	 */
	public static class GraphicalPtfDeltaType {
		private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GraphicalPtfDelta")
			.setTableName("GRAPHICAL_PTF_DELTA");

		public static final ObjectType INSTANCE = builder.getObjectType();

		public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();
		public static final StringField CHARACTERISTIC = FieldFactory.init(builder, "characteristic", "CHARACTERISTIC").setNullAllowed(true).asString(255);
		public static final StringField OLD_VALUE = FieldFactory.init(builder, "oldValue", "OLD_VALUE").setNullAllowed(true).asString(255);
		public static final StringField NEW_VALUE = FieldFactory.init(builder, "newValue", "NEW_VALUE").setNullAllowed(true).asString(255);
		public static final DateField DATE = FieldFactory.init(builder, "date", "DATE").setNullAllowed(true).asDate();
		public static final StringField COMMENT = FieldFactory.init(builder, "comment", "COMMENT").setNullAllowed(true).asString(255);

		static {
			// ID is the only key field, so each row is keyed by the counter assigned when the rows
			// are built.
			builder.addKey(ID);
		}
	}

}
