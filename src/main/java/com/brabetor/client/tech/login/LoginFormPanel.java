/*
 * Lays out the login fields in a grid and checks them before handing them on: user, password, an
 * optional client name, and optional new-password and confirm fields for a password change.
 * allowPasswordChanges must run before the change fields can be used, because it both shows the
 * toggle button and creates the strength meter that the new-password listener reads. Two caret
 * listeners keep the OK state in step. Editing the new password rates it, clears the confirmation
 * and disables OK, and only a non-empty matching confirmation enables OK again. validateForm
 * passes the values to the OkCancelButtonsFunctor, which must be set first.
 */
package com.brabetor.client.tech.login;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.tech.login.BoneLoginPanel.ActionButtonFunctor;
import com.brabetor.client.tech.login.BoneLoginPanel.ErrorCallBack;
import com.brabetor.client.tech.login.BoneLoginPanel.OkCancelButtonsFunctor;
import com.brabetor.core.multitenant.ClientId;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.password.PasswordStrengthMeter;
import com.brabetor.core.util.password.PasswordStrengthMeter.VerboseFunctor;
import com.brabetor.framework.baas.PasswordStrength;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/* package */
  class LoginFormPanel extends JPanel {

    /**
     * Both indicator icons share these two images; the confirm icon switches between them as the
     * match changes.
     */
    private static final ImageIcon ICON_OK = IconsResource.getImageIcon("button.ok.icon");
    private static final ImageIcon ICON_KO = IconsResource.getImageIcon("error.icon16");
    private final JLabel pwdStrengthIcon = new JLabel(ICON_OK);
    private final JLabel pwdConfirmIcon = new JLabel(ICON_KO);
    /**
     * A text field used only as a colored bar: its size is pinned to 50 by 6 and its background
     * shows the strength score.
     */
    private final JTextField pwdStrengthGauge = new JTextField();
    /**
     * Callback to the owning panel's OK button; the change-password toggle and both caret
     * listeners use it to enable or disable OK.
     */
    private final ActionButtonFunctor actionButtonFunctor;
    private final ErrorCallBack errorCallBack;
    private final JButton changePasswordBtn = new JButton(IconsResource.getImageIcon("button-edit"));

    private final JLabel userLabel = new JLabel(ATRResource.getString("LoginPanel.lbUser"));
    private final JLabel pwdLabel = new JLabel(ATRResource.getString("LoginPanel.lbPassword"));
    private final JLabel newPwdLabel = new JLabel(ATRResource.getString("LoginPanel.lbNewPassword"));
    private final JLabel confirmPwdLabel = new JLabel(ATRResource.getString("LoginPanel.lbConfirmPassword"));
    private final JLabel clientNameLabel = new JLabel(ATRResource.getString("LoginPanel.lbClientName"));
    private final JTextField tfUser = new JTextField();
    private final JPasswordField pfPassword = new JPasswordField();
    private final JPasswordField newPwdField = new JPasswordField();
    private final JPasswordField confirmPwdField = new JPasswordField();
    private final JTextField tfClientName = new JTextField();
    private OkCancelButtonsFunctor okCancelButtonsFunctor;
    /**
     * Null until allowPasswordChanges is called; the new-password caret listener calls it without
     * a check.
     */
    private PasswordStrengthMeter passwordStrengthMeter;


    LoginFormPanel(ActionButtonFunctor actionButtonFunctor,ErrorCallBack errorCallBack){
        this.actionButtonFunctor = actionButtonFunctor;
        this.errorCallBack = errorCallBack;

        // The client name row starts hidden and only showClientIdField reveals it, but
        // validateForm reads its text either way.
        tfClientName.setVisible(false);
        clientNameLabel.setVisible(false);
        createLayout();
        // Comparing against the literal keeps the flag false when the property is unset. In that
        // mode the three fields are prefilled from system properties.
        boolean isDevMode = "true".equals(System.getProperty("dev.version"));
        if(isDevMode){
            tfUser.setText(System.getProperty("dev.version.login"));
            pfPassword.setText(System.getProperty("dev.version.password"));
            tfClientName.setText(System.getProperty("dev.version.clientName"));
        }

        // Selecting the whole password on focus means typing replaces it instead of adding to it.
        pfPassword.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
              pfPassword.setSelectionStart(0);
              pfPassword.setSelectionEnd(pfPassword.getPassword().length);
            }
        });
        // One listener is shared by the user, password and client name fields: Enter submits and
        // Escape cancels. The new-password and confirm fields do not get it.
        KeyAdapter keyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER  ) {
                    validateForm();
                }
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE  ) {
                   cancelForm();
                }
            }
        };
        pfPassword.addKeyListener(keyListener);
        tfUser.addKeyListener(keyListener);
        tfClientName.addKeyListener(keyListener);
    }
    public void setOkCancelButtonsFunctor(OkCancelButtonsFunctor okCancelButtonsFunctor) {
        this.okCancelButtonsFunctor = okCancelButtonsFunctor;
        // Once a handler is set, focus moves to the user field so input can start there.
        this.tfUser.requestFocus();
    }
    /**
     * Shows the change-password button and builds a fresh meter from the given limits: length
     * range, mixed case, numeric and special rules, and the required strength. Each call replaces
     * any earlier meter.
     */
    public void allowPasswordChanges(PasswordStrength passwordStrength){
        this.changePasswordBtn.setVisible(true);
        this.passwordStrengthMeter = new PasswordStrengthMeter(VerboseFunctor.NONE);
        this.passwordStrengthMeter.setMaxLength( passwordStrength.getMaxLength());
        this.passwordStrengthMeter.setMinLength(passwordStrength.getMinLength());
        this.passwordStrengthMeter.setMixedCase(  passwordStrength.getMixedCase());
        this.passwordStrengthMeter.setNumeric(passwordStrength.getNumeric());
        this.passwordStrengthMeter.setSpecial(  passwordStrength.getSpecial());
        this.passwordStrengthMeter.setStrength(passwordStrength.getStrength());
    }
    public void showClientIdField(){
        clientNameLabel.setVisible(true);
        tfClientName.setVisible(true);
    }
    // ---------------------- GETTERS -----------------------------------
    String getUserName() {
        return tfUser.getText();
    }
    String getPassword() {
        // Built from the field's char array on each call, so the result reflects the field at that
        // moment.
        return new String(pfPassword.getPassword());
    }
    String getClientName() {
        return tfClientName.getText();
    }
    String getNewPassword() {
        return new String(newPwdField.getPassword());
    }

    // ---------------------- Builders -----------------------------------
    private void createLayout() {
        setLayout(new BorderLayout());
        // The change fields are hidden and cleared before the caret listeners are attached, so
        // this first clearing never reaches the strength check while no meter exists.
        initChangePwdFields(false);
        // Rows in order: user; password with the toggle button; new password with its validity
        // icon; the strength bar alone; confirmation with its match icon; client name.
        JPanel pMain = GUIGridPanelBuilder
                        .init()
                        .newRow(10)
                        .add(userLabel)
                            .add(tfUser)
                        .newRow()
                            .add(pwdLabel)
                            .add(pfPassword)
                            .add(createChangePwdButton())
                        .newRow()
                            .add(newPwdLabel)
                            .add(newPwdField)
                            .add(pwdStrengthIcon)
                        .newRow()
                            .add(pwdStrengthGauge)
                        .newRow()
                            .add(confirmPwdLabel)
                            .add(confirmPwdField)
                            .add(pwdConfirmIcon)
                        .newRow()
                            .add(clientNameLabel)
                            .add(tfClientName)
                        .getPanel();
        JComponentUtils.resizeButton(changePasswordBtn);
        pMain.setBorder(BorderFactory.createEtchedBorder());
        this.add(pMain, BorderLayout.CENTER);

        initLabelSize();
        newPwdField.addCaretListener(new CheckPwdCaretListener());
        confirmPwdField.addCaretListener(new CheckConfirmPwdCaretListener());
        // The indicators start hidden and the confirm field disabled until a valid new password is
        // typed.
        initFieldsVisibility();
    }
    private void initFieldsVisibility(){
        this.pwdStrengthGauge.setVisible(false);
        this.pwdStrengthIcon.setVisible(false);
        this.confirmPwdField.setEnabled(false);
        this.pwdConfirmIcon.setVisible(false);
    }
    private void initLabelSize(){
        Dimension strengthLabelSize = new Dimension(50, 6);
        this.pwdStrengthGauge.setPreferredSize(strengthLabelSize);
        this.pwdStrengthGauge.setMinimumSize(strengthLabelSize);
        this.pwdStrengthGauge.setMaximumSize(strengthLabelSize);
    }
    private JButton createChangePwdButton() {
        this.changePasswordBtn.setToolTipText(ATRResource.getString("dialog.title.update_password"));
        // The new-password label's visibility serves as the toggle state. Opening the change
        // fields disables OK until a matching confirmation is entered; closing them clears the
        // fields and enables OK again.
        this.changePasswordBtn.addActionListener(e -> {
            boolean makeVisible = !newPwdLabel.isVisible();
            initChangePwdFields(makeVisible);
            actionButtonFunctor.enable(!makeVisible);
        });
        this.changePasswordBtn.setVisible(false);
        return this.changePasswordBtn;
    }
    /**
     * Also switches the password label between the current-password and plain wording, and clears
     * both new fields, so getNewPassword returns empty whenever the section is closed.
     */
    private void initChangePwdFields(boolean show){
        newPwdLabel.setVisible(show);
        pwdLabel.setText(ATRResource.getString(show?"LoginPanel.lbCurrentPassword":"LoginPanel.lbPassword"));
        newPwdField.setVisible(show);
        confirmPwdLabel.setVisible(show);
        confirmPwdField.setVisible(show);
        newPwdField.setText("");
        confirmPwdField.setText("");
    }

    /**
     * The checks run in order, and each failure returns without any message: a user name that
     * StringUtils.isEmptyString rejects, then such a password, then a new password that differs
     * from its confirmation, which is checked only while the change fields are shown. Otherwise
     * the functor's ok gets the values, with the client name wrapped by ClientId.of even when its
     * row is hidden.
     */
    public void validateForm(){
        String userName = getUserName();
        if(StringUtils.isEmptyString(userName)){
            return;
        }
        String password = getPassword();
        if(StringUtils.isEmptyString(password)){
            return;
        }
        if(newPwdField.isVisible()
            && !StringUtils.equals(getNewPassword(), new String(confirmPwdField.getPassword()))){
            return;
        }
        String clientName = getClientName();
        okCancelButtonsFunctor.ok(
            userName, 
            password, 
            getNewPassword(), 
            ClientId.of(clientName), 
            errorCallBack
        );
        
    }
    /**
     * Depends on setOkCancelButtonsFunctor having been called first.
     */
    public void cancelForm(){
        okCancelButtonsFunctor.cancel();
    }

    private class CheckPwdCaretListener implements CaretListener{
        @Override
        public void caretUpdate(CaretEvent e) {

            // This runs on every caret update in the new-password field, including plain cursor
            // moves. It clears the confirmation each time, so an earlier match never survives a
            // change.
            String newPwd = new String(newPwdField.getPassword());
            boolean validity = passwordStrengthMeter.checkPasswordStrength(newPwd);
            pwdStrengthIcon.setVisible(validity);
            confirmPwdField.setEnabled(validity);
            confirmPwdField.setText("");

            // The bar shows only while something is typed and the password is not yet valid; once
            // it is valid, the check icon shows instead.
            pwdStrengthGauge.setVisible(newPwd.length()>=1 && !validity);
            // The score is read from the meter after the check above, so it matches the text just
            // rated.
            int strength = passwordStrengthMeter.getStrength().getScore();
            pwdStrengthGauge.setBackground(getColor(strength));
            actionButtonFunctor.enable(false);
            revalidate();
            repaint();
        }
        /**
         * Score bands: below 16 is red, 16 to 24 orange, 25 to 34 yellow, 35 to 44 light green,
         * and 45 and up dark green. A score of 30 fails the first two tests and passes the third,
         * giving RGB 230,230,80.
         */
        private Color getColor(int strength){
            if(strength<16){
                return Color.RED;
            }
            if(strength > 15 && strength <25){
                return new Color(240,110,50);
            }
            if(strength > 24 && strength <35){
                return new Color(230,230,80);
            }
            if(strength > 34 && strength <45){
                return new Color(150,240,80);
            }
            return new Color(0,150,20);
        }
    }
    private class CheckConfirmPwdCaretListener implements CaretListener{
        @Override
        public void caretUpdate(CaretEvent e) {
           // The icon shows once anything is typed in the confirm field, and it shows the check
           // only on an exact match. OK is enabled only for a non-empty match, so an empty
           // confirmation against an empty new password leaves OK disabled.
           String newPwd = new String(newPwdField.getPassword());
           String confirmPwd = new String(confirmPwdField.getPassword());
           final boolean lenghtFlag = confirmPwd.length()>=1;
           pwdConfirmIcon.setVisible(lenghtFlag);
           boolean confirmOk = StringUtils.equals(confirmPwd, newPwd);
           if(confirmOk){
               pwdConfirmIcon.setIcon(ICON_OK);
           }
           else{
               pwdConfirmIcon.setIcon(ICON_KO);
           }
           actionButtonFunctor.enable(confirmOk && lenghtFlag);
           revalidate();
           repaint();
        }
        
    }
}
