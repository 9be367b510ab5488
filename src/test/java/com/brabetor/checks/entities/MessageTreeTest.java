package com.brabetor.checks.entities;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.metamodel.Field;
import com.brabetor.metamodel.portfolio.PortfolioLifePeriodType;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class MessageTreeTest {

	/**
	 * 51 instruments under one category collapse into one; each instrument had its own field on
	 * the same date, and all three fields stay in the aggregated tree.
	 */
	@Test
	public void collapsedEntitiesKeepTheMessagesBelowThem() {
		List<Field> fields = Arrays.asList(PortfolioLifePeriodType.PORTFOLIO_ID, PortfolioLifePeriodType.BEGIN_DATE,
				PortfolioLifePeriodType.END_DATE);
		Date date = new GregorianCalendar(2020, 0, 31).getTime();
		MessageTree.RootNode root = MessageTree.initRoot();
		for (int i = 0; i < 51; i++) {
			root.add(Integer.valueOf(1)).add(Integer.valueOf(2)).add(Integer.valueOf(100 + i)).add(date).add(fields.get(i % 3));
			root.aggregate();
		}

		Set<Field> leafFields = new HashSet<>();
		root.processLeaves(dn -> leafFields.add(((MessageTree.FieldNode) dn[4]).getField()));

		assertEquals(new HashSet<>(fields), leafFields);
	}
}
