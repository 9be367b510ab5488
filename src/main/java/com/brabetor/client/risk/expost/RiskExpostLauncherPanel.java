/*
 * Form panel for an ex-post risk launch. It loads portfolios, portfolio lots and frequency
 * typologies into one MoSet, then builds a portfolio selection panel and a date selection panel on
 * that set. The package-private getters expose their values to RiskExpostLauncherIFrame. The
 * constructor order matters: filtering is set on moAccess before loadData queries, and moSet must
 * be loaded before the stringifier and both sub-panels are created from it.
 */
package com.brabetor.client.risk.expost;

import com.brabetor.client.risk.RiskDateSelectionPanel;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.awt.BorderLayout;
import java.util.Date;

public class RiskExpostLauncherPanel extends AbstractJMoPanel {

    private RiskExPostPortfolioSelectionPanel portfolioSelectionPanel;
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    /**
     * Not final because loadData assigns it after construction has begun.
     */
    private MoSet moSet;
    private RiskDateSelectionPanel dateSelectionPanel;
    private final MessageParamStringifier paramStringifier;

    public RiskExpostLauncherPanel(final MoAccess moAccess, final MoSelectionHandler selectionHandler) {
        this.moAccess = moAccess;
        this.moAccess.useFiltering(PortfolioType.INSTANCE);
        this.selectionHandler = selectionHandler;
        // Read-only filtering is also applied to portfolios only.
        this.moAccess.useReadOnlyFiltering(new ObjectType[]{PortfolioType.INSTANCE});

        loadData();

		paramStringifier = ClientSideMessageParamStringifier.get(moSet, moAccess.getDescriptionHandler(),
				BrabetorObjectTypeProvider.get(), moAccess.getLocale());

        createLayout();
    }

    @Override
    protected void loadData() {
        MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale());
        // All four queries go through one runQueries call. Portfolios are restricted by the
        // constraint from getAttribWithoutGipsConstraint, while lots and frequencies are loaded in
        // full.
        moSetBuilder.addAll(moAccess.runQueries(new MoQuery[]{
                moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAttribWithoutGipsConstraint()).selectAll(),
                moAccess.startQuery(PortfolioLotType.INSTANCE).selectAll(),
                moAccess.startQuery(TFrequencyType.INSTANCE).selectAll(),
                moAccess.startQuery(TFrequencyLgType.INSTANCE).selectAll()}));
        this.moSet = moSetBuilder.getMoSet();
    }

    int getEntityId() {
        return portfolioSelectionPanel.getEntityId();
    }

    int getEntityTypeId() {
        return portfolioSelectionPanel.getEntityTypeId();
    }

    int getSelectedFrequencyStepId() {
        return dateSelectionPanel.getCalculationFrequencyStepId();
    }

    int getSelectedCalculPeriodId() {
        return dateSelectionPanel.getPeriodId();
    }

    /**
     * The end date is the date panel's calculation date.
     */
    Date getEndDate() {
        return dateSelectionPanel.getCalculDate();
    }

    /**
     * The start date is the date panel's begin date.
     */
    Date getStartDate() {
        return dateSelectionPanel.getBeginDate();
    }

    MessageParamStringifier getParamStringifier() {
    	return paramStringifier;
    }

    protected void createLayout() {
        setLayout (new BorderLayout());
        // The date panel receives the same moSet and selection handler as the portfolio panel,
        // plus the value 28.
        dateSelectionPanel = new RiskDateSelectionPanel(moAccess, selectionHandler, moSet, Integer.valueOf(28));
        portfolioSelectionPanel = new RiskExPostPortfolioSelectionPanel(moAccess, selectionHandler, moSet);
        add(GUIGridPanelBuilder.init()
                .add(portfolioSelectionPanel).newRow()
                .add(dateSelectionPanel).getFilledPanel(), BorderLayout.CENTER);
    }

    public boolean isModified() {
        return false;
    }

    /**
     * Returns false, unlike the restitution frame's commit, which returns true.
     */
    public boolean commit() {
        return false;
    }



    /**
     * The frame reads DAYS_NUMBER from this object to compare the step with the date span.
     */
    public ManagedObject getSelectedStep() {
        return dateSelectionPanel.getSelectedStepMo();
    }

}
