/*
 * Hosts an HTMLEditor in an AWT Panel with BorderLayout and forwards content, stylesheet, toolbar,
 * font and spellchecking calls to it. Unlike the Oracle Forms bean, it registers no listeners and
 * sends no events. Before the editor is built, the constructor sets the sun.awt.noerasebackground
 * system property, and update paints directly, so the panel's background is not cleared before
 * each repaint.
 */
package obnotia.administration.editors;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Panel;

import javax.swing.text.html.StyleSheet;

public class HTMLEditorSWTBean extends Panel
{

	// paints without clearing the background first
	public void update(Graphics g)
	{
		paint(g);
	}
	
    public HTMLEditorSWTBean()
    {
    	try
    	{
    		try
    		{
    			// The property is JVM-wide, so it affects every AWT component in the process. It
    			// is set before the editor exists. The outer catch also absorbs runtime failures
    			// such as a SecurityException when property writes are denied.
    			System.setProperty("sun.awt.noerasebackground", "true");
    		}
    		catch(NoSuchMethodError ex)
    		{
    		}
    	}
    	catch (Exception ex) 
    	{
    	}
    	setLayout(new BorderLayout());
    	
    	// Uses the no-argument constructor, unlike the Oracle bean's six-flag one. Toolbars keep
    	// their default floatable setting here.
    	htmlEditor = new HTMLEditor();    	
    	
    	add(htmlEditor);
    }
    
    /**
     * Assigned only in the constructor, so the methods below that skip the null check depend on
     * construction having completed.
     */
    HTMLEditor htmlEditor;

    
    
public void setContent(String htmlContent)
{	
			if (htmlEditor != null)
			{
				htmlEditor.setContent(htmlContent);
			}
}
public void insertContent(String htmlContent)
{
			if (htmlEditor != null)
			{
				htmlEditor.insertContent(htmlContent);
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
 * Falls back to an empty string, never null, when the editor is absent.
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
public void openLocation(String location)
{
			if (htmlEditor != null)
			{
				htmlEditor.openLocation(location);
			}
}
/**
 * From here on, calls go straight to htmlEditor without a null guard.
 */
public void setExternalDictionary(String externalDictionary)
{
	htmlEditor.setExternalDictionary(externalDictionary);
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

public void setExternalStyleSheetLocation(String externalStyleSheetLocation)
{
	htmlEditor.setExternalStyleSheetLocation(externalStyleSheetLocation);
}

public void loadStyleSheetRules(String styleSheet)
{
	htmlEditor.loadStyleSheetRules(styleSheet);
}

public void setDefaultInitialFont(String initialFont)
{
	htmlEditor.setDefaultInitialFont(initialFont);
}
public void setDefaultInitialFontSize(String fontSize)
{
	htmlEditor.setDefaultInitialFontSize(fontSize);
}
public String getContentAccessibleForScreenReaders()
{
	return htmlEditor.getContentAccessibleForScreenReaders();
}
public String getBodyContentAccessibleForScreenReaders()
{
	return htmlEditor.getBodyContentAccessibleForScreenReaders();
}
/**
 * Exposes the live editor for the calls this panel does not forward.
 */
public HTMLEditor getHTMLEditorInstance()
{
	return htmlEditor;
}

/**
 * Empty: the panel needs no start step beyond construction.
 */
public void start()
{
}



}
