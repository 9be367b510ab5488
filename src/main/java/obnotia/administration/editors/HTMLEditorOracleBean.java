/*
 * Wraps an HTMLEditor in an AWT container so that an Oracle Forms client can host it as a bean,
 * and turns the editor's user and document activity into Forms custom events. The constructor
 * builds the editor and adds it to a BorderLayout. It registers this object on the editor's
 * document and on its internal editor pane for mouse, focus and motion events. Every listener
 * callback goes through dispatchOracleFormsEvent, which finds the enclosing VBean lazily and sends
 * nothing until dispatching is switched on. The remaining public methods pass settings, content
 * and focus requests to the single htmlEditor field.
 */
package obnotia.administration.editors;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.html.StyleSheet;

import oracle.forms.ui.CustomEvent;
import oracle.forms.ui.VBean;

/**
 * Oracle Forms Java client bean adapter for HTMLEditor.
 */

public class HTMLEditorOracleBean extends Container implements ActionListener, 
                                                               MouseListener,
                                                               MouseMotionListener,
                                                               FocusListener,
                                                               DocumentListener,
                                                               KeyListener 
{
                                                               	
	/**
	 * Enabled state is kept only in the wrapped editor: super is not called, so isEnabled below
	 * reads the editor's flag, not this container's.
	 */
	public void setEnabled(boolean enabled)
	{
		htmlEditor.setEnabled(enabled);    
	}

	public boolean isEnabled()
	{
		return htmlEditor.isEnabled();
	} 

	
	/**
	 * Registering on the parent lets focusGained see focus that lands on the hosting component and
	 * pass it into the editor.
	 */
	public void addNotify() {
        super.addNotify();
        // Listen for focus arriving on the parent container.
        getParent().addFocusListener(this);
	}
	/**
	 * The parent can already be gone here, so the listener is removed only when one exists; super
	 * runs last so the parent is still reachable during the removal.
	 */
	public void removeNotify() {

	    if (getParent() != null)
	        getParent().removeFocusListener(this);
	    super.removeNotify();
	}
	
	
    /**
     * Look-and-feel failures are swallowed, so the bean still builds with whatever look and feel
     * is active.
     */
    public HTMLEditorOracleBean()
    {
    	try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); 
            SwingUtilities.updateComponentTreeUI(this); 
    	}
    	catch (Exception ex) {}
    	setLayout(new BorderLayout());
        
    	htmlEditor = new HTMLEditor(true, true, true, true, true, true);
    	// Any failure while pinning the toolbars is ignored, so a missing toolbar cannot stop
    	// construction.
    	try
    	{
    		htmlEditor.getEditingToolBar().setFloatable(false);
    		htmlEditor.getFormattingToolBar().setFloatable(false);
    		
    	}
    	catch(Throwable thr)
    	{    		
    	}
    	// Listeners go on the internal editor pane rather than on the wrapper, because that pane
    	// is the component that receives clicks, moves and focus.
    	htmlEditor.addDocumentListener(this);
    	htmlEditor.getInternalJEditorPane().addMouseListener(this);
    	htmlEditor.getInternalJEditorPane().addFocusListener(this);
    	htmlEditor.getInternalJEditorPane().addMouseMotionListener(this);
    	// keep the menu bar from taking the focus
    	try
    	{
    		// Removing the takeFocus action from the menu bar's action map stops its keyboard
    		// binding from moving focus onto the menu.
    		if (htmlEditor.getMenuBar() != null)
    		   SwingUtilities.getUIActionMap(htmlEditor.getMenuBar()).remove("takeFocus");
    	}
    	catch(Throwable thr)
    	{
    	}
    	add(htmlEditor);
    	System.out.println("Obnotia JSyndrome HTMLEditorOracleBean started -> v. 10.0");
    }
   
    /**
     * Starts false, so no events reach Forms until setEnableCustomEventDispatching(true) is
     * called.
     */
    boolean customEventsDispatchingEnabled = false;
    Applet applet;
    /**
     * The enclosing VBean found by findListener; it stays null until a search succeeds and is then
     * reused for later events.
     */
    VBean listener;
    HTMLEditor htmlEditor;
    public void setEnableCustomEventDispatching(boolean customEventsDispatchingEnabled)
    {
    	this.customEventsDispatchingEnabled = customEventsDispatchingEnabled;
    }
    public boolean isEnableCustomEventDispatching()
    {
    	return customEventsDispatchingEnabled;
    }

    public void mouseReleased(MouseEvent me) 
    {
    	dispatchOracleFormsEvent("mouseReleased", me);
    }
    public void mousePressed(MouseEvent me) 
    {
    	dispatchOracleFormsEvent("mousePressed", me);
    }
    
    public void mouseExited(MouseEvent me) 
    {
    	dispatchOracleFormsEvent("mouseExited", me); 
    }
    public void mouseEntered(MouseEvent me) 
    {
    	dispatchOracleFormsEvent("mouseEntered", me);
    }
    public void mouseClicked(MouseEvent me) 
    {
    	dispatchOracleFormsEvent("mouseClicked", me);
    }

    public void mouseMoved(MouseEvent me) 
    { 
    	dispatchOracleFormsEvent("mouseMoved", me);
    }
    public void mouseDragged(MouseEvent me) 
    {
    	dispatchOracleFormsEvent("mouseDragged", me);
    }

    /**
     * Focus that arrives on the parent is sent on into the editor through requestFocus; the event
     * is dispatched whether its source was the parent or the editor pane.
     */
    public void focusGained(FocusEvent fe) 
    { 
        if (fe.getSource() == getParent()) {
            System.out.println("Adding focus");
            requestFocus();
        }
    	dispatchOracleFormsEvent("focusGained", fe);
    }
    public void focusLost(FocusEvent fe)
    {
    	dispatchOracleFormsEvent("focusLost", fe);
    }
    public void removeUpdate(DocumentEvent de)
    {
    	dispatchOracleFormsEvent("removeUpdate", de);
    }
    public void insertUpdate(DocumentEvent de)
    {
    	dispatchOracleFormsEvent("insertUpdate", de);
    }
    public void changedUpdate(DocumentEvent de)
    {
    	dispatchOracleFormsEvent("changedUpdate", de);
    }
    
    public void actionPerformed(ActionEvent ae)
    {
		dispatchOracleFormsEvent("ActionEvent", ae);
    }
    
	public void keyTyped(KeyEvent ke)
	{
		dispatchOracleFormsEvent("keyTyped", ke);
	}

	public void keyPressed(KeyEvent ke)
	{
		dispatchOracleFormsEvent("keyPressed", ke);
	}
	
	public void keyReleased(KeyEvent ke)
	{
		dispatchOracleFormsEvent("keyReleased", ke);
	}

	
    // Walks up the parent chain to the enclosing VBean.
    void findListener() {
		// Uses the direct parent when it is a VBean, otherwise climbs through the ancestors. For
		// example, with bean, then Panel, then VBean, the first loop pass moves from Panel to
		// VBean and stores it. If no VBean is found, listener stays null and the search runs again
		// on the next dispatch.
		Container parent = getParent();
		try
		{
			if (parent == null)
			    return;
			if (!(parent instanceof VBean)) {
				while (parent != null) {
					parent = parent.getParent();
					if (parent instanceof VBean) {
						listener = (VBean) parent;
						return;
					}
				}
			} 
			else {
				listener = (VBean) parent;
				return;
			}
		}
		catch(Throwable thr)
		{
			thr.printStackTrace();
		}
	}
    
    /**
     * The payload is the name, then "==>", then event.toString(), for example "focusLost==>"
     * followed by the event text. Null events are dropped, and the VBean lookup runs only while
     * dispatching is enabled. Throwables are printed, not rethrown, so a failed dispatch never
     * reaches the Swing listener that called it.
     */
    public void dispatchOracleFormsEvent(String name, Object event)
    {
    	try
    	{
	    	if (listener == null)
	    	{
	    		if(customEventsDispatchingEnabled)
	    		   findListener();
	    	}
	    	if(listener != null && customEventsDispatchingEnabled && event != null)
	    		listener.dispatchCustomEvent(new CustomEvent(this, name+"==>"+event.toString()));
    	}
    	catch(Throwable th)
    	{
    		th.printStackTrace();
    	}
	    	
    }
    
/**
 * Null rules are ignored here, while loadStyleSheetRules further down passes them through without
 * a check.
 */
public void setStyleSheetRules(String styleSheet)
{	
			if (htmlEditor != null && styleSheet != null)
			{
				htmlEditor.loadStyleSheetRules(styleSheet);
			}
}
public void setQuickPrint(boolean quickPrint)
{	
			if (htmlEditor != null)
			{
				htmlEditor.setQuickPrint(quickPrint);
			}
}
public void setFastEditForLargeTextFiles(boolean enabled)
{	
			if (htmlEditor != null)
			{
				htmlEditor.setFastEditForLargeTextFiles(enabled);
			}
}
public void setUsePixelsForFontSizeListCombo(boolean usePixelsForFontSizeCombo)
{	
			if (htmlEditor != null)
			{
				htmlEditor.setUsePixelsForFontSizeListCombo(usePixelsForFontSizeCombo);
			}
}
/**
 * The call is made on the HTMLEditor class, so the setting is static and shared by every editor in
 * the JVM, not only this bean's editor.
 */
public void setForcedSpanGeneration(boolean cssgen_)
{	
			if (htmlEditor != null)
			{
				HTMLEditor.setForcedSpanGeneration(cssgen_);
			}
}

public void setContent(String htmlContent)
{	
			if (htmlEditor != null)
			{
				htmlEditor.setContent(htmlContent);
			}
}
public void setContent_(String htmlContent)
{	
			if (htmlEditor != null)
			{
				htmlEditor.setContent_(htmlContent);
			}
}
public void insertContent(String htmlContent)
{
			if (htmlEditor != null)
			{
				htmlEditor.insertContent(htmlContent);
			}
}
public void insertContent_(String htmlContent)
{
			if (htmlEditor != null)
			{
				htmlEditor.insertContent_(htmlContent);
			}
}
public void insertPlainText(String htmlContent)
{
			if (htmlEditor != null)
			{
				htmlEditor.insertPlainText(htmlContent);
			}
}
public void setRemovedToolbarItems(String itemList)
{
			if (htmlEditor != null)
			{
				htmlEditor.setRemovedToolbarItems(itemList);
			}
}
public void setRemovedMenuItems(String itemList)
{
			if (htmlEditor != null)
			{
				htmlEditor.setRemovedMenuItems(itemList);
			}
}
public void setRemovedMenus(String itemList)
{
			if (htmlEditor != null)
			{
				htmlEditor.setRemovedMenus(itemList);
			}
}
public void setStatusBarVisible(boolean visible)
{
			if (htmlEditor != null)
			{
				htmlEditor.setStatusBarVisible(visible);
			}
}
public void setPopupMenuVisible(boolean visible)
{
	if (htmlEditor != null)
	{
		htmlEditor.setPopupMenuVisible(visible);
	}
}
/**
 * Returns an empty string rather than null when there is no editor.
 */
public String getContent()
{
			if (htmlEditor != null)
			{
				return htmlEditor.getContent();
			}
			return "";
}
public String getPlainText()
{
	if (htmlEditor != null)
	{
		return htmlEditor.getPlainText();
	}
	return "";
}
/**
 * The flag is ignored: any call moves focus into the editor.
 */
public void setTransferFocusInside(boolean transfer)
{
	requestFocus();
}
/**
 * The flag is ignored: any call passes focus on from the editor.
 */
public void setTransferFocusOutside(boolean transfer)
{
	transferFocus();
}
public void transferFocus()
{
			if (htmlEditor != null)
			{
				htmlEditor.transferFocus();
			}
}
/**
 * Overrides Component.requestFocus without calling super: focus goes straight to the editor's
 * selected component, and the caret is made visible so the user can see where typing will land.
 */
public void requestFocus()
{
			if (htmlEditor != null)
			{
				htmlEditor.getSelectedEditorComponent().grabFocus();
				htmlEditor.getSelectedEditorComponent().getCaret().setVisible(true);
			}
}
public void setToolBarVisible(boolean visible)
{
			if (htmlEditor != null)
			{
				htmlEditor.setToolBarVisible(visible);
			}
}
public String getBodyContent()
{
			if (htmlEditor != null)
			{
				return htmlEditor.getBodyContent();
			}
			return "";
}

public void insertImage(String imageURL)
{
			if (htmlEditor != null)
			{
				htmlEditor.insertImage(imageURL);
			}
}
public void insertLink(String linkURL)
{
			if (htmlEditor != null)
			{
				htmlEditor.insertLink(linkURL);
			}
}
public void setDefaultCharset(String encoding)
{
			if (htmlEditor != null)
			{
				htmlEditor.setDefaultCharset(encoding);
			}
}
/**
 * From here on, calls go to htmlEditor without the null guard and rely on the constructor having
 * assigned it.
 */
public void setDontConvertCharacters(boolean convert)
{
	htmlEditor.setDontConvertCharacters(convert);
}
public void exportAsPDF()
{
			if (htmlEditor != null)
			{
				htmlEditor.exportAsPDF();
			}
}
public void openLocation(String location)
{
			if (htmlEditor != null)
			{
				htmlEditor.openLocation(location);
			}
}
public void setExternalDictionary(String externalDictionary)
{
	htmlEditor.setExternalDictionary(externalDictionary);
}
public void setAppendExternalDictionaryToExistingOne(boolean append)
{
	htmlEditor.setAppendExternalDictionaryToExistingOne(append);
}
public void setExternalDictionaryEncoding(String externalDictionaryEncoding)
{
	htmlEditor.setExternalDictionaryEncoding(externalDictionaryEncoding);
}
public void setPreviewModeOnly(boolean previewModeOnly)
{
	htmlEditor.setPreviewModeOnly(previewModeOnly);
}
public void openContentBuffer()
{
	htmlEditor.openContentBuffer();
}
public void appendContentToContentBuffer(String content)
{
	htmlEditor.appendContentToContentBuffer(content);
}
public void closeBufferAndInsert()
{
	htmlEditor.closeBufferAndInsert();
}
public int getBodyContentLenght()
{
	return htmlEditor.getBodyContentLenght();
}
public int getContentLenght()
{
	return htmlEditor.getContentLenght();
}
public String getBodyContentPortion(int offset, int length)
{
	return htmlEditor.getBodyContentPortion(offset, length); 
}
public String getContentPortion(int offset, int length)
{
	return htmlEditor.getContentPortion(offset, length);
}
public void setSourceEditorVisible(boolean visible)
{
	htmlEditor.setSourceEditorVisible(visible);
}
public void setPreviewVisible(boolean visible)
{
	htmlEditor.setPreviewVisible(visible);
}
public void setMainMenuVisible(boolean visible)
{
	htmlEditor.setMainMenuVisible(visible);
}
public void setFormattingToolbarVisible(boolean visible)
{
	htmlEditor.setFormattingToolbarVisible(visible);
}
public void setShortcutToolbarVisible(boolean visible)
{
	htmlEditor.setShortcutToolbarVisible(visible);
}
public void setAsYouTypeSpellcheckingEnabled(boolean enabled)
{
	htmlEditor.setAsYouTypeSpellcheckingEnabled(enabled);
}
public boolean isDocumentEdited()
{
	return htmlEditor.isDocumentEdited();
}
public void setPreferredPasteOperation(int preferredPasteOperation)
{
	htmlEditor.setPreferredPasteOperation(preferredPasteOperation);
}
public int getPreferredPasteOperation() 
{
	return htmlEditor.getPreferredPasteOperation();
}
public void loadExternalStyleSheet(String externalStyleSheetLocation)
{
	htmlEditor.loadExternalStyleSheet(externalStyleSheetLocation);
}
public String getBodyUnicodeContent()
{
	return htmlEditor.getBodyUnicodeContent(); 
}


public void setSourceCodeModeOnly(boolean sourceCodeModeOnly)
{
	htmlEditor.setSourceCodeModeOnly(sourceCodeModeOnly); 
}
public void setShowBodyContentOnlyInSource(String _showBodyContentOnlyInSource)
{
	htmlEditor.setShowBodyContentOnlyInSource(_showBodyContentOnlyInSource);
}
public String getExternalStyleSheetLocation() 
{
	return htmlEditor.getExternalStyleSheetLocation();
}

public void loadExternalStyleSheet(StyleSheet styleSheet, String styleSheetURL)
{
	htmlEditor.loadExternalStyleSheet(styleSheet, styleSheetURL);
}

public void loadInterfaceLanguageFile(String fileURL)
{
	htmlEditor.loadInterfaceLanguageFile(fileURL);
}

public void setExternalStyleSheetLocation(String externalStyleSheetLocation)
{
	htmlEditor.setExternalStyleSheetLocation(externalStyleSheetLocation);
}

public void loadStyleSheetRules(String styleSheet)
{
	htmlEditor.loadStyleSheetRules(styleSheet);
}

public void setRestrictedHeadingList(String headingList)
{
	htmlEditor.setRestrictedHeadingList(headingList);
}

public void setRestrictedFontList(String fontList)
{
	htmlEditor.setRestrictedFontList(fontList);
}
public void setRestrictedFontSizesList(String fontList)
{
	htmlEditor.setRestrictedFontSizesList(fontList);
}
public void setDefaultInitialFont(String initialFont)
{
	htmlEditor.setDefaultInitialFont(initialFont);
}
public void setDefaultInitialFontSize(String fontSize)
{
	htmlEditor.setDefaultInitialFontSize(fontSize);
}
/**
 * Forwards to wrapNewLineIntoBR; the editor's method has no "set" prefix.
 */
public void setWrapNewLineIntoBR(boolean wrap)
{
	htmlEditor.wrapNewLineIntoBR(wrap);
}
public void setSingleParagraphSpacing(boolean wrap)
{
	htmlEditor.setSingleParagraphSpacing(wrap);
}
public String getContentAccessibleForScreenReaders()
{
	return htmlEditor.getContentAccessibleForScreenReaders();
}
public String getBodyContentAccessibleForScreenReaders()
{
	return htmlEditor.getBodyContentAccessibleForScreenReaders();
}
public void resetDocumentEdited()
{
	htmlEditor.resetDocumentEdited();
}
public void setPDFExportOutputEncoding(String encoding)
{
	htmlEditor.setPDFExportOutputEncoding(encoding);
}
public void setFlowToolbarLayout()
{
	htmlEditor.setFlowToolbarLayout();
}
/**
 * Passing false does nothing, so this method cannot switch the flow layout back off.
 */
public void setFlowToolbarLayout(boolean flowLayout)
{
	if (flowLayout)
		htmlEditor.setFlowToolbarLayout();

}
/**
 * Hands out the live editor, so callers can reach editor methods that this bean does not forward.
 */
public HTMLEditor getHTMLEditorInstance()
{
	return htmlEditor;
}

/**
 * Empty: all setup happens in the constructor.
 */
public void start()
{
}



}
