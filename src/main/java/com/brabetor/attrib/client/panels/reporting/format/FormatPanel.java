/*
 * Builds a Swing editor for report formats. It loads format records, format types and their
 * language rows into one shared MoSet, lists formats in a table on the left, edits the selected
 * one on the right, and saves the set on commit once validation passes. Selection events from the
 * shared handler drive the editor: choosing a format type shows or hides the expert-PDF and
 * hot-folder sub-panels and enables the name field, and choosing a format locks the type combo
 * unless that format is new. The constructor's order is required: moSet must be loaded before the
 * status handler and layout are built, and the characteristics panel must be built before the list
 * panel, because the toolbar buttons come from the editorFactory it creates.
 */
package com.brabetor.attrib.client.panels.reporting.format;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ConfirmationDeletion;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.DeleteMoFunctor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.panel.utils.CheckAndDeleteMoFunctor;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.reporting.format.RepFormatType;
import com.brabetor.metamodel.reporting.format.TFormatTypeLgType;
import com.brabetor.metamodel.reporting.format.TFormatTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

public class FormatPanel extends AbstractJMoPanel
{
	public static final String FormatCharacteristicsPanel = "FormatCharacteristicsPanel";
	private static final String FormatListPanel = "FormatListPanel";
	public static final String newFormatButton = "newFormatButton";
	public static final String deleteFormatButton = "deleteFormat";
	public static final String defaultFormatButton = "defaultFormat";

	private final MoAccess moAccess;
	private final boolean isRightReadOnly;
	private final MoSelectionHandler selectionHandler;

	private JMoTable formatTable;
	private MoSet moSet;
	private final MoSetStatusHandler statusProvider;
	private final MoDescriptionHandler descriptionHandler;

	private JPanel printers;
	private JPanel hotFolders;
	private JMoComboBox formatCombo;
	private JComponent nameTxt;
	private JMoEditorFactory editorFactory;

	public FormatPanel(MoAccess moAccess, MoSelectionHandler moSelectionHandler, boolean isRightReadOnly)
	{
		this.moAccess = moAccess;
		this.isRightReadOnly = isRightReadOnly;

		descriptionHandler = moAccess.getDescriptionHandler();
		selectionHandler = moSelectionHandler;

		loadData();

		// Built after loadData because it wraps the moSet that loadData assigns; only
		// RepFormatType objects are checked.
		statusProvider = new MoSetStatusHandler(moSet, new ObjectType[]{RepFormatType.INSTANCE,}, descriptionHandler);

		createLayout();
		addListeners();

		// Listeners were registered just before, so this first selection already reaches them.
		TableUtils.selectFirstLine(formatTable);
	}

	protected void loadData()
	{
		// Replaces moSet with a new set built for the access locale from three queries run
		// together; the first two keep only rows whose ID is greater than zero.
		moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.runQueries(
				moAccess.startQuery(RepFormatType.INSTANCE,
						Constraints.greaterThan(new ValueOperand(0, RepFormatType.ID))).selectAll(),
				moAccess.startQuery(TFormatTypeType.INSTANCE,
						Constraints.greaterThan(new ValueOperand(0, TFormatTypeType.ID))).selectAll(),
				moAccess.startQuery(TFormatTypeLgType.INSTANCE,
						Constraints.greaterThan(new ValueOperand(0, TFormatTypeType.ID))).selectAll())).getMoSet();
	}

	@Override
	public boolean isModified()
	{
		// True while the shared set holds unsaved edits from any editor or toolbar action on this
		// panel.
		return moSet.containsChanges();
	}

	@Override
	public boolean commit()
	{
		// Refreshed first so the messages reflect the current edits; any message blocks the save,
		// shows the report dialog, and returns false to tell the caller nothing was written.
		statusProvider.refresh();
		if (statusProvider.hasMessages())
		{
			JMoStatusTableDialog.init(moSet, statusProvider.getReportMessages(), descriptionHandler, this).get().showDialog();
			return false;
		}

		// Returns the result of applyChanges; after a save the format selection is cleared and the
		// first row selected again, while cancelling leaves the selection alone.
		return moAccess.applyChanges(moSet, new AuditCommentFunctor()
		{
			@Override
			public void onCancelWithoutSaving()
			{
			}

			@Override
			public void onSave()
			{
				selectionHandler.clearSelection(RepFormatType.INSTANCE);
				TableUtils.selectFirstLine(formatTable);
			}

		});
	}

	protected void createLayout()
	{
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// On resize the left list gets 40% of any extra width; the divider starts at 250 pixels.
		split.setResizeWeight(0.4);
		split.setOneTouchExpandable(true);
		split.setContinuousLayout(true);

		// Must run before createFormatListPanel, since it creates editorFactory, which the toolbar
		// buttons need.
		JScrollPane scroll = new JScrollPane(createFormatCharacteristicsPanel());
		scroll.setBorder(BorderFactory.createTitledBorder(descriptionHandler.getName(RepFormatType.INSTANCE)));
		split.add(scroll, JSplitPane.RIGHT);

		split.add(createFormatListPanel(), JSplitPane.LEFT);
		split.setDividerLocation(250);
		setLayout(new BorderLayout());
		add(split, BorderLayout.CENTER);
	}

	private void addListeners()
	{
		/* Hide or Display according selected TFormat */
		selectionHandler.addListener(TFormatTypeType.INSTANCE, new MoSingleSelectionListener()
		{
			@Override
			public void moSelected(ManagedObject tFormatMo)
			{
				// With no format type selected, both sub-panels are hidden and the name cannot be
				// edited.
				if (tFormatMo == null)
				{
					printers.setVisible(false);
					hotFolders.setVisible(false);
					nameTxt.setEnabled(false);
					return;
				}


				boolean isEditable = tFormatMo.get(TFormatTypeType.IS_EDITABLE);
				// expert PDF
				boolean isExpertPdf = tFormatMo.get(TFormatTypeType.ID) == TFormatTypeType.EXPERT_PDF_TYPE_ID;
				// hotFolder pdf
				boolean isHfPdf = tFormatMo.get(TFormatTypeType.ID) == TFormatTypeType.HOT_FOLDER_PDF_ID;
				// Only the expert PDF type shows the printer fields and only the hot-folder PDF
				// type shows the path fields; every other type hides both.
				printers.setVisible(isExpertPdf);
				hotFolders.setVisible(isHfPdf);
				nameTxt.setEnabled(isEditable);
			}
		});

		selectionHandler.addListener(RepFormatType.INSTANCE, new MoSingleSelectionListener()
		{
			@Override
			public void moSelected(ManagedObject repFormatMo)
			{
				// Format type can only be chosen for new formats
				formatCombo.setGraphicalReadOnly(repFormatMo == null || !moSet.isNew(repFormatMo.getKey()));
			}
		});
	}

	private JPanel createFormatListPanel()
	{
		// Column 0 is an icon marking the default format, with the IS_DEFAULT name as its header
		// tooltip; sorting is set on the name column that follows.
		formatTable = JMoTableBuilder.init(RepFormatType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, false)
				.addIconColumn("", new DefaultFormatIconConverter())
				.setCurrentColumnHeaderToolTip(descriptionHandler.getName(RepFormatType.IS_DEFAULT))
				.sortOnNextColumn().addColumn(RepFormatType.NAME).getTable();

		TableUtils.resizeIconColumn(formatTable, 0);

		JPanel formatListPanel = new JPanel(new BorderLayout());

		JToolBar toolBar = new JToolBar();
		toolBar.add(createNewFormatButton());
		toolBar.add(createDeleteFormatButton());
		toolBar.add(createDefaultFormatButton());
		formatListPanel.add(toolBar, BorderLayout.NORTH);

		formatListPanel.add(new JScrollPane(formatTable), BorderLayout.CENTER);
		formatListPanel.setName(FormatListPanel);
		return formatListPanel;
	}

	private JButton createDefaultFormatButton()
	{
		// Runs SetDefaultFormatFunctor on the selected format.
		JMoButton button = editorFactory.getJMoButton(IconsResource.getImageIcon("button.ok.icon"),
				new ObjectType[]{RepFormatType.INSTANCE}, selectionHandler,
				new SetDefaultFormatFunctor(), JMoButton.Functor.NULL);

		button.setToolTipText(descriptionHandler.getName(RepFormatType.IS_DEFAULT));
		button.setName(defaultFormatButton);
		return button;
	}

	private JButton createNewFormatButton()
	{
		CreateNewFormatAction createNewFormatAction = new CreateNewFormatAction(this, moSet, moAccess, selectionHandler, isRightReadOnly);
		createNewFormatAction.setEnabled(false);
		JButton button = editorFactory.getJButton(
				JButtonBuilder.init()
						.withAbstractAction(createNewFormatAction)
						.withLabel("")
						.withIcon(IconsResource.getImageIcon("button-new"))
						.withTooltip(ATRResource.getString("button.New") + "...")
		);
		button.setName(newFormatButton);
		return button;
	}

	private JMoButton createDeleteFormatButton()
	{
		// Deletion is layered: the check functor wraps the confirmation dialog, which wraps the
		// actual removal from moSet.
		ConfirmationDeletion functor = new ConfirmationDeletion(new DeleteMoFunctor(moSet), this, descriptionHandler);

		CheckAndDeleteMoFunctor constraintFunctor = new CheckAndDeleteMoFunctor(moAccess, functor, this, BrabetorTypesRepository.get());

		// Decides whether delete applies to the selected format: false with no selection, true
		// when the format has no type link, otherwise the linked type's IS_EDITABLE value. For
		// example, a format linked to a non-editable type returns false.
		JMoButton.Functor updateFunctor = repFormatMo -> {
			if (repFormatMo == null)
			{
				return false;
			}

			if (repFormatMo.get(RepFormatType.FORMAT_TYPE_ID) == null)
			{
				return true;
			}

			ManagedObject selectedFormatTypeMo = MoLinkUtils.findTargetMo(repFormatMo, RepFormatType.FORMAT_TYPE_ID, moSet);
			return selectedFormatTypeMo.get(TFormatTypeType.IS_EDITABLE);
		};

		JMoButton button = editorFactory.getJMoButton(IconsResource.getImageIcon("button-delete"),
				new ObjectType[]{RepFormatType.INSTANCE}, selectionHandler,
				constraintFunctor, updateFunctor);

		button.setToolTipText(ATRResource.getString("button.Remove"));
		button.setName(deleteFormatButton);
		return button;
	}

	private JPanel createFormatCharacteristicsPanel()
	{
		// Every editor on this panel comes from this factory, bound to moSet, the selection
		// handler and the read-only flag.
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

		JComponent description = editorFactory.getEditor(RepFormatType.DESCRIPTION);
		description.setMinimumSize(new Dimension(150, 250));
		description.setPreferredSize(new Dimension(150, 250));
		JComponent hfInputPathField = editorFactory.getEditor(RepFormatType.HF_INPUT_PATH);
		JComponent hfOutputPathField = editorFactory.getEditor(RepFormatType.HF_OUTPUT_PATH);
		JComponent expertPdfPrinter = editorFactory.getEditor(RepFormatType.VIRTUAL_PRINTER_NAME);
		JComponent expertPdfPath = editorFactory.getEditor(RepFormatType.VIRTUAL_PRINTER_PATH);
		nameTxt = editorFactory.getEditor(RepFormatType.NAME);

		printers = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(RepFormatType.VIRTUAL_PRINTER_NAME), expertPdfPrinter)
				.newRow()
				.add(descriptionHandler.getName(RepFormatType.VIRTUAL_PRINTER_PATH), expertPdfPath)
				.newRow()
				.getPanel();
		printers.setName("expertPDFPanel");

		hotFolders = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(RepFormatType.HF_INPUT_PATH), hfInputPathField)
				.newRow()
				.add(descriptionHandler.getName(RepFormatType.HF_OUTPUT_PATH), hfOutputPathField)
				.newRow()
				.getPanel();
		hotFolders.setName("hotFoldersPanel");

		formatCombo = buildTFormatCombo();

		// The description editor spans 3 grid columns and each sub-panel spans 4.
		JPanel details = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(RepFormatType.NAME), nameTxt)
				.newRow()
				.add(editorFactory.getLabel(RepFormatType.FORMAT_TYPE_ID)).add(formatCombo)
				.newRow()
				.add(editorFactory.getLabel(RepFormatType.DESCRIPTION)).add(description, 3)
				.newRow()
				.add(printers, 4)
				.newRow()
				.add(hotFolders, 4)
				.getFilledPanel();


		details.setName(FormatCharacteristicsPanel);
		return details;
	}

	private JMoComboBox buildTFormatCombo()
	{
		// The lambda filters the types offered in the combo. The undefined type is never offered.
		// When the selected format has no type yet, or only the undefined one, any type with
		// IS_EDITABLE true is offered. Otherwise the visitor keeps the candidate only when it
		// falls in the same group as the current type. For example, a current expert PDF type that
		// is editable allows only expert PDF and hot-folder PDF.
		return (JMoComboBox) editorFactory.getEditor(RepFormatType.FORMAT_TYPE_ID, false, tFormatMo -> {

			if (tFormatMo == null)
			{
				return false;
			}

			if (TFormatTypeType.MO_UNDEFINED.get(TFormatTypeType.ID).equals(tFormatMo.get(TFormatTypeType.ID)))
			{
				// no selection of tFormatType (mo_undefined) for repFormatMo
				return false;
			}

			// selected repFormat
			ManagedObject repFormatMo = selectionHandler.getLastSelectedMo(RepFormatType.INSTANCE);
			ManagedObject tFormatTypeMo = MoLinkUtils.findTargetMo(repFormatMo, RepFormatType.FORMAT_TYPE_ID, moSet);
			if (tFormatTypeMo == null || TFormatTypeType.MO_UNDEFINED.get(TFormatTypeType.ID).equals(tFormatTypeMo.get(TFormatTypeType.ID)))
			{
				// Boolean.TRUE.equals counts a null flag as not editable.
				return Boolean.TRUE.equals(tFormatMo.get(TFormatTypeType.IS_EDITABLE));
			}

			boolean isEditable = tFormatTypeMo.get(TFormatTypeType.IS_EDITABLE);

			AcceptFormatTypeVisitor visitor = new AcceptFormatTypeVisitor(isEditable);
			// Dispatches on the candidate type's ID, so the visitor method for that type sets
			// accept.
			TFormatTypeType.safeVisit(visitor, tFormatMo.get(TFormatTypeType.ID));

			return visitor.accept();

		}, true);
	}

	public void selectEntity(ObjectType objectType, Integer id)
	{
		// An ID with no matching object in moSet is ignored and the selection stays as it was.
		ManagedObject mo = moSet.findMo(KeyBuilder.createSingle(objectType, id));
		if (mo == null)
		{
			return;
		}
		selectionHandler.select(mo);
	}

	/**
	 * Sorts each candidate type into an editable group (expert PDF, hot-folder PDF) or a
	 * non-editable group (standard PDF, Excel, PowerPoint, Word, HTML and the enhanced ones), and
	 * accepts it when its group matches the current type's flag. Undefined and external PDF are
	 * always rejected.
	 */
	private static class AcceptFormatTypeVisitor implements TFormatTypeType.TFormatTypeVisitor
	{
		private final boolean editable;
		/**
		 * Starts false, so a visit that changes nothing rejects the candidate.
		 */
		private boolean accept = false;

		private AcceptFormatTypeVisitor(boolean editable)
		{
			this.editable = editable;
		}

		public boolean accept()
		{
			return accept;
		}

		@Override
		public void visitUndefined()
		{
			accept = false;
		}

		@Override
		public void visitStandardPdf() throws Exception
		{
			accept = !editable;
		}

		@Override
		public void visitExpertPdf() throws Exception
		{
			accept = editable;
		}

		@Override
		public void visitExcel() throws Exception
		{
			accept = !editable;
		}

		@Override
		public void visitExternalPdf() throws Exception
		{
			accept = false;
		}

		@Override
		public void visitHotFolderPdf() throws Exception
		{
			accept = editable;
		}

		@Override
		public void visitPowerpoint() throws Exception
		{
			accept = !editable;
		}

		@Override
		public void visitWord() throws Exception
		{
			accept = !editable;
		}

		@Override
		public void visitHtml() throws Exception
		{
			accept = !editable;
		}

		@Override
		public void visitEnhancedPowerpoint() throws Exception
		{
			accept = !editable;
		}

		@Override
		public void visitEnhancedExcel() throws Exception
		{
			accept = !editable;
		}
	}

	private class SetDefaultFormatFunctor implements MoFunctor
	{
		public SetDefaultFormatFunctor()
		{
		}

		@Override
		public void accept(ManagedObject selectedRepFormatMo)
		{
			// Clears IS_DEFAULT on every format in the set, then sets it on the selected one, so
			// exactly one format is the default afterwards, even when the selected format already
			// was.
			MoList repFormatMos = moSet.getAll(RepFormatType.INSTANCE);
			for (ManagedObject repFormatMo : repFormatMos)
			{
				moSet.update(repFormatMo.getKey(), RepFormatType.IS_DEFAULT, false);
			}

			// set new default format
			moSet.update(selectedRepFormatMo.getKey(), RepFormatType.IS_DEFAULT, true);
		}

	}

	/**
	 * Shows the check icon only on rows whose IS_DEFAULT is TRUE; a null or false flag gives no
	 * icon.
	 */
	private class DefaultFormatIconConverter implements IconConverter
	{

		private final ImageIcon selectedIcon = IconsResource.getImageIcon("button.ok.icon");


		public DefaultFormatIconConverter()
		{

		}

		@Override
		public ImageIcon toIcon(ManagedObject repFormatMo)
		{
			Boolean isDefault = repFormatMo.get(RepFormatType.IS_DEFAULT);
			if (Boolean.TRUE.equals(isDefault))
			{
				return selectedIcon;
			}
			return null;
		}


		@Override
		public MoStringifier getStringifier()
		{
			// Gives the IS_DEFAULT field name as the text for default rows and null for all
			// others, matching the icon rule above.
			return (repFormatMo, set) -> {
				Boolean isDefault = repFormatMo.get(RepFormatType.IS_DEFAULT);
				if (Boolean.TRUE.equals(isDefault))
				{
					return descriptionHandler.getName(RepFormatType.IS_DEFAULT);
				}
				return null;
			};
		}
	}
}
