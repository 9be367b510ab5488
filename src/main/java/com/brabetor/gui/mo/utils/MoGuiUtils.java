/*
 * Static Swing helpers for editing managed objects: they collect the object types reachable
 * through link fields, prompt for a name that must be non-empty and pass a uniqueness check, size
 * combo boxes to their content, and build labels that do not clash with existing objects. The name
 * prompt wraps a text field in a modal option-pane dialog. If the input is empty or rejected, it
 * shows a warning and calls itself again, until the user confirms a valid name or cancels. The two
 * public askForANewName overloads differ only in where the uniqueness rule comes from; both end in
 * the same private prompt.
 */
package com.brabetor.gui.mo.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GUITextField;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class MoGuiUtils {
    
    /**
     * Decides whether a typed name is accepted by the prompt; NULL accepts every name, so only the
     * empty-name check remains.
     */
    public interface UnicityFilter {
        boolean isUnique(String newName);
        
        public static UnicityFilter NULL = new UnicityFilter() {
            public boolean isUnique(String newName) {
                return true;
            }
        };
    }
    
    /**
     * Walks the fields in order and reports, for each link field, its target type and then the
     * type given by TypeStringifiers.getLgType (when not null). Each type goes to the consumer
     * once, because the list of types already sent is checked with equals before every call.
     */
    public static void retrieveLinkedObjectType(ObjectType objectType, Consumer<ObjectType> objectTypeConsumer) {
        List<ObjectType> retrievedObjectType = new ArrayList<>();
        for (Field field : objectType.getFields()) {
            if (!(field instanceof LinkField))
                continue;
            LinkField linkField = (LinkField)field;
            ObjectType targetType = linkField.getTargetType();
            if (!retrievedObjectType.contains(targetType)) {
                objectTypeConsumer.accept(targetType);
                retrievedObjectType.add(targetType);
            }
            ObjectType lgType = TypeStringifiers.getLgType(targetType);
            if (lgType != null && !retrievedObjectType.contains(lgType)) {
                objectTypeConsumer.accept(lgType);
                retrievedObjectType.add(lgType);
            }
        }
    }

    /**
     * Joins the owning type's name and the field name with a dot, e.g. type Pump with field label
     * gives "Pump.label".
     */
    public static String getFieldFullName(Field field) {
        return field.getObjectType().getName()+ "." + field.getName();
    }

    public static String getFieldFullName(ObjectType objectType) {
        return objectType.getName();
    }
    
    /**
     * Default uniqueness rule: keeping the current name is always accepted. Any other name is
     * rejected when moSet already holds an object of this type whose field has that value. E.g.
     * renaming "A" to "A" passes, while renaming it to an existing "B" is refused.
     */
    public static String askForANewName(Component parentComponent, String label, final String currentName, final MoSet moSet, final ObjectType type, final StringField field) {
        return askForANewNameWithUnicityFilter(parentComponent, label, currentName, moSet, type, field, newName -> {
            boolean enteredNewName = !newName.equals(currentName);
            return !enteredNewName || !moSet.hasObjects(type, (Field) field, newName);
        });
    }
    
    public static String askForANewName(Component parentComponent, String label, final String currentName, final MoSet moSet, final ObjectType type, final StringField field, UnicityFilter unicityFilter) {
        return askForANewNameWithUnicityFilter(parentComponent, label, currentName, moSet, type, field, unicityFilter);
    }
    
    public static void showWarning(String message, Component parentComponent) {
        JOptionPane.showMessageDialog(parentComponent, message, GUIResource.getGuiString("moGuiUtils.WarningType"), JOptionPane.WARNING_MESSAGE);
    }
    
    /**
     * Uses 80 pixels as the smallest width any combo may get.
     */
    public static void autoAdjustComboBoxSize(JComponent[] jComponents) {
        autoAdjustComboBoxSize(jComponents, 80.0);
    }
    
    /**
     * Finds one shared width: the largest of minWidth and each component's width. The two combo
     * kinds are measured by their adjustSize() instead of their current width. The result is
     * capped at 300, and only the combos get it as their preferred width, keeping their preferred
     * height. E.g. minWidth 80, combos measuring 120 and 350 give all combos 300.
     */
    public static void autoAdjustComboBoxSize(JComponent[] jComponents, double minWidth) {
        double width = minWidth;
        for(JComponent jComponent : jComponents) {
            double comboWidth = jComponent.getWidth();
            if (jComponent instanceof JMoFilterableCombo) {
                comboWidth = ((JMoFilterableCombo) jComponent).adjustSize().getWidth();
            } else if (jComponent instanceof JMoComboBox) {
                comboWidth = ((JMoComboBox) jComponent).adjustSize().getWidth();
             }
            width = Math.max(width, comboWidth);
        }
        
        int finalWidth = (int) Math.min(width, 300);

        for(JComponent jComponent : jComponents) {
            if (jComponent instanceof JMoFilterableCombo || jComponent instanceof JMoComboBox) {
                jComponent.setPreferredSize(new Dimension(finalWidth, (int)jComponent.getPreferredSize().getHeight()));
             }
        }
    }
    
    /**
     * Measures one component the same way as autoAdjustComboBoxSize, caps the width at maxWidth
     * and keeps the preferred height.
     */
    public static Dimension computeSize(JComponent jComponent, double maxWidth) {
            double width = jComponent.getWidth();
            if (jComponent instanceof JMoFilterableCombo) {
                width = ((JMoFilterableCombo) jComponent).adjustSize().getWidth();
            } else if (jComponent instanceof JMoComboBox) {
                width = ((JMoComboBox) jComponent).adjustSize().getWidth();
            }
            return new Dimension((int) Math.min(width, maxWidth), (int)jComponent.getPreferredSize().getHeight());
    }
    
    private static String askForANewNameWithUnicityFilter(Component parentComponent, String label, final String currentName, final MoSet moSet, final ObjectType type, final StringField field, final UnicityFilter unicityFilter) {
    	final GUITextField textField = new GUITextField(currentName);
        // Limits typing to the field's maximum length, so an accepted name always fits the field.
        textField.setMaxCharacters(field.getMaxLength());
        final JOptionPane opt = new JOptionPane(textField, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        final JDialog dialog = opt.createDialog(parentComponent, label);
        opt.selectInitialValue();
        // Pre-selects the whole current name so that typing replaces it.
        if (!StringUtils.isEmptyString(currentName))
            textField.select(0, currentName.length());
        // give the focus to the text field once the dialog is opened
        dialog.addWindowListener(new WindowListener() {
            public void windowOpened(WindowEvent e) {
                textField.requestFocusInWindow();
            }

            public void windowClosing(WindowEvent e) {}

            public void windowClosed(WindowEvent e) {}

            public void windowIconified(WindowEvent e) {}

            public void windowDeiconified(WindowEvent e) {}

            public void windowActivated(WindowEvent e) {}

            public void windowDeactivated(WindowEvent e) {}
        });
        // The dialog from createDialog is modal, so this call returns only after the user closes
        // it; dispose then frees its window resources.
        dialog.setVisible(true);
        dialog.dispose();
        String newName = null;
        // JOptionPane stores the chosen option as an Integer; closing the window or Cancel leaves
        // another value or null, which is treated as a cancel.
        if (new Integer(JOptionPane.OK_OPTION).equals(opt.getValue())) {
            newName = textField.getText();
        }
        if (newName == null) {
            return null;// canceled
        } else if ("".equals(newName)) {
            showWarning(GUIResource.getGuiString("moGuiUtils.MustSupplyAName"), parentComponent);
            return askForANewNameWithUnicityFilter(parentComponent, label, currentName, moSet, type, field, unicityFilter);
        } else if (!unicityFilter.isUnique(newName)) {
            showWarning(GUIResource.getGuiString("moGuiUtils.NameAlreadyExists"), parentComponent);
            return askForANewNameWithUnicityFilter(parentComponent, label, currentName, moSet, type, field, unicityFilter);
        } else {
            return newName;
        }
    }
    
	 /**
	  * Tries fieldValue, then fieldValue(i) with i counting up, until moSet holds no object of
	  * this type with that value in the field. Starting at i = 0, if "Pump" and "Pump(1)" exist,
	  * the result is "Pump(2)". A larger starting i skips the bare value.
	  */
	 public static String getUniqueLabel(ManagedObject mo, StringField field, int i, ReadOnlyMoSet moSet) {
		 String fieldValue = (String)mo.get((Field) field);
		 if (moSet.hasObjects(mo.getObjectType(), (Field) field, (i==0 ? fieldValue : fieldValue + "(" + i + ")"))) {
			 i++;
			 return getUniqueLabel(mo, field, i, moSet);
		 }
		 
		 return (i==0 ? fieldValue : fieldValue + "(" + i + ")");
	 }
}
