/*
 * Swing editor for list-of-value records. It loads those records, their type and type-language
 * rows, and the LOV-kind SQL queries into one MoSet. A filterable table on the left lists the
 * records, and a form on the right edits the selected one; changes are written back through
 * MoAccess on commit. Selection listeners drive the form: choosing a record restores its table and
 * column choices, choosing a type swaps table fields for query fields, and choosing a table or
 * query refills both column combos. Column picks are written straight into the MoSet, and
 * registered checks validate every record before commit or on demand.
 */
package com.brabetor.attrib.client.panels.reporting.lov;

import com.brabetor.attrib.client.panels.reporting.action.ReportingOpenFrameAction;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ConfirmationDeletion;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Changes;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoChangesListener;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.checks.ReportMessage;
import com.brabetor.core.mo.utils.DeleteMoFunctor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIDialog;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.LimitedPlainDocument;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.NotNullMoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.panel.utils.CheckAndDeleteMoFunctor;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.filter.MoTableNameRowFilter;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.textfield.SearchTextField;
import com.brabetor.interfaces.tech.operations.QueryAnalysisOperationContext;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.reporting.input.RepQueryType;
import com.brabetor.metamodel.reporting.input.TRepQueryTypeType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.reporting.template.TListOfValueTypeLgType;
import com.brabetor.metamodel.reporting.template.TListOfValueTypeType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Overrides the loadData, isModified and commit hooks of AbstractJMoPanel. Records whose ID is
 * negative are treated as system entries and are shown read-only.
 */
public class ListOfValuePanel extends AbstractJMoPanel {

	/**
	 * Public component name set on the new-record button, so outside code can find that button by
	 * name.
	 */
	public static final String NEW_BUTTON_NAME = "newButton";

	private final MoAccess moAccess;

	private final MoSelectionHandler selectionHandler;

	/**
	 * When true, the new, delete and check buttons start disabled and editors are read-only;
	 * system records are read-only whatever this value is.
	 */
	private final boolean isRightReadOnly;

	private final ObjectTypesRepository repository;

	/**
	 * Runs the three checks added in the constructor over the list-of-value records in moSet;
	 * commit and the check button both refresh it before reading its messages.
	 */
	private final MoSetStatusHandler statusProvider;

	private final MessageParamStringifier messageStringifier;

	/**
	 * Working copy of records, types, type-language rows, LOV queries and the in-memory table-name
	 * rows; loadData sets it and ChangesListener rebases it.
	 */
	private MoSet moSet;

	private JMoTable listOfValuesTable;

	private List<String> tablesNames;

	/**
	 * Maps a table name to the column names of its LOV-able fields, each list holding an extra
	 * empty string that sorts first; a table with no such field has no entry.
	 */
	private Map<String, List<String>> fieldsByTableName;

	private JMoEditorFactory editorFactory;

	private final MoDescriptionHandler descriptionHandler;

	private JLabel tableLabel;

	private JLabel displayColumnLabel;

	private JComboBox displayColumnCombo;

	private JLabel valueColumnLabel;

	private JComboBox valueColumnCombo;

	private JComboBox tableCombo;

	private JMoComboBox queryCombo;

	private JButton viewQueryButton;

	private JLabel queryLabel;

	private String lastTableName;

	private ReportingOpenFrameAction viewQueryAction;

	/**
	 * Characters refused in the code field; each entry is a single character, and inserted text
	 * containing any of them is dropped whole.
	 */
	private static final List<String> FORBIDDEN_CHARAC = Collections.unmodifiableList(Arrays.asList(",", "(", ")", "/", "!", "?", "%", "*", ":", "|", ";", ">", "<", "\\", "\"", "@"));

	private JButton deleteLovButton;

	/**
	 * Kept as a field so dispose unregisters the same instance the constructor registered.
	 */
	private final ChangesListener changesListener;

	/**
	 * Key field of the in-memory table-name type; selectTableName uses its object type to build
	 * lookup keys.
	 */
	private StringField typeNameField;
	
	/**
	 * Order matters: loadData fills moSet, which the stringifier, the status handler and
	 * createLayout all read, and the table must exist before its first row is checked.
	 */
	public ListOfValuePanel(final MoAccess moAccess, final MoSelectionHandler moSelectionHandler, final boolean isRightReadOnly) {
		this.moAccess = moAccess;
		selectionHandler = moSelectionHandler;
		descriptionHandler = moAccess.getDescriptionHandler();
		this.isRightReadOnly = isRightReadOnly;
		repository = BrabetorTypesRepository.get();
		changesListener = new ChangesListener();
		loadData();
		messageStringifier = ClientSideMessageParamStringifier.get(moSet, descriptionHandler, BrabetorObjectTypeProvider.get(), moAccess.getLocale());
		statusProvider = new MoSetStatusHandler(moSet, new ObjectType[]{RepListOfValueType.INSTANCE}, descriptionHandler);
		statusProvider.addCheck(new NameIsNotEmptyCheck());
		statusProvider.addCheck(new LOVUniqueCodeCheck());
		CascadingLovsCheck cascadingLovsCheck = new CascadingLovsCheck();
		statusProvider.addCheck(cascadingLovsCheck);
		createLayout();
		// Auto-selects the first row only when CascadingLovsCheck reports nothing for it, so a
		// record failing that check is not opened by default.
		if (checkLovMo((ManagedObject) listOfValuesTable.getModel().getValueAt(0, 0)).isEmpty()) {
			// first lov is OK, we can select it
			TableUtils.selectFirstLine(listOfValuesTable);
		}
		// Registered last, once moSet and queryCombo, which the listener's callback uses, both
		// exist.
		moAccess.registerChangesListener(changesListener);
	}

	@Override
	protected void loadData() {
		initialize();
		this.moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.runQueries(moAccess.startQuery(RepListOfValueType.INSTANCE).selectAll(), //
		        moAccess.startQuery(TListOfValueTypeType.INSTANCE).selectAll(), //
		        moAccess.startQuery(TListOfValueTypeLgType.INSTANCE).selectAll(), //
		        moAccess.startQuery(RepQueryType.INSTANCE, Constraints.equal(RepQueryType.TYPE, TRepQueryTypeType.LOV_SQL_TYPE_ID)).selectAll())).getMoSet();
	}

	@Override
	public boolean isModified() {
		updateLOV();
		return this.moSet.containsChanges();
	}

	@Override
	public boolean commit() {
		try {
			GUIUtils.busyOn(this);
			this.statusProvider.refresh();
			if (this.statusProvider.hasMessages()) {
				JMoStatusTableDialog.init(this.moSet, this.statusProvider.getReportMessages(), this.descriptionHandler, this).get().showDialog();
			} else {
				return this.moAccess.applyChanges(this.moSet, AuditCommentFunctor.DEFAULT);
			}
			return false;
		} finally {
			GUIUtils.busyOff(this);
		}
	}

	/**
	 * Unregisters the changes listener registered in the constructor.
	 */
	void dispose() {
		moAccess.unregisterChangesListener(changesListener);
	}

	/**
	 * Creates the editor factory before either side panel, because both ask it for editors and
	 * labels. The list sits on the left and takes 40% of any extra width; the form scrolls on the
	 * right.
	 */
	protected void createLayout() {

		setLayout(new BorderLayout());
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
		// Makes every editor read-only while a system record is selected, and otherwise follows
		// the panel's rights.
		editorFactory.setReadOnlyFunctor(() -> {
			ManagedObject lovMo = selectionHandler.getLastSelectedMo(RepListOfValueType.INSTANCE);
			if (isSystem(lovMo)) {
				return true;
			}
			return isRightReadOnly;
		});
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		split.setResizeWeight(0.4);
		split.setOneTouchExpandable(true);
		split.setContinuousLayout(true);

		JPanel lovCharacteristicsPanel = createLovCharacteristicsPanel();
		lovCharacteristicsPanel.setBorder(BorderFactory.createTitledBorder(descriptionHandler.getName(RepListOfValueType.INSTANCE)));
		split.add(new JScrollPane(lovCharacteristicsPanel), JSplitPane.RIGHT);

		split.add(createLovListPanel(), JSplitPane.LEFT);

		split.setDividerLocation(250);

		add(split, BorderLayout.CENTER);

	}

	/**
	 * Walks every ObjectType in the repository. Example: a table whose LOV-able columns are B then
	 * A yields ["", B, A], which sort turns into ["", A, B], so the column combos offer a blank
	 * first choice.
	 */
	private void initialize() {
		tablesNames = new ArrayList<>();
		fieldsByTableName = new HashMap<>();
		for (ObjectType objectType : repository) {
			String tableName = objectType.getTableName();
			tablesNames.add(tableName);
			for (Field field : objectType.getFields()) {
				if (LOVHelper.isLOVableField(field)) {
					List<String> columns = fieldsByTableName.get(tableName);
					if (columns == null) {
						columns = new ArrayList<>();
						columns.add("");
						fieldsByTableName.put(tableName, columns);
					}
					columns.add(field.getColumnName());
				}
			}
		}
		// One blank table name is added; after sorting it comes first.
		tablesNames.add("");
		sort();
	}

	private void sort() {
		Collections.sort(tablesNames);
		for (Map.Entry<String, List<String>> entry : fieldsByTableName.entrySet()) {
			List<String> columns = entry.getValue();
			Collections.sort(columns);
		}
	}

	/**
	 * Runs a fresh CascadingLovsCheck on one record, outside the status handler, passing null
	 * dates and query factory, and gathers its messages through a lambda report. An empty list
	 * means the record passed.
	 */
	private List<ReportMessage> checkLovMo(ManagedObject lovMo) {
		CascadingLovsCheck cascadingLovsCheck = new CascadingLovsCheck();
		final List<ReportMessage> messages = new ArrayList<>();
		cascadingLovsCheck.process(lovMo, null, null, moSet, null, (moKey, field, message) -> messages.add(new ReportMessage(moKey, field, message)));
		return messages;
	}

	/**
	 * Copies both column combo selections into the selected record, writing null when a combo has
	 * no selection; it does nothing when no record is selected.
	 */
	private void updateLOV() {
		ManagedObject currentLovMo = selectionHandler.getLastSelectedMo(RepListOfValueType.INSTANCE);
		if (currentLovMo != null) {
			String displayColumn = (String) displayColumnCombo.getSelectedItem();
			moSet.update(currentLovMo.getKey(), RepListOfValueType.DISPLAY_COLUMN_NAME, displayColumn);

			String valueColumn = (String) valueColumnCombo.getSelectedItem();
			moSet.update(currentLovMo.getKey(), RepListOfValueType.VALUE_COLUMN_NAME, valueColumn);
		}
	}

	/**
	 * Builds the table with an icon column that tells standard records from SQL ones, a name
	 * column styled by LovRendererParameters, and a name filter driven by the search field in the
	 * toolbar.
	 */
	private JPanel createLovListPanel() {
		LovRendererParameters rendererParams = new LovRendererParameters();
		final MoTableNameRowFilter searchTextFilter = MoTableNameRowFilter.initSimpleNameFilter(RepListOfValueType.NAME);
		listOfValuesTable = JMoTableBuilder.init(RepListOfValueType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)//
		        .addIconColumn("", new IconConverter() {

			        @Override
			        public ImageIcon toIcon(ManagedObject lovMo) {
				        // Any type other than the standard ID, including an undefined one, gets
				        // the SQL icon.
				        if (TListOfValueTypeType.STANDARD_TYPE_ID.equals(lovMo.get(RepListOfValueType.TYPE))) {
					        return IconRepository.EMPTY_ICON;
				        }
				        return IconRepository.SQL_ICON;
			        }

			        @Override
			        public MoStringifier getStringifier() {
				        // Gives the icon column a text form that matches the icon: Standard for
				        // the standard type ID, Sql for anything else.
				        return (lovMo, moSet) -> {
					        if (TListOfValueTypeType.STANDARD_TYPE_ID.equals(lovMo.get(RepListOfValueType.TYPE))) {
						        return "Standard";
					        } else {
						        return "Sql";
					        }
				        };
			        }

		        })//
		        .setCurrentColumnHeaderToolTip(ATRResource.getString("type"))//
		        .sortOnNextColumn()//
		        .addColorColumn(RepListOfValueType.NAME, rendererParams)//
		        .setCurrentColumnToolTip(new MoStringifier() {
			        // Only system records get a name tooltip; for example, a record with ID -1
			        // named X gets 'X' followed by the lov.system text, and all others get an
			        // empty string.
			        @Override
			        public String toString(ManagedObject lovMo, ReadOnlyMoSet moSet) {
				        if (lovMo == null) {
					        return "";
				        }
				        if (isSystem(lovMo)) {
					        return "'" + lovMo.get(RepListOfValueType.NAME) + "' " + ATRResource.getString("lov.system");
				        }
				        return "";
			        }
		        })//
		        .setFilter(searchTextFilter)//
		        .getTable();
		// Column 0 is the icon column added first.
		TableUtils.resizeIconColumn(listOfValuesTable, 0);

		JPanel lovListPanel = new JPanel(new BorderLayout());
		JToolBar toolBar = new JToolBar();
		toolBar.add(createNewLovButton());
		toolBar.add(createDeleteLovButton());
		toolBar.addSeparator();
		toolBar.add(createCheckCodeButton());
		toolBar.addSeparator();
		final SearchTextField searchTextField = new SearchTextField();
		// Each refresh passes the current text to the contains filter and then redraws the table.
		searchTextField.setRefreshFunctor(() -> {
			searchTextFilter.updateContainsFilter(searchTextField.getText());
			listOfValuesTable.refresh();
		});
		searchTextField.setName("filterDynamicTextField");
		searchTextField.setHintText(ATRResource.getString("name") + "...");
		toolBar.add(searchTextField);

		lovListPanel.add(toolBar, BorderLayout.NORTH);
		lovListPanel.add(new JScrollPane(listOfValuesTable), BorderLayout.CENTER);
		lovListPanel.setName("LovListPanel");
		return lovListPanel;
	}

	private JButton createCheckCodeButton() {
		CheckCodeAction checkCodeAction = new CheckCodeAction();
		JButton checkCodeButton = new JButton(checkCodeAction);
		checkCodeButton.setName("check");
		checkCodeButton.setEnabled(!isRightReadOnly);
		return checkCodeButton;
	}

	/**
	 * Takes the next ID from moAccess, creates an empty record under it and selects it. It then
	 * resets the table combo and disables both column combos until a table or query supplies
	 * columns.
	 */
	private JButton createNewLovButton() {
		JButton newFormatButton = new JButton();
		newFormatButton.setIcon(IconsResource.getImageIcon("button-new"));
		newFormatButton.setToolTipText(ATRResource.getStringWithEllipse("button.New"));
		newFormatButton.setName(NEW_BUTTON_NAME);
		newFormatButton.addActionListener(e -> {
			Integer newId = moAccess.getNextId(RepListOfValueType.INSTANCE, 1);
			Key key = KeyBuilder.createSingle(RepListOfValueType.INSTANCE, newId);
			ManagedObject lovMo = moSet.create(key);
			selectionHandler.select(lovMo);
			selectTableName("");
			valueColumnCombo.setEnabled(false);
			displayColumnCombo.setEnabled(false);
		});
		newFormatButton.setEnabled(!isRightReadOnly);
		return newFormatButton;
	}

	@SuppressWarnings("serial")
	private JButton createDeleteLovButton() {
		ConfirmationDeletion functor = new ConfirmationDeletion(new DeleteMoFunctor(moSet), ListOfValuePanel.this, descriptionHandler);
		CheckAndDeleteMoFunctor constraintFunctor = new CheckAndDeleteMoFunctor(moAccess, functor, ListOfValuePanel.this, BrabetorTypesRepository.get());
		deleteLovButton = new JButton(IconsResource.getImageIcon("button-delete"));
		deleteLovButton.addActionListener(e -> {
			ManagedObject lovMo = selectionHandler.getLastSelectedMo(RepListOfValueType.INSTANCE);
			if (lovMo != null) {
				constraintFunctor.accept(lovMo);
			}
		});
		deleteLovButton.setToolTipText(ATRResource.getString("button.Remove"));
		deleteLovButton.setName("deleteButton");
		deleteLovButton.setEnabled(!isRightReadOnly);
		return deleteLovButton;
	}

	/**
	 * Lays out the rows in this order: name, code, description, type, table, query with its
	 * preview button, display column and value column. The table, query and column rows start
	 * hidden until a type is selected.
	 */
	private JPanel createLovCharacteristicsPanel() {
		JMoComboBox lovTypeCombo = createLovTypeCombo();
		addListeners();
		createTableComponents();

		JComponent description = editorFactory.getEditor(RepListOfValueType.DESCRIPTION);
		description.setMinimumSize(new Dimension(150, 75));
		description.setPreferredSize(new Dimension(150, 75));

		JMoTextField codeTxt = (JMoTextField) editorFactory.getEditor(RepListOfValueType.CODE);
		// Replaces the code editor's document with one capped at the CODE field's maximum length
		// that also refuses forbidden characters.
		codeTxt.setDocument(new LimitedPlainDocument(RepListOfValueType.CODE.getMaxLength()) {

			@Override
			public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
				// The whole inserted string is dropped if any forbidden character appears in it,
				// so pasting ab,c inserts nothing at all.
				if (!isForbiddenCharac(str)) {
					super.insertString(offset, str, a);
				}
			}
		});

		GUIGridPanelBuilder details = GUIGridPanelBuilder.init().add(editorFactory, RepListOfValueType.NAME, false, 3)//
		        .newRow().add(new JLabel(descriptionHandler.getName(RepListOfValueType.CODE))).add(codeTxt, 3)//
		        .newRow().add(new JLabel(descriptionHandler.getName(RepListOfValueType.DESCRIPTION))).add(description, 3, true).newRow()//
		        .add(descriptionHandler.getName(TListOfValueTypeType.NAME), lovTypeCombo)//
		        .newRow().add(tableLabel).add(tableCombo)//
		        .newRow().add(queryLabel).add(queryCombo).add(GUIGridPanelBuilder.init().add(viewQueryButton).insertGlue().getFilledPanel(), 2)//
		        .newRow().add(displayColumnLabel).add(displayColumnCombo)//
		        .newRow().add(valueColumnLabel).add(valueColumnCombo);

		details.resizeAllComboBox();
		JPanel lovCharacteristicsPanel = details.getFilledPanel();
		JComponentUtils.resizeComponent(codeTxt, new Dimension(250, 20));

		lovCharacteristicsPanel.setName("LovCharacteristicsPanel");
		return lovCharacteristicsPanel;
	}

	/**
	 * Substring test against each forbidden entry; an empty string contains none of them and
	 * returns false.
	 */
	private boolean isForbiddenCharac(String str) {
		for (String forbiddenCharac : FORBIDDEN_CHARAC) {
			if (str.contains(forbiddenCharac)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The filter hides the undefined type, so only defined types can be chosen. Every action event
	 * empties and disables both column combos, and the table or query listeners then refill them.
	 */
	private JMoComboBox createLovTypeCombo() {
		JMoComboBox lovTypeCombo = (JMoComboBox) editorFactory.getEditor(RepListOfValueType.TYPE, false, //
		        lovTypeMo -> !lovTypeMo.get(TListOfValueTypeType.ID).equals(TListOfValueTypeType.UNDEFINED_TYPE_ID));
		lovTypeCombo.addActionListener(e -> {
			/**
			 * Event is triggered when an item is selected even if selection doesn't changed -> triggered many times
			 */
			resetColumnsModel();
		});
		return lovTypeCombo;
	}

	/**
	 * Wires three selection listeners. Selecting a record restores its table and columns and
	 * updates the delete button; selecting a type swaps which fields are visible; selecting a
	 * query analyses its SQL to fill the columns.
	 */
	private void addListeners() {
		selectionHandler.addListener(RepListOfValueType.INSTANCE, (MoSingleSelectionListener) lovMo -> {
			if (lovMo != null) {
				lastTableName = null;
				final String tableName = lovMo.get(RepListOfValueType.TABLE_NAME);
				selectTableName(tableName);
				selectColumns(lovMo.get(RepListOfValueType.DISPLAY_COLUMN_NAME), lovMo.get(RepListOfValueType.VALUE_COLUMN_NAME));
			}
			// Deletion is enabled only for a selected, non-system record when the panel has write
			// rights; this also runs on a null selection, which disables the button.
			deleteLovButton.setEnabled(lovMo != null && !isSystem(lovMo) && !isRightReadOnly);
		});
		selectionHandler.addListener(TListOfValueTypeType.INSTANCE, (MoSingleSelectionListener) lovTypeMo -> {
			// Any type other than standard, SQL included, shows the query fields.
			if (TListOfValueTypeType.STANDARD_TYPE_ID.equals(lovTypeMo.get(TListOfValueTypeType.ID))) {
				setVisibleTableComponents();
			} else {
				setVisibleQueryComponents();
			}
		});
		selectionHandler.addListener(RepQueryType.INSTANCE, (MoSingleSelectionListener) queryMo -> {
			// Acts only while the selected type is the SQL type; for standard records, the table
			// combo fills the columns instead.
			if (!TListOfValueTypeType.SQL_TYPE_ID.equals(selectionHandler.getLastSelectedMo(TListOfValueTypeType.INSTANCE).get(TListOfValueTypeType.ID))) {
				return;
			}
			if (queryMo == null) {
				resetColumnsModel();
				return;
			}
			ManagedObject lovMo = selectionHandler.getLastSelectedMo(RepListOfValueType.INSTANCE);
			// A record that fails CascadingLovsCheck gets its messages shown, and the column
			// combos are left as they were.
			List<ReportMessage> reportMessages = checkLovMo(lovMo);
			if (!reportMessages.isEmpty()) {
				JMoStatusTableDialog.init(moSet, reportMessages, descriptionHandler, this).get().showDialog();
				return;
			}
			// Errors reported during analysis go to this callback, which shows a dialog naming the
			// query and clears the columns; a null result clears them too.
			List<String> queryColumns = getQueryColumns(queryMo, throwable -> {
				final String name = queryMo.get(RepQueryType.NAME);
				final Message message = Message.error("msg.reportGenerator.unableToAnalyseQuery").set("SQL", name);
				final String errorMessage = message.format(messageStringifier);
				GUIDialog.showDialog(this, throwable, ATRResource.getString("reporter.query.test") + " - " + errorMessage, UIManager.getIcon("OptionPane.errorIcon"));
				resetColumnsModel();
			});
			if (queryColumns == null) {
				resetColumnsModel();
				return;
			}
			setColumnsModel(queryColumns);
		});
	}

	/**
	 * Gives both column combos empty models and disables them.
	 */
	private void resetColumnsModel() {
		displayColumnCombo.setModel(new DefaultComboBoxModel<>());
		valueColumnCombo.setModel(new DefaultComboBoxModel<>());
		displayColumnCombo.setEnabled(false);
		valueColumnCombo.setEnabled(false);
	}

	/**
	 * Returns an empty list for a null query. Otherwise it runs a QueryAnalysisOperationContext
	 * over the query's SQL through moAccess and returns the context's results; an exception thrown
	 * by the run is rethrown as InvalidDataException with the query's name as a message parameter.
	 */
	private List<String> getQueryColumns(final ManagedObject queryMo, final MoOperationErrorCallback errorCallback) {
		if (queryMo == null) {
			return Collections.emptyList();
		}

		String sql = queryMo.get(RepQueryType.CONTENT);
		final String name = queryMo.get(RepQueryType.NAME);
		try {
			QueryAnalysisOperationContext context = new QueryAnalysisOperationContext(sql, errorCallback);
			moAccess.runOperation(context);
			return context.getResults();
		} catch (Exception e) {
			throw new InvalidDataException(Message.error("msg.reportGenerator.unableToAnalyseQuery").set("SQL", name), e);
		}
	}

	/**
	 * Every table, query and column widget starts hidden; the type selection listener then reveals
	 * one set.
	 */
	private void createTableComponents() {
		tableCombo = createTableNameFilterableCombo();
		tableLabel = editorFactory.getLabel(RepListOfValueType.TABLE_NAME);
		createPreviewQueryButton();
		queryCombo = (JMoComboBox) editorFactory.getEditor(RepListOfValueType.QUERY_ID, false);
		// Points the preview action at the chosen query so the view button opens it; a null
		// selection leaves the previous target in place.
		queryCombo.addActionListener(e -> {
			ManagedObject queryMo = (ManagedObject) queryCombo.getSelectedItem();
			if (queryMo != null) {
				viewQueryAction.setSelectedMo(queryMo, false, moSet);
			}
		});
		queryLabel = editorFactory.getLabel(RepListOfValueType.QUERY_ID);
		displayColumnLabel = editorFactory.getLabel(RepListOfValueType.DISPLAY_COLUMN_NAME);
		displayColumnCombo = createDisplayColumnCombo();
		valueColumnLabel = editorFactory.getLabel(RepListOfValueType.VALUE_COLUMN_NAME);
		valueColumnCombo = createValueDisplayColumnCombo();

		tableCombo.setVisible(false);
		tableLabel.setVisible(false);
		displayColumnLabel.setVisible(false);
		displayColumnCombo.setVisible(false);
		valueColumnLabel.setVisible(false);
		valueColumnCombo.setVisible(false);
		viewQueryButton.setVisible(false);
		queryCombo.setVisible(false);
		queryLabel.setVisible(false);

	}

	private void createPreviewQueryButton() {
		viewQueryAction = new ReportingOpenFrameAction(RepQueryType.INSTANCE, RepQueryType.ID, selectionHandler, IconsResource.getImageIcon("preview.icon"), moAccess, TechUnitRightType.REPORTING_QUERIES);
		viewQueryButton = new JMoFrameButton(viewQueryAction, RepQueryType.INSTANCE, selectionHandler);
		viewQueryButton.setName("viewQuery");
	}

	/**
	 * Each pick writes the value column straight into the selected record. The moSet update
	 * listener clears the pick whenever TABLE_NAME or QUERY_ID changes on any list-of-value
	 * record.
	 */
	private JComboBox createValueDisplayColumnCombo() {
		valueColumnCombo = editorFactory.getJComboBox(new DefaultComboBoxModel<>());
		valueColumnCombo.setEnabled(false);
		valueColumnCombo.addActionListener(e -> {
			String valueColumn = (String) valueColumnCombo.getSelectedItem();
			ManagedObject currentLovMo = selectionHandler.getLastSelectedMo(RepListOfValueType.INSTANCE);
			moSet.update(currentLovMo.getKey(), RepListOfValueType.VALUE_COLUMN_NAME, valueColumn);
		});
		valueColumnCombo.setName("valueColumn");
		moSet.addUpdateChangeListener(RepListOfValueType.INSTANCE, (mo, field, value) -> {
			if (RepListOfValueType.TABLE_NAME.equals(field) || RepListOfValueType.QUERY_ID.equals(field)) {
				// the source table or query changed: clear the selected column
				valueColumnCombo.setSelectedItem(null);
			}
		});
		return valueColumnCombo;
	}

	/**
	 * Works the same way as the value combo, but for the display column field.
	 */
	private JComboBox createDisplayColumnCombo() {
		displayColumnCombo = editorFactory.getJComboBox(new DefaultComboBoxModel<>());
		displayColumnCombo.setEnabled(false);
		displayColumnCombo.addActionListener(e -> {
			String displayColumn = (String) displayColumnCombo.getSelectedItem();
			ManagedObject currentLovMo = selectionHandler.getLastSelectedMo(RepListOfValueType.INSTANCE);
			moSet.update(currentLovMo.getKey(), RepListOfValueType.DISPLAY_COLUMN_NAME, displayColumn);
		});
		displayColumnCombo.setName("displayColumn");
		moSet.addUpdateChangeListener(RepListOfValueType.INSTANCE, (mo, field, value) -> {
			if (RepListOfValueType.TABLE_NAME.equals(field) || RepListOfValueType.QUERY_ID.equals(field)) {
				displayColumnCombo.setSelectedItem(null);
			}
		});
		return displayColumnCombo;
	}

	/**
	 * Builds an object type kept out of the database, whose only key is a string field, with one
	 * row per repository table name. It loads those rows into moSet and returns a filterable combo
	 * over them; selecting a non-null row passes its table name to selectTable.
	 */
	private JMoFilterableCombo createTableNameFilterableCombo() {

		ObjectTypeBuilder objectTypeBuilder = ObjectTypeBuilder.init("ObjectTypeType").setNotInDatabase();
		typeNameField = FieldFactory.init(objectTypeBuilder, "Type").asString();
		objectTypeBuilder.addKey(typeNameField);
		TypeStringifiers.setNamingField(objectTypeBuilder, typeNameField, (mo, moSet) -> {
			if (mo == null) {
				return null;
			}
			return mo.get(typeNameField);
		});
		ObjectType typeObjectType = objectTypeBuilder.getObjectType();
		for (ObjectType objectType : repository) {
			objectTypeBuilder.add(ManagedObjectBuilder.init(typeObjectType).set(typeNameField, objectType.getTableName()).getMo());
		}
		// Replaces the rows of this type in moSet with the initial rows, so selectTableName can
		// find them by key.
		moSet.reset(typeObjectType, typeObjectType.getInitialMos());

		final JMoFilterableCombo filteredCombo = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(typeNameField));
		selectionHandler.addListener(typeObjectType, (NotNullMoSingleSelectionListener) mo -> {
			selectTable(mo.get(typeNameField));
		});

		return filteredCombo;
	}

	/**
	 * A blank name gives an empty column list, and any other name gives its mapped list. The name
	 * is then stored in the selected record's TABLE_NAME.
	 */
	private void selectTable(final String tableName) {
		List<String> columns = Collections.emptyList();
		if (!tableName.equals("")) {
			columns = fieldsByTableName.get(tableName);
		}
		setColumnsModel(columns);
		ManagedObject currentLovMo = selectionHandler.getLastSelectedMo(RepListOfValueType.INSTANCE);
		moSet.update(currentLovMo.getKey(), RepListOfValueType.TABLE_NAME, tableName);
	}

	/**
	 * Each combo gets its own Vector copy of the list and is enabled. Because a
	 * DefaultComboBoxModel starts with its first item selected, for ["", A, B] the blank entry
	 * stays picked until the selected record's stored names are reapplied below.
	 */
	private void setColumnsModel(List<String> columns) {
		displayColumnCombo.setModel(new DefaultComboBoxModel<>(new Vector<>(columns)));
		valueColumnCombo.setModel(new DefaultComboBoxModel<>(new Vector<>(columns)));
		displayColumnCombo.setEnabled(true);
		valueColumnCombo.setEnabled(true);
		ManagedObject selectedLovMo = selectionHandler.getLastSelectedMo(RepListOfValueType.INSTANCE);
		if (selectedLovMo != null) {
			// model is created -> we can select columns
			selectColumns(selectedLovMo.get(RepListOfValueType.DISPLAY_COLUMN_NAME), selectedLovMo.get(RepListOfValueType.VALUE_COLUMN_NAME));
		}

	}

	/**
	 * A null name leaves the combo unchanged. Otherwise the name is used as the key of an
	 * in-memory table-name row, and the row found, or null, becomes the combo's selection.
	 */
	private void selectTableName(String tableName) {
		if (tableName == null) {
			return;
		}
		ManagedObject mo = moSet.findMo(KeyBuilder.createSingle(typeNameField.getObjectType(), tableName));
		tableCombo.getModel().setSelectedItem(mo);
	}

	/**
	 * Sets the selection on the models directly; a DefaultComboBoxModel accepts a value even if it
	 * is not among its items.
	 */
	private void selectColumns(String displayColumn, String valueColumn) {
		displayColumnCombo.getModel().setSelectedItem(displayColumn);
		valueColumnCombo.getModel().setSelectedItem(valueColumn);
	}

	/**
	 * Standard layout: the table picker and both column combos are shown, and the query row is
	 * hidden.
	 */
	private void setVisibleTableComponents() {
		tableCombo.setVisible(true);
		tableLabel.setVisible(true);
		displayColumnLabel.setVisible(true);
		displayColumnCombo.setVisible(true);
		valueColumnLabel.setVisible(true);
		valueColumnCombo.setVisible(true);
		viewQueryButton.setVisible(false);
		queryCombo.setVisible(false);
		queryLabel.setVisible(false);
	}

	/**
	 * SQL layout: the query row and both column combos are shown, and the table picker is hidden.
	 */
	private void setVisibleQueryComponents() {
		viewQueryButton.setVisible(true);
		queryCombo.setVisible(true);
		queryLabel.setVisible(true);
		displayColumnLabel.setVisible(true);
		displayColumnCombo.setVisible(true);
		valueColumnLabel.setVisible(true);
		valueColumnCombo.setVisible(true);
		tableCombo.setVisible(false);
		tableLabel.setVisible(false);
	}

	/**
	 * Reports an error on each of the name, display column and value column fields that is empty,
	 * so one record can get up to three messages; it needs no other types.
	 */
	private static class NameIsNotEmptyCheck implements MoCheck {

		public NameIsNotEmptyCheck() {
			super();
		}

		@Override
		public ObjectType getTargetType() {
			return RepListOfValueType.INSTANCE;
		}

		@Override
		public ObjectType[] getOtherExpectedTypes() {
			return new ObjectType[0];
		}

		@Override
		public void process(final ManagedObject mo, final Date beginDate, final Date endDate, final ReadOnlyMoSet moSet, final QueryBuilderFactory queryBuilderFactory, final MoReport report) {
			if (StringUtils.isEmptyString(mo.get(RepListOfValueType.NAME))) {
				report.addMessage(mo.getKey(), RepListOfValueType.NAME, Message.error("msg.empty.not.allowed"));
			}
			if (StringUtils.isEmptyString(mo.get(RepListOfValueType.DISPLAY_COLUMN_NAME))) {
				report.addMessage(mo.getKey(), RepListOfValueType.DISPLAY_COLUMN_NAME, Message.error("msg.empty.not.allowed"));
			}
			if (StringUtils.isEmptyString(mo.get(RepListOfValueType.VALUE_COLUMN_NAME))) {
				report.addMessage(mo.getKey(), RepListOfValueType.VALUE_COLUMN_NAME, Message.error("msg.empty.not.allowed"));
			}
		}

		@Override
		public void reset() {
			// nothing to do
		}
	}

	/**
	 * System records are drawn in bold, with blue text that turns white when selected; other rows
	 * get null colours, meaning the defaults, and a plain font.
	 */
	private class LovRendererParameters implements RendererParameters {

		public LovRendererParameters() {
			super();
		}

		@Override
		public Style getStyle(final ManagedObject lovMo) {
			return new Style() {

				@Override
				public Color getForegroundColor(final boolean selected) {
					if (isSystem(lovMo)) {
						if (selected) {
							return Color.WHITE;
						} else {
							return Color.BLUE;
						}
					} else {
						return null;
					}
				}

				@Override
				public Color getBackgroundColor() {
					return null;
				}

				@Override
				public int getFontStyle() {
					if (isSystem(lovMo)) {
						return Font.BOLD;
					} else {
						return Font.PLAIN;
					}
				}

				@Override
				public Color getSelectedBackgroundColor() {
					return null;
				}

				@Override
				public Border getCellSelectionBorder() {
					return null;
				}

				@Override
				public boolean isFullyFilled() {
					return true;
				}
			};
		}
	}

	/**
	 * A negative ID marks a system record, for example -3 is a system record while 0 and 5 are
	 * not; null is never a system record.
	 */
	private boolean isSystem(final ManagedObject lovMo) {
		return lovMo != null && lovMo.get(RepListOfValueType.ID) < 0;
	}

	/**
	 * Runs every registered check without saving. It shows the status dialog if there are any
	 * messages, and otherwise an information box whose title and text are both the all.lov.valid
	 * string.
	 */
	private class CheckCodeAction extends CustomAbstractAction {

		private CheckCodeAction() {
			putValue(Action.SMALL_ICON, IconsResource.getImageIcon("check"));
			putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("check.lov") + "...");
		}

		@Override
		public void actionPerformed() {
			try {
				GUIUtils.busyOn(ListOfValuePanel.this);
				ListOfValuePanel.this.statusProvider.refresh();
				if (statusProvider.hasMessages()) {
					JMoStatusTableDialog.init(moSet, statusProvider.getReportMessages(), descriptionHandler, ListOfValuePanel.this).get().showDialog();
				} else {
					JOptionPane.showMessageDialog(ListOfValuePanel.this, //
					        ATRResource.getString("all.lov.valid"), //
					        ATRResource.getString("all.lov.valid"), //
					        JOptionPane.INFORMATION_MESSAGE);
				}
			} finally {
				GUIUtils.busyOff(ListOfValuePanel.this);
			}
		}
	}

	/**
	 * Reacts to outside changes that pass its own filter, which admits only RepQueryType keys.
	 * Each batch is rebased into moSet and the query combo is refreshed, so new or edited queries
	 * show up.
	 */
	private class ChangesListener implements MoChangesListener, MoChangesListener.ChangesFilter {

		private final Set<ObjectType> requestedObjectTypes = new HashSet<>();

		public ChangesListener() {
			requestedObjectTypes.add(RepQueryType.INSTANCE);
		}

		@Override
		public void changesOccured(Changes changes) {
			moSet.rebase(changes);
			queryCombo.refresh();
		}

		@Override
		public MoChangesListener.ChangesFilter getFilter() {
			return this;
		}

		/**
		 * Propagates a change only when its key's object type is in the requested set, which holds
		 * only RepQueryType.
		 */
		@Override
		public boolean shouldPropagate(Key key, ManagedObject initialMo) {
			final ObjectType objectType = key.getObjectType();
			return requestedObjectTypes.contains(objectType);
		}
	}

}
