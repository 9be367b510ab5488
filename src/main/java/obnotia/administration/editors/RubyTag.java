/*
 * Defines the ruby HTML tag and shares single ruby and rt tag instances through static fields.
 */
package obnotia.administration.editors;

import javax.swing.text.html.HTML;

public class RubyTag extends HTML.Tag {
	public static HTML.Tag Ruby = new RubyTag();
	public static HTML.Tag RT = new RtTag();
	public RubyTag() {
		super("ruby", false, false);
	}
}
