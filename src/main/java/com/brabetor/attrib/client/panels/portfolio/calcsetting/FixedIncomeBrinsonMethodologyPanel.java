/*
 * Builds the Swing panel for the fixed-income Brinson calculation options and keeps the enabled
 * states of its editors consistent. createLayout gets one editor per CalcOptionType from the
 * editor factory, groups them into a methodology block and an inputs block, and wires the
 * excess-return combo; the constructor then wires the method combo. Choosing a method runs
 * enableOrDisableComponents, which switches all Brinson options together. It then lets
 * updateBrinsonWeightsComboBox lock the weights combo to market-value weights when total local
 * return is chosen. The forSimulation flag hides the two navigation buttons and leaves out the
 * alert above the shared options.
 */
package com.brabetor.attrib.client.panels.portfolio.calcsetting;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.NavigationShortcutBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.typology.internaltypology.TFIABrinsonExcessReturnType;
import com.brabetor.metamodel.typology.internaltypology.TFIABrinsonWeightType;
import com.brabetor.metamodel.typology.internaltypology.TFiaBrinsonMethodType;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;

class FixedIncomeBrinsonMethodologyPanel {

  private final JMoEditorFactory editorFactory;
  private final NavigationShortcutBuilder navigationShortcutBuilder;
  private final MoDescriptionHandler descriptionHandler;

  private JMoComboBox fiaBrinsonMethod;
  private JMoComboBox fiaBrinsonInvestmentStyle;
  private JMoComboBox fiaBrinsonOffBenchmarkBet;
  private JMoCheckBox fiaBrinsonInteractionEffect;
  private JMoComboBox fiaBrinsonExcessReturn;
  private JMoComboBox fiaBrinsonWeights;
  private JPanel panel;
  private JButton viewClassificationSettingBtn;
  private JButton viewOffBenchmarkBetSettingBtn;

  /**
   * When true, the two navigation buttons are hidden and the alert above the shared options is
   * left out; the flag is fixed at construction.
   */
  private final boolean forSimulation;

  FixedIncomeBrinsonMethodologyPanel(final JMoEditorFactory editorFactory, final NavigationShortcutBuilder navigationShortcutBuilder,
      final MoDescriptionHandler descriptionHandler, boolean forSimulation) {
    this.editorFactory = editorFactory;
    this.navigationShortcutBuilder = navigationShortcutBuilder;
    this.descriptionHandler = descriptionHandler;
    this.forSimulation = forSimulation;
    // createLayout must run before the listener below is added, because it is what assigns
    // fiaBrinsonMethod; in the reverse order the next line would throw a NullPointerException.
    createLayout();

    // Any action on the method combo re-evaluates the enabled states as if the panel were enabled,
    // so choosing the no-Brinson method greys out every dependent option and choosing another
    // method turns them back on.
    fiaBrinsonMethod.addActionListener(e -> enableOrDisableComponents(true));
  }

  public JPanel getPanel() {
    return panel;
  }


  @SuppressWarnings("unchecked")
  private void createLayout() {

    viewClassificationSettingBtn = navigationShortcutBuilder.createBucketCalculViewClassificationSettingFixedIncomeShortcut();
    viewOffBenchmarkBetSettingBtn = navigationShortcutBuilder.createBucketOffBencharkBetViewClassificationSettingFixeIncomeShortcut();

    // Methodology part
    viewClassificationSettingBtn.setVisible(!forSimulation);
    // In simulation mode the buttons are still created and laid out, only hidden, so the sizing
    // and enabling code below runs on them without null checks.
    viewOffBenchmarkBetSettingBtn.setVisible(!forSimulation);
    // The factory returns generic editors, which are cast to the concrete types whose
    // getSelectedItem, setEnabled and listener methods this class relies on; every call passes
    // false as the second argument.
    fiaBrinsonMethod = (JMoComboBox) editorFactory.getEditor(CalcOptionType.FIA_BRINSON_METHOD, false);
    fiaBrinsonInvestmentStyle = (JMoComboBox) editorFactory.getEditor(CalcOptionType.BRINSON_INVESTMENT_STYLE, false);
    fiaBrinsonOffBenchmarkBet = (JMoComboBox) editorFactory.getEditor(CalcOptionType.BRINSON_OFF_BENCHMARK_BET, false);
    fiaBrinsonInteractionEffect = (JMoCheckBox) editorFactory.getEditor(CalcOptionType.FIA_BRINSON_INTERACTION_EFFECT, false);
    fiaBrinsonExcessReturn = (JMoComboBox) editorFactory.getEditor(CalcOptionType.FIA_BRINSON_EXCESS_RETURN, false);
    fiaBrinsonWeights = (JMoComboBox) editorFactory.getEditor(CalcOptionType.FIA_BRINSON_WEIGHTS, false);

    JPanel methodologiesPanel = GUIGridPanelBuilder.init()
        .insertSizedSeparator(ATRResource.getString("methodologies"), 3).newRow()
        .add(descriptionHandler.getName(CalcOptionType.FIA_BRINSON_METHOD), fiaBrinsonMethod).newRow()
        .add(createSharedMethodologyOptions(viewClassificationSettingBtn, viewOffBenchmarkBetSettingBtn), 2).newRow()
        .add(fiaBrinsonInteractionEffect).resizeAllComboBox().getFilledPanel();


    // Brinson inputs part
    JPanel brinsonInputsPanel = GUIGridPanelBuilder.init()
        .insertSizedSeparator(ATRResource.getString("brinson.inputs"), 2).newRow()
        .add(descriptionHandler.getName(CalcOptionType.FIA_BRINSON_EXCESS_RETURN), fiaBrinsonExcessReturn).newRow()
        .add(descriptionHandler.getName(CalcOptionType.FIA_BRINSON_WEIGHTS), fiaBrinsonWeights).resizeAllComboBox().getFilledPanel();


    panel = GUIGridPanelBuilder.init().add(methodologiesPanel).add(brinsonInputsPanel)
        .getFilledPanel(ATRResource.getString("brinson.methods"));
    panel.setName("BrinsonMethodPanel");

    viewClassificationSettingBtn.setPreferredSize(FixedIncomeAttribPanel.BUTTON_PREFERRED_SIZE);
    viewOffBenchmarkBetSettingBtn.setPreferredSize(FixedIncomeAttribPanel.BUTTON_PREFERRED_SIZE);

    // Changing the excess return type re-checks whether the weights combo must be locked.
    fiaBrinsonExcessReturn.addActionListener(e -> updateBrinsonWeightsComboBox());

  }


  /**
   * Builds the bordered block holding investment style and off-benchmark bet, each row laid out as
   * label, combo, navigation button and filler. createLayout passes in the same button fields this
   * class keeps.
   */
  private JPanel createSharedMethodologyOptions(JButton viewClassificationSettingBtn, JButton viewOffBenchmarkBetSettingBtn) {
    GUIGridPanelBuilder sharedOptionsPanelBuilder = GUIGridPanelBuilder.init();
    // Outside simulation, an alert spanning three columns is placed above the two option rows.
    if (!forSimulation) {
      sharedOptionsPanelBuilder.add(AlertLabelBuilder.init("fia.sharedMethodologyOptions").name("alertSharedMethodologyOptions").get(), 3)
          .newRow();
    }
    JPanel sharedMethodologyOptions = sharedOptionsPanelBuilder.add(editorFactory.getLabel(CalcOptionType.BRINSON_INVESTMENT_STYLE))
        .add(fiaBrinsonInvestmentStyle).setResizeConstraint(0).add(viewClassificationSettingBtn)
        .setResizeConstraint(1).insertFiller().newRow()
        .add(editorFactory.getLabel(CalcOptionType.BRINSON_OFF_BENCHMARK_BET)).add(fiaBrinsonOffBenchmarkBet)
        .setResizeConstraint(0).add(viewOffBenchmarkBetSettingBtn)
        .setResizeConstraint(1).insertFiller().insertGlue().resizeAllComboBox().getFilledPanel();
    // The compound border adds 2 pixels of empty space below the titled frame.
    sharedMethodologyOptions.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(UIManager.getBorder("")),
        BorderFactory.createEmptyBorder(0, 0, 2, 0)));
    return sharedMethodologyOptions;
  }

  /**
   * Selecting total local return sets the weights combo to market-value weights and disables it,
   * and any other excess return type re-enables it.
   */
  private void updateBrinsonWeightsComboBox() {
    // A disabled excess-return combo means the Brinson options are off as a group; returning here
    // keeps the weights combo disabled instead of re-enabling it.
    if (!fiaBrinsonExcessReturn.isEnabled()) {
      return;
    }

    final ManagedObject selectedExcessReturnMo = (ManagedObject) fiaBrinsonExcessReturn.getSelectedItem();
    if (TFIABrinsonExcessReturnType.MO_TOTAL_LOCAL_RETURN.equals(selectedExcessReturnMo)) {
      fiaBrinsonWeights.setSelectedItem(TFIABrinsonWeightType.MO_MARKET_VALUE_WEIGHTS);
      fiaBrinsonWeights.setEnabled(false);
    } else {
      fiaBrinsonWeights.setEnabled(true);
    }
  }

  /**
   * Also called by the method-combo listener with true. With false, the method combo and every
   * option are disabled. With true, the options follow the selected method: for example, selecting
   * MO_NO_BRINSON_METHOD gives isEnabled false, and all options are disabled.
   */
  public void enableOrDisableComponents(boolean enable) {
    fiaBrinsonMethod.setEnabled(enable);
    if (enable) {
      final boolean isEnabled = !TFiaBrinsonMethodType.MO_NO_BRINSON_METHOD.equals(fiaBrinsonMethod.getSelectedItem());
      enableOrDisableBrinsonOptions(isEnabled);
      // Must come after enableOrDisableBrinsonOptions, which has just enabled the weights combo;
      // this call disables it again when total local return is selected.
      updateBrinsonWeightsComboBox();
    } else {
      enableOrDisableBrinsonOptions(false);
    }
  }

  /**
   * Switches the five Brinson option editors and both navigation buttons together; the method
   * combo itself is left unchanged here.
   */
  private void enableOrDisableBrinsonOptions(boolean enabled) {
    fiaBrinsonInvestmentStyle.setEnabled(enabled);
    fiaBrinsonOffBenchmarkBet.setEnabled(enabled);
    fiaBrinsonInteractionEffect.setEnabled(enabled);
    fiaBrinsonExcessReturn.setEnabled(enabled);
    fiaBrinsonWeights.setEnabled(enabled);
    viewOffBenchmarkBetSettingBtn.setEnabled(enabled);
    viewClassificationSettingBtn.setEnabled(enabled);
  }
}
