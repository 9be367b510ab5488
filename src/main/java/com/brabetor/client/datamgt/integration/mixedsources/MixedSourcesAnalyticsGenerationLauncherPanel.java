/*
 * Validates the user's parameter choices and hands a mixed-source analytics generation request to
 * the batch wrapper. The panel owns a standalone (non-workflow) parameter panel built from the
 * access object's locale and description handler. commit() reads dates and flags from that panel,
 * rejects bad input with an error dialog, converts the chosen indicator kinds to integer ids, and
 * launches the batch with the user id. The panel holds no editable state of its own, so loading
 * does nothing and it never reports itself as modified.
 */
package com.brabetor.client.datamgt.integration.mixedsources;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.DataMgtBatchWrapper;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;

import org.apache.commons.lang.ArrayUtils;

public class MixedSourcesAnalyticsGenerationLauncherPanel extends AbstractJMoPanel {

    private final MoAccess moAccess;
    private MixedSourcesAnalyticsGenerationParameterPanel parameterPanel;

    public MixedSourcesAnalyticsGenerationLauncherPanel(MoAccess moAccess) {
        this.moAccess = moAccess;
        createLayout();
    }

    protected void createLayout() {
        // The two-argument constructor used here gives the standalone mode: all four indicator
        // boxes start ticked, single date is chosen, and the date combos are shown.
        parameterPanel = new MixedSourcesAnalyticsGenerationParameterPanel(moAccess.getLocale(), moAccess.getDescriptionHandler());
        setBorder(BorderFactory.createTitledBorder(ATRResource.getString("MixedSourcesAnalyticsGeneration")));
        setLayout(new BorderLayout());
        add(parameterPanel, BorderLayout.CENTER);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
        try {
            Date beginDate = parameterPanel.getBeginDate();
            Date endDate = parameterPanel.getEndDate();
            // At least one of the four indicator kinds must be ticked; if all four are cleared,
            // the request is refused before the dates are looked at.
            if (!parameterPanel.isIndicatorSelected() && !parameterPanel.isKeyRateSelected() && !parameterPanel.isQuoteSelected()
                    && !parameterPanel.isUserDefinedIndicatorSelected()) {
                MessageDialog.showMessageDialog(this,
                        Message.error(ATRResource.getString("Message.UnselectedIndicator")));
                return false;
            } else if (beginDate == null) {
                MessageDialog.showMessageDialog(this, Message.error(ATRResource.getString("Message.UnknownBeginDate")));
                return false;
            } else if (endDate == null) {
                MessageDialog.showMessageDialog(this, Message.error(ATRResource.getString("Message.UnknownEndDate")));
                return false;
            } else if (DateUtils.isAfter(beginDate, endDate)) {
                MessageDialog.showMessageDialog(this, ATRResource.getString("EndDateBeforeBeginDate"));
                return false;
            }

            // entity type ids of the selected indicator kinds
            Set<Integer> selectedIndicatorEntityTypeIds = new HashSet<>();
            // Each ticked box adds one fixed id; with all four ticked the set holds four ids, and
            // with only the quote box ticked it holds just one.
            if (parameterPanel.isUserDefinedIndicatorSelected()) {
                selectedIndicatorEntityTypeIds.add(68);
            }

            if (parameterPanel.isQuoteSelected()) {
                selectedIndicatorEntityTypeIds.add(34);
            }

            if (parameterPanel.isKeyRateSelected()) {
                selectedIndicatorEntityTypeIds.add(38);
            }

            if (parameterPanel.isIndicatorSelected()) {
                selectedIndicatorEntityTypeIds.add(35);
            }

            // launch process
            DataMgtBatchWrapper.getInstance().launchMixedSourcesAnalyticsGeneration(moAccess.getUserId(), beginDate, endDate,
                    ArrayUtils.toPrimitive(selectedIndicatorEntityTypeIds.toArray(new Integer[] {})));

            return true;
        } catch (Exception e) {
            ExceptionDialog.showExceptionDialog(this,e);
            return false;
        }
    }
}
