/*
 * Builds a Swing editor for the dynamic fund-in-fund settings that belong to a selected settings
 * name, and writes every edit into the shared MoSet that commit() then pushes through MoAccess.
 * The constructor starts a background thread that builds the sub-panels and the layout. When that
 * thread ends, tableShown becomes true and waiters are notified. updatePanel uses fields that only
 * this thread assigns, so it must run after the build has finished. Editors react to two event
 * sources: selections in the MoSelectionHandler set their state from the selected settings object,
 * and update listeners on the MoSet keep dependent fields consistent.
 */
package com.brabetor.client.datamgt.portfolio.fundinfund;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.instrument.filterPanel.InstrumentFilterPanel;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.interfaces.datamgt.operations.portfolio.FundInFundStructureType;
import com.brabetor.metamodel.portfolio.FundInFundDynamicSettingsType;
import com.brabetor.metamodel.portfolio.FundInFundSettingsNameType;
import com.brabetor.metamodel.typology.internaltypology.TDateSearchAlgorithmType;
import com.brabetor.metamodel.typology.internaltypology.TLookThroughTypeType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class DynamicPanel extends AbstractJMoPanel {

  /**
   * Filter text that updatePanel loads into the filter panel when the settings name has no dynamic
   * settings object.
   */
  public static final String EMPTY_FILTER = "<filter> </filter>";
  private final MoAccess moAccess;
  private final MoSelectionHandler selectionHandler;
  private final MoSet dataMoSet;
  private final boolean isRightReadOnly;
  private SettingInfoPanel settingsNameInfoPanel;
  /**
   * Guarded by this object's monitor: false until the build thread finishes, then true with
   * notifyAll, so another thread can wait on this panel for the layout to exist.
   */
  protected boolean tableShown;
  private final MoDescriptionHandler descriptionHandler;
  private InstrumentFilterPanel instrumentFilterPanel;
  private DynamicFundInFundPreviewPanel dynamicFundInFundPreviewPanel;
  private JMoEditorFactory editorFactory;

  DynamicPanel(MoSelectionHandler selectionHandler, boolean isRightReadOnly, MoSet dataMoSet, MoAccess moAccess) {
    this.moAccess = moAccess;
    this.selectionHandler = selectionHandler;
    this.descriptionHandler = moAccess.getDescriptionHandler();
    this.dataMoSet = dataMoSet;
    this.isRightReadOnly = isRightReadOnly;

    // settings panel may be loaded later...
    synchronized (this) {
      // Written under the same lock that the build thread uses when it sets the flag to true.
      tableShown = false;
    }
    createLayout();
  }

  protected void createLayout() {

    // The whole component tree is built off the calling thread, between busyOn and busyOff. The
    // finally block clears the busy state and releases waiters even if construction throws, in
    // which case some fields may still be null.
    Thread thread = new Thread(() -> {
      try {
        GUIUtils.busyOn(this);
        settingsNameInfoPanel = new SettingInfoPanel(descriptionHandler);
        instrumentFilterPanel = InstrumentFilterPanel.initAndCreateLayout(moAccess, dataMoSet, InstrumentFilterPanel.FilterChoice.MAIN_CHARAC);
        // Runs when a filter edit ends. It copies the filter XML into the dynamic settings object
        // of the last selected settings name; with no selected name, or no dynamic settings object
        // for it, the edit is not stored.
        instrumentFilterPanel.setEndFunctor(() -> {
          ManagedObject settingNameMo = selectionHandler.getLastSelectedMo(FundInFundSettingsNameType.INSTANCE);
          if (settingNameMo == null) {
            return;
          }

          ManagedObject dynamicSettingMo = getDynamicSettingMo(settingNameMo, dataMoSet);
          if (dynamicSettingMo == null) {
            return;
          }
          dataMoSet.update(dynamicSettingMo.getKey(), FundInFundDynamicSettingsType.XML_FILTER, instrumentFilterPanel.getXmlFilter());
        });

        instrumentFilterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("customized.filter")));

        // Both parameter panels built below read editorFactory, so this assignment must stay
        // before the grid builder.
        editorFactory = new JMoEditorFactory(dataMoSet, selectionHandler, descriptionHandler, isRightReadOnly);

        JPanel infoPanel = GUIGridPanelBuilder
            .init()
            .add(settingsNameInfoPanel, 2).newRow()
            .add(createDefaultParameterPanel()).newRow()
            .add(createAssetAllocationParameterPanel()).getFilledPanel();
        this.setLayout(new BorderLayout());
        this.add(infoPanel, BorderLayout.NORTH);

        dynamicFundInFundPreviewPanel = new DynamicFundInFundPreviewPanel(selectionHandler, descriptionHandler,
            dataMoSet, isRightReadOnly, moAccess);
        JSplitPane splitPane = GUISplitPanelBuilder.initVertical()
            .setTop(instrumentFilterPanel)
            .setBottom(dynamicFundInFundPreviewPanel).getSplitPane();
        // Gives the filter panel an initial height of 150 pixels above the preview.
        splitPane.setDividerLocation(150);

        this.add(splitPane, BorderLayout.CENTER);
      } finally {
        GUIUtils.busyOff(this);
        synchronized (this) {
          tableShown = true;
          notifyAll();
        }
      }
    });
    thread.start();

    // Runs at once on the calling thread, possibly before the build thread has added any
    // component.
    setName("dynamicPanel");
  }

  private JPanel createDefaultParameterPanel() {
    // Limits the attribution look-through choices to IDs 1 and 2.
    InMoFilter inMoFilter = new InMoFilter<>(TLookThroughTypeType.ID, 1, 2);
    JMoComboBox comboHoldingLag = (JMoComboBox) editorFactory.getEditor(FundInFundDynamicSettingsType.FIF_DATE_SEARCH_ALGORITHM, false, isRightReadOnly);
    comboHoldingLag.overrideTooltipStringifier(TDateSearchAlgorithmType.getDynamicStringifier());
    JLabel labelStopLvl = editorFactory.getLabel(FundInFundDynamicSettingsType.STOP_LEVEL);
    JComponent stopLevel = createStopLevelEditor(labelStopLvl);
    return GUIGridPanelBuilder
        .init()
        .setMinSizeForTextBox(new Dimension(30, 20))
        .add(editorFactory, FundInFundDynamicSettingsType.ATTRIBUTION_LOOK_THROUGH_TYPE, false, inMoFilter)
        .add(stopLevel).add(editorFactory.getLabel(FundInFundDynamicSettingsType.FIF_DATE_SEARCH_ALGORITHM))
        .add(comboHoldingLag).add(editorFactory, FundInFundDynamicSettingsType.LOOKBACK_DAYS)
        .getSectionPanel("FF01.dynamic.defaultparameters", true);
  }

  /**
   * The stop level editor and its label are enabled only when the attribution look-through type
   * equals 2. A selection listener sets this state for each newly selected settings object, and an
   * update listener reacts to edits. For example, changing the type from 2 to 1 disables both and
   * sets STOP_LEVEL to null.
   */
  private JComponent createStopLevelEditor(JLabel labelStopLvl) {
    JComponent stopLevel = editorFactory.getEditor(FundInFundDynamicSettingsType.STOP_LEVEL);
    selectionHandler.addListener(FundInFundDynamicSettingsType.INSTANCE, (MoSingleSelectionListener) mo -> {
      if (mo != null) {
        // Objects.equals against a boxed 2, so a null type also disables the editor.
        boolean enabled = Objects.equals(mo.get(FundInFundDynamicSettingsType.ATTRIBUTION_LOOK_THROUGH_TYPE), 2);
        stopLevel.setEnabled(enabled);
        labelStopLvl.setEnabled(enabled);
      }
    });
    dataMoSet.addUpdateChangeListener(FundInFundDynamicSettingsType.INSTANCE, (mo, field, value) -> {
      if (FundInFundDynamicSettingsType.ATTRIBUTION_LOOK_THROUGH_TYPE.equals(field)) {
        boolean enabled = Objects.equals(value, 2);
        stopLevel.setEnabled(enabled);
        labelStopLvl.setEnabled(enabled);
        if (!enabled) {
          dataMoSet.update(mo.getKey(), FundInFundDynamicSettingsType.STOP_LEVEL, null);
        }
      }
    });
    return stopLevel;
  }

  /**
   * The checkbox switches between mirroring the attribution type (unticked) and choosing a
   * separate asset-allocation type with a threshold (ticked).
   */
  private JPanel createAssetAllocationParameterPanel() {
    JCheckBox checkBox = new JCheckBox();
    JComponent thresholdEditor = editorFactory.getEditor(FundInFundDynamicSettingsType.THRESHOLD);
    JMoComboBox comboAssetAllocationMode = getComboAssetAllocationMode(checkBox, thresholdEditor);

    initialStateListener(comboAssetAllocationMode, checkBox, thresholdEditor);

    return GUIGridPanelBuilder.init()
        .setMinSizeForTextBox(new Dimension(50, 20))
        .add(checkBox)
        .add(editorFactory.getLabel(FundInFundDynamicSettingsType.ASSET_ALLOC_LOOK_THROUGH_TYPE))
        .add(comboAssetAllocationMode)
        .add(thresholdEditor).addLabelWithoutOffset(new JLabel("%"), 1).getSectionPanel("FF01.dynamic.assetalloc", true);
  }

  /**
   * On each selection, the checkbox is ticked when the two look-through types differ. For example,
   * attribution 2 and asset allocation 3 give isDefault false, so the checkbox is ticked, the
   * combo and threshold are enabled, and the combo shows type 3.
   */
  private void initialStateListener(JMoComboBox comboAssetAllocationMode, JCheckBox checkBox, JComponent thresholdEditor) {
    selectionHandler.addListener(FundInFundDynamicSettingsType.INSTANCE, (MoSingleSelectionListener) mo -> {
      if (mo != null) {
        comboAssetAllocationMode.updateUI();
        boolean isDefault = Objects.equals(mo.get(FundInFundDynamicSettingsType.ATTRIBUTION_LOOK_THROUGH_TYPE),
            mo.get(FundInFundDynamicSettingsType.ASSET_ALLOC_LOOK_THROUGH_TYPE));
        checkBox.setSelected(!isDefault);
        comboAssetAllocationMode.setEnabled(!isDefault);
        comboAssetAllocationMode.setSelectedItem(!isDefault);
        thresholdEditor.setEnabled(!isDefault);
        // Makes the combo show the look-through object whose ID is the stored asset-allocation
        // type.
        doSelectAAMode(comboAssetAllocationMode, mo.get(FundInFundDynamicSettingsType.ASSET_ALLOC_LOOK_THROUGH_TYPE));
      }
    });
  }

  /**
   * Unticked means the asset-allocation type follows the attribution type.
   */
  private boolean isUseDefaultAttributionType(JCheckBox checkBox) {
    return !checkBox.isSelected();
  }

  private void doSelectAAMode(JMoComboBox comboAssetAllocationMode, Integer modeId) {
    // The combo holds ManagedObjects, so the Integer ID is turned into the matching look-through
    // object through a single-field key.
    comboAssetAllocationMode.setSelectedItem(dataMoSet.findMo(KeyBuilder.createSingle(TLookThroughTypeType.INSTANCE, modeId)));
  }

  private JMoComboBox getComboAssetAllocationMode(JCheckBox checkBox, JComponent thresholdEditor) {
    // Limits the asset-allocation choices to IDs 3 and 4.
    InMoFilter<Integer> inMoFilter = new InMoFilter<Integer>(TLookThroughTypeType.ID, 3, 4);
    // The combo is built from a factory given a fresh handler instead of the shared one. The
    // chosen value is written to the selected settings object by the action listener below.
    MoSelectionHandler localselectionHandler = new MoSelectionHandler();
    JMoEditorFactory ignoreSelectionHandlerEditorFactory = new JMoEditorFactory(dataMoSet, localselectionHandler, descriptionHandler, isRightReadOnly);
    JMoComboBox comboAAMode = (JMoComboBox)ignoreSelectionHandlerEditorFactory.getEditor(FundInFundDynamicSettingsType.ASSET_ALLOC_LOOK_THROUGH_TYPE, false, isRightReadOnly, inMoFilter);
    comboAAMode.addActionListener(e -> {
      // In default mode, combo events write nothing, so changing the selection from code does not
      // overwrite the mirrored value.
      if (isUseDefaultAttributionType(checkBox)) {
        return;
      }

      Object selectedItem = comboAAMode.getSelectedItem();
      // Only a ManagedObject selection is written, and what is stored is its look-through ID.
      if (selectedItem instanceof ManagedObject) {
        ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(FundInFundDynamicSettingsType.INSTANCE);
        dataMoSet.update(lastSelectedMo.getKey(), FundInFundDynamicSettingsType.ASSET_ALLOC_LOOK_THROUGH_TYPE,
            ((ManagedObject) selectedItem).get(TLookThroughTypeType.ID));
      }
    });

    // Unticking copies the attribution type into the asset-allocation type and clears the
    // threshold. Ticking sets type 3, shows it in the combo and sets the threshold to 0.0. A
    // dynamic settings object must already be selected, because its key is read directly.
    checkBox.addActionListener(e -> {
      ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(FundInFundDynamicSettingsType.INSTANCE);
      Key key = lastSelectedMo.getKey();
      if (isUseDefaultAttributionType(checkBox)) {
        dataMoSet.update(key, FundInFundDynamicSettingsType.ASSET_ALLOC_LOOK_THROUGH_TYPE, lastSelectedMo.get(FundInFundDynamicSettingsType.ATTRIBUTION_LOOK_THROUGH_TYPE));
        dataMoSet.update(key, FundInFundDynamicSettingsType.THRESHOLD, null);
      } else {
        dataMoSet.update(key, FundInFundDynamicSettingsType.ASSET_ALLOC_LOOK_THROUGH_TYPE, (Integer)3);
        doSelectAAMode(comboAAMode, 3);
        dataMoSet.update(key, FundInFundDynamicSettingsType.THRESHOLD, 0D);
      }
      // Enable states are applied after the refresh, from the checkbox state that was just
      // toggled.
      comboAAMode.refresh();
      thresholdEditor.setEnabled(!isUseDefaultAttributionType(checkBox));
      comboAAMode.setEnabled(!isUseDefaultAttributionType(checkBox));
    });

    // In default mode, each change to the attribution type is copied into the asset-allocation
    // type. This keeps the two equal, which is what initialStateListener reads as default. For
    // example, attribution 1→2 with the box unticked sets the asset-allocation type to 2.
    dataMoSet.addUpdateChangeListener(FundInFundDynamicSettingsType.INSTANCE, (mo, field, value) -> {
      if (FundInFundDynamicSettingsType.ATTRIBUTION_LOOK_THROUGH_TYPE.equals(field)) {
        if (isUseDefaultAttributionType(checkBox)) {
          dataMoSet.update(mo.getKey(), FundInFundDynamicSettingsType.ASSET_ALLOC_LOOK_THROUGH_TYPE, (Integer) value);
        }
      }
    });

    return comboAAMode;
  }

  @Override
  public boolean isModified() {
    return dataMoSet.containsChanges();
  }

  @Override
  public boolean commit() {
    // Returns false when there is nothing to apply. Otherwise it returns the result of
    // applyChanges for FundInFundStructureType with the default audit comment.
    if (isModified()) {
      return moAccess.applyChanges(dataMoSet, AuditCommentFunctor.DEFAULT, FundInFundStructureType.INSTANCE);
    }
    return false;
  }

  /**
   * Shows one settings name. It selects its dynamic settings object, which drives the editor
   * listeners, loads that object's filter (or EMPTY_FILTER), then refreshes the preview. It needs
   * the build thread to have finished.
   */
  void updatePanel(ManagedObject settingsNameMo) {
    settingsNameInfoPanel.updateNameAndCode(settingsNameMo);
    ManagedObject dynamicSettingMo = getDynamicSettingMo(settingsNameMo, dataMoSet);

    // The selection listeners registered above act only on a non-null object, so a name without
    // dynamic settings leaves those editors as they were.
    selectionHandler.select(dynamicSettingMo);

    String xmlFilter = EMPTY_FILTER;
    if (dynamicSettingMo != null) {
      xmlFilter = dynamicSettingMo.get(FundInFundDynamicSettingsType.XML_FILTER);
    }
    instrumentFilterPanel.getXmlFilterChange().init(xmlFilter);

    dynamicFundInFundPreviewPanel.refreshPreviewPanel();
    updateUI();
  }

  /**
   * Matches dynamic settings objects whose FIF_SETTINGS_NAME_ID equals the name's ID. If several
   * match, only the first is used; if none match, it returns null.
   */
  static ManagedObject getDynamicSettingMo(ManagedObject settingsNameMo, MoSet dataMoSet) {
    MoList dynamicSettingsMos = dataMoSet.find(FundInFundDynamicSettingsType.INSTANCE,
        FundInFundDynamicSettingsType.FIF_SETTINGS_NAME_ID,
        settingsNameMo.get(FundInFundSettingsNameType.ID));
    return dynamicSettingsMos.getFirstOrNull();
  }

}
