/*
 * Modal dialog that assigns one composite index to a batch of risk setting rows at once. The
 * constructor seeds a selection handler with the chosen benchmark setting. The combo's filter
 * reads that selection so that only indices belonging to a matching benchmark definition are
 * offered. Picking an entry updates the same handler, and on OK the last selected index id is
 * written into every passed setting row before the owning panel is refreshed.
 */
package com.brabetor.client.risk.ampere.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.RiskFundInFundReferenceSettingType;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
class EditIndexRiskSettingDialog extends ATRDialog {

  private final MoSet moSet;
  /**
   * Rows that all receive the chosen index on OK, each updated in moSet by its key.
   */
  private final ManagedObject[] selectedSettingMos;
  private final MoAccess moAccess;
  private final RiskAmpereSettingsPanel riskAmpereSettingsPanel;
  private final MoSelectionHandler selectionHandler;
  private final MoDescriptionHandler descriptionHandler;

  public EditIndexRiskSettingDialog(MoSet moSet, ManagedObject selectedBmkSettingMo, ManagedObject[] selectedSettingMos,
      MoAccess moAccess, RiskAmpereSettingsPanel riskAmpereSettingsPanel) {
    super(JComponentUtils.getParentFrameForComponent(riskAmpereSettingsPanel), ATRResource
        .getString("risk.ampere.settings.modify.indices"), true);

    this.moSet = moSet;
    this.selectedSettingMos = selectedSettingMos;
    this.moAccess = moAccess;
    this.riskAmpereSettingsPanel = riskAmpereSettingsPanel;
    this.selectionHandler = new MoSelectionHandler();
    this.descriptionHandler = moAccess.getDescriptionHandler();

    // Must happen before createLayout: the benchmark definition filter takes the benchmark setting
    // from this handler and rejects every definition when none is selected, so no index would pass
    // the filter.
    this.selectionHandler.select(selectedBmkSettingMo);

    createLayout(riskAmpereSettingsPanel);
  }

  private void createLayout(JComponent parentComponent) {

    JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);
    // Each combo change is mirrored into selectionHandler; choosing the empty entry clears the
    // index selection, so accept() then writes null.
    JMoComboBox indexCombo = factory.getSelectionComboBox(CompositeIndexType.INDEX_NAME, createIndexFilter(), true,
        new SelectionChange() {
          @Override
          public void selected(ManagedObject selectedMo) {
            if (selectedMo == null) {
              selectionHandler.clearSelection(CompositeIndexType.INSTANCE);
            }
            else {
              selectionHandler.select(selectedMo);
            }
          }
        });

    JPanel indexComboPanel = GUIGridPanelBuilder.init()
        .add(
            new JLabel(descriptionHandler.getName(RiskFundInFundReferenceSettingType.INDEX_ID)),
            new Insets(10, 5, 10, 5)).add(indexCombo, new Insets(10, 5, 10, 5)).getFilledPanel();
    indexComboPanel.setBorder(BorderFactory.createEtchedBorder());
    JComponentUtils.resizeComponent(indexComboPanel, new Dimension(300, 40));
    getMainContainer().add(indexComboPanel);
    indexCombo.setEnabled(true);
    btOk.setIcon(IconsResource.getImageIcon("button.ok.icon"));
    btCancel.setIcon(IconsResource.getImageIcon("cancelButton"));
    // pack() runs before setLocationRelativeTo so the dialog already has its final size when it is
    // positioned over the parent.
    pack();
    setResizable(false);
    setLocationRelativeTo(parentComponent);
  }

  private MoFilter createIndexFilter() {
    return new MoFilter() {
      @Override
      public boolean accept(ManagedObject indexMo) {
        // Definitions are read again on each call rather than cached, so the result follows the
        // current benchmark setting selection and moSet contents.
        MoList allBenchDefMosForSelectedBmk = moSet.getAll(BenchmarkDefinitionType.INSTANCE, createBenchDefinitionFilter());
        List<Integer> indexIds = MoUtils.getValues(allBenchDefMosForSelectedBmk, BenchmarkDefinitionType.ENTITY_ID);
        // A null candidate is accepted; otherwise the index passes only when its ID equals the
        // ENTITY_ID of one of the matching definitions.
        return indexMo == null || indexIds.contains(indexMo.get(CompositeIndexType.ID));
      }
    };
  }

  private MoFilter createBenchDefinitionFilter() {
    return new MoFilter() {
      @Override
      public boolean accept(ManagedObject bmkDefMo) {
        ManagedObject bmkSettingMo = selectionHandler.getLastSelectedMo(BmkSettingType.INSTANCE);
        if (bmkSettingMo == null) {
          return false;
        }
        // Only definitions whose entity type id equals 4 pass.
        if (!IntegerUtils.equals(Integer.valueOf(4), bmkDefMo.get(BenchmarkDefinitionType.ENTITY_TYPE_ID))) {
          return false;
        }

        if (!IntegerUtils.equals(bmkDefMo.get(BenchmarkDefinitionType.BENCHMARK_ID), bmkSettingMo
            .get(BmkSettingType.BENCH_ID))) {
          return false;
        }

        // Only the setting's begin date takes part in the match; its end date is never compared.
        Date settingDate = bmkSettingMo.get(BmkSettingType.BEGIN_DATE);
        Date bmkDefBeginDate = bmkDefMo.get(BenchmarkDefinitionType.BEGIN_DATE);
        Date bmkDefEndDate = bmkDefMo.get(BenchmarkDefinitionType.END_DATE);

        // dates are equal: accept mo
        if (DateUtils.equals(settingDate, bmkDefBeginDate)) {
          return true;
        }

        // Example: a definition running from day 1 to day 30 matches a setting beginning on day
        // 15, while a setting beginning on day 30 fails because the end is not strictly after it.
        // With no end date, any setting beginning after day 1 matches.
        if (bmkDefEndDate == null) {
          if (DateUtils.isBefore(bmkDefBeginDate, settingDate)) {
            return true;
          }
        }
        else {
          if (DateUtils.isBefore(bmkDefBeginDate, settingDate) && DateUtils.isAfter(bmkDefEndDate, settingDate)) {
            return true;
          }
        }

        if (DateUtils.isAfter(bmkDefBeginDate, settingDate)) {
          return false;
        }

        return false;

      }

    };
  }

  @Override
  public boolean isCancelled() {
    return true;
  }

  @Override
  protected boolean accept() {
    // Null when the empty entry was chosen or nothing was picked, in which case INDEX_ID is
    // cleared on every row.
    ManagedObject indexMo = selectionHandler.getLastSelectedMo(CompositeIndexType.INSTANCE);
    for (ManagedObject selectedSettingMo : selectedSettingMos) {
      moSet.update(selectedSettingMo.getKey(), RiskFundInFundReferenceSettingType.INDEX_ID,
          indexMo != null ? (Integer) indexMo.get(CompositeIndexType.ID) : null);
    }

    // Runs once after all rows are updated, so the panel shows the new index values.
    riskAmpereSettingsPanel.refresh();
    return true;
  }

}
