/*
 * Supplies hyperlink behaviour for versioned portfolio fields on the strategy definition screen. A
 * field gets a link when GipsHistoricalDefinition marks it versioned, links are enabled only while
 * the version manager is on its final version, and the link colour shows whether the field already
 * has versions. Pressing a link opens a summary dialog holding a versions panel for the manager's
 * latest portfolio. If the dialog is dismissed without cancelling in an editable context, the
 * versions are saved into the shared MO set, the set is applied through MoAccess, the recompute
 * callback runs and the dialog is hidden. Free-typology links are not supported and throw.
 */
package com.brabetor.client.composites.gips.settings.strategy.utils;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.portfolio.versioning.FreeTypoVersionUtils;
import com.brabetor.client.datamgt.portfolio.versioning.PortfolioFieldVersionsPanel;
import com.brabetor.client.datamgt.portfolio.versioning.PortfolioSummaryDialog;
import com.brabetor.client.datamgt.portfolio.versioning.PortfolioVersionManager;
import com.brabetor.client.datamgt.portfolio.versioning.PortfolioVersionnableInfo;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.Callback;
import com.brabetor.gui.event.DialogDismissListener;
import com.brabetor.gui.mo.LabelHyperLinkFunctor;
import com.brabetor.metamodel.gips.GipsHistoricalDefinition;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TGipsHistoricCharacTypeType;

import java.awt.Color;
import java.awt.Component;

class StrategyDefinitionHyperLinkFunctor implements LabelHyperLinkFunctor {

  /**
   * Runs after changes are applied so the owner can recompute its version-dependent display.
   */
  private final Callback recomputeVersionCallback;
  private final MoPanelContext panelContext;
  private final PortfolioVersionManager ptfVersionManager;
  private final Component parent;

  StrategyDefinitionHyperLinkFunctor(Callback recomputeVersionCallback, MoPanelContext panelContext,
      PortfolioVersionManager ptfVersionManager, Component parent) {
    this.recomputeVersionCallback = recomputeVersionCallback;
    this.panelContext = panelContext;
    this.ptfVersionManager = ptfVersionManager;
    this.parent = parent;
  }

  @Override
  public boolean requiredHyperLink(Field field) {
    return GipsHistoricalDefinition.isVersioned(field);
  }

  @Override
  public boolean isEnabled() {
    return ptfVersionManager.isFinalVersion();
  }

  @Override
  public Color getForegroundColor(Field field) {
    // HISTORY_COLOR for a field that already has versions and VERSION_COLOR otherwise; both
    // constants come from LabelHyperLinkFunctor.
    return ptfVersionManager.hasVersion(field) ? HISTORY_COLOR : VERSION_COLOR;
  }

  @Override
  public String getTooltip(Field field) {
    return ATRResource.getString("portfolio.charac.versioned");
  }

  @Override
  public void processLinkPressed(Field ptfField) {
    editFieldVersions(ptfField);
  }

  @Override
  public void processFreeTypoLinkPressed(Field field, Integer typogenTypeId) {
    throw new UnsupportedOperationException();
  }

  private void editFieldVersions(Field field) {
    PortfolioFieldVersionsPanel versionsPanel = getFieldVersionsPanel(field);
    // The historical characteristic that matches the field supplies the id used to build the label
    // in the dialog title.
    Integer characId = GipsHistoricalDefinition.findHistoricalCharacMo(field)
        .get(TGipsHistoricCharacTypeType.ID);
    String characLabel = FreeTypoVersionUtils.getCharacteristicLabel(field, characId, null,
        panelContext.getDescriptionHandler(), panelContext.getMoSet());
    String title = ATRResource.getMessage("dialog.version.summary", characLabel);
    PortfolioSummaryDialog summaryDialog = new PortfolioSummaryDialog(parent, title,
        PortfolioSummaryDialog.DialogType.WITH_SAVE
    );

    // save action callback
    summaryDialog.addContent(versionsPanel);
    DialogDismissListener dialogDismissListener = evt -> {
      // In a read-only context, or when the dialog is cancelled, nothing is saved or applied.
      if (!(panelContext.isReadOnly() || evt.isCancelled())) {
        // Versions are written into the MO set before applyChanges persists that set, and the
        // callback runs only afterwards so it sees the applied data; changing this order would
        // apply or recompute stale values.
        versionsPanel.saveVersions();
        panelContext.getMoAccess().applyChanges(panelContext.getMoSet(), AuditCommentFunctor.DEFAULT,
            new ObjectType[0]);
        recomputeVersionCallback.run();
        summaryDialog.setVisible(false);
      }
    };
    summaryDialog.addDialogDismissListener(dialogDismissListener);
    summaryDialog.showSummaryDialog(800, 250);
  }

  private PortfolioFieldVersionsPanel getFieldVersionsPanel(Field field) {
    // The panel always edits the latest portfolio object from the version manager, not the current
    // selection.
    ManagedObject ptfMo = ptfVersionManager.getLatestPtfMo();
    Integer portfId = ptfMo.get(PortfolioType.ID);
    PortfolioVersionnableInfo versionnableInfo = new PortfolioVersionnableInfo(portfId, null, field,
        ptfMo);
    // Read-only is passed through so the panel matches the save guard in the dismiss listener.
    return new PortfolioFieldVersionsPanel(versionnableInfo,
        panelContext.getMoSet(),
        panelContext.getDescriptionHandler(), panelContext.isReadOnly()
    );
  }

}
