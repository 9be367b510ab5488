/*
 * Edits an HTML form's name, action, method and encoding type in a fixed-size modal dialog whose
 * components are placed at absolute pixel bounds. The caller fills the fields from an attribute
 * set with initDialogFields, then shows the dialog, which blocks until Ok, Cancel or a window
 * close hides it. The caller then calls getNewAttributes. The cancel flag set by those handlers
 * decides whether that call returns null or a copy of the original set with the edited values laid
 * over it.
 */
package obnotia.administration.editors;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

public class FormPropertiesDialog extends JDialog {
  public FormPropertiesDialog(Frame parent, boolean modal) {
    // The modal argument is not used; the dialog is always modal, so setVisible(true) blocks the
    // caller until the dialog is hidden.
    super(parent, true);
    initComponents();
  }

  public FormPropertiesDialog(Dialog parent, boolean modal)  {
    super(parent, true);
    initComponents();
  }

  private void initComponents() {
    contentPanel = new JPanel();
    sendResultsLabel = new JLabel();
    layoutSeparator = new JSeparator();
    methodLabel = new JLabel();
    methodComboBox = new JComboBox();
    encodingTextField = new JTextField();
    actionTextField = new JTextField();
    encodingLabel = new JLabel();
    formNameTextField = new JTextField();
    formNameLabel = new JLabel();
    formPropertiesSeparator = new JSeparator();
    formPropertiesLabel = new JLabel();
    okButton = new JButton();
    cancelButton = new JButton();
    buttonsSeparator = new JSeparator();
    actionLabel = new JLabel();

    setTitle("Form Properties");
    setResizable(false);
    addWindowListener(new FormPropertiesDialogCloser(this));

    // With no layout manager, every component is placed by the setBounds call next to it, so
    // moving one means editing its coordinates.
    contentPanel.setLayout(null);

    sendResultsLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    sendResultsLabel.setText("Send results to custom script");
    contentPanel.add(sendResultsLabel);
    sendResultsLabel.setBounds(10, 10, 150, 15);

    contentPanel.add(layoutSeparator);
    layoutSeparator.setBounds(170, 18, 250, 2);

    methodLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    methodLabel.setText("Method:");
    contentPanel.add(methodLabel);
    methodLabel.setBounds(20, 70, 100, 15);

    // Editable, so a method other than POST or GET can be typed; getNewAttributes takes whatever
    // the combo holds.
    methodComboBox.setEditable(true);
    methodComboBox.setFont(new Font("Dialog", Font.PLAIN, 11));
    methodComboBox.setModel(new DefaultComboBoxModel(new String[] {
            "POST", "GET"
    }));
    contentPanel.add(methodComboBox);
    methodComboBox.setBounds(130, 70, 100, 20);

    encodingTextField.setFont(new Font("Dialog", Font.PLAIN, 11));
    contentPanel.add(encodingTextField);
    encodingTextField.setBounds(130, 97, 290, 26);

    actionTextField.setFont(new Font("Dialog", Font.PLAIN, 11));
    contentPanel.add(actionTextField);
    actionTextField.setBounds(130, 37, 290, 26);

    encodingLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    encodingLabel.setText("Encoding type:");
    contentPanel.add(encodingLabel);
    encodingLabel.setBounds(20, 100, 100, 15);

    formNameTextField.setFont(new Font("Dialog", Font.PLAIN, 11));
    contentPanel.add(formNameTextField);
    formNameTextField.setBounds(130, 197, 290, 26);

    formNameLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    formNameLabel.setText("Form name:");
    contentPanel.add(formNameLabel);
    formNameLabel.setBounds(20, 200, 100, 15);

    contentPanel.add(formPropertiesSeparator);
    formPropertiesSeparator.setBounds(100, 170, 320, 2);

    formPropertiesLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    formPropertiesLabel.setText("Form properties");
    contentPanel.add(formPropertiesLabel);
    formPropertiesLabel.setBounds(10, 160, 80, 16);

    okButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    okButton.setText("Ok");
    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt) {
        okButtonActionPerformed(evt);
      }
    }
    );

    contentPanel.add(okButton);
    okButton.setBounds(250, 270, 80, 25);

    cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt) {
        cancelButtonActionPerformed(evt);
      }
    }
    );

    contentPanel.add(cancelButton);
    cancelButton.setBounds(340, 270, 80, 25);

    contentPanel.add(buttonsSeparator);
    buttonsSeparator.setBounds(20, 250, 400, 2);

    actionLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    actionLabel.setText("Action (Script URL):");
    contentPanel.add(actionLabel);
    actionLabel.setBounds(20, 40, 100, 15);

    getContentPane().add(contentPanel, BorderLayout.CENTER);

    pack();
  }

  private void cancelButtonActionPerformed(ActionEvent evt)
  {
    setVisible(false);
    cancel = true;
    dispose();
  }

  private void okButtonActionPerformed(ActionEvent evt)
  {
    // Ok clears the flag and both cancel paths set it, so getNewAttributes reflects the last way
    // the dialog was closed.
    cancel = false;
    setVisible(false);
    dispose();
  }

  /**
   * Treats closing the window as Cancel, so getNewAttributes then returns null.
   */
  final void closeDialog(WindowEvent evt)
  {
    cancel = true;
    setVisible(false);
    dispose();
  }

  public void setVisible(boolean b) 
  { 
    // The size is fixed on every show or hide, before the centering below reads getBounds.
    setSize(440,340);
    if(b) 
    {
      // Centers on the parent, e.g. a parent at screen x 100 and 800 wide puts the dialog at 100 +
      // 400 - 220 = 280; the parent must be showing for getLocationOnScreen.
      setLocation(
              (int)(getParent().getLocationOnScreen().x + getParent().getBounds().getWidth()/2 - getBounds().getWidth()/2),
              (int)(getParent().getLocationOnScreen().y + getParent().getBounds().getHeight()/2 - getBounds().getHeight()/2) );
    }
    
    super.setVisible(b); 
  }
  
  /**
   * Starts false, so getNewAttributes returns a copy even if the dialog was never shown.
   */
  boolean cancel = false;

  public void initDialogFields(AttributeSet attribs)
  {
    attributes = attribs;

    // Each field is filled only when the lookup yields a String and the set reports that name with
    // that same value; otherwise the field is cleared.
    String formName = (String)attribs.getAttribute(HTML.Attribute.NAME);
    if(formName != null && 
       attributes.containsAttribute(HTML.Attribute.NAME,formName) )
    {
      formNameTextField.setText(formName);
    }
    else
    {
      formNameTextField.setText("");
    }

    String formAction = (String)attribs.getAttribute(HTML.Attribute.ACTION);
    if(formAction != null && 
       attributes.containsAttribute(HTML.Attribute.ACTION,formAction) )
    {
      actionTextField.setText(formAction);
    }
    else
    {
      actionTextField.setText("");
    }
                                   
    // With no method stored, the combo keeps its current choice, which is POST on a new dialog.
    String formMethod = (String)attribs.getAttribute(HTML.Attribute.METHOD);
    if(formMethod != null && 
       attributes.containsAttribute(HTML.Attribute.METHOD,formMethod) )
    {
      // Selected as stored; a value that matches no list entry is shown as typed text on the
      // editable combo.
      methodComboBox.setSelectedItem(formMethod);
    }

    String encoding = (String)attribs.getAttribute(HTML.Attribute.ENCTYPE);
    if(encoding != null && 
       attributes.containsAttribute(HTML.Attribute.ENCTYPE,encoding) )
    {
      encodingTextField.setText(encoding);
    }
    else
    {
      encodingTextField.setText("");
    }
    
  }

  public AttributeSet getNewAttributes()
  {
    // Needs initDialogFields to have run first, since the result is copied from the set stored
    // there.
    if(cancel) return null;

    SimpleAttributeSet newAttribs;
    newAttribs = new SimpleAttributeSet(attributes);

    // The method is always written; the text fields are written only when non-empty, so an emptied
    // field leaves the value copied from the original set in place.
    newAttribs.addAttribute(HTML.Attribute.METHOD,methodComboBox.getSelectedItem());

    if(!actionTextField.getText().equals(""))
    {
      newAttribs.addAttribute(HTML.Attribute.ACTION,actionTextField.getText());
    }
    
    if(!formNameTextField.getText().equals(""))
    {
      newAttribs.addAttribute(HTML.Attribute.NAME,formNameTextField.getText());
    }

    if(!encodingTextField.getText().equals(""))
    {
      newAttribs.addAttribute(HTML.Attribute.ENCTYPE,encodingTextField.getText());
    }

    return newAttribs;
  }

  public void initFileDialog(JFileChooser fileCh)
  {
    fileChooser = fileCh;
  }

  private JTextField encodingTextField;
  private JTextField actionTextField;
  private JPanel contentPanel;
  private JButton okButton;
  private JSeparator buttonsSeparator;
  private JLabel encodingLabel;
  private JLabel actionLabel;
  private JTextField formNameTextField;
  private JComboBox methodComboBox;
  private JLabel formPropertiesLabel;
  private JSeparator layoutSeparator;
  private JLabel methodLabel;
  private JSeparator formPropertiesSeparator;
  private JButton cancelButton;
  private JLabel sendResultsLabel;
  private JLabel formNameLabel;
  JFileChooser fileChooser;
  AttributeSet attributes;
}
