/*
 * Modal dialog for editing a text area form field's name, initial value, size in columns, row
 * count and style class. A caller sets htmlPanel and calls initDialogFields with the element's
 * attributes to fill the inputs, shows the dialog, and then calls getNewAttributes. The OK button,
 * the Cancel button and a window close all hide and dispose the dialog. The cancel flag records
 * which one happened, so getNewAttributes can return null after a cancel.
 */
package obnotia.administration.editors;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

public class TextAreaFormFieldPropertiesDialog extends JDialog {
    
    private JPanel contentPanel;

    private JTextArea fieldValueTextField;
    private JTextField fieldSizeTextField;
    private JButton okButton;
    private JLabel styleClassLabel;
    private JTextField fieldNameTextField;
    private JTextField fieldLinesTextField;
    private JLabel fieldPropertiesLabel;
    private JLabel fieldLines;
    private JSeparator buttonsSeparator;
    private JLabel fieldValueLabel;
    private JSeparator layoutSeparator;
    private JLabel fieldSizeLabel;
    private JLabel fieldNameLabel;
    private JButton cancelButton;
    private JComboBox styleClassComboBox;
    private JScrollPane initialValueScrollPane;

    JFileChooser fileChooser;

/** Creates new form TextAreaFormFieldPropertiesDialog */
public TextAreaFormFieldPropertiesDialog(Frame parent, boolean modal) {
    // Passes true for modality, so a caller's setVisible(true) blocks until the dialog is hidden
    // by OK, Cancel or a window close.
    super(parent, true);
    initComponents();
 }

/** Creates new form TextAreaFormFieldPropertiesDialog */
public TextAreaFormFieldPropertiesDialog(Dialog parent, boolean modal) {
    // Same setup as the Frame constructor, for a dialog owned by another dialog; modality is again
    // passed as true.
    super(parent, true);
    initComponents();
 }

    /**
     * Builds every control and places it at fixed pixel bounds, which fit the 440x340 size that
     * setVisible forces.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        contentPanel = new JPanel();
        fieldPropertiesLabel = new JLabel();
        layoutSeparator = new JSeparator();
        fieldLines = new JLabel();
        fieldLinesTextField = new JTextField();
        fieldNameTextField = new JTextField();
        fieldSizeLabel = new JLabel();
        okButton = new JButton();
        cancelButton = new JButton();
        buttonsSeparator = new JSeparator();
        fieldNameLabel = new JLabel();
        fieldValueLabel = new JLabel();
        fieldSizeTextField = new JTextField();
        initialValueScrollPane = new JScrollPane();
        fieldValueTextField = new JTextArea();
        styleClassLabel = new JLabel();
        styleClassComboBox = new JComboBox();
 
        setTitle("Text Area Properties");
        setResizable(false);
        addWindowListener(new TextAreaFormFieldPropertiesDialogCloser(this));
    
        // With a null layout nothing sizes components automatically, so each control added below
        // needs its own setBounds call or it stays zero-sized and invisible.
        contentPanel.setLayout(null);
    
        fieldPropertiesLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        fieldPropertiesLabel.setText("Form Field Properties");
        contentPanel.add(fieldPropertiesLabel);
        fieldPropertiesLabel.setBounds(10, 10, 150, 15);
    
        contentPanel.add(layoutSeparator);
        layoutSeparator.setBounds(170, 18, 250, 2);
    
        fieldLines.setFont(new Font("Dialog", Font.PLAIN, 11));
        fieldLines.setText("Number of lines:");
        contentPanel.add(fieldLines);
        fieldLines.setBounds(20, 180, 100, 15);
    
        fieldLinesTextField.setFont(new Font("Dialog", Font.PLAIN, 11));
        contentPanel.add(fieldLinesTextField);
        fieldLinesTextField.setBounds(130, 177, 100, 26);
    
        fieldNameTextField.setFont(new Font("Dialog", Font.PLAIN, 11));
        contentPanel.add(fieldNameTextField);
        fieldNameTextField.setBounds(130, 37, 290, 26);
    
        fieldSizeLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        fieldSizeLabel.setText("Size in characters:");
        contentPanel.add(fieldSizeLabel);
        fieldSizeLabel.setBounds(20, 150, 100, 15);
    
        okButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
    
        okButton.addMouseListener(new TextAreaFormFieldOkButtonListener(this));
    
        contentPanel.add(okButton);
        okButton.setBounds(250, 260, 80, 25);
    
        cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
    
        contentPanel.add(cancelButton);
        cancelButton.setBounds(340, 260, 80, 25);
    
        contentPanel.add(buttonsSeparator);
        buttonsSeparator.setBounds(20, 250, 400, 2);
    
        fieldNameLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        fieldNameLabel.setText("Field name:");
        contentPanel.add(fieldNameLabel);
        fieldNameLabel.setBounds(20, 40, 100, 15);
    
        fieldValueLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        fieldValueLabel.setText("Initial Value:");
        contentPanel.add(fieldValueLabel);
        fieldValueLabel.setBounds(20, 70, 100, 15);
    
        fieldSizeTextField.setFont(new Font("Dialog", Font.PLAIN, 11));
        contentPanel.add(fieldSizeTextField);
        fieldSizeTextField.setBounds(130, 147, 100, 26);
    
        initialValueScrollPane.setViewportView(fieldValueTextField);
    
        contentPanel.add(initialValueScrollPane);
        initialValueScrollPane.setBounds(130, 70, 290, 70);
    
        styleClassLabel.setText("Style:");
        contentPanel.add(styleClassLabel);
        styleClassLabel.setBounds(20, 210, 60, 14);
    
        // Editable, so the user can type a class name that is not in the list; getNewAttributes
        // reads whatever is selected or typed.
        styleClassComboBox.setEditable(true);
        contentPanel.add(styleClassComboBox);
        styleClassComboBox.setBounds(130, 210, 130, 20);
    
        getContentPane().add(contentPanel, "Center");
    
        pack();
    }//GEN-END:initComponents




    
    final void okButtonMousePressed(MouseEvent evt) {
        okButton.requestFocus();
    }
    
    /**
     * Setting cancel makes getNewAttributes return null, so the caller leaves the element
     * unchanged.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        setVisible(false);
        cancel = true;
        dispose();
    }
    
    //this is the event handler for "Ok" button
    private void okButtonActionPerformed(ActionEvent evt) {
        // Clearing the flag lets getNewAttributes build new attributes, even if an earlier run of
        // this dialog was cancelled.
        cancel = false;
        setVisible(false);
        dispose();
    }

    /**
     * Closing the window counts as a cancel, the same as the Cancel button.
     */
    final void closeDialog(WindowEvent evt) {
        cancel = true;
        setVisible(false);
        dispose();
    }
    
    public void setVisible(boolean b) {
        // The size is reset on every call, so the centering below always uses 440x340. Example: a
        // parent at screen (100,50) that is 800x600 gives x = 100+400-220 = 280 and y = 50+300-170
        // = 180. getLocationOnScreen throws IllegalComponentStateException if the parent is not
        // showing.
        setSize(440,340);
        if (b)
            setLocation(
            (int)(getParent().getLocationOnScreen().x + (getParent().getBounds().getWidth()/2) - (getBounds().getWidth()/2)),
            (int)(getParent().getLocationOnScreen().y + (getParent().getBounds().getHeight()/2) - (getBounds().getHeight()/2))
        );
        super.setVisible(b);
    }

    boolean cancel = false;
    /**
     * The element's original attributes; getNewAttributes copies them as the base of its result.
     */
    AttributeSet attributes;
    HTMLEditor htmlPanel;

    /**
     * Each input shows the matching attribute when it is present and is cleared otherwise, so
     * values left over from an earlier use of the dialog do not carry over.
     */
    public void initDialogFields(AttributeSet attribs) {
        attributes=attribs;

        String formFieldName = (String)attribs.getAttribute(HTML.Attribute.NAME);
        if ((formFieldName != null) && attributes.containsAttribute(HTML.Attribute.NAME, formFieldName)) {
            fieldNameTextField.setText(formFieldName);
        }
        else {
            fieldNameTextField.setText("");
        }

        // The initial value is the full text of the document model stored under ModelAttribute,
        // not a VALUE attribute. If reading it fails, the text area keeps whatever it held before.
        Document formFieldValue = (Document)attribs.getAttribute(StyleConstants.ModelAttribute);
        if ((formFieldValue != null) && attributes.containsAttribute(StyleConstants.ModelAttribute, formFieldValue)) {
            try {
                fieldValueTextField.setText(formFieldValue.getText(0, formFieldValue.getLength()));
            }
            catch (Exception exc) {

            }
        }
        else {
            fieldValueTextField.setText("");
        }

        String formFieldSize = (String)attribs.getAttribute(HTML.Attribute.COLS);
        if ((formFieldSize != null) && attributes.containsAttribute(HTML.Attribute.COLS, formFieldSize)) {
            fieldSizeTextField.setText(formFieldSize);
        }
        else {
            fieldSizeTextField.setText("");
        }


        String formFieldLines = (String)attribs.getAttribute(HTML.Attribute.ROWS);
        if ((formFieldLines != null) && attributes.containsAttribute(HTML.Attribute.ROWS, formFieldLines)) {
            fieldLinesTextField.setText(formFieldLines);
        }
        else {
            fieldLinesTextField.setText("");
        }

        // Needs htmlPanel to be set before this call; the combo box is refilled with that panel's
        // style classes each time.
        styleClassComboBox.setModel(new DefaultComboBoxModel(htmlPanel.getStyleClasses()));

        String styleClass = (String)attribs.getAttribute(HTML.Attribute.CLASS);
        if ((styleClass != null) && attributes.containsAttribute(HTML.Attribute.CLASS, styleClass)) {
            styleClassComboBox.setSelectedItem(styleClass);
        }
        else {
            // Index -1 means nothing is selected, so unless the user picks or types a class,
            // getNewAttributes removes CLASS.
            styleClassComboBox.setSelectedIndex(-1);
        }
        styleClassComboBox.setRenderer(htmlPanel.getStyleClassRendererInstance());

        okButton.requestFocus();
    }

    /**
     * Returns null after a cancel. Otherwise it returns a copy of the original attributes with
     * NAME, VALUE, COLS and ROWS overwritten from the inputs, even when they are empty; for
     * example, a blank size field yields COLS="".
     */
    public AttributeSet getNewAttributes() {
        if (cancel) {
            return null;
        }
        SimpleAttributeSet newAttribs = new SimpleAttributeSet(attributes);

        newAttribs.addAttribute(HTML.Attribute.NAME, fieldNameTextField.getText());
        newAttribs.addAttribute(HTML.Attribute.VALUE, fieldValueTextField.getText());
        newAttribs.addAttribute(HTML.Attribute.COLS, fieldSizeTextField.getText());
        newAttribs.addAttribute(HTML.Attribute.ROWS, fieldLinesTextField.getText());
        // A null or empty selection removes CLASS rather than writing an empty class.
        if ((styleClassComboBox.getSelectedItem() != null) && !styleClassComboBox.getSelectedItem().equals("")) {
            newAttribs.addAttribute(HTML.Attribute.CLASS, styleClassComboBox.getSelectedItem());
        }
        else {
            newAttribs.removeAttribute(HTML.Attribute.CLASS);
        }
        return newAttribs;
    }

    public void initFileDialog(JFileChooser fileCh) {
        fileChooser=fileCh;
    }
}
