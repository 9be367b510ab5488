/*
 * Writes an outer sequence holding an inner sequence that allows errors, parses the XML back with
 * the treatments type repository, and expects the parsed inner sequence, the first ordered
 * treatment, to report acceptance level 11.
 */
package com.brabetor.treatments;

import static org.junit.Assert.assertEquals;

import com.brabetor.treatments.repository.BrabetorTreatmentsTypeRepository;

import java.io.StringReader;

import org.junit.Test;

/**
 * A nested sequence keeps its error acceptance through a write and a read.
 */
public class SequenceXmlParserTest {

	@Test
	public void nestedSequenceKeepsErrorAcceptance() throws Exception {
		SequencialTreatments outer = SequenceBuilder.init("outer");
		// Only the inner sequence allows errors, so a level lost during nesting shows up in the
		// parsed child.
		outer.addTreatment(SequenceBuilder.init("inner").allowsError().get());

		String xml = SequenceXmlWriter.writeXML(outer.get());
		Sequence read = SequenceXmlParser.parse(new StringReader(xml), BrabetorTreatmentsTypeRepository.get());

		assertEquals(Integer.valueOf(11), read.getOrderedTreatments().get(0).asSequence().getAcceptanceLevel());
	}
}
