/*
 * Shows the typology editor as an internal frame for the DA01 screen code, with Apply and Close
 * buttons, and places a single TypologyPanel in its centre. Checking for changes and committing
 * are both passed to that panel, and any exception thrown by commit is shown in a dialog and
 * turned into a false result. The @FrameInit method receives the "type" and "typoId" frame
 * parameters and forwards them to the panel, which opens the matching entry.
 */
package com.brabetor.client.datamgt.typology;

import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.FixableActionFrame;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class TypologyIFrame extends ATRInternalFrame implements FixableActionFrame {
    /**
     * Field initialisers run after the superclass constructor returns, so the inherited moAccess
     * and isRightReadOnly already hold the values set by super(...) when they are read here.
     */
    private final TypologyPanel typologyPanel = new TypologyPanel(moAccess, new MoSelectionHandler(), isRightReadOnly);

    @FrameBuilder
    public TypologyIFrame() {
        // The no-argument builder takes the unit right and screen code objects from DA01 itself.
        this(ScreenCodeConfig.DA01.getUnitRightType(), ScreenCodeConfig.DA01.getScreenCodeType());
    }

    public TypologyIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(ScreenCodeConfig.DA01, ATRInternalFrame.ButtonConfiguration.APPLY_CLOSE, unitRightMo, codeMo);
        getContentPane().add(typologyPanel, BorderLayout.CENTER);
        pack();
        Dimension dimension = new Dimension(1040, 630);
        setMinimumSize(dimension);
        setPreferredSize(dimension);
    }

    @FrameName
    public static String getFrameName() {
        return "TYPOLOGIES";
    }

    @Override
    protected boolean isModified() {
        return typologyPanel.isModified();
    }

    @Override
    protected boolean commit() {
        // Any exception from the panel is caught here and reported, and the caller then sees
        // false, meaning nothing was committed.
        try {
            return typologyPanel.commit();
        } catch (Exception ex) {
            ExceptionDialog.showException(ex);
            return false;
        }
    }

    @FrameInit
    public void selectEntity(@FrameParameter("type") ObjectType objectType, @FrameParameter("typoId") Integer id) {
        typologyPanel.selectEntity(objectType, id);
    }
}
