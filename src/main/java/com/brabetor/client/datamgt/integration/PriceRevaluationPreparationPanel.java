/*
 * Lets the user pick a begin and an end date and launches the batch that prepares the price
 * recalculation. The constructor sets portfolio filtering on the given MoAccess and lays out the
 * two date combos. The hosting frame calls accept, which checks the dates and starts the batch,
 * while commit does nothing and returns false.
 */
package com.brabetor.client.datamgt.integration;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.DataMgtBatchWrapper;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Permet de définir deux dates et d'exécuter le batch préparatoire au calcul des prix.
 * 
 *
 */
@SuppressWarnings("serial")
public class PriceRevaluationPreparationPanel extends AbstractJMoPanel {
    
    /**
     * Supplies the locale of the date combos and the user id passed to the batch.
     */
    private final MoAccess moAccess;
    
    private GUIDateComboBox beginDateCombo;
    private GUIDateComboBox endDateCombo;
    
    public PriceRevaluationPreparationPanel(MoAccess moAccess){
        this.moAccess = moAccess;
        // Set on the received MoAccess before the layout is built.
        this.moAccess.useFiltering(PortfolioType.INSTANCE);
        createLayout();
    }
    
    public boolean accept() { 
        // The end date in this check comes from getSelectedEndDate, so an empty combo counts as
        // now; when DateUtils.compare returns a negative value a message is shown, focus moves to
        // the end date and nothing starts.
        if(DateUtils.compare(this.beginDateCombo.getDate(), getSelectedEndDate()) < 0){
            JOptionPane.showMessageDialog(this, ATRResource.getString("Message.InvalidBeginOrEndDate"));
            this.endDateCombo.requestFocus();
            return false;
        }
        
        try {
            // The batch receives both combo values as they stand, together with the user id; a
            // failure is shown in a dialog.
            DataMgtBatchWrapper.getInstance().launchPriceRevaluationPreparation(this.beginDateCombo.getDate(), 
                    this.endDateCombo.getDate(), this.moAccess.getUserId());
        } catch (Exception e) {
            ExceptionDialog.showException(e);
        }
        // Returns false after a launch and after a failure alike.
        return false;
    }    

    @Override
    protected void loadData() {
    }

    protected void createLayout() {
        setLayout(new BorderLayout());
        
                
        Locale locale = this.moAccess.getLocale();
        this.beginDateCombo = new GUIDateComboBox(locale);
        locale = this.moAccess.getLocale();
        this.endDateCombo = new GUIDateComboBox(locale);
                 
        // Component names take the same localized labels as the text shown beside each combo.
        this.beginDateCombo.setName(ATRResource.getString("Portfolio.from.date"));
        this.endDateCombo.setName(ATRResource.getString("Portfolio.to.date"));
        
        // One row of four cells, label then combo for the begin and end dates, none stretched; the
        // begin pair has five-pixel top and bottom insets, the end pair none.
        JPanel pnDate = new JPanel(new GridBagLayout());
        pnDate.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Date")));
        
        pnDate.add(new JLabel(ATRResource.getString("Portfolio.from.date")), new GridBagConstraints(
                0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
        pnDate.add(this.beginDateCombo, new GridBagConstraints(1, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0,
                0));
        pnDate.add(new JLabel(ATRResource.getString("Portfolio.to.date")),
                new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                        GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        pnDate.add(this.endDateCombo, new GridBagConstraints(3, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0,
                0));
       
        // Placed at NORTH so the date row keeps its preferred height.
        add(pnDate, BorderLayout.NORTH);
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
         return false;
    }
    
    private Date getSelectedEndDate(){
        // An empty end combo stands for the current moment.
        if(this.endDateCombo.getDate() == null ){
            return new Date();
        }else{
            return this.endDateCombo.getDate();
        }
    }
}
