/*
 * Builds a two-tab editor for asset allocation component settings and report templates over one
 * preloaded MoSet. Each constructor loads that MoSet, wraps it in a MoPanelContext with a fresh
 * selection handler and the read-only flag, and then builds both tab panels. A change listener on
 * the tab pane flips a flag that tracks the active tab: entering the template tab refreshes that
 * panel with the shared context, and leaving it writes the current template's XML back. The flag
 * also decides which panel answers help requests, while modification checks and commits go to both
 * panels in turn.
 */
package com.brabetor.client.assetallocation.settings;

import com.brabetor.client.help.HelpedTabbedPane;
import com.brabetor.client.help.HelpedTabbedPaneBuilder;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gips.TAssetAllocationComponentTypeType;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportComponentSettingLgType;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportComponentSettingType;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportSettingType;
import com.brabetor.metamodel.assetAllocation.setting.TIndexWeightingOptionType;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.FundInFundDynamicSettingsType;
import com.brabetor.metamodel.portfolio.FundInFundSettingsNameType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;
import com.brabetor.metamodel.tech.TechModuleLangType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.generic.TAggregatModeType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.awt.BorderLayout;
import java.util.List;
import java.util.Set;

import javax.swing.JTabbedPane;

/**
 * Two tabs share one MoPanelContext: index 0 holds components and index 1 holds templates.
 * selectSetting depends on that order.
 */
public class AssetAllocationSettingPanel extends AbstractJMoPanel {

  /**
   * Handed to the component panel when it is built, so it only has an effect if it is set before
   * createLayout runs.
   */
  private boolean degradeMode = false;

  private AssetAllocationTemplatePanel templatePanel;

  private AssetAllocationComponentSettingPanel componentPanel;

  /**
   * This flag tracks the active tab by toggling, so it assumes the panel opens on the component
   * tab.
   */
  private boolean templatePanelSelected = false;

  private final MoPanelContext panelContext;

  private JTabbedPane tabbedPane;

  private HelpContextIDProvider helpContextIDProvider;

  /**
   * This constructor leaves degradeMode false.
   */
  AssetAllocationSettingPanel(MoAccess moAccess, boolean readOnly) {

    super(new BorderLayout());
    // The MoSet must be built before the context, and the context before createLayout, because
    // both tab panels read it.
    MoSet moSet = initMoset(moAccess);
    this.panelContext = MoPanelContextBuilder.init(moAccess, moSet).withMoSelectionHandler(new MoSelectionHandler())
        .withReadOnly(readOnly).getPanelContext();
    createLayout();
  }

  AssetAllocationSettingPanel(MoAccess moAccess, boolean readOnly, boolean degradeMode) {
    super(new BorderLayout());
    MoSet moSet = initMoset(moAccess);
    this.panelContext = MoPanelContextBuilder.init(moAccess, moSet).withMoSelectionHandler(new MoSelectionHandler())
        .withReadOnly(readOnly).getPanelContext();
    // Assigned before createLayout, because the component panel takes the value only when it is
    // constructed.
    this.degradeMode = degradeMode;
    createLayout();

  }

  /**
   * Loads every reference and setting object the two tabs need into a single MoSet up front.
   */
  private MoSet initMoset(MoAccess moAccess) {

    // Collects the distinct settings-name ids that dynamic fund-in-fund settings point to, so the
    // settings-name query below loads only those rows.
    Set<Integer> allDynamicFifSettingsIds =
        MoUtils
            .getDistinctValues(
                moAccess.startQuery(FundInFundDynamicSettingsType.INSTANCE)
                    .select(FundInFundDynamicSettingsType.FIF_SETTINGS_NAME_ID).execute(),
                FundInFundDynamicSettingsType.FIF_SETTINGS_NAME_ID);

    // Only the language part of the locale is used, so just the segment label rows in that
    // language are loaded.
    String isoCodeLg = moAccess.getLocale().getLanguage();
    // Rating classes are the typology classes whose parent class is RATING_CLASS_ID. Their types
    // are loaded below.
    List<Integer> allRatingClass =
        moAccess
            .startQuery(TTypogenClassType.INSTANCE,
                Constraints.equal(TTypogenClassType.PARENT_CLASS, TTypogenClassType.RATING_CLASS_ID))
            .execute().getValues(TTypogenClassType.ID);

    // Merges cached typology rows, only the aggregable indicator types, two batches of queries and
    // the initial objects of three enumerated types into one MoSet that both tabs share.
    return MoSetBuilder
        .init(moAccess.getLocale())
        .addAll(
            moAccess.getFromCache(new ObjectType[] {TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE,
                TLanguageType.INSTANCE, TLanguageLgType.INSTANCE}))
        .addAll(
            moAccess.getFromCache(TIndicatorTypeType.INSTANCE, new MoFieldFilter(TIndicatorTypeType.IS_AGGREGABLE, true)))
        .addAll(
            moAccess
                .runQueries(new MoQuery[] {
                    moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAttribWithoutGipsConstraint())
                        .select(PortfolioType.NAME).select(PortfolioType.CODE)
                        .select(PortfolioType.APPROVAL_TO_DATE),
                    moAccess.startQuery(TTypogenTypeType.INSTANCE,
                        Constraints.in(TTypogenTypeType.TYPOGEN_CLASS_ID, allRatingClass)).selectAll(),
                    moAccess.startQuery(PortfolioLotType.INSTANCE).selectAll(),
                    moAccess.startQuery(UdSegmentType.INSTANCE, UdSegmentType.getIsNotExternalConstraint()).selectAll(),
                    moAccess.startQuery(UdSegmentLgType.INSTANCE,
                        Constraints.equal(UdSegmentLgType.LANGUAGE_ISO_CODE, isoCodeLg)).selectAll(),
                    moAccess.startQuery(FundInFundSettingsNameType.INSTANCE,
                        Constraints.in(FundInFundSettingsNameType.ID, allDynamicFifSettingsIds)).selectAll(),
                    moAccess.startQuery(FolderType.INSTANCE, Constraints.in(FolderType.TYPE_ID, new Object[] {4}))
                        .selectAll(),
                    moAccess.startQuery(TechUserType.INSTANCE).select(TechUserType.ID).select(TechUserType.NAME)
                        .select(TechUserType.CODE)}))
        .addAll(
            moAccess.runQueries(new MoQuery[] {
                moAccess.startQuery(AssetAllocationReportSettingType.INSTANCE).selectAll(),
                moAccess.startQuery(AssetAllocationReportComponentSettingType.INSTANCE).selectAll(),
                moAccess.startQuery(AssetAllocationReportComponentSettingLgType.INSTANCE).selectAll(),
                moAccess.startQuery(TechModuleLangType.INSTANCE,
                    Constraints.equal(TechModuleLangType.TECH_BRABETOR_MODULE_ID, TechBrabetorModuleType.B_ONE))
                    .selectAll()}))
        .addAll(TAggregatModeType.INSTANCE.getInitialMos())
        .addAll(TAssetAllocationComponentTypeType.INSTANCE.getInitialMos())
        .addAll(TIndexWeightingOptionType.INSTANCE.getInitialMos()).getMoSet();
  }

  public HelpContextIDProvider getHelpIDProvider() {
    // A new provider is returned on each call, but it reads the panel fields when asked, so its
    // answers follow the tab that is active at that moment.
    return new HelpContextIDProvider() {

      @Override
      public String getCurrentHelpID(String currentScreenCode) {
        // Help follows the selected object of the active tab, and falls back to the tab pane's own
        // help when nothing is selected there.
        if (componentPanel != null && !templatePanelSelected) {
          // When the component tab is active but nothing is selected there, control falls through
          // to the tab pane's provider below.
          if (componentPanel.isComponentSelected())
            return componentPanel.getHelpContextIDProvider().getCurrentHelpID(currentScreenCode);
        } else if (templatePanel != null && templatePanelSelected) {
          if (templatePanel.isTemplateSelected())
            return templatePanel.getHelpContextIDProvider().getCurrentHelpID(currentScreenCode);
        }
        // This provider is set in createLayout, so a call before the layout is built would find it
        // null.
        return helpContextIDProvider.getCurrentHelpID(currentScreenCode);
      }

      @Override
      public String getModule() {
        return HelpModule.ASSET_ALLOCATION.getModuleName();
      }
    };
  }

  protected void createLayout() {
    // The component panel gets the shared context as soon as it is built.
    componentPanel = new AssetAllocationComponentSettingPanel(panelContext, degradeMode);

    // The template panel is built without the context; it receives it on each refresh, which
    // happens when its tab is entered.
    templatePanel = new AssetAllocationTemplatePanel();

    HelpedTabbedPaneBuilder helpedTabbedPaneBuilder =
        HelpedTabbedPaneBuilder.initHorizontal(HelpModule.ASSET_ALLOCATION.getModuleName());

    MoDescriptionHandler descriptionHandler = panelContext.getDescriptionHandler();
    // The first tab added becomes index 0 and the second index 1, which is the order that
    // selectSetting and the casts in it rely on.
    helpedTabbedPaneBuilder.add(descriptionHandler.getName(AssetAllocationReportComponentSettingType.INSTANCE),
        componentPanel, "Component", false);

    helpedTabbedPaneBuilder.add(descriptionHandler.getName(AssetAllocationReportSettingType.INSTANCE), templatePanel,
        "Template", false);

    HelpedTabbedPane helpedTabbedPane = helpedTabbedPaneBuilder.getHelpedTabbedPane();
    // Kept as the fallback help source for getHelpIDProvider.
    helpContextIDProvider = helpedTabbedPane.getHelpContextIDProvider();
    tabbedPane = helpedTabbedPane.getTabbedPane();
    tabbedPane.setName("tabbedPane");
    // the pane has two tabs, so each change toggles between them
    tabbedPane.addChangeListener(e -> {
      // The flag is flipped before the branch, so the true branch runs on entering the template
      // tab and the false branch on leaving it.
      templatePanelSelected = !templatePanelSelected;
      if (templatePanelSelected) {
        templatePanel.refresh(panelContext);
      } else {
        // Leaving the template tab pushes that panel's edits into its XML, so the current template
        // is up to date when the component tab is shown.
        templatePanel.updateXmlOnCurrentMo();

      }
    });
    add(tabbedPane, BorderLayout.CENTER);
  }

  public boolean isModified() {
    // If the component panel reports a change, the template panel is not asked.
    return componentPanel.isModified() || templatePanel.isModified();
  }

  /**
   * Each tab commits only when it was modified. Failures inside the commits are not reported,
   * since this always returns true.
   */
  public boolean commit() {
    // The component tab is committed before the template tab.
    if (componentPanel.isModified())
      componentPanel.commit();
    if (templatePanel.isModified())
      templatePanel.commit();
    return true;
  }

  /**
   * A template id wins over a component id; the matching tab is brought to the front, its panel
   * selects the row, and the object is then published to the shared selection handler.
   */
  void selectSetting(Integer componentId, Integer templateId) {

    // With both ids null, the visible tab and the current selection stay as they are.
    if (componentId == null && templateId == null)
      return;
    ManagedObject mo;
    // A template id takes priority when both ids are given.
    if (templateId != null) {
      // The tab is switched before the lookup so getSelectedComponent returns the template panel
      // for the cast below.
      tabbedPane.setSelectedIndex(1);
      // Swing fires a change event only when the selected index really changes, so calling this
      // while the template tab is already showing does not flip the tab flag.
      mo =
          panelContext.getMoSet().getMo(
              KeyBuilder.createSingle(AssetAllocationReportSettingType.INSTANCE, templateId));
      // The cast holds only because index 1 holds the template panel, as added in createLayout.
      AbstractJMoPanel selectedTab = (AbstractJMoPanel) tabbedPane.getSelectedComponent();
      ((AssetAllocationTemplatePanel) selectedTab).selectComponent(templateId);
    } else {

      // Switching here from the template tab fires the change listener, which writes the template
      // XML back before the component row is selected.
      tabbedPane.setSelectedIndex(0);
      mo =
          this.panelContext.getMoSet().getMo(
              KeyBuilder.createSingle(AssetAllocationReportComponentSettingType.INSTANCE, componentId));
      // The cast relies on index 0 holding the component panel.
      AbstractJMoPanel selectedTab = (AbstractJMoPanel) tabbedPane.getSelectedComponent();
      ((AssetAllocationComponentSettingPanel) selectedTab).selectComponent(componentId);
    }

    // The selection is published through the shared handler so the listening panels follow it. mo
    // can be null when the id is absent from the MoSet.
    panelContext.getSelectionHandler().select(mo);
  }

}
