/*
 * Shows a Swing dialog for editing one paragraph's CSS margins, line height, first-line indent,
 * background and border colours, border width and HTML class. A caller wires it with setHtmlPanel
 * and setDocument, loads it with initDialogFields, shows it, then reads getNewAttributes.
 * initDialogFields keeps the given AttributeSet in attributes. getNewAttributes copies that set,
 * applies each field on top and returns the copy, or returns null once Cancel has set the cancel
 * flag. The two colour preview labels carry state between these steps: their text says whether a
 * colour is set, and their background holds the colour itself.
 */
package obnotia.administration.editors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * The dialog for adjusting attributes of paragraph style.
 *
 */
public class ParagraphPropertiesDialog extends JDialog {
	
	
	/** Creates new form ParagraphPropertiesDialog */
	public ParagraphPropertiesDialog(Frame parent, boolean modal) {
		// Builds every widget and only then turns resizing off; the window's real size is not
		// fixed here but in setVisible.
		super(parent, modal);
		initComponents();
		setResizable(false);
	}
	
	/**
	 * Same setup as the Frame constructor, for a dialog owned by another dialog; the owner matters
	 * because setVisible centres on getParent().
	 */
	public ParagraphPropertiesDialog(Dialog parent, boolean modal) {
		super(parent, modal);
		initComponents();
		setResizable(false);
	}
	
	/**
	 * Creates each widget, places it at fixed pixel bounds inside panels that have no layout
	 * manager, and routes button and field events to the private handlers below; labels sit at x
	 * 10 or 200 and their text fields at x 120 or 320.
	 */
	private void initComponents() {
		mainPanel = new javax.swing.JPanel();
		spacingPanel = new javax.swing.JPanel();
		bottomMarginLabel = new javax.swing.JLabel();
		bottomMarginTextField = new javax.swing.JTextField();
		indentFirstLineLabel = new javax.swing.JLabel();
		leftMarginTextField = new javax.swing.JTextField();
		rightMarginLabel = new javax.swing.JLabel();
		rightMarginTextField = new javax.swing.JTextField();
		topMarginLabel = new javax.swing.JLabel();
		topMarginTextField = new javax.swing.JTextField();
		leftMArginLabel = new javax.swing.JLabel();
		indentFirstLineTextField = new javax.swing.JTextField();
		lineSpacingLabel = new javax.swing.JLabel();
		lineSpacingTextField = new javax.swing.JTextField();
		backgroundPanel = new javax.swing.JPanel();
		selectBackgroundColorButton = new javax.swing.JButton();
		automaticBackgroundColorButton = new javax.swing.JButton();
		colorLabel = new javax.swing.JLabel();
		backgroundPreviewLabel = new javax.swing.JLabel();
		borderColorLabel = new javax.swing.JLabel();
		borderPreviewLabel = new javax.swing.JLabel();
		selectBorderColorButton = new javax.swing.JButton();
		automaticBorderColorButton = new javax.swing.JButton();
		borderWidthLabel = new javax.swing.JLabel();
		borderWidthTextField = new javax.swing.JTextField();
		styleClassLabel = new javax.swing.JLabel();
		styleClassComboBox = new javax.swing.JComboBox();
		buttonsPanel = new javax.swing.JPanel();
		okButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();

		setTitle("Paragraph Properties");
		// Closing the window is handled by ParagraphPropertiesDialogCloser, which leaves the
		// cancel flag unchanged.
		addWindowListener(new ParagraphPropertiesDialogCloser(this));

		// With no layout manager, children are placed only by their setBounds values, so moving a
		// control means editing its coordinates; pack also cannot derive a content size from such
		// a panel, which is why setVisible sets a fixed size.
		mainPanel.setLayout(null);

		spacingPanel.setLayout(null);

		spacingPanel.setBorder(new TitledBorder("Indentation & Spacing"));
		bottomMarginLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		bottomMarginLabel.setText("Bottom margin");
		spacingPanel.add(bottomMarginLabel);
		bottomMarginLabel.setBounds(10, 110, 100, 16);

		bottomMarginTextField.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				bottomMarginTextFieldActionPerformed(evt);
			}
		});

		spacingPanel.add(bottomMarginTextField);
		bottomMarginTextField.setBounds(120, 110, 60, 20);

		indentFirstLineLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		indentFirstLineLabel.setText("Indent first line");
		spacingPanel.add(indentFirstLineLabel);
		indentFirstLineLabel.setBounds(200, 80, 110, 16);

		leftMarginTextField.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				leftMarginTextFieldActionPerformed(evt);
			}
		});

		spacingPanel.add(leftMarginTextField);
		leftMarginTextField.setBounds(120, 20, 60, 20);

		rightMarginLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		rightMarginLabel.setText("Right margin");
		spacingPanel.add(rightMarginLabel);
		rightMarginLabel.setBounds(10, 50, 100, 16);

		spacingPanel.add(rightMarginTextField);
		rightMarginTextField.setBounds(120, 50, 60, 20);

		topMarginLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		topMarginLabel.setText("Top margin");
		spacingPanel.add(topMarginLabel);
		topMarginLabel.setBounds(10, 80, 100, 16);

		spacingPanel.add(topMarginTextField);
		topMarginTextField.setBounds(120, 80, 60, 20);

		leftMArginLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		leftMArginLabel.setText("Left margin");
		spacingPanel.add(leftMArginLabel);
		leftMArginLabel.setBounds(10, 20, 100, 16);

		spacingPanel.add(indentFirstLineTextField);
		indentFirstLineTextField.setBounds(320, 80, 60, 20);

		lineSpacingLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lineSpacingLabel.setText("Line spacing");
		spacingPanel.add(lineSpacingLabel);
		lineSpacingLabel.setBounds(200, 50, 110, 16);

		spacingPanel.add(lineSpacingTextField);
		lineSpacingTextField.setBounds(320, 50, 60, 20);

		mainPanel.add(spacingPanel);
		spacingPanel.setBounds(10, 10, 410, 140);

		backgroundPanel.setLayout(null);

		backgroundPanel.setBorder(new TitledBorder("Borders & Background"));
		selectBackgroundColorButton.setText("Select");
		selectBackgroundColorButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
		selectBackgroundColorButton.setPreferredSize(new java.awt.Dimension(80, 26));
		selectBackgroundColorButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				selectBackgroundColorButtonActionPerformed(evt);
			}
		});

		backgroundPanel.add(selectBackgroundColorButton);
		selectBackgroundColorButton.setBounds(210, 30, 90, 26);

		automaticBackgroundColorButton.setText("Automatic");
		automaticBackgroundColorButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
		automaticBackgroundColorButton.setPreferredSize(new java.awt.Dimension(80, 26));
		automaticBackgroundColorButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				automaticBackgroundColorButtonActionPerformed(evt);
			}
		});

		backgroundPanel.add(automaticBackgroundColorButton);
		automaticBackgroundColorButton.setBounds(310, 30, 90, 26);

		colorLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		colorLabel.setText("Background color:");
		backgroundPanel.add(colorLabel);
		colorLabel.setBounds(10, 30, 120, 16);

		backgroundPanel.add(backgroundPreviewLabel);
		backgroundPreviewLabel.setBounds(140, 30, 60, 20);

		borderColorLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		borderColorLabel.setText("Border color:");
		backgroundPanel.add(borderColorLabel);
		borderColorLabel.setBounds(10, 70, 120, 16);

		backgroundPanel.add(borderPreviewLabel);
		borderPreviewLabel.setBounds(140, 70, 60, 20);

		selectBorderColorButton.setText("Select");
		selectBorderColorButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
		selectBorderColorButton.setPreferredSize(new java.awt.Dimension(80, 26));
		selectBorderColorButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				selectBorderColorButtonActionPerformed(evt);
			}
		});

		backgroundPanel.add(selectBorderColorButton);
		selectBorderColorButton.setBounds(210, 70, 90, 26);

		automaticBorderColorButton.setText("Automatic");
		automaticBorderColorButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
		automaticBorderColorButton.setPreferredSize(new java.awt.Dimension(80, 26));
		automaticBorderColorButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				automaticBorderColorButtonActionPerformed(evt);
			}
		});

		backgroundPanel.add(automaticBorderColorButton);
		automaticBorderColorButton.setBounds(310, 70, 90, 26);

		borderWidthLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		borderWidthLabel.setText("Border width:");
		backgroundPanel.add(borderWidthLabel);
		borderWidthLabel.setBounds(10, 110, 120, 16);

		borderWidthTextField.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				borderWidthTextFieldActionPerformed(evt);
			}
		});

		backgroundPanel.add(borderWidthTextField);
		borderWidthTextField.setBounds(210, 110, 63, 20);

		mainPanel.add(backgroundPanel);
		// The two titled panels are stacked, spacing from y 10 to 150 and borders and background
		// from y 150 to 300, with the style row below them at y 310.
		backgroundPanel.setBounds(10, 150, 410, 150);

		styleClassLabel.setText("Style:");
		mainPanel.add(styleClassLabel);
		styleClassLabel.setBounds(20, 310, 60, 16);

		// Editable, so a class name that is not in the list can be entered as well as picked.
		styleClassComboBox.setEditable(true);
		styleClassComboBox.setVerifyInputWhenFocusTarget(false);
		mainPanel.add(styleClassComboBox);
		styleClassComboBox.setBounds(80, 310, 210, 20);

		getContentPane().add(mainPanel, BorderLayout.CENTER);

		buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		okButton.setText("Ok");
		okButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
		okButton.setPreferredSize(new java.awt.Dimension(80, 26));
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});

		buttonsPanel.add(okButton);

		cancelButton.setText("Cancel");
		cancelButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
		cancelButton.setPreferredSize(new java.awt.Dimension(80, 26));
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		buttonsPanel.add(cancelButton);

		getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

		// The size computed here is replaced by the fixed 440 by 440 in setVisible.
		pack();
	}
	
	private void borderWidthTextFieldActionPerformed(java.awt.event.ActionEvent evt) {
	}
	
	/**
	 * Clearing the text is what counts: getNewAttributes treats empty border preview text as no
	 * colour and removes the border colour, while turning opacity off hides the old swatch.
	 */
	private void automaticBorderColorButtonActionPerformed(java.awt.event.ActionEvent evt) {
		borderPreviewLabel.setText("");
		borderPreviewLabel.setOpaque(false);
	}
	
	private void selectBorderColorButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// The chooser starts at the preview's current background; a null result means the chooser
		// was cancelled, so the previous colour and text stay.
		Color newColor = JColorChooser.showDialog(this, "Choose Border Color", borderPreviewLabel.getBackground());
		if (newColor == null)
			return;
		borderPreviewLabel.setBackground(newColor);
		borderPreviewLabel.setOpaque(true);
		// Stores the colour as hex of its ARGB int, for example Color(51, 102, 204) gives
		// ff3366cc; getNewAttributes drops the two leading alpha digits and prepends # to build
		// the border colour from this text.
		borderPreviewLabel.setText(Integer.toHexString(newColor.getRGB()));
	}
	
	private void leftMarginTextFieldActionPerformed(java.awt.event.ActionEvent evt) {
	}
	
	private void bottomMarginTextFieldActionPerformed(java.awt.event.ActionEvent evt) {
	}
	
	/**
	 * getNewAttributes removes the background colour when this text is empty, so clearing it is
	 * how a colour is dropped.
	 */
	private void automaticBackgroundColorButtonActionPerformed(java.awt.event.ActionEvent evt) {
		backgroundPreviewLabel.setText("");
		backgroundPreviewLabel.setOpaque(false);
	}
	
	private void selectBackgroundColorButtonActionPerformed(java.awt.event.ActionEvent evt) {
		Color newColor = JColorChooser.showDialog(this, "Choose Foreground Color", backgroundPreviewLabel.getBackground());
		if (newColor == null)
			return;
		
		backgroundPreviewLabel.setBackground(newColor);
		backgroundPreviewLabel.setOpaque(true);
		// Unlike the border, getNewAttributes writes back this label's background colour, not its
		// text; the hex text only marks that a colour is set.
		backgroundPreviewLabel.setText(Integer.toHexString(newColor.getRGB()));
	}
	
	/**
	 * Setting cancel makes getNewAttributes return null; for a modal dialog, hiding it lets the
	 * caller's blocked setVisible(true) return.
	 */
	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		cancel = true;
		setVisible(false);
		dispose();
	}
	
	private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// Ok clears the flag, so getNewAttributes builds the new set even if Cancel was pressed in
		// an earlier showing of this same instance.
		cancel = false;
		setVisible(false);
		dispose();
	}
	
	/** Closes the dialog */
	final void closeDialog(WindowEvent evt) {
		// Hides and disposes without changing cancel, so getNewAttributes afterwards follows
		// whatever the flag holds; it starts as false.
		setVisible(false);
		dispose();
	}
	
	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		// The frame is shown first because setVisible centres on the parent's on-screen position,
		// which getLocationOnScreen only reports for a showing component.
		javax.swing.JFrame frame = new javax.swing.JFrame();
		frame.setVisible(true);
		new ParagraphPropertiesDialog(frame, true).setVisible(true);
	}
	
	public void setVisible(boolean b) {
		// Runs on every call, hiding included, and before the centring so that getBounds below
		// already reports 440 by 440.
		setSize(440, 440);
		if (b) {
			// Centres on the parent: with the parent at x 100 and 800 wide, x is 100 + 400 - 220 =
			// 280, and y is computed the same way. getLocationOnScreen throws
			// IllegalComponentStateException if the parent is not showing.
			setLocation(
						(int) (getParent().getLocationOnScreen().x
				+ getParent().getBounds().getWidth() / 2
				- (getBounds().getWidth() / 2)),
						(int) (getParent().getLocationOnScreen().y
				+ getParent().getBounds().getHeight() / 2
				- (getBounds().getHeight() / 2)));
		}
		super.setVisible(b);
	}
	
	/**
	 * Read by getNewAttributes; the Cancel button sets it to true and the Ok button to false.
	 */
	boolean cancel = false;
	/**
	 * Used only for the line-spacing conversion in getNewAttributes, so setDocument must run
	 * before that method is called with a non-blank line spacing.
	 */
	HTMLDocument doc;
	/**
	 * Needed by initDialogFields for colour parsing, the class list and the renderer, and by
	 * getNewAttributes, whose border values go through the style sheet of this panel's editor pane
	 * document rather than doc.
	 */
	HTMLEditor htmlPanel;
	
	/**
	 * Requires setHtmlPanel first. Keeps attribs as the base that getNewAttributes copies, then
	 * fills each control from it. A field is filled only when the value is present and
	 * containsAttribute confirms it; otherwise it is blanked, so no text from an earlier use of
	 * the dialog is left behind.
	 */
	public void initDialogFields(AttributeSet attribs) {
		this.attributes = attribs;
		
		Object margin_left = attribs.getAttribute(CSS.Attribute.MARGIN_LEFT);
		if (margin_left != null
		&& attributes.containsAttribute(CSS.Attribute.MARGIN_LEFT, margin_left)
		)
			leftMarginTextField.setText(margin_left.toString());
		else
			leftMarginTextField.setText("");
		
		Object margin_right = attribs.getAttribute(CSS.Attribute.MARGIN_RIGHT);
		if (margin_right != null
		&& attributes.containsAttribute(CSS.Attribute.MARGIN_RIGHT, margin_right)
		)
			rightMarginTextField.setText(margin_right.toString());
		else
			rightMarginTextField.setText("");
		
		Object margin_top = attribs.getAttribute(CSS.Attribute.MARGIN_TOP);
		if (margin_top != null
		&& attributes.containsAttribute(CSS.Attribute.MARGIN_TOP, margin_top)
		)
			topMarginTextField.setText(margin_top.toString());
		else
			topMarginTextField.setText("");
		
		Object margin_bottom = attribs.getAttribute(CSS.Attribute.MARGIN_BOTTOM);
		if (margin_bottom != null
		&& attributes.containsAttribute(CSS.Attribute.MARGIN_BOTTOM, margin_bottom)
		)
			bottomMarginTextField.setText(margin_bottom.toString());
		else
			bottomMarginTextField.setText("");
		
		
		Object line_spacing = attribs.getAttribute(CSS.Attribute.LINE_HEIGHT);
		if (line_spacing != null
		&& attributes.containsAttribute(CSS.Attribute.LINE_HEIGHT, line_spacing)
		)
			lineSpacingTextField.setText(line_spacing.toString());
		else
			lineSpacingTextField.setText("");
		
		
		Object text_indent = attribs.getAttribute(CSS.Attribute.TEXT_INDENT);
		if (text_indent != null
		&& attributes.containsAttribute(CSS.Attribute.TEXT_INDENT, text_indent)
		)
			indentFirstLineTextField.setText(text_indent.toString());
		else
			indentFirstLineTextField.setText("");
		
		Object bgColor = attribs.getAttribute(CSS.Attribute.BACKGROUND_COLOR);
		if (bgColor != null
		&& attributes.containsAttribute(CSS.Attribute.BACKGROUND_COLOR, bgColor)
		) {
			// The text is set before parsing, so if convertStringToColor throws, the label keeps
			// this text while its background and opacity stay as they were, and the exception is
			// only printed.
			try {
				backgroundPreviewLabel.setText(bgColor.toString());
				backgroundPreviewLabel.setBackground(htmlPanel.convertStringToColor(bgColor.toString()));
				backgroundPreviewLabel.setOpaque(true);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			backgroundPreviewLabel.setText("");
			backgroundPreviewLabel.setOpaque(false);
		}
		
		Object borderColor = attribs.getAttribute(CSS.Attribute.BORDER_COLOR);
		if (borderColor != null
		&& attributes.containsAttribute(CSS.Attribute.BORDER_COLOR, borderColor)
		) {
			try {
				borderPreviewLabel.setText(borderColor.toString());
				borderPreviewLabel.setBackground(htmlPanel.convertStringToColor(borderColor.toString()));
				borderPreviewLabel.setOpaque(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			borderPreviewLabel.setText("");
			borderPreviewLabel.setOpaque(false);
		}
		
		
		
		// The model is rebuilt from htmlPanel's class list on every call, so the choices match the
		// classes known when the dialog is loaded.
		styleClassComboBox.setModel(new DefaultComboBoxModel(htmlPanel.getStyleClasses()));
		String styleClass = (String) attribs.getAttribute(HTML.Attribute.CLASS);
		if (styleClass != null &&
		attributes.containsAttribute(HTML.Attribute.CLASS, styleClass)) {
			styleClassComboBox.setSelectedItem(styleClass);
		} else {
			// Index -1 leaves nothing selected, which getNewAttributes reads as null and turns
			// into removal of the class attribute.
			styleClassComboBox.setSelectedIndex(-1);
		}
		
		styleClassComboBox.setRenderer(htmlPanel.getStyleClassRendererInstance());
		
		// The width field is filled only when all four side widths exist, and then from the bottom
		// width alone, cut to an int by the cast, so a parsed 2.5 would show as 2.
		if ((attributes.getAttribute(CSS.Attribute.BORDER_BOTTOM_WIDTH) != null)
		&& (attributes.getAttribute(CSS.Attribute.BORDER_TOP_WIDTH) != null)
		&& (attributes.getAttribute(CSS.Attribute.BORDER_LEFT_WIDTH) != null)
		&& (attributes.getAttribute(CSS.Attribute.BORDER_RIGHT_WIDTH) != null)) {
			if (attributes.containsAttribute(CSS.Attribute.BORDER_BOTTOM_WIDTH, attributes.getAttribute(CSS.Attribute.BORDER_BOTTOM_WIDTH)))
				borderWidthTextField.setText(
				((int) ObnotiaUtilities.getNumberFromCSString(attributes.getAttribute(CSS.Attribute.BORDER_BOTTOM_WIDTH).toString()))
				+ ""
				);
			else
				borderWidthTextField.setText("");
		} else
			borderWidthTextField.setText("");
		
		// Starts with focus on Ok rather than in a text field.
		okButton.requestFocus();
	}
	
	/**
	 * Returns null after Cancel; otherwise it copies attributes and overwrites only the keys this
	 * dialog edits, so other attributes pass through unchanged. An emptied field removes its
	 * attribute rather than keeping the old value. Requires initDialogFields to have set the base.
	 */
	public AttributeSet getNewAttributes() {
		if (cancel)
			return null;
		
		SimpleAttributeSet newAttribs = new SimpleAttributeSet(this.attributes);
		
		// A plain number becomes pixels: 12 gives 12.0px because the float is concatenated. Text
		// that does not parse, such as 2em, is stored as typed; a field of only blanks counts as
		// non-empty here and is also stored as typed. The right, top and bottom margins follow the
		// same rule.
		if (!leftMarginTextField.getText().equals("")){
			newAttribs.removeAttribute(CSS.Attribute.MARGIN_LEFT);
			try{
				newAttribs.addAttribute(CSS.Attribute.MARGIN_LEFT, (Float.parseFloat(leftMarginTextField.getText())) + "px");
			}catch(Throwable thr){
				newAttribs.addAttribute(CSS.Attribute.MARGIN_LEFT, leftMarginTextField.getText());
			}
		}else
			newAttribs.removeAttribute(CSS.Attribute.MARGIN_LEFT);
		
		if (!rightMarginTextField.getText().equals(""))
			{
			newAttribs.removeAttribute(CSS.Attribute.MARGIN_RIGHT);
			try{
				newAttribs.addAttribute(CSS.Attribute.MARGIN_RIGHT, Float.parseFloat(rightMarginTextField.getText())+"px");
			}catch(Throwable thr){
				newAttribs.addAttribute(CSS.Attribute.MARGIN_RIGHT, rightMarginTextField.getText());
			}
		}else
			newAttribs.removeAttribute(CSS.Attribute.MARGIN_RIGHT);
		
		if (!topMarginTextField.getText().equals(""))
			{
			newAttribs.removeAttribute(CSS.Attribute.MARGIN_TOP);
			try{
				newAttribs.addAttribute(CSS.Attribute.MARGIN_TOP, Float.parseFloat(topMarginTextField.getText())+"px");
			}catch(Throwable thr){
				newAttribs.addAttribute(CSS.Attribute.MARGIN_TOP, topMarginTextField.getText());
			}
		}else
			newAttribs.removeAttribute(CSS.Attribute.MARGIN_TOP);
		
		if (!bottomMarginTextField.getText().equals(""))
			{
			newAttribs.removeAttribute(CSS.Attribute.MARGIN_BOTTOM);
			try{
				newAttribs.addAttribute(CSS.Attribute.MARGIN_BOTTOM, Float.parseFloat(bottomMarginTextField.getText())+"px");
			}catch(Throwable thr){
				newAttribs.addAttribute(CSS.Attribute.MARGIN_BOTTOM, bottomMarginTextField.getText());
			}
		}else
			newAttribs.removeAttribute(CSS.Attribute.MARGIN_BOTTOM);
		
		// Unlike the margins, this field is trimmed before the test, and the raw text goes to the
		// document's style sheet, which converts it into its CSS value and stores that in
		// newAttribs.
		if (!lineSpacingTextField.getText().trim().equals(""))
			this.doc.getStyleSheet().addCSSAttribute(newAttribs, CSS.Attribute.LINE_HEIGHT, lineSpacingTextField.getText());
		else
			newAttribs.removeAttribute(CSS.Attribute.LINE_HEIGHT);
		
		// Same conversion as the margins, so 1.5 becomes 1.5px and a value with units is kept as
		// typed.
		if (!indentFirstLineTextField.getText().equals(""))
			{
			newAttribs.removeAttribute(CSS.Attribute.TEXT_INDENT);
			try{
				newAttribs.addAttribute(CSS.Attribute.TEXT_INDENT, (Float.parseFloat(indentFirstLineTextField.getText()))+"px");
			}catch(Throwable thr){
				newAttribs.addAttribute(CSS.Attribute.TEXT_INDENT, indentFirstLineTextField.getText());
			}
		}else
			newAttribs.removeAttribute(CSS.Attribute.TEXT_INDENT);

		// This text is only tested for emptiness; the colour written comes from the label's
		// background.
		String bgcolor = backgroundPreviewLabel.getText();
		// An 8-character text comes from the chooser with two alpha digits in front, for example
		// ff3366cc becomes 3366cc.
		if (bgcolor.length() == 8)
			bgcolor = bgcolor.substring(2);
		
		if (!bgcolor.equals("")){
			// The CSS key is removed first because StyleConstants.setBackground writes under its
			// own key, so the old CSS background would otherwise stay next to the new colour.
			newAttribs.removeAttribute((CSS.Attribute.BACKGROUND_COLOR));
			StyleConstants.setBackground(newAttribs, backgroundPreviewLabel.getBackground());
		}else
			newAttribs.removeAttribute((CSS.Attribute.BACKGROUND_COLOR));

		
		// The border text is either a chooser result with alpha digits or a value loaded by
		// initDialogFields that may start with #; both are reduced so that exactly one # is
		// prepended below.
		String bordercolor = borderPreviewLabel.getText();
		if (bordercolor.length() == 8)
			bordercolor = bordercolor.substring(2);
		if (bordercolor.startsWith("#"))
			bordercolor = bordercolor.substring(1);
		
		// Parses the width with ObnotiaUtilities.getNumberFromCSString and casts it to int, so a
		// fraction is cut off. This happens before the colour branch because both branches below
		// test the sign of the width.
		int borderWidth = (int) ObnotiaUtilities.getNumberFromCSString(borderWidthTextField.getText());
		
		// A set colour also forces a solid border style. A width of 0 is written as an explicit 0,
		// while a negative width strips every width key and the style.
		if (!bordercolor.equals("")){
			((HTMLDocument) htmlPanel.getInternalJEditorPane().getDocument()).getStyleSheet().addCSSAttribute(newAttribs, CSS.Attribute.BORDER_COLOR, "#"+bordercolor);

						((HTMLDocument) htmlPanel.getInternalJEditorPane().getDocument()).getStyleSheet().addCSSAttribute(newAttribs, CSS.Attribute.BORDER_STYLE, "solid");

			if (borderWidth >=0) {
			((HTMLDocument) htmlPanel.getInternalJEditorPane().getDocument()).getStyleSheet().addCSSAttribute(newAttribs, CSS.Attribute.BORDER_WIDTH, borderWidth + "");
			} else if (borderWidth < 0) {
				newAttribs.removeAttribute(CSS.Attribute.BORDER_WIDTH);
				newAttribs.removeAttribute(CSS.Attribute.BORDER_LEFT_WIDTH);
				newAttribs.removeAttribute(CSS.Attribute.BORDER_RIGHT_WIDTH);
				newAttribs.removeAttribute(CSS.Attribute.BORDER_TOP_WIDTH);
				newAttribs.removeAttribute(CSS.Attribute.BORDER_BOTTOM_WIDTH);
				newAttribs.removeAttribute(CSS.Attribute.BORDER_STYLE);
			}
		} else{
			// Without a colour, only a positive width is written; 0 or less removes all width keys
			// and the border style, so no border is left.
			newAttribs.removeAttribute(CSS.Attribute.BORDER_COLOR);
			if (borderWidth > 0) {
			((HTMLDocument) htmlPanel.getInternalJEditorPane().getDocument()).getStyleSheet().addCSSAttribute(newAttribs, CSS.Attribute.BORDER_WIDTH, borderWidth + "");
			} else if (borderWidth <= 0) {
				newAttribs.removeAttribute(CSS.Attribute.BORDER_WIDTH);
				newAttribs.removeAttribute(CSS.Attribute.BORDER_LEFT_WIDTH);
				newAttribs.removeAttribute(CSS.Attribute.BORDER_RIGHT_WIDTH);
				newAttribs.removeAttribute(CSS.Attribute.BORDER_TOP_WIDTH);
				newAttribs.removeAttribute(CSS.Attribute.BORDER_BOTTOM_WIDTH);
				newAttribs.removeAttribute(CSS.Attribute.BORDER_STYLE);
			}
		}
		// The cast assumes every model item and every typed entry is a String; a missing or blank
		// selection removes the class.
		if (styleClassComboBox.getSelectedItem() != null && !((String) styleClassComboBox.getSelectedItem()).trim().equals(""))
			newAttribs.addAttribute(HTML.Attribute.CLASS, styleClassComboBox.getSelectedItem());
		else
			newAttribs.removeAttribute(HTML.Attribute.CLASS);
		
		return newAttribs;
	}
	
	/**
	 * Must be called before getNewAttributes whenever the line spacing is non-blank.
	 */
	public void setDocument(HTMLDocument doc) {
		this.doc = doc;
	}
	
	/**
	 * Must be called before initDialogFields, which uses this panel throughout.
	 */
	public void setHtmlPanel(HTMLEditor html_Panel) {
		this.htmlPanel = html_Panel;
	}

	private javax.swing.JButton automaticBackgroundColorButton;
	private javax.swing.JButton automaticBorderColorButton;
	private javax.swing.JPanel backgroundPanel;
	private javax.swing.JLabel backgroundPreviewLabel;
	private javax.swing.JLabel bottomMarginLabel;
	private javax.swing.JTextField bottomMarginTextField;
	private javax.swing.JLabel borderColorLabel;
	private javax.swing.JLabel borderPreviewLabel;
	private javax.swing.JTextField borderWidthTextField;
	private javax.swing.JLabel borderWidthLabel;
	private javax.swing.JPanel buttonsPanel;
	private javax.swing.JButton cancelButton;
	private javax.swing.JLabel colorLabel;
	private javax.swing.JLabel leftMArginLabel;
	private javax.swing.JTextField leftMarginTextField;
	private javax.swing.JTextField indentFirstLineTextField;
	private javax.swing.JLabel indentFirstLineLabel;
	private javax.swing.JLabel lineSpacingLabel;
	private javax.swing.JTextField lineSpacingTextField;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JButton okButton;
	private javax.swing.JButton selectBackgroundColorButton;
	private javax.swing.JButton selectBorderColorButton;
	private javax.swing.JPanel spacingPanel;
	private javax.swing.JTextField rightMarginTextField;
	private javax.swing.JLabel styleClassLabel;
	private javax.swing.JComboBox styleClassComboBox;
	private javax.swing.JLabel rightMarginLabel;
	private javax.swing.JLabel topMarginLabel;
	private javax.swing.JTextField topMarginTextField;
	/**
	 * Set by initDialogFields and never modified; getNewAttributes copies it as the starting point
	 * for the new set.
	 */
	AttributeSet attributes;
	
}
