/*
 * Defines the IrrResult object type on table IRR_RESULT. A builder collects its fields, then the
 * static block adds the key and an index and registers an AttrResult view, a display stringifier
 * and purge info on the type. Each row holds four percent-formatted rate figures plus links to a
 * portfolio, a configuration and a calculation date, and optionally to an instrument, a segment or
 * a group. The nested Result maps the generic attribution-result roles onto these fields and
 * returns null for roles it does not map.
 */
package com.brabetor.metamodel.results;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FieldUtils;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.treatments.repository.attrib.PurgeIRRTreatmentType;
import com.brabetor.treatments.repository.purge.PurgeInfo;

public class IrrResultType
{
	/**
	 * The builder must be initialized before every field below, because each FieldFactory.init
	 * call adds to it and static initializers run in textual order.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("IrrResult")
		.setTableName("IRR_RESULT")
		.asDocumentable(DocCategory.RESULTS);

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LongField ID = FieldFactory.init(builder, "id", "ID")
		.setNullAllowed(false).asLong();
	public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTF_ID")
		.asLink(PortfolioType.INSTANCE);
	/**
	 * Not nullable, with a default value of 1 for rows written without an explicit configuration
	 * link.
	 */
	public static final LinkField PORTF_CONFIG_ID = FieldFactory.init(builder, "portfConfigId", "PORTF_CONFIG_ID")
			.setNullAllowed(false).setDefaultValue(1)
			.asLink(TPortfConfigType.INSTANCE);
	/**
	 * Nullable; a null instrument is what the stringifier below tests to decide whether the row is
	 * labelled by an instrument or by a segment or group.
	 */
	public static final LinkField INSTRUMENT_ID = FieldFactory.init(builder, "instrumentId", "INSTR_ID")
			.setNullAllowed(true).asSoftLink(InstrumentType.INSTANCE);
	public static final IntegerField RELEASE_NUMBER = FieldFactory.init(builder, "releaseNumber", "RELEASE_NUMBER")
			.asInteger();
	public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE")
		.setNullAllowed(false).asDate();
	public static final LinkField UD_SEGMENT_ID = FieldFactory.init(builder, "udSegmentId", "UD_SEGMENT_ID")
			.setNullAllowed(true).asLink(UdSegmentType.INSTANCE);
	public static final LinkField USER_DEFINED_GROUP_ID = FieldFactory.init(builder, "userDefinedGroupId", "USER_DEFINED_GROUP_ID")
			.asLink(UdGroupType.INSTANCE);
	public static final LinkField PERIOD_ID = FieldFactory.init(builder, "periodId", "PERIOD_ID")
			.asLink(TFrequencyType.INSTANCE);
	public static final DoubleField BASE_INTERNAL_RATE_RETURN = FieldFactory.init(builder, "internalRateReturn", "INTERNAL_RATE_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField LOCAL_INTERNAL_RATE_RETURN = FieldFactory.init(builder, "localInternalRateReturn", "LOCAL_INTERNAL_RATE_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BASE_IRR_NOT_ANNUALIZED = FieldFactory.init(builder, "baseIrrNotAnnualized", "BASE_IRR_NOT_ANNUALIZED").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField LOCAL_IRR_NOT_ANNUALIZED = FieldFactory.init(builder, "localIrrNotAnnualized", "LOCAL_IRR_NOT_ANNUALIZED").asDouble(DoubleFormat.PERCENT);
	public static final LinkField LOCAL_CURRENCY_ID = FieldFactory.init(builder, "localCurrencyId", "LOCAL_CURRENCY_ID").setNullAllowed(true).asLink(TCurrencyType.INSTANCE);
	public static final BooleanField IS_VINTAGE = FieldFactory.init(builder, "isVintage", "IS_VINTAGE").setDefaultValue(Boolean.FALSE).asBoolean();
	/**
	 * Declared on the type, but Result does not expose it: its getChildPortfolioField returns
	 * null.
	 */
	public static final LinkField CHILD_PORTF_ID = FieldFactory.init(builder, "childPortfId", "CHILD_PORTF_ID")
			.setNullAllowed(true).setDefaultValue(null).asSoftLink(PortfolioType.INSTANCE);

	public static final LinkField ATTRIB_USER_ID = FieldFactory.init(builder, "attribUserId", "ATTRIB_USER_ID")
			.setNullAllowed(true).asLink(TechUserType.INSTANCE);
	/**
	 * Stored with time of day, unlike the date-only CALCUL_DATE; Result.getRunningDateField still
	 * returns null.
	 */
	public static final DateField RUNNING_DATE = FieldFactory.init(builder, "runningDate", "RUNNING_DATE").asDateTime();

	static
	{
		// The primary key is ID alone, and the index that follows is built from that key.
		builder.addKey(ID);
		builder.createIndexFromPk();

		// Full index on attribution relevant infos
		builder.createIndex("IDX1_IRR_RESULT").add(PORTFOLIO_ID).add(PORTF_CONFIG_ID).add(CALCUL_DATE).add(IS_VINTAGE);

		// Registers the Result mapping, so code holding only INSTANCE can obtain the attribution
		// field roles through getAdditionalData(AttrResult.ID).
		INSTANCE.registerAdditionalData(AttrResult.ID, new Result());
		FieldUtils.registerFallbackLink(UD_SEGMENT_ID, USER_DEFINED_GROUP_ID);

		// Chooses the label by priority: the linked instrument when INSTRUMENT_ID is set,
		// otherwise the segment when UD_SEGMENT_ID equals USER_DEFINED_GROUP_ID, otherwise the
		// group. For example, a row without an instrument, with segment 7 and group 7, is labelled
		// by segment 7; with segment 7 and group 3 it is labelled by group 3.
		final MoStringifier moStringifier = new MoStringifier()
				{
					@Override
					public String toString(final ManagedObject resultMo, final ReadOnlyMoSet moSet)
					{
						if (resultMo.get(INSTRUMENT_ID) != null)
						{
							final MoStringifier instrumentStringifier = TypeStringifiers.getStringifier(InstrumentType.INSTANCE);
							final ManagedObject instrMo = MoLinkUtils.findTargetMo(resultMo, INSTRUMENT_ID, moSet);
							return instrumentStringifier.toString(instrMo, moSet);
						}
						else if (Utils.equals(resultMo.get(UD_SEGMENT_ID), resultMo.get(USER_DEFINED_GROUP_ID)))
						{
							final MoStringifier classifStringifier = TypeStringifiers.getStringifier(UdSegmentType.INSTANCE);
							final ManagedObject classifMo = MoLinkUtils.findTargetMo(resultMo, UD_SEGMENT_ID, moSet);
							return classifStringifier.toString(classifMo, moSet);
						}
						else
						{
							final MoStringifier groupStringifier = TypeStringifiers.getStringifier(UdGroupType.INSTANCE);
							final ManagedObject groupMo = MoLinkUtils.findTargetMo(resultMo, USER_DEFINED_GROUP_ID, moSet);
							return groupStringifier.toString(groupMo, moSet);
						}
					}
				};

		// The same stringifier is registered both for the type and for its ID field.
		TypeStringifiers.registerStringifier(INSTANCE, moStringifier);
		FieldStringifiers.registerStringifier(ID, moStringifier);
		// Purge support is registered under the name "IRRPurge", with
		// PurgeIRRTreatmentType::createTreatmentMo passed as the factory.
		INSTANCE.registerAdditionalData(PurgeInfo.ID, new PurgeInfo("IRRPurge", PurgeIRRTreatmentType::createTreatmentMo));
	}

	/**
	 * Adapter exposing this type's fields through AttrResult. Getters return null for roles this
	 * view does not map, among them benchmark, begin date, child portfolio, head stock, class
	 * currency, sampling frequency, user and running date.
	 */
	private static class Result implements AttrResult
	{
		@Override
		public ObjectType getObjectType()
		{
			return INSTANCE;
		}

		@Override
		public LongField getId()
		{
			return IrrResultType.ID;
		}

		@Override
		public LinkField getPortfolioField()
		{
			return PORTFOLIO_ID;
		}

		@Override
		public LinkField getConfigurationField()
		{
			return PORTF_CONFIG_ID;
		}

		@Override
		public LinkField getBenchmarkField()
		{
			return null;
		}

		@Override
		public LinkField getInstrumentField()
		{
			return INSTRUMENT_ID;
		}

		@Override
		public IntegerField getInstrReleaseNumberField()
		{
			return RELEASE_NUMBER;
		}

		@Override
		public LinkField getUdSegmentField()
		{
			return UD_SEGMENT_ID;
		}

		@Override
		public LinkField getUserDefinedGroupField()
		{
			return USER_DEFINED_GROUP_ID;
		}

		@Override
		public DateField getCalculDateField()
		{
			return CALCUL_DATE;
		}

		/**
		 * There is no begin date, and getEndDateField returns CALCUL_DATE, so each row is located
		 * in time by its single calculation date.
		 */
		@Override
		public DateField getBeginDateField()
		{
			return null;
		}

		@Override
		public DateField getEndDateField()
		{
			return CALCUL_DATE;
		}

		@Override
		public LinkField getFrequencyField()
		{
			return PERIOD_ID;
		}

		@Override
		public LinkField getChildPortfolioField()
		{
			return null;
		}

		@Override
		public LinkField getHeadStockIdField() {
			return null;
		}

		@Override
		public BooleanField getIsHeadStockField() {
			return null;
		}

		@Override
		public LinkField getClassCurrencyField() {
			return null;
		}

		@Override
		public Field getSamplingFrequencyField() {
			return null;
		}

		@Override
		public LinkField getUserField() {
			return null;
		}

		@Override
		public DateField getRunningDateField()
		{
			return null;
		}

		@Override
		public BooleanField isVintageField() {
			// IS_VINTAGE defaults to FALSE and is the last column of IDX1_IRR_RESULT.
			return IS_VINTAGE;
		}
	}
}
