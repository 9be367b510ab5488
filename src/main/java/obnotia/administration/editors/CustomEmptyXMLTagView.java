package obnotia.administration.editors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;

import obnotia.administration.xmlcomponents.GenericEmptyXMLTagComponent;

/**
 * View for an empty custom XML tag: uses the component class mapped to the tag name in the
 * grammar, or a red "<tag/>" label when there is no mapping or loading fails.
 */
public class CustomEmptyXMLTagView extends ComponentView {
	
	Component myComponent;
	
	public CustomEmptyXMLTagView( Element elem ) {
		super( elem );
	}

	protected Component createComponent() {
		// Throws NullPointerException if the element has no NameAttribute.
		String tagName = getElement().getAttributes().getAttribute( StyleConstants.NameAttribute ).toString();
		String className = (String)CustomXMLTagsGrammarSpecification.getGrammarComponentMapping().get( tagName );
		if( className != null ) {
			try {
				// Any failure to load or instantiate the mapped class is printed and ends in the
				// label fallback below, so a bad mapping never stops the view being built.
				Object comp = Class.forName( className ).newInstance();
				// A mapped class that is not a GenericEmptyXMLTagComponent also ends in the label
				// fallback.
				if( comp instanceof GenericEmptyXMLTagComponent ) {
					GenericEmptyXMLTagComponent currComponent = (GenericEmptyXMLTagComponent)comp;
					currComponent.setElement( getElement() );
					return currComponent.getComponent();
				}
			} catch( Throwable throwable ) {
				throwable.printStackTrace();
			}
		}
		// The label shows the tag as escaped text, so tag "foo" displays as "&lt;foo/&gt;".
		JButton component = new JButton( new StringBuffer().append( "&lt;" ).append( tagName ).append( "/&gt;" ).toString() );
		component.setUI( new BasicButtonUI() );
		component.setOpaque( false );
		component.setBorderPainted( false );
		component.setForeground( Color.red );
		component.setMargin( new Insets( 0, 0, 0, 0 ) );
		component.setAlignmentY( 0.7F );
		// Only the label fallback is remembered here, so the span overrides below apply only to
		// it.
		myComponent = component;
		return component;
	}

	/**
	 * Returns the preferred width or height of the placeholder component
	 * created by this view; calls <code>super.getPreferredSpan</code>
	 * if no such component exists.
	 *
	 * @param axis may be either View.X_AXIS or View.Y_AXIS
	 * @return   the span the view would like to be rendered into
	 * @see View#getPreferredSpan
	 */
	public float getPreferredSpan( int axis ) {
		// Reports the label's preferred size, which is known before the label has been laid out.
		if( myComponent != null && axis == View.X_AXIS )
			return myComponent.getPreferredSize().width;
		else if( myComponent != null && axis == View.Y_AXIS )
			return myComponent.getPreferredSize().height;
		else
			return super.getPreferredSpan( axis );
	}

	/**
	 * The maximum span is capped at the label's preferred size so the label is never stretched.
	 */
	public float getMaximumSpan( int axis ) {
		if( myComponent != null && axis == View.X_AXIS ) {
			return myComponent.getPreferredSize().width;
		} else if( myComponent != null && axis == View.Y_AXIS ) {
			return myComponent.getPreferredSize().height;
		} else {
			return super.getMaximumSpan( axis );
		}
	}
	
}
