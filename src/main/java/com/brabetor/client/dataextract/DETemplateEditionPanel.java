/*
 * Assembles the tabbed editor for one data extract template: definition, parameters, field
 * selection, linked sub-queries, default formats, sorting, preview and audit. The constructor
 * derives a panel context bound to the template's editable MO set, a private selection handler and
 * the read-only state, and the tabs after the definition tab are built from these. Tabs are
 * created once in createTabbedPane. A change listener then refreshes the parameters, preview or
 * sorting tab when it is selected, matching tabs by their help ids. Modification checks and
 * commits run only over the panels in editablesPanel, which the linked-template panel joins when
 * it is created.
 */
package com.brabetor.client.dataextract;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.SimpleAuditPanel;
import com.brabetor.client.dataextract.formatter.FormatterSettingsPanel;
import com.brabetor.client.dataextract.prompt.DEPromptsPanel;
import com.brabetor.client.dataextract.sort.SortedFieldPanel;
import com.brabetor.client.help.HelpedTabbedPane;
import com.brabetor.client.help.HelpedTabbedPaneBuilder;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.EditablePanel;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.interfaces.dataextract.model.filters.AvailableFilterTypes;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatType;
import com.brabetor.metamodel.dataextract.DETemplateType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

class DETemplateEditionPanel extends JPanel implements EditablePanel {
  /**
   * Editable set the DETemplate model gives for this template; the definition panel also receives
   * the caller's parent set.
   */
  private final MoSet moSet;
  private final MoDescriptionHandler descriptionHandler;
  private final MoAccess moAccess;
  private final DEUserRightManagement userManagement;
  private final JMoTreePanel treePanel;
  private final MoSelectionHandler selectionHandler;
  private final AvailableFilterTypes availableFilterTypes;
  private final ManagedObject gfxFormatMo;
  /**
   * True when rights or the lock make the format read-only; the derived context and every
   * sub-panel built with it become read-only too.
   */
  private final boolean formatInReadOnly;
  private final MoPanelContext deFormatEditionPanelContext;
  private final DETemplate deModel;
  private HelpContextIDProvider helpContextIDProvider;
  /**
   * createSubQueriesPanel is the only place that adds to this list, and it adds only when the
   * template has no impact on other templates.
   */
  private final List<EditablePanel> editablesPanel = new ArrayList<>();
  /**
   * Maps each tab index to the help id given when the tab was added; replaced in createTabbedPane
   * and read by the tab change listener.
   */
  private Map<Integer, String> helpdIdByIndex = new HashMap<>();
  /**
   * These three are set as side effects of their create methods while createTabbedPane runs, and
   * are kept so the tab listener can refresh them.
   */
  private DEPromptsPanel dePromptsPanel;
  private DEPreviewPanel dePreviewPanel;
  private SortedFieldPanel sortedFieldPanel;
  private final JTabbedPane templateTabbedPane;

  DETemplateEditionPanel(ManagedObject formatMo, DETemplate deModel, AvailableFilterTypes availableFilterTypes, DEUserRightManagement userManagement,
                         MoPanelContext deFormatPanelContext, JMoTreePanel treePanel) {
    super(new BorderLayout());

    this.descriptionHandler = deFormatPanelContext.getDescriptionHandler();
    this.availableFilterTypes = availableFilterTypes;
    this.moAccess = deFormatPanelContext.getMoAccess();
    this.userManagement = userManagement;
    this.treePanel = treePanel;
    // Computed before the context and the sub-panels, since all of them take it.
    this.formatInReadOnly = this.userManagement.isFormatInReadOnlyOrLocked(formatMo);

    this.selectionHandler = new MoSelectionHandler();
    this.deModel = deModel;
    this.moSet = deModel.getEditableMoSetForMo(formatMo);

    // Copy of the caller's context rebound to this template's set, selection handler and read-only
    // flag, so sub-panels work on the template's own data.
    this.deFormatEditionPanelContext = deFormatPanelContext.cloneBuilder()
        .withMoSet(moSet)
        .withMoSelectionHandler(selectionHandler)
        .withReadOnly(this.formatInReadOnly)
        .getPanelContext();

    // The graphic format shares the template's ID, so a single DEGfxFormatType key built from that
    // ID finds it; template 42 gives key 42.
    this.gfxFormatMo = this.moSet.findMo(KeyBuilder.createSingle(DEGfxFormatType.INSTANCE, formatMo.get(DETemplateType.ID)));

    // Assigned only after createTabbedPane returns, which is why the linked-template panel
    // receives a supplier instead of the pane.
    this.templateTabbedPane = createTabbedPane(formatMo, deFormatPanelContext.getMoSet());
    add(templateTabbedPane, BorderLayout.CENTER);

    templateTabbedPane.addChangeListener(e -> {
      final JTabbedPane pane = (JTabbedPane) e.getSource();
      String tabName = helpdIdByIndex.get(pane.getSelectedIndex());
      // Tabs are matched by help id, not title, so changing a help id in createTabbedPane also
      // stops that tab's refresh here.
      if ("Parameters".equals(tabName)) {
        dePromptsPanel.refreshTab();
      } else if ("Preview".equals(tabName)) {
        dePreviewPanel.refreshTab();
      } else if ("Sorting".equals(tabName)) {
        sortedFieldPanel.refreshTable();
      }
    });
    // Registered after the change listener, so if restoring the saved settings changes the
    // selected tab, the matching refresh also runs.
    deFormatEditionPanelContext.getKeepSettingOnRefreshSave()
        .restoreSettingOnRefreshSave("DEFormatEditionPanel",
            deFormatEditionPanelContext,
            new JTabbedPane[]{templateTabbedPane});
    // Selection is forced only after every tab exists, so sub-panels built on this handler receive
    // the template and its graphic format.
    selectionHandler.forceSelect(formatMo);
    selectionHandler.forceSelect(gfxFormatMo);
  }

  private JTabbedPane createTabbedPane(ManagedObject formatMo, MoSet parentMoSet) {
    // Unlike the other tabs, the definition panel uses the parent set and creates its own
    // selection handler.
    DETemplateDefinitionPanel definitionPanel = createDefinitionPanel(formatMo, parentMoSet);
    HelpedTabbedPane helpedTabbedPane = HelpedTabbedPaneBuilder.initHorizontal(HelpModule.DATA_EXTRACT.getModuleName())
        .add(ATRResource.getString("deformat.definition"), IconsResource.getImageIcon("di.format"), definitionPanel, "DefTab")
        .add(ATRResource.getString("deformat.prompts"), IconsResource.getImageIcon("generation"), createPromptsPanel(), "Parameters")
        .add(ATRResource.getString("deformat.field.selection"), IconsResource.getImageIcon("mapping"), createFieldsSelectionPanel(), "FieldSelect")
        .add(ATRResource.getString("deformat.subQueries"), IconsResource.getImageIcon("configuration.master"),
            createSubQueriesPanel(formatMo, parentMoSet), "LinkedTemplates")
        .add(ATRResource.getString("deformat.default.format"), IconsResource.getImageIcon("rules"), createDefaultFormatPanel(), "DefaultFormats")
        .add(ATRResource.getString("deformat.sorting"), IconsResource.getImageIcon("sort"), createSortingPanel(), "Sorting")
        .add(ATRResource.getString("deformat.preview"), IconsResource.getImageIcon("dataExtract"), createPreviewPanel(), "Preview")
        .add(ATRResource.getString("deformat.audit"), IconsResource.getImageIcon("preview.icon"), createAuditPanel(), "Audit")
        .getHelpedTabbedPane();

    // Both come from the builder after every tab has been added, so help ids and indexes line up
    // with the final tab order.
    helpContextIDProvider = helpedTabbedPane.getHelpContextIDProvider();
    helpdIdByIndex = helpedTabbedPane.getHelpdIdByIndex();
    helpedTabbedPane.getTabbedPane().setName("mainEditionTabsPane");
    return helpedTabbedPane.getTabbedPane();
  }

  private SimpleAuditPanel createAuditPanel() {
    return new SimpleAuditPanel(moSet, descriptionHandler, ATRResource.getString("format.audit.description"));
  }

  private SortedFieldPanel createSortingPanel() {
    sortedFieldPanel = new SortedFieldPanel(moSet, descriptionHandler, formatInReadOnly);
    return sortedFieldPanel;
  }

  private DEPromptsPanel createPromptsPanel() {
    dePromptsPanel = new DEPromptsPanel(deModel, availableFilterTypes, formatInReadOnly, deFormatEditionPanelContext);
    dePromptsPanel.setName("dePromptsPanel");
    return dePromptsPanel;
  }

  /**
   * When the model reports impacts on other templates, this tab shows only a warning with the
   * check message and no editor, so nothing joins editablesPanel.
   */
  private JComponent createSubQueriesPanel(ManagedObject formatMo, MoSet parentMoSet) {
    if (deModel.hasImpactOnOtherTemplates()) {
      final AlertLabel warning = new AlertLabel();
      warning.warning(deModel.getImpactedFormatCheck("msg.deformat.check.subquery.usage", false).toString());
      // Empty panels weighted 1 on each side keep the warning centered in its row.
      return GUIGridPanelBuilder.init()
          .insertFiller()
          .newRow()
          .add(new JPanel(), 1, GUIGridPanelBuilder.NULL_INSETS, 1d)
          .add(warning)
          .add(new JPanel(), 1, GUIGridPanelBuilder.NULL_INSETS, 1d).getFilledPanel();
    } else {
      // The lambda reads the field when it is called; at this point the field is still null
      // because createTabbedPane has not returned.
      Supplier<JTabbedPane> templateTabbedPaneSupplier = () -> templateTabbedPane;

      final DELinkedTemplatePanel deLinkedTemplatePanel = new DELinkedTemplatePanel(deFormatEditionPanelContext,
          formatMo,
          parentMoSet,
          treePanel,
          templateTabbedPaneSupplier);
      // Registering it makes isModified and commit include the linked-template changes.
      editablesPanel.add(deLinkedTemplatePanel);
      return deLinkedTemplatePanel;
    }
  }

  private DEPreviewPanel createPreviewPanel() {
    dePreviewPanel = new DEPreviewPanel(moSet, moAccess, selectionHandler, descriptionHandler);
    return dePreviewPanel;
  }

  private FormatterSettingsPanel createDefaultFormatPanel() {
    final FormatterSettingsPanel formatterSettingsPanel = new FormatterSettingsPanel(moSet, selectionHandler, descriptionHandler, formatInReadOnly, true);
    formatterSettingsPanel.setName("defaultFormatterSettingsPanel");
    return formatterSettingsPanel;
  }

  private DEFieldsSelectionPanel createFieldsSelectionPanel() {
    return new DEFieldsSelectionPanel(gfxFormatMo, availableFilterTypes, deFormatEditionPanelContext, deModel);
  }

  private DETemplateDefinitionPanel createDefinitionPanel(final ManagedObject formatMo, final MoSet parentMoSet) {
    final MoStringifier stringifier = FieldStringifiers.getStringifier(DEGfxFormatType.UNIVERSE_UNIQUE_NAME);
    // The universe name is rendered to text once from the graphic format record and passed on as a
    // plain string.
    String universeUniqueName = stringifier.toString(gfxFormatMo, moSet);
    // The user id from moAccess decides which groups the definition panel's group editor may
    // offer.
    return new DETemplateDefinitionPanel(formatMo, universeUniqueName, parentMoSet, descriptionHandler, userManagement, moAccess.getUserId(), deModel);
  }

  public HelpContextIDProvider getHelpIDProvider() {
    return helpContextIDProvider;
  }


  @Override
  public boolean isModified() {
    // Once a panel reports a change, the || stops querying the later ones; with no registered
    // panels the result is false.
    boolean modified = false;
    for (EditablePanel editablePanel : editablesPanel) {
      modified = modified || editablePanel.isModified();
    }
    return modified;
  }

  @Override
  public boolean commit() {
    // Panels commit in the order added, and the first failure returns false at once, leaving later
    // panels uncommitted; an empty list returns true.
    for (EditablePanel editablePanel : editablesPanel) {
      if (!editablePanel.commit()) {
        return false;
      }
    }
    return true;
  }
}
