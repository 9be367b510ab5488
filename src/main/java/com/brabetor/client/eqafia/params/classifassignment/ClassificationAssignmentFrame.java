/*
 * Hosts a ClassificationAssignmentPanel in an internal frame where Apply is the only visible
 * confirm button, taking OK's icon, while OK and Close are hidden. The panel is loaded as soon as
 * the frame is built. Modification checks and commits are delegated to the panel.
 */
package com.brabetor.client.eqafia.params.classifassignment;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class ClassificationAssignmentFrame extends ATRInternalFrame{
  
	private final ClassificationAssignmentPanel classificationAssignmentPanel;


	public ClassificationAssignmentFrame(ManagedObject unitRightMo, ManagedObject screenCode){
        super(unitRightMo, screenCode);

        getBtApply().setVisible(true);
        getBtApply().setIcon(getBtOk().getIcon());
        getBtOk().setVisible(false);
        getBtClose().setVisible(false);
        
        setTitle(ATRResource.getString("segm-assign"));

        classificationAssignmentPanel = new ClassificationAssignmentPanel(moAccess, isRightReadOnly);
        classificationAssignmentPanel.reload();
        
        getContentPane().add(classificationAssignmentPanel, BorderLayout.CENTER);
        pack();
        // The minimum size of 750 by 600 is set after pack, and the preferred size is 800 by 600.
        setMinimumSize(new Dimension(750, 600));
        setPreferredSize(new Dimension(800,600));
    }

    @Override
    protected boolean isModified() {
    	return classificationAssignmentPanel.isModified();
    }

    @Override
    protected boolean commit() {
      return classificationAssignmentPanel.commit();
    }

}
