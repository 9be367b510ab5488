/*
 * Internal frame for building classifications, hosting a ClassificationMainMoPanel that does the
 * actual work. The constructor rebuilds the command bar as check-structure, save and cancel
 * buttons, builds the panel with the read-only flag, and sizes the frame. Modification checks,
 * commit, structure checks and initial selection of a classification and group are all delegated
 * to the panel. On dispose the panel is cleaned and a null stringifier is registered for
 * UdGroupAssocTypoDescrType.
 */
package com.brabetor.client.classification;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.ClassificationMainMoPanel;
import com.brabetor.client.classification.mo.model.UdGroupAssocTypoDescrType;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.utils.icons.ClassificationIconCache;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JButton;

public class ClassificationMoIFrame extends ATRInternalFrame {
    private final ClassificationMainMoPanel panel;

    /**
     * The no-argument constructor used by the frame builder supplies the classification unit right
     * and screen code.
     */
    @FrameBuilder
    public ClassificationMoIFrame() {
        this(TechUnitRightType.CLASSIFICATION, ScreenCodesType.CLASSIFICATION_CONTRUCTION);
    }

    public ClassificationMoIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);

        // APPLY is used as SAVE always Available
        pnCommand.removeAll();
        // removeAll empties the command bar first, so only these three buttons appear, in the
        // order check, save, cancel.
        getBtApply().setText(ATRResource.getString("Save"));
        pnCommand.add(createCheckStructureButton(createCheckStructureAction()));
        pnCommand.add(getBtApply());
        pnCommand.add(getBtCancel());

        // Save and cancel are shown regardless of rights; only the check button depends on
        // isRightReadOnly.
        getBtCancel().setVisible(true);
        getBtApply().setVisible(true);

        // initialize frame
        setTitle(ATRResource.getString("Classification.filterAxis"));
        setFrameIcon(IconsResource.getImageIcon("Classification"));

        panel = new ClassificationMainMoPanel(moAccess, isRightReadOnly);
        getContentPane().add(panel, BorderLayout.CENTER);

        // set dimension
        setMinimumSize(new Dimension(800, 500));
        // pack sizes the frame to the maximal preferred size, and it can never be shrunk below 800
        // x 500.
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
        pack();
    }

    @Override
    public void dispose() {
        // The panel is cleaned only after the frame itself is disposed.
        super.dispose();
        panel.clean();
        TypeStringifiers.registerStringifier(UdGroupAssocTypoDescrType.INSTANCE, null);
    }

    private Action createCheckStructureAction() {
        return new CheckStructureAction();
    }

    @Override
    protected boolean isModified() {
        return panel.isModified();
    }

    @Override
    protected boolean commit() {
        // Any exception during commit is shown in a dialog and reported as false, so the caller
        // treats the save as not done.
        try {
            return panel.commit();
        } catch (Exception ex) {
            ExceptionDialog.showException(ex);
        }
        return false;
    }

    private JButton createCheckStructureButton(Action checkStructureAction) {
        JButton btCheckStructure = new JButton();
        btCheckStructure.setAction(checkStructureAction);
        btCheckStructure.setIcon(ClassificationIconCache.ICON_CHECK);
        // Read-only users do not get the structure check.
        btCheckStructure.setVisible(!isRightReadOnly);
        return btCheckStructure;
    }

    /**
     * Frame init parameters "classificationId" and "groupId" are forwarded so the panel opens on
     * that classification and group.
     */
    @FrameInit
    public void selectGroup(@FrameParameter("classificationId") Integer classifId,
        @FrameParameter("groupId") Integer udGroupId) {
        panel.selectClassification(classifId, udGroupId);
    }

    /**
     * One resource string is used as the label and as both the short and long description.
     */
    private class CheckStructureAction extends CustomAbstractAction {
        private CheckStructureAction() {
            super();
            String name = ATRResource.getString("btn.Save.Check");
            putValue(Action.NAME, name);
            putValue(Action.SHORT_DESCRIPTION, name);
            putValue(Action.LONG_DESCRIPTION, name);
        }

        @Override
        public void actionPerformed() {
            panel.checkStructure();
        }
    }
}
