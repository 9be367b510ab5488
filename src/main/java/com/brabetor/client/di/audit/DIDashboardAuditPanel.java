/*
 * Shows data-import sessions in a filterable top table. For the selected session it shows the
 * audit lines, their log messages and the formatted data rows around the selected line, and lets
 * the user edit those rows in place. The constructor loads reference objects and the import
 * dictionary, builds the layout, wires two selection listeners and then refreshes the session
 * table; the layout depends on the first two. Selecting a session loads its audit rows through a
 * server operation. Selecting an audit row fetches a window of formatted and log rows into a cache
 * and rebuilds the log and formatted-data tables. The session, audit, log and formatted tables all
 * read one shared moSet that the load methods reset type by type, and edits collect in a set that
 * commit saves.
 */
package com.brabetor.client.di.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.di.OpenFormatPanelAction;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.IATriggerDialogType;
import com.brabetor.client.framemanager.types.MoFollowUpMultiExecFrameType;
import com.brabetor.client.utils.CommitFunctor;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.AbstractComparator;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.dictionaries.DictionaryBuilder;
import com.brabetor.di.dictionaries.xml.XmlDictionaryParser;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.di.formats.xml.SourceChecker;
import com.brabetor.di.formats.xml.XmlSourceParser;
import com.brabetor.di.metamodel.format.SourceMappingType;
import com.brabetor.di.metamodel.format.SourceParametersType;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.dialog.DialogUtils;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.Sort;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.interfaces.di.operations.DIAuditOpContext;
import com.brabetor.interfaces.di.operations.DIDictionaryLoadOpContext;
import com.brabetor.interfaces.di.operations.DIFormatedDataOpContext;
import com.brabetor.interfaces.di.operations.DISaveFormatedDataOpContext;
import com.brabetor.interfaces.impact.types.ImpactRetriever;
import com.brabetor.interfaces.impact.types.di.DIImpactRetriever;
import com.brabetor.interfaces.impact.types.di.MoRetriever;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.di.DIFormatType;
import com.brabetor.metamodel.di.audit.DIAuditLogType;
import com.brabetor.metamodel.di.audit.DIAuditType;
import com.brabetor.metamodel.di.audit.DISessionExecType;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.di.audit.DISourceType;
import com.brabetor.metamodel.di.audit.TIntegrationStatusType;
import com.brabetor.metamodel.di.audit.TIntegrationStepType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Overrides createLayout and commit of AbstractJMoPanel; isModified reports whether unsaved
 * formatted-data edits exist, and commit saves them.
 */
@SuppressWarnings({"Anonymous2MethodRef", "AnonymousInnerClass"})
public class DIDashboardAuditPanel extends AbstractJMoPanel {

	// Icons for the follow-up and impact button columns of the session table; they are loaded once
	// and shared by every row.
	private static final ImageIcon ACTION_TREATMENT_ICON =
			IconsResource.getImageIcon("action_treatment");
	private static final ImageIcon ACTION_FOLLOWUP_ICON =
			IconsResource.getImageIcon("action.followup");

	// Log-level icons returned by MessageLevelIconConverter; being static, they are shared by
	// every instance of the panel.
	private static final ImageIcon ERROR = IconsResource.getImageIcon("error.icon14");
	private static final ImageIcon WARNING = IconsResource.getImageIcon("warning.icon");
	private static final ImageIcon INFO = IconsResource.getImageIcon("icon.info");

	// Rights object handed to the follow-up frame; the constructor also reads its read-only state
	// once into rightReadOnly.
	private final ManagedObject unitRightMo;
	private final MoAccess moAccess;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSelectionHandler selectionHandler;
	// Shared object store for reference types, sessions, audit rows, log rows, sources and
	// formatted rows. Load methods replace one group of types at a time with reset, and the
	// session, audit, log and formatted tables all read from it.
	private MoSet moSet;
	private JPanel auditPanel;
	private JPanel logPanel;
	private JPanel formatedDataPanel;
	// Import dictionary that maps a stream name to its stream, fields and formatted-data type; it
	// stays null when loading fails.
	private Dictionary dictionary;
	// Formatted-data type of the selected session's stream, with its long key field below. Both
	// are null while no session is selected, or while the stream is unknown to the dictionary.
	private ObjectType formatedDataType;
	private LongField formatedDataTypeKey;
	// Formatted rows edited but not yet saved. The cell editors add to it, commit saves and clears
	// it, and a session change clears it whatever the user answers.
	private final Set<ManagedObject> modifiedTransformedDataMos = new HashSet<ManagedObject>();
	private JCheckBox showAllColumns;
	// Formatted columns that the session's formats touch, used when showAllColumns is cleared;
	// loadAuditData rebuilds it for each session.
	private List<Field> formatedFieldsForSession;
	private JMoTable auditSessionsTable;
	private GUIDateComboBox dateFilter;
	// Selection of the user and stream filter combos, kept apart from selectionHandler, which
	// drives the session, audit and detail panes.
	private MoSelectionHandler filterSelectionHandler;
	private DistinctFieldMoFilter distinctFilter;
	private final boolean rightReadOnly;

	// Upper limit on the audit rows that the audit operation returns for one session.
	private final static int MAX_LINES = 5000;
	private JComboBox filterComboBox;
	private MoSet auditMoSet;
	// Formatted-data audit entries plus all tech users, rebuilt by refresh and read only by the
	// formatted-data audit dialog.
	private MoSet formatedDataMoSet;

	// Visibility group ids of the session table: the step-by-step count columns form the details
	// group, and the single synthesis column forms its own group.
	private final static Integer DETAILS_GROUP_ID = 1;
	private final static Integer SYNTHESIS_GROUP_ID = 2;

	private JSplitPane mainSplit;
	private boolean verifyStructure;
	// Bounds of the cached id window; both are null while cache is empty. The cache holds the
	// audit, log and formatted rows returned by the last fetch.
	private Long currentMin = null;
	private Long currentMax = null;
	private MoList cache = MoList.empty();
	private JMoComboBox streamCombo;

	// The order matters. loadData fills moSet with the statuses and users that the filter combos
	// read, and loadDictionnary must run before createLayout because the stream columns and the
	// stats action use the dictionary. initListeners comes after the layout because the session
	// listener touches showAllColumns and the tables.
	public DIDashboardAuditPanel(final ManagedObject unitRightMo,
								 final MoAccess moAccess) {
		this.unitRightMo = unitRightMo;
		this.moAccess = moAccess;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.selectionHandler = new MoSelectionHandler();

		this.rightReadOnly = moAccess.isRightReadOnly(unitRightMo);

		loadData();
		this.loadDictionnary();
		this.createLayout();
		this.initListeners();

		// The date filter starts seven days back, so the table keeps only sessions that started
		// within the last week.
		dateFilter.setDate(DateUtils.removeDaysFromDate(new Date(), 7));
		refreshAndSelectFirst();
	}

	@Override
	protected void createLayout() {
		// The status combo is built first because createAuditTable places it above the audit
		// table.
		filterComboBox = getFilterComboBox();
		this.setLayout(new BorderLayout());
		mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		mainSplit.setTopComponent(this.createTopTable());
		// createBottomPanel creates auditPanel, which createAuditTable fills at the end of this
		// method; the bottom area stays hidden until the details checkbox is ticked.
		mainSplit.setBottomComponent(createBottomPanel());
		mainSplit.getBottomComponent().setVisible(false);
		this.add(mainSplit, BorderLayout.CENTER);
		createAuditTable();
	}


	public HelpContextIDProvider getHelpIDProvider() {
		return new ScreenBasedHelpContext(HelpModule.DATA_IMPORT.getModuleName());
	}

	// Fetches all statuses, steps, formats, tech users and treatment definitions in one batch and
	// builds moSet from them. The later resets name other types only, so these objects stay for
	// the life of the panel.
	protected void loadData() {
		List<ManagedObject> mos = moAccess.<ManagedObject>runQueries(
				moAccess.startQuery(TIntegrationStatusType.INSTANCE).selectAll(),
				moAccess.startQuery(TIntegrationStepType.INSTANCE).selectAll(),
				moAccess.startQuery(DIFormatType.INSTANCE).selectAll(),
				moAccess.startQuery(TechUserType.INSTANCE).selectAll(),
				moAccess.startQuery(TreatmentDefinitionType.INSTANCE).selectAll());

		moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(mos).getMoSet();
	}

	// Returns the formatted and log rows for one audit row, fetching from the server only when its
	// window leaves the cached range; it also rebuilds auditMoSet as a side effect.
	@SuppressWarnings("unchecked")
	private Set<ManagedObject> getFormatedData(final ManagedObject auditMo) {
		Long auditId = auditMo.get(DIAuditType.ID);
		Integer sessionId = auditMo.get(DIAuditType.SESSION_ID);

		// The cache holds a window of ids auditId-50 to auditId+50 (exclusive bounds); it is
		// refetched only when the 5-row view window of auditId-2 to auditId+2 would leave it. For
		// example, auditId 1000 loads ids 951 to 1049, and later selecting 1040 reuses that cache
		// because 1038 to 1042 still fits.
		if (!inRange(auditId)) {
			// These bounds are recorded as currentMin and currentMax, and the query uses strict
			// greaterThan and lesserThan, so the ids fetched run from lowerBoundary+1 to
			// upperBoundary-1.
			Long lowerBoundary = auditId - 50;
			Long upperBoundary = auditId + 50;

			Constraint constraint = Constraints.and(
					Constraints.equal(formatedDataType.getField("SESSION_ID"), sessionId),
					Constraints.greaterThan(formatedDataTypeKey, lowerBoundary),
					Constraints.lesserThan(formatedDataTypeKey, upperBoundary));

			// The session object is found in moSet through the audit's SESSION_ID link; its stream
			// name tells the operation which formatted type to read.
			ManagedObject sessionMo = MoLinkUtils.findTargetMo(auditMo, DIAuditType.SESSION_ID, moSet);

			// The operation carries the window constraint, the dictionary, the session and audit
			// ids and the structure flag; its results are read from the context only after
			// runOperation returns.
			DIFormatedDataOpContext context = new DIFormatedDataOpContext(
					new MoOperationErrorCallbackDialog(this),
					sessionMo.get(DISessionType.STREAM),
					constraint,
					dictionary,
					sessionId,
					auditId,
					verifyStructure);
            moAccess.runOperation(context);

			// The structure check is requested only on the first load after a session change; the
			// session listener sets it back to true.
			verifyStructure = false;
			currentMin = lowerBoundary;
			currentMax = upperBoundary;
			cache = context.getResults();
		}
		// Only formatted rows within two ids of the selected audit line are shown, which gives up
		// to five neighbouring lines taken from the cache.
		Long windowLowBoundary = auditId - 2;
		Long windowHighBoundary = auditId + 2;

		// Audit rows in the window go into auditMoSet, which the line-number column of the
		// formatted-data table uses to look up each row's audit line.
		MoList auditMos = cache.filter(mo -> {
			if (!DIAuditType.INSTANCE.equals(mo.getObjectType())) {
				return false;
			}
			Long id = mo.get(DIAuditType.ID);
			return id >= windowLowBoundary && id <= windowHighBoundary;
		});
		// Formatted rows are matched on the id window, but log rows are kept only when they belong
		// exactly to the selected audit id.
		MoList formatedDataMos = cache.filter(mo -> {
			if (formatedDataType.equals(mo.getObjectType())) {
				Long id = mo.get(formatedDataTypeKey);
				return id >= windowLowBoundary && id <= windowHighBoundary;
			} else if (DIAuditLogType.INSTANCE.equals(mo.getObjectType())) {
				Long id = mo.get(DIAuditLogType.AUDIT_ID);
				return Objects.equals(id, auditId);
			} else {
				return false;
			}
		});
		auditMoSet = MoSetBuilder.init(moSet.getCurrentLocale()).addAll(auditMos).getMoSet();
		// Rows already edited in this session replace the freshly fetched copies, so reloading the
		// window does not drop uncommitted edits.
		return addModifiedMatchingMos(formatedDataMos);
	}

	// A null currentMin means nothing is cached yet, for example after a session change. Otherwise
	// the whole view window auditId-2 to auditId+2 must lie within the stored bounds.
	private boolean inRange(final Long auditId) {
		// currentMax is always set together with currentMin, so checking one of them for null also
		// guards the unboxing of both below.
		if (currentMin == null) {
			return false;
		} else {
			// With stored bounds 950 and 1050, auditId 951 gives 949, which is below 950, so the
			// method returns false and a refetch follows; auditId 1049 gives an upper value of
			// 1051, above 1050, with the same result.
			long lowerBoundary = auditId - 2;
			if (lowerBoundary < currentMin) {
				return false;
			}
			Long upperBoundary = auditId + 2;
			return upperBoundary <= currentMax;
		}
	}

	// Removing and then adding relies on equality between the fetched and the edited object, so
	// the edited instance ends up in the set and the fetched one is dropped. A plain add would
	// keep the fetched instance, since a HashSet ignores an add of an equal element.
	private Set<ManagedObject> addModifiedMatchingMos(final MoList list) {
		Set<ManagedObject> formatedMos = new HashSet<ManagedObject>(list);
		// Edited rows that are not in the fetched list are not added, so edits made in another
		// window stay only in modifiedTransformedDataMos until commit.
		for (ManagedObject modifiedMo : modifiedTransformedDataMos) {
			if (formatedMos.contains(modifiedMo)) {
				formatedMos.remove(modifiedMo);
				formatedMos.add(modifiedMo);
			}
		}
		return formatedMos;
	}

	// Every dictionary text returned by the server is parsed into one shared builder. If any step
	// throws, the exception is shown and the dictionary field stays unset.
	private void loadDictionnary() {
		final ObjectTypesRepository objectTypesRepository = BrabetorTypesRepository.get();

		DictionaryBuilder dictionaryBuilder =
				DictionaryBuilder.init(DIMessageHandler.NULL, objectTypesRepository);

		try {
			DIDictionaryLoadOpContext context = DIDictionaryLoadOpContext.init(
					new MoOperationErrorCallbackDialog(this));
			// The operation fills the context, and getDictionary is read only after runOperation
			// returns.
			moAccess.<String>runOperation(context);

            for (String dico : context.getDictionary()) {
                XmlDictionaryParser.parse(dico, dictionaryBuilder, DIMessageHandler.NULL, objectTypesRepository);
            }
			dictionary = dictionaryBuilder.get();
		} catch (final Exception e) {
			ExceptionDialog.showException(e);
		}
	}

	private void initListeners() {
		// Changing the session first offers to save pending edits. After that the edit set, the
		// cache and its bounds are always cleared, whichever answer the user gave.
		selectionHandler.addListener(DISessionType.INSTANCE, new MoSingleSelectionListener() {
			public void moSelected(final ManagedObject sessionMo) {
				if (isModified()) {
					int choice = JOptionPane.showConfirmDialog(
							DIDashboardAuditPanel.this,
							ATRResource.getString("UpdateModifications"),
							ATRResource.getString("Save"),
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE);
					// Saving happens before the edit set is cleared below, because commit reads
					// that set; answering no drops the edits.
					if (choice == JOptionPane.YES_OPTION) {
						commit();
					}
				}
				modifiedTransformedDataMos.clear();
				// Setting verifyStructure and clearing the bounds and the cache forces the next
				// audit selection to fetch from the server, with a structure check.
				verifyStructure = true;
				currentMin = null;
				currentMax = null;
				cache = MoList.empty();
				if (sessionMo == null) {
					noSessionSelected();
					return;
				}
				// The stream name selects the formatted-data type. When the dictionary has no type
				// for it, the panel behaves as if no session were selected.
				formatedDataType = dictionary.getObjectType(sessionMo.get(DISessionType.STREAM));
				if (formatedDataType == null) {
					noSessionSelected();
					return;
				}
				// The key must be a LongField, because the cache window constraints and the
				// line-number lookup compare it with audit ids.
				formatedDataTypeKey = (LongField) formatedDataType.getField("FORMATED_DATA_ID");
				showAllColumns.setEnabled(true);
				showAllColumns.setVisible(true);
				// Loads the new session's audit rows with the current status filter. The log and
				// formatted tables are rebuilt only by the audit listener.
				loadSelectedAuditMos();
			}
		});

		// Clearing the audit selection empties both the log rows and the formatted rows. Both
		// branches rebuild the log table, which also rebuilds the formatted-data table.
		selectionHandler.addListener(DIAuditType.INSTANCE, new MoSingleSelectionListener() {
			public void moSelected(final ManagedObject auditMo) {
				if (auditMo == null) {
					moSet.reset(new ObjectType[]{DIAuditLogType.INSTANCE, formatedDataType}, Collections.emptyList());
					createAuditLogTable();
				} else {
					loadAuditLogData(auditMo);
					createAuditLogTable();
				}
			}
		});
	}

	private void noSessionSelected() {
		// The reset uses the old formatedDataType, so it must run before that field is nulled
		// below.
		moSet.reset(new ObjectType[]{DIAuditType.INSTANCE, DIAuditLogType.INSTANCE, formatedDataType}, Collections.emptyList());
		formatedDataType = null;
		formatedDataTypeKey = null;
		formatedFieldsForSession = Collections.emptyList();
		showAllColumns.setEnabled(false);
		showAllColumns.setVisible(false);
	}

	// Loads at most MAX_LINES audit rows for the session, filtered by status id, and then works
	// out which formatted fields the session's formats touch.
	@SuppressWarnings("unchecked")
	private void loadAuditData(final ManagedObject sessionMo, final int statusId) {
		Integer sessionId = sessionMo.get(DISessionType.ID);
		DIAuditOpContext context = DIAuditOpContext.init(
				new MoOperationErrorCallbackDialog(this),
				sessionId,
				statusId,
				MAX_LINES);

		moAccess.<ManagedObject>runOperation(context);

		// Resetting both the audit and the log types with this list drops the log rows left over
		// from the previous audit selection.
		moSet.reset(new ObjectType[]{DIAuditType.INSTANCE, DIAuditLogType.INSTANCE}, context.getAuditMos());
		// Source objects are replaced at the same time, since the audit rows carry a SOURCE_ID
		// that the source column of the audit table displays.
		moSet.reset(new ObjectType[]{DISourceType.INSTANCE}, context.getDISourceMos());

		// loadData fetched all formats once; the session's FORMAT_ID picks its format out of them.
		List<ManagedObject> formatMos = moSet.getAll(
				DIFormatType.INSTANCE,
				new MoFieldFilter(DIFormatType.ID, sessionMo.get(DISessionType.FORMAT_ID)));

		// The field list is replaced before the stream check, so an unknown stream leaves it
		// empty. An empty list makes the formatted table show all columns.
		formatedFieldsForSession = new ArrayList<Field>();
		Dictionary.Stream stream = dictionary.getStream(sessionMo.get(DISessionType.STREAM));
		if (stream == null) {
			return;
		}
		// Deduplication happens per format. The TreeSet is built inside this loop, so a field used
		// by two formats is appended once for each of them.
		for (ManagedObject formatMo : formatMos) {
			// Each format's XML is parsed into source objects, and only the mapping and parameter
			// objects are read, for their FIELD names.
			MoList srcFormatMos = XmlSourceParser.parseToMos(formatMo.get(DIFormatType.XML),
					SourceChecker.NULL,
					dictionary,
					moSet);

			MoList mappingMos = srcFormatMos.filter(SourceMappingType.INSTANCE);
			// The TreeSet is ordered and deduplicated by field name, so a field used by both a
			// mapping and a parameter is listed only once.
			Collection<Dictionary.StreamField> impactedStreamFields =
					new TreeSet<Dictionary.StreamField>(new AbstractComparator<Dictionary.StreamField>() {
						@Override
						public int safeCompare(final Dictionary.StreamField streamField1, final Dictionary.StreamField streamField2) {
							return StringUtils.compare(streamField1.getName(), streamField2.getName());
						}
					});
			for (ManagedObject mappingMo : mappingMos) {
				String fieldName = mappingMo.get(SourceMappingType.FIELD);
				// Field names that the stream does not know return null and are skipped.
				Dictionary.StreamField field = stream.getField(fieldName);
				if (field != null) {
					impactedStreamFields.add(field);
				}
			}
			List<ManagedObject> paramMos = MoUtils.<ManagedObject>filter(srcFormatMos, SourceParametersType.INSTANCE);
			for (ManagedObject paramMo : paramMos) {
				String fieldName = paramMo.get(SourceParametersType.FIELD);
				Dictionary.StreamField field = stream.getField(fieldName);
				if (field != null) {
					impactedStreamFields.add(field);
				}
			}
			// Each impacted field adds its formatted column, followed by its transcoded column
			// when it has one.
			for (Dictionary.StreamField impactedStreamField : impactedStreamFields) {
				formatedFieldsForSession.add(impactedStreamField.getFormattedDataField());
				if (impactedStreamField.getTranscodedField() != null) {
					formatedFieldsForSession.add(impactedStreamField.getTranscodedField());
				}
			}
		}
	}

	// getFormatedData also returns the audit's log rows, so this single reset replaces both the
	// log rows and the formatted rows in moSet.
	private void loadAuditLogData(final ManagedObject auditMo) {
		moSet.reset(new ObjectType[]{DIAuditLogType.INSTANCE, formatedDataType}, getFormatedData(auditMo));
	}

	// A null id does nothing. Otherwise the session list is reloaded and the session is found by
	// its key before it is selected.
	public void initialiseSelection(final Integer sessionId) {
		if (sessionId != null) {
			// refresh reloads the sessions and clears both selections, so the session is selected
			// after the reload, taken from the new objects.
			this.refresh();
			ManagedObject sessionMo = moSet.findMo(KeyBuilder.createSingle(DISessionType.INSTANCE, sessionId));
			selectionHandler.forceSelect(sessionMo);
		}
	}

	private JComponent createTopTable() {
		// The filter panel is built before the table because the table's filter lambda reads
		// dateFilter and filterSelectionHandler, which createFilterPanel assigns.
		JComponent filterPanel = createFilterPanel();
		// Each step colour column shows out/in counts for one import step through
		// LineStatusCountStringifier, for example TOTAL_ROWS 200 and LINES_ACCEPTED 180 give
		// 180/200 in the filtered column. The loaded column subtracts excluded lines, so 50
		// transcoded, 5 excluded and 45 loaded give 45/45. The synthesis column compares loaded
		// lines with accepted ones over the whole import. The stats action receives the dictionary
		// here, which is why the dictionary is loaded before the layout.
		auditSessionsTable = JMoTableBuilder.init(
				DISessionType.INSTANCE,
				moSet,
				selectionHandler,
				descriptionHandler,
				MoStatusProvider.NULL,
				rightReadOnly)
				.addVisibilityGroup(DETAILS_GROUP_ID)
				.addVisibilityGroup(SYNTHESIS_GROUP_ID)
				.addIconColumn("", new DashboardAuditIconConverter.SessionIconConverter())
				.addIconColumn("M.", new IconConverter() {
					public ImageIcon toIcon(final ManagedObject auditSessionInfoMo) {
						// Sessions flagged TO_BE_RETRIED show the modified icon, and the others
						// show none.
						if (auditSessionInfoMo.get(DISessionType.TO_BE_RETRIED)) {
							return IconsResource.getImageIcon("table.modified");
						} else {
							return null;
						}
					}

					public MoStringifier getStringifier() {
						return MoStringifier.NULL;
					}
				})
				.addColumn(DISessionType.ID)
				.addColumn(DISessionType.START_DATE)
				.sortOnNextColumn()
				.addColumn(DISessionType.END_DATE, (mo, set, descriptionHandler1) -> {
                    // END_DATE is the sort column, in descending order. This provider sorts a
                    // session without an end date by its start date, so unfinished sessions still
                    // fall into time order.
                    Date endDate = mo.get(DISessionType.END_DATE);
                    if (endDate == null) {
                        return mo.get(DISessionType.START_DATE);
                    } else {
                        return endDate;
                    }
                })
				.setDefaultSorted(Sort.DESCENDING)
				.addColumn(ATRResource.getString("duration"), (mo, set) -> {
                    return DateUtils.timeFormatedBetween(
                            mo.get(DISessionType.START_DATE),
                            mo.get(DISessionType.END_DATE));
                })
				.addColumn(DISessionType.USER_ID)
				.addColumn(descriptionHandler.getName(DISessionType.STREAM), (mo, set) -> {
                    // Shows the stream's translation for the panel locale when the dictionary
                    // knows the stream, and the raw stream name otherwise.
                    String name = mo.get(DISessionType.STREAM);
                    Dictionary.Stream stream = dictionary.getStream(name);
                    if (stream == null) {
                        return name;
                    } else {
                        return stream.getI18N().getTranslation(name, moSet.getCurrentLocale(),
                                Dictionary.NodeType.STREAM);
                    }
                })
				.addColumn(DISessionType.FORMAT_ID)
				.addColumn(DISessionType.RETRY_COUNT)
                .addColumn(DISessionType.TOTAL_ROWS)
                .addCurrentColumnToGroup(DETAILS_GROUP_ID)
				.addColorColumn(ATRResource.getString("audit.session.filtered"),
						new LineStatusCountStringifier(DISessionType.TOTAL_ROWS, DISessionType.LINES_ACCEPTED),
						new DashboardRenderer.ColorStatusCountRenderer(DISessionType.TOTAL_ROWS, DISessionType.LINES_ACCEPTED))
                .addCurrentColumnToGroup(DETAILS_GROUP_ID)
                .addColorColumn(ATRResource.getString("audit.session.extracted"),
                        new LineStatusCountStringifier(DISessionType.LINES_ACCEPTED, DISessionType.LINES_EXTRACTED),
                        new DashboardRenderer.ColorStatusCountRenderer(DISessionType.LINES_ACCEPTED, DISessionType.LINES_EXTRACTED))
                .addCurrentColumnToGroup(DETAILS_GROUP_ID)
                .addColorColumn(ATRResource.getString("audit.session.transformed"),
						new LineStatusCountStringifier(DISessionType.LINES_EXTRACTED, DISessionType.LINES_TRANSFORMED),
						new DashboardRenderer.ColorStatusCountRenderer(DISessionType.LINES_EXTRACTED, DISessionType.LINES_TRANSFORMED))
                .addCurrentColumnToGroup(DETAILS_GROUP_ID)
                .addColorColumn(ATRResource.getString("audit.session.transcoded"),
						new LineStatusCountStringifier(DISessionType.LINES_TRANSFORMED, DISessionType.LINES_TRANSCODED),
						new DashboardRenderer.ColorStatusCountRenderer(DISessionType.LINES_TRANSFORMED, DISessionType.LINES_TRANSCODED))
				.addCurrentColumnToGroup(DETAILS_GROUP_ID)
				.addColorColumn(ATRResource.getString("audit.session.loaded"),
						new LineStatusCountStringifier(DISessionType.LINES_TRANSCODED, DISessionType.LINES_EXCLUDED, DISessionType.LINES_LOADED),
						new DashboardRenderer.ColorStatusCountRenderer(DISessionType.LINES_TRANSCODED, DISessionType.LINES_EXCLUDED, DISessionType.LINES_LOADED))
                .addCurrentColumnToGroup(DETAILS_GROUP_ID)
				.addColumn(DISessionType.LINES_EXCLUDED)
                .addCurrentColumnToGroup(DETAILS_GROUP_ID)
				.addColumn(DISessionType.LINES_ADDED)
                .addCurrentColumnToGroup(DETAILS_GROUP_ID)
				.addColorColumn(ATRResource.getString("audit.session.synthesis"),
						new LineStatusCountStringifier(DISessionType.LINES_ACCEPTED, DISessionType.LINES_LOADED),
						new DashboardRenderer.ColorStatusCountRenderer(DISessionType.LINES_ACCEPTED, DISessionType.LINES_LOADED))
                .addCurrentColumnToGroup(SYNTHESIS_GROUP_ID)
				.addButtonColumn("", ATRResource.getString("audit.session.stats"),
						new ViewStatsAction(descriptionHandler, this, moAccess, dictionary))
				.addButtonColumn("", ATRResource.getString("show.follow.up"),
						new ViewFollowUpAction())
				.addButtonColumn("", ATRResource.getString("ResultImpactDialog.title"),
						new ViewImpactAnalysisAction())
				.setScrollable(true)
                .setFilter(mo -> {
                    if (mo == null) {
                        return false;
                    }
                    Date selectedDate = dateFilter.getDate();
                    // The user and stream choices come from filterSelectionHandler, so filtering
                    // never depends on which session row is selected.
                    ManagedObject userMo = filterSelectionHandler.getLastSelectedMo(TechUserType.INSTANCE);
                    ManagedObject sessionSelectedMo = filterSelectionHandler.getLastSelectedMo(DISessionType.INSTANCE);

                    Integer userId = mo.get(DISessionType.USER_ID);
                    String streamName = mo.get(DISessionType.STREAM);
                    Date startDate = mo.get(DISessionType.START_DATE);
					// Sessions that started before the chosen date are hidden. A missing start
					// date or a missing filter date lets the row through.
					if (startDate != null && selectedDate != null && selectedDate.compareTo(startDate) > 0) {
						return false;
					}
                    // An empty user or stream combo does not filter. The stream match compares the
                    // stream names only.
                    return (userMo == null || IntegerUtils.equals(userMo.get(TechUserType.ID), userId)) &&
                            (sessionSelectedMo == null || sessionSelectedMo.get(DISessionType.STREAM).equals(streamName));
                })
                .getTable();

        // The column indexes follow the order in which the builder adds columns, so adding or
        // moving a column shifts these positions.
        TableUtils.resizeIconColumn(auditSessionsTable, 0);
        TableUtils.resizeIconColumn(auditSessionsTable, 1);
        TableUtils.setPreferredSize(auditSessionsTable, 2, 100 );
        TableUtils.setPreferredSize(auditSessionsTable, 3, 125 );
        TableUtils.setPreferredSize(auditSessionsTable, 4, 125 );
        TableUtils.setPreferredSize(auditSessionsTable, 8, 150 );
        // In that ordering, columns 0 and 1 are the two icon columns and 19 to 21 are the stats,
        // follow-up and impact button columns.
        TableUtils.resizeIconColumn(auditSessionsTable, 19 );
        TableUtils.resizeIconColumn(auditSessionsTable, 20 );
        TableUtils.resizeIconColumn(auditSessionsTable, 21 );
        // The synthesis group is shown by default and the details group hidden; the details
        // checkbox swaps the two.
        auditSessionsTable.setVisible(SYNTHESIS_GROUP_ID, true);
        auditSessionsTable.setVisible(DETAILS_GROUP_ID, false);
		auditSessionsTable.setRowHeight(24);
		auditSessionsTable.setName("sessionsTable");
		// The same popup receives each session action that the toolbar buttons use, so a right
		// click and the toolbar run the same action objects.
		JMoPopupMenu popupMenu = new JMoPopupMenu();

		// Refresh, format, launch, formatted-data audit, retry and purge buttons, followed by the
		// details toggle.
		JToolBar toolbar = new JToolBar();
		toolbar.add(createRefreshButton());
		toolbar.addSeparator();
		toolbar.add(createFormatDefinitionButton(popupMenu));
		toolbar.add(createLaunchButton(popupMenu));
		toolbar.addSeparator();
		toolbar.add(createFormattedDataAuditButton());
		toolbar.add(createRetryButton(popupMenu));
		toolbar.add(createPurgeButton(popupMenu));
		toolbar.add(createShowDetailsCheckBox());


		auditSessionsTable.setPopupMenu(popupMenu);

		JPanel topPanel = GUIGridPanelBuilder.init()
				.add(filterPanel)
				.newRow()
				.add(toolbar)
				.newRow()
				.add(new JScrollPane(auditSessionsTable), true)
				.getPanel();
		topPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("audit.session")));
		return topPanel;
	}

	private JCheckBox createShowDetailsCheckBox() {
        JCheckBox showDetailsCheckBox = new JCheckBox(ATRResource.getString("audit.session.showDetails"));
        showDetailsCheckBox.setName("showDetails");
        showDetailsCheckBox.addActionListener(e -> {
            // The two column groups are switched in opposite directions, so exactly one of them is
            // visible at a time.
            boolean showDetails = showDetailsCheckBox.isSelected();
            auditSessionsTable.setVisible(DETAILS_GROUP_ID, showDetails);
            auditSessionsTable.setVisible(SYNTHESIS_GROUP_ID, !showDetails);
            // The bottom details area is shown only in detail mode, and its divider is set each
            // time the area is opened.
            mainSplit.getBottomComponent().setVisible(showDetails);
            if (showDetails) {
                mainSplit.setDividerLocation(180);
            }
            this.revalidate();
            this.repaint();
        });
        return showDetailsCheckBox;
    }

    private Component createFormattedDataAuditButton() {
        final ImageIcon imageIcon = IconsResource.getImageIcon("icon.info");
        // The JMoButton is tied to the session selection and passes the selected session to the
        // lambda.
        final JMoButton auditBtn = new JMoButton(imageIcon, DISessionType.INSTANCE, selectionHandler, sessionMo -> {
            JDialog jDialog = new JDialog((Frame) SwingUtilities.getRoot(this),
                    ATRResource.getString("audit.session.formatedDataAudit"), true);
            jDialog.getContentPane().add(createFormattedDataAuditPanel(sessionMo));
            jDialog.setSize(400, 400);
            jDialog.setLocationRelativeTo(this);
            // The dialog is modal, so setVisible blocks until it closes. The Escape binding is
            // therefore added before the dialog is shown.
            DialogUtils.addCloseOnEscape(jDialog);
            jDialog.setVisible(true);
        });
        auditBtn.setToolTipText(ATRResource.getString("audit.session.formatedDataAudit"));
        auditBtn.setName("formatedDataAudit");
        return auditBtn;
    }

    // Shows audit entries from formatedDataMoSet, which refresh() fills, filtered by the session
    // id.
    private Component createFormattedDataAuditPanel(final ManagedObject sessionInfoMo) {
        // A read-only table over formatedDataMoSet, filtered to the session's DI_SESSION_ID and
        // sorted by modification date. It has its own selection handler, so clicks here do not
        // change the panel's selection, and its data is what the last refresh loaded.
        JMoTable table = JMoTableBuilder.init(
                AuditType.INSTANCE,
                formatedDataMoSet,
                new MoSelectionHandler(),
                descriptionHandler,
                MoStatusProvider.NULL,
                true)
                .addColumn(AuditType.ID)
                .addColumn(AuditType.FIELD_NAME)
                .addColumn(AuditType.OLD_VALUE)
                .addColumn(AuditType.NEW_VALUE)
                .sortOnNextColumn()
                .addColumn(AuditType.MODIF_DATE)
                .addColumn(AuditType.TECH_USER_ID)
                .setFilter(new MoFieldFilter(AuditType.DI_SESSION_ID, sessionInfoMo.get(DISessionType.ID)))
                .getTable();
        table.setName("formattedDataAuditTable");
        return new JScrollPane(table);
    }

    private JComponent createFilterPanel() {
        final Locale locale = moAccess.getLocale();
        dateFilter = new GUIDateComboBox(locale);
        dateFilter.setName("dateFilter");
        // A date change reloads the sessions and then selects the first row of the new list.
        dateFilter.addActionListener(e -> {
            refresh();
            refreshAndSelectFirst();
        });

        filterSelectionHandler = new MoSelectionHandler();
        // The editor factory works on moSet. The stream combo's SelectionChange sends its choice
        // to filterSelectionHandler rather than to the main selection.
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler,
                false);

        // allowNull adds an empty choice, which the session filter treats as any user.
        JMoFilterableCombo userCombo = JMoFilterableComboBuilder
                .initWith(TechUserType.NAME)
                .withSelectionHandler(filterSelectionHandler)
                .withMoSet(moSet)
                .withDescriptionHandler(descriptionHandler)
                .allowNull()
                .withName("userCombo")
                .getCombo();

        // The stream combo lists session objects, one for each distinct STREAM value, so choosing
        // an entry filters on that session's stream name.
        distinctFilter = new DistinctFieldMoFilter(DISessionType.STREAM);
        StreamComboMoStringifier moStringifier = new StreamComboMoStringifier();
		// The same stringifier supplies the display text and the sort value, so entries sort by
		// their translated names.
		streamCombo = editorFactory.getSelectionComboBox(DISessionType.STREAM,
                distinctFilter,
                true,
                new SelectionChange.Default(DISessionType.INSTANCE, filterSelectionHandler),
                moStringifier,
                (mo, set, descriptionHandler) -> moStringifier.toString(mo, set));
        streamCombo.setName("streamCombo");
        // Filter choices only run the table filter again over the loaded sessions; no server query
        // is made.
        filterSelectionHandler.addListener(TechUserType.INSTANCE, refreshListener());
        filterSelectionHandler.addListener(DISessionType.INSTANCE, refreshListener());
        return GUIGridPanelBuilder.init()
                .add(ATRResource.getString("audit.since"), dateFilter)
                .add(descriptionHandler.getName(DISessionType.USER_ID), userCombo)
                .add(descriptionHandler.getName(DISessionType.STREAM), streamCombo)
                .getFilledPanel();
    }

    // Selects row 0 only when the table has rows, because setSelectionInterval on an empty table
    // would select a row that does not exist.
    private void refreshAndSelectFirst() {
        auditSessionsTable.refresh();
        if (auditSessionsTable.getModel().getRowCount() != 0) {
            auditSessionsTable.getSelectionModel().setSelectionInterval(0, 0);
        }
    }

    private MoSingleSelectionListener refreshListener() {
        return mo -> auditSessionsTable.refresh();
    }

    // Reloads from the server but, unlike a date change, selects no row afterwards.
    private JButton createRefreshButton() {
        JButton refreshBtn = new JButton(IconsResource.getImageIcon("refresh.icon"));
        refreshBtn.addActionListener(e -> refresh());
        refreshBtn.setToolTipText(ATRResource.getString("batch.BatchPanel.btRefresh"));
        refreshBtn.setName("refresh");
        return refreshBtn;
    }

    // The chosen stream is remembered before the reload and looked up again by key afterwards,
    // because reset replaces the session objects that the combo refers to.
    private void refresh() {
        ManagedObject streamChoiceMo = filterSelectionHandler.getLastSelectedMo(DISessionType.INSTANCE);
        distinctFilter.reset();
        // Only alive sessions that match the date constraint are fetched; the table filter then
        // checks the start date again on the client.
        List<ManagedObject> sessionMos = moAccess.<ManagedObject>runQueries(
                moAccess.startQuery(DISessionType.INSTANCE,
					Constraints.and(Constraints.equal(DISessionType.IS_ALIVE, true), getDateConstraint()))
                .selectAll());

        moSet.reset(new ObjectType[]{DISessionType.INSTANCE}, sessionMos);

        // The audit rows are joined to sessions through DI_SESSION_ID and use the same alive and
        // date constraints as the session list.
        List<ManagedObject> formatedDataAuditMos = moAccess.<ManagedObject>startQuery(
        		AuditType.INSTANCE,
				Constraints.and(
						Constraints.equal(AuditType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.DI_FORMATED_DATA)),
						Constraints.equal(AuditType.DI_SESSION_ID, DISessionType.ID),
						Constraints.equal(DISessionType.IS_ALIVE, true),
						getDateConstraint()))
				.selectAll().execute();
        // Tech users are copied in so that the dialog's TECH_USER_ID column can be resolved within
        // this separate set.
        formatedDataMoSet = MoSetBuilder.init(moSet.getCurrentLocale()).addAll(moSet.getAll(TechUserType.INSTANCE))
                .addAll(formatedDataAuditMos).getMoSet();
        if (streamChoiceMo != null) {
            streamChoiceMo = moSet.findMo(streamChoiceMo.getKey());
            streamCombo.getModel().setSelectedItem(streamChoiceMo);
        }
        // Both selections are cleared so that no detail view refers to a session from before the
        // reload.
        selectionHandler.clearSelection(DIAuditType.INSTANCE);
        selectionHandler.clearSelection(DISessionType.INSTANCE);
        auditSessionsTable.refresh();
        revalidate();
    }

    // With no date chosen, no date constraint is applied. Otherwise only sessions that started
    // after the date are kept.
    private Constraint getDateConstraint() {
        if (dateFilter.getDate() == null) {
            return Constraint.NULL_CONSTRAINT;
        }
        // greaterThan is strict: only sessions whose start date is later than the chosen date are
        // fetched.
        return Constraints.greaterThan(DISessionType.START_DATE, dateFilter.getDate());
    }

	// Each of these toolbar actions is also added to the popup under its LongDescription, and its
	// JMoFrameButton is tied to the session selection.
	private JButton createLaunchButton(final JMoPopupMenu popupMenu) {
		DILauncherOpenFrameAction diLauncherOpenFrameAction = new DILauncherOpenFrameAction(moAccess,
			selectionHandler);
		popupMenu.addAction(diLauncherOpenFrameAction, (String) diLauncherOpenFrameAction.getValue("LongDescription"));

		JMoFrameButton button = new JMoFrameButton(diLauncherOpenFrameAction, DISessionType.INSTANCE,
				selectionHandler);
		button.setName("launchImport");
		return button;
	}

	private JButton createFormatDefinitionButton(final JMoPopupMenu popupMenu) {
		OpenFormatPanelAction formatPanelAction = new OpenFormatPanelAction(moAccess, selectionHandler);
		popupMenu.addAction(formatPanelAction, (String) formatPanelAction.getValue("LongDescription"));

		JMoFrameButton button = new JMoFrameButton(formatPanelAction, DISessionType.INSTANCE, selectionHandler);
		button.setName("openFormatPanel");
		return button;
	}

    private JButton createRetryButton(final JMoPopupMenu popupMenu) {
        DIRetryAction diRetryAction = new DIRetryAction(this, moAccess, selectionHandler);
        popupMenu.addAction(diRetryAction, (String) diRetryAction.getValue("LongDescription"));

        JMoFrameButton retryButton = new JMoFrameButton(diRetryAction, DISessionType.INSTANCE, selectionHandler);
        retryButton.setName("retryButton");

        return retryButton;
    }

    // The purge entry takes its popup label from a resource string rather than from the action's
    // LongDescription, and its button is a plain JMoButton built from the action.
    private JMoButton createPurgeButton(final JMoPopupMenu popupMenu) {
        MoAction moAction = new PurgeMoAction(this, selectionHandler, moAccess);
        popupMenu.addAction(moAction, ATRResource.getString("purge.di.title"));
		return new JMoButton(moAction);
    }

    // The left side holds the audit table that createAuditTable fills, and the right side holds
    // the log and formatted-data split; the divider starts at 375 pixels.
    private Component createBottomPanel() {
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        auditPanel = new JPanel(new BorderLayout());

        JPanel panel = GUIGridPanelBuilder.init().add(auditPanel, true).getPanel();
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("audit.details")));

        split.setLeftComponent(panel);
        split.setRightComponent(createLogPanel());
        split.setDividerLocation(375);

        return split;
    }

    private JSplitPane createLogPanel() {
        logPanel = new JPanel(new BorderLayout());
		logPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("audit.messages")));

		formatedDataPanel = new JPanel(new BorderLayout());
		// The checkbox stays hidden and disabled until a session whose stream has a formatted type
		// is selected.
		showAllColumns = new JCheckBox(ATRResource.getString("show.all.formatedData"));
		showAllColumns.setName("showAllColumns");
		showAllColumns.setEnabled(false);
		showAllColumns.setVisible(false);
		JPanel streamFormattedDataPanel = new JPanel(new BorderLayout());
		streamFormattedDataPanel.add(showAllColumns, BorderLayout.SOUTH);
		streamFormattedDataPanel.add(formatedDataPanel, BorderLayout.CENTER);

		// Toggling rebuilds only the formatted-data table; the log table is left as it is.
		showAllColumns.addActionListener(e -> {
            createFormatedDataTable();
            revalidate();
        });

		streamFormattedDataPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("audit.formatedData")));
		// A JSplitPane keeps a dragged divider within its children's minimum sizes, so this sets
		// the smallest size to which the formatted area can be dragged.
		streamFormattedDataPanel.setPreferredSize(new Dimension(500, 180));
		streamFormattedDataPanel.setMinimumSize(new Dimension(500, 180));

        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        split.setTopComponent(logPanel);
		split.setBottomComponent(streamFormattedDataPanel);
        split.setDividerLocation(200);
        split.setOneTouchExpandable(true);

        return split;
    }

    private void createAuditTable() {
        // Read-only table of the session's audit rows, sorted on the source column, with status
        // and retry icons and the linked-line column.
        JMoTable auditTable = JMoTableBuilder.init(DIAuditType.INSTANCE, moSet, selectionHandler,
                descriptionHandler, MoStatusProvider.NULL, true)
                .addIconColumn("", new DashboardAuditIconConverter.AuditStatusIconConverter()).setCurrentColumnHeaderToolTip(
                        ATRResource.getString("status"))
                .addIconColumn("M.", new IconConverter() {
                    public ImageIcon toIcon(final ManagedObject mo) {
                        if (mo.get(DIAuditType.TO_BE_RETRIED)) {
                            return IconsResource.getImageIcon("table.modified");
                        } else {
                            return null;
                        }
                    }

                    public MoStringifier getStringifier() {
                        return MoStringifier.NULL;
                    }
                }).sortOnNextColumn().addColumn(descriptionHandler.getName(DIAuditType.SOURCE_ID),
						new SourceStringifier(descriptionHandler)).addColumn(DIAuditType.LINE_NUMBER)
                .addIconColumn("", new AuditIconConverter(
                        descriptionHandler)).addColumn(ATRResource.getString("audit.linked.line"),
						new LinkedLineStringifier(descriptionHandler)).addColumn(DIAuditType.STATUS)
				.setScrollable(true).getTable();

        // Widths follow the column order: 0 and 1 are the status and retry icons, 2 the source, 3
        // the line number and 4 the audit icon.
        TableUtils.resizeIconColumn(auditTable, 0);
        TableUtils.resizeIconColumn(auditTable, 1);
        TableUtils.resizeColumn(auditTable, 2, 70);
		TableUtils.resizeColumn(auditTable, 3, 70);
        TableUtils.resizeIconColumn(auditTable, 4);

        auditTable.setRowHeight(24);
        auditTable.setName("Details");

        // removeAll clears the panel before the combo and table are added, so no earlier
        // components remain in it.
        auditPanel.removeAll();
        auditPanel.add(filterComboBox, BorderLayout.NORTH);
        auditPanel.add(new JScrollPane(auditTable), BorderLayout.CENTER);

        revalidate();
        repaint();
    }

    // Builds the status filter combo. Two extra entries, "errors" and "all", are built here and
    // are not stored in moSet; tempMoSetBuilder holds them so the renderer can stringify them.
    private JComboBox getFilterComboBox() {
        List<ManagedObject> status = moSet.getAll(TIntegrationStatusType.INSTANCE);
        MoSetBuilder tempMoSetBuilder = MoSetBuilder.init(moSet.getCurrentLocale()).addAll(status);
        ManagedObjectBuilder moBuilder = ManagedObjectBuilder.init(TIntegrationStatusType.INSTANCE);
        moBuilder.set(TIntegrationStatusType.ID, TIntegrationStatusType.ALL);
        moBuilder.set(TIntegrationStatusType.EXT_CODE, ATRResource.getString("audit.filter.all"));
        ManagedObject allStatusMo = moBuilder.getMo();
        tempMoSetBuilder.add(allStatusMo);

        moBuilder = ManagedObjectBuilder.init(TIntegrationStatusType.INSTANCE);
        moBuilder.set(TIntegrationStatusType.ID, TIntegrationStatusType.ERROR);
        moBuilder.set(TIntegrationStatusType.EXT_CODE, ATRResource.getString("audit.filter.errors"));
        ManagedObject errorsMo = moBuilder.getMo();
        tempMoSetBuilder.add(errorsMo);

        List<ManagedObject> statusMos = getStatusMos(errorsMo, allStatusMo);

        // The combo lists the entries in the order of getStatusMos, with errors first and all
        // last.
        JComboBox comboBox = new JComboBox(statusMos.toArray(new ManagedObject[0]));

        // Any change of the status filter calls loadSelectedAuditMos. If the setSelectedItem below
        // fires it during construction, no session is selected yet, so it returns before it reads
        // filterComboBox, which is assigned only after this method returns.
        comboBox.addActionListener(e -> loadSelectedAuditMos());
		comboBox.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(final JList list, final Object value, final int index,
														  final boolean isSelected, final boolean cellHasFocus) {
				ManagedObject statusMo = (ManagedObject) value;
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				Font defaultFont = label.getFont();
				Integer statusId = statusMo.get(TIntegrationStatusType.ID);
				// Error statuses other than not-started, and the "errors" entry itself, are drawn
				// in bold.
				if (!(TIntegrationStatusType.isOnError(statusId) && !statusId.equals(TIntegrationStatusType.STATUS_NOT_STARTED))
						&& !statusId.equals(errorsMo.get(TIntegrationStatusType.ID))) {
					label.setFont(new Font(defaultFont.getName(), Font.PLAIN, defaultFont.getSize()));
				} else {
					label.setFont(new Font(defaultFont.getName(), Font.BOLD, defaultFont.getSize()));
				}
				label.setText(descriptionHandler.getStringifier(TIntegrationStatusType.INSTANCE).toString(statusMo,
						tempMoSetBuilder.getMoSet()));
				return label;
			}
		});
        // The "errors" entry is selected by default.
        comboBox.setSelectedItem(errorsMo);
        comboBox.setName("filteredCombo");

        return comboBox;
    }

    // Does nothing without a selected session. A null combo selection falls back to all statuses.
    private void loadSelectedAuditMos() {
        ManagedObject sessionMo = selectionHandler.getLastSelectedMo(DISessionType.INSTANCE);
        if (sessionMo != null) {
            ManagedObject statusMo = (ManagedObject) filterComboBox.getSelectedItem();
            int statusId = TIntegrationStatusType.ALL;
            if (statusMo != null) {
                statusId = statusMo.get(TIntegrationStatusType.ID);
            }
            // Only moSet is reset here. The audit table reads moSet, while the log and formatted
            // tables wait for an audit selection.
            loadAuditData(sessionMo, statusId);
        }
    }

    private List<ManagedObject> getStatusMos(final ManagedObject errorsMo, final ManagedObject allStatusMo) {
        // This is the combo order: the errors entry first, then the extraction, transformation,
        // transcoding and load statuses with not-started placed after extraction failed, then
        // excluded, and the all entry last.
        List<ManagedObject> statusMos = new ArrayList<ManagedObject>();

        statusMos.add(errorsMo);
        statusMos.add(TIntegrationStatusType.MO_EXTRACTION_FAILED);
        statusMos.add(TIntegrationStatusType.MO_NOT_STARTED);
        statusMos.add(TIntegrationStatusType.MO_EXTRACTION_OK);
        statusMos.add(TIntegrationStatusType.MO_TRANSFORMATIONS_FAILED);
        statusMos.add(TIntegrationStatusType.MO_TRANSFORMATIONS_OK);
        statusMos.add(TIntegrationStatusType.MO_TRANSCOS_FAILED);
        statusMos.add(TIntegrationStatusType.MO_TRANSCOS_OK);
		statusMos.add(TIntegrationStatusType.MO_LOAD_FAILED);
		statusMos.add(TIntegrationStatusType.MO_LOAD_OK);
        statusMos.add(TIntegrationStatusType.MO_STATUS_EXCLUDED);
		statusMos.add(allStatusMo);
        return statusMos;
    }

    // With no formatted type the panel is emptied and left empty. The full field list drops
    // SESSION_ID because every row shares it.
    private void createFormatedDataTable() {
        if (formatedDataType == null) {
            formatedDataPanel.removeAll();
            return;
        }

        List<Field> formatedFields;
        // When the session's format touches no fields, every field is shown even if the checkbox
        // is cleared.
        if (showAllColumns.isSelected() || formatedFieldsForSession.isEmpty()) {
            formatedFields = new ArrayList<Field>(formatedDataType.getFieldsWithoutKeyFields());
            formatedFields.remove(formatedDataType.getField("SESSION_ID"));
        } else {
            formatedFields = formatedFieldsForSession;
        }
		// The table reads formatted rows from moSet, and its editability also follows
		// rightReadOnly.
		JMoTableBuilder tableBuilder = JMoTableBuilder.init(formatedDataType, moSet,
            selectionHandler, descriptionHandler, MoStatusProvider.NULL, rightReadOnly);
        final DashboardRenderer.DataRendererParameters rendererParams =
                new DashboardRenderer.DataRendererParameters(selectionHandler, formatedDataTypeKey);
        // The first column maps each formatted row to its audit row by using the formatted key as
        // the audit id, which is why auditMoSet must hold the current window.
        tableBuilder.addColorColumn(descriptionHandler.getName(DIAuditType.LINE_NUMBER),
                (formatedMo, set) -> {
                    ManagedObject auditMo = auditMoSet.findMo(
                            KeyBuilder.createSingle(DIAuditType.INSTANCE,
                                    formatedMo.get(formatedDataTypeKey)));
                    Integer lineNumber = auditMo.get(DIAuditType.LINE_NUMBER);

                    if (DIAuditType.AGGREGATED_LINE.equals(lineNumber)) {
                        return "-";
                    }
                    // Stored line numbers are shifted by one for display, so 0 is shown as 1. A
                    // null line number counts as 0 and is shown as 1, and the aggregated marker is
                    // shown as "-".
                    int line = IntegerUtils.getInt(lineNumber, 0) + 1;
                    return "" + line;
                }, (mo, set, descriptionHandler1) -> {
                    ManagedObject auditMo = auditMoSet.findMo(
                            KeyBuilder.createSingle(DIAuditType.INSTANCE,
                                    mo.get(formatedDataTypeKey)));
                    return auditMo.get(DIAuditType.LINE_NUMBER);
                },
				rendererParams);
        // Only the row whose key equals the selected audit id can be edited.
        tableBuilder.setEditableRowFilter(mo -> {
            ManagedObject auditMo = selectionHandler.getLastSelectedMo(DIAuditType.INSTANCE);
            return auditMo.get(DIAuditType.ID).equals(mo.get(formatedDataTypeKey));
        });

        for (Field field : formatedFields) {
            // Transcoded fields are shown read-only. Every other field gets an editor that records
            // edits in modifiedTransformedDataMos.
            if (!isTranscodedField(field)) {
                // DashboardCellEditorProvider receives the shared edit set, so the edits made here
                // are what isModified and commit see.
                tableBuilder.addEditableColumn(field.getColumnName(), field,
                        new DashboardCellEditorProvider(field, selectionHandler, moAccess, modifiedTransformedDataMos),
						rendererParams);
            } else {
                tableBuilder.addColorColumn(field.getColumnName(), descriptionHandler.getStringifier(field),
                        rendererParams);
            }
        }
        JMoTable table = tableBuilder.setScrollable(true).getTable();
        table.setRowHeight(24);
        table.setName("formatedData");
        // Column 0 is the line-number column added first above.
        TableUtils.resizeColumn(table, 0, 80);
        // The previous table is replaced; the callers revalidate afterwards.
        formatedDataPanel.removeAll();
        formatedDataPanel.add(new JScrollPane(table), BorderLayout.CENTER);
    }

    // A field counts as transcoded only when its stream field's transcoded field has the same
    // name.
    private boolean isTranscodedField(final Field formatedDataField) {
        // A field that no stream field maps to counts as not transcoded. If a stream field's
        // transcoded field is named X_TC, the formatted field X_TC is transcoded and shown
        // read-only, while the base field X is not.
        Dictionary.StreamField streamField = dictionary.getStreamField(formatedDataField);
        if (streamField == null) {
            return false;
        }
        IntegerField transcodedField = streamField.getTranscodedField();
        return transcodedField != null && transcodedField.getName().equals(formatedDataField.getName());
    }

    private void createAuditLogTable() {
		// Rebuilding the formatted-data table here keeps it in step with the log table after every
		// audit selection or clearing.
		createFormatedDataTable();

		// Step ids sort as raw values, so log rows follow step order rather than the order of
		// their displayed text.
		MoComparableProvider provider = (mo, set, descriptionHandler1) -> mo.get(DIAuditLogType.STEP_ID);

        JMoTable tableLog = JMoTableBuilder.init(
                DIAuditLogType.INSTANCE,
                moSet,
                selectionHandler,
                descriptionHandler,
                MoStatusProvider.NULL,
                rightReadOnly)
                .addIconColumn("", new MessageLevelIconConverter())
                .sortOnNextColumn()
                .addColumn(DIAuditLogType.STEP_ID, provider)
                .addColumn(DIAuditLogType.FIELD)
                .addColumn(DIAuditLogType.COLUMN_NUMBER)
                .addColumn(DIAuditLogType.MESSAGE)
                .setScrollable(true)
                .getTable();
        tableLog.setName("logTable");
        tableLog.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                // A double click shows the selected log's message with its exception text; a row
                // without a selection or without an exception does nothing.
                if (e.getClickCount() == 2) {
                    ManagedObject log = selectionHandler.getLastSelectedMo(DIAuditLogType.INSTANCE);
                    if (log == null) {
                        return;
                    }
                    String exception = log.get(DIAuditLogType.EXCEPTION);
                    if (exception == null) {
                        return;
                    }
                    MessageDialog.showErrorAreaMessageDialog(DIDashboardAuditPanel.this,
                            log.get(DIAuditLogType.MESSAGE), exception);
                }
            }
        });

        tableLog.setRowHeight(24);
        // Column 0 is the level icon, and columns 1 to 4 are the step, field, column number and
        // message.
        TableUtils.resizeIconColumn(tableLog, 0);
        TableUtils.setPreferredSize(tableLog, 1, 100);
        TableUtils.setPreferredSize(tableLog, 2, 200);
        TableUtils.setPreferredSize(tableLog, 3, 70);
        TableUtils.setPreferredSize(tableLog, 4, 700);

		// Adds Excel export to the log table, reading its objects from moSet.
		ExcelSupportBuilder.addExcelSupportToJMo(tableLog, null, moSet);

        logPanel.removeAll();
        logPanel.add(new JScrollPane(tableLog), BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    // True while at least one edited formatted row awaits commit.
    public boolean isModified() {
        return !modifiedTransformedDataMos.isEmpty();
    }

    // Returns false when there is nothing to save. Otherwise the edited rows are saved through the
    // operation, the edit set is cleared, and then the changes to audit-type objects in moSet are
    // applied.
    @Override
    public boolean commit() {
        if (!isModified()) {
            return false;
        }
		DISaveFormatedDataOpContext context = DISaveFormatedDataOpContext.init(
				new MoOperationErrorCallbackDialog(this),
				formatedDataType,
				modifiedTransformedDataMos);
        moAccess.<ManagedObject>runOperation(context);

        // The set is cleared as soon as the save operation returns, before applyChanges runs; the
        // method returns whatever applyChanges returns.
        modifiedTransformedDataMos.clear();
        return moAccess.applyChanges(moSet,
                AuditCommentFunctor.DEFAULT,
                moKey -> AuditType.INSTANCE.equals(moKey.getObjectType()));
    }

    // Renders "out/in" counts. With the three-field form, the middle field is subtracted from in;
    // for example in 100, excluded 10 and loaded 85 gives "85/90". A missing in or out value gives
    // "-".
    private static class LineStatusCountStringifier implements MoStringifier {
        /**
         * minusInField is null in the two-field form, where zero is subtracted.
         */
        private final IntegerField minusInField;
        private final IntegerField outField;
        private final IntegerField inField;

        private LineStatusCountStringifier(final IntegerField inField, final IntegerField outField) {
            this.inField = inField;
            this.outField = outField;
            this.minusInField = null;
        }

        private LineStatusCountStringifier(final IntegerField inField,
                                           final IntegerField minusInField,
                                           final IntegerField outField) {
            this.inField = inField;
            this.minusInField = minusInField;
            this.outField = outField;
        }


        public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
            Integer out = mo.get(outField);
            Integer in = mo.get(inField);

            // A missing subtracted value is passed to IntegerUtils.getInt as null.
            Integer inMinus = minusInField != null ? (Integer) mo.get(minusInField) : Integer.valueOf(0);

            // In the two-field form, 180 accepted lines out of 200 total rows give "180/200".
            if (in == null || out == null) {
                return "-";
            } else {
                return out + "/" + (IntegerUtils.getInt(in) - IntegerUtils.getInt(inMinus));
            }
        }
    }

    // Not static because it reads the panel's dictionary; the combo's null entry shows as empty
    // text.
    private class StreamComboMoStringifier implements MoStringifier {
        public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
            if (mo == null) {
                return "";
            }
            String streamName = mo.get(DISessionType.STREAM);
            Dictionary.Stream stream = dictionary.getStream(streamName);
            if (stream == null) {
                return streamName;
            } else {
                return stream.getI18N().getTranslation(stream.getName(), moSet.getCurrentLocale(),
                        Dictionary.NodeType.STREAM);
            }
        }
    }

	private class ViewFollowUpAction implements ActionConverter {

		/**
		 * The session list is refreshed first. The follow-up frame then opens with every execution
		 * id recorded for the session.
		 */
		public void process(final ManagedObject mo) {
			refresh();
			Integer sessionId = mo.get(DISessionType.ID);
			// Execution ids are collected from the session's exec rows in the order the query
			// returns them.
			MoList sessionExecMos = moAccess.startQuery(DISessionExecType.INSTANCE,
					Constraints.equal(DISessionExecType.SESSION_ID, sessionId))
					.selectAll().execute();

			ArrayList<Long> execIdsList = new ArrayList<>();
			for (ManagedObject sessionExecMo : sessionExecMos) {
				Long execId = sessionExecMo.get(DISessionExecType.EXEC_ID);
				execIdsList.add(execId);
			}
			Long[] execIds = execIdsList.toArray(new Long[0]);

			ManagedObject frameMo = MoFollowUpMultiExecFrameType.frameMo(unitRightMo,
					44, execIds,
					ATRResource.getString("import.execute.stream") + " : " + mo.get(DISessionType.STREAM));
			FrameManager.open(frameMo);
		}

		/**
		 * Every session row gets an enabled, visible button.
		 */
		public boolean hasAction(final ManagedObject mo) {
			return true;
		}

		public boolean isEnabled(final ManagedObject mo) {
			return true;
		}

		public boolean isVisible(final ManagedObject mo) {
			return true;
		}

		public String getToolTip(final ManagedObject mo) {
			return ATRResource.getString("show.follow.up");
		}

		public ImageIcon toIcon(final ManagedObject mo) {
			return ACTION_FOLLOWUP_ICON;
		}

		public MoStringifier getStringifier() {
			return null;
		}
	}

	private class ViewImpactAnalysisAction implements ActionConverter {
		/**
		 * The session list is refreshed first. The impact dialog then reads its data through
		 * moAccess for this session.
		 */
		public void process(final ManagedObject mo) {
			refresh();
			Integer sessionId = mo.get(DISessionType.ID);
			// The retriever runs each lookup as a new query through moAccess.
			ImpactRetriever impactRetriever = new DIImpactRetriever(new MoRetrieverByMoAccess(moAccess), sessionId);
			ManagedObject dialogMo = IATriggerDialogType.frameMo(
					impactRetriever,
					CommitFunctor.NULL,
					IATriggerDialogType.Mode.DATA_IMPORT_DATA_CHANGES,
					false,
					moAccess);
			FrameManager.showDialog(dialogMo, DIDashboardAuditPanel.this);
		}

		public boolean hasAction(final ManagedObject mo) {
			return true;
		}

		public boolean isEnabled(final ManagedObject mo) {
			return true;
		}

		public boolean isVisible(final ManagedObject mo) {
			return true;
		}

		public String getToolTip(final ManagedObject mo) {
			return ATRResource.getString("ResultImpactDialog.title");
		}

		public ImageIcon toIcon(final ManagedObject mo) {
			return ACTION_TREATMENT_ICON;
		}

		public MoStringifier getStringifier() {
			return null;
		}
	}

	// Adapts MoAccess to MoRetriever; an unconstrained lookup uses NULL_CONSTRAINT.
	private static class MoRetrieverByMoAccess implements MoRetriever {

		private final MoAccess moAccess;

		private MoRetrieverByMoAccess(final MoAccess moAccess) {
			this.moAccess = moAccess;
		}

		@Override
		public ManagedObject getFirstOrNull(final ObjectType objectType, final Constraint constraint) {
			// Fetches all matching objects and keeps the first, or null when none match.
			return getMos(objectType, constraint).getFirstOrNull();
		}

		@Override
		public MoList getMos(final ObjectType objectType) {
			return getMos(objectType, Constraint.NULL_CONSTRAINT);
		}

		@Override
		public MoList getMos(final ObjectType objectType, final Constraint constraint) {
			return moAccess.startQuery(objectType, constraint).selectAll().execute();
		}

	}

	// A null level has no icon. Error and warning get their own icons, and every other level shows
	// as info. The stringifier uses the same mapping for sorting and export text.
	private static class MessageLevelIconConverter implements IconConverter {

		public ImageIcon toIcon(final ManagedObject mo) {
			Integer levelId = mo.get(DIAuditLogType.LEVEL_ID);
			if (levelId == null) {
				return null;
			} else if (Message.ERROR.equals(levelId)) {
				return ERROR;
			} else if (Message.WARNING.equals(levelId)) {
				return WARNING;
			} else {
				return INFO;
			}
		}

		public MoStringifier getStringifier() {
			return (mo, set) -> {
				// A null object gives null text, as a null level does.
				if (mo == null) {
					return null;
				}
				Integer levelId = mo.get(DIAuditLogType.LEVEL_ID);
				if (levelId == null) {
					return null;
				} else if (Message.ERROR.equals(levelId)) {
					return "error";
				} else if (Message.WARNING.equals(levelId)) {
					return "warning";
				} else {
					return "info";
				}
			};
		}
	}
}
