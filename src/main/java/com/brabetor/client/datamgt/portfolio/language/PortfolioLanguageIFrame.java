/*
 * Internal frame that hosts a PortfolioLanguagePanel in one of two modes, composite or standard.
 * The mode given to the constructor picks the unit right, the screen code and the title, and
 * Builder uses it to name the frame's context. Saving goes through the Apply button, and
 * isModified and commit are passed on to the panel. The FrameInit method forwards a portfolio id
 * for the panel's first selection.
 */
package com.brabetor.client.datamgt.portfolio.language;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.menus.SimpleContext;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;

public class PortfolioLanguageIFrame extends ATRInternalFrame {

    private final PortfolioLanguagePanel portfolioLanguagePanel;

    @FrameBuilder
    public PortfolioLanguageIFrame(@FrameParameter(value = "isComposite") boolean isComposite) {
        // Right and screen code come from static helpers because they are needed as constructor
        // arguments before the instance exists.
        super(getUnitRight(isComposite), getScreenCodes(isComposite));
        // Only Apply is shown, and it carries the icon of the hidden OK button.
        getBtApply().setVisible(true);
        getBtOk().setVisible(false);
        getBtApply().setIcon(getBtOk().getIcon());

        this.setTitle(getFrameTitle(isComposite));
        this.setFrameIcon(IconsResource.getImageIcon("language"));

        // A new selection handler for each frame keeps this frame's selections apart from other
        // handlers; moAccess and isRightReadOnly come from the superclass.
        portfolioLanguagePanel = new PortfolioLanguagePanel(moAccess, new MoSelectionHandler(), isComposite, isRightReadOnly);
        getContentPane().add(portfolioLanguagePanel, BorderLayout.CENTER);

        setMinimumSize(new Dimension(500, 300));
        setPreferredSize(new Dimension(700, 400));
        pack();
    }

    private String getFrameTitle(boolean composite) {
        if (composite) {
            return ATRResource.getString("gips.composite.language");
        }
        return ATRResource.getString("portf.language");
    }

    private static String getFrameName(boolean isComposite) {
        // Appends the mode to the class name, so composite and standard frames get distinct
        // context names.
        return PortfolioLanguageIFrame.class.getName() + (isComposite ? "COMPOSITE" : "STANDARD");
    }

    @FrameInit
    public void initialiseSelection(@FrameParameter(value = "portfId") Integer portfId) {
        portfolioLanguagePanel.initialiseSelection(portfId);
    }

    protected boolean isModified() {
        return portfolioLanguagePanel.isModified();
    }

    /**
     * Any exception from the panel's commit is shown in a dialog and reported as a failed commit
     * by returning false.
     */
    protected boolean commit() {
        try {
            return portfolioLanguagePanel.commit();
        } catch (Exception ex) {
            ExceptionDialog.showException(ex);
        }
        return false;
    }

    private static ManagedObject getScreenCodes(boolean isComposite) {
        return isComposite ? ScreenCodesType.COMPOSITE_LANGUAGE : ScreenCodesType.PORTFOLIO_LANGUAGES;
    }

    private static ManagedObject getUnitRight(boolean isComposite) {
        return isComposite ? TechUnitRightType.GIPS_COMPOSITE_LANGUAGE : TechUnitRightType.PORTFOLIO_LANG;
    }

    public static class Builder implements com.brabetor.gui.menus.FrameBuilder {

        private final boolean isComposite;

        public static Builder createComposite() {
            return new Builder(true);
        }

        public static Builder createStandard() {
            return new Builder(false);
        }

        private Builder(boolean isComposite) {
            this.isComposite = isComposite;
        }

        /**
         * Ignores the given unit right, screen code, context and listener; the frame derives its
         * own from the mode.
         */
        public JInternalFrame create(ManagedObject unitRight, ManagedObject screenCode,
                                     com.brabetor.gui.menus.FrameBuilder.Context context, ActionListener actionListener) throws Exception {
            return new PortfolioLanguageIFrame(isComposite);
        }

        public com.brabetor.gui.menus.FrameBuilder.Context getContext() {
            return new SimpleContext(getFrameName(isComposite));
        }

        /**
         * Does nothing to an already opened frame.
         */
        public void updatePreviouslyOpened(JInternalFrame frame) {
        }
    }
}
