/*
 * Wraps a LoginFormPanel with an alert label below it and centered OK and Cancel buttons, and
 * wires the buttons to the form. OK runs the form's validation, Cancel runs its cancel action, and
 * Enter on a focused button clicks it. The form reaches back through two callbacks: one toggles
 * the OK button and the other shows a message in the alert label. The public methods forward to
 * the form, and setOkCancelButtonsFunctor has to be called before OK, Cancel or validateForm is
 * used, because the form calls that functor without a null check.
 */
package com.brabetor.client.tech.login;

import com.brabetor.core.multitenant.ClientId;
import com.brabetor.framework.baas.PasswordStrength;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

public class BoneLoginPanel extends JPanel {

	private final JButton              okButton     = new JButton(GUIResource.getGuiString("button.text.ok"), IconsResource.getImageIcon("button.ok.icon"));
    private final JButton              cancelButton = new JButton(GUIResource.getGuiString("button.text.cancel"),IconsResource.getImageIcon("cancelButton"));
    private final LoginFormPanel loginFormPanel;
	private final AlertLabel			alertLabel   = new AlertLabel();


	public BoneLoginPanel() {
		super(new BorderLayout());
		// The form is built here rather than at the field so that its callbacks can capture
		// okButton and this panel's error method. The ActionButtonFunctor lets the form disable OK
		// while a password change is unconfirmed.
		this.loginFormPanel = new LoginFormPanel(
		    new ActionButtonFunctor() {

                @Override
                public void enable(boolean enable) {
                    okButton.setEnabled(enable);
                }
            },
		    m -> error(m)
		);
        add(buildMainPanel(),BorderLayout.CENTER);
        add(buildButtonsPanel(),BorderLayout.SOUTH);

        // Enter on the focused OK button becomes doClick, which fires the action listener below
        // just as a mouse click would.
        okButton.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER  ){
                    okButton.doClick();
                }
            }
        });
        okButton.addActionListener(e->loginFormPanel.validateForm());

        // Cancel gets the same Enter handling, which ends in the form's cancelForm and from there
        // in the functor's cancel.
        cancelButton.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER  ){
                    cancelButton.doClick();
                }
            }
        });

        cancelButton.addActionListener(e->loginFormPanel.cancelForm());
	}
    public void validateForm(){
        loginFormPanel.validateForm();
    }
    public void setOkCancelButtonsFunctor(OkCancelButtonsFunctor okCancelButtonsFunctor) {
        loginFormPanel.setOkCancelButtonsFunctor(okCancelButtonsFunctor);
    }
    public void allowPasswordChanges(PasswordStrength passwordStrength){
        loginFormPanel.allowPasswordChanges(passwordStrength);
    }
    public void showClientIdField(){
        loginFormPanel.showClientIdField();
    }
	// ---------------------- GETTERS -----------------------------------
    public String getPassword(){
        return loginFormPanel.getPassword();
    }
    public String getNewPassword(){
        return loginFormPanel.getNewPassword();
    }

	// ---------------------- Builders -----------------------------------
    void error(String message) {
        alertLabel.error(message);
    }
	private JPanel buildButtonsPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		panel.add(okButton);
		panel.add(cancelButton);
		return panel;
	}
	private JPanel buildMainPanel() {
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(loginFormPanel, BorderLayout.CENTER);
		mainPanel.add(alertLabel, BorderLayout.SOUTH);
		return mainPanel;
	}
    //------------- INNER INTERFACE -------------------------------------------
    interface ActionButtonFunctor{
        void enable(boolean enable);
    }
    public interface ErrorCallBack {
        void error(String message);
    }
    /**
     * The caller supplies this to handle the outcome. ok receives the user name, the password, the
     * new password (empty while the change fields are closed), the client id, and a callback for
     * showing errors. cancel runs on the Cancel button or on Escape in the form.
     */
    public interface OkCancelButtonsFunctor {
        
        void ok(String userName, String password, String newPassword, ClientId clientId, BoneLoginPanel.ErrorCallBack callBack);
        void cancel();
    }
}
