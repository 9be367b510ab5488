/*
 * Modal Swing dialog that edits the attributes of an HTML text input. initDialogFields fills the
 * name, value, size, type and style controls from an AttributeSet and takes the style list from
 * htmlPanel. setVisible then sizes, centres and shows the dialog. Afterwards getNewAttributes
 * returns a copy of the original set with the edited values, or null if the dialog was cancelled.
 * The OK, Cancel and window-close handlers only set the shared cancel flag and hide and dispose
 * the dialog, so a caller has to use initDialogFields, then setVisible(true), then
 * getNewAttributes, in that order.
 */
package obnotia.administration.editors;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

public class TextFormFieldPropertiesDialog extends JDialog{
    /**
     * The modal argument is not used: super always receives true, so setVisible(true) blocks the
     * caller until OK, Cancel or closing the window hides the dialog.
     */
    public TextFormFieldPropertiesDialog(Frame parent, boolean modal) {
        super(parent, true);
        initComponents();
    }
    
    /**
     * Same as the Frame constructor, for a dialog owner.
     */
    public TextFormFieldPropertiesDialog(Dialog parent, boolean modal) {
        super(parent, true);
        initComponents();
    }
    
    private void initComponents() {
        contentPanel = new JPanel();
        fieldPropertiesLabel = new JLabel();
        layoutSeparator = new JSeparator();
        fieldType = new JLabel();
        fieldTypeComboBox = new JComboBox();
        fieldSizeTextField = new JTextField();
        fieldNameTextField = new JTextField();
        fieldSizeLabel = new JLabel();
        okButton = new JButton();
        cancelButton = new JButton();
        buttonsSeparator = new JSeparator();
        fieldNameLabel = new JLabel();
        fieldValueLabel = new JLabel();
        fieldValueTextField = new JTextField();
        styleClassLabel = new JLabel();
        styleClassComboBox = new JComboBox();

        setTitle("Text Field Properties");
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        // With a null layout each child below is placed by its own setBounds call in absolute
        // pixels, and the dialog size is fixed in setVisible rather than taken from a layout.
        contentPanel.setLayout(null);

        fieldPropertiesLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        fieldPropertiesLabel.setText("Form Field Properties");
        contentPanel.add(fieldPropertiesLabel);
        fieldPropertiesLabel.setBounds(10, 10, 150, 15);

        contentPanel.add(layoutSeparator);
        layoutSeparator.setBounds(170, 18, 250, 2);

        fieldType.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        fieldType.setText("Field type:");
        contentPanel.add(fieldType);
        fieldType.setBounds(20, 130, 100, 15);

        // Editable, so a type other than text or password can be typed in, and getNewAttributes
        // passes it through unchanged; on a new dialog the model's first entry, text, is selected.
        fieldTypeComboBox.setEditable(true);
        fieldTypeComboBox.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        fieldTypeComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "text", "password" }));
        fieldTypeComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fieldTypeComboBoxActionPerformed(evt);
            }
        });

        contentPanel.add(fieldTypeComboBox);
        fieldTypeComboBox.setBounds(130, 130, 100, 20);

        fieldSizeTextField.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        contentPanel.add(fieldSizeTextField);
        fieldSizeTextField.setBounds(130, 97, 100, 26);

        fieldNameTextField.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        contentPanel.add(fieldNameTextField);
        fieldNameTextField.setBounds(130, 37, 290, 26);

        fieldSizeLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        fieldSizeLabel.setText("Size in characters:");
        contentPanel.add(fieldSizeLabel);
        fieldSizeLabel.setBounds(20, 100, 100, 15);

        okButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        // Pressing the mouse on OK moves focus to it before the click's action event fires on
        // release.
        okButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                okButtonMousePressed(evt);
            }
        });

        contentPanel.add(okButton);
        okButton.setBounds(250, 210, 80, 25);

        cancelButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        contentPanel.add(cancelButton);
        cancelButton.setBounds(340, 210, 80, 25);

        contentPanel.add(buttonsSeparator);
        buttonsSeparator.setBounds(20, 190, 400, 2);

        fieldNameLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        fieldNameLabel.setText("Field name:");
        contentPanel.add(fieldNameLabel);
        fieldNameLabel.setBounds(20, 40, 100, 15);

        fieldValueLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        fieldValueLabel.setText("Value/label:");
        contentPanel.add(fieldValueLabel);
        fieldValueLabel.setBounds(20, 70, 100, 15);

        fieldValueTextField.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        contentPanel.add(fieldValueTextField);
        fieldValueTextField.setBounds(130, 67, 290, 26);

        styleClassLabel.setText("Style:");
        contentPanel.add(styleClassLabel);
        styleClassLabel.setBounds(20, 160, 60, 14);

        // Its model is filled only in initDialogFields, from htmlPanel's style classes.
        styleClassComboBox.setEditable(true);

        contentPanel.add(styleClassComboBox);
        styleClassComboBox.setBounds(130, 160, 130, 20);

        getContentPane().add(contentPanel, BorderLayout.CENTER);

        pack();
    }

    final void okButtonMousePressed(MouseEvent evt) {
        okButton.requestFocus();
    }

    private void fieldTypeComboBoxActionPerformed(ActionEvent evt) {
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        setVisible(false);
        cancel = true;
        dispose();
    }

    /**
     * OK is the only path that sets cancel to false; Cancel and the window-close handler set it to
     * true, and all three hide and dispose the dialog.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        cancel = false;
        setVisible(false);
        dispose();
    }

    final void closeDialog(WindowEvent evt) {
        cancel = true;
        setVisible(false);
        dispose();
    }

    /**
     * Every call, whether showing or hiding, resizes to 440x290, which covers the absolute bounds
     * laid out above (the buttons reach y=235). Sizing first matters because the centring reads
     * getBounds: a parent at x=100 with width 800 gives x = 100 + 400 - 220 = 280.
     */
    public void setVisible(boolean b) {
        setSize(440, 290);
        if (b) {
            // Needs a parent that is showing on screen, since getLocationOnScreen is read from it.
            setLocation((int) (getParent().getLocationOnScreen().x+getParent().getBounds().getWidth()/2.0-getBounds().getWidth()/2.0),
                    (int) (getParent().getLocationOnScreen().y+getParent().getBounds().getHeight()/2.0-getBounds().getHeight()/2.0));
        }
        super.setVisible(b);
    }

    // Variables declaration
    private JPanel contentPanel;
    private JTextField fieldValueTextField;
    private JTextField fieldSizeTextField;
    private JButton okButton;
    private JLabel styleClassLabel;
    private JTextField fieldNameTextField;
    private JLabel fieldPropertiesLabel;
    private JSeparator buttonsSeparator;
    private JLabel fieldValueLabel;
    private JSeparator layoutSeparator;
    private JLabel fieldSizeLabel;
    private JLabel fieldType;
    private JComboBox fieldTypeComboBox;
    private JLabel fieldNameLabel;
    private JButton cancelButton;
    private JComboBox styleClassComboBox;
    JFileChooser fileChooser;
    /**
     * True after Cancel or a window close and false after OK; getNewAttributes returns null while
     * it is true. Starts false.
     */
    boolean cancel = false;
    /**
     * Must be assigned by the caller before initDialogFields, which reads the style classes and
     * the renderer from it.
     */
    HTMLEditor htmlPanel;
    /**
     * The set passed to initDialogFields; getNewAttributes copies it, so attributes this dialog
     * does not edit are kept.
     */
    AttributeSet attributes;

    /**
     * Call before showing the dialog. An attribute is shown only when it is present and
     * containsAttribute confirms it. Otherwise value, size and style are cleared, while a missing
     * name or type leaves that control's previous content.
     */
    public void initDialogFields(AttributeSet attribs){
        attributes = attribs;
        //name
        String formFieldName = (String)attribs.getAttribute(HTML.Attribute.NAME);
        if(formFieldName != null)
            fieldNameTextField.setText(formFieldName);

        //value/label
        String formFieldValue = (String)attribs.getAttribute(HTML.Attribute.VALUE);
        if(formFieldValue != null && attributes.containsAttribute(HTML.Attribute.VALUE, formFieldValue)){
            fieldValueTextField.setText(formFieldValue);
        }
        else{
            fieldValueTextField.setText("");
        }

        //size in chars
        String formFieldSize = (String)attribs.getAttribute(HTML.Attribute.SIZE);
        if(formFieldSize != null && attributes.containsAttribute(HTML.Attribute.SIZE, formFieldSize)){
            fieldSizeTextField.setText(formFieldSize);
        }
        else{
            fieldSizeTextField.setText("");
        }

        //text field type
        String fieldType = (String)attribs.getAttribute(HTML.Attribute.TYPE);
        if(fieldType != null && attributes.containsAttribute(HTML.Attribute.TYPE, fieldType)){
            // Lowercased so that TYPE="PASSWORD" selects the password entry.
            fieldTypeComboBox.setSelectedItem(fieldType.toLowerCase());
        }

        //text field style
        styleClassComboBox.setModel(new DefaultComboBoxModel(htmlPanel.getStyleClasses()));
        String styleClass = (String)attribs.getAttribute(HTML.Attribute.CLASS);
        if(styleClass != null && attributes.containsAttribute(HTML.Attribute.CLASS, styleClass)){
            styleClassComboBox.setSelectedItem(styleClass);
        }
        else{
            // Index -1 leaves no style selected, so getNewAttributes removes CLASS unless the user
            // picks or types one.
            styleClassComboBox.setSelectedIndex(-1);
        }
        styleClassComboBox.setRenderer(htmlPanel.getStyleClassRendererInstance());

        okButton.requestFocus();
    }

    /**
     * Builds a new set rather than changing attributes. TYPE, NAME, VALUE and SIZE are always
     * written, even as empty strings, so a cleared size field yields SIZE="" rather than removing
     * the attribute. CLASS is written only for a non-empty selection and is otherwise removed; for
     * example, clearing the style on an input with class="x" drops the attribute.
     */
    public AttributeSet getNewAttributes(){
        if(cancel){
            return null;
        }
        SimpleAttributeSet newAttribs = new SimpleAttributeSet(attributes);
        newAttribs.addAttribute(HTML.Attribute.TYPE, fieldTypeComboBox.getSelectedItem());
        newAttribs.addAttribute(HTML.Attribute.NAME, fieldNameTextField.getText());
        newAttribs.addAttribute(HTML.Attribute.VALUE, fieldValueTextField.getText());
        newAttribs.addAttribute(HTML.Attribute.SIZE, fieldSizeTextField.getText());
        if(!(styleClassComboBox.getSelectedItem() == null || styleClassComboBox.getSelectedItem().equals("")))
            newAttribs.addAttribute(HTML.Attribute.CLASS, styleClassComboBox.getSelectedItem());
        else{
            newAttribs.removeAttribute(HTML.Attribute.CLASS);
        }
        return newAttribs;
    }

    public void initFileDialog(JFileChooser fileCh){
        fileChooser = fileCh;
    }
}
