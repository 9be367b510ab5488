/*
 * Shows the matrix management panel in an internal frame, with Apply visible, OK hidden and Cancel
 * relabelled as Close. The panel gets the frame's access object and read-only flag. isModified and
 * commit both forward to the panel.
 */
package com.brabetor.client.risk.exante.matrix.management;

import java.awt.BorderLayout;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;

public class RiskExAnteMatrixManagementFrame extends ATRInternalFrame
{
	private final MatrixManagementPanel panel;
	
	public RiskExAnteMatrixManagementFrame(final ManagedObject unitRightMo,
			final ManagedObject codeMo)
	{
		super(unitRightMo, codeMo);
		
		// Cancel takes the Close button's label, and OK is hidden, so changes are saved only
		// through Apply.
		this.btCancel.setText(getBtClose().getText());
		this.btOk.setVisible(false);
		this.btApply.setVisible(true);
		
		// moAccess and isRightReadOnly come from the superclass.
		panel = new MatrixManagementPanel(moAccess, isRightReadOnly());
							
		getContentPane().add(panel, BorderLayout.CENTER);
				
		setTitle(ATRResource.getString("riskExAnte.Matrix"));
		
		setPreferredSize(JComponentUtils.MAX_DIMENSION);
		setPreferredSize(JComponentUtils.MAX_DIMENSION);
		setMinimumSize(JComponentUtils.MAX_DIMENSION);
		
		setMaximizable(true);
		setResizable(true);
		
		pack();
	}
	
	@Override
	protected boolean isModified() {
		return panel.isModified();
	}
	
	@Override
	protected boolean commit()
	{
		return panel.commit();
	}
}
