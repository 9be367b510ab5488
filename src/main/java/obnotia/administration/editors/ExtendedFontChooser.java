/*
 * A modal dialog that loads the font properties of an HTML text selection, lets the user edit
 * them, previews the result and returns the edited character attributes. The caller sets
 * editorPane and htmlPanel, calls initFontProperties with the selection's attributes, shows the
 * dialog, then calls getNewAttributes, which returns null after Cancel or a window close. While
 * init is true, initFontProperties fills in the controls and the list handlers return early. After
 * that, each control handler writes StyleConstants values into the shared attributes set and
 * refreshes the preview. The adjusting flag and the final_* flags link the checkbox handlers to
 * getNewAttributes.
 */
package obnotia.administration.editors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Enumeration;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Dialog for choosing fonts, attributes, styles and scripts for HTML documents
 * 
 */

public class ExtendedFontChooser extends javax.swing.JDialog implements ListCellRenderer {
  
  /** Records whether the user changed each decoration or script checkbox. */
  boolean final_underline = false, final_strike = false, final_sub = false, final_super = false;
  
  /** Tells us we are initializing */
  boolean init = false;
  
  /**
   * Set while one decoration or script handler clears its partner checkbox, so the partner's own
   * handler does not try to clear the first box in turn.
   */
  boolean adjusting = false;
  
  /** The plenary editor so we can get variables */
  JEditorPane editorPane;
  
  /** If user pressed cancel */
  boolean cancel = false;
  
  /** Contains the new set of attributes from the dialog. */
  MutableAttributeSet attributes;
  
  /** Font-list renderer. */
  JLabel rendererLabel = new JLabel();
  
  /** Font info */
  Font currentSelectedFont;
  
  /**
   * Reference back to the plenary panel so we can access its styles (well
   * some of them)
   */
  HTMLEditor htmlPanel;
  
  
  /**Creates new Dialog */
  public ExtendedFontChooser(final java.awt.Frame parent, boolean modal) {
    // Both constructors run the same setup and differ only in the type of owner window.
    super(parent, modal);
    
    initComponents();

    // Set rendering
    fontList.setCellRenderer(this);
    // Setting the content type installs an HTML editor kit, which gives the pane a new, empty
    // document of the kit's type; this replaces the HTMLDocument set in initComponents and is what
    // updatePreview casts.
    previewTextPane.setContentType("text/html");
    // The sample text is set again because the document created by setContentType starts empty.
    previewTextPane.setText("AbBbCcDd");
    setResizable(false);

  }
  
  
  /**Creates new Dialog */
  public ExtendedFontChooser(final java.awt.Dialog parent, boolean modal) {
    super(parent, modal);
    
    initComponents();
    
    // Set rendering
    fontList.setCellRenderer(this);
    previewTextPane.setContentType("text/html");
    previewTextPane.setText("AbBbCcDd");
    setResizable(false);
  }
  
  /**This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {
    fontsLabel = new javax.swing.JLabel();
    fontStyleScrollPane = new javax.swing.JScrollPane();
    fontStyleList = new JList<>();
    fontListScrollPane = new javax.swing.JScrollPane();
    fontList = new JList<>();
    fontSizeScrollPane = new javax.swing.JScrollPane();
    fontSizeList = new JList<>();
    fontStyleLabel = new javax.swing.JLabel();
    fontSizeLabel = new javax.swing.JLabel();
    colorLabel = new javax.swing.JLabel();
    colorPreviewLabel = new javax.swing.JLabel();
    selectColorButton = new javax.swing.JButton();
    decorationSeparator = new javax.swing.JSeparator();
    decorarionsLabel = new javax.swing.JLabel();
    underlineCheckBox = new javax.swing.JCheckBox();
    striketroughCheckBox = new javax.swing.JCheckBox();
    previewLabel = new javax.swing.JLabel();
    previewSeparator = new javax.swing.JSeparator();
    previewTextPane = new javax.swing.JTextPane();
    OkButton = new javax.swing.JButton();
    CancelButton = new javax.swing.JButton();
    superScriptCheckBox = new javax.swing.JCheckBox();
    subScriptCheckBox = new javax.swing.JCheckBox();
    styleClassComboBox = new JComboBox<>();
    styleClassLabel = new javax.swing.JLabel();

    // With no layout manager, each control is placed by the explicit setBounds call after it is
    // added.
    getContentPane().setLayout(null);

    setTitle("Font Properties");
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        closeDialog(evt);
      }
    });

    fontsLabel.setText("Font:");
    getContentPane().add(fontsLabel);
    fontsLabel.setBounds(10, 10, 150, 16);

    fontStyleList.setModel(new javax.swing.AbstractListModel() {
      // These exact strings are matched by text in fontStyleListValueChanged and
      // initFontProperties, so a renamed entry must be renamed in all three places.
      String[] strings = { "Regular", "Bold","Italic","Bold & Italic" };
      public int getSize() { return strings.length; }
      public Object getElementAt(int i) { return strings[i]; }
    });
    fontStyleList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
      public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
        fontStyleListValueChanged(evt);
      }
    });

    fontStyleScrollPane.setViewportView(fontStyleList);

    getContentPane().add(fontStyleScrollPane);
    fontStyleScrollPane.setBounds(180, 30, 110, 130);

    fontListScrollPane.setEnabled(false);
    // The list holds Font objects rather than names, so the renderer and fontListValueChanged cast
    // each value to Font; getAllFonts returns 1-point plain instances.
    fontList.setModel(new DefaultComboBoxModel(GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()));
    fontList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
      public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
        fontListValueChanged(evt);
      }
    });

    fontListScrollPane.setViewportView(fontList);

    getContentPane().add(fontListScrollPane);
    fontListScrollPane.setBounds(10, 30, 160, 130);

    fontSizeList.setModel(new javax.swing.AbstractListModel() {
	  // The position of each entry matches the switch in fontSizeListValueChanged: index 1 is 8 pt
	  // and index 7 is 36 pt, and index 0 ("n/a") stands for no known size.
	  String[] strings = { "n/a", "8", "10", "12", "14", "18", "24", "36" };
      public int getSize() { return strings.length; }
      public Object getElementAt(int i) { return strings[i]; }
    });
    fontSizeList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
      public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
        fontSizeListValueChanged(evt);
      }
    });

    fontSizeScrollPane.setViewportView(fontSizeList);

    getContentPane().add(fontSizeScrollPane);
    fontSizeScrollPane.setBounds(300, 30, 110, 130);

    fontStyleLabel.setText("Font style:");
    getContentPane().add(fontStyleLabel);
    fontStyleLabel.setBounds(180, 10, 110, 16);

    fontSizeLabel.setText("Font size:");
    getContentPane().add(fontSizeLabel);
    fontSizeLabel.setBounds(300, 10, 100, 16);

    colorLabel.setText("Color:");
    getContentPane().add(colorLabel);
    colorLabel.setBounds(10, 180, 50, 16);

    colorPreviewLabel.setBackground(new java.awt.Color(0, 0, 0));
    colorPreviewLabel.setOpaque(true);
    getContentPane().add(colorPreviewLabel);
    colorPreviewLabel.setBounds(70, 180, 20, 20);

    selectColorButton.setText("Select...");
    selectColorButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        selectColorButtonActionPerformed(evt);
      }
    });

    getContentPane().add(selectColorButton);
    selectColorButton.setBounds(100, 180, 90, 26);

    getContentPane().add(decorationSeparator);
    decorationSeparator.setBounds(80, 210, 340, 2);

    decorarionsLabel.setText("Decoration");
    getContentPane().add(decorarionsLabel);
    decorarionsLabel.setBounds(10, 210, 70, 16);

    underlineCheckBox.setText("Underline");
    underlineCheckBox.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        underlineCheckBoxItemStateChanged(evt);
      }
    });

    getContentPane().add(underlineCheckBox);
    underlineCheckBox.setBounds(90, 230, 79, 24);

    striketroughCheckBox.setText("Strikethrough");
    striketroughCheckBox.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        striketroughCheckBoxItemStateChanged(evt);
      }
    });

    getContentPane().add(striketroughCheckBox);
    striketroughCheckBox.setBounds(90, 250, 100, 24);

    previewLabel.setText("Preview");
    getContentPane().add(previewLabel);
    previewLabel.setBounds(10, 280, 60, 16);

    getContentPane().add(previewSeparator);
    previewSeparator.setBounds(80, 280, 340, 2);

    previewTextPane.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED));
    previewTextPane.setEditable(false);
    // This text goes into the document that the constructor later replaces, and the constructor
    // sets it again there.
    previewTextPane.setText("AbBbCcDd");
    previewTextPane.setStyledDocument(new javax.swing.text.html.HTMLDocument());
    getContentPane().add(previewTextPane);
    previewTextPane.setBounds(40, 300, 350, 70);

    OkButton.setText("Ok");
    OkButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        OkButtonActionPerformed(evt);
      }
    });
    // Pressing the mouse moves the focus to Ok before the click completes, separate from the
    // action listener above.
    OkButton.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mousePressed(final java.awt.event.MouseEvent evt) {
        OkButtonMousePressed(evt);
      }
    });

    getContentPane().add(OkButton);
    OkButton.setBounds(230, 420, 80, 26);

    CancelButton.setText("Cancel");
    CancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        CancelButtonActionPerformed(evt);
      }
    });

    getContentPane().add(CancelButton);
    CancelButton.setBounds(317, 420, 80, 26);

    superScriptCheckBox.setText("Superscript");
    superScriptCheckBox.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        superScriptCheckBoxItemStateChanged(evt);
      }
    });

    getContentPane().add(superScriptCheckBox);
    superScriptCheckBox.setBounds(230, 230, 92, 24);

    subScriptCheckBox.setText("Subscript");
    subScriptCheckBox.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        subScriptCheckBoxItemStateChanged(evt);
      }
    });

    getContentPane().add(subScriptCheckBox);
    subScriptCheckBox.setBounds(230, 250, 80, 24);

    // Being editable, the combo box returns typed text from getSelectedItem, so a class name that
    // is not in the list can still reach getNewAttributes.
    styleClassComboBox.setEditable(true);
    styleClassComboBox.setVerifyInputWhenFocusTarget(false);
    getContentPane().add(styleClassComboBox);
    styleClassComboBox.setBounds(100, 380, 160, 20);

    styleClassLabel.setText("Style:");
    getContentPane().add(styleClassLabel);
    styleClassLabel.setBounds(10, 380, 60, 20);

    // The size computed by pack is overridden by the fixed size that setVisible sets each time the
    // dialog is shown.
    pack();
  }
  
  /**
   * The ok button should get focus when the mouse is pressed over it.
   */
  final void OkButtonMousePressed(java.awt.event.MouseEvent evt) {
    OkButton.requestFocus();
  }
  
  /** It was strike through */
  private void striketroughCheckBoxItemStateChanged(java.awt.event.ItemEvent evt) {
    // Can't be both underline and strikethrough
    boolean selected = striketroughCheckBox.isSelected();
    // Only changes made after initFontProperties has finished count as user changes.
    // getNewAttributes writes a decoration back only when its flag is set.
    if (!init)
      final_strike = true;
    // This writes into attributes, so it depends on initFontProperties having created that set
    // first.
    if (selected)
      StyleConstants.setStrikeThrough(attributes, true);
    else
      StyleConstants.setStrikeThrough(attributes, false);
    
    // Deselect underline if selected
    if (!adjusting) {
      // Clearing the underline box fires its item listener synchronously; that handler sees
      // adjusting true, skips clearing strikethrough, and also sets final_underline, so the change
      // made here counts as a user change too.
      adjusting = true;
      if (underlineCheckBox.isSelected())
        underlineCheckBox.setSelected(false);
    }
    // The flag is cleared on every path, including when the partner handler returns, so the next
    // user click starts with adjusting false.
    adjusting = false;
    this.updatePreview();
  }
  
  /** It was subScript */
  private void subScriptCheckBoxItemStateChanged(java.awt.event.ItemEvent evt) {
    //can't be super and sub script
    boolean selected = subScriptCheckBox.isSelected();
    if (!init)
      final_sub = true;
    if (selected)
      StyleConstants.setSubscript(attributes, true);
    else
      StyleConstants.setSubscript(attributes, false);
    // The same exclusivity guard as for underline and strikethrough: checking subscript clears
    // superscript without the cleared box bouncing the change back.
    if (!adjusting) {
      adjusting = true;
      if (superScriptCheckBox.isSelected())
        superScriptCheckBox.setSelected(false);
    }
    adjusting = false;
    this.updatePreview();
  }
  
  /** It was super script */
  private void superScriptCheckBoxItemStateChanged(java.awt.event.ItemEvent evt) {
    //can't be super and sub script
    boolean selected = superScriptCheckBox.isSelected();
    if (!init)
      final_super = true;
    if (selected)
      StyleConstants.setSuperscript(attributes, true);
    else
      StyleConstants.setSuperscript(attributes, false);
    if (!adjusting) {
      adjusting = true;
      if (subScriptCheckBox.isSelected())
        subScriptCheckBox.setSelected(false);
    }
    adjusting = false;
    this.updatePreview();
  }
  
  /**If pressed cancel */
  private void CancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
    // getNewAttributes reads this flag and returns null when it is set.
    cancel = true;
    setVisible(false);
    dispose();
  }
  
  /** If pressed OK */
  private void OkButtonActionPerformed(java.awt.event.ActionEvent evt) {
    // cancel must be false here because a previous use of this dialog may have set it.
    cancel = false;
    setVisible(false);
    dispose();
  }
  
  /** Underline selected */
  private void underlineCheckBoxItemStateChanged(java.awt.event.ItemEvent evt) {
    // Can't be both underline and strikethrough
    boolean selected = underlineCheckBox.isSelected();
    if (!init)
      final_underline = true;
    if (selected)
      StyleConstants.setUnderline(attributes, true);
    else
      StyleConstants.setUnderline(attributes, false);
    // Deselect strikethrough if selected
    if (!adjusting) {
      adjusting = true;
      if (striketroughCheckBox.isSelected())
        striketroughCheckBox.setSelected(false);
    }
    adjusting = false;
    this.updatePreview();
  }
  
  
  /**
   * Maps the selected row to a point size: row 5 gives 18 and row 2 gives 10, while row 0 ("n/a")
   * or no selection (-1) falls to the default of 12.
   */
  private void fontSizeListValueChanged(javax.swing.event.ListSelectionEvent evt) {
    // initializing?
    if (init) return;
    int selected = fontSizeList.getSelectedIndex();
    int x = 0;
    switch (selected) {
      case 1:
        x = 8;
        break;
      case 2:
        x = 10;
        break;
      case 3:
        x = 12;
        break;
      case 4:
        x = 14;
        break;
      case 5:
        x = 18;
        break;
      case 6:
        x = 24;
        break;
      case 7:
        x = 36;
        break;
      default:
        x = 12;
    }
    StyleConstants.setFontSize(attributes,x);
    this.updatePreview();
  }
  
  /**
   * Sets both bold and italic on every choice, so a switch from "Bold" to "Italic" also clears
   * bold.
   */
  private void fontStyleListValueChanged(javax.swing.event.ListSelectionEvent evt) {
    // initializing?
    if (init) return;
    String selected = (String) fontStyleList.getSelectedValue();
    if (selected.equals("Bold")) {
      StyleConstants.setBold(attributes, true);
      StyleConstants.setItalic(attributes, false);
    } else if (selected.equals("Italic")) {
      StyleConstants.setItalic(attributes, true);
      StyleConstants.setBold(attributes, false);
    } else if (selected.equals("Bold & Italic")) {
      StyleConstants.setItalic(attributes, true);
      StyleConstants.setBold(attributes, true);
    } else {
      StyleConstants.setBold(attributes, false);
      StyleConstants.setItalic(attributes, false);
    }
    this.updatePreview();
  }
  
  private void fontListValueChanged(javax.swing.event.ListSelectionEvent evt) {
    // initializing?
    if (init) return;
    // The family stored is the font's face name (getFontName), which can differ from the logical
    // name (getName) that the renderer shows.
    Font f = (Font) fontList.getSelectedValue();
    StyleConstants.setFontFamily(attributes, f.getFontName());
    this.updatePreview();
  }
  
  private void selectColorButtonActionPerformed(java.awt.event.ActionEvent evt) {
    // The chooser opens on the color currently shown in the swatch label, which is also where the
    // chosen color is kept between uses.
    Color textColor = JColorChooser.showDialog(this, "Choose Text Color", colorPreviewLabel.getBackground());
    // A null result means the chooser was dismissed; the previous color and attributes then stay
    // as they were.
    if (textColor == null)
      return;
    StyleConstants.setForeground(attributes, textColor);
    colorPreviewLabel.setBackground(textColor);
    this.updatePreview();
  }
  
  /** If tried to close him */
  final void closeDialog(java.awt.event.WindowEvent evt) {
    // Closing the window counts the same as Cancel, so getNewAttributes returns null.
    cancel = true;
    setVisible(false);
    dispose();
  }
  
  
  /** Property of ListCellRenderer */
  public Component getListCellRendererComponent(JList list,
          Object value, int index,
          boolean isSelected,
          boolean cellHasFocus) {
    // One shared label is reconfigured and returned for every cell, so each call must set every
    // property that depends on the cell.
    Font f = (Font)value;
    rendererLabel.setText(f.getName());
    // Without opaque, the label would not paint the selection background set on the next line.
    rendererLabel.setOpaque(true);
    rendererLabel.setBackground(isSelected ? java.awt.SystemColor.textHighlight : list.getBackground());
    rendererLabel.setForeground(isSelected ? java.awt.Color.white : java.awt.Color.black);
    return rendererLabel;
  }
  
  
  /**
   * Initializes font properties when called. Called every time to check
   * properties of current selection
   */
  public void initFontProperties(AttributeSet attribs) {
    // ready to block list selection handlers
    init = true;
    
    // reset the selection checks
    final_underline = false;
    // Every final_* flag starts cleared, so a reopened dialog reports only decorations changed in
    // this session.
    final_strike = false;
    final_sub = false;
    final_super = false;
    
    // These are the defaults we try to fill in
    try {
// indicators of attributes existing
      
      Enumeration names = attribs.getAttributeNames();
      // -1 marks that no integer font-size was found, and the size list then stays on "n/a".
      int sz = -1;
      String fam = null;
      boolean isBold = false;
      boolean isItalic = false;
      boolean isStrikethrough = false;
      boolean isUnderline = false;
      boolean isSuper = false;
      boolean isSub = false;
      Color fg = Color.black;
      
      // Resets the size list to "n/a"; the size handler ignores the event because init is already
      // true.
      fontSizeList.setSelectedIndex(0);
      
      // A fresh set discards edits from any earlier use. From here on, the checkbox handlers below
      // write into it, while the list handlers do not, because they return early during init.
      attributes = new SimpleAttributeSet();
      
      // go through all the assigned atributes
      while (names.hasMoreElements()) {
        // Attribute and assigned value
        Object name = names.nextElement();
        Object value = attribs.getAttribute(name);
        
        // Cast to string
        String nameString = name.toString();
        // Attribute keys and values are compared by their string form, so a key matches when its
        // toString equals the CSS property name, such as "font-size".
        String valueString = value.toString();
        
        if (nameString.equals("font-size")){
          try{
            // Only a plain integer parses: "14" gives 14, but "14pt" throws, the exception is
            // ignored, and sz keeps the value it had.
            sz = Integer.parseInt(valueString);
          }catch(Exception exc){};
        }
        
        if (nameString.equals("font-family"))
          fam = valueString;
        
        // Only the literal value "bold" counts; any other font-weight string leaves isBold false.
        if (nameString.equals("font-weight") && valueString.equals("bold"))
          isBold = true;
        
        if (nameString.equals("font-style") && valueString.equals("italic"))
          isItalic = true;
        
        // The color string is resolved through the editor document's style sheet, so editorPane
        // must already hold an HTMLDocument.
        if (nameString.equals("color"))
          fg = convertStringToColor(valueString);
        
        if (nameString.equals("text-decoration")){
          if(valueString.equals("line-through")){
            isStrikethrough = true;
            // Selecting the box runs its item handler now: it sets StrikeThrough in attributes and
            // clears the underline box, but it does not set final_strike because init is true.
            striketroughCheckBox.setSelected(true);
          }else if(valueString.equals("underline")){
            isUnderline = true;
            underlineCheckBox.setSelected(true);
          }
        }
        if (nameString.equals("vertical-align")){
          if(valueString.equals("sub")){
            isSub = true;
            subScriptCheckBox.setSelected(true);
          }else if(valueString.equals("super")){
            isSuper = true;
            superScriptCheckBox.setSelected(true);
          }
        }
      }
      
      // Font used to select the family in the list
      Font incomingFont = new Font(fam,Font.PLAIN,1);
      
      // Now start setting the properties
      colorPreviewLabel.setBackground(fg);
      fontList.setSelectedValue(incomingFont,true);
      
      // can't assume every font has a size
      if (sz != -1)
        fontSizeList.setSelectedIndex(getIndexForFontSize(sz));
      
      // see if bold and/or italic
      if (isBold & isItalic)
        fontStyleList.setSelectedValue("Bold & Italic",true);
      else if (isBold)
        fontStyleList.setSelectedValue("Bold",true);
      else if (isItalic)
        fontStyleList.setSelectedValue("Italic",true);
      else
        fontStyleList.setSelectedValue("Regular",true);
      
      // Supperscript & Subscripts
      if (!isSub)
        subScriptCheckBox.setSelected(false);
      if (!isSuper)
        superScriptCheckBox.setSelected(false);
      
      // Underline & Strikethrough
      if (!isStrikethrough)
        striketroughCheckBox.setSelected(false);
      if (!isUnderline)
        underlineCheckBox.setSelected(false);
      
      // At this point the preview reflects only what the checkbox handlers put into attributes.
      this.updatePreview();
      styleClassComboBox.setModel(new DefaultComboBoxModel(htmlPanel.getStyleClasses()));
      // The class of the selection is read from the attribute set stored under the FONT tag, not
      // from the top-level attributes.
      AttributeSet fontAttributes = (AttributeSet) attribs.getAttribute(HTML.Tag.FONT);
      if (fontAttributes != null) {
        String selectedClass = (String) fontAttributes.getAttribute(HTML.Attribute.CLASS);
        // An index of -1 in the branches below leaves the combo box with no selection, so
        // getNewAttributes removes the class attribute unless the user picks one.
        if (selectedClass != null && fontAttributes.containsAttribute(HTML.Attribute.CLASS, selectedClass))
          styleClassComboBox.setSelectedItem(selectedClass);
        else
          styleClassComboBox.setSelectedIndex(-1);
      } else
        styleClassComboBox.setSelectedIndex(-1);
      styleClassComboBox.setRenderer(htmlPanel.getStyleClassRendererInstance());
      
      OkButton.requestFocus();
      
      
      
    } catch( Exception exc ) {
      // Any failure during loading is printed and loading stops there; init is still cleared
      // below, so the handlers respond to the user afterwards.
      exc.printStackTrace();
    }
    init = false;
    // The htmlPanel renderers are applied to the style and size lists on every call, after the try
    // block.
    htmlPanel.createGenericListRenderer(fontStyleList);
    htmlPanel.createGenericListRenderer(fontSizeList);
  }
  
  
  
  /** Updates the preview pane */
  public void updatePreview() {
    // The cast holds because the constructor's setContentType gave the pane an HTML kit document.
    HTMLDocument doc = (HTMLDocument) previewTextPane.getDocument();
    // Passing true replaces whatever is already on the whole sample text with the chosen
    // attributes.
    doc.setCharacterAttributes(0, doc.getLength(), attributes, true);
  }
  
  /**
   * The value is used directly as a list index and clamped to the range -1 to 7. For example, 3
   * gives 3 ("12"), 10 gives 7 ("36"), and -2 gives -1, which clears the selection.
   */
  public int getIndexForFontSize(int value) {
    int v = 2;
    v = value;
    
    if( v < 0 )
      v = -1;
    else if( v > 7 )
      v = 7;
    return v;
  }
  
  
  /**
   * Returns null after Cancel or a window close. Otherwise the decoration and script keys are
   * removed, then written back only for boxes the user touched, so the caller can tell "unchanged"
   * from "turned off". For example, underline loaded as selected and never clicked leaves no
   * Underline key; strikethrough loaded as selected and then cleared by the user gives
   * StrikeThrough false.
   */
  public AttributeSet getNewAttributes() {
    // cancel?
    if (cancel)
      return null;
    
    // Clear the decoration and script attributes.
    attributes.removeAttribute(StyleConstants.Underline);
    attributes.removeAttribute(StyleConstants.StrikeThrough);
    attributes.removeAttribute(StyleConstants.Superscript);
    attributes.removeAttribute(StyleConstants.Subscript);
    
    boolean isUnderline = underlineCheckBox.isSelected();
    boolean isStrikeThrough = striketroughCheckBox.isSelected();
    
    // Underline wins over strikethrough. If neither box is selected, each one the user touched is
    // written as false.
    if (isUnderline) {
      if (final_underline)
        StyleConstants.setUnderline(attributes, isUnderline);
    } else if (isStrikeThrough) {
      if (final_strike)
        StyleConstants.setStrikeThrough(attributes, isStrikeThrough);
    } else {
      if (final_underline)
        StyleConstants.setUnderline(attributes, isUnderline);
      if (final_strike)
        StyleConstants.setStrikeThrough(attributes, isStrikeThrough);
    }
    boolean isSub = subScriptCheckBox.isSelected();
    boolean isSuper = superScriptCheckBox.isSelected();
    
    // Subscript and superscript follow the same rule: the selected box wins, and if both are
    // clear, each touched box is written as false.
    if (isSub) {
      if (final_sub)
        StyleConstants.setSubscript(attributes, isSub);
    } else if (isSuper) {
      if (final_super)
        StyleConstants.setSuperscript(attributes, isSuper);
    } else {
      if (final_sub)
        StyleConstants.setSubscript(attributes, isSub);
      if (final_super)
        StyleConstants.setSuperscript(attributes, isSuper);
    }
    // The class entered or picked in the combo box is added under the HTML class attribute, and it
    // is removed when nothing is selected.
    if (styleClassComboBox.getSelectedItem() != null)
      attributes.addAttribute(HTML.Attribute.CLASS, styleClassComboBox.getSelectedItem());
    else
      attributes.removeAttribute(HTML.Attribute.CLASS);
    
    // The field itself is returned, so the caller holds the same set the dialog edited; a later
    // initFontProperties call assigns a new set instead of changing this one.
    return attributes;
  }
  
  
  public Color convertStringToColor(String color) {
    // Requires setEditorPane to have been called with a pane whose document is an HTMLDocument, or
    // the call or the cast fails.
    return ((HTMLDocument) editorPane.getDocument()).getStyleSheet().stringToColor(color);
  }
  
  
  public void setEditorPane(javax.swing.JEditorPane pane) {
    this.editorPane = pane;
  }
  
  /**
   * Each time the dialog is shown, it gets a fixed 430x490 size and is centred on its owner. For
   * example, an owner at screen x 100 with width 800 puts the dialog's x at 100 + 400 - 215 = 285.
   */
  public void setVisible(boolean visible) {
    if (visible) {
      this.setSize(430, 490);
      // getLocationOnScreen needs the owner to be showing on screen, which holds when the dialog
      // is opened from a visible window.
      setLocation((int) ((getParent().getLocationOnScreen().x + (getParent().getBounds().getWidth()/2)) - (getBounds().getWidth()/2)),
              (int) ((getParent().getLocationOnScreen().y + (getParent().getBounds().getHeight()/2)) - (getBounds().getHeight()/2)));
    }
    super.setVisible(visible);
  }
  
  
  public static void main(String args[]) {
    // Shows the dialog by itself with a new frame as owner, without calling initFontProperties, so
    // no attributes are loaded.
    new ExtendedFontChooser(new JFrame(), true).show();
  }
  
  private javax.swing.JButton OkButton;
  private javax.swing.JButton CancelButton;
  private javax.swing.JLabel fontsLabel;
  private javax.swing.JList fontStyleList;
  private javax.swing.JScrollPane fontStyleScrollPane;
  /**
   * Holds Font objects; its selection is compared with Font equality in initFontProperties.
   */
  private javax.swing.JList fontList;
  private javax.swing.JScrollPane fontListScrollPane;
  /**
   * Its row index, not its text, is what the size handler and getIndexForFontSize work with.
   */
  private javax.swing.JList fontSizeList;
  private javax.swing.JScrollPane fontSizeScrollPane;
  private javax.swing.JLabel fontStyleLabel;
  private javax.swing.JLabel fontSizeLabel;
  private javax.swing.JLabel colorLabel;
  private javax.swing.JLabel colorPreviewLabel;
  private javax.swing.JButton selectColorButton;
  private javax.swing.JSeparator decorationSeparator;
  private javax.swing.JLabel decorarionsLabel;
  private javax.swing.JCheckBox underlineCheckBox;
  private javax.swing.JCheckBox striketroughCheckBox;
  private javax.swing.JLabel previewLabel;
  private javax.swing.JSeparator previewSeparator;
  private javax.swing.JTextPane previewTextPane;
  private javax.swing.JCheckBox superScriptCheckBox;
  private javax.swing.JCheckBox subScriptCheckBox;
  /**
   * Its model and renderer come from htmlPanel and are replaced on each initFontProperties call.
   */
  private javax.swing.JComboBox styleClassComboBox;
  private javax.swing.JLabel styleClassLabel;
  
}
