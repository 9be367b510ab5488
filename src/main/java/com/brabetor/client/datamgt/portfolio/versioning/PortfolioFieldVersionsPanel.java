/*
 * Shows and edits the dated history of one portfolio characteristic as a table of period rows,
 * then writes the edits back as historical characteristic records in the shared object set. The
 * constructor copies into a private local set one row per matching historical record, one extra
 * row for the current value, and the reference objects the value column links to. The table,
 * buttons and validators work on that local set. The container maps each row to the record it came
 * from. saveVersions replays the local changes onto the shared set, and showErrors reports
 * validation messages about the rows.
 */
package com.brabetor.client.datamgt.portfolio.versioning;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueFunctor;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.ids.IdCreator;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.DeltaValueSetterVisitor;
import com.brabetor.metamodel.gips.DeltaValueUpdaterVisitor;
import com.brabetor.metamodel.gips.GipsHistoricCharacType;
import com.brabetor.metamodel.gips.GipsHistoricalDefinition;
import com.brabetor.metamodel.portfolio.PortfolioTypogenType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.metamodel.typology.internaltypology.TGipsHistoricCharacTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class PortfolioFieldVersionsPanel extends JPanel {

	/**
	 * The steps run in dependency order. The row type needs the versionable field, and the
	 * container needs the row type. The local set needs the container and the characteristic id
	 * used by its filter. The status handler and the layout both need the local set.
	 */
	public PortfolioFieldVersionsPanel(PortfolioVersionnableInfo portfolioVersionnableInfo, MoSet moSet,
			MoDescriptionHandler descriptionHandler, boolean rightReadOnly) {
		super();
		this.portfolioVersionnableInfo = portfolioVersionnableInfo;
		ManagedObject characMo = GipsHistoricalDefinition.findHistoricalCharacMo(portfolioVersionnableInfo.getVersionnableField());
		gipsCharacId = characMo.get(TGipsHistoricCharacTypeType.ID);
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;
		this.rightReadOnly = rightReadOnly;
		selectionHandler = new MoSelectionHandler();
		deltaObjectType = createDeltaObjectType();
		deltaContainer = new DeltaContainer(deltaObjectType);
		localMoSet = createLocalMoSet();
		statusProvider = new MoSetStatusHandler(localMoSet, new ObjectType[] { deltaObjectType.instance }, descriptionHandler);
		createLayout();
	}

	public boolean saveVersions() {
		// Each local change is mapped onto the shared set. Created rows become new or reused
		// records. Edited rows update their linked record or, for the current row, the versionable
		// object itself. Deleted rows remove their linked record.
		localMoSet.safeVisitChanges(new ChangeSetVisitor() {
			@Override
			public void visitCreate(final Key deltaMoKey, FieldValueSet fieldValues, int changeCount) throws Exception {
				ManagedObject deltaMo = localMoSet.getMo(deltaMoKey);

				// The record key is built from the portfolio, characteristic, typology type and
				// the row's end date. A new row whose end date matches an existing record
				// therefore reuses and overwrites that record instead of adding a second one.
				// Example: adding a row ending at E2 when a record ending at E2 exists updates
				// that record's value and disclosure.
				Key gipsDeltaMoKey = KeyBuilder.init(GipsHistoricCharacType.INSTANCE)
						.set(GipsHistoricCharacType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO)
						.set(GipsHistoricCharacType.ENTITY_ID, portfolioVersionnableInfo.getPortfId())
						.set(GipsHistoricCharacType.CHARAC_ID, gipsCharacId)
						.set(GipsHistoricCharacType.TYPOGEN_TYPE_ID, portfolioVersionnableInfo.getTypoGenTypeId())
						.set(GipsHistoricCharacType.END_DATE, deltaMo.get(deltaObjectType.endDate)).getKey();

				if (!moSet.contains(gipsDeltaMoKey)) {
					moSet.create(gipsDeltaMoKey);
				}
				setGipsDeltaValueFromDeltaValue(gipsDeltaMoKey, deltaMo.get(deltaObjectType.value));

				moSet.update(gipsDeltaMoKey, GipsHistoricCharacType.DISCLOSURE, deltaMo.get(deltaObjectType.comment));
			}

			@Override
			public void visitUpdate(final Key deltaMoKey, FieldValueSet fieldValues, int changeCount) throws Exception {
				// A null key means the row was not built from a stored record, as with the
				// current-value row.
				final Key gipsDeltaMoKey = deltaContainer.getGipsDeltaKey(deltaMoKey);
				// End date changes are only collected here and applied after all fields are
				// processed. Changing the end date moves the record to a new key and deletes the
				// old one, so comment or value updates made after the move would target a deleted
				// key.
				final List<Date> newEndDate = new ArrayList<Date>();

				fieldValues.safeApplyOnFields(new FieldValueFunctor() {

					@Override
					public void processField(Field field, Object value, Object oldValue) throws Exception {
						// Unchanged fields are skipped. This also stops an end date set back to
						// its old value from moving the record onto its own key and then deleting
						// it.
						if (Utils.equals(value, oldValue)) {
							return;
						}
						if (gipsDeltaMoKey == null) {
							// Without a linked record, only the value column of the current row
							// has an effect. Edits to its dates and comment are dropped.
							if (deltaContainer.isCurrentDeltaMo(deltaMoKey) && deltaObjectType.value.equals(field)) {
								// For a free typology version, clearing the current value deletes
								// the versioned object instead of updating it.
								if (portfolioVersionnableInfo.isFreeTypoVersion() && value == null) {
									moSet.delete(portfolioVersionnableInfo.getVersionnableMo().getKey());
								} else {
									moSet.update(portfolioVersionnableInfo.getVersionnableMo().getKey(), portfolioVersionnableInfo.getVersionnableField(),
											value);
								}
							}
							return;
						}

						if (deltaObjectType.comment.equals(field)) {
							// Null and empty comments count as equal, so switching between them
							// writes nothing.
							if (StringUtils.isEmptyString((String) oldValue) && StringUtils.isEmptyString((String) value)) {
								return;
							}
							moSet.update(gipsDeltaMoKey, GipsHistoricCharacType.DISCLOSURE, (String) value);
						} else if (deltaObjectType.endDate.equals(field)) {
							newEndDate.add((Date) value);
						} else if (deltaObjectType.value.equals(field)) {
							setGipsDeltaValueFromDeltaValue(gipsDeltaMoKey, value);
						}
					}
				});
				if (!newEndDate.isEmpty()) {
					changeGipsDeltaEndDate(gipsDeltaMoKey, newEndDate.get(0));
				}
			}

			@Override
			public void visitDelete(Key deltaMoKey) throws Exception {
				// Rows without a linked record, such as the current-value row, write nothing back
				// when deleted.
				Key gipsDeltaKey = deltaContainer.getGipsDeltaKey(deltaMoKey);
				if (gipsDeltaKey != null) {
					moSet.delete(gipsDeltaKey);
				}
			}
		});

		// The result comes from the shared set as a whole, not from counting the changes replayed
		// here.
		return moSet.containsChanges();
	}

	/**
	 * Re-runs the checks on the local rows. If any message results, it opens a dialog titled with
	 * the characteristic label and returns true; otherwise it returns false.
	 */
	public boolean showErrors() {
		statusProvider.refresh();
		if (statusProvider.hasMessages()) {
			String characteristicLabel = FreeTypoVersionUtils.getCharacteristicLabel(portfolioVersionnableInfo.getVersionnableField(), gipsCharacId,
					portfolioVersionnableInfo.getTypoGenTypeId(), descriptionHandler, moSet);
			String title = ATRResource.getMessage("dialog.version.summary", characteristicLabel);
			JMoStatusTableDialog.init(localMoSet, statusProvider.getReportMessages(), descriptionHandler, this).withTitle(ATRResource.getString("error") + " - " + title).get()
					.showDialog();
			return true;
		}
		return false;
	}

	// -----------------------------------------------------------------------------------------
	// Private Stuff
	// -----------------------------------------------------------------------------------------
	static class DeltaType {
		final ObjectType instance;
		final IntegerField id;
		final DateField beginDate;
		final DateField endDate;
		final StringField comment;
		final Field value;

		DeltaType(ObjectType instance, IntegerField id, DateField beginDate, DateField endDate, StringField comment, Field value) {
			super();
			this.instance = instance;
			this.id = id;
			this.beginDate = beginDate;
			this.endDate = endDate;
			this.comment = comment;
			this.value = value;
			// Rows are described by their period. Both dates give From B - To E, only an end date
			// gives To E, only a begin date gives From B, and no dates give a dash. The
			// stringifier is registered on this panel's own row type instance.
			TypeStringifiers.registerStringifier(instance, new MoStringifier() {
				@Override
				public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
					Date bDate = mo.get(beginDate);
					Date eDate = mo.get(endDate);

					if (eDate == null && bDate == null) {
						return "-";
					}

					if (bDate == null) {
						return ATRResource.getString("To") + " " + DateUtils.format(eDate);
					} else if (eDate == null) {
						return ATRResource.getString("From") + " " + DateUtils.format(bDate);
					} else {
						return ATRResource.getString("From") + " " + DateUtils.format(bDate) + " - " + ATRResource.getString("To") + " "
								+ DateUtils.format(eDate);
					}
				}
			});
		}
	}

	/**
	 * Links table rows, by their key in the local set, to the stored records they were built from,
	 * and remembers the current-value row.
	 */
	static class DeltaContainer {
		private final DeltaType deltaObjectType;
		private final Map<Key, Key> gipsHistoricalCharacKeyByDeltaKey = new HashMap<Key, Key>();
		private ManagedObject currentDeltaMo;

		DeltaContainer(DeltaType deltaObjectType) {
			this.deltaObjectType = deltaObjectType;
		}

		void register(ManagedObject deltaMo, ManagedObject gipsHistoricalCharacMo) {
			gipsHistoricalCharacKeyByDeltaKey.put(deltaMo.getKey(), gipsHistoricalCharacMo.getKey());
		}

		void registerCurrentDeltaMo(ManagedObject currentDeltaMo) {
			this.currentDeltaMo = currentDeltaMo;
		}

		Key getGipsDeltaKey(Key moKey) {
			return gipsHistoricalCharacKeyByDeltaKey.get(moKey);
		}

		/**
		 * Requires registerCurrentDeltaMo to have run first, which createDeltaMos does during
		 * construction; before that the current row is null.
		 */
		boolean isCurrentDeltaMo(Key deltaMoKey) {
			return currentDeltaMo.getKey().equals(deltaMoKey);
		}

		DateField getBeginDateField() {
			return deltaObjectType.beginDate;
		}

		DateField getEndDateField() {
			return deltaObjectType.endDate;
		}

		StringField getCommentField() {
			return deltaObjectType.comment;
		}

	}

	/**
	 * Id of the historical characteristic definition for the versionable field, used to filter the
	 * records and to build their keys.
	 */
	private final Integer gipsCharacId;
	private final MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	private final boolean rightReadOnly;
	private final MoSelectionHandler selectionHandler;
	private final DeltaType deltaObjectType;
	/**
	 * Private working set holding the rows and the reference objects they point to; the table and
	 * its actions edit this set.
	 */
	private final MoSet localMoSet;
	private final DeltaContainer deltaContainer;
	/**
	 * Handed to the create action, so loaded rows and added rows draw ids from the same source.
	 */
	private final IdCreator idCreator = new IdCreator();
	private final PortfolioVersionnableInfo portfolioVersionnableInfo;
	private final MoSetStatusHandler statusProvider;

	private MoSet createLocalMoSet() {
		// Records are sorted by end date so that createDeltaMos can take each row's begin date
		// from the previous record's end date.
		List<ManagedObject> gipsHistoricalCharacMos = moSet.getAll(GipsHistoricCharacType.INSTANCE, createFieldMoFilter());
		gipsHistoricalCharacMos.sort(new MoFieldComparator(GipsHistoricCharacType.END_DATE));

		MoSetBuilder moSetBuilder = MoSetBuilder.init(moSet.getCurrentLocale());
		moSetBuilder.addAll(createDeltaMos(gipsHistoricalCharacMos));
		moSetBuilder.addAll(moSet.getAll(TTypogenValueType.INSTANCE,
				new MoFieldFilter(TTypogenValueType.TYPOGEN_TYPE_ID, portfolioVersionnableInfo.getTypoGenTypeId())));
		moSetBuilder.addAll(moSet.getAll(TTypogenValueLgType.INSTANCE,
				new MoFieldFilter(TTypogenValueLgType.TYPOGEN_TYPE_ID, portfolioVersionnableInfo.getTypoGenTypeId())));
		moSetBuilder.addAll(moSet.getAll(PortfolioTypogenType.INSTANCE,
				new MoFieldFilter(PortfolioTypogenType.TYPOGEN_TYPE_ID, portfolioVersionnableInfo.getTypoGenTypeId())));

		// For each link-typed field of the historical definition, all objects of the target type
		// are copied, along with its language type if it has one. For benchmarks, the
		// all-benchmarks entry is left out.
		GipsHistoricalDefinition.processField(new GipsHistoricalDefinition.Processor() {

			@Override
			public void process(Field field) {
				if (field instanceof LinkField) {
					ObjectType objectType = ((LinkField) field).getTargetType();

					MoFilter filter = MoFilter.ALL;
					if (BenchmarkType.INSTANCE.equals(objectType)) {
						filter = new NotInMoFilter(BenchmarkType.BENCH_ID, new Object[] { BenchmarkType.ALL_BENCHMARKS_ID });
					}
					moSetBuilder.addAll(moSet.getAll(objectType, filter));

					ObjectType lgType = TypeStringifiers.getLgType(objectType);
					if (lgType != null) {
						moSetBuilder.addAll(moSet.getAll(lgType));
					}
				}
			}
		});

		return moSetBuilder.getMoSet();
	}

	private AndFilter createFieldMoFilter() {
		// Matches records on characteristic, typology type and entity id.
		return new AndFilter(new MoFilter[] { new MoFieldFilter(GipsHistoricCharacType.CHARAC_ID, gipsCharacId),
				new MoFieldFilter(GipsHistoricCharacType.TYPOGEN_TYPE_ID, portfolioVersionnableInfo.getTypoGenTypeId()),
				new MoFieldFilter(GipsHistoricCharacType.ENTITY_ID, portfolioVersionnableInfo.getPortfId()) });
	}

	private List<ManagedObject> createDeltaMos(List<ManagedObject> gipsHistoricalCharacMos) {
		List<ManagedObject> deltaMos = new ArrayList<ManagedObject>();
		// Begin dates chain from the previous record's end date, starting at null. Example:
		// records ending at E1 and E2 give rows null to E1 and E1 to E2, and the current row then
		// begins at E2.
		Date currentBeginDate = null;
		for (ManagedObject gipsHistoricalCharacMo : gipsHistoricalCharacMos) {
			ManagedObject deltaMo = createDeltaMo(gipsHistoricalCharacMo, currentBeginDate);
			deltaMos.add(deltaMo);
			deltaContainer.register(deltaMo, gipsHistoricalCharacMo);

			currentBeginDate = gipsHistoricalCharacMo.get(GipsHistoricCharacType.END_DATE);
		}

		// The current row is built from a scratch historical record filled with the versionable
		// object's present value. It is registered as the current row but not in the key map, so
		// saving sends its value edits to the versionable object.
		Field versionnableField = portfolioVersionnableInfo.getVersionnableField();
		Object value = portfolioVersionnableInfo.getVersionnableMo().get(versionnableField);
		ManagedObjectBuilder builder = ManagedObjectBuilder.init(GipsHistoricCharacType.INSTANCE);
		versionnableField.safeVisitField(new DeltaValueUpdaterVisitor(value, builder));
		ManagedObject currentDeltaMo = createDeltaMo(builder.getMo(), currentBeginDate);
		deltaMos.add(currentDeltaMo);
		deltaContainer.registerCurrentDeltaMo(currentDeltaMo);

		return deltaMos;
	}

	/**
	 * The record supplies the end date and the disclosure, and the setter visitor copies its value
	 * into the row's value field. Every row draws a fresh id.
	 */
	private ManagedObject createDeltaMo(ManagedObject gipsHistoricalCharacMo, Date currentBeginDate) {
		ManagedObjectBuilder moBuilder = ManagedObjectBuilder.init(deltaObjectType.instance).set(deltaObjectType.id, idCreator.nextId())
				.set(deltaObjectType.beginDate, currentBeginDate).set(deltaObjectType.endDate, gipsHistoricalCharacMo.get(GipsHistoricCharacType.END_DATE))
				.set(deltaObjectType.comment, gipsHistoricalCharacMo.get(GipsHistoricCharacType.DISCLOSURE));
		deltaObjectType.value.safeVisitField(new DeltaValueSetterVisitor(gipsHistoricalCharacMo, moBuilder));
		return moBuilder.getMo();
	}

	private void createLayout() {
		setLayout(new BorderLayout());

		JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, selectionHandler, descriptionHandler, rightReadOnly);

		// Begin dates get a validator that is given both the local and shared sets, the selection
		// and this panel.
		DefaultReadOnlyCellEditorProvider beginDateEditorProvider = createDefaultCellEditorProvider(deltaObjectType.beginDate);
		beginDateEditorProvider.setValidatorProvider(new BeginDateValidatorProvider(deltaObjectType, localMoSet, moSet, selectionHandler, this));

		// One renderer instance is shared by all four columns.
		RendererParameters rendererParameters = new BoldDeltaPtfRenderer(deltaContainer);
		final JMoTable versionTable = JMoTableBuilder
				.init(deltaObjectType.instance, localMoSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, rightReadOnly)
				.addEditableColumn(deltaObjectType.value, createValueCellEditorProvider(deltaObjectType.value, editorFactory), rendererParameters)
				.addEditableColumn(deltaObjectType.beginDate, beginDateEditorProvider, rendererParameters).setDefaultSorted()
				.addColorColumn(deltaObjectType.endDate, rendererParameters).addEditableColumn(deltaObjectType.comment, createDefaultCellEditorProvider(deltaObjectType.comment), rendererParameters)
				.getTable();
		versionTable.setName("fieldVersionsTable");
		// Rows are sorted by begin date, so a begin-date edit can change the order and the periods
		// shown. The whole table is refreshed rather than only the edited cell.
		localMoSet.addUpdateChangeListener(deltaObjectType.instance, new MoUpdateListener() {
			@Override
			public void moUpdated(ManagedObject mo, Field field, Object value) {
				if (deltaObjectType.beginDate.equals(field)) {
					versionTable.refresh();
				}
			}
		});

		JToolBar toolbar = new JToolBar();
		toolbar.add(createDeleteDeltaButton(editorFactory));
		toolbar.add(createAddDeltaButton(editorFactory));
		add(toolbar, BorderLayout.NORTH);

		add(new JScrollPane(versionTable), BorderLayout.CENTER);
	}

	private DefaultReadOnlyCellEditorProvider createValueCellEditorProvider(Field editableField, JMoEditorFactory editorFactory) {
		// Free typology versions use their own value editor, which also receives the editor
		// factory, container and selection.
		if (portfolioVersionnableInfo.isFreeTypoVersion()) {
			return new FreeTypoReadOnlyCellEditorProvider(editableField, deltaContainer, portfolioVersionnableInfo, editorFactory, localMoSet, selectionHandler);
		} else {
			return createDefaultCellEditorProvider(editableField);
		}
	}

	private DefaultReadOnlyCellEditorProvider createDefaultCellEditorProvider(Field editableField) {
		return new DefaultReadOnlyCellEditorProvider(editableField, CreateDeltaAction.getMofilter(editableField), deltaContainer,
				localMoSet);
	}

	private JButton createAddDeltaButton(JMoEditorFactory editorFactory) {
		// The create action gets the same id source used for the loaded rows.
		CreateDeltaAction action = new CreateDeltaAction(this, deltaObjectType, portfolioVersionnableInfo, editorFactory, localMoSet, descriptionHandler, idCreator,
				rightReadOnly);
		JButton createButton = editorFactory.getJButton(JButtonBuilder.init().withAbstractAction(action));
		createButton.setName("createButton");
		createButton.setToolTipText(ATRResource.getString("button.New"));
		return createButton;
	}

	private JButton createDeleteDeltaButton(JMoEditorFactory editorFactory) {
		// The same action object is set both as the button's action and as its update functor.
		DeleteDeltaAction action = new DeleteDeltaAction(deltaObjectType, deltaContainer, localMoSet, selectionHandler, rightReadOnly);
		JMoButton deleteButton = editorFactory.getJMoButton(IconsResource.getImageIcon("button-delete"), new ObjectType[] { deltaObjectType.instance }, selectionHandler,
				action);
		deleteButton.setUpdateFunctor(action);
		deleteButton.setName("deleteButton");
		deleteButton.setToolTipText(ATRResource.getString("button.Remove"));
		return deleteButton;
	}

	private DeltaType createDeltaObjectType() {
		// Builds the in-memory row type with an integer id key, nullable begin and end dates, and
		// a nullable comment of up to 255 characters. It also has a value field whose kind the
		// visitor picks from the versionable field.
		ObjectTypeBuilder builder = new ObjectTypeBuilder("GraphicalPtfVersion").setTableName("GRAPHICAL_PTF_VERSION");
		ObjectType objectType = builder.getObjectType();
		IntegerField id = FieldFactory.init(builder, "id", "ID").asInteger();
		builder.addKey(id);

		DateField beginDate = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(true).asDate();
		DateField endDate = FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(true).asDate();
		StringField comment = FieldFactory.init(builder, "comment", "COMMENT").setNullAllowed(true).asString(255);
		CreateFieldVisitor createFieldVisitor = new CreateFieldVisitor(builder);
		portfolioVersionnableInfo.getVersionnableField().safeVisitField(createFieldVisitor);
		return new DeltaType(objectType, id, beginDate, endDate, comment, createFieldVisitor.getValueField());
	}

	private void changeGipsDeltaEndDate(Key gipsDeltaMoKey, Date endDate) {
		// Le remplacement du GipsHistoricCharac ne peut pas se faire directement
		// (Les key ne sont pas censé changer dans le MoSet).
		// Il faut donc recopier l'objet, avec la nouvelle key.
		ManagedObject oldGipsDeltaMo = moSet.getMo(gipsDeltaMoKey);

		Key newKey = KeyBuilder.init(GipsHistoricCharacType.INSTANCE)
				.set(GipsHistoricCharacType.ENTITY_TYPE_ID, oldGipsDeltaMo.get(GipsHistoricCharacType.ENTITY_TYPE_ID))
				.set(GipsHistoricCharacType.ENTITY_ID, oldGipsDeltaMo.get(GipsHistoricCharacType.ENTITY_ID))
				.set(GipsHistoricCharacType.CHARAC_ID, oldGipsDeltaMo.get(GipsHistoricCharacType.CHARAC_ID))
				.set(GipsHistoricCharacType.TYPOGEN_TYPE_ID, oldGipsDeltaMo.get(GipsHistoricCharacType.TYPOGEN_TYPE_ID))
				.set(GipsHistoricCharacType.END_DATE, endDate).getKey();

		// If a record already sits at the new end date, it is reused and its value columns and
		// disclosure are overwritten with the moved record's. The old key is deleted last, after
		// its values have been read.
		if (!moSet.contains(newKey)) {
			moSet.create(newKey);
		}
		moSet.update(newKey, GipsHistoricCharacType.INT_VALUE, oldGipsDeltaMo.get(GipsHistoricCharacType.INT_VALUE));
		moSet.update(newKey, GipsHistoricCharacType.DATE_VALUE, oldGipsDeltaMo.get(GipsHistoricCharacType.DATE_VALUE));
		moSet.update(newKey, GipsHistoricCharacType.DOUBLE_VALUE, oldGipsDeltaMo.get(GipsHistoricCharacType.DOUBLE_VALUE));
		moSet.update(newKey, GipsHistoricCharacType.STRING_VALUE, oldGipsDeltaMo.get(GipsHistoricCharacType.STRING_VALUE));
		moSet.update(newKey, GipsHistoricCharacType.DISCLOSURE, oldGipsDeltaMo.get(GipsHistoricCharacType.DISCLOSURE));

		moSet.delete(gipsDeltaMoKey);
	}

	private void setGipsDeltaValueFromDeltaValue(final Key gipsDeltaMoKey, Object value) {
		// A scratch record receives the value through the updater visitor, and then all four value
		// columns are copied. Columns the visitor leaves unset overwrite the stored ones with
		// whatever the scratch record holds for them.
		ManagedObjectBuilder builder = ManagedObjectBuilder.init(GipsHistoricCharacType.INSTANCE);
		portfolioVersionnableInfo.getVersionnableField().safeVisitField(new DeltaValueUpdaterVisitor(value, builder));

		moSet.update(gipsDeltaMoKey, GipsHistoricCharacType.INT_VALUE, builder.getMo().get(GipsHistoricCharacType.INT_VALUE));
		moSet.update(gipsDeltaMoKey, GipsHistoricCharacType.DATE_VALUE, builder.getMo().get(GipsHistoricCharacType.DATE_VALUE));
		moSet.update(gipsDeltaMoKey, GipsHistoricCharacType.DOUBLE_VALUE, builder.getMo().get(GipsHistoricCharacType.DOUBLE_VALUE));
		moSet.update(gipsDeltaMoKey, GipsHistoricCharacType.STRING_VALUE, builder.getMo().get(GipsHistoricCharacType.STRING_VALUE));
	}

}
