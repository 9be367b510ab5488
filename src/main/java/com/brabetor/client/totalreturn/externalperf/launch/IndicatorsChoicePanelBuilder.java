/*
 * Builds a Swing panel where the user picks which indicators to use, in one of three modes:
 * setting-group based, a stored group (lot) of indicators, or a hand-picked custom set. A mode
 * combo drives a CardLayout that swaps in the matching sub-panel. The custom button opens a modal
 * tree dialog, and IndicatorTreeVisitor chooses which indicators that tree offers from the current
 * entity selection mode. withKeys optionally ties the choices to two workflow prompt objects in
 * the shared MoSet so they are stored and restored. IndicatorParamRetriever turns the current
 * choice into a sorted indicator id array; withoutBorder and withTitleBorder only take effect if
 * called before getPanel.
 */
package com.brabetor.client.totalreturn.externalperf.launch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.EntityGroupCharacteristicsAction;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.components.indicators.IndicatorTreePanel;
import com.brabetor.client.components.indicators.IndicatorTreePanelBuilder;
import com.brabetor.client.panels.launcher.EntitySelectionModeRetriever;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.hierarchy.MoCheckFunctor;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.collections.ArrayUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.param.IndicatorLotCompoType;
import com.brabetor.metamodel.param.IndicatorLotType;
import com.brabetor.metamodel.typology.TIndicatorCategoryLgType;
import com.brabetor.metamodel.typology.TIndicatorCategoryType;
import com.brabetor.metamodel.typology.TIndicatorLgType;
import com.brabetor.metamodel.typology.TIndicatorType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.entities.EntitySelectionModeUtils;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Builder for Indicators Choice panel.
 */
public class IndicatorsChoicePanelBuilder {

  /**
   * Category ids offered for index and benchmark entities; IndicatorTreeVisitor uses this list to
   * filter categories, their language rows and the indicators taken from them.
   */
  private static final List<Integer> BENCHMARK_INDEX_INDICATOR_CATEGORIES = Arrays.asList(-1,
      1,
      2,
      3,
      7,
      6,
      5,
      8,
      4);

  /**
   * Passed to the tree panel and to the lot characteristics action; data for the choice itself is
   * read from moSet.
   */
  private final MoAccess moAccess;

  /**
   * Shared object set holding the indicator typology, the lots, their composition rows and, when
   * withKeys is used, the prompt objects that get updated.
   */
  private final MoSet moSet;

  private final MoSelectionHandler selectionHandler;

  /**
   * Not final because setParent can replace it; it is only used to find the owning Frame of the
   * custom indicators dialog.
   */
  private Component parent;

  private final JMoFilterableCombo indicatorLotComboBox;

  private final JComboBox indicatorSelectionComboBox;

  private final JButton customIndicatorsButton;

  /**
   * Shared by the lot combo and by the lot selection listener in withKeys, so a lot this filter
   * rejects is never written into the lot prompt.
   */
  private final MoFilter moFilter;

  /**
   * CardLayout container whose cards are named after IndicatorSelectionMode.name(), so the
   * selected mode can be shown by name.
   */
  private final JPanel indicatorSelectionPanel;

  private final EntitySelectionModeRetriever entitySelectionModeRetriever;

  /**
   * Rebuilt on every custom button press and on every custom-mode getIndicatorIds call, so it
   * always reflects moSet at that moment.
   */
  private IndicatorTreeVisitor indicatorTreeVisitor;

  /**
   * Read only when getPanel builds the panel; true drops the titled border.
   */
  private boolean withoutBorder = false;

  private final JMoFilterableCombo entityComboBox;

  private final MoCheckFunctor moIndicatorCategoryTreeChecker;

  private final MoCheckFunctor moIndicatorTreeChecker;

  /**
   * Created at the end of the constructor and returned by getIndicatorParamRetriever.
   */
  private final IndicatorParamRetriever indicatorParamRetriever;
  
  /**
   * Resource key for the titled border text, replaceable through withTitleBorder before getPanel.
   */
  private String titleBorderKey = "Indicators";
  
  /**
   * Set only by withKeys when both keys are given; initialiseIndicatorLotWithPromptKey reads the
   * stored lot id from it.
   */
  private Key promptLotKey;

  public static IndicatorsChoicePanelBuilder init(final MoAccess moAccess, final MoSet moSet, final MoSelectionHandler selectionHandler, final Component parent,
      final JMoEditorFactory editorFactory,
      final EntitySelectionModeRetriever entitySelectionModeRetriever,
      final JMoFilterableCombo entityComboBox, final MoCheckFunctor moIndicatorCategoryTreeChecker,
      final MoCheckFunctor moIndicatorTreeChecker, final boolean hasSettingGroup) {
    return new IndicatorsChoicePanelBuilder(moAccess, moSet, selectionHandler, parent, editorFactory,
        entitySelectionModeRetriever, entityComboBox, moIndicatorCategoryTreeChecker,
        moIndicatorTreeChecker, hasSettingGroup);
  }

  private IndicatorsChoicePanelBuilder(final MoAccess moAccess, final MoSet moSet, final MoSelectionHandler selectionHandler,
      final Component parent, final JMoEditorFactory editorFactory,
      final EntitySelectionModeRetriever entitySelectionModeRetriever,
      final JMoFilterableCombo entityComboBox, final MoCheckFunctor moIndicatorCategoryTreeChecker,
      final MoCheckFunctor moIndicatorTreeChecker, final boolean hasSettingGroup) {
    this.moAccess = moAccess;
    this.moSet = moSet;
    this.selectionHandler = selectionHandler;
    this.parent = parent;
    this.entitySelectionModeRetriever = entitySelectionModeRetriever;
    this.entityComboBox = entityComboBox;
    this.moIndicatorCategoryTreeChecker = moIndicatorCategoryTreeChecker;
    this.moIndicatorTreeChecker = moIndicatorTreeChecker;

    final Object[] options;
    // Without a setting group the combo offers only two modes, and no card is added for the
    // setting-group mode.
    if (hasSettingGroup) {
      options = new Object[] { IndicatorSelectionMode.SETTING_GROUP_BASED,
          IndicatorSelectionMode.GROUP_OF_INDICATORS, IndicatorSelectionMode.CUSTOM_INDICATORS };
    } else {
      options = new Object[] { IndicatorSelectionMode.GROUP_OF_INDICATORS, IndicatorSelectionMode.CUSTOM_INDICATORS };
    }
    this.indicatorSelectionComboBox = editorFactory.getJComboBox(new DefaultComboBoxModel<Object>(options));
    // Rejects null lots, lots with no id and the custom lot, so the lot combo lists only real
    // stored groups.
    moFilter = new MoFilter() {
      @Override
      public boolean accept(ManagedObject indicatorLotMo) {
        if (indicatorLotMo == null) {
          return false;
        }
        final Integer indicatorLotId = indicatorLotMo.get(IndicatorLotType.ID);
        // -1000 is the id of the custom indicator lot
        return (indicatorLotId != null) && (indicatorLotId.intValue() != -1000);
      }

    };

    // init indicator lot combo box with custom combo
    this.indicatorLotComboBox = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(IndicatorLotType.NAME)
        .withMoFilter(moFilter).withName("indicatorLotComboBox"));
    // Button to launch the indicators choice panel
    this.customIndicatorsButton = editorFactory
        .getJButton(JButtonBuilder.init().withLabel(ATRResource.getString("custom.indicators") + "..."));
    customIndicatorsButton.setName("customIndicatorsButton");

    // Each card is added under its enum name, which is the string selectValidSelectionMode passes
    // to cardLayout.show.
    final CardLayout cardLayout = new CardLayout();
    indicatorSelectionPanel = new JPanel(cardLayout);
    if (hasSettingGroup) {
      // The setting-group mode needs no extra controls, so its card is an empty panel.
      indicatorSelectionPanel.add(IndicatorSelectionMode.SETTING_GROUP_BASED.name(), new JPanel());
    }
    indicatorSelectionPanel.add(IndicatorSelectionMode.GROUP_OF_INDICATORS.name(),
        createGroupOfIndicatorSelectionPanel());
    indicatorSelectionPanel.add(IndicatorSelectionMode.CUSTOM_INDICATORS.name(),
        createCustomsIndicatorSelectionPanel());

    // Shows the right card for the initial state, before any combo event fires; the listener below
    // repeats this after every change.
    selectValidSelectionMode(entitySelectionModeRetriever, entityComboBox, cardLayout);

    indicatorSelectionComboBox.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        selectValidSelectionMode(entitySelectionModeRetriever, entityComboBox, cardLayout);
      }
    });

    indicatorParamRetriever = new DefaultIndicatorParamRetriever(moSet);

  }

  /**
   * Combines categories with id strictly greater than -1 (0 is kept, -1 is dropped) with every
   * indicator, indicator language row and category language row in the cache.
   */
  public static List<ManagedObject> loadRequiredData(final MoAccess moAccess) {
    final List<ManagedObject> fromCache = moAccess.getFromCache(TIndicatorCategoryType.INSTANCE,
        new StrictlyGreaterThanFilter(TIndicatorCategoryType.ID, -1));
    fromCache.addAll(moAccess.getFromCache(
        TIndicatorType.INSTANCE,
        TIndicatorLgType.INSTANCE,
        TIndicatorCategoryLgType.INSTANCE));
    return fromCache;
  }

  /**
   * Replaces the moSet content of the four typology types with the cached data;
   * IndicatorTreeVisitor reads these types from moSet, so this must run before the visitor is
   * built.
   */
  public static void loadRequiredData(final MoAccess moAccess, final MoSet moSet) {
    moSet.reset(
        new ObjectType[] { TIndicatorType.INSTANCE, TIndicatorLgType.INSTANCE, TIndicatorCategoryType.INSTANCE,
            TIndicatorCategoryLgType.INSTANCE },
        loadRequiredData(moAccess));
  }

  public JMoFilterableCombo getIndicatorLotComboBox() {
    return indicatorLotComboBox;
  }

  /**
   * The card shown is whatever mode ChoicePanelUtils returns from the combo, the entity selection
   * mode and the entity combo, not necessarily the item the combo holds.
   */
  private void selectValidSelectionMode(final EntitySelectionModeRetriever entitySelectionModeRetriever,
      final JMoFilterableCombo entityComboBox, final CardLayout cardLayout) {
    final ChoicePanelUtils.SelectionMode selectedItem = ChoicePanelUtils.getEnabledSelectionItem(indicatorSelectionComboBox,
        entitySelectionModeRetriever, entityComboBox);
    cardLayout.show(indicatorSelectionPanel, selectedItem.name());
  }

  /**
   * Does nothing unless both keys are non-null. A stored custom value selects custom mode, then a
   * stored lot value selects the lot and group mode, so a lot wins when both are set. Both prompt
   * objects must already be in moSet, since their values are read without a null check.
   */
  public IndicatorsChoicePanelBuilder withKeys(final Key promptKey, final Key promptLotKey) {
    if (promptKey != null && promptLotKey != null) {
      this.promptLotKey = promptLotKey;
      final ManagedObject promptMo = moSet.getMo(promptKey);
      final String promptValue = promptMo.get(WFTaskPromptType.VALUE);
      if (promptValue != null) {
        initialiseCustomIndicatorsWithPromptKey();
      }

      final ManagedObject promptLotMo = moSet.getMo(promptLotKey);
      final String promptLotValue = promptLotMo.get(WFTaskPromptType.VALUE);
      if (promptLotValue != null) {
        initialiseIndicatorLotWithPromptKey();
      }

      // Keeps the prompts in step with the lot combo: an accepted lot stores its id as text in the
      // lot prompt and clears the custom prompt; a null or filtered lot clears both.
      selectionHandler.addListener(IndicatorLotType.INSTANCE, new MoSelectionListener() {

        @Override
        public void moSelected(final ManagedObject mo) {
          if (mo != null && moFilter.accept(mo)) {
            moSet.update(promptLotKey, WFTaskPromptType.VALUE, mo.get(IndicatorLotType.ID).toString());
            moSet.update(promptKey, WFTaskPromptType.VALUE, null);
          } else {
            moSet.update(promptLotKey, WFTaskPromptType.VALUE, null);
            moSet.update(promptKey, WFTaskPromptType.VALUE, null);
          }
        }

        @Override
        public void mosSelected(final ManagedObject[] mos) {

        }
      });

      // Choosing the setting-group mode clears both prompts, so no stale lot or custom value
      // remains stored for that mode.
      indicatorSelectionComboBox.addActionListener(e -> {
            if (IndicatorSelectionMode.SETTING_GROUP_BASED == indicatorSelectionComboBox.getSelectedItem()) {
              moSet.update(promptLotKey, WFTaskPromptType.VALUE, null);
              moSet.update(promptKey, WFTaskPromptType.VALUE, null);
            }
          }
      );

    }
    return this;
  }

  public IndicatorsChoicePanelBuilder withoutBorder() {
    this.withoutBorder = true;
    return this;
  }

  private void initialiseCustomIndicatorsWithPromptKey() {
    indicatorSelectionComboBox.setSelectedItem(IndicatorSelectionMode.CUSTOM_INDICATORS);
  }

  /**
   * Parses the stored text back into a lot id, e.g. "12" becomes 12, and looks up the lot with key
   * 12 in moSet before selecting it and switching to group mode.
   */
  private void initialiseIndicatorLotWithPromptKey() {
    final ManagedObject promptLotMo = moSet.getMo(promptLotKey);

    final Integer lotId = IntegerUtils.getInteger(promptLotMo.get(WFTaskPromptType.VALUE));
    final ManagedObject lotMo = moSet.findMo(KeyBuilder.createSingle(IndicatorLotType.INSTANCE, lotId));
    indicatorLotComboBox.setSelectedItem(lotMo);
    indicatorSelectionComboBox.setSelectedItem(IndicatorSelectionMode.GROUP_OF_INDICATORS);
  }

  /**
   * Builds a new panel on each call from the same shared components, reading withoutBorder and
   * titleBorderKey as they are at that moment.
   */
  public JPanel getPanel() {
    return createIndicatorsChoicePanel();
  }

  public JComboBox getIndicatorSelectionComboBox() {
    return indicatorSelectionComboBox;
  }

  public IndicatorParamRetriever getIndicatorParamRetriever() {
    return indicatorParamRetriever;
  }

  public void setParent(final Component parent) {
    this.parent = parent;
  }

  private JPanel createIndicatorsChoicePanel() {
    // Installs the renderer that shows the setting-group option as disabled when the entity side
    // does not allow it.
    indicatorSelectionComboBox.setRenderer(new IndicatorSettingGroupBasedCellRenderer());
    indicatorSelectionComboBox.setName("indicatorSelectionComboBox");

    final JPanel indicatorChoicePanel = GUIGridPanelBuilder.init()
        .add(new JLabel(ATRResource.getString("selection.mode.of.indicators")), new Insets(0, 10, 0, 0))
        .add(indicatorSelectionComboBox, 1)
        .newRow()
        .add(indicatorSelectionPanel, 2)
        .getFilledPanel();
    if (!withoutBorder) {
      indicatorChoicePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString(titleBorderKey)));
    }

    // Fixes the mode combo at 250 by 20, then aligns the look of both combos.
    JComponentUtils.resizeComponent(indicatorSelectionComboBox, new Dimension(250, 20));
    JComboUtils.harmonizeComboUI(indicatorLotComboBox, indicatorSelectionComboBox);
    return indicatorChoicePanel;
  }

  /**
   * Lot combo with its label, plus a button showing the selected lot's characteristics; placing it
   * WEST keeps the row from stretching across the card.
   */
  private Component createGroupOfIndicatorSelectionPanel() {
    final JPanel selectionPanel = GUIGridPanelBuilder.init().add(ATRResource.getString("group.indicators"),
        indicatorLotComboBox)
        .add(createViewIndicatorGroupCharacteristicsButton(), new Insets(0, 5, 0, 5))
        .getFilledPanel();
    selectionPanel.setName("groupOfIndicatorSelectionPanel");
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(selectionPanel, BorderLayout.WEST);
    return panel;
  }

  private Component createCustomsIndicatorSelectionPanel() {
    // On each press a fresh visitor picks the indicator set for the current entity selection mode,
    // a tree panel is built over that set, and it is shown in a modal dialog.
    customIndicatorsButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent e) {
        indicatorTreeVisitor = new IndicatorTreeVisitor();

        EntitySelectionModeUtils.safeVisit(entitySelectionModeRetriever.getCurrentSelectionMode(), indicatorTreeVisitor);

        IndicatorTreePanel statisticsTreePanel = IndicatorTreePanelBuilder
            .init(indicatorTreeVisitor.getLocalIndicatorTreeMoset(), moAccess, selectionHandler,
                moIndicatorCategoryTreeChecker, moIndicatorTreeChecker, false)
            .get();
        createCustomIndicatorsDialog(statisticsTreePanel, ATRResource.getString("indicatorsChoiceWindowTitle"));
      }

    });
    // The empty label and panel pad the grid around the button.
    return GUIGridPanelBuilder.init().add(new JLabel()).add(customIndicatorsButton).add(new JPanel()).getFilledPanel();
  }

  /**
   * The dialog is modal and disposed on close, so setVisible returns only after the user closes
   * it; its owner is the nearest Frame above parent, and its size is fixed at 400 by 400 minimum
   * and preferred.
   */
  private void createCustomIndicatorsDialog(final JPanel jPanel, final String title) {
    final ATRDialog dialog = new ATRDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent), title,
        true, JDialog.DISPOSE_ON_CLOSE);
    dialog.getMainContainer().add(jPanel);
    dialog.setMinimumSize(new Dimension(400, 400));
    dialog.setPreferredSize(new Dimension(400, 400));
    dialog.pack();
    dialog.centerFrame();
    dialog.setVisible(true);
  }

  /**
   * Starts disabled, with its text cleared so only the icon shows.
   */
  private JMoFrameButton createViewIndicatorGroupCharacteristicsButton() {
    final EntityGroupCharacteristicsAction indicatorGroupAction = new EntityGroupCharacteristicsAction(moAccess,
        IconsResource.getImageIcon("Icon.indicator.lots"));
    final JMoFrameButton viewIndicatorGroupBtn = new JMoFrameButton(indicatorGroupAction, IndicatorLotType.INSTANCE,
        selectionHandler);
    viewIndicatorGroupBtn.setName("viewIndicatorGroupBtn");
    viewIndicatorGroupBtn.setText("");
    viewIndicatorGroupBtn.setSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
    viewIndicatorGroupBtn.setEnabled(false);
    return viewIndicatorGroupBtn;
  }

  /**
   * Greys out the setting-group option unless the entity mode is SETTING_GROUP and an entity is
   * selected; a null retriever or null entity combo skips that check. For example, in portfolio
   * mode the option is drawn disabled. This changes only how the item looks, not whether it can be
   * selected.
   */
  private class IndicatorSettingGroupBasedCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(final JList list, final Object value, final int index,
        final boolean isSelected, final boolean cellHasFocus) {
      final boolean isEntitySettingGroup = IndicatorSelectionMode.SETTING_GROUP_BASED == value;

      final JComponent comp = (JComponent) super.getListCellRendererComponent(list, value, index, isSelected,
          cellHasFocus);

      boolean enabled = true;
      if (entitySelectionModeRetriever != null) {
        enabled = EntitySelectionMode.SETTING_GROUP == entitySelectionModeRetriever.getCurrentSelectionMode();
      }
      if (entityComboBox != null) {
        enabled &= entityComboBox.getSelectedItem() != null;
      }
      comp.setEnabled(!isEntitySettingGroup || enabled);
      return this;
    }

  }

  /**
   * With launchStatistics true an empty choice throws a CheckException carrying a localized
   * message; with false it returns an empty array.
   */
  public interface IndicatorParamRetriever {
    int[] getIndicatorIds(final boolean launchStatistics);
  }

  private class DefaultIndicatorParamRetriever implements IndicatorParamRetriever {

    private final MoSet moSet;

    private DefaultIndicatorParamRetriever(final MoSet moSet) {
      this.moSet = moSet;
    }

    @Override
    public int[] getIndicatorIds(boolean launchStatistics) {
      final IndicatorSelectionMode selectedIndicatorMode = (IndicatorSelectionMode) indicatorSelectionComboBox
          .getSelectedItem();

      List<Integer> indicatorIdList = new ArrayList<Integer>();
      if (IndicatorSelectionMode.GROUP_OF_INDICATORS == selectedIndicatorMode) {
        final ManagedObject indicatorLotMo = indicatorLotComboBox.getSelectedItem();
        // A missing lot is an error only when launching; otherwise it returns an empty array.
        if ((indicatorLotMo == null) && launchStatistics) {
          throw new TotalReturnLauncherPanel.CheckException(ATRResource.getString("externalPerf.noGroupOfIndicators"));
        }

        if (indicatorLotMo == null) {
          return new int[0];
        }

        final MoList indicatorLotCompoMos = moSet.getAll(IndicatorLotCompoType.INSTANCE,
            new MoFieldFilter(IndicatorLotCompoType.INDICATOR_LOT_ID,
                indicatorLotMo.get(IndicatorLotType.ID)));
        indicatorIdList = MoUtils.getValues(indicatorLotCompoMos,
            IndicatorLotCompoType.INDICATOR_ID);
        if (indicatorIdList.isEmpty() && launchStatistics) {
          throw new TotalReturnLauncherPanel.CheckException(ATRResource.getString("externalPerf.emptyGroupOfIndicators"));
        }
      } else if (IndicatorSelectionMode.CUSTOM_INDICATORS == selectedIndicatorMode) {
        // The visitor is rebuilt here, not reused from the button, so the ids come from moSet's
        // current composition rows for the active entity mode.
        indicatorTreeVisitor = new IndicatorTreeVisitor();
        EntitySelectionModeUtils.safeVisit(entitySelectionModeRetriever.getCurrentSelectionMode(), indicatorTreeVisitor);
        final MoList customIndicatorLotCompoMos = indicatorTreeVisitor.getLocalIndicatorTreeMoset()
            .getAll(IndicatorLotCompoType.INSTANCE,
                new MoFieldFilter(IndicatorLotCompoType.INDICATOR_LOT_ID,
                    Integer.valueOf(-1000)));
        indicatorIdList = MoUtils.getValues(customIndicatorLotCompoMos,
            IndicatorLotCompoType.INDICATOR_ID);
        if (indicatorIdList.isEmpty() && launchStatistics) {
          throw new TotalReturnLauncherPanel.CheckException(ATRResource.getString("externalPerf.noIndicator"));
        }
      }

      if (!indicatorIdList.isEmpty()) {
        Collections.sort(indicatorIdList);
        return ArrayUtils.toPrimitive(indicatorIdList);
      }
      return new int[0];
    }

  }

  /**
   * toString gives the localized label the combo displays, while name() is the card key in
   * indicatorSelectionPanel.
   */
  public enum IndicatorSelectionMode implements ChoicePanelUtils.SelectionMode {
    SETTING_GROUP_BASED(ATRResource.getString("settingGroup.based.indicators")),
    GROUP_OF_INDICATORS(ATRResource.getString("group.indicators")),
    CUSTOM_INDICATORS(ATRResource.getString("custom.indicators"));

    private final String translation;

    private IndicatorSelectionMode(String translation) {
      this.translation = translation;
    }

    @Override
    public String toString() {
      return translation;
    }

    @Override
    public boolean isSettingGroupBased() {
      return SETTING_GROUP_BASED == this;
    }
  }


  /**
   * Builds two candidate sets from moSet when constructed. The benchmark/index set holds only the
   * listed categories, with their language rows and the composition rows of their indicators. The
   * share/portfolio set holds every category, every indicator and all of their composition rows. A
   * visit then picks one set, and modes with no indicator set throw.
   */
  private class IndicatorTreeVisitor implements EntitySelectionModeUtils.EntitySelectionModeVisitor {

    private final MoList benchmarkIndexIndicatorMos;

    private final MoList portfolioSharesIndicatorMos;

    private final MoSet benchmarkIndexMoSet;

    private final MoSet sharePortfolioMoSet;

    /**
     * Null until a visit method has run; the visitor's users read it only after calling safeVisit.
     */
    MoSet localIndicatorTreeMoset;

    IndicatorTreeVisitor() {
      // The indicators of the listed categories; only their ids are used, to filter the
      // composition rows of the benchmark set.
      benchmarkIndexIndicatorMos = moSet.getAll(TIndicatorType.INSTANCE,
          new InMoFilter(TIndicatorType.CATEGORY_TYPE_ID, BENCHMARK_INDEX_INDICATOR_CATEGORIES));

      portfolioSharesIndicatorMos = moSet.getAll(TIndicatorType.INSTANCE);

      benchmarkIndexMoSet = MoSetBuilder.init()
          .addAll(moSet.getAll(TIndicatorCategoryType.INSTANCE,
              new InMoFilter(TIndicatorCategoryType.ID,
                  BENCHMARK_INDEX_INDICATOR_CATEGORIES)))
          .addAll(moSet.getAll(TIndicatorCategoryLgType.INSTANCE,
              new InMoFilter(TIndicatorCategoryType.LG_INSTANCE.getIdField(),
                  BENCHMARK_INDEX_INDICATOR_CATEGORIES)))
          .addAll(moSet.getAll(TIndicatorType.INSTANCE))
          .addAll(moSet.getAll(TIndicatorLgType.INSTANCE))
          .addAll(moSet.getAll(IndicatorLotCompoType.INSTANCE,
              new InMoFilter(IndicatorLotCompoType.INDICATOR_ID,
                  benchmarkIndexIndicatorMos.getValues(TIndicatorType.ID))))
          .getMoSet();

      sharePortfolioMoSet = MoSetBuilder.init()
          .addAll(moSet.getAll(TIndicatorCategoryType.INSTANCE))
          .addAll(moSet.getAll(TIndicatorCategoryLgType.INSTANCE))
          .addAll(portfolioSharesIndicatorMos)
          .addAll(moSet.getAll(TIndicatorLgType.INSTANCE))
          .addAll(moSet.getAll(IndicatorLotCompoType.INSTANCE,
              new InMoFilter(IndicatorLotCompoType.INDICATOR_ID,
                  portfolioSharesIndicatorMos.getValues(TIndicatorType.ID))))
          .getMoSet();
    }

    @Override
    public void visitAllPortfolios() {
      localIndicatorTreeMoset = sharePortfolioMoSet;

    }

    @Override
    public void visitPortfolio() {
      localIndicatorTreeMoset = sharePortfolioMoSet;

    }

    @Override
    public void visitPortfolioLot() {
      localIndicatorTreeMoset = sharePortfolioMoSet;
    }

    @Override
    public void visitShare() {
      localIndicatorTreeMoset = sharePortfolioMoSet;
    }

    @Override
    public void visitSettingGroup() {
      localIndicatorTreeMoset = sharePortfolioMoSet;
    }

    @Override
    public void visitIndex() {
      localIndicatorTreeMoset = benchmarkIndexMoSet;
    }

    @Override
    public void visitIndexLot() {
      localIndicatorTreeMoset = benchmarkIndexMoSet;
    }

    @Override
    public void visitBenchmark() {
      localIndicatorTreeMoset = benchmarkIndexMoSet;
    }

    @Override
    public void visitBenchmarkLot() {
      localIndicatorTreeMoset = benchmarkIndexMoSet;
    }

    @Override
    public void visitFirm() {
      // Firm, composite, composite group, XPerf and third-party modes have no indicator set, so
      // opening the custom dialog or asking for custom ids in those modes throws
      // InvalidCodeException.
      throw new InvalidCodeException("Firm is not handled.");
    }

    @Override
    public void visitComposite() {
      throw new InvalidCodeException("Composite is not handled.");

    }

    @Override
    public void visitCompositeLot() {
      throw new InvalidCodeException("Composite Group is not handled.");

    }

    @Override
    public void visitXPerf() {
      throw new InvalidCodeException("XPerf is not handled.");

    }

    @Override
    public void visitThirdParty() {
      throw new InvalidCodeException("Client is not handled.");

    }

    @Override
    public void visitEmpty() {
      // An empty selection mode falls back to the share and portfolio set, so the custom tree
      // still opens.
      localIndicatorTreeMoset = sharePortfolioMoSet;
    }

    MoSet getLocalIndicatorTreeMoset() {
      return localIndicatorTreeMoset;
    }
  }
  
  /**
   * Package-private; takes a resource key, not display text, and must be called before getPanel to
   * change the border title.
   */
  IndicatorsChoicePanelBuilder withTitleBorder(String titleBorderKey) {
    this.titleBorderKey = titleBorderKey;
    return this;
  }

}
