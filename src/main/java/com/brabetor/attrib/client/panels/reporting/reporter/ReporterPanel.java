/*
 * A Swing panel for browsing report templates by category in a tree, filling in their prompts,
 * choosing an output format and optional log details, and launching a view of the report. At
 * construction, loadData fills one shared MoSet, initHierarchy adds a synthetic root and
 * root-to-category links for the tree, and createLayout builds the tree and the right-hand tabs.
 * Each right-hand sub-panel registers its own template listener on the shared MoSelectionHandler
 * and rebuilds itself on every selection. The listeners leave their results in fields
 * (formatCombo, the two log text fields, promptObjectType, lovPrompts), and viewTemplate reads
 * those fields when the view button fires. TemplateViewer then runs the report, calling back into
 * Followup and DisplayWithLogsFunctor to toggle the button and switch tabs.
 */
package com.brabetor.attrib.client.panels.reporting.reporter;

import com.brabetor.attrib.client.panels.reporting.lov.LOVHelper;
import com.brabetor.attrib.client.panels.reporting.lov.LOVInterceptingFactory;
import com.brabetor.attrib.client.panels.reporting.utils.CategoryJMoTreeRenderer;
import com.brabetor.attrib.client.panels.reporting.utils.TemplateJMoTreeRenderer;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.FrameOpeningByIntrospection;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ReportGeneratorMainFrameType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.gui.GUIDialog;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.icon.DeprecatedIcon;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.interfaces.reporting.types.ReporterObjectTypeExtractor;
import com.brabetor.interfaces.tech.operations.lov.utils.LovPrompt;
import com.brabetor.interfaces.tech.operations.lov.utils.LovPromptUtils;
import com.brabetor.metamodel.reporting.format.RepFormatType;
import com.brabetor.metamodel.reporting.input.RepQueryType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.reporting.template.RepTemplateFormatAssocType;
import com.brabetor.metamodel.reporting.template.RepTemplateLgType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableLgType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;
import com.brabetor.metamodel.reporting.template.TTemplateCategoryLgType;
import com.brabetor.metamodel.reporting.template.TTemplateCategoryType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

public class ReporterPanel extends JPanel {

	/**
	 * Names given to sub-panels and the view button through setName, package-visible so components
	 * can be found by name.
	 */
	static final String PANEL_CATEGORY_DESCRIPTION_NAME = "categoryDescription";
	static final String PANEL_REPORT_DESCRIPTION_NAME = "reportDescription";
	static final String PANEL_PROMPTS_NAME = "prompts";
	static final String PANEL_FORMATS_NAME = "formats";
	static final String PANEL_LOG_INFORMATION_NAME = "logInformation";
	static final String BUTTON_EXECUTE_NAME = "execute";

	/**
	 * Loaded once and shared by every panel; DEPRECATED_VIEW_ICON wraps it and is shown when the
	 * selected template fails TemplateViewer.isBirtOrVrsTemplate.
	 */
	private static final ImageIcon VIEW_ICON = IconsResource.getImageIcon("preview.icon");
	private static final ImageIcon DEPRECATED_VIEW_ICON = new DeprecatedIcon(VIEW_ICON);

	/**
	 * The single object set read by the tree, editors and viewer. It is not final because loadData
	 * assigns it from inside the constructor, and later reset calls replace the contents of chosen
	 * object types in place.
	 */
	private MoSet moSet;
	private final MoAccess moAccess;
	private final MoSelectionHandler selectionHandler;
	private DefaultMoTreeModel defaultMoTreeModel;
	/**
	 * Derived again for each selected template by initPromptObjectType, so it is null until the
	 * first template selection.
	 */
	private ObjectType promptObjectType;
	private final HierarchyManager hierarchyManager;
	private JMoTree moTree;
	private JMoButton viewButton;
	/**
	 * Null until a format combo has been built, and set back to null when a template failing the
	 * template check is selected; viewTemplate then falls back to the standard PDF format.
	 */
	private JMoComboBox formatCombo;
	/**
	 * Recomputed by order() for the current template and handed to PromptsPanelBuilder.
	 */
	private HashSet<LovPrompt> lovPrompts;
	private JPanel logsPanel;
	private JTabbedPane tabbedPane;
	/**
	 * Both log text fields are non-null only while the selected template has logging activated;
	 * otherwise viewTemplate passes null for client and purpose.
	 */
	private JTextField purposeTextField;
	private JTextField clientTextField;

	/**
	 * The order is required: initHierarchy and createLayout both read moSet, so loadData must run
	 * first, and initHierarchy assigns defaultMoTreeModel, which createLayout hands to the tree
	 * builder.
	 */
	ReporterPanel(MoAccess moAccess, MoSelectionHandler selectionHandler) {
		this.moAccess = moAccess;
		this.selectionHandler = selectionHandler;

		loadData();

		this.hierarchyManager = initHierarchy();

		createLayout();
	}

	/**
	 * Categories become parents of templates through RepTemplateType.CATEGORY_ID, and the
	 * synthetic root becomes parent of every category through association objects. The tree model
	 * is stored as a side effect and the manager is returned.
	 */
	private HierarchyManager initHierarchy() {

		HierarchyManagerBuilder builder = HierarchyManagerBuilder.init(moSet)
				.declare(TTemplateCategoryType.ID, RepTemplateType.CATEGORY_ID)
				.declareHierarchyAssocType(HierarchyRootType.ID, TTemplateCategoryType.ID);

		ManagedObject rootMo = HierarchyRootType.createRoot(ATRResource.getString("Reporter.Root"), 1);
		// Replaces every root-type object in moSet with this one, so rootMo is the only root.
		moSet.reset(new ObjectType[] { HierarchyRootType.INSTANCE }, Collections.singletonList(rootMo));

		// One association per category, all pointing at rootMo; three loaded categories give three
		// association objects.
		List<ManagedObject> moToAdd = new ArrayList<>();
		List<ManagedObject> categories = moSet.getAll(TTemplateCategoryType.INSTANCE);
		for (ManagedObject managedObject : categories) {
			Integer categoryId = managedObject.get(TTemplateCategoryType.ID);
			ManagedObject associationMo = HierarchyAssocType.createAssociation(categoryId, rootMo);
			moToAdd.add(associationMo);
		}

		// Replaces any existing association objects with the freshly built list.
		moSet.reset(new ObjectType[] { HierarchyAssocType.ASSOCIATION_TYPE }, moToAdd);

		// One sorter built from the description handler serves both the root level and the
		// category level; no sorter is registered here for templates.
		HierarchyManagerBuilder.Sorter sorter = DefaultSorter.init(moSet, this.moAccess.getDescriptionHandler());
		builder.registerSorter(HierarchyRootType.INSTANCE, sorter);
		builder.registerSorter(TTemplateCategoryType.INSTANCE, sorter);

		this.defaultMoTreeModel = new DefaultMoTreeModel(builder.get(rootMo));
		return builder.get(rootMo);
	}

	private void createLayout() {
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		split.setResizeWeight(0.25);
		split.setOneTouchExpandable(true);
		split.setContinuousLayout(true);

		// Template and category nodes get their own renderers; other node types use the builder's
		// default.
		final JMoTreePanel treePanel = JMoTreeBuilder.init(this.defaultMoTreeModel, moSet, this.selectionHandler,
				this.moAccess.getDescriptionHandler(), false).useObjectTypeRenderer(RepTemplateType.INSTANCE,
						new TemplateJMoTreeRenderer(moSet)).useObjectTypeRenderer(TTemplateCategoryType.INSTANCE, new CategoryJMoTreeRenderer()).getTreePanel();

		// Rebuilds the toolbar and popup menu on every template selection; a null selection leaves
		// only the default tree menu items.
		this.selectionHandler.addListener(RepTemplateType.INSTANCE, new MoSelectionListener() {
			@Override
			public void mosSelected(ManagedObject[] mos) {
			}

			@Override
			public void moSelected(ManagedObject repTemplateMo) {
				// Cleared first so the action for a previously selected template does not pile up
				// in the toolbar.
				treePanel.clearToolbar();

				JMoPopupMenu popupMenu = new JMoPopupMenu();
				if (repTemplateMo != null) {
					createMenu(repTemplateMo, treePanel, popupMenu);
				}
				JMoPopupMenu.addDefaultTreePopupMenu(moTree, popupMenu);
				moTree.setPopupMenu(popupMenu);

			}
		});

		// The listener above reads moTree only when a selection arrives, so assigning it after
		// registration works provided no selection event fires before this line.
		this.moTree = treePanel.getTree();
		// The synthetic root stays hidden so categories show as top-level nodes.
		this.moTree.setRootVisible(false);

		split.add(treePanel, JSplitPane.LEFT);

		split.add(buildRightPanel(), JSplitPane.RIGHT);

		setLayout(new BorderLayout());
		add(split, BorderLayout.CENTER);
	}

	/**
	 * Tab index 0 holds the scrollable input panel and index 1 the review tab;
	 * DisplayWithLogsFunctor selects tabs by these indices, so adding or reordering tabs changes
	 * its behaviour.
	 */
	private JComponent buildRightPanel() {
		this.tabbedPane = GuiTabbedPanelBuilder
				.initHorizontal().add(this.moAccess.getDescriptionHandler().getName(RepTemplateType.INSTANCE), new JScrollPane(createInputPanel()))
				.add(ATRResource.getString("Review"), createLogsPanel()).getPanel();
		return this.tabbedPane;
	}

	/**
	 * Starts empty; updateLogs fills it after a run and viewTemplate clears it before each new
	 * run.
	 */
	private JPanel createLogsPanel() {
		this.logsPanel = new JPanel(new BorderLayout());
		return this.logsPanel;
	}

	/**
	 * Stacks the description panels, prompts, format and log-information panels in one column. The
	 * glue in row 4 has weighty 1 and takes up spare height so the rows stay at the top. The view
	 * button sits bottom right.
	 */
	private JPanel createInputPanel() {
		JPanel categoryDescriptionPanel = buildDescriptionPanel(null, PANEL_CATEGORY_DESCRIPTION_NAME,
				TTemplateCategoryType.INSTANCE, "Reporter.Categories", TTemplateCategoryType.DESCRIPTION);

		// Shows the view button only while a template is selected. viewButton is assigned later in
		// createViewButton, and this callback runs only on a selection event.
		JPanel reportDescriptionPanel = buildDescriptionPanel(new Functor() {
			@Override
			public void process(ManagedObject mo) {
				ReporterPanel.this.viewButton.setVisible(mo != null);
			}
		}, PANEL_REPORT_DESCRIPTION_NAME, RepTemplateType.INSTANCE, "Reporter.Report", RepTemplateType.DESCRIPTION);

		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(categoryDescriptionPanel,
				new GridBagConstraints(0, 0, 2, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		panel.add(reportDescriptionPanel, new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));

		panel.add(buildPromptPanel(), new GridBagConstraints(0, 1, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 3), 0, 0));
		panel.add(buildFormatPanel(), new GridBagConstraints(0, 2, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(buildLogInformationPanel(), new GridBagConstraints(0, 3, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(Box.createGlue(), new GridBagConstraints(0, 4, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		JPanel rightPanel = new JPanel(new BorderLayout());
		rightPanel.add(panel, BorderLayout.CENTER);
		rightPanel.add(GUIGridPanelBuilder.initAnchorRight().add(createViewButton(), new Insets(5, 5, 5, 5)).getFilledPanel(), BorderLayout.SOUTH);

		// Hidden until the description-panel callback sees a selected template.
		this.viewButton.setVisible(false);

		return rightPanel;
	}

	private void createMenu(ManagedObject repTemplateMo, final JMoTreePanel treePanel,
			JMoPopupMenu popupMenu) {
		// One action instance is shared by the toolbar and the popup menu.
		OpenReportManagementFrameAction openReportManagementFrameAction = new OpenReportManagementFrameAction(repTemplateMo);
		treePanel.addAction(openReportManagementFrameAction, "openReportManagementFrameAction");
		popupMenu.addAction(openReportManagementFrameAction);
	}

	private JMoButton createViewButton() {
		// The button passes a template to this functor, and viewTemplate handles every case,
		// including null.
		MoFunctor viewFunctor = templateMo -> viewTemplate(templateMo);

		this.viewButton = new JMoButton(VIEW_ICON, RepTemplateType.INSTANCE, this.selectionHandler, viewFunctor);
		this.viewButton.setText(ATRResource.getString("Reporter.View") + "...");
		this.viewButton.setName(BUTTON_EXECUTE_NAME);

		// Only the icon changes: null or passing templates get the normal icon, and others get the
		// deprecated one. The button stays usable, and viewTemplate shows an error for such
		// templates.
		this.selectionHandler.addListener(RepTemplateType.INSTANCE, new MoSelectionListener() {

			@Override
			public void mosSelected(ManagedObject[] mos) {
			}

			@Override
			public void moSelected(ManagedObject mo) {
				if (mo == null || TemplateViewer.isBirtOrVrsTemplate(mo)) {
					ReporterPanel.this.viewButton.setIcon(VIEW_ICON);
				} else {
					ReporterPanel.this.viewButton.setIcon(DEPRECATED_VIEW_ICON);
				}
			}
		});
		return this.viewButton;
	}

	private void viewTemplate(ManagedObject templateMo) {
		// Old review content is removed before any check, so even a rejected attempt clears the
		// previous logs.
		this.logsPanel.removeAll();
		if (templateMo == null) {
			return;
		}

		if (!TemplateViewer.isBirtOrVrsTemplate(templateMo)) {
			MessageDialog.showMessageErrorDialog(this, ATRResource.getString("error"), ATRResource.getString("bo.deprecated"));
			return;
		}

		// Used as is only when no format combo exists; when a combo exists but has no selection,
		// the view is refused with an error instead.
		ManagedObject selectedRepFormatMo = RepFormatType.MO_STANDARD_PDF;
		if (this.formatCombo != null) {
			selectedRepFormatMo = (ManagedObject) this.formatCombo.getSelectedItem();
			if (selectedRepFormatMo == null) {
				MessageDialog.showMessageErrorDialog(
						this,
						ATRResource.getString("error"),
						ATRResource.getString("msg.reportInteractiveView.noFormatSelected"));
				return;
			}
		}
		// A new viewer is created per click. The prompt object passed is the last selected object
		// of promptObjectType, which ReportMoSelectionListener selects for each template.
		TemplateViewer
				.init(this.moSet, new Followup(), new DisplayWithLogsFunctor(), this.moAccess, this)
				.viewTemplate(
						templateMo,
						this.selectionHandler.getLastSelectedMo(this.promptObjectType),
						selectedRepFormatMo,
						this.clientTextField != null ? this.clientTextField.getText() : null,
						this.purposeTextField != null ? this.purposeTextField.getText() : null);
	}

	private ManagedObject getDefaultFormat() {
		// First format flagged IS_DEFAULT, or null when none is.
		return this.moSet.find(RepFormatType.INSTANCE, RepFormatType.IS_DEFAULT, true).getFirstOrNull();
	}

	/**
	 * The panel is hidden until an object of objectType is selected and hidden again on a null
	 * selection. The optional functor runs after that visibility change. The editor for
	 * descriptionField follows the same selection handler, and its size is fixed at 300 by 150.
	 */
	private JPanel buildDescriptionPanel(final Functor functor, String descriptionPanelName, final ObjectType objectType, String title,
			StringField descriptionField) {
		final JPanel descriptionPanel = new JPanel(new GridBagLayout());
		descriptionPanel.setVisible(false);
		this.selectionHandler.addListener(objectType, (MoSingleSelectionListener) mo -> {
			descriptionPanel.setVisible(mo != null);
			if (functor != null) {
				functor.process(mo);
			}
		});
		descriptionPanel.setName(descriptionPanelName);
		descriptionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString(title)));

		JMoEditorFactory factory = new JMoEditorFactory(this.moSet,
				this.selectionHandler, this.moAccess.getDescriptionHandler(),
				true);

		JComponent view = factory.getEditor(descriptionField);
		descriptionPanel.add(view, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0,
				0));
		view.setPreferredSize(new Dimension(300, 150));
		view.setMinimumSize(new Dimension(300, 150));
		return descriptionPanel;
	}

	public void selectEntity(ObjectType objectType, Integer id) {
		try {
			// The key is built from objectType and id, and the hierarchy path is converted to a
			// Swing tree path. Selecting that path in the tree triggers the same selection
			// listeners as a user click.
			ManagedObject mo = this.moSet.getMo(KeyBuilder.createSingle(objectType, id));
			TreePath path = this.defaultMoTreeModel.getSwingPath(this.hierarchyManager.findPath(mo.getKey()));
			if (path != null) {
				this.moTree.expandPath(path.getParentPath());
				this.moTree.setSelectionPath(path);
			}
		} catch (Exception e) {
			// selection is best effort only
		}
	}

	/**
	 * Content is rebuilt by ReportMoSelectionListener. The scroll pane's minimum and maximum are
	 * both 600 by 300, which fixes its size in the grid.
	 */
	private Component buildPromptPanel() {
		final JPanel promptPanel = new JPanel(new GridBagLayout());
		promptPanel.setName(PANEL_PROMPTS_NAME);
		this.selectionHandler.addListener(RepTemplateType.INSTANCE, new ReportMoSelectionListener(promptPanel));

		JScrollPane jScrollPane = new JScrollPane(promptPanel);
		jScrollPane.setBorder(null);
		jScrollPane.setMinimumSize(new Dimension(600, 300));
		jScrollPane.setMaximumSize(new Dimension(600, 300));
		return jScrollPane;
	}

	private Component buildFormatPanel() {
		final JPanel formatPanel = new JPanel(new BorderLayout());
		formatPanel.setName(PANEL_FORMATS_NAME);
		// Rebuilt on every template selection; a null selection empties the panel and drops its
		// border.
		this.selectionHandler.addListener(RepTemplateType.INSTANCE, (MoSingleSelectionListener) templateMo -> {
			formatPanel.removeAll();
			if (templateMo == null) {
				formatPanel.setBorder(BorderFactory.createEmptyBorder());
				formatPanel.repaint();
				return;
			}

			if (TemplateViewer.isBirtOrVrsTemplate(templateMo)) {

				// Association rows for this template list the formats it allows; template 7 linked
				// to formats 2 and 5 gives repFormatMoIds [2, 5], so the combo offers only those
				// two.
				List<ManagedObject> assocMos = ReporterPanel.this.moSet.getAll(
						RepTemplateFormatAssocType.INSTANCE,
						new MoFieldFilter(
								RepTemplateFormatAssocType.TEMPLATE_ID,
								templateMo.get(RepTemplateType.ID)));

				final List<Integer> repFormatMoIds = MoUtils.getValues(assocMos,
						RepTemplateFormatAssocType.REP_FORMAT_ID);

				JMoEditorFactory editorFactory = new JMoEditorFactory(ReporterPanel.this.moSet, ReporterPanel.this.selectionHandler,
						ReporterPanel.this.moAccess.getDescriptionHandler(),
						false);

				formatCombo = editorFactory.getSelectionComboBox(
						RepFormatType.NAME,
						repFormatMo -> repFormatMo != null && repFormatMoIds.contains(repFormatMo.get(RepFormatType.ID)),
						false,
						SelectionChange.NULL);
				formatCombo.setName("formatCombo");
				JPanel panel = GUIGridPanelBuilder.init()
						.addWithResourceLabel("Reporter.Display.mode.format", formatCombo).getFilledPanel();

				// Preselects the globally flagged default format when one exists.
				ManagedObject defaultFormat = getDefaultFormat();
				if (defaultFormat != null) {
					formatCombo.setSelectedItem(defaultFormat);
				}

				formatPanel.add(panel, BorderLayout.CENTER);
				formatPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Reporter.Display.mode")));

			} else {
				// Templates failing the check get no combo and no panel content; viewTemplate
				// rejects them before reading the combo.
				formatCombo = null;
			}

			formatPanel.repaint();
		});
		return formatPanel;
	}

	private Component buildLogInformationPanel() {
		final JPanel logInformationPanel = new JPanel(new BorderLayout());

		logInformationPanel.setName(PANEL_LOG_INFORMATION_NAME);
		// Both text fields are cleared at the start of every selection so viewTemplate never sends
		// values typed for a previous template.
		this.selectionHandler.addListener(RepTemplateType.INSTANCE, (MoSingleSelectionListener) templateMo -> {
			logInformationPanel.removeAll();
			ReporterPanel.this.clientTextField = null;
			ReporterPanel.this.purposeTextField = null;

			if (templateMo == null) {
				logInformationPanel.setBorder(BorderFactory.createEmptyBorder());
				logInformationPanel.repaint();
				return;
			}

			// Client and purpose fields are built only when TemplateViewer.isLogActivated reports
			// logging for this template.
			if (TemplateViewer.isLogActivated(templateMo, ReporterPanel.this.moSet)) {
				JMoEditorFactory editorFactory = new JMoEditorFactory(ReporterPanel.this.moSet, ReporterPanel.this.selectionHandler,
						ReporterPanel.this.moAccess.getDescriptionHandler(),
						false);

				ReporterPanel.this.clientTextField = editorFactory.getJTextField();
				JScrollPane clientScrollPane = createScrollPane(ReporterPanel.this.clientTextField, "clientName");

				ReporterPanel.this.purposeTextField = editorFactory.getJTextField();
				JScrollPane purposeScrollPane = createScrollPane(ReporterPanel.this.purposeTextField, "purpose");
				JPanel panel = GUIGridPanelBuilder.init()
						.addWithResourceLabel("Reporter.logInformation.clientName", clientScrollPane).newRow()
						.addWithResourceLabel("Reporter.logInformation.purpose", purposeScrollPane).newRow().getFilledPanel(
								ATRResource.getString("Reporter.logInformation"));
				logInformationPanel.add(panel, BorderLayout.CENTER);
			}
			logInformationPanel.repaint();
		});
		return logInformationPanel;
	}

	private JScrollPane createScrollPane(JTextField textField, String name) {
		// The height is read before the border is removed. The scroll pane is then fixed at 200
		// wide and that height, converted to int through DoubleUtils.getInt.
		double height = textField.getPreferredSize().getHeight();
		textField.setBorder(null);
		textField.setName(name);
		JScrollPane clientScrollPane = new JScrollPane(textField);
		clientScrollPane.setMaximumSize(new Dimension(200, DoubleUtils.getInt(height)));
		clientScrollPane.setPreferredSize(new Dimension(200, DoubleUtils.getInt(height)));
		return clientScrollPane;
	}

	private void loadData() {
		// Categories and their language rows come from the cache, and every other type comes from
		// one batch of queries. Templates are restricted to INTERACTIVE_EXECUTION true, so
		// non-interactive templates never reach the tree.
		this.moSet = MoSetBuilder.init(this.moAccess.getLocale())
				.addAll(this.moAccess.getFromCache(TTemplateCategoryType.INSTANCE, TTemplateCategoryLgType.INSTANCE))
				.addAll(
						this.moAccess.runQueries(
								this.moAccess.startQuery(RepTemplateVariableType.INSTANCE).selectAll(),
								this.moAccess.startQuery(RepListOfValueType.INSTANCE).selectAll(),
								this.moAccess.startQuery(RepQueryType.INSTANCE).selectAll(),
								this.moAccess.startQuery(RepTemplateVariableLgType.INSTANCE).selectAll(),
								this.moAccess.startQuery(RepTemplateType.INSTANCE, Constraints.equal(RepTemplateType.INTERACTIVE_EXECUTION, true)).selectAll(),
								this.moAccess.startQuery(RepTemplateLgType.INSTANCE).selectAll(),
								this.moAccess.startQuery(RepFormatType.INSTANCE).selectAll(),
								this.moAccess.startQuery(RepTemplateFormatAssocType.INSTANCE).selectAll())).getMoSet();

	}

	private List<Field> getFieldToSelect() {
		// The non-key fields of the prompt object type are the candidates for prompts.
		return this.promptObjectType.getFieldsWithoutKeyFields();
	}

	/**
	 * Called by ReportMoSelectionListener on every selection, and it has side effects: it sets
	 * promptObjectType, reloads linked lookup types and replaces lovPrompts. It must run
	 * initPromptObjectType first, because reInitMoSet and getFieldToSelect both read
	 * promptObjectType.
	 */
	public List<Field> order(Integer templateId) {
		initPromptObjectType(templateId);
		reInitMoSet();

		LovPromptUtils lovPromptUtils = LovPromptUtils.init(getFieldToSelect(), templateId, this.moSet);
		this.lovPrompts = lovPromptUtils.getLovPrompts(templateId);
		return lovPromptUtils.getOrderedFields();
	}

	/**
	 * For each object type linked from promptObjectType, all rows are queried and those types are
	 * replaced in moSet, so lookup data is refetched on each template selection.
	 */
	private void reInitMoSet() {
		List<MoQuery> queries = new ArrayList<>();
		List<ObjectType> objectTypes = new ArrayList<>();
		MoGuiUtils.retrieveLinkedObjectType(this.promptObjectType, targetObjectType -> {
			queries.add(ReporterPanel.this.moAccess.startQuery(targetObjectType).selectAll());
			objectTypes.add(targetObjectType);
		});
		this.moSet.reset(objectTypes.toArray(new ObjectType[0]), this.moAccess.runQueries(queries.toArray(new MoQuery[0])));
	}

	private void initPromptObjectType(Integer reportId) {
		// Builds the prompt object type from the template object and its variable rows; reportId
		// must identify a template already loaded into moSet.
		this.promptObjectType = ReporterObjectTypeExtractor.extract(
				this.moSet.getMo(KeyBuilder.init(RepTemplateType.INSTANCE).set(RepTemplateType.ID, reportId).getKey()),
				this.moSet.find(RepTemplateVariableType.INSTANCE, RepTemplateVariableType.TEMPLATE_ID, reportId));
	}

	/**
	 * Optional callback used by buildDescriptionPanel after it updates panel visibility.
	 */
	private interface Functor {

		void process(ManagedObject mo);
	}

	/**
	 * Opens the report generator frame for one template. It is created per selection by createMenu
	 * and granted full access.
	 */
	private static class OpenReportManagementFrameAction extends MoOpenFrameAction {

		private final ManagedObject repTemplateMo;

		private OpenReportManagementFrameAction(ManagedObject repTemplateMo) {
			String description = ATRResource.getStringWithEllipse("ReportGeneratorMain");
			putValue(SHORT_DESCRIPTION, description);
			putValue(LONG_DESCRIPTION, description);
			putValue(NAME, description);

			putValue(SMALL_ICON, IconsResource.getImageIcon("generation"));  // $NON-NLS-1$
			changeAccess(Access.FULL);

			this.repTemplateMo = repTemplateMo;
		}

		@Override
		public void actionPerformed() {
			FrameManager.open(ReportGeneratorMainFrameType.frameMo(repTemplateMo.get(RepTemplateType.ID), RepTemplateType.INSTANCE));
		}
	}

	/**
	 * display delegates to the default display and then returns to the input tab. updateLogs
	 * replaces the review tab's content for one execution, and switchToLogsView jumps to the
	 * review tab.
	 */
	private class DisplayWithLogsFunctor implements ReportDisplayFunctor {

		@Override
		public void display(final String path) {
			ReportDisplayFunctor.DEFAULT.display(path);
			ReporterPanel.this.tabbedPane.setSelectedIndex(0);
		}

		@Override
		public void updateLogs(long execId) {
			ReporterPanel.this.logsPanel.removeAll();
			JPanel moLogsPanel = createFollowupPanel(execId, ReporterPanel.this.moAccess);
			ReporterPanel.this.logsPanel.add(moLogsPanel, BorderLayout.CENTER);
			updateUI();
		}

		@FrameOpeningByIntrospection
		private JPanel createFollowupPanel(long execId, MoAccess moAccess) {
			try {
				Class<?> aClass = Class.forName("com.brabetor.client.tech.processes.followup.SequenceFollowUpPanel");  // $NON-NLS-1$
				Constructor<?> constructor = aClass.getConstructor(Long.class, MoAccess.class);
				return (JPanel) constructor.newInstance(execId, moAccess);
			} catch (Exception e) {
				return new JPanel();
			}
		}

		@Override
		public void switchToLogsView() {
			ReporterPanel.this.tabbedPane.setSelectedIndex(1);
		}
	}

	/**
	 * Rebuilds the prompt editors for each selected template.
	 */
	private class ReportMoSelectionListener implements MoSingleSelectionListener {

		private final JPanel promptPanel;

		private ReportMoSelectionListener(JPanel promptPanel) {
			this.promptPanel = promptPanel;
		}

		@Override
		public void moSelected(ManagedObject mo) {
			// Earlier editors are removed before anything else, so a null selection leaves an
			// empty panel.
			this.promptPanel.removeAll();
			if (mo == null) {
				this.promptPanel.revalidate();
				this.promptPanel.repaint();
				return;
			}
			// Prepares promptObjectType and lovPrompts for this template before the prompt record
			// is built from them.
			List<Field> fields = order(mo.get(RepTemplateType.ID));
			// The prompt record always has id 1 within promptObjectType; it is reused when moSet
			// already holds it and created otherwise.
			Key reportMoKey = KeyBuilder.init(ReporterPanel.this.promptObjectType).set(ReporterPanel.this.promptObjectType.getIdField(), 1).getKey();
			ManagedObject reportMo = ReporterPanel.this.moSet.findMo(reportMoKey);
			if (reportMo == null) {
				reportMo = ReporterPanel.this.moSet.create(reportMoKey);
			}
			// Selecting it makes it the last selected object of promptObjectType, which
			// viewTemplate reads as the prompt values.
			ReporterPanel.this.selectionHandler.select(reportMo);
			// A template without prompt fields leaves the panel empty.
			if (!fields.isEmpty()) {
				ManagedObject templateMo = ReporterPanel.this.selectionHandler.getLastSelectedMo(RepTemplateType.INSTANCE);
				MoList templateVariableMos = ReporterPanel.this.moSet.find(RepTemplateVariableType.INSTANCE, RepTemplateVariableType.TEMPLATE_ID,
						templateMo.get(RepTemplateType.ID));
				// Lists of values referenced by this template's variables; variables pointing at
				// lists 3, 3 and 8 give the set {3, 8}.
				Set<Integer> lovIds = templateVariableMos.getUniqueValues(RepTemplateVariableType.LIST_OF_VALUE_ID);
				MoList lovMos = ReporterPanel.this.moSet.getAll(RepListOfValueType.INSTANCE, new InMoFilter(RepListOfValueType.ID, lovIds));
				JPanel filledPromptsPanel;
				try {
					LOVHelper lovHelper = LOVHelper.initWithLovMos(ReporterPanel.this.moSet, ReporterPanel.this.moAccess, lovMos);
					LOVInterceptingFactory editorFactory = new LOVInterceptingFactory(lovHelper, ReporterPanel.this.promptObjectType,
							ReporterPanel.this.moSet, ReporterPanel.this.selectionHandler, ReporterPanel.this.moAccess);
					filledPromptsPanel = PromptsPanelBuilder.init(
							templateMo,
							lovHelper,
							ReporterPanel.this.lovPrompts,
							Collections.emptyList(),
							ReporterPanel.this.moSet,
							editorFactory,
							ReporterPanel.this.moAccess)
							.getPromptsPanel(fields, reportMoKey, false);
					filledPromptsPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Reporter.Prompt")));
				} catch (Exception e) {
					ArrayList listOfMessages = new ArrayList<>();
					ExceptionDialog.fillLists(e, listOfMessages);
					filledPromptsPanel = GUIDialog.getListPanel(listOfMessages);
				}
				this.promptPanel.add(filledPromptsPanel,
						new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			}

			this.promptPanel.revalidate();
			this.promptPanel.repaint();
			// The prompt record is selected again after the editors above exist, so they also
			// receive it.
			ReporterPanel.this.selectionHandler.forceSelect(reportMo);
		}
	}

	/**
	 * The view button is disabled while a report run is in progress and enabled again when it
	 * finishes.
	 */
	private class Followup implements LaunchReportingFollowup {

		@Override
		public void reportingStarted() {
			ReporterPanel.this.viewButton.setEnabled(false);
		}

		@Override
		public void reportingFinished() {
			ReporterPanel.this.viewButton.setEnabled(true);
		}
	}
}
