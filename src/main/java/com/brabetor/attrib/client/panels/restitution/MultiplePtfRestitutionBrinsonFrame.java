/*
 * Shows the multi-portfolio Brinson restitution panel in an internal frame with a close button
 * underneath. The constructor builds a TypologiesManager on the inherited moAccess and hands it to
 * createLayout. createLayout fetches a RestitutionEquityService proxy, adds the panel to the
 * content pane without a constraint, and adds a right-anchored close button to the south. The
 * icon, title and sizes are set after that, then pack runs. The frame edits nothing, so isModified
 * and commit both report false.
 */
package com.brabetor.attrib.client.panels.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.typology.manager.TypologiesManager;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.interfaces.eqafia.ws.RestitutionEquityService;
import com.brabetor.resources.IconsResource;
import com.brabetor.wservices.ServiceProxyFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class MultiplePtfRestitutionBrinsonFrame extends ATRInternalFrame {
    public MultiplePtfRestitutionBrinsonFrame(final ManagedObject unitRightMo, final ManagedObject codeMo) {
        // The parent takes the code object first and the unit-right object second, the reverse of
        // this constructor's parameter order.
        super(codeMo, unitRightMo);
        // moAccess comes from the parent, so it can only be used after super has run.
        final TypologiesManager typologiesCache = new TypologiesManager(moAccess);
        createLayout(typologiesCache);
        setFrameIcon(IconsResource.getImageIcon("action.restitution-action-multi-ptf"));
        setTitle(ATRResource.getString("RestitutionMultiPtf.results"));
        setMinimumSize(new Dimension(700, 500));
        setPreferredSize(new Dimension(800, 600));
        pack();
    }


    protected boolean isModified() {
        return false;
    }


    protected boolean commit() {
        return false;
    }


    private void createLayout(final TypologiesManager typologiesCache) {
        final RestitutionEquityService restitutionEquityService = ServiceProxyFactory.getProxyInstance(RestitutionEquityService.class);
        final MultiplePtfRestitutionBrinsonPanel multiplePtfRestitutionBrinsonPanel
                = new MultiplePtfRestitutionBrinsonPanel(moAccess, typologiesCache, restitutionEquityService);
        setResizable(true);
        setMaximizable(true);
        setIconifiable(true);
        setClosable(true);

        getContentPane().add(multiplePtfRestitutionBrinsonPanel);
        getContentPane().add(GUIGridPanelBuilder.initAnchorRight().add(createCloseButton()).getFilledPanel(), BorderLayout.SOUTH);
    }


    /**
     * Create the close button.
     */
    private JButton createCloseButton() {
        final JButton buttonClose =
                new JButton(ATRResource.getString("MultiplePtfRestitutionFrame.btClose"),
                        IconsResource.getImageIcon("cancelButton"));
        buttonClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Releases the frame and its panel; nothing is saved, in line with commit
                // returning false.
                dispose();
            }
        });
        return buttonClose;
    }
}
