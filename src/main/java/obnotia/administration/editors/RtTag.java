/*
 * Defines an HTML tag named rt that causes no break and is not block-level.
 */
package obnotia.administration.editors;

import javax.swing.text.html.HTML;

class RtTag extends HTML.Tag {
	public RtTag() {
		super("rt", false, false);
	}
}
