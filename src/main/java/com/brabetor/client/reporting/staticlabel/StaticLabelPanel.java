/*
 * Builds a Swing panel for editing reporting categories, the static label items, each item's
 * category assignments and each item's name per language, all held in one MoSet loaded once by
 * loadData. The constructor loads data, builds a status handler over the four reporting types,
 * builds the layout and then registers deletion triggers on the MoSet. Selection flows through the
 * shared MoSelectionHandler: picking a category refreshes and enables the items table, and picking
 * an item or a language finds or creates the matching item-language object that the text area
 * edits. commit removes blank translations, validates through the status handler and only then
 * applies the MoSet through MoAccess.
 */
package com.brabetor.client.reporting.staticlabel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.listeners.triggers.MoDeletionTrigger;
import com.brabetor.core.mo.utils.DeleteMoFunctor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoList;
import com.brabetor.gui.mo.field.JMoTextArea;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.reporting.comment.ReportingCategoryType;
import com.brabetor.metamodel.reporting.comment.ReportingItemByCategoryType;
import com.brabetor.metamodel.reporting.comment.ReportingItemLgType;
import com.brabetor.metamodel.reporting.comment.ReportingItemType;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;
import com.brabetor.metamodel.tech.TechModuleLangType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.table.TableColumn;

/**
 * The Class StaticLabelPanel.
 */
public class StaticLabelPanel extends AbstractJMoPanel {

	/** The mo access. */
	private final MoAccess moAccess;

	/** The selection handler. */
	private final MoSelectionHandler selectionHandler;

	/** The is right read only. */
	private final boolean isRightReadOnly;

	/** The status handler. */
	private final MoSetStatusHandler statusHandler;

	/** The mo set. */
	private MoSet moSet;

	/** The available lgs. */
	private JMoList availableLgs;

	/** The translated comment. */
	private JMoTextArea translatedComment;

	/** The items table. */
	private JMoTable itemsTable;

	/** The categories list. */
	private JMoList categoriesList;

	/** The editor factory. */
	private JMoEditorFactory editorFactory;

	/** The description handler. */
	private final MoDescriptionHandler descriptionHandler;

	/**
	 * Constructor.
	 *
	 * @param moAccess
	 *            MoAccess
	 * @param selectionHandler
	 *            MoSelectionHandler
	 * @param isRightReadOnly
	 *            Is read only
	 */
	public StaticLabelPanel(final MoAccess moAccess, final MoSelectionHandler selectionHandler,
			final boolean isRightReadOnly) {
		super();
		this.moAccess = moAccess;
		this.selectionHandler = selectionHandler;
		// The description handler is fetched once and passed to the status handler, editor
		// factory, lists and table, so they all describe objects the same way.
		descriptionHandler = moAccess.getDescriptionHandler();
		this.isRightReadOnly = isRightReadOnly;

		// Must run before the status handler and createLayout, because both read moSet; if it ran
		// later they would receive a null set.
		loadData();

		// Validation covers only the four reporting types; the language and module-language
		// objects loaded with them are not checked.
		this.statusHandler = new MoSetStatusHandler(moSet,
				new ObjectType[] { ReportingCategoryType.INSTANCE, ReportingItemType.INSTANCE,
						ReportingItemLgType.INSTANCE, ReportingItemByCategoryType.INSTANCE },
				descriptionHandler);
		createLayout();

		// The triggers are attached to moSet itself, so deletions made from either delete button
		// cascade to the dependent rows.
		registerTriggers();
	}

	@Override
	public boolean commit() {
		// Selecting an item together with a language creates an item-language object even when
		// nothing is typed, and the Clear button writes an empty name. Removing these first keeps
		// blank translations out of both validation and the saved changes.
		deleteEmptyRepStaticItemLg();
		// The status is refreshed after the deletions so that its messages describe the set that
		// would actually be applied.
		statusHandler.refresh();
		// When there are messages, the dialog lists them, commit returns false and moSet keeps
		// every pending change, so the user can correct them and commit again.
		if (statusHandler.hasMessages()) {
			JMoStatusTableDialog.init(moSet, statusHandler.getReportMessages(), moAccess.getDescriptionHandler(), this)
					.withTitle(ATRResource.getString("error.StaticLabel")).get().showDialog();
			return false;
		}

		// The result of applyChanges becomes the commit result.
		return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, new ObjectType[0]);
	}

	@Override
	public boolean isModified() {
		// Modification is read straight from moSet, so it also reports the item-language objects
		// created just by browsing.
		return moSet.containsChanges(new ObjectType[0]);
	}

	/** Deletes the item translations whose name is empty. */
	private void deleteEmptyRepStaticItemLg() {
		List<ManagedObject> rilts = moSet.getAll(ReportingItemLgType.INSTANCE);
		for (final ManagedObject mo : rilts) {
			final String name = mo.get(ReportingItemLgType.NAME);
			// This catches names that StringUtils.isEmptyString treats as empty, including the ""
			// written by the Clear button; deleting such an object also drops any stored
			// translation for that item and language.
			if (StringUtils.isEmptyString(name)) {
				moSet.delete(mo.getKey());
			}
		}
	}

	/** Load data. */
	@Override
	protected void loadData() {
		// Languages come from the cache; module languages are limited to those whose module ID
		// equals TechBrabetorModuleType.B_ONE, with only the ISO code selected.
		moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.getFromCache(TLanguageLgType.INSTANCE, TLanguageType.INSTANCE))
				.addAll(moAccess
						.runQueries(
								moAccess.startQuery(TechModuleLangType.INSTANCE,
										Constraints.equal(TechModuleLangType.TECH_BRABETOR_MODULE_ID,
												TechBrabetorModuleType.B_ONE))
										.select(TechModuleLangType.LANGUAGE_ISO_CODE),
								moAccess.startQuery(ReportingCategoryType.INSTANCE).selectAll(),
								moAccess.startQuery(ReportingItemByCategoryType.INSTANCE).selectAll(),
								moAccess.startQuery(ReportingItemLgType.INSTANCE).selectAll(),
								moAccess.startQuery(ReportingItemType.INSTANCE).selectAll()))
				.getMoSet();
	}

	/** Register triggers. */
	private void registerTriggers() {
		// When a category is deleted, its assignment rows are deleted too, matched on CATEGORY_ID
		// against the deleted category's ID.
		moSet.addDeletionChangeListener(ReportingCategoryType.INSTANCE, new MoDeletionTrigger() {
			public void moDeleted(final Key categoryKey) {
				MoSetUtils.deleteAllMos(ReportingItemByCategoryType.INSTANCE, ReportingItemByCategoryType.CATEGORY_ID,
						categoryKey.getValue(ReportingCategoryType.ID), moSet);
			}
		});
		// When an item is deleted, its assignment rows are deleted, matched on ITEM_ID.
		moSet.addDeletionChangeListener(ReportingItemType.INSTANCE, new MoDeletionTrigger() {
			public void moDeleted(final Key categoryKey) {
				MoSetUtils.deleteAllMos(ReportingItemByCategoryType.INSTANCE, ReportingItemByCategoryType.ITEM_ID,
						categoryKey.getValue(ReportingItemType.ID), moSet);
			}
		});
		// A second listener on the same type also deletes the item's translations, whose
		// ReportingItemLgType.ID holds the item ID, as createItemLgKey sets it.
		moSet.addDeletionChangeListener(ReportingItemType.INSTANCE, new MoDeletionTrigger() {
			public void moDeleted(final Key categoryKey) {
				MoSetUtils.deleteAllMos(ReportingItemLgType.INSTANCE, ReportingItemLgType.ID,
						categoryKey.getValue(ReportingItemType.ID), moSet);
			}
		});
	}

	/** Creates the layout. */
	protected void createLayout() {
		// The factory must exist before initGlobalGraphicComponents and the panel builders, which
		// take their buttons, check box and text area from it; it also carries the read-only flag.
		this.editorFactory = new JMoEditorFactory(this.moSet, this.selectionHandler, this.descriptionHandler,
				this.isRightReadOnly);

		// The lists, table and text area are created here first because the panel builders below
		// wrap these fields and would otherwise add null components.
		initGlobalGraphicComponents();

		final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// The left category side gets 40% of any extra width, and the divider starts 250 pixels
		// from the left.
		split.setResizeWeight(0.4);
		split.setDividerLocation(250);
		split.setOneTouchExpandable(true);
		split.setContinuousLayout(true);

		// Each add call passes an explicit side, so adding the right pane before the left does not
		// change where they appear.
		split.add(createRepItemPanel(), JSplitPane.RIGHT);
		split.add(createRepCategoryPanel(), JSplitPane.LEFT);

		this.setLayout(new BorderLayout());
		this.add(split, BorderLayout.CENTER);
		// This runs after all selection listeners exist, so selecting the first category fires the
		// category listener, which enables the items table and language list.
		categoriesList.selectFirstItem();
	}

	/**
	 * Creates a panel for reporting category.
	 *
	 * @return JPanel
	 */
	private JPanel createRepCategoryPanel() {
		final JPanel categoryPanel = new JPanel(new BorderLayout());
		categoryPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("static.categories")));

		final JToolBar toolBar = new JToolBar();
		// The create-category action receives the panel, moSet and MoAccess it needs to add a
		// category to the same set.
		final CreateCategoryAction label = new CreateCategoryAction(this, this.moSet, this.moAccess);
		final JButton newButton = this.editorFactory.getJButton(JButtonBuilder.init().withAbstractAction(label));
		newButton.setName("newCategory");
		toolBar.add(newButton);
		// Category deletion goes through moSet, so the category trigger also removes that
		// category's assignment rows.
		toolBar.add(createDeleteButton(ReportingCategoryType.INSTANCE));
		toolBar.add(createRenameCategoryButton());

		categoryPanel.add(toolBar, BorderLayout.NORTH);
		categoryPanel.add(new JScrollPane(categoriesList), BorderLayout.CENTER);
		return categoryPanel;
	}

	/**
	 * Creates a panel for reporting item.
	 *
	 * @return A panel
	 */
	private JPanel createRepItemPanel() {
		// Both sections have weighty 1, so extra height is shared equally between the items table
		// and the translation editor.
		final JPanel repItemPanel = new JPanel(new GridBagLayout());

		// First panel
		repItemPanel.add(createItemTablePanel(), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		// Second panel
		repItemPanel.add(createTranslationItemPanel(), new GridBagConstraints(0, 1, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		return repItemPanel;
	}

	/**
	 * Creates the translation item panel.
	 *
	 * @return the j panel
	 */
	private JPanel createTranslationItemPanel() {
		final JPanel translatedPanel = new JPanel(new GridBagLayout());
		translatedPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("static.translation-labels")));

		// Column 0 holds the language list, columns 1 to 4 the text area spanning two rows, and
		// column 5 the Clear button.
		final JButton btnClearItem = createClearButton();
		translatedPanel.add(new JLabel(ATRResource.getString("Available.Languages")),
				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 0, 5), 0, 0));
		translatedPanel.add(new JScrollPane(availableLgs), new GridBagConstraints(0, 1, 1, 1, 0, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		translatedPanel.add(new JLabel(ATRResource.getString("StaticLabel")),
				new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 0, 5), 0, 0));
		translatedPanel.add(new JScrollPane(translatedComment), new GridBagConstraints(1, 1, 4, 2, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		translatedPanel.add(btnClearItem, new GridBagConstraints(5, 1, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		return translatedPanel;
	}

	/**
	 * Creates the clear button.
	 *
	 * @return the j button
	 */
	private JButton createClearButton() {
		// The functor ignores the object passed to it and looks up the translation for the
		// selected language and last-selected item. It uses find rather than getOrCreate, so it
		// never creates a row, and it only blanks NAME, leaving commit to delete the emptied row.
		return this.editorFactory.getJMoButton(JMoButtonBuilder
				.initWithObjectType(ReportingItemLgType.INSTANCE).withSelectionHandler(selectionHandler)
				.withActionFunctor(new MoFunctor() {
					@Override
					public void accept(final ManagedObject mo) {
						final ManagedObject itemLg = findItemLgFromTechModuleLang(
								(ManagedObject) availableLgs.getSelectedValue());

						if (itemLg != null) {
							moSet.update(itemLg.getKey(), ReportingItemLgType.NAME, "");
						}
					}
				}).withIcon(IconsResource.getImageIcon("clear.icon")).withLabel(ATRResource.getString("Clear")));
	}

	/**
	 * Creates the panel showing the items table.
	 *
	 * @return A panel
	 */
	private JPanel createItemTablePanel() {
		final JPanel itemPanel = new JPanel(new GridBagLayout());
		itemPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("static.labels")));

		// Show all Check box
		itemPanel.add(createShowAllCheckBox(), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		// The table spans rows 1 to 4 of column 0, while the new, remove and rename buttons stack
		// in column 1 rows 1 to 3.
		itemPanel.add(new JScrollPane(itemsTable), new GridBagConstraints(0, 1, 1, 4, 1, 1,
				GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		final CreateItemAction label = new CreateItemAction(this, this.moSet, this.moAccess);
		final JButton newButton = this.editorFactory.getJButton(JButtonBuilder.init().withAbstractAction(label));
		newButton.setName("newItem");
		itemPanel.add(newButton, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		final JMoButton deleteButton = createDeleteButton(ReportingItemType.INSTANCE);
		deleteButton.setText(ATRResource.getString("button.Remove"));
		itemPanel.add(deleteButton, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		// This button's weighty of 1 absorbs the spare height in column 1, keeping the three
		// buttons together at the top.
		itemPanel.add(createRenameItemButton(), new GridBagConstraints(1, 3, 1, 1, 0, 1, GridBagConstraints.NORTHEAST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		itemPanel.setPreferredSize(new Dimension(500, 300));
		// The table stays disabled until the category listener sees a non-null category and
		// enables it.
		itemsTable.setEnabled(false);
		return itemPanel;
	}

	/**
	 * Creates the delete button for the given mo type.
	 *
	 * @param targetType
	 *            MoType
	 * @return JMoButton
	 */
	private JMoButton createDeleteButton(final ObjectType targetType) {
		// Deletion goes through DeleteMoFunctor on moSet, so the registered triggers cascade it.
		final JMoButton deleteButton = new JMoButton(IconsResource.getImageIcon("button-delete"), targetType,
				selectionHandler, new DeleteMoFunctor(moSet)) {
			@Override
			public void moSelected(final ManagedObject mo) {
				// The superclass update runs first; the checks below can only disable the button
				// further.
				super.moSelected(mo);
				// With no selection, the enabled state is whatever the superclass set.
				if (mo != null) {
					if (isRightReadOnly) {
						setEnabled(false);
					} else {
						// Only objects with a positive ID can be deleted: for example an ID of 5
						// enables the button, while 0 or -1001 disables it.
						final Integer id = (Integer) mo.get(targetType.getIdField());
						setEnabled(id > 0);
					}
				}
			}
		};
		deleteButton.setToolTipText(ATRResource.getString("button.Remove"));
		// The component name is built from the type, so each delete button gets its own name.
		deleteButton.setName("delete" + targetType.getName());
		return deleteButton;
	}

	/**
	 * Creates the rename category button.
	 *
	 * @return JMoButton
	 */
	private JMoButton createRenameCategoryButton() {
		final MoFunctor functor = new MoFunctor() {
			@Override
			public void accept(final ManagedObject mo) {
				// The helper is given the current name plus moSet, the type and its NAME field; a
				// null result leaves the category unchanged.
				final String name = MoGuiUtils.askForANewName(StaticLabelPanel.this,
						ATRResource.getString("static.Category.new-name"), mo.get(ReportingCategoryType.NAME),
						moSet, ReportingCategoryType.INSTANCE, ReportingCategoryType.NAME);
				if (name != null) {
					moSet.update(mo.getKey(), ReportingCategoryType.NAME, name);
				}
			}
		};

		return editorFactory.getJMoButton(JMoButtonBuilder.initWithObjectType(ReportingCategoryType.INSTANCE)
				.withSelectionHandler(selectionHandler).withActionFunctor(functor)
				.withIcon(IconsResource.getImageIcon("button-rename")).withName("renameCategory")
				.withTooltip(ATRResource.getString("button.Rename")));
	}

	/**
	 * Creates the rename item button.
	 *
	 * @return JMoButton
	 */
	private JMoButton createRenameItemButton() {
		final MoFunctor functor = new MoFunctor() {
			@Override
			public void accept(final ManagedObject mo) {
				// Same flow as the category rename, applied to the item's NAME field.
				final String name = MoGuiUtils.askForANewName(StaticLabelPanel.this,
						ATRResource.getString("static.Label.new-name"), mo.get(ReportingItemType.NAME),
						moSet, ReportingItemType.INSTANCE, ReportingItemType.NAME);
				if (name != null) {
					moSet.update(mo.getKey(), ReportingItemType.NAME, name);
				}
			}
		};

		return editorFactory.getJMoButton(JMoButtonBuilder
				.initWithObjectType(ReportingItemType.INSTANCE).withSelectionHandler(selectionHandler)
				.withActionFunctor(functor).withIcon(IconsResource.getImageIcon("button-rename"))
				.withLabel(ATRResource.getString("button.Rename") + "...").withName("renameItem"));
	}

	/** Creates all graphic components to be used. */
	private void initGlobalGraphicComponents() {
		// The list is bound to the shared selection handler, so clicking a category fires the
		// category listener installed in createItemsTable.
		categoriesList = JMoList.init(ReportingCategoryType.INSTANCE, moSet, descriptionHandler, selectionHandler)
				.get();
		// The category listener registered inside uses availableLgs, which is only created on the
		// next line; this is fine because the listener first runs at selectFirstItem in
		// createLayout.
		createItemsTable();

		createLanguageList();
		// The text area edits ReportingItemLgType.NAME of whichever item-language object is
		// currently selected in the selection handler.
		translatedComment = editorFactory.getJMoTextArea(ReportingItemLgType.NAME, moSet, selectionHandler,
				descriptionHandler, false);
	}

	/**
	 * Creates the items table.
	 */
	private void createItemsTable() {
		// The association supplies the Assigned check column that links items to the selected
		// category.
		final RepCategoryItemsAssociation association = new RepCategoryItemsAssociation(moSet, selectionHandler, this);
		itemsTable = JMoTableBuilder
				.init(ReportingItemType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoSetStatusHandler.NULL,
						this.isRightReadOnly)
				.addContainmentColumn(ATRResource.getString("Assigned"), association).sortOnNextColumn()
				.addColumn(ReportingItemType.NAME).getTable();

		// Category selection drives the table: the table is refreshed, and then either everything
		// downstream is reset or the category's items are selected.
		selectionHandler.addListener(ReportingCategoryType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(final ManagedObject categoryMo) {
				itemsTable.refresh();
				// With no category, the item, translation and language selections are cleared, so
				// the text area has nothing to edit.
				if (categoryMo == null) {
					itemsTable.setEnabled(false);
					availableLgs.setEnabled(false);
					selectionHandler.clearSelection(ReportingItemType.INSTANCE);
					selectionHandler.clearSelection(ReportingItemLgType.INSTANCE);
					selectionHandler.clearSelection(TechModuleLangType.INSTANCE);
				} else {
					itemsTable.setEnabled(true);
					availableLgs.setEnabled(true);
					// Each row's first column holds the item object; every item in the chosen
					// category is selected, and each selection fires the item listener below.
					for (int i = 0; i < itemsTable.getModel().getRowCount(); i++) {
						final ManagedObject item = (ManagedObject) itemsTable.getModel().getValueAt(i, 0);
						if (item != null && StaticLabelUtils.isItemInCategory(item, categoryMo, moSet)) {
							selectionHandler.select(item);
						}
					}
				}
			}
		});

		// Column 0, the Assigned check column, is kept narrow: 60 pixels preferred, clamped
		// between 20 and 80.
		final TableColumn column = this.itemsTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(60);
		column.setMinWidth(20);
		column.setMaxWidth(80);
	}

	/**
	 * List of the languages.
	 */
	private void createLanguageList() {
		availableLgs = JMoList.init(TechModuleLangType.INSTANCE, moSet, descriptionHandler, selectionHandler).get();

		// Item selection enables the language list, makes sure a language is chosen and then
		// selects the matching translation.
		selectionHandler.addListener(ReportingItemType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(final ManagedObject itemMo) {
				availableLgs.setEnabled(itemMo != null);

				if (itemMo == null) {
					// When a language is already selected it is kept, so moving between items
					// keeps the same language.
					availableLgs.clearSelection();
				} else if (availableLgs.getSelectedValue() == null) {
					availableLgs.selectFirstItem();
				}

				// With both an item and a language selected this always yields an object, creating
				// it if needed; for example, item ID 7 and language code de give the object keyed
				// (7, de).
				final ManagedObject itemLg = getOrCreateItemLgFromItem(itemMo);
				if (itemLg == null) {
					// Clearing the translation selection leaves the text area with no object to
					// edit.
					selectionHandler.clearSelection(ReportingItemLgType.INSTANCE);
				} else {
					selectionHandler.select(itemLg);
				}
			}
		});

		// Changing language re-resolves the translation for the last selected item, again creating
		// it when it is missing.
		selectionHandler.addListener(TechModuleLangType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(final ManagedObject techModuleLangMo) {
				final ManagedObject itemLg = getOrCreateItemLgFromTechModuleLang(techModuleLangMo);
				if (itemLg == null) {
					selectionHandler.clearSelection(ReportingItemLgType.INSTANCE);
				} else {
					selectionHandler.select(itemLg);
				}
			}
		});

		// The list starts disabled; the item and category listeners enable it.
		availableLgs.setEnabled(false);
	}

	/**
	 * Adds the show all check box.
	 *
	 * @return The JCheckBox
	 */
	private JCheckBox createShowAllCheckBox() {
		final JCheckBox checkBox = editorFactory.getJCheckBox(ATRResource.getString("ShowAll"));
		final MoFilter assignedFilter = new MoFilter() {
			@Override
			public boolean accept(final ManagedObject item) {
				// The filter reads the last selected category each time it runs, so it follows
				// category changes after a table refresh.
				final ManagedObject category = selectionHandler.getLastSelectedMo(ReportingCategoryType.INSTANCE);
				// With no category selected the filter lets every item through.
				if (category == null) {
					return true;
				}
				return StaticLabelUtils.isItemInCategory(item, category, moSet);
			}
		};
		checkBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Checked shows every item; unchecked shows only the items assigned to the current
				// category.
				itemsTable.setFilter(checkBox.isSelected() ? MoFilter.ALL : assignedFilter);
			}
		});
		// setSelected does not fire action events, so the table keeps its initial filter until the
		// user first toggles the box.
		checkBox.setSelected(true);
		checkBox.setEnabled(true);
		return checkBox;
	}

	/**
	 * Gets or create an item lg MO from {@link TechModuleLangType} mo.
	 *
	 * @param techModuleLangMo
	 *            the tech module lang mo
	 * @return {@link ManagedObject} of the item to return .
	 */
	private ManagedObject getOrCreateItemLgFromTechModuleLang(final ManagedObject techModuleLangMo) {
		// The item comes from the selection handler and the language from the argument.
		final Key key = createItemLgKey(techModuleLangMo, selectionHandler.getLastSelectedMo(ReportingItemType.INSTANCE));
		if (key == null) {
			return null;
		}
		ManagedObject itemLg = moSet.findMo(key);
		if (itemLg == null) {
			// A newly created object has no name yet; if it stays empty, commit deletes it.
			itemLg = moSet.create(key);
		}
		return itemLg;
	}

	/**
	 * get or create an item lg MO from {@link ReportingItemType} mo.
	 *
	 * @param itemMo
	 *            the item mo to consider
	 * @return {@link ManagedObject} of the item to return.
	 */
	private ManagedObject getOrCreateItemLgFromItem(final ManagedObject itemMo) {
		// Mirrors the method above, with the language taken from the selection handler and the
		// item from the argument.
		final Key key = createItemLgKey(selectionHandler.getLastSelectedMo(TechModuleLangType.INSTANCE), itemMo);
		if (key == null) {
			return null;
		}

		ManagedObject itemLg = moSet.findMo(key);
		if (itemLg == null) {
			itemLg = moSet.create(key);
		}
		return itemLg;
	}

	/**
	 * Find an item lg mo from {@link TechModuleLangType} mo.
	 *
	 * @param techModuleLangMo
	 *            the tech module lang mo
	 * @return ManagedObject. mo({@link ReportingItemLgType}.
	 */
	private ManagedObject findItemLgFromTechModuleLang(final ManagedObject techModuleLangMo) {
		final Key key = createItemLgKey(techModuleLangMo, selectionHandler.getLastSelectedMo(ReportingItemType.INSTANCE));
		if (key == null) {
			return null;
		}

		return moSet.findMo(key);
	}

	/**
	 * Creates the item lg key.
	 *
	 * @param techModuleLangMo
	 *            the tech module lang mo
	 * @param itemMo
	 *            the item mo
	 * @return the key
	 */
	private static Key createItemLgKey(final ManagedObject techModuleLangMo, final ManagedObject itemMo) {
		// A null key tells every caller that there is no translation to resolve.
		if (itemMo == null || techModuleLangMo == null) {
			return null;
		}
		// The key combines the item's ID with the language's ISO code, which is also the ID field
		// the item deletion trigger matches on.
		return KeyBuilder.init(ReportingItemLgType.INSTANCE)
				.set(ReportingItemLgType.ID, itemMo.get(ReportingItemType.ID))
				.set(ReportingItemLgType.LANGUAGE_ISO_CODE,
						techModuleLangMo.get(TechModuleLangType.LANGUAGE_ISO_CODE))
				.getKey();
	}

	/**
	 * Select rep item.
	 *
	 * @param itemId
	 *            the item id
	 */
	public void selectRepItem(final Integer itemId) {
		// Only the category with ID -1001 is looked up; if it is absent, nothing is selected at
		// all.
		final ManagedObject categoryMo = moSet.findMo(KeyBuilder.createSingle(ReportingCategoryType.INSTANCE, -1001));
		if (categoryMo == null)
			return;

		// The category is selected first so its listener refreshes and enables the table before
		// the item itself is selected.
		selectionHandler.forceSelect(categoryMo);

		final ManagedObject itemMo = moSet.findMo(KeyBuilder.createSingle(ReportingItemType.INSTANCE, itemId));
		if (itemMo == null)
			return;

		// Selecting the item fires the item listener, which picks a language and resolves the
		// matching translation.
		selectionHandler.forceSelect(itemMo);
	}

}
