/*
 * Describes, as metamodel fields, one row of an ex-ante what-if result: a portfolio, a date, an
 * instrument or user-defined group, its quantity, price, exchange rate and values, NAV percentages
 * before and after, and the benchmark weight. The builder is created with setNotInDatabase. Each
 * static field registers itself on that one builder, in declaration order. The static block then
 * declares the key. Java runs static initializers in textual order, so the block sees every field
 * and ID is already set when the key is added.
 */
package com.brabetor.client.risk.exante.whatif;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.tech.TechUserType;

class WhatIfType {

	/**
	 * Shared by every field initializer below, so it must be declared before them.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WhatIfType").setNotInDatabase();
	/**
	 * Taken before any field is added, so PARENT_ID can already link to this same type.
	 */
	private static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Together with DATE, the only field that explicitly forbids null; it becomes the key in the
	 * static block.
	 */
	private static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	/**
	 * Self-link that lets one row point to another row of this type; explicitly nullable, so a row
	 * may have no parent.
	 */
	public static final LinkField PARENT_ID = FieldFactory.init(builder, "parentId", "PARENT_ID").setNullAllowed(true).asLink(INSTANCE);

	public static final LinkField PTF_ID = FieldFactory.init(builder, "portfolioId", "PTF_ID").asLink(PortfolioType.INSTANCE);

	public static final DateField DATE = FieldFactory.init(builder, "date", "DATE").setNullAllowed(false).asDate();

	/**
	 * Instrument link and the two names below are explicitly nullable.
	 */
	public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").setNullAllowed(true).asLink(InstrumentType.INSTANCE);

	public static final StringField INSTR_NAME = FieldFactory.init(builder, "instrName", "INSTR_NAME").setNullAllowed(true).asString(255);

	public static final StringField GROUP_NAME = FieldFactory.init(builder, "groupName", "GROUP_NAME").setNullAllowed(true).asString(255);

	public static final LinkField GROUP_ID = FieldFactory.init(builder, "groupId", "GROUP_ID").asLink(UdGroupType.INSTANCE);
	
	public static final DoubleField QUANTITY = FieldFactory.init(builder, "quantity", "QUANTITY").asDouble();

	public static final DoubleField PRICE = FieldFactory.init(builder, "price", "PRICE").asDouble();

	public static final DoubleField EXCHANGE_RATE = FieldFactory.init(builder, "exchangeRate", "EXCHANGE_RATE").asDouble();

	public static final DoubleField VALUE_IN_INSTR_CUR = FieldFactory.init(builder, "valuInInstrCur", "VALUE_IN_INSTR_CUR").asDouble();

	public static final DoubleField VALUE_IN_PORTF_CUR = FieldFactory.init(builder, "valuInPortfCur", "VALUE_IN_PORTF_CUR").asDouble();

	public static final DoubleField NEW_NAV_PERCENT = FieldFactory.init(builder, "newNavPercent", "NEW_NAV_PERCENT").asDouble();

	public static final DoubleField PREVIOUS_NAV_PERCENT = FieldFactory.init(builder, "prveiousNavPercent", "PREVIOUS_NAV_PERCENT").asDouble();

	/**
	 * Only this field and PERCENT_IN_BENCHMARK use the percent format; the other doubles use the
	 * default format.
	 */
	public static final DoubleField NAV_DELTA = FieldFactory.init(builder, "navDelta", "NAV_DELTA").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField PERCENT_IN_BENCHMARK = FieldFactory.init(builder, "percentInBenchmark", "PERCENT_IN_BENCHMARK")
			.asDouble(DoubleFormat.PERCENT);

	public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID").asLink(TechUserType.INSTANCE);

	/**
	 * The column name REC_MODIF_DATE differs from the other field-to-column pairs. It is excluded
	 * from auditing and is built as a modification-date field rather than a plain date.
	 */
	public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE").setAuditable(false).asModificationDate();

	static {
		// Runs after all the static field initializers above, so ID is never null here.
		builder.addKey(ID);
	}
}
