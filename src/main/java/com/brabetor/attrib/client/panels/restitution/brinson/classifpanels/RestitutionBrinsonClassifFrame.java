/*
 * Internal frame that shows a read-only Brinson classification panel for one equity result.
 * Callers either pass the result row and ready-built parameters, or pass ids. With ids, the frame
 * loads the result, the portfolio/benchmark links, the Brinson method option value and the
 * portfolio type in one batch, then builds the parameters from that set. Both paths end in
 * createPanel, which reads portfolio, configuration, calculation date and frequency from the
 * result row and docks the panel in the centre. There is nothing to save: OK is hidden and commit
 * returns false.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.classifpanels;

import com.brabetor.attrib.client.panels.restitution.brinson.AttributionParameters;
import com.brabetor.attrib.client.panels.restitution.brinson.AttributionParametersBuilder;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *
 * Frame de navigation classificée dans un tableau de restitution Brinson
 *
 */
public class RestitutionBrinsonClassifFrame extends ATRInternalFrame {

    public RestitutionBrinsonClassifFrame(ManagedObject equityResultMo, AttributionParameters attributionParameters, ManagedObject rightMo) {
        super(rightMo);
        createPanel(equityResultMo, attributionParameters);
    }

    /**
     * Loads everything by id before building the panel; the row fields are read through the
     * AttrResult attached to equityResultType.
     */
    public RestitutionBrinsonClassifFrame(Long resultKeyId, Integer segmentId, Integer thirdCurrencyId, Integer portfId, ObjectType equityResultType, ManagedObject rightMo) {
        super(rightMo);

        // Récupération des données  : result de calcul + lien portfolio / benchmark + methode brinson portfolio + type de portefeuille
        MoSet moSet = loadData(resultKeyId, portfId, equityResultType);

        List<ManagedObject> itemsResult = moSet.getAll(equityResultType);
        // When no result row matches resultKeyId, the constructor returns before createPanel, so
        // the frame gets no panel, icon, title or size.
        if (itemsResult.isEmpty()) {
            return;
        }
        // Only the first row of the result type is used.
        ManagedObject equityResultMo = itemsResult.get(0);

        // Construction paramètres
        AttrResult attrResult = equityResultType.getAdditionalData(AttrResult.ID);
        // The parameters are built from the whole MoSet, so loadData must fetch the link, option
        // value and portfolio rows as well as the result.
        AttributionParameters attributionParameters = AttributionParametersBuilder.initialiseForClassifPeriod(
                segmentId, thirdCurrencyId, equityResultMo, attrResult, moSet);

        createPanel(equityResultMo, attributionParameters);
    }

    private MoSet loadData(Long resultKeyId, Integer portfId, ObjectType equityResultType) {
        List<MoQuery> queries = new ArrayList<>();

        // The result row is selected by its single-column key built from resultKeyId.
        queries.add(moAccess.startQuery(equityResultType, Constraints.getConstraintFromKey(KeyBuilder.createSingle(equityResultType, resultKeyId))).selectAll());
        queries.add(moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId)).selectAll());
        // The first condition compares two columns, tying option values to the link's calc
        // setting. The other two keep only the Brinson method option for this portfolio.
        queries.add(moAccess.startQuery(CalcOptionValueType.INSTANCE,
                Constraints.and(new Constraint[]{
                        Constraints.equal(CalcOptionValueType.CALC_SETTING_ID, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID) ,
                        Constraints.equal(CalcOptionValueType.CALC_OPTION_CODE, CalcOptionType.BRINSON_METHOD.getColumnName()),
                        Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId)})).selectAll());
        // Only the portfolio type column is selected.
        queries.add(moAccess.startQuery(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, portfId)).select(PortfolioType.PORTFOLIO_TYPE));
        // All four queries run in one call, and their rows are merged into a single MoSet using
        // the client locale.
        return MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.runQueries(queries.toArray(new MoQuery[0]))).getMoSet();
    }

    private void createPanel(ManagedObject equityResultMo, AttributionParameters attributionParameters) {

        setFrameIcon(IconsResource.getImageIcon("action.restitution-action"));
        setTitle(ATRResource.getString("RestitutionIFrame.Title.Composition"));

        // The cancel button takes the close button's label and OK is hidden, since the frame only
        // displays results.
        btCancel.setText(getBtClose().getText());
        btOk.setVisible(false);

        // Contenu de la frame
        ObjectType objectType = equityResultMo.getObjectType();
        // The field mapping comes from the result row's own object type, not from a fixed class.
        final AttrResult attrResult = objectType.getAdditionalData(AttrResult.ID);

        // configId is null when the result type has no configuration field.
        Integer configId = getConfigId(equityResultMo, attrResult);
        Integer portfId = equityResultMo.get(attrResult.getPortfolioField());
        Date calculDate = equityResultMo.get(attrResult.getCalculDateField());
        Integer frequencyId = equityResultMo.get(attrResult.getFrequencyField());
        RestitutionBrinsonClassifPanel panel = new RestitutionBrinsonClassifPanel(portfId, configId, attributionParameters,
                calculDate, frequencyId, TechWrapper.getInstance(), moAccess);
        getContentPane().add(panel, BorderLayout.CENTER);

        // Sets a minimum of 600 by 300 and the shared maximum preferred size, then pack lays out
        // the frame with the panel.
        setMinimumSize(new Dimension(600, 300));
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
        setMaximizable(true);
        setResizable(true);
        pack();
    }

    private Integer getConfigId(ManagedObject equityResultMo, AttrResult attrResult) {
        // Checked first because some result types define no configuration field.
        if (attrResult.getConfigurationField() == null) {
            return null;
        }
        return equityResultMo.get(attrResult.getConfigurationField());
    }

    /**
     * Always false, so the frame never reports unsaved changes.
     */
    @Override
    protected boolean isModified() {
        return false;
    }

    @Override
    protected boolean commit() {
        return false;
    }
}
