/*
 * Shows, in a non-modal dialog, the statistics parameters behind the selected total return
 * setting. The action stays disabled until the selection handler reports a single non-null
 * setting, and a multiple selection disables it. When run, it builds an InformationPanel, which
 * follows the setting to its portfolio share class and queries the calculation option values of
 * the portfolio's default calculation setting. The panel then resets the shared MoSet with those
 * values and renders them as an HTML summary in a read-only editor pane. The MoSet and MoAccess
 * given to the action are passed to each panel for link resolution, lookups and the query.
 */
package com.brabetor.client.totalreturn.externalperf.settings.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.format.PercentFormat;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.internaltypology.TLogarithmicReturnSerieType;
import com.brabetor.metamodel.typology.internaltypology.TPopulationSerieType;
import com.brabetor.metamodel.typology.internaltypology.TStatisticsExcessReturnGeometricType;
import com.brabetor.metamodel.typology.internaltypology.TVarConfidenceLevelType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 *
 * Used to describe information about the analysis done (parameters).
 */

public class ViewInfoAction extends CustomAbstractAction {

  /**
   * Source of the last selected total return setting; it also notifies the action when the
   * selection changes.
   */
  private final MoSelectionHandler selectionHandler;
  /**
   * Shared object set handed to each panel, which resolves links in it and resets its calculation
   * option values, so the set's content changes each time the action runs.
   */
  private final MoSet moSet;
  /**
   * Gives the panel its description handler and runs the calculation option query.
   */
  private final MoAccess moAccess;
  /**
   * Owner component used to position the dialog.
   */
  private final JComponent parent;

  /**
   * Instantiates a new view info action.
   * 
   * @param parent
   *        the parent
   * @param moSet
   *        associated managed object set
   * @param selectionHandler
   *        associated selection handler
   * @param moAccess
   *        MoAccess used
   */
  public ViewInfoAction(final JComponent parent, final MoSet moSet, final MoSelectionHandler selectionHandler,
      final MoAccess moAccess) {
    putValue("SmallIcon", IconsResource.getImageIcon("help.icon"));
    final String name = ATRResource.getString("Restitution.Informations");
    putValue(NAME, name);
    putValue(SHORT_DESCRIPTION, name + "...");
    putValue(LONG_DESCRIPTION, name + "...");

    // Disabled until the listener below sees a non-null setting selected.
    this.setEnabled(false);
    this.selectionHandler = selectionHandler;
    this.moSet = moSet;
    this.moAccess = moAccess;
    this.parent = parent;

    // Enablement follows the selection of total return settings only.
    this.selectionHandler.addListener(TotalReturnSettingType.INSTANCE, new MoSelectionListener() {

      public void moSelected(final ManagedObject mo) {
        ViewInfoAction.this.setEnabled(mo != null);
      }

      // Selecting several settings disables the action, since the panel describes only one
      // setting.
      public void mosSelected(final ManagedObject[] mos) {
        ViewInfoAction.this.setEnabled(false);
      }
    });
  }

  @SuppressWarnings("boxing")
  public void actionPerformed() {
    // The enablement rule above only turns the action on after a non-null single selection.
    final ManagedObject settingMo = this.selectionHandler.getLastSelectedMo(TotalReturnSettingType.INSTANCE);

    // The panel builds its whole HTML content in its constructor, so the summary reflects the data
    // when the action runs and is not refreshed afterwards.
    final InformationPanel informationPanel = new InformationPanel(settingMo, moSet, moAccess);

    final JOptionPane optionPane = new JOptionPane(informationPanel, JOptionPane.PLAIN_MESSAGE,
        JOptionPane.DEFAULT_OPTION);
    final JDialog dialog = optionPane.createDialog(this.parent, ATRResource.getString("Restitution.Informations"));

    // Non-modal, so the rest of the window stays usable; disposing on close releases each dialog,
    // since a new one is created on every invocation.
    dialog.setModal(false);
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dialog.setResizable(true);
    dialog.setVisible(true);
    // The same 340 by 360 size is set as size, preferred and minimum size; pack then sizes the
    // dialog to its preferred size, so it ends at 340 by 360 and cannot be shrunk below it.
    final Dimension dimension = new Dimension(340, 360);
    dialog.setSize(dimension);
    dialog.setPreferredSize(dimension);
    dialog.setMinimumSize(dimension);

    dialog.pack();
  }

  // ----------------------------------------------------------------//
  // INNER CLASS DEFINITIONS
  // ----------------------------------------------------------------//

  /**
   * Informations panel.
   */
  private static class InformationPanel extends JPanel {

    /**
     * Read-only HTML view whose text is replaced in one step with the built summary.
     */
    private final JEditorPane informationPane;

    private final MoSet moSet;
    private final MoAccess moAccess;
    /**
     * Supplies localized attribute names and value renderings for the risk free rate and MAR
     * lines.
     */
    private final MoDescriptionHandler descriptionHandler;

    /**
     * Instantiates a new informations panel.
     * 
     * @param settingMo
     *        the setting mo
     * @param moSet
     *        the mo set
     * @param moAccess
     *        the mo access
     */
    private InformationPanel(final ManagedObject settingMo, final MoSet moSet, final MoAccess moAccess) {
      super(new BorderLayout());
      this.moSet = moSet;
      this.moAccess = moAccess;
      this.descriptionHandler = moAccess.getDescriptionHandler();

      /* MANAGE INFORMATION ZONE */
      this.informationPane = new JEditorPane("text/html", "<html><body></body></html>");
      this.informationPane.setEditable(false);
      this.informationPane.setName("informationPane");
      final JScrollPane scrollPaneAudit = new JScrollPane();
      scrollPaneAudit.setViewportView(this.informationPane);
      add(scrollPaneAudit, BorderLayout.CENTER);

      // Filled once at construction; the empty HTML body set above is what stays shown if no share
      // class is found.
      updateInformationsPanel(settingMo);
    }

    /**
     * Update informations panel.
     * 
     * @param settingMo
     *        the setting mo
     */
    @SuppressWarnings("boxing")
    private void updateInformationsPanel(final ManagedObject settingMo) {
      // Only settings whose entity type id is 11 are handled; any other value raises
      // InvalidCodeException naming the value found.
      if (11 != settingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID)) {
        final String msg = "Wrong entity type on setting : " + settingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID);
        throw new InvalidCodeException(msg);
      }

      // The setting's ENTITY_ID is followed as a link to a portfolio share class in the shared
      // set; when nothing is found the method stops and the pane keeps its empty body.
      final ManagedObject portfShareMo = MoLinkUtils.findTargetMo(settingMo, TotalReturnSettingType.ENTITY_ID,
          PortfolioShareClassType.INSTANCE, this.moSet);
      if (portfShareMo == null) {
        return;
      }
      final Integer portfId = portfShareMo.get(PortfolioShareClassType.PORTF_ID);

      // Options are loaded for the share class's portfolio, not for the share class itself, and
      // are handed to the set with reset before the lookups below.
      final List<ManagedObject> calcOptionValueMos = getCalcOptionValueMos(portfId);
      this.moSet.reset(new ObjectType[] {CalcOptionValueType.INSTANCE}, calcOptionValueMos);

      // Each flag is true only when the stored option value equals the id of the one typology
      // entry named here; a missing option or any other value gives false, so the bucket shows its
      // second label.
      final boolean logarithmicReturn = TLogarithmicReturnSerieType.MO_LOGARITHMIC.getId().equals(
          CalcOptionType.getOptionValue(CalcOptionType.STATISTICS_LOGARITHMIC_RETURN_SERIE, calcOptionValueMos));
      final boolean populationSerie = TPopulationSerieType.MO_POPULATION_SERIE.getId().equals(
          CalcOptionType.getOptionValue(CalcOptionType.STATISTICS_POPULATION_SERIE, calcOptionValueMos));
      final boolean excessReturnGeometric = TStatisticsExcessReturnGeometricType.MO_GEOMETRIC.getId().equals(
          CalcOptionType.getOptionValue(CalcOptionType.STATISTICS_EXCESS_RETURN_GEOMETRIC, calcOptionValueMos));

      // The stored confidence level option is an Integer that the typology converts into the
      // Double shown as a percentage.
      final Double varConfidenceLevel = TVarConfidenceLevelType.getVarConfidenceLevel((Integer) CalcOptionType
          .getOptionValue(CalcOptionType.STATISTICS_VAR_CONFIDENCE_LEVEL, calcOptionValueMos));

      final Integer varHorizon = (Integer) CalcOptionType.getOptionValue(CalcOptionType.STATISTICS_VAR_HORIZON,
          calcOptionValueMos);

      // The share class's own risk free rate link takes precedence.
      ManagedObject riskFreeRateMo = MoLinkUtils.findTargetMo(portfShareMo, PortfolioShareClassType.RISK_FREE_RATE_ID,
          this.moSet);
      // Fall back to the risk free rate of the calculation options
      if (riskFreeRateMo == null) {
        final Integer riskFreeId = (Integer) CalcOptionType.getOptionValue(CalcOptionType.STATISTICS_RISK_FREE_RATE,
            calcOptionValueMos);
        // The option value is used as the key of a composite index; if that also finds nothing,
        // the risk free rate line is omitted.
        riskFreeRateMo = this.moSet.findMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE, riskFreeId));
      }

      // At most one decimal and none required, so whole percentages print without a decimal; this
      // applies to the VaR confidence level, because the same format is switched to two decimals
      // for the MAR level further down.
      final PercentFormat percentFormat = new PercentFormat();
      percentFormat.setMinimumFractionDigits(0);
      percentFormat.setMaximumFractionDigits(1);

      /* display information */
      final StringBuffer buffer = new StringBuffer("<html><body  bgcolor='#FFFFFF'>");

      // Sections are written in a fixed order: return series, parametric VaR with confidence level
      // and horizon in periods, formula basis, ratio formula version, risk free rate, then MAR.
      addBucket(buffer, logarithmicReturn, ATRResource.getString("performance.serie"),
          ATRResource.getString("logarithmic.performance"), ATRResource.getString("arithmetic.performance"));

      buffer.append("<b>").append(ATRResource.getString("parametric.var")).append(
          ATRResource.getString("separator.html")).append("</b>").append("<ul>");

      buffer.append("<li><b>").append(ATRResource.getString("confidence.level")).append(
          ATRResource.getString("separator.html")).append("</b> ").append(percentFormat.format(varConfidenceLevel))
          .append("</li>");
      buffer.append("<li><b>").append(ATRResource.getString("time.horizon")).append(" ").append(
          ATRResource.getString("nb.period")).append(ATRResource.getString("separator.html")).append("</b> ").append(
          varHorizon).append("</li></ul><br></br>");

      addBucket(buffer, populationSerie, ATRResource.getString("formula.based.on"), ATRResource
          .getString("population.serie"), ATRResource.getString("sample.serie"));

      addBucket(buffer, excessReturnGeometric, ATRResource.getString("ratio.formula.version"), ATRResource
          .getString("geometric.excess.return"), ATRResource.getString("arithmetic.excess.return"));

      if (riskFreeRateMo != null) {
        buffer.append("<b>")
            .append(this.descriptionHandler.getName(CalcOptionType.STATISTICS_RISK_FREE_RATE)).append(
                ATRResource.getString("separator.html")).append("</b> ").append(
                riskFreeRateMo.get(CompositeIndexType.INDEX_NAME)).append("<br></br><br></br>");
      }

      // The portfolio is looked up in the shared set by the same id used for the option query.
      final ManagedObject portfolioMo = this.moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
      final Integer marReferenceType = portfolioMo.get(PortfolioType.MAR_REFERENCE_TYPE);
      // The reference type label is written whatever its value.
      buffer.append("<b>").append(this.descriptionHandler.getName(PortfolioType.MAR_REFERENCE_TYPE)).append(
          ATRResource.getString("separator.html")).append("</b> ").append(
          this.descriptionHandler.getStringifier(PortfolioType.MAR_REFERENCE_TYPE).toString(portfolioMo, this.moSet))
          .append("<br></br>");
      // Only reference type 2 adds a level line; the share class's MAR level overrides the
      // portfolio's annual MAR, and if both are null no level is printed.
      if (IntegerUtils.equals(Integer.valueOf(2), marReferenceType)) {
        Double marlevel = portfShareMo.get(PortfolioShareClassType.MAR_LEVEL);
        if (marlevel == null) {
          marlevel = portfolioMo.get(PortfolioType.ANNUAL_MAR);
        }
        if (marlevel != null) {
          // Exactly two decimals for the MAR level; this runs after the confidence level has
          // already been formatted with the one-decimal setting.
          percentFormat.setMinimumFractionDigits(2);
          percentFormat.setMaximumFractionDigits(2);
          buffer.append("<b>").append(this.descriptionHandler.getName(PortfolioType.ANNUAL_MAR)).append(
              ATRResource.getString("separator.html")).append("</b> ").append(percentFormat.format(marlevel));
        }
      }
      buffer.append("<br></br><br></br>");

      buffer.append("</body></html>");
      // Replaces the whole document at once with the built string.
      this.informationPane.setText(buffer.toString());
    }

    /**
     * Appends a group name followed by one of two labels.
     * 
     * @param buffer
     *        the buffer
     * @param booleanValue
     *        the boolean value
     * @param groupName
     *        the group name
     * @param trueLabel
     *        the true label
     * @param falseLabel
     *        the false label
     */
    private void addBucket(StringBuffer buffer, boolean booleanValue, String groupName, String trueLabel,
        String falseLabel) {
      // Writes the bold group name and separator, then one of the two labels, then two line
      // breaks; for example, a true logarithmic flag gives the performance series heading followed
      // by the logarithmic label.
      buffer.append("<b>").append(groupName).append(ATRResource.getString("separator.html")).append("</b> ");
      if (booleanValue) {
        buffer.append(trueLabel);
      } else {
        buffer.append(falseLabel);
      }
      buffer.append("<br></br><br></br>");
    }

    /**
     * Runs one query for the option values whose calculation setting is linked to the given
     * portfolio by a link row flagged as default, chaining option value to setting to link row.
     */
    private List<ManagedObject> getCalcOptionValueMos(Integer portfId) {
      return moAccess.runQueries(new MoQuery[] {moAccess.startQuery(CalcOptionValueType.INSTANCE,
          Constraints.and(new Constraint[] {
              Constraints.equal(CalcOptionValueType.CALC_SETTING_ID, CalcSettingType.ID),
              Constraints.equal(CalcSettingType.ID, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
              Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId),
              Constraints.equal(ATTRLinkAttrPtfBenchType.IS_DEFAULT, Boolean.TRUE)})).selectAll()});
    }
  }

}
