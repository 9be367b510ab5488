/*
 * Defines a persisted table of per-portfolio benchmark rebalancing settings, keyed by portfolio
 * alone. It holds a rebalancing on/off flag, a frequency link and an optional fixed rebalancing
 * date. A nested visitor tells whether a given frequency is one rebalancing accepts.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TFrequencyType;

public class AggregatedPortfolioSettingType {

	private static final ObjectTypeBuilder  builder              = new ObjectTypeBuilder("AggregatedPortfolioSetting")
																		.setTableName("AGGREGATED_PORTFOLIO_SETTING");
	public static final ObjectType          INSTANCE             = builder.getObjectType();

	public static final LinkField           PORTF_ID             = FieldFactory.init(builder, "portfId", "PORTF_ID") //
																		.asLink(PortfolioType.INSTANCE);

	/**
	 * The flag, frequency, date-used flag and date are independent columns. This type enforces no
	 * rule that a frequency or date be set when rebalancing is on.
	 */
	public static final BooleanField        BMK_REBALANCING      = FieldFactory.init(builder, "bmkRebalancing", "BMK_REBALANCING") //
																		.asBoolean();

	public static final LinkField           REBALANCING_FREQUENCY= FieldFactory.init(builder, "rebalancingFrequency", "REBALANCING_FREQUENCY") //
																		.asLink(TFrequencyType.INSTANCE);

	public static final BooleanField        REBALANCING_DATE_USED= FieldFactory.init(builder, "rebalancingDateUsed", "REBALANCING_DATE_USED") //
																		.asBoolean();

	public static final DateField           REBALANCING_DATE    = FieldFactory.init(builder, "rebalancingDate", "REBALANCING_DATE") //
																		.asDate();


	static {

		// With PORTF_ID as the sole key, each portfolio has at most one settings row.
		builder.addKey(PORTF_ID);
		builder.createIndexFromPk();
	}
	
	/**
	 * Starts rejecting and flips to accepting only for elementary, daily, weekly, monthly,
	 * quarterly, half-yearly and annual frequencies. The seven other visit methods leave the
	 * result untouched. Since accept is never reset to false, use a fresh instance for each
	 * frequency checked.
	 */
	public static class RebalancingFrequencyVisitor implements TFrequencyType.FrequencyVisitor {

		private boolean accept = false;

		/**
		 * Reads false until an accepting visit method has been called on this instance.
		 */
		public boolean isAccepted() {
			return accept;
		}

		@Override
		public void visitElementary() {
			accept = true;
		}

		@Override
		public void visitDaily() {
			accept = true;
		}

		@Override
		public void visitWeekly() {
			accept = true;
		}

		@Override
		public void visitTwiceAMonth() {
			// not supported
		}

		@Override
		public void visitMonthly() {
			accept = true;
		}

		@Override
		public void visitBiMonthly() {
			// not supported
		}

		@Override
		public void visitQuarterly() {
			accept = true;
		}

		@Override
		public void visitHalfYearly() {
			accept = true;
		}

		@Override
		public void visitAnnually() {
			accept = true;
		}

		@Override
		public void visitInFine() {
			// not supported
		}

		@Override
		public void visitMonthEnds() {
			// not supported
		}

		@Override
		public void visitQuarterEnds() {
			// not supported
		}

		@Override
		public void visitYearEnds() {
			// not supported
		}

		@Override
		public void visitUnknown(int frequencyId) {
			// not supported
		}
	}
}
