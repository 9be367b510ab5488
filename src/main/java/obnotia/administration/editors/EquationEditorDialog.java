/*
 * Hosts an equation editor component with Ok and Cancel buttons; the editor is loaded by
 * reflection into the center panel. Each constructor builds the panels before loading the editor,
 * because loadEquationEditor adds it to centralPanel. Once the dialog closes, getImageString
 * writes the editor's image to a temporary PNG and returns an img tag whose mathmlcontent
 * attribute holds the URL-encoded MathML. getMathMLContent returns the text captured on Ok.
 * initDialogFields decodes that attribute back into the editor.
 */
package obnotia.administration.editors;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;

import obnotia.common.PluggableComponent;

public class EquationEditorDialog extends javax.swing.JDialog {
	
    /** Creates new form EquationEditorDialog */
    public EquationEditorDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        
        loadEquationEditor();
    }
    
    public EquationEditorDialog(java.awt.Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();

        loadEquationEditor();
    }    
    
    /**
     * The editor is stored before the form is built, so insertIntoHTMLEditor can hand image tags
     * to it.
     */
    public EquationEditorDialog(java.awt.Frame parent, boolean modal,HTMLEditor htmleditor) {
        super(parent, modal);
        htmlEditor = htmleditor;
        initComponents();
        
        loadEquationEditor();
    }
    
    public EquationEditorDialog(java.awt.Dialog parent, boolean modal,HTMLEditor htmleditor) {
        super(parent, modal);
        htmlEditor = htmleditor;
        initComponents();

        loadEquationEditor();
    }    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        centralPanel = new javax.swing.JPanel();
        southPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setTitle("Equation Editor");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        centralPanel.setLayout(new java.awt.BorderLayout());

        centralPanel.setBorder(new javax.swing.border.TitledBorder("Edit Equation"));
        getContentPane().add(centralPanel, java.awt.BorderLayout.CENTER);

        okButton.setText("Ok");
        okButton.setPreferredSize(new java.awt.Dimension(100, 26));
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        southPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.setPreferredSize(new java.awt.Dimension(100, 26));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        southPanel.add(cancelButton);

        getContentPane().add(southPanel, java.awt.BorderLayout.SOUTH);

        pack();
    }//GEN-END:initComponents

  /**
   * Cancel clears lastContent and sets the cancel flag, so both getMathMLContent and
   * getImageString then return null.
   */
  private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
    cancel = true;
    lastContent=null;
    dispose();
    
    cancel=true;
  }//GEN-LAST:event_cancelButtonActionPerformed

  private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
    cancel = false;
    
    // If the editor failed to load there is no content to read, so the dialog stays open and only
    // the cancel flag is cleared.
    if(editorNotLoaded) return;
    
    // Takes a copy of the content at Ok time; getImageString reads the editor again rather than
    // this copy.
    lastContent = (String)((PluggableComponent)editorComponent).getContent();      
    
    dispose();
  }//GEN-LAST:event_okButtonActionPerformed
	
	/** Closes the dialog */
  final void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
    cancel = true;
    lastContent=null;
    setVisible(false);
    dispose();
  }//GEN-LAST:event_closeDialog
	
	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
	}
    
    
    public String getImageString(){
      if(cancel) return null;
      
      try{
        // Any failure here, including a missing editor, is printed and yields null instead of an
        // exception.
        String content = (String)((PluggableComponent)editorComponent).getContent();
        saveImage();
        String imageFileURL =  imageFile.toURL().toString();
        // The MathML is URL-encoded so that quotes and angle brackets can sit inside the attribute
        // value; initDialogFields decodes it again.
        return "<img src=\""+imageFileURL+"\""+" mathmlcontent=\""+URLEncoder.encode(content)+"\">";
      }catch(Throwable exc){
        exc.printStackTrace();
      }
      
      return null;
    }
    
    public void saveImage() throws Exception{
      // The editor's image must be a BufferedImage, because both encoders below cast it.
      Image image= ((PluggableComponent)editorComponent).getImage();
      int width_ = (short)image.getWidth(null);
      int height_ = (short)image.getHeight(null);

      // Each call creates a new temporary file that is removed when the JVM exits, so every
      // inserted equation points to its own file.
      imageFile = File.createTempFile("equation",".png");
      imageFile.deleteOnExit();

      FileOutputStream output=new FileOutputStream(imageFile);
      BufferedOutputStream out=new BufferedOutputStream(output);

      String ver = System.getProperty("java.version");

      // When java.version is missing or does not start with 1.3, ImageIO writes the image as PNG;
      // otherwise the com.sun JPEG codec classes encode it.
      if(ver==null || !ver.startsWith("1.3")){
        ImageIO.write((BufferedImage)image,"PNG",out);
        output.close();
      }else{
        com.sun.image.codec.jpeg.JPEGImageEncoder encoder=com.sun.image.codec.jpeg.JPEGCodec.createJPEGEncoder(out);
        encoder.encode((BufferedImage)image);
        out.close();
      }

    }

    public void saveMathMLFile() throws Exception{
      String mathMLString = (String)((PluggableComponent)editorComponent).getContent();
      
      mathMLFile = File.createTempFile("equation",".mml");
      mathMLFile.deleteOnExit();
      
      FileOutputStream output=new FileOutputStream(mathMLFile);
      BufferedOutputStream out=new BufferedOutputStream(output);
      // getBytes uses the platform default charset, so any non-ASCII MathML is written in that
      // encoding.
      out.write(mathMLString.getBytes());

      out.close();
    }    
    
   public void insertIntoHTMLEditor(String imageString){
     if(htmlEditor !=null) htmlEditor.insertImageString(imageString);
   }
    
   public void setHTMLEditor(HTMLEditor htmlEditor){
     this.htmlEditor=htmlEditor;
   }  
    
   /**
    * Only an attribute set that carries mathmlcontent changes the editor; any other set leaves the
    * current content in place.
    */
   public void initDialogFields(AttributeSet attribs){
     if(attribs.getAttribute("mathmlcontent")!=null){
       ((PluggableComponent)editorComponent).setContent(URLDecoder.decode((String)attribs.getAttribute("mathmlcontent")));
     }
   }
    
    public void setMathMLContent(String content){
      ((PluggableComponent)editorComponent).setContent(content);
    }
    
    public String getMathMLContent(){
      return lastContent;
    }
    
    /**
     * The class is found by name at run time. If it cannot be loaded or created, editorNotLoaded
     * is set and an error message box is shown, leaving the dialog without an editor.
     */
    public void loadEquationEditor(){
      
      try{
        Class editorClass = Class.forName("obnotia.math.equationeditor.EquationEditor");
        editorComponent = (Component)editorClass.newInstance();
        ((PluggableComponent)editorComponent).setMainMenuVisible(false);
        centralPanel.add(editorComponent,"Center");
        
      }catch(Throwable e){
        e.printStackTrace();
        editorNotLoaded=true;
        JOptionPane.showMessageDialog(null,
        "Unable to load equation editor - "+e.getMessage(),
        "Error",JOptionPane.ERROR_MESSAGE);
      }      
    }
    
    public void setVisible(boolean b){
      if(b){
        setSize(700,470);
        // Centers the 700 by 470 dialog on its parent, which must be showing on screen. A parent
        // 1000 wide at x 100 gives x = 100 + |500 - 350| = 250. Because of the absolute value, a
        // parent narrower than the dialog shifts it right by that difference instead of left.
        setLocation(
        	(int)(getParent().getLocationOnScreen().x+Math.abs(getParent().getBounds().getWidth()/2 -  getBounds().getWidth()/2)),
        	(int)(getParent().getLocationOnScreen().y+Math.abs(getParent().getBounds().getHeight()/2 - getBounds().getHeight()/2))
        );
      }
      
      super.setVisible(b);
    }
    
	/**
	 * Set by loadEquationEditor when the editor cannot be created; okButtonActionPerformed then
	 * returns early.
	 */
	boolean editorNotLoaded=false;
	File imageFile;
    File mathMLFile;
    AttributeSet attributes; 
    /**
     * True after Cancel or a window close and false after Ok; getImageString checks it first.
     */
    boolean cancel=false;
    String lastContent;
    Component editorComponent;
    HTMLEditor htmlEditor;
	// Variables declaration//GEN-BEGIN:variables
	private javax.swing.JPanel centralPanel;
	private javax.swing.JPanel southPanel;
	private javax.swing.JButton okButton;
	private javax.swing.JButton cancelButton;
	// End of variables declaration//GEN-END:variables
	
}
