package com.brabetor.client.datamgt.dates.adic;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.utils.recorder.CancelChangedRecorder;
import com.brabetor.client.utils.recorder.DataChangedRecorder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.menus.FrameBuilder;
import com.brabetor.gui.menus.SimpleContext;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;

/**
 * Frame permettant de gérer les contrôles multi-niveaux des portfolios
 *
 */
public class PortfolioMultiLevelControlsFrame extends ATRInternalFrame {

    /**
     * Le panel des contrôles multi-niveaux
     */
    private final PortfolioMultiLevelControlsPanel portfolioMultiLevelControlsPanel;

    /**
     * Le builder pour construire la frame
     */
    public static class Builder implements FrameBuilder {
        /**
         * The unit right and screen code are passed on; the context and the action listener are
         * not used.
         */
        public JInternalFrame create(ManagedObject unitRight, ManagedObject screenCode, FrameBuilder.Context context, ActionListener actionListener) {
            return new PortfolioMultiLevelControlsFrame(unitRight, screenCode);
        }

        public FrameBuilder.Context getContext() {
            return new SimpleContext(PortfolioMultiLevelControlsFrame.class.getName());
        }

        public void updatePreviouslyOpened(JInternalFrame frame) {
        }
    }

    /**
     * Initialisation du builder
     *
     * @return le builder
     */
    public static Builder init() {
        return new Builder();
    }

    /**
     * La constructeur de la frame
     * 
     * @param unitRightMo le droit unitaire
     * @param codeMo le screen code du panel
     */
    private PortfolioMultiLevelControlsFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        // On masque les boutons OK et Annuler
        getBtOk().setVisible(false);
        getBtCancel().setVisible(false);
        // On affiche le bouton appliquer
        getBtApply().setVisible(true);
        // Fermeture par le bouton de fermeture
        getBtClose().setVisible(true);
        // On supprime le listener déjà attaché par ATRInternalFrame
        getBtClose().removeActionListener(getBtClose().getActionListeners()[0]);
        getBtClose().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The replacement routes closing through close(), so unsaved changes are checked
                // before disposal.
                close();
            }
        });
        JTabbedPane panel = new JTabbedPane();
        setTitle(ATRResource.getString("ptf.multi.level.controls"));
        // The panel is read-only when the user's right for multi-level controls edition is
        // read-only.
        portfolioMultiLevelControlsPanel = new PortfolioMultiLevelControlsPanel(moAccess, moAccess.isRightReadOnly(TechUnitRightType.PORTFOLIO_MULTI_LEVEL_CONTROLS_EDITION), new PortfolioValidationStateStrategy(moAccess));
        panel.addTab(ATRResource.getString("gips.approval.date"), portfolioMultiLevelControlsPanel);
        getContentPane().add(panel, BorderLayout.CENTER);

        // Minimum and preferred sizes are both set to 1000 by 630 before pack(), so pack() keeps
        // that size.
        setMinimumSize(new Dimension(1000, 630));
        setPreferredSize(new Dimension(1000, 630));
        pack();
        setHelpIDProvider(portfolioMultiLevelControlsPanel.getHelpIDProvider());
    }

    /**
     * Vérifie si le panel contenu a été modifié
     * 
     * @return si le panel contenu a été modifié
     */
    protected boolean isModified() {
        return portfolioMultiLevelControlsPanel.isModified();
    }

    /**
     * Enregistrement du panel contenu
     * 
     * @return si l'enregistrement s'est bien déroulé
     */
    protected boolean commit() {
        return portfolioMultiLevelControlsPanel.commit();
    }

    /**
     * Ferme la frame après avoir demandé si l'on souhaitait enregistrer les modifications
     */
    void close() {
        DataChangedRecorder recorder = new CancelChangedRecorder();
        // When the recorder returns true, for example because the user cancels, the frame stays
        // open.
        if (recorder.record(this)) {
            return;
        }
        dispose();
    }
}
