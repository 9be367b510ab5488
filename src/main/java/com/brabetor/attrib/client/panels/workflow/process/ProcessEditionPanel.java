/*
 * Builds a single-tab Swing form that shows and edits one workflow process held in a shared MoSet.
 * The form uses the process's template and the caller's read-only right. The constructor stores
 * its inputs and creates a private selection handler. It then lays out editors made by a factory
 * bound to that handler, and only afterwards selects the process. The characteristics section
 * depends on the data: a static association shows a frequency editor, while any other association
 * lets the template type choose which kind of entity group the target combo lists, or leave
 * blanks. Under it sits the assignment panel, if the association type produces one, and flush
 * releases that panel before emptying this one.
 */
package com.brabetor.attrib.client.panels.workflow.process;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.field.JMoNumberField;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.param.BenchmarkLotType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.param.IndexLotType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.workflow.TProcessEntityAssociationTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFProcessEntityAssocType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

class ProcessEditionPanel extends JPanel {
	private final ManagedObject processMo;
	private final ManagedObject templateMo;
	private final MoSet moSet;
	private final MoAccess moAccess;
	private final boolean rightReadOnly;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Set while the layout is built; it stays null when the association visitor yields no panel,
	 * which is why both the layout and flush test it.
	 */
	private AssignementPanel assignmentPanel;
	private static final ImageIcon LOCK_ICON = IconsResource.getImageIcon("closed");

	ProcessEditionPanel(final ManagedObject processMo, final ManagedObject templateMo, final MoSet moSet,
			final MoAccess moAccess, final boolean rightReadOnly) {
		this.processMo = processMo;
		this.templateMo = templateMo;
		this.moSet = moSet;
		this.moAccess = moAccess;
		descriptionHandler = moAccess.getDescriptionHandler();
		this.rightReadOnly = rightReadOnly;
		selectionHandler = new MoSelectionHandler();
		// The layout is built before the process is selected, so every editor made from the
		// factory is already attached to the selection handler when the selection happens.
		createLayout();
		selectionHandler.select(processMo);
	}

	private void createLayout() {
		final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler,
				rightReadOnly);
		// The lock icon appears on the tab only for read-only rights; otherwise the tab title has
		// no icon.
		ImageIcon lockIcon = null;
		if (rightReadOnly) {
			lockIcon = ProcessEditionPanel.LOCK_ICON;
		}
		final JTabbedPane jTabbedPane = GuiTabbedPanelBuilder.initHorizontal()
				.add(ATRResource.getString("workflow.processDefinition"), lockIcon, createProcessPanel(editorFactory))
				.getPanel();
		setLayout(new BorderLayout());
		add(jTabbedPane, BorderLayout.CENTER);
	}

	private JComponent createProcessPanel(final JMoEditorFactory editorFactory) {
		// The casts assume the factory returns these concrete field types for the name, code and
		// due-day fields.
		final JMoTextField nameTxt = (JMoTextField) editorFactory.getEditor(WFProcessType.NAME, false);
		final JMoTextField codeTxt = (JMoTextField) editorFactory.getEditor(WFProcessType.CODE, false);
		final JMoNumberField dueDayNumberTxt = (JMoNumberField) editorFactory
				.getEditor(WFProcessType.DUE_DATE_DAY_NUMBER, false);
		GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init()
				.add(createCharacteristicsPanel(nameTxt, codeTxt, dueDayNumberTxt, editorFactory)).newRow();

		// When an assignment panel exists it goes on its own row, spanning 6 grid columns under
		// the characteristics block.
		assignmentPanel = createAssignmentPanel();
		if (assignmentPanel != null) {
			guiGridPanelBuilder = guiGridPanelBuilder.add(assignmentPanel, 6, true).newRow();
		}

		final JPanel panel = guiGridPanelBuilder.getPanel();

		// The fixed sizes are applied after the grid is built: 260x20 for the name and code, and a
		// narrow 40x20 for the day count.
		JComponentUtils.resizeComponent(nameTxt, new Dimension(260, 20));
		JComponentUtils.resizeComponent(codeTxt, new Dimension(260, 20));
		JComponentUtils.resizeComponent(dueDayNumberTxt, new Dimension(40, 20));
		panel.setName("processEditionPanel");
		return new JScrollPane(panel);
	}

	private JPanel createCharacteristicsPanel(final JMoTextField nameTxt, final JMoTextField codeTxt,
			final JMoNumberField dueDayNumberTxt, final JMoEditorFactory editorFactory) {
		// The group label is disabled, so the group is shown greyed and cannot be changed here.
		final JMoLabel groupLabel = editorFactory.getJMoLabel(WFProcessType.WF_GROUP_ID);
		groupLabel.setEnabled(false);
		final GUIGridPanelBuilder builder = GUIGridPanelBuilder.init().setMaxSizeForCombo(200)
				.add(descriptionHandler.getName(WFProcessType.NAME), nameTxt)
				.add(descriptionHandler.getName(WFProcessType.CODE), codeTxt).newRow()
				.add(descriptionHandler.getName(WFProcessType.ENTITY_TYPE_ID),
						editorFactory.getJMoLabel(WFProcessType.ENTITY_TYPE_ID))
				.add(descriptionHandler.getName(WFProcessType.ASSOCIATION_TYPE_ID),
						editorFactory.getJMoLabel(WFProcessType.ASSOCIATION_TYPE_ID))
				.newRow().add(descriptionHandler.getName(WFProcessType.WF_GROUP_ID), groupLabel).newRow();

		// The comparison starts from the static id, so a null association id does not throw; it
		// falls into the template-type branch.
		if (TProcessEntityAssociationTypeType.MO_STATIC.getId()
				.equals(processMo.get(WFProcessType.ASSOCIATION_TYPE_ID))) {
			builder.add(editorFactory, WFProcessType.FREQUENCY_ID, false);
		} else {
			final Integer typeId = templateMo.get(WFProcessTemplateType.TEMPLATE_TYPE_ID);
			// The visitor adds to the same builder the method keeps using below, so each branch
			// must fill the same two grid cells on the current row.
			TProcessTemplateTypeType.visitType(typeId, new TProcessTemplateTypeType.TypeVisitor() {
				@Override
				public void visitReference() {
					builder.add(editorFactory.getLabel(WFProcessType.TARGET_ENTITY_GROUP_ID))
							.add(createEntityGroupCombo(editorFactory, BenchmarkLotType.INSTANCE));
				}

				@Override
				public void visitIndex() {
					builder.add(editorFactory.getLabel(WFProcessType.TARGET_ENTITY_GROUP_ID))
							.add(createEntityGroupCombo(editorFactory, IndexLotType.INSTANCE));
				}

				@Override
				public void visitPortfolio() {
					builder.add(editorFactory.getLabel(WFProcessType.TARGET_ENTITY_GROUP_ID))
							.add(createEntityGroupCombo(editorFactory, PortfolioLotType.INSTANCE));
				}

				@Override
				public void visitComposite() {
					builder.add(editorFactory.getLabel(WFProcessType.TARGET_ENTITY_GROUP_ID))
							.add(createEntityGroupCombo(editorFactory, CompositeLotType.INSTANCE));
				}

				@Override
				public void visitGeneric() {
					// Two blanks stand in for the label and combo, so the due-day field keeps the
					// same column position as in the branches that show a target group.
					builder.insertBlank().insertBlank();
				}

				@Override
				public void visitFirm() {
					builder.insertBlank().insertBlank();
				}

				@Override
				public void visitUndefined() {
					builder.insertBlank().insertBlank();
				}

			});
		}
		// Continues the current row with the due-day field, then adds the validation flag
		// (indented by 5 px), then the description, which spans 5 columns.
		final JPanel characPanel = builder
				.add(descriptionHandler.getName(WFProcessType.DUE_DATE_DAY_NUMBER), dueDayNumberTxt).newRow()
				.insertBlank().add(editorFactory.getEditor(WFProcessType.HAS_TO_BE_VALIDATED), new Insets(0, 5, 0, 0))
				.newRow().add(editorFactory.getLabel(WFProcessType.DESCRIPTION))
				.add(createProcessDescriptionTxt(editorFactory), 5).newRow().getFilledPanel();
		characPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("characteristics.label")));
		return characPanel;
	}

	private JMoComboBox createEntityGroupCombo(final JMoEditorFactory editorFactory,
			final ObjectType entityGroupObjectType) {
		// The combo lists every object of the given entity-group type (MoFilter.ALL) and displays
		// it by that type's naming field.
		final StringField nameField = TypeStringifiers.getNamingField(entityGroupObjectType);
		final Field idField = entityGroupObjectType.getIdField();
		final Integer entityGroupId = processMo.get(WFProcessType.TARGET_ENTITY_GROUP_ID);
		// On each selection the chosen group's id is written into the process through the shared
		// MoSet; clearing the selection writes null.
		final JMoComboBox entityGroupCombo = editorFactory.getSelectionComboBox(nameField, MoFilter.ALL, true,
				new SelectionChange() {
					@Override
					public void selected(final ManagedObject mo) {
						Integer groupId = null;
						if (mo != null) {
							groupId = (Integer) mo.get(idField);
						}
						moSet.update(processMo.getKey(), WFProcessType.TARGET_ENTITY_GROUP_ID, groupId);
					}
				});

		// The current target is preselected only if an id is set and that group is already in the
		// MoSet; for example, an id of 12 with no matching object leaves the combo empty.
		if (entityGroupId != null) {

			final ManagedObject entityGroupMo = moSet
					.findMo(KeyBuilder.createSingle(entityGroupObjectType, entityGroupId));
			if (entityGroupMo != null) {
				entityGroupCombo.setSelectedItem(entityGroupMo);
			}
		}
		entityGroupCombo.setName(MoGuiUtils.getFieldFullName(WFProcessType.TARGET_ENTITY_GROUP_ID));
		return entityGroupCombo;
	}

	private AssignementPanel createAssignmentPanel() {
		// The association id picks the visitor callback, and that callback decides which
		// assignment panel, if any, the factory holds afterwards.
		final Integer assocId = processMo.get(WFProcessType.ASSOCIATION_TYPE_ID);
		final AssignementPanelFactory factory = new AssignementPanelFactory(templateMo, processMo, moSet, moAccess,
				rightReadOnly);
		TProcessEntityAssociationTypeType.visit(assocId, factory);
		return factory.getAssignementPanel();
	}

	private JComponent createProcessDescriptionTxt(final JMoEditorFactory editorFactory) {
		final JComponent descriptionTxt = editorFactory.getEditor(WFProcessType.DESCRIPTION);
		descriptionTxt.setName("description");
		descriptionTxt.setMinimumSize(new Dimension(150, 50));
		descriptionTxt.setMaximumSize(new Dimension(150, 50));
		descriptionTxt.setPreferredSize(new Dimension(150, 50));
		return descriptionTxt;
	}

	/**
	 * Visitor that records one assignment panel per association type; the getter returns null if
	 * no callback has run.
	 */
	private static class AssignementPanelFactory implements TProcessEntityAssociationTypeType.Visitor {
		private final ManagedObject templateMo;
		private final ManagedObject processMo;
		private final MoSet moSet;
		private final MoAccess moAccess;
		private final boolean rightReadOnly;
		private AssignementPanel assignementPanel;

		private AssignementPanelFactory(final ManagedObject templateMo, final ManagedObject processMo,
				final MoSet moSet, final MoAccess moAccess, final boolean rightReadOnly) {
			this.templateMo = templateMo;
			this.processMo = processMo;
			this.moSet = moSet;
			this.moAccess = moAccess;
			this.rightReadOnly = rightReadOnly;
		}

		@Override
		public void visitStaticAssociation() {
			// The template type id is used only by the static panel; the dynamic panel gets just
			// the process id.
			final Integer typeId = templateMo.get(WFProcessTemplateType.TEMPLATE_TYPE_ID);
			final Integer processId = processMo.get(WFProcessType.ID);
			final MoFieldFilter<Integer> filter = new MoFieldFilter<>(WFProcessEntityAssocType.PROCESS_ID, processId);
			// Load the process's entity associations when the set does not hold them yet
			if (!moSet.hasObjects(WFProcessEntityAssocType.INSTANCE, filter)) {
				// Fetches, for this process id only, the association rows with their entity id
				// field requested.
				final MoList freshMos = moAccess
						.startQuery(WFProcessEntityAssocType.INSTANCE,
								Constraints.equal(WFProcessEntityAssocType.PROCESS_ID, processId))
						.select(WFProcessEntityAssocType.ENTITY_ID).execute();
				// Each fetched row is inserted into the shared set and then rebased by its key.
				freshMos.forEach(mo -> {
					moSet.insertMo(mo);
					moSet.rebase(mo.getKey());
				});
			}
			assignementPanel = new StaticAssignmentPanel(moAccess, moSet, typeId, processId, rightReadOnly);
		}

		@Override
		public void visitDynamicAssociation() {
			final Integer processId = processMo.get(WFProcessType.ID);
			assignementPanel = new DynamicAssignmentPanel(moAccess, moSet, processId, rightReadOnly);
		}

		@Override
		public void visitUndefined() {
			// An undefined association is handled exactly like a static one, including the preload
			// of association rows.
			visitStaticAssociation();
		}

		public AssignementPanel getAssignementPanel() {
			return assignementPanel;
		}

	}

	/**
	 * Lets the assignment panel flush first, then removes every child component; the panel is not
	 * rebuilt afterwards.
	 */
	public void flush() {
		if (assignmentPanel != null) {
			assignmentPanel.flush();
		}
		removeAll();
	}
}
