/*
 * Customises Swing's HTML editor kit for the editor: its own stylesheet loaded from a bundled CSS
 * resource, a chosen view factory, an XHTML writer and its own parser. createDefaultDocument
 * builds each EditorHTMLDocument from a host editor's stylesheet linked to the kit's shared one.
 * getInputAttributes fills in the host editor's default font family and size, and
 * createInputAttributes strips element-specific attributes so typed text does not inherit them.
 * install and deinstall keep the editorPane field current, which both of those steps use to find
 * the host editor.
 */
package obnotia.administration.editors;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;

import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.MinimalHTMLWriter;
import javax.swing.text.html.StyleSheet;

import obnotia.administration.editors.adapters.GenericTagAdapter;
import obnotia.administration.editors.parser.ParserDelegator;

public class CustomHTMLEditorKit extends HTMLEditorKit {
	/**
	 * Set by setStyleSheet, or loaded lazily by getStyleSheet; createDefaultDocument links it into
	 * each new document's sheet.
	 */
	StyleSheet defaultStyles;
	private ViewFactory customFactory = new CustomHTMLFactory();
	/**
	 * Static, so shared by all kit instances. Only the first factory that is created successfully
	 * is kept; later class names don't replace it.
	 */
	static String externalHTMLFactoryClassName = null;
	static ViewFactory externalFactory = null;
	/**
	 * Lazily created by getInputAttributes_ as a new style of the kit's stylesheet.
	 */
	MutableAttributeSet input;
	HTMLEditor htmlEditor;
	boolean paragraphJustInserted = false;

	String defaultFont = null;
	/**
	 * The value -1 means no default size was set.
	 */
	int defaultFontSize = -1;

	/**
	 * One-shot flags: the next createInputAttributes call removes the matching font attributes and
	 * clears the flag.
	 */
	boolean resetInputFontFamily = false;
	boolean resetInputFontSize = false;
	boolean resetInputFontColor = false;

	JEditorPane editorPane;

	/**
	 * Cached by getResourceAsStream after its first lookup.
	 */
	static Class customHTMLEditorKitClass;

	public void insertHTML( HTMLDocument doc, int offset, String html, int popDepth, int pushDepth, HTML.Tag insertTag ) throws BadLocationException, IOException {
		try {
			if( ObnotiaUtilities.isRightToLeft( doc ) ) {
			}
		} catch( Throwable thr ) {
		}
		super.insertHTML( doc, offset, html, popDepth, pushDepth, insertTag );
	}

	/**
	 * Resolves resources relative to this kit's class. Any failure, including the
	 * NoClassDefFoundError from loadClass, returns null instead of throwing.
	 */
	static InputStream getResourceAsStream( String name ) {
		try {
			return ( ((customHTMLEditorKitClass != null) ? customHTMLEditorKitClass : (customHTMLEditorKitClass = loadClass("obnotia.administration.editors.CustomHTMLEditorKit"))) ).getResourceAsStream( name );
		} catch( Throwable e ) {
			return null;
		}
	}

	public void setStyleSheet( StyleSheet s ) {
		defaultStyles = s;
	}
	
	public StyleSheet getStyleSheet() {
		// On the first call the sheet is created and filled from the bundled obnotia.css. If the
		// resource is missing, the reader throws, the error is printed and the empty sheet is
		// still cached, so later calls don't retry.
		if( defaultStyles == null ) {
			defaultStyles = new StyleSheet();
			try {
				InputStream is = getResourceAsStream( "/obnotia/administration/editors/icons/obnotia.css" );
				Reader r = new BufferedReader( new InputStreamReader( is ) );
				defaultStyles.loadRules( r, null );
				is.close();
			} catch( Throwable e ) {
				e.printStackTrace();
			}
		}
		return defaultStyles;
	}
	
	/**
	 * Instantiates the named class only while no external factory exists. On failure
	 * externalFactory stays null, and getViewFactory keeps returning the built-in factory.
	 */
	public static void setExternalHTMLFactoryClassName( String factoryClassName ) {
		externalHTMLFactoryClassName = factoryClassName;
		if( externalFactory == null ) {
			try {
				Class clazz = Class.forName(externalHTMLFactoryClassName);
				externalFactory = (ViewFactory) clazz.newInstance();
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		}
	}

	public ViewFactory getViewFactory() {
		if (externalHTMLFactoryClassName != null && externalFactory != null) {
			return externalFactory;
		}
		return customFactory;
	}
	
	/**
	 * HTML documents go to XHTMLWriter and other styled documents to Swing's MinimalHTMLWriter;
	 * anything else uses the standard writer.
	 */
	public void write( Writer out, Document doc, int pos, int len ) throws IOException, BadLocationException {
		if( doc instanceof HTMLDocument ) {
			XHTMLWriter w = new XHTMLWriter( out, ( HTMLDocument )doc, pos, len );
			w.write();
		} else if( doc instanceof StyledDocument ) {
			MinimalHTMLWriter w = new MinimalHTMLWriter( out, ( StyledDocument )doc, pos, len );
			w.write();
		} else {
			super.write( out, doc, pos, len );
		}
	}

	public MutableAttributeSet getInputAttributes_() {
		if( input == null ) {
			input = getStyleSheet().addStyle( null, null );
		}
		return input;
	}

	/**
	 * A set carrying a "readonly" or "READONLY" key is wiped down to a bare CONTENT name.
	 * Composed-text state is always dropped. While HTMLEditor.updatingGlobalFontInfo is set, the
	 * method returns before any host defaults are applied.
	 */
	public MutableAttributeSet getInputAttributes() {
		input = getInputAttributes_();
		if( input != null ) {
			if( (input.getAttribute( "readonly" ) != null) || (input.getAttribute( "READONLY" ) != null) ) {
				input.removeAttributes( input );
				input.addAttribute( StyleConstants.NameAttribute, HTML.Tag.CONTENT );
			}
		}
		input.removeAttribute( StyleConstants.ComposedTextAttribute );
		if( HTMLEditor.updatingGlobalFontInfo ) {
			return input;
		}
		
		try {
			// The host editor is looked up again on every call; a failed lookup leaves the
			// previous htmlEditor in place.
			htmlEditor = ObnotiaUtilities.getHostHTMLEditor( editorPane );
		} catch( Throwable thr ) {
		}
		
		// Defaults only fill gaps. Example: with defaultInitialFontSize 12 and no FontSize in the
		// set, the size becomes 12, but an existing size of 16 is kept.
		if( htmlEditor != null && htmlEditor.defaultInitialFont != null ) {
			if( input.getAttribute( StyleConstants.FontFamily ) == null ) {
				StyleConstants.setFontFamily( input, htmlEditor.defaultInitialFont );
			}
		}
		if( htmlEditor != null && htmlEditor.defaultInitialFontSize != -1 ) {
			if( input.getAttribute( StyleConstants.FontSize ) == null ) {
				StyleConstants.setFontSize( input, htmlEditor.defaultInitialFontSize );
			}
		}
		
		if( defaultFont != null ) {
		}
		if( defaultFontSize != -1 ) {
		}
		
		return input;
	}
	
	public void setDefaultFont( String defaultFont ) {
		this.defaultFont = defaultFont;
	}
	public void setDefaultFontSize( int defaultFontSize ) {
		this.defaultFontSize = defaultFontSize;
	}
	
	protected HTMLEditorKit.Parser getParser() {
		// A new parser instance is returned for every call.
		return new ParserDelegator();
	}

	protected void createInputAttributes( Element element, MutableAttributeSet set ) {
		// If the character just before the element, or the element itself, is a BR, the attributes
		// of the element holding that character are copied without their name. That carries the
		// text style across a line break. It applies only when that element starts past offset 1.
		set.removeAttributes( set );
		EditorHTMLDocument htdoc = (EditorHTMLDocument)element.getDocument();
		try {
			if( element.getStartOffset() > 0 ) {
				Element prevBRElement = htdoc.getCharacterElement( element.getStartOffset() - 1 );
				if( prevBRElement.getAttributes().getAttribute( StyleConstants.NameAttribute ) == HTML.Tag.BR || element.getAttributes().getAttribute( StyleConstants.NameAttribute ) == HTML.Tag.BR ) {
					if( prevBRElement.getStartOffset() > 1 ) {
						Element prevElement = prevBRElement;
						AttributeSet charAttribs = prevElement.getAttributes().copyAttributes();
						MutableAttributeSet attr_ = new SimpleAttributeSet();
						attr_.addAttributes( charAttribs );
						attr_.removeAttribute( StyleConstants.NameAttribute );
						set.addAttributes( attr_ );
					}
				}
			}
		} catch( Throwable thr ) {
			thr.printStackTrace();
		}

		// For mathml adapters, the adapter's generated output is saved in
		// HTMLEditor.statementsDecoding under the element's VALUE. CustomFormInputView reads it
		// back from there when it builds a new adapter.
		GenericTagAdapter adapter = (GenericTagAdapter)element.getAttributes().getAttribute( "custom_tag_adapter" );
		String adapter_type = (String)element.getAttributes().getAttribute( "adapter_type" );
		if( adapter != null && adapter_type.equals( "mathml" ) ) {
			HTMLEditor.statementsDecoding.put( element.getAttributes().getAttribute( HTML.Attribute.VALUE ), adapter.getGeneratedOutput() );
		}

		// For embedded tags (IMG, HR, BR, COMMENT, INPUT, TEXTAREA, SELECT or unknown tags), the
		// name becomes CONTENT and the element's own attributes are removed, so typed text is
		// plain content. CONTENT survives that removal because it differs from the element's own
		// name.
		set.addAttributes( element.getAttributes() );
		set.removeAttribute( StyleConstants.ComposedTextAttribute );
		Object o = set.getAttribute( StyleConstants.NameAttribute );
		if( o instanceof HTML.Tag ) {
			HTML.Tag tag = ( HTML.Tag )o;
			if( tag == HTML.Tag.IMG ) {
				set.removeAttribute( HTML.Attribute.SRC );
				set.removeAttribute( HTML.Attribute.HEIGHT );
				set.removeAttribute( HTML.Attribute.WIDTH );
				set.addAttribute( StyleConstants.NameAttribute, HTML.Tag.CONTENT );
				set.removeAttributes( element.getAttributes() );
			} else if( tag == HTML.Tag.HR || tag == HTML.Tag.BR ) {
				set.addAttribute( StyleConstants.NameAttribute, HTML.Tag.CONTENT );
				set.removeAttributes( element.getAttributes() );
			} else if( tag == HTML.Tag.COMMENT ) {
				set.addAttribute( StyleConstants.NameAttribute, HTML.Tag.CONTENT );
				set.removeAttribute( HTML.Attribute.COMMENT );
				set.removeAttributes( element.getAttributes() );
			} else if( tag == HTML.Tag.INPUT ) {
				set.addAttribute( StyleConstants.NameAttribute, HTML.Tag.CONTENT );
				set.removeAttribute( HTML.Tag.INPUT );
				set.removeAttributes( element.getAttributes() );
			} else if( tag == HTML.Tag.TEXTAREA ) {
				set.addAttribute( StyleConstants.NameAttribute, HTML.Tag.CONTENT );
				set.removeAttribute( HTML.Tag.TEXTAREA );
				set.removeAttributes( element.getAttributes() );
			} else if( tag == HTML.Tag.SELECT ) {
				set.addAttribute( StyleConstants.NameAttribute, HTML.Tag.CONTENT );
				set.removeAttribute( HTML.Tag.SELECT );
				set.removeAttributes( element.getAttributes() );
			} else if( tag instanceof HTML.UnknownTag ) {
				set.addAttribute( StyleConstants.NameAttribute, HTML.Tag.CONTENT );
				set.removeAttribute( HTML.Attribute.ENDTAG );
				set.removeAttributes( element.getAttributes() );
			}
		}

		// Each reset flag is consumed once, so only the next call after it is set loses that
		// attribute.
		if( resetInputFontFamily == true ) {
			set.removeAttribute( StyleConstants.FontFamily );
			set.removeAttribute( CSS.Attribute.FONT_FAMILY );
			resetInputFontFamily = false;
		}

		if( resetInputFontSize == true ) {
			set.removeAttribute( StyleConstants.FontSize );
			set.removeAttribute( CSS.Attribute.FONT_SIZE );
			resetInputFontSize = false;
		}

		if( resetInputFontColor == true ) {
			set.removeAttribute( StyleConstants.Foreground );
			set.removeAttribute( CSS.Attribute.COLOR );
			resetInputFontColor = false;
		}

	}

	public void install( JEditorPane c ) {
		// Kept while installed; getInputAttributes and createDefaultDocument use it to find the
		// host editor.
		editorPane = c;
		super.install( c );
	}

	public void deinstall( JEditorPane c ) {
		editorPane = null;
		super.deinstall( c );
	}

	public Document createDefaultDocument() {
		// The kit's shared sheet is linked into a new sheet, taken from the host editor when one
		// is found and empty otherwise. The document is set to ignore charset directives, use this
		// kit's parser, load asynchronously at priority 4 and flush parsed content every 100
		// tokens.
		StyleSheet styles = getStyleSheet();
		StyleSheet ss;
		if( editorPane != null && ObnotiaUtilities.getHostHTMLEditor( editorPane ) != null ) {
			ss = ObnotiaUtilities.getHostHTMLEditor( editorPane ).getNewStyleSheetInstance();
		} else {
			ss = new StyleSheet();
		}
		ss.addStyleSheet( styles );
		EditorHTMLDocument doc = new EditorHTMLDocument( ss );
		doc.putProperty( "IgnoreCharsetDirective", new Boolean( true ) );
		doc.setParser( getParser() );
		doc.setAsynchronousLoadPriority( 4 );
		doc.setTokenThreshold( 100 );
		return doc;
	}
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
		   // A missing class becomes an unchecked NoClassDefFoundError, so callers have no checked
		   // exception to handle.
		   throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
