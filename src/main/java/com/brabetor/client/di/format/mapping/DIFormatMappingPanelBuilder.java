/*
 * Builds the Swing editor that maps the fields of a data stream onto the ordered mapping rows of
 * one source format. It lays out a stream-field tree on the left, add and remove buttons in the
 * middle, and on the right a table of SourceMappingType rows with a toolbar and an expert-filter
 * editor. Three selection handlers tie the parts together: the shared one tracks the selected
 * format, one follows the tree and one follows the table. Mapping rows are keyed by format name
 * and position, so inserting, removing and reordering never change a row's key; instead they swap
 * contents between neighbouring positions and rely on positions running from 0 to row count minus
 * one. The constructor registers listeners that use the table, tree and buttons, which only
 * createPanel assigns, so createPanel has to run before any format selection or update fires.
 */
package com.brabetor.client.di.format.mapping;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.di.format.DIFormatEditionPanel;
import com.brabetor.client.di.format.FieldCellEditorProvider;
import com.brabetor.client.di.format.StreamTreePanel;
import com.brabetor.client.di.format.StreamsFieldType;
import com.brabetor.client.di.format.check.HeaderBasedFieldsCheck;
import com.brabetor.client.di.format.check.MandatoryFieldsCheck;
import com.brabetor.client.di.format.check.OneOfManyFieldsCheck;
import com.brabetor.client.di.format.helper.DisplayCheckResultsHelper;
import com.brabetor.client.di.format.helper.DisplayFormatedDataHelper;
import com.brabetor.client.di.format.rule.transco.TranscoParamsFieldsCheck;
import com.brabetor.client.di.format.transposition.TranspositionSettingPanel;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.di.metamodel.format.SourceMappingType;
import com.brabetor.di.metamodel.format.SourceParametersType;
import com.brabetor.di.metamodel.format.SourceTranspositionValueType;
import com.brabetor.di.sources.factories.sql.SubQueryMode;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.action.JAsyncButton;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.field.JMoStringifiedTextArea;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.di.operations.DILoadHeaderBasedColumnsOpContext;
import com.brabetor.interfaces.di.operations.DITestSourceOpContext;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.Border;

public class DIFormatMappingPanelBuilder {

	/**
	 * Visibility group ids given to the table builder: group 1 holds the POSITION column, and
	 * group 2 holds the header-based name column and its mapping button. enableHeaderView shows
	 * exactly one of the two groups.
	 */
	private static final int NON_HEADER_BASED_GROUP = 1;
	private static final int HEADER_BASED_GROUP = 2;
	private final MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	private final Dictionary dictionary;
	private final boolean rightReadOnly;
	private final MoDescriptionHandler descriptionHandler;
	private final ManagedObject packageMo;
	private final MoAccess moAccess;
	/**
	 * Follows the stream field selected in the tree; the add button, the description area and the
	 * Insert key read from it.
	 */
	private final MoSelectionHandler sourceSelectionHandler;
	/**
	 * Follows the mapping rows selected in the table; the move, remove and transposition-alert
	 * code read from it, not from the shared format handler.
	 */
	private final MoSelectionHandler destinationSelectionHandler;
	/**
	 * Assigned in getTablePanel. Its model row count serves as the next free position for inserts
	 * and as the bound on the last index when moving rows.
	 */
	private JMoTable table;
	/**
	 * Runs the mandatory, one-of-many and header-based checks over SourceFormatType objects. Only
	 * the toolbar check button reads it; the table itself is built with MoStatusProvider.NULL.
	 */
	private final MoSetStatusHandler statusProvider;
	private StreamTreePanel streamTree;
	private JButton addBlankButton;
	private JAsyncButton loadHeaderColmunsBtn;
	/**
	 * Header column names from the last load. The list is cleared and refilled in place, so the
	 * supplier handed to HeaderBasedMappingAction sees the latest load without being rebuilt.
	 */
	private final List<String> loadedHeaderBasedColumns = new ArrayList<>();
	private JMoButton downBtn;
	private JMoButton upBtn;

	/**
	 * Takes the MoSet, format selection, read-only flag, description handler and access from the
	 * panel context, while the tree and table get fresh selection handlers of their own. Listeners
	 * are registered last, but the widgets they touch only exist after createPanel.
	 */
	public DIFormatMappingPanelBuilder(ManagedObject packageMo, Dictionary dictionary,
			MoPanelContext panelContext) {
		this.moSet = panelContext.getMoSet();
		this.selectionHandler = panelContext.getSelectionHandler();
		this.dictionary = dictionary;
		this.rightReadOnly = panelContext.isReadOnly();
		this.sourceSelectionHandler = new MoSelectionHandler();
		this.destinationSelectionHandler = new MoSelectionHandler();
		this.descriptionHandler = panelContext.getDescriptionHandler();
		this.packageMo = packageMo;
		this.moAccess = panelContext.getMoAccess();
		this.statusProvider = new MoSetStatusHandler(moSet, new ObjectType[] { SourceFormatType.INSTANCE }, descriptionHandler);
		statusProvider.addCheck(new MandatoryFieldsCheck(dictionary));
		statusProvider.addCheck(new OneOfManyFieldsCheck(dictionary));
		statusProvider.addCheck(new HeaderBasedFieldsCheck(dictionary));
		addListeners();
	}

	/**
	 * A format selection refreshes the tree for that format's stream and reapplies the header
	 * view; a null selection is ignored.
	 */
	private void addListeners() {
		selectionHandler.addListener(SourceFormatType.INSTANCE, (MoSingleSelectionListener) mo -> {
			if (mo == null) {
				return;
			}
			streamTree.refreshTree(mo.get(SourceFormatType.STREAM));
			enableHeaderView(mo);
		});

		// Any format update reapplies the header view, so toggling IS_HEADER_BASED switches the
		// columns at once. Only a change to STREAM rebuilds the tree.
		moSet.addUpdateChangeListener(SourceFormatType.INSTANCE, (mo, field, value) -> {
			if (field.equals(SourceFormatType.STREAM)) {
				streamTree.refreshTree(mo.get(SourceFormatType.STREAM));
			}
			enableHeaderView(mo);
		});

		// Creating or deleting a stream field rebuilds the tree through the no-argument refresh.
		moSet.addCreationChangeListener(StreamsFieldType.INSTANCE, mo -> streamTree.refreshTree());
		moSet.addDeletionChangeListener(StreamsFieldType.INSTANCE, moKey -> streamTree.refreshTree());
	}

	/**
	 * A header-based format shows the header-name column and its mapping button, hides POSITION,
	 * disables up, down and blank-row insertion, and shows the load-header-columns button. A
	 * format that is not header-based gets the reverse of each of these.
	 */
	private void enableHeaderView(ManagedObject mo) {
		boolean isHeaderBased = BooleanUtils.getBoolean(mo.get(SourceFormatType.IS_HEADER_BASED));
		table.setVisible(Integer.valueOf(HEADER_BASED_GROUP), isHeaderBased);
		table.setVisible(Integer.valueOf(NON_HEADER_BASED_GROUP), !isHeaderBased);
		upBtn.setEnabled(!isHeaderBased);
		downBtn.setEnabled(!isHeaderBased);
		addBlankButton.setEnabled(!isHeaderBased);
		loadHeaderColmunsBtn.setVisible(isHeaderBased);
		if (isHeaderBased) {
			// With POSITION hidden, the header mapping button column sits at view index 1, right
			// after the header name, so that index is sized as an icon column.
			TableUtils.resizeIconColumn(table, 1);
		}
	}

	/**
	 * Lays out the format name, the owning folder's name, the stream editor, and then the
	 * three-part mapping panel spanning three columns. Building this panel is also what assigns
	 * table, streamTree and the buttons used by the listeners.
	 */
	public JPanel createPanel() {
		JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, rightReadOnly);
		// A plain JTextField fed from packageMo rather than a factory editor, so edits would not
		// reach the MoSet; disabling it keeps it display-only.
		JTextField packageText = new JTextField(packageMo.get(FolderType.NAME));
		packageText.setEnabled(false);
		packageText.setName(MoGuiUtils.getFieldFullName(FolderType.NAME));
		JComponent formatNameText = factory.getEditor(SourceFormatType.FORMAT_NAME, false, true);
		JComponent streamTypeTxt = factory.getEditor(SourceFormatType.STREAM, false, true);

		JPanel mappingPanel = GUIGridPanelBuilder.init()
				.add(factory.getLabel(SourceFormatType.FORMAT_NAME)).add(formatNameText).newRow()
				.add(ATRResource.getString("diformat.folder.field.name"), packageText).newRow()
				.add(factory.getLabel(SourceFormatType.STREAM)).add(streamTypeTxt).newRow()
				.add(getMappingPanel(), 3, true)
				.newRow().getPanel();
		// The three top editors are fixed to 350x20, so their width does not follow the grid.
		JComponentUtils.resizeComponent(packageText, new Dimension(350, 20));
		JComponentUtils.resizeComponent(formatNameText, new Dimension(350, 20));
		JComponentUtils.resizeComponent(streamTypeTxt, new Dimension(350, 20));
		mappingPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("format.mapping.panel")));
		return mappingPanel;
	}

	/**
	 * Tree and table get weight 1.0 and fill both ways, so they share extra space equally. The
	 * button column has weight 0 and no fill, so it keeps its preferred size between them.
	 */
	private JPanel getMappingPanel() {
		Insets insets = new Insets(5, 5, 5, 5);
		JPanel mappingPanel = new JPanel(new GridBagLayout());
		mappingPanel.add(createTreePanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));
		mappingPanel.add(createAssignementPanel(), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, insets, 0, 0));
		mappingPanel.add(getTablePanel(), new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));
		return mappingPanel;
	}

	private JPanel createTreePanel() {
		JPanel treePanel = new JPanel(new BorderLayout());
		// The tree is bound to sourceSelectionHandler, so its selection drives the add button and
		// the description area; its mouse and key listeners are attached right after it is
		// created.
		streamTree = new StreamTreePanel(moSet, sourceSelectionHandler, descriptionHandler, rightReadOnly, dictionary);
		addTreeListeners();
		treePanel.add(streamTree, BorderLayout.CENTER);
		treePanel.add(createFieldDescriptionPanel(), BorderLayout.SOUTH);
		return treePanel;
	}

	private JPanel createFieldDescriptionPanel() {
		JPanel descriptionPanel = new JPanel(new BorderLayout());
		descriptionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("mapping.field.description")));
		// The text area recomputes its text from the stream field selected in
		// sourceSelectionHandler through getStreamFieldDescription; the MoSet argument of the
		// lambda is ignored.
		JMoStringifiedTextArea descriptionTextArea = new JMoStringifiedTextArea("fieldDescription", StreamsFieldType.INSTANCE,
				(streamFieldMo, currentMoSet) -> getStreamFieldDescription(streamFieldMo), moSet, sourceSelectionHandler);
		descriptionPanel.add(new JScrollPane(descriptionTextArea), BorderLayout.CENTER);

		// The height is pinned to 85 in all three sizes, so only the width varies, between 150 and
		// 1000.
		descriptionPanel.setMinimumSize(new Dimension(150, 85));
		descriptionPanel.setMaximumSize(new Dimension(1000, 85));
		descriptionPanel.setPreferredSize(new Dimension(400, 85));
		return descriptionPanel;
	}

	/**
	 * Returns the description of the selected stream field in the MoSet's current locale, looked
	 * up by field name in the dictionary stream named by the selected format. It returns an empty
	 * string when there is no field, no selected format, or no dictionary stream of that name.
	 */
	private String getStreamFieldDescription(ManagedObject streamFieldMo) {
		if (streamFieldMo == null) {
			return "";
		}
		ManagedObject formatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
		if (formatMo == null) {
			return "";
		}
		String streamName = formatMo.get(SourceFormatType.STREAM);
		Dictionary.Stream stream = dictionary.getStream(streamName);
		if (stream == null) {
			return "";
		}
		String name = streamFieldMo.get(StreamsFieldType.NAME);
		return stream.getI18N().getDescriptionTranslation(name, moSet.getCurrentLocale(), Dictionary.NodeType.FIELDS);
	}

	private JPanel getTablePanel() {
		JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, rightReadOnly);
		// The filter drops rows whose POSITION is null, which is what lets the stringifier and the
		// move code cast POSITION to int. Multiple selection feeds the multi-row move and remove
		// functors. In the default mode the visible columns are POSITION 0, field 1, variable 2,
		// filter 3, filter check 4, formula 5 and formula check 6.
		table = JMoTableBuilder.init(SourceMappingType.INSTANCE, moSet, destinationSelectionHandler, descriptionHandler, MoStatusProvider.NULL, rightReadOnly)
				.addVisibilityGroup(HEADER_BASED_GROUP)
				.addVisibilityGroup(NON_HEADER_BASED_GROUP)
				.setSelectionMultiple(true)
				.disableSort()
				.setFilter(mo -> mo.get(SourceMappingType.POSITION) != null)
				.addColumn(SourceMappingType.POSITION).addCurrentColumnToGroup(NON_HEADER_BASED_GROUP)
				.addEditableColumn(SourceMappingType.HEADER_BASED_NAME).addCurrentColumnToGroup(HEADER_BASED_GROUP)
				.addButtonColumn("", ATRResource.getString("mapping.headerBasedMapping"), new HeaderBasedMappingAction(new JPanel(new BorderLayout()),
						() -> loadedHeaderBasedColumns,
						MoPanelContextBuilder.init().withMoSelectionHandler(selectionHandler).withMoSet(moSet).overrideMoDescriptionHandler(descriptionHandler)
								.getPanelContext())).addCurrentColumnToGroup(HEADER_BASED_GROUP)

				.addColorColumn(descriptionHandler.getName(SourceMappingType.FIELD), new FieldStringifier(), new BlankRendererParameters())
				.addColumn(ATRResource.getString("field.variable"), getMappingFieldMoStringifier())
				.addEditableColumn(SourceMappingType.FILTER, new FilterEditorProvider(SourceMappingType.FILTER))
				.addButtonColumn("",ATRResource.getString("check.filter"),new CheckFilterAction(new JPanel(new BorderLayout()),moSet,selectionHandler,descriptionHandler))
				.addEditableColumn(SourceMappingType.EXTRACTION_FORMULA, new FilterEditorProvider(SourceMappingType.EXTRACTION_FORMULA))
				.addButtonColumn("",ATRResource.getString("testFormula.checks"),new CheckExtractionFormulaAction(new JPanel(new BorderLayout()), dictionary,moSet,selectionHandler, descriptionHandler))
				.getTable();
		table.setName("mappingTable");
		table.addKeyListener(new UpDownKeyListener());
		// The table starts in the non-header mode (group 2 hidden, group 1 shown) until a format
		// selection calls enableHeaderView.
		table.setVisible(Integer.valueOf(2), false);
		table.setVisible(Integer.valueOf(1), true);
		// In this mode column 0 is POSITION, and columns 4 and 6 are the filter and formula check
		// buttons.
		TableUtils.resizeColumn(table, 0, 90);
		TableUtils.resizeIconColumn(table, 4);
		TableUtils.resizeIconColumn(table, 6);
		JToolBar toolbar = new JToolBar();
		// Up and down act on every selected table row at once through the multi-row functors.
		upBtn = factory.getJMoButton(JMoButtonBuilder.initWithObjectType(SourceMappingType.INSTANCE)
				.withSelectionHandler(destinationSelectionHandler)
				.withMultipleMosFunctor(this::moveUpMos)
				.withIcon(IconsResource.getImageIcon("up"))
				.withName("up")
				.withTooltip(ATRResource.getString("mapping.up")));
		downBtn = factory.getJMoButton(JMoButtonBuilder.initWithObjectType(SourceMappingType.INSTANCE)
				.withSelectionHandler(destinationSelectionHandler)
				.withMultipleMosFunctor(this::moveDownMos)
				.withIcon(IconsResource.getImageIcon("down")));
		downBtn.setName("down");
		downBtn.setToolTipText(ATRResource.getString("mapping.down"));
		addBlankButton = factory.getJButton(JButtonBuilder.init()
				.withLabel("")
				.withIcon(IconsResource.getImageIcon("add")));
		addBlankButton.setName("blank");
		// Passing null inserts a blank row with no field, placed after the selected table row.
		addBlankButton.addActionListener(e -> insertMo(null));
		addBlankButton.setToolTipText(ATRResource.getString("mapping.add.blank"));
		addBlankButton.setEnabled(true);

		toolbar.add(upBtn);
		toolbar.add(downBtn);
		toolbar.add(addBlankButton);

		JPanel contentPanel = new JPanel(new BorderLayout());
		JButton checkBtn = factory.getJButton(JButtonBuilder.init()
				.withLabel("")
				.withIcon(IconsResource.getImageIcon("check")));

		checkBtn.setName("check");
		// Runs the statusProvider checks and shows their results relative to contentPanel.
		checkBtn.addActionListener(e -> DisplayCheckResultsHelper.displayCheckResults(statusProvider, moSet, descriptionHandler, contentPanel));
		checkBtn.setToolTipText(ATRResource.getString("mapping.check"));
		toolbar.add(checkBtn);

		// Serializes the selected format with DIFormatEditionPanel.createXml, runs a test-source
		// operation in PREVIEW_QUERY mode, and shows the returned objects and fields in a result
		// table.
		JAsyncButton jAsyncButton = new JAsyncButton(()->{
			ManagedObject formatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
			DITestSourceOpContext context = DITestSourceOpContext.init(
					new MoOperationErrorCallbackDialog(contentPanel),
					DIFormatEditionPanel.createXml(moSet, formatMo, null), true, dictionary, SubQueryMode.PREVIEW_QUERY);
			moAccess.runOperation(context);
			// One stream name picks both the dictionary stream and its ObjectType for the result
			// table.
			String streamName = formatMo.get(SourceFormatType.STREAM);
			ObjectType objectType = dictionary.getObjectType(streamName);
			JMoTable tablePanel = DisplayFormatedDataHelper.createTablePanel(context.getMos(),context.getFields(),
					dictionary.getStream(streamName),objectType,descriptionHandler, moSet.getCurrentLocale());
			
			DisplayFormatedDataHelper.displayCheckResults(contentPanel,context,tablePanel);
		});
		jAsyncButton.setIcon(IconsResource.getImageIcon("preview.icon"));
		jAsyncButton.setToolTipText(ATRResource.getString("mapping.preview"));
		toolbar.add(jAsyncButton);

		// Runs the header-columns operation for the selected format, replaces the cached names and
		// refreshes the table, so the header mapping button offers the new names.
		loadHeaderColmunsBtn = new JAsyncButton(()->{
			ManagedObject formatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
			DILoadHeaderBasedColumnsOpContext context = DILoadHeaderBasedColumnsOpContext.init(
					new MoOperationErrorCallbackDialog(contentPanel),
					DIFormatEditionPanel.createXml(moSet, formatMo, null), true, dictionary);
			moAccess.runOperation(context);

			loadedHeaderBasedColumns.clear();
			loadedHeaderBasedColumns.addAll(context.getHeaderBasedColumns());
			table.refresh();
		});
		loadHeaderColmunsBtn.setIcon(IconsResource.getImageIcon("button-new-AllPages"));
		loadHeaderColmunsBtn.setToolTipText(ATRResource.getString("mapping.loadHeaderBasedColumns"));
		loadHeaderColmunsBtn.setName("loadHeaderColmunsBtn");
		loadHeaderColmunsBtn.setEnabled(true);
		// Hidden until enableHeaderView finds a header-based format.
		loadHeaderColmunsBtn.setVisible(false);
		toolbar.add(loadHeaderColmunsBtn);
		contentPanel.add(toolbar, BorderLayout.NORTH);
		contentPanel.add(new JScrollPane(table), BorderLayout.CENTER);
		AlertLabel transpositionAlertLabel = new AlertLabel();
		contentPanel.add(transpositionAlertLabel, BorderLayout.SOUTH);
		// Each single selection of a mapping row clears the alert. For a transposition mapping the
		// alert then lists one field=value line per transposed value, so two values give two
		// lines.
		destinationSelectionHandler.addListener(SourceMappingType.INSTANCE, (MoSingleSelectionListener) mo -> {
			transpositionAlertLabel.clear();
			if (SourceMappingType.isTranspositionMapping(mo)) {
				transpositionAlertLabel.clear();				
				MoList valueMos = TranscoParamsFieldsCheck.getTransposedValues(moSet, mo);
				StringBuilder builder = new StringBuilder();
				MoStringifier fieldStringifier = FieldStringifiers.getStringifier(SourceTranspositionValueType.FIELD);
				for (ManagedObject valueMo : valueMos) {
					builder.append(fieldStringifier.toString(valueMo, moSet)).append("=")
							.append(valueMo.get(SourceTranspositionValueType.VALUE)).append("\n");
				}
				transpositionAlertLabel.info(builder.toString(), IconsResource.getImageIcon("blank.icon"));
			}
		});
		contentPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("selected.fields")));

		// A format-level expert filter editor with its check action, laid out below the table. The
		// editor takes the free space while the label and button keep their size.
		JComponent editor = factory.getEditor(SourceFormatType.EXPERT_FILTER);
		CheckExpertFilterAction checkExpertFilterAction = new CheckExpertFilterAction(contentPanel, dictionary, moSet, selectionHandler,
				descriptionHandler, SourceFormatType.EXPERT_FILTER, descriptionHandler.getName(SourceFormatType.EXPERT_FILTER));
		JButton checkButton = factory.getJButton(JButtonBuilder.init().withAbstractAction(checkExpertFilterAction));

		JPanel expertFilterPanel = new JPanel(new GridBagLayout());
		expertFilterPanel.add(factory.getLabel(SourceFormatType.EXPERT_FILTER),
				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		expertFilterPanel.add(editor, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		expertFilterPanel.add(checkButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		editor.setMaximumSize(new Dimension(200, 80));
		editor.setMinimumSize(new Dimension(100, 30));
		editor.setPreferredSize(new Dimension(150, 40));

		return GUIGridPanelBuilder.init()
				.add(contentPanel, true)
				.newRow()
				.add(expertFilterPanel)
				.getPanel();
	}

	/**
	 * A row with a field shows the field name, and a blank row shows COL_ plus its one-based
	 * position, so position 0 shows COL_1 and position 4 shows COL_5. The int cast relies on the
	 * table filter, which hides rows whose POSITION is null.
	 */
	private MoStringifier getMappingFieldMoStringifier() {
		return (mo, readOnlyMoSet) -> {
			String field = mo.get(SourceMappingType.FIELD);
			if (field == null) {
				int position = (int) mo.get(SourceMappingType.POSITION);
				return "COL_" + (position + 1);
			}
			return field;
		};
	}

	/**
	 * Moves each selected row down one place, highest position first, and selects the rows they
	 * end on; sorting through Arrays.asList reorders the caller's array in place. limit is the
	 * highest position a row may still move from. Example with rows 0-4: selecting {1,2} moves 2
	 * to 3 (limit becomes 2), then 1 to 2, shifting the block down by one. Selecting {3,4} moves
	 * neither, because 4 is last and 3 then meets limit 3, so the block keeps its order.
	 */
	private void moveDownMos(ManagedObject[] mos) {
		List<ManagedObject> sortedMos = Arrays.asList(mos);
		sortedMos.sort(Comparator.comparingInt(o -> -1 * (int) o.get(SourceMappingType.POSITION)));
		ManagedObject[] newSelection = new ManagedObject[mos.length];
		int idx = 0;
		int limit = table.getModel().getRowCount() - 1;
		for (ManagedObject mo : sortedMos) {
			int pos = (int) mo.get(SourceMappingType.POSITION);
			ManagedObject moved = pos < limit ? moveDown(mo) : mo;
			limit = moved == mo ? pos - 1 : pos;
			newSelection[idx++] = moved;
		}
		destinationSelectionHandler.select(newSelection);
	}

	/**
	 * Mirror of moveDownMos: lowest position first, and a row moves only while its position
	 * exceeds limit. With rows 0-4, selecting {2,3} moves 2 to 1 (limit becomes 2), then 3 to 2;
	 * selecting {0,1} moves neither.
	 */
	private void moveUpMos(ManagedObject[] mos) {
		List<ManagedObject> sortedMos = Arrays.asList(mos);
		sortedMos.sort(Comparator.comparingInt(o -> (int) o.get(SourceMappingType.POSITION)));
		ManagedObject[] newSelection = new ManagedObject[mos.length];
		int idx = 0;
		int limit = 0;
		for (ManagedObject mo : sortedMos) {
			int pos = (int) mo.get(SourceMappingType.POSITION);
			ManagedObject moved = pos > limit ? moveUp(mo) : mo;
			limit = moved == mo ? pos + 1 : pos;
			newSelection[idx++] = moved;
		}
		destinationSelectionHandler.select(newSelection);
	}

	private JPanel createAssignementPanel() {
		JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, rightReadOnly);
		// The right arrow adds the tree's selected stream field, and its enabled state comes from
		// isFieldUnassigned. The left arrow removes all selected mapping rows.
		JMoButton addButton = factory.getJMoButton(JMoButtonBuilder.initWithObjectType(StreamsFieldType.INSTANCE)
				.withSelectionHandler(sourceSelectionHandler)
				.withActionFunctor(this::insertMo)
				.withIcon(IconsResource.getImageIcon("right"))
				.withName("add")
				.withTooltip(ATRResource.getString("mapping.add")));
		addButton.setUpdateFunctor(this::isFieldUnassigned);
		JMoButton removeButton = factory.getJMoButton(JMoButtonBuilder.initWithObjectType(SourceMappingType.INSTANCE)
				.withSelectionHandler(destinationSelectionHandler)
				.withMultipleMosFunctor(this::removeFromMapping)
				.withIcon(IconsResource.getImageIcon("left"))
				.withName("remove")
				.withTooltip(ATRResource.getString("mapping.remove")));

		JPanel btnBox = new JPanel(new GridLayout(2, 1, 5, 5));
		btnBox.add(addButton);
		btnBox.add(removeButton);
		return btnBox;
	}

	/**
	 * Removes each given mapping row while keeping positions contiguous. The row is bubbled to the
	 * last position, pushing later rows up one, and then deleted. For example, with rows 0-4,
	 * removing 1 swaps it through 2, 3 and 4, so the former rows 2-4 end up at 1-3 and the row at
	 * 4 is deleted.
	 */
	private void removeFromMapping(ManagedObject... sourceMappingMos) {
		List<ManagedObject> sortedSourceMappingMos = Arrays.asList(sourceMappingMos);
		// Highest position first, because bubbling only rewrites rows at or after the removed one,
		// so rows still waiting at lower positions keep their content. The caller's array is
		// reordered in place.
		sortedSourceMappingMos.sort(Comparator.comparingInt(o -> -1 * (int) o.get(SourceMappingType.POSITION)));
		for (ManagedObject sourceMappingMo : sortedSourceMappingMos) {
			Integer pos = sourceMappingMo.get(SourceMappingType.POSITION);
			// The row's transposed values are deleted before the swaps, so they are not carried
			// along to other positions.
			for (ManagedObject transpoValueMo : TranscoParamsFieldsCheck.getTransposedValues(moSet, sourceMappingMo)) {
				moSet.delete(transpoValueMo.getKey());
			}
			int initialPos = pos;
			while (pos < table.getModel().getRowCount() - 1) {
				sourceMappingMo = moveDown(sourceMappingMo);
				pos = sourceMappingMo.get(SourceMappingType.POSITION);
			}
			// Format and field are read after the bubbling, from the row object the loop ended on.
			String formatName = sourceMappingMo.get(SourceMappingType.FORMAT_NAME);
			String sourceMappingField = sourceMappingMo.get(SourceMappingType.FIELD);

			Key paramKey = KeyBuilder.init(SourceParametersType.INSTANCE).set(SourceParametersType.FORMAT_NAME, formatName).set(SourceParametersType.FIELD,
					sourceMappingField).getKey();
			// The parameter row for the field is deleted unless this is a transposition mapping
			// whose field another mapping row of the format still uses. The count is taken before
			// this row is deleted, so a count of 1 means this row is the last one.
			if (!SourceMappingType.isTranspositionMapping(sourceMappingMo) || isLastTranspositionField(formatName, sourceMappingField)) {
				moSet.delete(paramKey);
			}
			moSet.delete(sourceMappingMo.getKey());
			// For a non-blank row, the stream field of the same name in the tree's current stream
			// is expanded and selected again.
			if (sourceMappingField != null) {
				MoList fields = moSet.getAll(StreamsFieldType.INSTANCE,
						mo -> mo.get(StreamsFieldType.NAME).equals(sourceMappingField) && mo.get(StreamsFieldType.STREAM_ID).equals(streamTree
								.getStreamId()));
				ManagedObject streamFieldMo = fields.getFirstOrNull();
				if (streamFieldMo != null) {
					streamTree.getTree().expandAndSelect(streamFieldMo.getKey());
					sourceSelectionHandler.forceSelect(streamFieldMo);
				}
			}
			// Selects the row just above the removed position when findMo returns one.
			Key toBeSelectedKey = KeyBuilder.init(SourceMappingType.INSTANCE).set(SourceMappingType.FORMAT_NAME, formatName).set(SourceMappingType.POSITION, initialPos - 1)
					.getKey();
			ManagedObject previousMo = moSet.findMo(toBeSelectedKey);
			if (previousMo != null) {
				destinationSelectionHandler.select(previousMo);
			}
		}
		table.updateUI();
		streamTree.repaint();
	}

	/**
	 * True when exactly one mapping row of the format carries this field name.
	 */
	private boolean isLastTranspositionField(String formatName, String sourceMappingField) {
		return moSet.getAll(SourceMappingType.INSTANCE,
				new AndFilter(new MoFieldFilter(SourceMappingType.FORMAT_NAME, formatName),
						new MoFieldFilter(SourceMappingType.FIELD, sourceMappingField)
				)).size() == 1;
	}

	/**
	 * A new row starts at position rowCount, the end of the table, and is then moved up to just
	 * after the selected row. A transposition field opens TranspositionSettingPanel: a null result
	 * inserts nothing, and otherwise the row is stored under the returned field name with the
	 * stream field's TRANSPOSITION. Any other field, or null for a blank row, is stored under its
	 * own name. A parameter row is added for a named field, and the tree selection is restored.
	 */
	private void insertMo(ManagedObject streamFieldMo) {
		int position = table.getModel().getRowCount();
		ManagedObject formatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
		if (StreamsFieldType.isTranspositionField(streamFieldMo)) {
			String streamName = formatMo.get(SourceFormatType.STREAM);
			Dictionary.Stream stream = dictionary.getStream(streamName);
			TranspositionSettingPanel transpositionSettingPanel = new TranspositionSettingPanel(moSet, moAccess, streamFieldMo, formatMo, position, stream);
			String fieldName = transpositionSettingPanel.showDialog(table);
			if (fieldName != null) {
				ManagedObject mappingMo = insertMappingMo(position, formatMo, fieldName, streamFieldMo.get(StreamsFieldType.TRANSPOSITION));
				createParamMo(mappingMo.get(SourceMappingType.FIELD), formatMo.get(SourceFormatType.FORMAT_NAME));
			}
			return;
		}
		insertMappingMo(position, formatMo, streamFieldMo == null ? null : (String) streamFieldMo.get(StreamsFieldType.NAME), null);

		if (streamFieldMo != null) {
			createParamMo(streamFieldMo.get(StreamsFieldType.NAME), formatMo.get(SourceFormatType.FORMAT_NAME));
			streamTree.getTree().expandAndSelect(streamFieldMo.getKey());
			sourceSelectionHandler.forceSelect(streamFieldMo);
		}
		streamTree.repaint();
	}

	/**
	 * The selected table row is read before the new row is created, because the new row becomes
	 * the selection at the end. The returned object is the row the new content ends on, not
	 * necessarily the one created at the given position.
	 */
	private ManagedObject insertMappingMo(int position, ManagedObject formatMo, String fieldName, String transposition) {
		ManagedObject selectedMappingMo = destinationSelectionHandler.getLastSelectedMo(SourceMappingType.INSTANCE);
		Key key = KeyBuilder.init(SourceMappingType.INSTANCE).set(SourceMappingType.FORMAT_NAME, formatMo.get(SourceFormatType.FORMAT_NAME))
				.set(SourceMappingType.POSITION, position).getKey();
		moSet.create(key);
		moSet.update(key, SourceMappingType.FIELD, fieldName);
		moSet.update(key, SourceMappingType.TRANSPOSITION, transposition);
		// Example: with rows 0-4 and row 1 selected, the new row at 5 swaps up through 4, 3 and 2,
		// so it ends at 2 and the old rows 2-4 move to 3-5.
		selectedMappingMo = moveUpAfterSelectedPosition(moSet.getMo(key), selectedMappingMo);
		destinationSelectionHandler.forceSelect(selectedMappingMo);
		return selectedMappingMo;
	}

	/**
	 * Keeps one SourceParametersType row per field and format. An existing row is kept, which
	 * happens when a transposition field is mapped more than once under the same name.
	 */
	private void createParamMo(String fieldName, String formatName) {
		Key paramKey = KeyBuilder.init(SourceParametersType.INSTANCE).set(SourceParametersType.FIELD, fieldName).set(SourceParametersType.FORMAT_NAME, formatName).getKey();
		if (!moSet.contains(paramKey)) {
			moSet.create(paramKey);
		}
	}

	private void addTreeListeners() {
		// A double-click in the tree adds the selected stream field, subject to the same
		// isFieldUnassigned rule as the add button.
		streamTree.getTree().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					// Double-click detected
					ManagedObject streamFieldMo = sourceSelectionHandler.getLastSelectedMo(StreamsFieldType.INSTANCE);
					if (streamFieldMo != null) {
						if (isFieldUnassigned(streamFieldMo)) {
							insertMo(streamFieldMo);
						}
					}
				}
			}
		});
		// The tree shares the table's key bindings, so Insert and Ctrl also work while the tree
		// has focus.
		streamTree.getTree().addKeyListener(new UpDownKeyListener());
	}

	/**
	 * Without a selected row, the new row stays at the end. Otherwise it moves up until its
	 * position is one past the selected row; when the selected row is the last one, the new row is
	 * already there and nothing moves.
	 */
	private ManagedObject moveUpAfterSelectedPosition(ManagedObject mappingMo, ManagedObject selectedMappingMo) {
		if (selectedMappingMo == null) {
			return mappingMo;
		}
		Integer finalPosition = selectedMappingMo.get(SourceMappingType.POSITION) + 1;
		while (!mappingMo.get(SourceMappingType.POSITION).equals(finalPosition)) {
			mappingMo = moveUp(mappingMo);
		}
		return mappingMo;
	}

	/**
	 * Swaps contents with the row at pos - 1 and returns that row, which now holds the moved
	 * content. At position 0, or when no row is found at pos - 1, it returns the same object; the
	 * multi-row movers compare identity with it to tell whether a move happened.
	 */
	private ManagedObject moveUp(ManagedObject mo) {
		int pos = mo.get(SourceMappingType.POSITION);
		if (pos > 0) {
			MoList previous = moSet.find(SourceMappingType.INSTANCE, SourceMappingType.POSITION, pos - 1);
			if (previous.isEmpty()) {
				return mo;
			}
			ManagedObject previousMo = previous.getFirstOrNull();
			moveFieldsFromTo(mo, previousMo);
			return previousMo;
		}
		return mo;
	}

	/**
	 * Mirror of moveUp toward the end. A null POSITION, a row already at the last table index, or
	 * a missing row at pos + 1 returns the same object; otherwise contents swap with pos + 1 and
	 * that row is returned.
	 */
	private ManagedObject moveDown(ManagedObject mo) {
		Integer position = mo.get(SourceMappingType.POSITION);
		if (position == null) {
			return mo;
		}
		int pos = position;
		if (pos < table.getModel().getRowCount() - 1) {
			MoList next = moSet.find(SourceMappingType.INSTANCE, SourceMappingType.POSITION, pos + 1);
			if (next.isEmpty()) {
				return mo;
			}
			ManagedObject nextMo = next.getFirstOrNull();
			moveFieldsFromTo(mo, nextMo);
			return nextMo;
		}
		return mo;
	}

	/**
	 * Swaps the mapping fields and transposed values between source mo and destination mo.
	 */
	private void moveFieldsFromTo(ManagedObject sourceMo, ManagedObject destinationMo) {
		// All five destination values are captured before any update, because the destination is
		// overwritten first. Both transposed-value lists are also fetched before anything changes.
		String tempValue = destinationMo.get(SourceMappingType.FIELD);
		String tempFilterValue = destinationMo.get(SourceMappingType.FILTER);
		String tempHeaderBasedName = destinationMo.get(SourceMappingType.HEADER_BASED_NAME);
		String tempExtractionFormulaValue = destinationMo.get(SourceMappingType.EXTRACTION_FORMULA);
		String tempTransposition = destinationMo.get(SourceMappingType.TRANSPOSITION);
		MoList destTransposedValues = TranscoParamsFieldsCheck.getTransposedValues(moSet, destinationMo);
		MoList sourceTransposedValues = TranscoParamsFieldsCheck.getTransposedValues(moSet, sourceMo);
		moSet.update(destinationMo.getKey(), SourceMappingType.FIELD, sourceMo.get(SourceMappingType.FIELD));
		moSet.update(destinationMo.getKey(), SourceMappingType.FILTER, sourceMo.get(SourceMappingType.FILTER));
		moSet.update(destinationMo.getKey(), SourceMappingType.HEADER_BASED_NAME, sourceMo.get(SourceMappingType.HEADER_BASED_NAME));
		moSet.update(destinationMo.getKey(), SourceMappingType.EXTRACTION_FORMULA, sourceMo.get(SourceMappingType.EXTRACTION_FORMULA));
		moSet.update(destinationMo.getKey(), SourceMappingType.TRANSPOSITION, sourceMo.get(SourceMappingType.TRANSPOSITION));
		moSet.update(sourceMo.getKey(), SourceMappingType.FIELD, tempValue);
		moSet.update(sourceMo.getKey(), SourceMappingType.FILTER, tempFilterValue);
		moSet.update(sourceMo.getKey(), SourceMappingType.HEADER_BASED_NAME, tempHeaderBasedName);
		moSet.update(sourceMo.getKey(), SourceMappingType.EXTRACTION_FORMULA, tempExtractionFormulaValue);
		moSet.update(sourceMo.getKey(), SourceMappingType.TRANSPOSITION, tempTransposition);

		// Both lists are cloned and deleted before either is recreated. Transposed values are
		// keyed by position, so recreating one side while the other side's originals still exist
		// could hit keys that are still present.
		MoList cloneDest = cloneAndDelete(destTransposedValues);
		MoList cloneSource = cloneAndDelete(sourceTransposedValues);
		copyTransposedValueMos(cloneDest, sourceMo);
		copyTransposedValueMos(cloneSource, destinationMo);
	}

	/**
	 * Returns clones of the given values built through cloneBuilder, then deletes each original
	 * from the MoSet by key.
	 */
	private MoList cloneAndDelete(MoList tempTransposedValues) {
		MoList cloneMos = new MoList();
		for (ManagedObject transposedValueMo : tempTransposedValues) {
			cloneMos.add(transposedValueMo.cloneBuilder().getMo());
			moSet.delete(transposedValueMo.getKey());
		}
		return cloneMos;
	}

	/**
	 * Recreates each value under its own field and format name but with the POSITION of fromMo,
	 * which is the row receiving it, then copies VALUE.
	 */
	private void copyTransposedValueMos(MoList sourceTransposedValues, ManagedObject fromMo) {
		for (ManagedObject transposedValueMo : sourceTransposedValues) {
			Key key = KeyBuilder.init(SourceTranspositionValueType.INSTANCE).set(SourceTranspositionValueType.FIELD, transposedValueMo.get(SourceTranspositionValueType
					.FIELD)).set(SourceTranspositionValueType.FORMAT_NAME, transposedValueMo.get(SourceTranspositionValueType.FORMAT_NAME)).set(SourceTranspositionValueType.POSITION,
							fromMo.get(SourceMappingType.POSITION)).getKey();
			moSet.create(key);
			moSet.update(key, SourceTranspositionValueType.VALUE, transposedValueMo.get(SourceTranspositionValueType.VALUE));
		}
	}

	/**
	 * Field column text: the standard stringifier for FIELD, or the localized blank-line label
	 * when that gives an empty string.
	 */
	private static class FieldStringifier implements MoStringifier {
		@Override
		public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
			MoStringifier stringifier = FieldStringifiers.getStringifier(SourceMappingType.FIELD);
			String field = stringifier.toString(mo, moSet);
			return StringUtils.isEmptyString(field) ? ATRResource.getString("blank.line") : field;
		}
	}

	/**
	 * Rows with a null FIELD, which are blank rows, are drawn in gray with a plain font and no
	 * background override. Every other row gets Style.NULL.
	 */
	private static class BlankRendererParameters implements RendererParameters {

		@Override
		public Style getStyle(ManagedObject mo) {
			String field = mo.get(SourceMappingType.FIELD);
			if (field == null) {
				return new Style() {
					@Override
					public Color getForegroundColor(boolean selected) {
						return Color.GRAY;
					}

					@Override
					public Color getBackgroundColor() {
						return null;
					}

					@Override
					public int getFontStyle() {
						return Font.PLAIN;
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
			return Style.NULL;
		}
	}

	/**
	 * Transposition fields can be added any number of times. Any other field counts as unassigned
	 * only when neither a mapping row nor a parameter row uses its name, so a field mapped once
	 * disables the add button, double-click and Insert for it.
	 */
	private boolean isFieldUnassigned(ManagedObject streamFieldMo) {
		if (StreamsFieldType.isTranspositionField(streamFieldMo)) {
			return true;
		}
		return !moSet.hasObjects(SourceMappingType.INSTANCE, SourceMappingType.FIELD, streamFieldMo.get(StreamsFieldType.NAME))
				&& !moSet.hasObjects(SourceParametersType.INSTANCE, SourceParametersType.FIELD, streamFieldMo.get(StreamsFieldType.NAME));
	}

	/**
	 * Used for the filter and extraction-formula columns. Cells are editable only on
	 * non-transposition rows that have a field, so blank rows and transposition rows stay
	 * read-only in those columns.
	 */
	private static class FilterEditorProvider extends FieldCellEditorProvider {

		private FilterEditorProvider(StringField field) {
			super(field);
		}

		@Override
		protected boolean isEditable(ManagedObject mo) {
			return !SourceMappingType.isTranspositionMapping(mo) && mo.get(SourceMappingType.FIELD) != null;
		}

	}

	/**
	 * Key bindings shared by the table and the tree. Keypad minus and plus move the selected table
	 * rows up and down, Insert adds the tree's selected field (Shift+Insert adds a blank row),
	 * Delete removes the selected rows, and Ctrl toggles focus between table and tree.
	 */
	private class UpDownKeyListener extends KeyAdapter {

		@Override
		public void keyReleased(KeyEvent e) {
			int keyCode = e.getKeyCode();
			if (KeyEvent.VK_SUBTRACT == keyCode) {
				ManagedObject[] mos = destinationSelectionHandler.getLastSelectedMos(SourceMappingType.INSTANCE);
				if (mos != null && mos.length > 0) {
					moveUpMos(mos);
				}
			}
			if (KeyEvent.VK_ADD == keyCode) {
				ManagedObject[] mos = destinationSelectionHandler.getLastSelectedMos(SourceMappingType.INSTANCE);
				if (mos != null && mos.length > 0) {
					moveDownMos(mos);
				}
			}
			if (KeyEvent.VK_INSERT == keyCode) {
				if (e.isShiftDown()) {
					insertMo(null);
				} else {
					ManagedObject streamFieldMo = sourceSelectionHandler.getLastSelectedMo(StreamsFieldType.INSTANCE);
					if (streamFieldMo != null) {
						if (isFieldUnassigned(streamFieldMo)) {
							insertMo(streamFieldMo);
						}
					}
				}
			}
			if (KeyEvent.VK_DELETE == keyCode) {
				ManagedObject[] mappingMo = destinationSelectionHandler.getLastSelectedMos(SourceMappingType.INSTANCE);
				// Unlike the move keys, an empty array still reaches removeFromMapping, where the
				// loop does nothing and only the redraw runs.
				if (mappingMo != null) {
					removeFromMapping(mappingMo);
				}
			}
			// Pressing Ctrl moves focus to the table when it lacks focus, and otherwise back to
			// the tree.
			if (KeyEvent.VK_CONTROL == keyCode) {
				if (!table.hasFocus()) {
					table.requestFocus();
				} else {
					streamTree.getTree().requestFocus();
				}
			}
		}
	}
}
