/*
 * Shows a generic editing frame for one object type. DynamicPanelBuilder builds the form at run
 * time from the type, optional per-type constraints, the user's access and the read-only flag. The
 * frame manager creates it through the annotated constructor, names it through getFrameName and
 * then calls selectEntity to point the panel at one record. Saving goes through the apply button,
 * and isModified and commit delegate to the panel; commit failures are shown in a dialog instead
 * of propagating.
 */
package com.brabetor.attrib.client.frames;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.FixableActionFrame;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.gui.mo.panel.DynamicPanelBuilder;
import com.brabetor.gui.mo.panel.JMoDefaultPanel;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.misc.ActorsType;
import com.brabetor.metamodel.misc.OtherActorsType;
import com.brabetor.metamodel.misc.PortfAgreementCountryType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

public class DynamicMoIFrame extends ATRInternalFrame implements FixableActionFrame {

    private final JMoDefaultPanel dynamicPanel;

    @FrameBuilder
    public DynamicMoIFrame(@FrameParameter("type") ObjectType objectType, @FrameParameter("unitRightMo") ManagedObject unitRightMo, @FrameParameter("screenCodeMo") ManagedObject codeMo) {
        // Frame-manager entry point that passes an empty constraint map, so the panel is built
        // without extra constraints.
        this(objectType, new HashMap<>(), unitRightMo, codeMo);
    }


    public DynamicMoIFrame(ObjectType objectType, Map<ObjectType, Constraint> constraintsByObjectType, ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        // The only visible buttons are Apply, relabelled as Save, and Cancel, relabelled with the
        // Close text; OK and Close are hidden.
        getBtApply().setVisible(true);
        getBtOk().setVisible(false);
        getBtClose().setVisible(false);
        getBtCancel().setVisible(true);
        getBtApply().setText(ATRResource.getString("button.Save"));
        getBtCancel().setText(getBtClose().getText());

        setTitle(moAccess.getDescriptionHandler().getName(objectType));

        // Read-only status is read from the inherited rights check at build time, so the panel's
        // editability is fixed once the frame exists.
        dynamicPanel = DynamicPanelBuilder.init(objectType, constraintsByObjectType, moAccess, isRightReadOnly(), BrabetorTypesRepository.get()).getPanel();
        getContentPane().add(dynamicPanel, BorderLayout.CENTER);
        setMinimumSize(new Dimension(800, 300));
        setPreferredSize(new Dimension(800, 400));
        pack();
    }

    @Override
    protected boolean isModified() {
        return dynamicPanel.isModified();
    }


    @Override
    protected boolean commit() {
        // Any exception from the panel's commit is shown to the user and turned into false, so
        // callers only ever see success or failure.
        try {
            return dynamicPanel.commit();
        } catch (Exception ex) {
            ExceptionDialog.showException(ex);
            return false;
        }
    }

    @FrameName
    public static String getFrameName(@FrameParameter("type") ObjectType objectType) {
        // Three types get fixed names, and every other type falls back to the class name, so all
        // of those share one frame name.
        if (ActorsType.INSTANCE.equals(objectType)) {
            return "ACTORS";
        } else if (OtherActorsType.INSTANCE.equals(objectType)) {
            return "OTHER_ACTORS";
        } else if (PortfAgreementCountryType.INSTANCE.equals(objectType)) {
            return "PORTF_AGREEMENT_COUNTRY";
        } else {
            return DynamicMoIFrame.class.getName();
        }
    }

    @FrameInit
    public void selectEntity(@FrameParameter("type") ObjectType objectType,
                             @FrameParameter("id") Integer id) {
        // The frame manager calls this after construction, passing the id of the record to
        // display.
        dynamicPanel.selectEntity(objectType, id);
    }
}
