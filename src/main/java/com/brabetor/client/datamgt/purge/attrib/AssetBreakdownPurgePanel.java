/*
 * Provides a purge screen that deletes asset breakdown data for a single portfolio over a date
 * range. The constructor builds a layout holding a portfolio combo and an end-date panel. loadData
 * fills moSet with portfolio configs, their localized rows and the portfolios offered for
 * selection. Selection checks reduce to checkPortfolio, and checkOther adds no condition.
 * launchPurge then reads the last selected portfolio and sends its id, the two dates and the user
 * id to PurgeBatchWrapper.
 */
package com.brabetor.client.datamgt.purge.attrib;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.datamgt.PurgeBatchWrapper;
import com.brabetor.client.datamgt.purge.AbstractPurgePanel;
import com.brabetor.client.datamgt.util.EntityValidator;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Asset breakdown purge by portfolio and date range only. Unlike the attribution panel it has no
 * config combo or elementary option.
 */
public class AssetBreakdownPurgePanel extends AbstractPurgePanel {

    /**
     * The superclass receives false and an access that applies read-only filtering to portfolios,
     * and createLayout runs only after that constructor returns.
     */
    public AssetBreakdownPurgePanel(MoAccess moAccess) {
        super(false, moAccess.useReadOnlyFiltering(PortfolioType.INSTANCE));
        createLayout();
    }

    @Override
    protected void launchPurge() throws Exception {
        // Reached only after checkPortfolio has passed, so a portfolio has been selected.
        ManagedObject portf = this.selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        // Only the portfolio id is sent to the batch wrapper, together with the begin and end
        // dates and the user id taken from moAccess.
        Integer portfId = portf.get(PortfolioType.ID);
        PurgeBatchWrapper.getInstance().launchPurgeAssetBreakdownOnPtf(portfId, getBeginDate(), getEndDate(),
                moAccess.getUserId());
    }

    @Override
    protected String getTitle() {
        // This title is also passed to the portfolio validator in checkPortfolio.
        return ATRResource.getString("asset.breakdown.confirm.dialog-title");
    }

    /**
     * Only the portfolio is validated, because nothing else can be selected on this panel.
     */
    @Override
    protected boolean checkAllEntitiesAreSelected() {
        return checkPortfolio();
    }

    /**
     * No extra condition applies to this panel, so this check always passes.
     */
    @Override
    protected boolean checkOther() {
        return true;
    }

    /**
     * Nests two grids, with the titled entity panel holding the portfolio combo placed above the
     * end-date panel. The outer panel sits in cell 0,0 with weights of 1.0, fill BOTH and 5-pixel
     * insets, so it stretches to the space available.
     */
    protected void createLayout() {
        JPanel entityPanel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(PortfolioType.INSTANCE),
                        PortfolioComboBoxBuilder.init(editorFactory)
                                .get(moAccess, selectionHandler)).getFilledPanel();

        entityPanel.setBorder(BorderFactory
                .createTitledBorder(ATRResource.getString("purge.entity")));

        JPanel mainPanel = GUIGridPanelBuilder.init().add(entityPanel).newRow()
                .add(createPerformanceEndDatePanel(false)).newRow().getFilledPanel();

        mainPanel.setBorder(BorderFactory.createTitledBorder(""));
        add(mainPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * All three queries run in one runQueries call and are merged into moSet using the access
     * locale. Config-language rows are kept only when their code matches that locale's language,
     * and portfolios carry just their code and name.
     */
    @Override
    protected void loadData() {
        // Configs are loaded even though this panel has no config combo. Portfolios are filtered
        // with the "without GIPS" constraint rather than the attribution one.
        this.moSet = MoSetBuilder
                .init(moAccess.getLocale())
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(TPortfConfigType.INSTANCE).selectAll(),
                        moAccess.startQuery(TPortfConfigLgType.INSTANCE,
                                Constraints.equal(TPortfConfigLgType.LANGUAGE_ISO_CODE,
                                        moAccess.getLocale().getLanguage())).selectAll(),
                        moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint())
                                .select(PortfolioType.CODE).select(PortfolioType.NAME)

                ))
                .getMoSet();
    }


    /**
     * Delegates to EntityValidator with the selection handler, this panel and the dialog title,
     * and returns its result unchanged.
     */
    private boolean checkPortfolio() {
        return EntityValidator.validatePortfolio(selectionHandler, this, getTitle());
    }
}
