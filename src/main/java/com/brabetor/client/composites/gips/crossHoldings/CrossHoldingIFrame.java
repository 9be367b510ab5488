/*
 * Hosts a CrossHoldingsPanel in an internal frame and hands the change check, the commit and the
 * composite or firm queries to that panel. The constructor passes the rights objects to the
 * superclass first. Only then is the panel built, from the moAccess and isRightReadOnly fields the
 * frame uses. The default command bar is replaced by a purge button on the left and Apply and
 * Cancel on the right, with OK hidden. If a commit throws, the error is shown in a dialog and the
 * commit counts as failed.
 */
package com.brabetor.client.composites.gips.crossHoldings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;

import javax.swing.JPanel;

public class CrossHoldingIFrame extends ATRInternalFrame{
	
	private CrossHoldingsPanel panel;
	
	public CrossHoldingIFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
		super(unitRightMo, screenCodeMo);
		createPanel();
	}
	
	private void createPanel() {
		setTitle(ATRResource.getString("gips.crossHoldings"));
		this.getBtApply().setVisible(true);
		this.getBtOk().setVisible(false);
		panel = new CrossHoldingsPanel(moAccess, isRightReadOnly);
		getContentPane().add(panel, BorderLayout.CENTER);
		setFrameIcon(IconsResource.getImageIcon("gips.crossHolding"));
		
		// Emptied first so that only the purge, Apply and Cancel buttons added below make up the
		// command bar.
		pnCommand.removeAll();
		
	    JPanel pnValidateBtn=new JPanel();
	    pnValidateBtn.setLayout(new FlowLayout(FlowLayout.RIGHT));
	    pnValidateBtn.add(getBtApply());
	    pnValidateBtn.add(getBtCancel());
	    

	    JPanel pnPurge=new JPanel();
	    pnPurge.setLayout(new FlowLayout(FlowLayout.LEFT));
	    pnPurge.add(panel.createPurgeButton());

	    pnCommand.setLayout(new GridBagLayout());
	    
		// Horizontal weights 0.1 and 0.3 give a quarter of any extra width to the purge cell and
		// three quarters to the Apply and Cancel cell.
		pnCommand.add(pnPurge, new GridBagConstraints(0,0,1,1,0.1,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
		pnCommand.add(pnValidateBtn, new GridBagConstraints(1,0,1,1,0.3,1,GridBagConstraints.EAST,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));

		
		pack();
		// pack() sizes the frame to its content first. The 700x600 minimum then stops the frame
		// from being shrunk below that size.
		setMinimumSize(new Dimension(700,600));
		setPreferredSize(new Dimension(700,600));
	}
	
	@Override
	protected boolean isModified() {
		return panel.isModified();
	}
	
	@Override
	protected boolean commit() {
		// An exception is shown to the user and turned into false, so the caller sees a failed
		// commit instead of an error.
		try {
			return panel.commit();
		} catch (Exception ex) {
			ExceptionDialog.showException(ex);
			return false;
		}
	}

	
	public void showResultsFromComposite(Integer compositeId, Date beginDate, Date endDate) {
		panel.showResultsFromComposite(compositeId, beginDate, endDate);
	}
	
	public void showResultsFromFirm(Integer firmId, Date beginDate, Date endDate) {
		panel.showResultsFromFirm(firmId, beginDate, endDate);
	}
		
		

}
