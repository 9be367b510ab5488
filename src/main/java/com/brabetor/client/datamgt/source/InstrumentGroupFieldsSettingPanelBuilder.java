/*
 * Builds a tab pane with two editable tables that assign a data source to each field: one for
 * static data fields (group and typogen type) and one for dynamic data fields (indicator table,
 * column and type). Each table sits under a toolbar that has an open action, add and remove
 * actions for that table's object type, and a search field. The search field narrows the rows
 * through a row filter that is shared with the table. Which factory method is used sets
 * isMixedSource, and that flag decides whether the tabs are built and which sources the source
 * cell editors offer. Each table that is built registers its refresh in the builder's refresh
 * functor list.
 */
package com.brabetor.client.datamgt.source;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.typologies.OpenTypologyActionBuilder;
import com.brabetor.client.classification.mo.actions.navigation.OpenTypogenAction;
import com.brabetor.client.datamgt.source.model.DynamicDataFieldType;
import com.brabetor.client.datamgt.source.model.StaticDataFieldType;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.panel.utils.AddActionBuilder;
import com.brabetor.gui.mo.panel.utils.RemoveActionBuilder;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.column.JMoTableEditableColumnBuilder;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.table.filter.MoTableNameRowFilter;
import com.brabetor.gui.textfield.SearchTextField;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import org.jetbrains.annotations.NotNull;

/**
 * Instrument group fields setting panel builder. Contains a static data table panel and a dynamic data table panel.
 *
 * The 2 tabs are shown only when the source settings mode parameter is set or when building for a mixed source.
 */
class InstrumentGroupFieldsSettingPanelBuilder {

  // Panel context data
  private final MoPanelContext panelContext;
  /**
   * Set to true only by initForMixedSource; it forces both tabs to be built whatever the parameter
   * says, and it selects the primary-source filter for the source cell editors.
   */
  private final boolean isMixedSource;

  /**
   * Gets a moTable::refresh entry from each table panel as that panel is built, so it stays empty
   * when createPanel hides the pane.
   */
  private final RefreshFunctor.RefreshFunctorList refreshFunctorList;

  /**
   * Handed to the add and remove action builders of both toolbars.
   */
  private final AbstractJMoPanel parent;


  /**
   * Create instrument group fields setting panel builder
   * @param panelContext panel context
   */
  static InstrumentGroupFieldsSettingPanelBuilder initForSourceSetting(final MoPanelContext panelContext, final AbstractJMoPanel parent) {
    // In this variant the tabs appear only when the source settings mode parameter is "1", and
    // source cells use the not-source-setting filter.
    return new InstrumentGroupFieldsSettingPanelBuilder(panelContext, parent,false);
  }

  static InstrumentGroupFieldsSettingPanelBuilder initForMixedSource(final MoPanelContext panelContext, final AbstractJMoPanel parent) {
    // In this variant both tabs are always built, and source cells use the primary-source filter.
    return new InstrumentGroupFieldsSettingPanelBuilder(panelContext, parent,true);
  }

  private InstrumentGroupFieldsSettingPanelBuilder(final MoPanelContext panelContext,
                                                   final AbstractJMoPanel parent,
                                                   final boolean isMixedSource) {
    this.panelContext = panelContext;
    this.isMixedSource = isMixedSource;
    this.refreshFunctorList = new RefreshFunctor.RefreshFunctorList();
    this.parent = parent;
  }

  /**
   * Creates the panel containing the static and dynamic datas source settings
   * @param currentTab index of the tab to select
   * @return the panel
   */
  JTabbedPane createPanel(final int currentTab) {
    final JTabbedPane tabbedPane = new JTabbedPane();
    tabbedPane.setName("datas");
    if (isSourceSettingsMode() || isMixedSource) {
      // The tabs are added in this order, so currentTab 0 selects the static tab and 1 selects the
      // dynamic tab.
      tabbedPane.add(ATRResource.getString("SV01.definition.static"), createSourceStaticDataPanel());
      tabbedPane.add(ATRResource.getString("SV01.definition.dynamic"), createSourceDynamicDataPanel());
      // JTabbedPane throws IndexOutOfBoundsException if currentTab is below -1 or greater than 1
      // here; -1 clears the selection.
      tabbedPane.setSelectedIndex(currentTab);
    } else {
      // Neither table is built in this branch, so the refresh functor list stays empty and the
      // pane returned is empty and hidden.
      tabbedPane.setVisible(false);
    }

    return tabbedPane;
  }

  /**
   * If source mode features has to be activated
   * @return true when the source settings mode parameter is set to "1"
   */
  private boolean isSourceSettingsMode() {
    boolean isSourceSettingsMode = false;
    // The parameter is looked up in the panel's MO set by a single key made from the parameter
    // type and the settings mode parameter name.
    final ManagedObject paramMo = panelContext.getMoSet().findMo(
                                     KeyBuilder.createSingle(ATTRParamType.INSTANCE, ATTRParamType.MO_SOURCE_SETTINGS_MODE.getParamName()));
    // A missing parameter gives false, and so does any value other than "1", such as "0" or
    // "true".
    if ((paramMo != null) && (StringUtils.equals("1", paramMo.get(ATTRParamType.ATTR_VALUE)))) {
      isSourceSettingsMode = true;
    }
    return isSourceSettingsMode;
  }

  private Component createSourceDynamicDataPanel() {
    // Dynamic data settings
    final JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("SV01.definition.dynamic.data.border.title")));
    panel.setName("SV01.definition.dynamic");

    final MoDescriptionHandler descriptionHandler = panelContext.getDescriptionHandler();
    // The filter is built on the row's indicator type id, linked to the indicator type's ID and
    // EXT_NAME, so the search text is matched through the linked indicator type and not through
    // the raw id.
    final MoTableNameRowFilter rowFilter = MoTableNameRowFilter.initWithLinkField(panelContext.getMoSet(),
                                          DynamicDataFieldType.INDICATOR_TYPE_ID,
                                          TIndicatorTypeType.ID,
                                          TIndicatorTypeType.EXT_NAME);

    // The three read-only columns and the editable source column are filterable; the source cell
    // editor only offers sources accepted by getSourceMoFilter.
    final JMoTable moTable = JMoTableBuilder.init(DynamicDataFieldType.INSTANCE, panelContext)
                             .addColumn(ATRResource.getString("indicator.table"), DynamicDataFieldType.INDICATOR_TABLE)
                             .setCurrentColumnFilterable() // Valorisation du filtre
                             .addColumn(ATRResource.getString("indicator.field"), DynamicDataFieldType.INDICATOR_COLUMN)
                             .setCurrentColumnFilterable() // Valorisation du filtre
                             .addColumn(ATRResource.getString("name"), DynamicDataFieldType.INDICATOR_TYPE_ID)
                             .setCurrentColumnFilterable() // Valorisation du filtre
                             .addEditableColumn(new JMoTableEditableColumnBuilder(ATRResource.getString("source"), // $NON-NLS-1$
                                panelContext.getMoSet(), descriptionHandler)
                                                .setField(DynamicDataFieldType.SOURCE_ID)
                                                .setCellEditorProvider(new DefaultCellEditorProvider(DynamicDataFieldType.SOURCE_ID,
                                                    getSourceMoFilter()))) // Data source
                             .setCurrentColumnFilterable() // Valorisation du filtre
                             .setFilter(rowFilter)
                             .getTable();

    moTable.setName("dynamicTable");

    // The toolbar gets the same rowFilter and table, so typing in its search field changes the
    // filtering of this table.
    panel.add(fillDynamicToolBar(rowFilter, moTable), BorderLayout.NORTH);
    panel.add(new JScrollPane(moTable), BorderLayout.CENTER);
    // Without this registration, refreshes run through the functor list would skip this table.
    refreshFunctorList.addRefreshFunctor(moTable::refresh);
    return panel;
  }

  @NotNull
  private JToolBar fillDynamicToolBar(final MoTableNameRowFilter rowFilter, final JMoTable moTable) {
    // Adds a toolbar at the top containing the open, add, remove actions and a text field for the filter
    final JToolBar toolBar = new JToolBar();

    // The Add chooser offers an indicator type only when the MO set has no dynamic data field
    // keyed by that type's ID, so the same indicator type cannot be added twice.
    final MoFilter avalaibleIndicatorMoFilter =
      (indicatorTypeMo) -> !panelContext.getMoSet().contains(KeyBuilder.createSingle(DynamicDataFieldType.INSTANCE, indicatorTypeMo.get(TIndicatorTypeType.ID)));

    toolBar.add(createOpenIndicatorButton());
    toolBar.addSeparator();
    toolBar.add(createAddActionToolbar(DynamicDataFieldType.INSTANCE, avalaibleIndicatorMoFilter)).setName("button.addDynamic");
    toolBar.add(createRemoveActionToolbar(DynamicDataFieldType.INSTANCE)).setName("button.removeDynamic");

    final SearchTextField filter = new SearchTextField();
    // The filter text is pushed into the row filter before refresh; refreshing first would redraw
    // the rows with the old text.
    filter.setRefreshFunctor(() -> {
      rowFilter.updateContainsFilter(filter.getText()); // Set filter on dynType
      moTable.refresh(); // Refreshing
    });
    filter.setName("filterDynamicTextField");
    filter.setHintText(ATRResource.getString("name") + "...");//$NON-NLS-1$
    toolBar.addSeparator();
    toolBar.add(filter);
    return toolBar;
  }


  /**
   * Used by both toolbars: customMoFilter limits the choices in the selection dialog, which is
   * titled "Selection" and uses a combo with a filter.
   */
  private CustomAbstractAction createAddActionToolbar(final ObjectType objectType, final MoFilter customMoFilter) {
    final AddActionBuilder addActionBuilder =
      AddActionBuilder.init(objectType, panelContext, parent)
                      .withMoFilter(customMoFilter)
                      .withTitle("Selection")
                      .withLinkFieldComboType(JMoEditorFactory.LinkFieldComboType.WITH_FILTER);
    return addActionBuilder.get();
  }

  private CustomAbstractAction createRemoveActionToolbar(final ObjectType objectType) {
    // Builds the remove action for the given object type against the shared panel context and
    // parent.
    final RemoveActionBuilder removeActionBuilder = RemoveActionBuilder.init(objectType, panelContext, parent);
    return removeActionBuilder.getRemoveAction();
  }

  private Component createSourceStaticDataPanel() {
    // Static data settings
    final JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("SV01.definition.static.data.border.title")));
    panel.setName("SV01.definition.static");

    final MoDescriptionHandler descriptionHandler = panelContext.getDescriptionHandler();

    // Works like the dynamic filter, but on the typogen type id, linked to TTypogenTypeType ID and
    // EXT_NAME.
    final MoTableNameRowFilter rowFilter = MoTableNameRowFilter.initWithLinkField(panelContext.getMoSet(),
                                          StaticDataFieldType.TYPOGEN_TYPE_ID,
                                          TTypogenTypeType.ID,
                                          TTypogenTypeType.EXT_NAME);

    // sortOnNextColumn is called between the group column and the typogen type column. That
    // column's header is the description name of the field's target type, not a resource string.
    final JMoTable moTable = JMoTableBuilder.init(StaticDataFieldType.INSTANCE, panelContext)
                             .addColumn(ATRResource.getString("SV01.definition.static.data.group"), StaticDataFieldType.GROUP_ID)
                             .setCurrentColumnFilterable() // Valorisation du filtre
                             .sortOnNextColumn()
                             .addColumn(descriptionHandler.getName(StaticDataFieldType.TYPOGEN_TYPE_ID.getTargetType()), StaticDataFieldType.TYPOGEN_TYPE_ID)
                             .setCurrentColumnFilterable() // Valorisation du filtre
                             .addEditableColumn(new JMoTableEditableColumnBuilder(ATRResource.getString("source"),// $NON-NLS-1$
                                panelContext.getMoSet(), descriptionHandler)
                                                .setField(StaticDataFieldType.SOURCE_ID)
                                                .setCellEditorProvider(new DefaultCellEditorProvider(StaticDataFieldType.SOURCE_ID,
                                                    getSourceMoFilter())))
                             .setCurrentColumnFilterable() // Valorisation du filtre
                             .setFilter(rowFilter)
                             .getTable();
    moTable.setName("staticTable");

    panel.add(fillStaticToolBar(rowFilter, moTable), BorderLayout.NORTH);
    panel.add(new JScrollPane(moTable), BorderLayout.CENTER);
    // Same registration as the dynamic table, so both tables refresh through the list.
    refreshFunctorList.addRefreshFunctor(moTable::refresh);
    return panel;
  }

  @NotNull
  private MoFilter getSourceMoFilter() {
    // This filter is shared by the source cell editors of both tables, so the two tabs always
    // offer the same set of sources.
    if (isMixedSource) {
      return TDataProviderType.getPrimarySourceMoFilter();
    }
    return TDataProviderType.getNotSourceSettingMoFilter();
  }

  @NotNull
  private JToolBar fillStaticToolBar(final MoTableNameRowFilter rowFilter, final JMoTable moTable) {
    // Adds a toolbar at the top containing the open, add and remove actions and
    // a text field for the filter
    final JToolBar toolBar = new JToolBar();

    // Same availability rule as the indicator filter: a typogen type is offered only if no static
    // data field keyed by its ID is in the MO set.
    final MoFilter avalaibleTypogenMoFilter =
      (typogenTypeMo) -> !panelContext.getMoSet().contains(KeyBuilder.createSingle(StaticDataFieldType.INSTANCE, typogenTypeMo.get(TTypogenTypeType.ID)));

    toolBar.add(openTypogenAction()).setName("openTypogenAction");
    toolBar.addSeparator();
    toolBar.add(createAddActionToolbar(StaticDataFieldType.INSTANCE, avalaibleTypogenMoFilter)).setName("button.addStatic");
    toolBar.add(createRemoveActionToolbar(StaticDataFieldType.INSTANCE)).setName("button.removeStatic");

    final SearchTextField filter = new SearchTextField();
    filter.setRefreshFunctor(() -> {
      // The typogen filter text is likewise updated before the refresh so the new rows show right
      // away.
      rowFilter.updateContainsFilter(filter.getText()); // Set filter on typogen type name
      moTable.refresh(); // Refreshing
    });
    filter.setName("filterStaticTextField");
    // The hint matches the typogen column header because both use the same description name.
    filter.setHintText(panelContext.getDescriptionHandler().getName(StaticDataFieldType.TYPOGEN_TYPE_ID.getTargetType()) + "...");//$NON-NLS-1$
    toolBar.addSeparator();
    toolBar.add(filter);
    return toolBar;
  }

  /**
   * Retourne l'action permettant d'ouvrir la typologie générique, avec un contrôle des droits d'accès
   * @return MoOpenFrameAction
   */
  private MoOpenFrameAction openTypogenAction() {
    // The action is bound to the shared selection handler and to the typogen type id field of the
    // static rows.
    final OpenTypogenAction action = new OpenTypogenAction(panelContext.getMoSet(), panelContext.getSelectionHandler(), StaticDataFieldType.TYPOGEN_TYPE_ID);
    final MoAccess moAccess = panelContext.getMoAccess();
    // Access to the action depends on the GENERIC_TYPOLOGIES unit right, checked through the
    // panel's MO access and its locale.
    action.changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.GENERIC_TYPOLOGIES));
    // Set after changeAccess, so the action starts disabled even when access is granted.
    action.setEnabled(false);//The initial state must be disabled
    return action;
  }

  private JButton createOpenIndicatorButton() {
    // The button opens the indicator typology whose ID matches the selected row's indicator type
    // id. Unlike the typogen action, its enabled state is left to the builder's auto-update and is
    // not set here.
    final JMoFrameButton openIndicatorBtn =  OpenTypologyActionBuilder.init()
        .sourceField(DynamicDataFieldType.INDICATOR_TYPE_ID)
        .targetedField(TIndicatorTypeType.ID)
        .activateEnableStatusAutoUpdate()
        .getButton(panelContext);

    openIndicatorBtn.setName("openIndicatorBtn");
    return openIndicatorBtn;
  }


}
