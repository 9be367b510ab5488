/*
 * Sets up the fixed-income attribution purge form, adding a method combo to the portfolio and
 * configuration choices of the base panel. A purge may go ahead only once all three are chosen.
 * The chosen method code goes through a visitor to get a result object type. That type's name is
 * passed to the batch purge with the portfolio, configuration, date range, user and whether only
 * elementary results are purged.
 */
package com.brabetor.client.datamgt.purge.attrib;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.PurgeBatchWrapper;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.GUIComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.typology.internaltypology.FIAMethodVisitor;
import com.brabetor.metamodel.typology.internaltypology.TFactorBasedOptionType;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class FIAPurgePanel extends AbstractAttributionPurgePanel {

    /**
     * Each row pairs a method code with its display label, and the labels are read from resources
     * once, when the class loads.
     */
    private static final Object[][] FIA_METHODS = {
            { TFactorBasedOptionType.MO_SUCCESSIVE_PRICING.getCode(), ATRResource.getString("successivePricing.shortName") },
            { TFactorBasedOptionType.MO_KRD_ANALYSIS.getCode(), ATRResource.getString("krd.shortName") },
            { TFactorBasedOptionType.MO_DAM.getCode(), ATRResource.getString("dam.shortName") } };

    /**
     * Assigned only in createMethodCombo, so checkMethodIsSelected and getResultTypeName need the
     * method panel to have been built first.
     */
    private GUIComboBox fiaMethodCombo;

    public FIAPurgePanel(final MoAccess moAccess) {
        super(moAccess, true);
    }

    @Override
    protected void purgeResults(final boolean onlyElementaryResults) throws Exception {
        PurgeBatchWrapper.getInstance().launchPurge(getPortfolioId(), getConfigId(), getBeginDate(), getEndDate(),
                getResultTypeName(), onlyElementaryResults, moAccess.getUserId());
    }

    @Override
    protected boolean checkAllEntitiesAreSelected() {
        // The checks run left to right and stop at the first false, so the method is checked only
        // after the portfolio and its configuration pass.
        return checkPortfolio() && checkPortfolioConfig() && checkMethodIsSelected();
    }

    private boolean checkMethodIsSelected() {
        final String method = (String) fiaMethodCombo.getSelectedKey();
        // With no method chosen, getResultTypeName would hand a null code to the visitor, so the
        // purge is stopped here with an info message instead.
        if (method == null) {
            MessageDialog.showMessageDialog(this, Message.info("msg.fixedIncome.noMethod"));
            return false;
        }
        return true;
    }

    @Override
    protected boolean checkOther() {
        return true;
    }

    @Override
    protected String getTitle() {
        return ATRResource.getString("fia.purge.title");
    }

    @Override
    protected void createMethodPanel(final GUIGridPanelBuilder builder) {
        final JLabel methodLabel = new JLabel(ATRResource.getString("Method"));
        methodLabel.setName("methodLabel");
        builder.newRow().add(methodLabel).add(createMethodCombo(), 3);
    }

    private String getResultTypeName() {
        final String method = (String) fiaMethodCombo.getSelectedKey();
        final FIAMethodVisitor visitor = new FIAMethodVisitor();
        // visit fills the visitor with the object type bound to the chosen code, and that type's
        // name tells the batch which results to delete.
        TFactorBasedOptionType.visit(method, visitor);
        return visitor.getObjectType().getName();
    }

    private JComponent createMethodCombo() {
        fiaMethodCombo = new GUIComboBox();
        fiaMethodCombo.setDataModel(FIA_METHODS);
        // Widened to 800 by 20 so the method labels fit in the combo, which spans three grid
        // columns next to its label.
        JComponentUtils.resizeComponent(fiaMethodCombo, new Dimension(800, 20));
        fiaMethodCombo.setName("methodCombo");
        return fiaMethodCombo;
    }

}
