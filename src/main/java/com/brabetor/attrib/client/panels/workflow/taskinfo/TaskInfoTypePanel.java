/*
 * Builds the Swing panel that lists the categories of one task information type and edits the
 * selected one. The constructor loads a working object set, then builds the layout on it, with a
 * sorted category table and toolbar on the left and name, description and language editors on the
 * right. A shared selection handler links the table to the editors, and listeners on the
 * language-dependent type refresh the table. Changes stay in the working set until commit
 * validates them and applies them through the data access object.
 */
package com.brabetor.attrib.client.panels.workflow.taskinfo;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.lg.LgTableBuilder;
import com.brabetor.client.dialogs.ConfirmationDeletion;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.listeners.MoCreationListener;
import com.brabetor.core.mo.listeners.MoDeletionListener;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.DeleteMoFunctor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.panel.utils.CheckAndDeleteMoFunctor;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.tech.TechModuleLangType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

class TaskInfoTypePanel extends AbstractJMoPanel {

	/**
	 * Data access used to load objects, allocate new ids, check constraints before deletion and
	 * apply changes.
	 */
	private final MoAccess moAccess;
	private final TaskInfoType taskInfoType;
	private final boolean rightReadOnly;
	/**
	 * Working set that all editors, the table and the status handler share; replaced only by
	 * loadData.
	 */
	private MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSetStatusHandler statusProvider;
	private final MoSelectionHandler selectionHandler;
	private JMoTable categoryTable;
	private JMoEditorFactory editorFactory;

	/**
	 * The call order matters: loadData must come first because createLayout and the status handler
	 * are built on moSet, and the first line can only be selected once createLayout has created
	 * categoryTable.
	 */
	TaskInfoTypePanel(MoAccess moAccess, TaskInfoType taskInfoType, boolean rightReadOnly) {
		this.moAccess = moAccess;
		this.taskInfoType = taskInfoType;
		this.rightReadOnly = rightReadOnly;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.selectionHandler = new MoSelectionHandler();
		loadData();
		createLayout();
		// Checks only objects of the main type; commit refreshes it before applying changes.
		statusProvider = new MoSetStatusHandler(moSet, new ObjectType[] { taskInfoType.getObjectType() }, descriptionHandler);
		TableUtils.selectFirstLine(categoryTable);
	}

	protected void createLayout() {
		// Built before either side panel because both take their editors and buttons from this
		// factory.
		this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, rightReadOnly);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		split.setResizeWeight(0.4);
		split.setOneTouchExpandable(true);
		split.setContinuousLayout(true);
		JPanel categoryCharacteristicsPanel = createCategoryCharacteristicsPanel();
		split.add(new JScrollPane(categoryCharacteristicsPanel), JSplitPane.RIGHT);
		split.add(createCategoryListPanel(), JSplitPane.LEFT);
		// The divider is set to 250 pixels at the start, and the 0.4 resize weight gives the left
		// list 40 percent of any later resizing.
		split.setDividerLocation(250);
		setLayout(new BorderLayout());
		add(split, BorderLayout.CENTER);
		registerMoSetListeners();
	}

	/**
	 * Listens to the language-dependent type only, so creating, updating or deleting one of its
	 * objects in moSet refreshes the category table; changes to main-type objects do not trigger
	 * these listeners.
	 */
	private void registerMoSetListeners() {
		moSet.addCreationChangeListener(taskInfoType.getLgObjectType(), new MoCreationListener() {
			@Override
			public void moCreated(ManagedObject mo) {
				categoryTable.refresh();
			}
		});
		moSet.addUpdateChangeListener(taskInfoType.getLgObjectType(), new MoUpdateListener() {
			@Override
			public void moUpdated(ManagedObject mo, Field field, Object value) {
				categoryTable.refresh();
			}
		});
		moSet.addDeletionChangeListener(taskInfoType.getLgObjectType(), new MoDeletionListener() {
			@Override
			public void moDeleted(Key moKey) {
				categoryTable.refresh();
			}
		});
	}

	private JPanel createCategoryListPanel() {
		MoStringifier nameStringifier = TypeStringifiers.getStringifier(taskInfoType.getObjectType());
		// The table has a single sortable column, titled with the name field's label and filled
		// through the main type's stringifier, with no status provider.
		categoryTable = JMoTableBuilder
				.init(taskInfoType.getObjectType(), moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, false)
				.sortOnNextColumn().addColumn(descriptionHandler.getName(taskInfoType.getNameField()), nameStringifier).getTable();
		JPanel categoryListPanel = new JPanel(new BorderLayout());
		JToolBar toolBar = new JToolBar();
		toolBar.add(createNewCategoryButton());
		toolBar.add(createDeleteCategoryButton());
		categoryListPanel.add(toolBar, BorderLayout.NORTH);
		categoryListPanel.add(new JScrollPane(categoryTable), BorderLayout.CENTER);
		categoryListPanel.setBorder(BorderFactory.createTitledBorder(descriptionHandler
				.getName(taskInfoType.getObjectType())));
		return categoryListPanel;
	}

	private JButton createNewCategoryButton() {
		AbstractAction newTaskAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reserves one new id for the main type, creates the object under that key, then
				// gives it the type's default category name so the new row is not empty.
				Integer newId = moAccess.getNextId(taskInfoType.getObjectType(), 1);
				Key key = KeyBuilder.createSingle(taskInfoType.getObjectType(), newId);
				moSet.create(key);
				moSet.update(key, taskInfoType.getNameField(), taskInfoType.getDefaultCategoryName());
			}

			@Override
			public void setEnabled(boolean newValue) {
				// enabled state depends only on the read-only right
				super.setEnabled(!rightReadOnly);
			}
		};
		// Because of the override above, this call does not disable the action; it applies the
		// read-only right.
		newTaskAction.setEnabled(false);
		JButton newCategoryButton = editorFactory.getJButton(JButtonBuilder.init().withAbstractAction(newTaskAction)
				.withLabel("").withIcon(IconsResource.getImageIcon("button-new"))
				.withTooltip(ATRResource.getString("button.New") + "..."));
		newCategoryButton.setName("newCategoryButton");
		return newCategoryButton;
	}

	private JMoButton createDeleteCategoryButton() {
		// The delete functor is wrapped twice: first by a deletion confirmation, then by a
		// constraint-checking functor, and the button runs the outer one on the objects selected
		// through the shared selection handler.
		ConfirmationDeletion functor = new ConfirmationDeletion(new DeleteMoFunctor(moSet, true), this,
				descriptionHandler);
		CheckAndDeleteMoFunctor constraintFunctor = new CheckAndDeleteMoFunctor(moAccess, functor, this,
				BrabetorTypesRepository.get());
		return editorFactory.getJMoButton(JMoButtonBuilder
				.initWithObjectType(new ObjectType[] { taskInfoType.getObjectType() }).withSelectionHandler(selectionHandler)
				.withActionFunctor(constraintFunctor).withIcon(IconsResource.getImageIcon("button-delete"))
				.withTooltip(ATRResource.getString("button.Remove")).withName("deleteCategoryButton"));
	}

	private JPanel createCategoryCharacteristicsPanel() {
		// The description editor gets a fixed minimum and preferred size of 150 by 250 pixels and
		// spans three grid cells below the name.
		JComponent descriptionTxt = editorFactory.getEditor(taskInfoType.getDescriptionField());
		descriptionTxt.setMinimumSize(new Dimension(150, 250));
		descriptionTxt.setPreferredSize(new Dimension(150, 250));
		JComponent nameTxt = editorFactory.getEditor(taskInfoType.getNameField());
		// The table of language-dependent values follows the same selection, and a show/hide
		// control is attached to this panel.
		JPanel lgTable = LgTableBuilder.init(taskInfoType.getObjectType(), moSet, selectionHandler, descriptionHandler,
				rightReadOnly).getWithShowHide(this);
		lgTable.setName("templateLgTable");
		JPanel characPanel = GUIGridPanelBuilder.init().add(editorFactory.getLabel(taskInfoType.getNameField())).add(nameTxt)
				.newRow().add(editorFactory.getLabel(taskInfoType.getDescriptionField())).add(descriptionTxt, 3).newRow()
				.add(lgTable, 2, false).getFilledPanel();
		characPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("characteristics.label")));
		return characPanel;
	}

	@Override
	protected void loadData() {
		// The set combines language-related objects from the cache with every object of the main
		// type and every object of its language-dependent type, fetched by two queries run
		// together, all under the access locale.
		moSet = MoSetBuilder
				.init(moAccess.getLocale())
				.addAll(moAccess.getFromCache(TechModuleLangType.INSTANCE, TLanguageType.INSTANCE, TLanguageLgType.INSTANCE))
				.addAll(moAccess.runQueries(
						moAccess.startQuery(taskInfoType.getObjectType()).selectAll(),
						moAccess.startQuery(taskInfoType.getLgObjectType()).selectAll())).getMoSet();
	}

	public boolean isModified() {
		return moSet.containsChanges();
	}

	public boolean commit() {
		// When validation reports messages, they are shown in a dialog and false is returned, so
		// nothing is applied and the edits stay in the set.
		statusProvider.refresh();
		if (statusProvider.hasMessages()) {
			JMoStatusTableDialog.init(moSet, statusProvider.getReportMessages(), descriptionHandler, this).get()
					.showDialog();
			return false;
		}
		return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
	}
}
