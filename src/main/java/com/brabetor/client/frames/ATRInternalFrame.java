/*
 * Base for internal frames that edit data behind a bottom bar of OK, Apply, Cancel, Close and Help
 * buttons. It reports its change state to the change recorders through the subclass hooks
 * isModified and commit. The two-argument constructor builds the bar, wires each button and sets
 * visibility from the read-only right. The screen-code constructor then sets the title and icon
 * and may overwrite that visibility with a fixed ButtonConfiguration. Cancel, OK and a window
 * close each run a recorder on this frame and dispose it only when record returns false, while
 * Close disposes at once.
 */
package com.brabetor.client.frames;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.BOneContext;
import com.brabetor.client.access.MoAccessFactory;
import com.brabetor.client.application.BOneType;
import com.brabetor.client.utils.recorder.CancelChangedRecorder;
import com.brabetor.client.utils.recorder.CommitChangedRecorder;
import com.brabetor.client.utils.recorder.DataChangedProvider;
import com.brabetor.client.utils.recorder.DataChangedRecorder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIInternalFrame;
import com.brabetor.gui.util.SystemPlatformUtil;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.lang.reflect.Method;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public abstract class ATRInternalFrame extends GUIInternalFrame implements DataChangedProvider {

    private static final Logger LOG = LogManager.getLogger(ATRInternalFrame.class);

    protected boolean isGipsAlone() {
        return BOneType.isGipsAlone();
    }
    protected abstract boolean isModified();
    protected abstract boolean commit();

    /**
     * These are fixed button sets applied after construction. Every value except DEFAULT first
     * hides Close, OK, Apply and Cancel, so the read-only visibility is discarded. DEFAULT keeps
     * it, and Apply then stays hidden because createLayout hides it and setReadOnly only enables
     * or disables it.
     */
    public enum ButtonConfiguration {
        ONLY_CLOSE,
        APPLY_CANCEL,
        DEFAULT,
        APPLY_CLOSE,
        SAVE_CANCEL
    }

    protected JPanel pnCommand = new JPanel();
    protected final FrameButton btOk = new FrameButton(ATRResource.getString("button.OK"), IconsResource.getImageIcon("button.ok.icon"));
    protected final FrameButton btApply = new FrameButton(ATRResource.getString("Apply"), IconsResource.getImageIcon("button.ok.icon"));
    protected final FrameButton btCancel = new FrameButton(ATRResource.getString("button.Cancel"), IconsResource.getImageIcon("cancelButton"));
    protected final FrameButton btClose = new FrameButton(ATRResource.getString("button.Close"), IconsResource.getImageIcon("cancelButton"));
    protected final FrameButton btHelp = new FrameButton(ATRResource.getString("Help"), IconsResource.getImageIcon("help.icon"));
    /**
     * Compared by reference against NO_HELP to decide whether Help is shown.
     */
    private HelpContextIDProvider helpIDProvider = HelpContextIDProvider.NO_HELP;

    /**
     * The DataChangedProvider methods only delegate to the subclass hooks isModified and commit.
     */
    @Override
    public boolean hasDataModified() {
        return isModified();
    }

    @Override
    public boolean commitChanges() {
        return commit();
    }

    /**
     * Runs the two-argument constructor first, so the button bar exists before the switch changes
     * it. The config's enum name is the resource key for both title and icon.
     */
    protected ATRInternalFrame(final ScreenCodeConfig codeConfig, final ButtonConfiguration buttonConfiguration,
                               final ManagedObject unitRightMo, ManagedObject codeMo) {
        this(unitRightMo, codeMo);
        setTitle(ATRResource.getString(codeConfig.name()));
        setFrameIcon(IconsResource.getImageIcon(codeConfig.name()));

        switch (buttonConfiguration) {
            case ONLY_CLOSE:
                hideButtons();
                btClose.setVisible(true);
                break;
            case APPLY_CANCEL:
                hideButtons();
                btApply.setVisible(true);
                btCancel.setVisible(true);
                break;
            // Close here disposes directly, without the cancel recorder that the Cancel button
            // runs.
            case APPLY_CLOSE:
                hideButtons();
                btApply.setVisible(true);
                btClose.setVisible(true);
                break;
            case SAVE_CANCEL:
                hideButtons();
                btApply.setVisible(true);
                // SAVE_CANCEL only relabels Apply; pressing it still runs apply and leaves the
                // frame open.
                btApply.setText(ATRResource.getString("Save"));
                btCancel.setVisible(true);
                break;
            case DEFAULT:
            default:
                break;
        }
    }

    protected ATRInternalFrame(ManagedObject unitRightMo) {
        this(unitRightMo, ScreenCodesType.UNDEFINED);
    }

    protected ATRInternalFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
        super("IFrame", screenCodeMo, unitRightMo);
        setMoAccess(unitRightMo, MoAccessFactory.create(getBOneContext(), this));

        createLayout();
        setButtonVisibility();

        // Routes a window close through cancel, so it takes the same recorder path as the Cancel
        // button.
        addInternalFrameListener(new CancelOnClosingListener());
    }

    /**
     * When the system property brabetor.gui.test is "yes" or "true" (any case), the test context is
     * loaded instead of the real one; any reflection failure yields null.
     */
    @Nullable
    public static BOneContext getBOneContext() {
        try {
            final String property = System.getProperty("brabetor.gui.test");
            final boolean surefire = "yes".equalsIgnoreCase(property) || "true".equalsIgnoreCase(property);
            if (surefire) {
                return tryToInstanciate("com.brabetor.client.access.DummyBOneContext");
            }
            return tryToInstanciate("com.brabetor.attrib.client.BOneContextImpl");
        } catch (final Exception e) {
            // any failure to obtain the context yields no context
            return null;
        }
    }

    /**
     * Loads the class by name and calls its public static no-argument getInstance. The cast is
     * unchecked, so a wrong type surfaces as a ClassCastException at the caller, inside
     * getBOneContext's try block, and becomes null there.
     */
    private static <T> T tryToInstanciate(final String className) throws Exception {
        final Class<?> aClass = Class.forName(className);
        final Method getInstance = aClass.getMethod("getInstance");
        return (T) getInstance.invoke(null);
    }

    /**
     * Only refreshes the flag from moAccess; the buttons do not follow until setReadOnly is called
     * again.
     */
    public void setIsRightReadOnly(ManagedObject unitRightMo) {
        isRightReadOnly = moAccess.isRightReadOnly(unitRightMo);
    }

    /**
     * When the cancel recorder's record returns true the frame stays open; otherwise it is
     * disposed.
     */
    private void cancel() {
        final DataChangedRecorder recorder = new CancelChangedRecorder();
        if (recorder.record(this)) {
            return;
        }
        dispose();
    }

    /**
     * Follows the same path as cancel but with the commit recorder, and any exception from
     * recording still disposes the frame.
     */
    private void valide() {
        try {
            final DataChangedRecorder recorder = new CommitChangedRecorder();
            if (recorder.record(this)) {
                return;
            }
            dispose();
        } catch (Exception ex) {
            dispose();
        }
    }

    /**
     * Commits through the recorder but never disposes. Its result is ignored and exceptions are
     * only logged at debug level.
     */
    private void apply() {
        try {
            final DataChangedRecorder recorder = new CommitChangedRecorder();
            recorder.record(this);
        } catch (Exception e) {
            LOG.debug("Unexpected ", e);
        }
    }

    /**
     * Does nothing when the provider gives an empty help ID for the current screen code. Otherwise
     * it opens serverURL + /brabetor-documentation/ + module + /index.htm?rhmapid= + ID; for
     * example, module M and ID 42 give .../brabetor-documentation/M/index.htm?rhmapid=42.
     */
    private void help() {
        String currentHelpID = helpIDProvider.getCurrentHelpID(getScreenCode());
        if (StringUtils.isNotEmpty(currentHelpID)) {
            final BOneContext bOneContext = getBOneContext();
            String serverUrl = bOneContext.getServerURL();
            SystemPlatformUtil.displayURL(serverUrl + "/brabetor-documentation/" + helpIDProvider.getModule() + "/index.htm?rhmapid="
                    + currentHelpID);
        }
    }

    /**
     * Buttons are right-aligned in the order Help, an 8-pixel gap, Apply, OK, Cancel, Close; Help
     * and Apply start hidden.
     */
    private void createLayout() {
        this.getContentPane().add(pnCommand, BorderLayout.SOUTH);

        pnCommand.setLayout(new FlowLayout(FlowLayout.RIGHT));
        pnCommand.add(btHelp, null);
        pnCommand.add(Box.createHorizontalStrut(8));

        btHelp.setVisible(false);

        pnCommand.add(btApply, null);
        btApply.setVisible(false);
        pnCommand.add(btOk, null);
        pnCommand.add(btCancel, null);
        pnCommand.add(btClose, null);

        btCancel.addActionListener(e -> cancel());

        btOk.addActionListener(e -> valide());

        btApply.addActionListener(e -> apply());

        btClose.addActionListener(e -> dispose());

        btHelp.addActionListener(e -> help());

        // Empties the content pane once the frame reports it is closed.
        this.addPropertyChangeListener(IS_CLOSED_PROPERTY, evt -> getContentPane().removeAll());
    }

    private void setButtonVisibility() {
        setReadOnly(isRightReadOnly);
    }

    /**
     * Read-only shows only Close and disables Apply, while editable shows OK and Cancel and hides
     * Close. Apply's visibility is left as it is.
     */
    protected void setReadOnly(boolean rightReadOnly) {
        btOk.setVisible(!rightReadOnly);
        btCancel.setVisible(!rightReadOnly);
        btClose.setVisible(rightReadOnly);
        btApply.setEnabled(!rightReadOnly);
    }

    private void hideButtons() {
        btClose.setVisible(false);
        btOk.setVisible(false);
        btApply.setVisible(false);
        btCancel.setVisible(false);
    }

    public FrameButton getBtOk() {
        return btOk;
    }

    public FrameButton getBtCancel() {
        return btCancel;
    }

    public FrameButton getBtApply() {
        return btApply;
    }

    public FrameButton getBtClose() {
        return btClose;
    }

    protected FrameButton getBtHelp() {
        return btHelp;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    public void setHelpIDProvider(HelpContextIDProvider helpIDProvider) {
        this.helpIDProvider = helpIDProvider;
        // Help is shown and enabled only for a provider other than the NO_HELP instance.
        btHelp.setVisible(helpIDProvider != HelpContextIDProvider.NO_HELP);
        btHelp.setEnabled(helpIDProvider != HelpContextIDProvider.NO_HELP);
    }

    /**
     * Only the closing callback acts; every other callback is empty.
     */
    private class CancelOnClosingListener implements InternalFrameListener {
        @Override
        public void internalFrameOpened(InternalFrameEvent e) {

        }

        @Override
        public void internalFrameClosing(InternalFrameEvent e) {
            cancel();
        }

        @Override
        public void internalFrameClosed(InternalFrameEvent e) {

        }

        @Override
        public void internalFrameIconified(InternalFrameEvent e) {

        }

        @Override
        public void internalFrameDeiconified(InternalFrameEvent e) {

        }

        @Override
        public void internalFrameActivated(InternalFrameEvent e) {

        }

        @Override
        public void internalFrameDeactivated(InternalFrameEvent e) {

        }
    }
}
