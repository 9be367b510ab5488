/*
 * A panel that lays out a firm combo box, with optional buttons beside it: one opens the selected
 * firm and one opens its portfolio associations. It can be built around either a filterable combo,
 * handed to the superclass, or a plain selection combo, kept in its own field. getComboBox picks
 * whichever one was supplied. Both constructors store their flags and then call createLayout,
 * which reads them. Every button starts disabled and is tied to the firm selection through the
 * selection handler.
 */
package com.brabetor.client.components.firm;

import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.actions.firm.GipsFirmPortfolioAssociationOpenAction;
import com.brabetor.client.components.AbstractEntityPanel;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.gips.GipsFirmType;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JComponent;

public class GipsFirmPanel extends AbstractEntityPanel {

    private JMoComboBox firmSelectionCombo;
    private final MoSet moSet;
    private final boolean withShortcut;
    private final boolean withPortfolioAssociationShortcut;

    GipsFirmPanel(JMoFilterableCombo firmCombo, MoSet moSet, MoAccess moAccess,
            MoSelectionHandler selectionHandler, final boolean withShortcut,
            final boolean withPortfolioAssociation) {
        super(firmCombo, moAccess, selectionHandler);
        this.moSet = moSet;
        this.withShortcut = withShortcut;
        this.withPortfolioAssociationShortcut = withPortfolioAssociation;
        // Must stay after the field assignments, because createLayout reads withShortcut and
        // withPortfolioAssociationShortcut.
        createLayout();
    }

    /**
     * Passes null to the superclass, so getComboBox falls back to the field set on the next line.
     */
    GipsFirmPanel(JMoComboBox firmSelectionCombo, MoSet moSet, MoAccess moAccess,
            MoSelectionHandler selectionHandler, final boolean withShortcut,
            final boolean withPortfolioAssociationShortcut) {
        super(null, moAccess, selectionHandler);
        this.firmSelectionCombo = firmSelectionCombo;
        this.moSet = moSet;
        this.withShortcut = withShortcut;
        this.withPortfolioAssociationShortcut = withPortfolioAssociationShortcut;
        createLayout();
    }

    /**
     * Returns null when the panel was built around a filterable combo. Otherwise it names the
     * combo on each call.
     */
    public JMoComboBox getFirmSelectionCombo() {
        if (firmSelectionCombo != null) {
            firmSelectionCombo.setName("firmSelectionCombo");
        }
        return firmSelectionCombo;
    }

    @Override
    public void createLayout() {
        setLayout(new BorderLayout());

        // Java evaluates the arguments before the call, so both buttons are created every time;
        // addWithCondition only decides whether each one is added. Each component gets 5 pixels of
        // padding on its left and right.
        add(GUIGridPanelBuilder.init().add(getComboBox(), new Insets(0, 5, 0, 5))
                .addWithCondition(withShortcut, createViewFirmCharacteristicsButton(),
                        new Insets(0, 5, 0, 5))
                .addWithCondition(withPortfolioAssociationShortcut,
                        createPortfolioAssociationButton(), new Insets(0, 5, 0, 5)).insertGlue()
                .getFilledPanel(), BorderLayout.CENTER);

    }

    private JMoFrameButton createViewFirmCharacteristicsButton() {
        final JMoFrameButton viewFirmBtn = createViewFirmButton();
        viewFirmBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
        viewFirmBtn.setEnabled(false);
        // Replaces the "viewFirmButton" name given inside createViewFirmButton.
        viewFirmBtn.setName("viewFirmBtn");
        return viewFirmBtn;
    }

    public JMoFrameButton createViewFirmButton() {
        return createViewFirmButton(OpenFrameActionCreatorRepository.getOpenFrameAction(
                GipsFirmType.INSTANCE, selectionHandler, moAccess, moSet, getComboBox(),
                ActionPropertiesProvider.NULL));
    }

    private JMoFrameButton createViewFirmButton(final MoOpenFrameAction openFirmCharacAction) {
        openFirmCharacAction.setEnabled(false);
        // Blanking the action name and the button text leaves an icon-only button of fixed
        // preferred size.
        openFirmCharacAction.putValue(Action.NAME, "");
        final JMoFrameButton viewFirmButton = new JMoFrameButton(openFirmCharacAction,
                GipsFirmType.INSTANCE, selectionHandler);
        viewFirmButton.setText("");
        viewFirmButton.setName("viewFirmButton");
        return viewFirmButton;
    }

    private JMoFrameButton createPortfolioAssociationButton() {
        final JMoFrameButton viewFirmBtn = createViewPortfolioAssociationButton();
        viewFirmBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
        viewFirmBtn.setEnabled(false);
        // Replaces the "viewConfigBtn" name given in createViewPortfolioAssociationButton.
        viewFirmBtn.setName("viewFirmPortfolioAssociationBtn");
        return viewFirmBtn;
    }

    /**
     * <p>Returns the open associated config button.</p>
     * 
     * @return the open associated config button.
     */
    private JMoFrameButton createViewPortfolioAssociationButton() {
        final JMoFrameButton viewConfigBtn = new JMoFrameButton(
                new GipsFirmPortfolioAssociationOpenAction(selectionHandler,
                        moAccess.getDescriptionHandler(), moAccess), GipsFirmType.INSTANCE,
                this.selectionHandler);
        viewConfigBtn.setName("viewConfigBtn");
        viewConfigBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
        viewConfigBtn.setHideActionText(true);
        viewConfigBtn.setEnabled(false);
        return viewConfigBtn;
    }

    /**
     * Prefers the selection combo when one was given; otherwise returns the combo held by the
     * superclass.
     */
    private JComponent getComboBox() {
        if (null != firmSelectionCombo) {
            return firmSelectionCombo;
        } else {
            return combo;
        }
    }

}
