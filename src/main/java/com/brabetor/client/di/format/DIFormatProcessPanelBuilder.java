/*
 * Builds the panel where a source format gets an additional process for each of five fixed stages:
 * pre-extract, pre-transco, pre-load, end and after-commit. The table shows MOs held in a separate
 * temporary set, graphicalTempMoSet, which is refilled with one row per stage whenever a format is
 * selected; a stage with no stored MO gets a row with process id -1. A listener on the temporary
 * set copies edits into the real moSet, and listeners on moSet copy PROCESS_CODE from the
 * treatment definition whose id is chosen. createPanel must run before any format is selected,
 * because the selection listener registered in the constructor uses table and graphicalTempMoSet,
 * which only getAdditionnalProcessPanel assigns.
 */
package com.brabetor.client.di.format;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.di.metamodel.format.SourceAdditionnalProcessType;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.misc.FolderType;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Builder of the additional processes panel
 */
class DIFormatProcessPanelBuilder {

	private final MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;

	private final ManagedObject packageMo;
	private final MoPanelContext panelContext;

	/**
	 * Both are null until createPanel runs getAdditionnalProcessPanel.
	 */
	private JMoTable table;
	private MoSet graphicalTempMoSet;

	private final JMoEditorFactory factory;

	DIFormatProcessPanelBuilder(final ManagedObject packageMo, final MoPanelContext panelContext) {
		this.panelContext = panelContext;
		this.moSet = panelContext.getMoSet();
		this.selectionHandler = panelContext.getSelectionHandler();
		this.descriptionHandler = panelContext.getDescriptionHandler();

		this.packageMo = packageMo;
		this.factory = new JMoEditorFactory(panelContext);
		addListener();
	}

	private void addListener() {
		// change additional process MOs whenever the current format changes
		selectionHandler.addListener(SourceFormatType.INSTANCE, (MoSingleSelectionListener) formatMo -> {
			table.setFilter(mo -> mo.get(SourceAdditionnalProcessType.FORMAT_NAME).equals(formatMo.get(SourceFormatType.FORMAT_NAME)));
			loadGraphicalMos(formatMo);
		});
		// When a stored process MO's PROCESS_ID changes, PROCESS_CODE is copied from the
		// TreatmentDefinitionType MO with that id; if no such MO exists the code is left as it
		// was.
		moSet.addUpdateChangeListener(SourceAdditionnalProcessType.INSTANCE, (mo, field, value) -> {
			if (SourceAdditionnalProcessType.PROCESS_ID.equals(field)) {
				final ManagedObject processMo = moSet.findMo(KeyBuilder.createSingle(TreatmentDefinitionType.INSTANCE, (Integer) value));
				if (processMo != null) {
					moSet.update(mo.getKey(), SourceAdditionnalProcessType.PROCESS_CODE, processMo.get(TreatmentDefinitionType.CODE));
				}
			}
		});
		// The same copy runs on creation using the new MO's PROCESS_ID; the containment column's
		// add creates the key before setting any field, so on that path the code is filled by the
		// update listener above.
		moSet.addCreationChangeListener(SourceAdditionnalProcessType.INSTANCE, mo -> {
			final ManagedObject processMo = moSet.findMo(KeyBuilder.createSingle(TreatmentDefinitionType.INSTANCE, mo.get(SourceAdditionnalProcessType.PROCESS_ID)));
			if (processMo != null) {
				moSet.update(mo.getKey(), SourceAdditionnalProcessType.PROCESS_CODE, processMo.get(TreatmentDefinitionType.CODE));
			}
		});
	}

	/**
	 * The header fields match the audit panel's; building the table panel here also assigns table
	 * and graphicalTempMoSet.
	 */
	JPanel createPanel() {
		final JTextField packageText = new JTextField(packageMo.get(FolderType.NAME));
		packageText.setEnabled(false);
		packageText.setName(MoGuiUtils.getFieldFullName(FolderType.NAME));
		final JComponent formatNameText = factory.getEditor(SourceFormatType.FORMAT_NAME, false, true);
		final JComponent streamTypeTxt = factory.getEditor(SourceFormatType.STREAM, false, true);

		// additional processes panel
		final JPanel mappinPanel = GUIGridPanelBuilder
				.init()
				.add(factory.getLabel(SourceFormatType.FORMAT_NAME)).add(formatNameText)
				.newRow()
				.add(ATRResource.getString("diformat.folder.field.name"), packageText)
				.newRow()
				.add(factory.getLabel(SourceFormatType.STREAM)).add(streamTypeTxt)
				.newRow()
				.add(getAdditionnalProcessPanel(), 3, true)
				.newRow()
				.getPanel();

		JComponentUtils.resizeComponent(packageText, new Dimension(350, 20));
		JComponentUtils.resizeComponent(formatNameText, new Dimension(350, 20));
		JComponentUtils.resizeComponent(streamTypeTxt, new Dimension(350, 20));
		mappinPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("format.additionnalProcess.panel")));
		return mappinPanel;
	}

	private JScrollPane getAdditionnalProcessPanel() {
		// Seeded with every SourceAdditionnalProcessType MO from moSet in the current locale;
		// loadGraphicalMos replaces these with the selected format's five stage rows.
		graphicalTempMoSet = MoSetBuilder.init(moSet.getCurrentLocale()).addAll(moSet.getAll(SourceAdditionnalProcessType.INSTANCE)).getMoSet();

		// Turns the stored stage name into its localized label; any other name gives null.
		final MoStringifier stringifier = (mo, moSetArg) -> {
			final String processName = mo.get(SourceAdditionnalProcessType.PROCESS_NAME);
			switch (processName) {
				case "preExtractProcess":
					return ATRResource.getString("additionnalProcess.preExtract");
				case "preTranscoProcess":
					return ATRResource.getString("additionnalProcess.preTransco");
				case "preLoadProcess":
					return ATRResource.getString("additionnalProcess.preLoad");
				case "endProcess":
					return ATRResource.getString("additionnalProcess.endProcess");
				case "afterCommitProcess":
					return ATRResource.getString("additionnalProcess.afterCommitProcess");
				default:
					return null;
			}
		};
		// sort order of the processes in the table
		final MoComparableProvider provider = (mo, moSetArg, descHandler) -> {
			// Ranks the stages from 1 for pre-extract to 5 for after-commit, so rows list in that
			// order; any other name gives null.
			final String processName = mo.get(SourceAdditionnalProcessType.PROCESS_NAME);
			switch (processName) {
				case "preExtractProcess":
					return 1;
				case "preTranscoProcess":
					return 2;
				case "preLoadProcess":
					return 3;
				case "endProcess":
					return 4;
				case "afterCommitProcess":
					return 5;
				default:
					return null;
			}
		};

		// Columns in order: the containment column at index 0, the stage label that the table
		// sorts on through sortOnNextColumn, then the editable PROCESS_ID and STOP_ON_ERROR
		// columns.
		table = JMoTableBuilder
				.init(SourceAdditionnalProcessType.INSTANCE, graphicalTempMoSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, panelContext.isReadOnly())
				.addContainmentColumn("", new MoContainer() {

					public boolean isDisplayed(final ManagedObject mo) {
						return true;
					}

					// A row counts as stored when its key exists in the real moSet, not in the
					// temporary set the table displays.
					public boolean contains(final ManagedObject mo) {
						return moSet.contains(mo.getKey());
					}

					// Creates the key first and then copies each non-key field of the temporary
					// row with separate updates, so the PROCESS_ID update reaches the update
					// listener registered in addListener.
					public void add(final ManagedObject mo) {
						moSet.create(mo.getKey());

						for (final Field field : mo.getObjectType().getFieldsWithoutKeyFields()) {
							moSet.update(mo.getKey(), field, mo.get(field));
						}
					}

					// Only moSet is changed; the temporary row stays, so the stage still shows in
					// the table, unticked.
					public void remove(final ManagedObject mo) {
						moSet.delete(mo.getKey());
					}

					public List<ManagedObject> getMos() {
						return Collections.emptyList();
					}

					public boolean isEnabled(final ManagedObject mo) {
						return true;
					}
				}).sortOnNextColumn().addColumn(descriptionHandler.getName(SourceAdditionnalProcessType.PROCESS_NAME), stringifier, provider).addEditableColumn(SourceAdditionnalProcessType.PROCESS_ID)
				.addEditableColumn(SourceAdditionnalProcessType.STOP_ON_ERROR).getTable();

		// report the edits of the temporary MOs to the real MO set
		graphicalTempMoSet.addUpdateChangeListener(SourceAdditionnalProcessType.INSTANCE, (mo, field, value) -> {
			// A process chosen for a row that is not yet stored creates the real MO first, keyed
			// by format and process name. PROCESS_ID and STOP_ON_ERROR are copied by that create path.
			if (SourceAdditionnalProcessType.PROCESS_ID.equals(field)) {
				if (moSet.contains(mo.getKey())) {
					moSet.update(mo.getKey(), field, value);
				} else {
					// For example, choosing a process for the pre-load row of format F with no
					// stored MO creates the key (F, preLoadProcess) and then sets PROCESS_ID and
					// the row's current STOP_ON_ERROR on it.
					final Key key = KeyBuilder.init(SourceAdditionnalProcessType.INSTANCE)
							.set(SourceAdditionnalProcessType.FORMAT_NAME, mo.get(SourceAdditionnalProcessType.FORMAT_NAME))
							.set(SourceAdditionnalProcessType.PROCESS_NAME, mo.get(SourceAdditionnalProcessType.PROCESS_NAME)).getKey();
					moSet.create(key);
					moSet.update(key, field, value);
					moSet.update(key, SourceAdditionnalProcessType.STOP_ON_ERROR, mo.get(SourceAdditionnalProcessType.STOP_ON_ERROR));
				}
			}
			// A STOP_ON_ERROR edit is copied only for stored rows; for an unstored row it stays in
			// the temporary set until a process is chosen and the create path above sends it
			// along.
			if (SourceAdditionnalProcessType.STOP_ON_ERROR.equals(field)) {
				if (moSet.contains(mo.getKey())) {
					moSet.update(mo.getKey(), field, value);
				}
			}
		});

		// Column 0 is the containment column.
		TableUtils.resizeIconColumn(table, 0);
		return new JScrollPane(table);
	}

	/**
	 * A null format leaves the temporary set unchanged; otherwise the stage rows are rebuilt in
	 * fixed order, and all TreatmentDefinitionType MOs from moSet are copied into the temporary
	 * set again.
	 */
	private void loadGraphicalMos(final ManagedObject formatMo) {
		if (formatMo != null) {
			final List<ManagedObject> processMos = new ArrayList<ManagedObject>();
			processMos.add(createAdditionnalProcessMo(formatMo, "preExtractProcess"));
			processMos.add(createAdditionnalProcessMo(formatMo, "preTranscoProcess"));
			processMos.add(createAdditionnalProcessMo(formatMo, "preLoadProcess"));
			processMos.add(createAdditionnalProcessMo(formatMo, "endProcess"));
			processMos.add(createAdditionnalProcessMo(formatMo, "afterCommitProcess"));
			graphicalTempMoSet.reset(new ObjectType[]{SourceAdditionnalProcessType.INSTANCE}, processMos);
			graphicalTempMoSet.reset(new ObjectType[]{TreatmentDefinitionType.INSTANCE}, moSet.getAll(TreatmentDefinitionType.INSTANCE));
		}
	}

	/**
	 * Builds one stage row that is not added to either set here, copying PROCESS_ID, PROCESS_CODE,
	 * STOP_ON_ERROR and BUILTIN from the stored MO keyed by stage and format name; without a
	 * stored MO the row gets PROCESS_ID -1, a null code and builtin, and STOP_ON_ERROR false.
	 */
	private ManagedObject createAdditionnalProcessMo(final ManagedObject formatMo, final String processName) {
		final String formatName = formatMo.get(SourceFormatType.FORMAT_NAME);
		final ManagedObject formatProcessMo = moSet.findMo(KeyBuilder.init(SourceAdditionnalProcessType.INSTANCE)
				.set(SourceAdditionnalProcessType.PROCESS_NAME, processName)
				.set(SourceAdditionnalProcessType.FORMAT_NAME, formatName)
				.getKey());

		Integer processId = -1;
		String processCode = null;
		String builtinProcessId = null;
		Boolean stopOnError = Boolean.FALSE;
		if (formatProcessMo != null) {
			processId = formatProcessMo.get(SourceAdditionnalProcessType.PROCESS_ID);
			processCode = formatProcessMo.get(SourceAdditionnalProcessType.PROCESS_CODE);
			stopOnError = formatProcessMo.get(SourceAdditionnalProcessType.STOP_ON_ERROR);
			builtinProcessId = formatProcessMo.get(SourceAdditionnalProcessType.BUILTIN);
		}

		return ManagedObjectBuilder.init(SourceAdditionnalProcessType.INSTANCE)
				.set(SourceAdditionnalProcessType.FORMAT_NAME, formatName)
				.set(SourceAdditionnalProcessType.PROCESS_NAME, processName)
				.set(SourceAdditionnalProcessType.PROCESS_ID, processId)
				.set(SourceAdditionnalProcessType.PROCESS_CODE, processCode)
				.set(SourceAdditionnalProcessType.STOP_ON_ERROR, stopOnError)
				.set(SourceAdditionnalProcessType.BUILTIN, builtinProcessId)
				.getMo();
	}
}
