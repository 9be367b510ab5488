/*
 * In Java U+0130 lower-cases to two chars, yet the o:p tags must still go and their content stay.
 */
package obnotia.administration.editors;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Cleaning pasted Office HTML.
 */
public class HTMLCleanerTest {

	@Test
	public void officeTagsAreRemovedBehindACapitalDottedI() {
		assertEquals("<p>\u0130zmir&nbsp;</p>", new HTMLCleaner().cleanHTML("<p>\u0130zmir<o:p>&nbsp;</o:p></p>"));
	}
}
