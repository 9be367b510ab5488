/*
 * Checks that validateForm does not pass a new password on to the ok callback when only the user
 * name and the first two password fields are filled. The test wires an ok/cancel functor that
 * records each submitted new password in a list. It allows password changes, clicks the first
 * button of the panel, fills the fields and validates. It then expects the list to be empty.
 */
package com.brabetor.client.tech.login;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.multitenant.ClientId;
import com.brabetor.framework.baas.PasswordStrength;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.Test;

public class LoginFormPanelTest {

    /**
     * Holds the newPassword argument of each ok call. JUnit 4 makes a new instance for each test
     * method, so every test starts with an empty list.
     */
    private final List<String> submittedNewPasswords = new ArrayList<>();

    @Test
    public void enterDoesNotSubmitAnUnconfirmedNewPassword() {
        LoginFormPanel panel = new LoginFormPanel(enable -> { }, message -> { });
        panel.setOkCancelButtonsFunctor(new BoneLoginPanel.OkCancelButtonsFunctor() {
            @Override
            public void ok(String userName, String password, String newPassword, ClientId clientId, BoneLoginPanel.ErrorCallBack callBack) {
                submittedNewPasswords.add(newPassword);
            }

            @Override
            public void cancel() {
            }
        });
        panel.allowPasswordChanges(new PasswordStrength());
        // Password changes are allowed before the click. The button is the first one met in the
        // depth-first walk of find.
        find(panel, JButton.class).get(0).doClick();

        // Collected after the click, so the list holds the fields present at that point. Index 0
        // gets the current password and index 1 the new one; any field past index 1 keeps its
        // text.
        List<JPasswordField> passwordFields = find(panel, JPasswordField.class);
        find(panel, JTextField.class).get(0).setText("user");
        passwordFields.get(0).setText("current");
        passwordFields.get(1).setText("N3w!Passw0rd");

        panel.validateForm();

        assertEquals(0, submittedNewPasswords.size());
    }

    /**
     * Walks the tree depth-first and adds a match before searching inside it. Results therefore
     * come in tree order: a parent before its children, and siblings in getComponents order.
     */
    private static <T extends Component> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(find((Container) component, type));
            }
        }
        return found;
    }
}
