package com.brabetor.client.frames;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.BOneContext;
import com.brabetor.client.access.MoAccessFactory;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIInternalFrame;
import com.brabetor.gui.util.SystemPlatformUtil;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Base class for all Internal frames offering and executing a task
 * given by the user or the system (GIPS)
 *
 */
public abstract class LaunchInternalFrame extends GUIInternalFrame {

    /**
     * the execute button
     */
    private JButton btnExecute;

    /**
     * the close button
     */
    private JButton btnClose;

    /**
     * the command panel
     */
    private JPanel pnCommand;

    /**
     * Help stays hidden until setHelpIDProvider gets a provider other than NO_HELP.
     */
    protected final FrameButton btHelp = new FrameButton(ATRResource.getString("Help"), IconsResource.getImageIcon("help.icon"));
    protected HelpContextIDProvider helpIDProvider = HelpContextIDProvider.NO_HELP;
    /**
     * Field initialisers run before the constructor body, so the context is ready for setMoAccess;
     * it may be null.
     */
    private final BOneContext bOneContext = ATRInternalFrame.getBOneContext();

    /**
     * Constructor
     *
     * @param unitRightMo The MO of the unit right
     * @param codeMo      The MO of the screen code
     */
    protected LaunchInternalFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        this(unitRightMo, codeMo, null);
    }

    /**
     * Constructor
     *
     * @param unitRightMo    The MO of the unit right
     * @param codeMo         The MO of the screen code
     * @param purgeUnitRight The MO of the purge unit right, or null for no purge button
     */
    protected LaunchInternalFrame(ManagedObject unitRightMo, ManagedObject codeMo, ManagedObject purgeUnitRight) {
        // Layout must exist before setReadOnly touches the buttons.
        super("IFrame", codeMo, unitRightMo);
        setMoAccess(unitRightMo, MoAccessFactory.create(bOneContext, this));

        createLayout(purgeUnitRight);
        addListeners();
        setReadOnly(isRightReadOnly);
    }

    /**
     * the method executed when the execute button is pressed
     */
    protected abstract boolean execute();

    /**
     * attach listeners to components
     */
    private void addListeners() {
        // close the frame
        btnClose.addActionListener(e -> dispose());

        // start the task
        btnExecute.addActionListener(e -> execute());

        // open the help frame
        btHelp.addActionListener(e -> help());
    }

    /**
     * creates the layout of this frame
     */
    private void createLayout(ManagedObject purgeUnitRight) {
        // Buttons are created here rather than at declaration, so they stay null until the
        // constructor has run createLayout.
        btnExecute = new JButton(
                ATRResource.getString("button.Execute"),
                IconsResource.getImageIcon("execute-icon-btn"));

        btnClose = new JButton(
                ATRResource.getString("button.Close"),
                IconsResource.getImageIcon("cancelButton"));

        pnCommand = new JPanel();

        getContentPane().add(pnCommand, BorderLayout.SOUTH);

        // Without a purge right every button sits right-aligned; with one, Purge sits on the left
        // in its own cell and the other buttons on the right.
        if (purgeUnitRight == null) {
            pnCommand.setLayout(new FlowLayout(FlowLayout.RIGHT));
            addRightCommand(pnCommand);
        } else {
            final JPanel pnValidateBtn = new JPanel();
            pnValidateBtn.setLayout(new FlowLayout(FlowLayout.RIGHT));
            addRightCommand(pnValidateBtn);

            final JPanel pnPurge = new JPanel();
            pnPurge.setLayout(new FlowLayout(FlowLayout.LEFT));
            pnPurge.add(createPurgeButton(purgeUnitRight));

            pnCommand.setLayout(new GridBagLayout());
            // Weights 0.1 and 0.3 give the right cell three times the spare width of the purge
            // cell.
            final double doublePositiveWeightX = 0.1;
            pnCommand.add(pnPurge, new GridBagConstraints(0, 0, 1, 1, doublePositiveWeightX, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0),
                    0, 0
            ));
            pnCommand.add(pnValidateBtn, new GridBagConstraints(1, 0, 1, 1, 0.3, 1.0,
                    GridBagConstraints.EAST, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0),
                    0, 0
            ));
        }
    }

    /**
     * Also used for the sub-panel, so Help, Execute and Close keep the same order in both layouts.
     */
    private void addRightCommand(JPanel pnCommand) {
        pnCommand.add(btHelp);
        btHelp.setVisible(false);

        pnCommand.add(btnExecute, null);
        pnCommand.add(btnClose, null);
    }

    /**
     * Does nothing without a help ID; the context is not null-checked here.
     */
    void help() {
        String currentHelpID = helpIDProvider.getCurrentHelpID(getScreenCode());
        if (StringUtils.isNotEmpty(currentHelpID)) {
            String serverUrl = bOneContext.getServerURL();
            SystemPlatformUtil.displayURL(serverUrl + "/brabetor-documentation/" + helpIDProvider.getModule() + "/index.htm?rhmapid="
                    + currentHelpID);
        }
    }

    public void setHelpIDProvider(HelpContextIDProvider helpIDProvider) {
        this.helpIDProvider = helpIDProvider;
        btHelp.setVisible(helpIDProvider != HelpContextIDProvider.NO_HELP);
        btHelp.setEnabled(helpIDProvider != HelpContextIDProvider.NO_HELP);
    }

    protected JPanel getPnCommand() {
        return pnCommand;
    }

    /**
     * @return the close button
     */
    protected JButton getBtnClose() {
        return btnClose;
    }

    /**
     * @return the execute button
     */
    protected JButton getBtnExecute() {
        return btnExecute;
    }

    /**
     * sets the frame to readonly.
     *
     * @param rightReadOnly the ReadOnly-state of the frame
     */
    protected void setReadOnly(boolean rightReadOnly) {
        // Read-only hides Execute; Close stays shown to close the frame, and Help is left unchanged.
        btnExecute.setVisible(!rightReadOnly);
        btnClose.setVisible(true);
    }

    private JButton createPurgeButton(ManagedObject purgeUnitRight) {
        final JButton btResultsPurge = new JButton(
                ATRResource.getStringWithEllipse("Purge"),
                IconsResource.getImageIcon("purge"));
        btResultsPurge.addActionListener(e -> purge());
        // Purge is enabled only when the purge unit right is accessible.
        btResultsPurge.setEnabled(moAccess.isAccessible(purgeUnitRight));
        return btResultsPurge;
    }

    /**
     * Does nothing by default; subclasses override it to act on the Purge button.
     */
    protected void purge() {
        // Implemented on demand
    }

}
