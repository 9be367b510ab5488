package obnotia.administration.editors.extensions;

import javax.swing.JFileChooser;
import javax.swing.text.AttributeSet;

import obnotia.administration.editors.HTMLEditor;

/**
 * Plug-in point for custom property dialogs; the editor seeds the fields, shows the dialog, then
 * reads the result.
 */
public interface ObnotiaCustomPropertyDialogInterface {
	public void setHTMLEditor(HTMLEditor htmlEditor);
	//called when dialog appears
	public void initDialogFields(AttributeSet attribs);
	/**
	 * Lets the dialog share the editor's file chooser.
	 */
	public void initFileDialog(JFileChooser fileDialog);
	
	public void setVisible(boolean visible);
	//called when dialog gets closed, returns generated attribute set
	public AttributeSet getNewAttributes();
}
