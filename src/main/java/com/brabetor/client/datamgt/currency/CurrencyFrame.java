/*
 * Internal frame that hosts a CurrencyPanel. It rebuilds the inherited command bar, with a
 * calculator button on the left and Save and Cancel on the right. isModified, commit and the
 * frame-init selectCurrency all pass straight to the panel. The @FrameBuilder constructor and the
 * @FrameInit method are the entry points used by the frame-manager annotations.
 */
package com.brabetor.client.datamgt.currency;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.currency.bydate.CalculatorPanel;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CurrencyFrame extends ATRInternalFrame {

    private final CurrencyPanel currencyPanel;

    @FrameBuilder
    public CurrencyFrame() {
        // Uses the currency unit right and the currency-rates screen code.
        this(TechUnitRightType.CURRENCY, ScreenCodesType.DATA_CURRENCY_RATES);
    }
    
    
    public CurrencyFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
    	// Must run first: the superclass supplies pnCommand, the apply and cancel buttons,
    	// moAccess and isRightReadOnly, which are used below.
    	super(unitRightMo, codeMo);
        
        // On vide les boutons déjà ajoutés
        pnCommand.removeAll();

        // On renomme le bouton de validation en "Sauvegarder"
        getBtApply().setText(ATRResource.getString("Save"));
        
        //Création du panel et bouton calculateur
        JPanel pnCalculator = new JPanel();
        pnCalculator.setLayout(new FlowLayout(FlowLayout.LEFT));
        pnCalculator.add(createCalculatorButton());
        
        // Création d'un nouveau panel regroupant les boutons "Sauvegarder" et "Annuler"
        JPanel pnButtons = new JPanel();
        pnButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
        pnButtons.add(getBtApply());
        pnButtons.add(getBtCancel());

        // On les ajoute dans le panel de commande
        pnCommand.setLayout(new GridBagLayout());
        // The calculator cell takes weight 0.1 against 0.3 for the buttons cell, so most extra
        // width goes to the buttons, which stay right-aligned by their FlowLayout. Only the
        // buttons cell stretches vertically.
        pnCommand.add(pnCalculator, new GridBagConstraints(0, 0, 1, 1, 0.1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        pnCommand.add(pnButtons, new GridBagConstraints(1, 0, 1, 1, 0.3, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        getBtCancel().setVisible(true);
        getBtApply().setVisible(true);

        setTitle(ATRResource.getString("menu.Currency"));
        setFrameIcon(IconsResource.getImageIcon("item.devise"));
        // The panel reads the inherited moAccess and read-only flag. It is built after the command
        // bar is set up, and the delegating methods below rely on it being set.
        currencyPanel = new CurrencyPanel(moAccess, isRightReadOnly);
        getContentPane().add(currencyPanel, BorderLayout.CENTER);
        setFrameIcon(IconsResource.getImageIcon("item.devise"));
        // The same size is set as minimum and preferred, so pack opens the frame at 800 by 600.
        setMinimumSize(new Dimension(800, 600));
        setPreferredSize(new Dimension(800, 600));
        pack();
    }
  
    public boolean isModified()
    {
        return currencyPanel.isModified();
    }

    public boolean commit()
    {
        return currencyPanel.commit();
    }

	/**
	 * Takes the currencyMo, fromDate and toDate frame parameters and passes them to the panel's
	 * by-currency tab.
	 */
	@FrameInit
	public void selectCurrency(@FrameParameter("currencyMo") ManagedObject currencyMo, @FrameParameter("fromDate") Date fromDate,@FrameParameter("toDate") Date toDate) {
		currencyPanel.selectCurrency(currencyMo, fromDate, toDate);
	}
    
    /**
     * Creates the button linked to the calculator
	 * @return button 
     */
    private JButton createCalculatorButton() {
		
    	JButton calculatorButton    = new JButton (ATRResource.getString("currency.calculator") +"...", IconsResource.getImageIcon("Icon.PerfInterne"));
		calculatorButton.setSize(new Dimension(20, 20));
		// Each click builds a new CalculatorPanel in a non-modal dialog. The empty options array
		// keeps JOptionPane from adding its own buttons, DISPOSE_ON_CLOSE frees the dialog on
		// close, and several calculators can be open at once.
		calculatorButton.addActionListener(e -> {
			final CalculatorPanel calculatorPanel = new CalculatorPanel(moAccess);
			final JOptionPane optionPane           = new JOptionPane(calculatorPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, new Object[0]);
			final JDialog dialog                   = optionPane.createDialog(this, ATRResource.getString("currency.calculator"));
			dialog.setModal(false);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.pack();
			dialog.setVisible(true);
		});
		return calculatorButton;
	}
}
