/*
 * Edits a process template held in an external MoSet through three tabs: definition, sequence and
 * workflow graph. The constructor stores its inputs first and then creates a private selection
 * handler. It builds the tabs with a factory bound to that handler and finally selects the
 * template so the editors show it. Clicking a task in the graph switches to the sequence tab and
 * selects that task's node. The graph is laid out again each time its tab is selected.
 * Modification checks and commits consult only the sequence panel.
 */
package com.brabetor.attrib.client.panels.workflow.process;

import com.brabetor.attrib.client.panels.workflow.process.graph.WorkflowGraphHandler;
import com.brabetor.attrib.client.panels.workflow.process.graph.WorkflowGraphPanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.lg.LgTableBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.EditablePanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ProcessTemplateEditionPanel extends JPanel implements EditablePanel {
	private final MoSelectionHandler selectionHandler;
	private MoSet externalMoSet;
	private boolean isRightReadOnly;
	private JMoEditorFactory editorFactory;
	private MoDescriptionHandler descriptionHandler;
	private final ManagedObject processTemplateMo;
	private MoAccess moAccess;
	private static final ImageIcon LOCK_ICON = IconsResource.getImageIcon("closed");
	private JTabbedPane jTabbedPane;
	private WorkflowGraphPanel workflowGraphPanel;
	private SequenceEditionPanel sequenceEditionPanel;

	ProcessTemplateEditionPanel(final ManagedObject processTemplateMo, final MoSet moSet, final MoAccess moAccess,
			final boolean isRightReadOnly) {
		super();
		this.processTemplateMo = processTemplateMo;
		init(moAccess, moSet, isRightReadOnly);
		// The handler must exist before createLayout, because the editor factory and the sequence
		// panel are built from it there.
		this.selectionHandler = new MoSelectionHandler();
		createLayout();
		selectionHandler.select(processTemplateMo);

	}

	private void init(final MoAccess moAccess, final MoSet moSet, final boolean isRightReadOnly) {
		this.moAccess = moAccess;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.externalMoSet = moSet;
		this.isRightReadOnly = isRightReadOnly;
	}

	private void createLayout() {
		editorFactory = new JMoEditorFactory(externalMoSet, selectionHandler, descriptionHandler, isRightReadOnly);
		ImageIcon lockIcon = null;
		if (isRightReadOnly) {
			lockIcon = ProcessTemplateEditionPanel.LOCK_ICON;
		}

		// The sequence panel is created before the graph handler, because the handler's callback
		// selects a node in it.
		this.sequenceEditionPanel = createTreePanel();

		final WorkflowGraphHandler workflowGraphHandler = new WorkflowGraphHandler() {

			@Override
			public void handleTask(final ManagedObject taskMo) {
				// Index 1 is the sequence tab, following the order in which the tabs are added
				// below.
				jTabbedPane.setSelectedIndex(1);
				sequenceEditionPanel.forceNodeSelection(taskMo.getKey());
			}
		};

		this.workflowGraphPanel = createWorkflowGraphPanel(workflowGraphHandler);

		this.jTabbedPane = GuiTabbedPanelBuilder.initHorizontal()
				.add(ATRResource.getString("workflow.processTemplateDefinition"), lockIcon,
						createDefinitionProcessPanel())
				.add(ATRResource.getString("workflow.processTemplateSequence"), lockIcon, sequenceEditionPanel)
				.add("Workflow Graph View", lockIcon, workflowGraphPanel).getPanel();

		jTabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent e) {
				// The graph layout is rebuilt with the same handler each time the graph tab
				// becomes the selected one.
				if (workflowGraphPanel == jTabbedPane.getSelectedComponent()) {
					workflowGraphPanel.createLayout(workflowGraphHandler);
				}
			}

		});

		setLayout(new BorderLayout());
		add(jTabbedPane, BorderLayout.CENTER);

		// The panel opens on the sequence tab, so the graph is not laid out until its tab is first
		// chosen.
		jTabbedPane.setSelectedIndex(1);
	}

	private WorkflowGraphPanel createWorkflowGraphPanel(final WorkflowGraphHandler workflowGraphHandler) {
		return new WorkflowGraphPanel(processTemplateMo, externalMoSet, workflowGraphHandler);
	}

	private SequenceEditionPanel createTreePanel() {
		return new SequenceEditionPanel(processTemplateMo, externalMoSet, selectionHandler, descriptionHandler,
				isRightReadOnly, moAccess);
	}

	private JPanel createDefinitionProcessPanel() {
		// Table of process templates backed by the external set and sharing this panel's selection
		// handler; it is built with a show/hide control tied to this panel.
		final JPanel lgTable = LgTableBuilder
				.init(WFProcessTemplateType.INSTANCE, externalMoSet, selectionHandler, descriptionHandler,
						isRightReadOnly)
				.getWithShowHide(this);
		lgTable.setName("templateLgTable");
		// Code and template type are shown as labels and cannot be edited here, while the name
		// gets an editor.
		final JMoLabel templateTypeLabel = editorFactory.getJMoLabel(WFProcessTemplateType.TEMPLATE_TYPE_ID);
		final JMoLabel codeLabel = editorFactory.getJMoLabel(WFProcessTemplateType.CODE);
		final JComponent nameTxt = editorFactory.getEditor(WFProcessTemplateType.NAME);
		final JMoComboBox mailDeliveryModeComboBox = (JMoComboBox) editorFactory
				.getEditor(WFProcessTemplateType.MAIL_DELIVERY_MODE, false);

		final JPanel characPanel = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(WFProcessTemplateType.NAME), nameTxt).newRow()
				.add(descriptionHandler.getName(WFProcessTemplateType.CODE), codeLabel).newRow()
				.add(descriptionHandler.getName(WFProcessTemplateType.TEMPLATE_TYPE_ID), templateTypeLabel).newRow()
				.add(editorFactory.getLabel(WFProcessTemplateType.DESCRIPTION)).add(createProcessDescriptionTxt())
				.newRow().add(editorFactory.getLabel(WFProcessTemplateType.MAIL_DELIVERY_MODE))
				.add(mailDeliveryModeComboBox).getFilledPanel();

		characPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("characteristics.label")));
		// The characteristics block sits above the template table, which spans 2 columns; all
		// combo boxes in the grid are resized.
		final JPanel definitionPanel = GUIGridPanelBuilder.init().add(characPanel).newRow().add(lgTable, 2, false)
				.resizeAllComboBox().getFilledPanel();
		// The fixed 300x20 sizes are applied after the grid is built.
		JComponentUtils.resizeComponent(templateTypeLabel, new Dimension(300, 20));
		JComponentUtils.resizeComponent(codeLabel, new Dimension(300, 20));
		JComponentUtils.resizeComponent(nameTxt, new Dimension(300, 20));
		definitionPanel.setName("ProcessDetails");
		return definitionPanel;
	}

	private JComponent createProcessDescriptionTxt() {
		final JComponent descriptionTxt = editorFactory.getEditor(WFProcessTemplateType.DESCRIPTION);
		JComponentUtils.resizeComponent(descriptionTxt, new Dimension(150, 50));
		return descriptionTxt;
	}

	@Override
	public boolean isModified() {
		// Only changes tracked by the sequence panel count here; edits made on the definition tab
		// are not part of this check.
		return sequenceEditionPanel.isModified();
	}

	@Override
	public boolean commit() {
		return sequenceEditionPanel.commit();
	}

}
