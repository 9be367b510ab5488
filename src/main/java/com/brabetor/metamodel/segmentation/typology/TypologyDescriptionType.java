/*
 * Declares the "TypologyDescription" object type on table TYPOLOGY_DESCRIPTION and builds a fixed
 * set of its instances. Each instance records a source column name on the instrument, portfolio or
 * share-class side, plus a table name with its id, language and description column names. The
 * field constants are registered on one shared static builder. The first static block adds the
 * key, the naming stringifier, a completion callback and the functional key, and the second static
 * block creates the predefined instances. Every instance goes through the private
 * MoTypologyDescription constructor, which fills all fields and hands the object to that same
 * builder. Java runs static initializers in text order, so the builder, INSTANCE and every field
 * constant must stay above any code that constructs an instance.
 */
package com.brabetor.metamodel.segmentation.typology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class TypologyDescriptionType {
	/**
	 * The single builder shared by every field constant, both static blocks,
	 * addExtendedTypologyDescrMos and the MoTypologyDescription constructor. It has to be the
	 * first static field because every later static initializer reads it.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TypologyDescription").setTableName("TYPOLOGY_DESCRIPTION");
	/**
	 * Obtained right after the builder is created and before any field is declared. Every
	 * MoTypologyDescription passes it to its superclass, and the functional key registration uses
	 * it as the type to key.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();
	/**
	 * The primary key
	 */
	public static final IntegerField TYPOLOGY_DESCR_ID =
			FieldFactory.init(builder, "typologyDescrId", "TYPOLOGY_DESCR_ID").setNullAllowed(false).asInteger();

	/**
	 * The only string field given an explicit length, 255. Its property name is javaColumnName and
	 * its column is JAVA_COLUMN_NAME. Only instrument-side instances set it: the portfolio, share,
	 * shared and typogen factories leave it null.
	 */
	public static final StringField ATTR_INSTRUMENT_COLUMN_NAME =
			FieldFactory.init(builder,"javaColumnName", "JAVA_COLUMN_NAME").asString(255);
	/**
	 * Set only through createInstrument. It can differ from the attribute column: id 3 stores
	 * CURRENCY_ID there but INSTR_CUR_ID here. Ids 7, 11 and 13 set only this column.
	 */
	public static final StringField INSTRUMENT_COLUMN_NAME =
			FieldFactory.init(builder,"instrumentColumnName", "INSTRUMENT_COLUMN_NAME").asString();
	/**
	 * Set only by createPortfolio and the PORTFOLIO extended factory; null on every other
	 * instance.
	 */
	public static final StringField PORTFOLIO_COLUMN_NAME =
			FieldFactory.init(builder,"portfolioColumnName", "PORTFOLIO_COLUMN_NAME").asString();
	/**
	 * Set only by createShare and the SHARE extended factory. This covers both the share-class
	 * entries 278 to 286 and the portfolio-mirroring entries 287 to 314.
	 */
	public static final StringField SHARE_COLUMN_NAME	=
			FieldFactory.init(builder,"shareColumnName", "SHARE_COLUMN_NAME").asString();

	/**
	 * Declared not-null. It is also used as the naming field and as the first part of the
	 * functional key, so every instance has to supply a table name, including typogen and shared
	 * ones.
	 */
	public static final StringField TYPOLOGY_TABLE_NAME =
			FieldFactory.init(builder, "typologyTableName", "TYPOLOGY_TABLE_NAME").setNullAllowed(false).asString();
	/**
	 * Declared not-null. Every call in this class passes a non-null value, and the extended
	 * factories pass "-" when they have no real id column.
	 */
	@Deprecated
	public static final StringField TYPOLOGY_ID_COLUMN_NAME =
			FieldFactory.init(builder, "typologyIdColumnName", "TYPOLOGY_ID_COLUMN_NAME").setNullAllowed(false).asString();
	/**
	 * Nullable. Entries on THIRD_PARTY, ACTORS, CLIENT and the T_ tables leave it null, as does
	 * every createInstrumentTypogen entry.
	 */
	@Deprecated
	public static final StringField TYPOLOGY_LANG_COLUMN_NAME =
			FieldFactory.init(builder,"typologyLangColumnName", "TYPOLOGY_LANG_COLUMN_NAME").asString();
	/**
	 * Declared not-null. The values used here are NAME, T_NAME, LAST_NAME, CLIENT_NAME and
	 * EXT_NAME, or "-" from the extended factories.
	 */
	@Deprecated
	public static final StringField TYPOLOGY_DESCR_COLUMN_NAME =
			FieldFactory.init(builder,"typologyDescrColumnName", "TYPOLOGY_DESCR_COLUMN_NAME").setNullAllowed(false).asString();


	/**
	 * Boxed Integer so it can be passed directly to setDefaultValue and to set on the Integer
	 * field. The constructor still writes this 0 explicitly on every instance instead of relying
	 * on the field default.
	 */
	public static final Integer DEFAULT_TYPOLOGY_TYPE = 0;
	/**
	 * Marks instances built from extended-model fields. addExtendedTypologyDescrMos writes this 1
	 * over the 0 that the constructor stored.
	 */
	public static final Integer EXTENDED_TYPOLOGY_TYPE = 1;
	public static final IntegerField TYPOLOGY_TYPE =
			FieldFactory.init(builder, "typologyType", "TYPOLOGY_TYPE").setDefaultValue(DEFAULT_TYPOLOGY_TYPE).asInteger();



	/**
	 * Nullable second part of the functional key. Only createFreeSharedInstrument sets it (20 for
	 * id 50) and createInstrumentTypogen (102 for id 402); it is null on all other instances.
	 */
	public static final IntegerField TYPOGEN_TYPE_ID =
			FieldFactory.init(builder,"typogenTypeId", "TYPOGEN_TYPE_ID").setDefaultValue(null).setNullAllowed(true).asInteger();

	static {
		// TYPOLOGY_DESCR_ID is the sole key, so the integer ids passed to the factories must be
		// distinct across all groups and across the ids returned for extended fields. The index
		// call follows addKey so that the key it is built from is already declared.
		builder.addKey(TYPOLOGY_DESCR_ID);
		builder.createIndexFromPk();
		// Registers TYPOLOGY_TABLE_NAME, together with a TypologyDescriptionStringifier, as the
		// naming field of this type.
		TypeStringifiers.setNamingField(builder, TYPOLOGY_TABLE_NAME, new TypologyDescriptionStringifier());
		// This work is passed to postInit rather than executed inline. It reads other object types
		// (TypologyDescriptionLgType, ATTRInstrumentType, PortfolioType, PortfolioShareClassType)
		// and ExtendedModel, and it creates more instances on the same builder.
		builder.postInit(new ObjectType.CompleteInit() {
			@Override
			public void complete() {
				// Passes TypologyDescriptionLgType.INSTANCE to createLg, with that type's
				// TYPOLOGY_DESCRIPTION_ID and LANGUAGE_ISO_CODE fields as the linking fields.
				builder.createLg(TypologyDescriptionLgType.INSTANCE,
						TypologyDescriptionLgType.TYPOLOGY_DESCRIPTION_ID,
						TypologyDescriptionLgType.LANGUAGE_ISO_CODE);

				// One pass per base type, each with its matching factory so the link column lands
				// in the instrument, portfolio or share column slot. A base type with no extended
				// variant adds nothing.
				addExtendedTypologyDescrMos(ATTRInstrumentType.INSTANCE, MoTypologyDescriptionFactory.INSTRUMENT);
				addExtendedTypologyDescrMos(PortfolioType.INSTANCE, MoTypologyDescriptionFactory.PORTFOLIO);
				addExtendedTypologyDescrMos(PortfolioShareClassType.INSTANCE, MoTypologyDescriptionFactory.SHARE);
			}
		});
		// The functional key is the pair (TYPOLOGY_TABLE_NAME, TYPOGEN_TYPE_ID). For example, id
		// 50 yields (V_TYPOGEN_VALUE, 20) and id 402 yields (T_TYPOGEN_TYPE, 102). Most other
		// instances pair their table name with a null typogen id.
		FunctionalKeyUtils.registerFunctionalKey(INSTANCE, TYPOLOGY_TABLE_NAME, TYPOGEN_TYPE_ID);
	}

	/**
	 * Strategy for turning one extended-model link field into an instance. The three constants
	 * differ only in which source column slot receives the field's column name and which create
	 * method they call.
	 */
	private interface MoTypologyDescriptionFactory {
		/**
		 * Placeholder written into the id, language and description column slots, because an
		 * extended link field supplies only its own column name and its target table. Using "-"
		 * instead of null keeps the two not-null column fields filled.
		 */
		String NOTHING = "-";
		/**
		 * Writes the link column name into both the attribute and the instrument column slots,
		 * because createInstrument takes the two separately.
		 */
		MoTypologyDescriptionFactory INSTRUMENT = new MoTypologyDescriptionFactory() {
			@Override
			public MoTypologyDescription create(int typoDescrId, LinkField field) {
				return MoTypologyDescription.createInstrument(typoDescrId, field.getColumnName(), field.getColumnName(), field.getTargetType().getTableName(), NOTHING, NOTHING, NOTHING);
			}
		};
		/**
		 * Writes the link column name into the portfolio column slot and the target table name
		 * into TYPOLOGY_TABLE_NAME.
		 */
		MoTypologyDescriptionFactory PORTFOLIO = new MoTypologyDescriptionFactory() {
			@Override
			public MoTypologyDescription create(int typoDescrId, LinkField field) {
				return MoTypologyDescription.createPortfolio(typoDescrId, field.getColumnName(), field.getTargetType().getTableName(), NOTHING, NOTHING, NOTHING);
			}
		};
		/**
		 * Writes the link column name into the share column slot and the target table name into
		 * TYPOLOGY_TABLE_NAME.
		 */
		MoTypologyDescriptionFactory SHARE = new MoTypologyDescriptionFactory() {
			@Override
			public MoTypologyDescription create(int typoDescrId, LinkField field) {
				return MoTypologyDescription.createShare(typoDescrId, field.getColumnName(), field.getTargetType().getTableName(), NOTHING, NOTHING, NOTHING);
			}
		};
		/**
		 * Receives the id from ExtendedModel.getTypoDescrId and a field that
		 * addExtendedTypologyDescrMos has already checked as segmentable. The returned instance
		 * has already been passed to builder.add by the constructor.
		 */
		MoTypologyDescription create(int typoDescrId, LinkField field);
	}

	/**
	 * Creates one instance for each segmentable non-key field of the extended variant of
	 * objectType, then marks it as extended. The result is not stored here: the constructor has
	 * already handed it to the builder.
	 */
	private static void addExtendedTypologyDescrMos(ObjectType objectType, MoTypologyDescriptionFactory factory) {
		ObjectType extObjectType = ExtendedModel.getExtendedType(objectType);
		// A base type without an extended variant produces no instances.
		if (extObjectType == null) return;

		// Key fields are excluded by getFieldsWithoutKeyFields, so only the non-key fields are
		// examined.
		for (Field field : extObjectType.getFieldsWithoutKeyFields()) {
			if (!ExtendedModel.isSegmentableField(field)) continue;
			// The cast requires every field accepted by isSegmentableField to be a LinkField; any
			// other kind throws ClassCastException at this point.
			MoTypologyDescription typologyDescription = factory.create(ExtendedModel.getTypoDescrId(field), (LinkField)field);
			// Must come after create, because the constructor always writes DEFAULT_TYPOLOGY_TYPE
			// (0). This line replaces it with 1 on the object the builder already holds.
			typologyDescription.set(TYPOLOGY_TYPE, EXTENDED_TYPOLOGY_TYPE);
		}
	}


	/**
	 * Blank finals assigned in the second static block. The instrument entries use ids between 1
	 * and 55, and the ids are not contiguous.
	 */
	public static final MoTypologyDescription MO_INSTR_CONVENTION_TYPE;
	public static final MoTypologyDescription MO_INSTR_COUNTRY;
	public static final MoTypologyDescription MO_INSTR_CURRENCY;
	public static final MoTypologyDescription MO_INSTR_TYPE;
	public static final MoTypologyDescription MO_INSTR_MARKET_TYPE;
	public static final MoTypologyDescription MO_INSTR_MARKET_LOCATION;
	public static final MoTypologyDescription MO_INSTR_QUOTE_METHOD;
	public static final MoTypologyDescription MO_INSTR_QUOTE_TYPE;
	public static final MoTypologyDescription MO_INSTR_ISSUER;
	public static final MoTypologyDescription MO_INSTR_FACE_CURRENCY;
	public static final MoTypologyDescription MO_INSTR_CATEGORY_TYPE;
	public static final MoTypologyDescription MO_INSTR_MPAL_SECTORS;
	public static final MoTypologyDescription MO_INSTR_FIXED_INCOME_CATEGORY;
	public static final MoTypologyDescription MO_INSTR_EMBEDDED_OPTION;
	public static final MoTypologyDescription MO_INSTR_SHARED_1;
	public static final MoTypologyDescription MO_INSTR_SHARED_2;
	public static final MoTypologyDescription MO_INSTR_SHARED_3;
	public static final MoTypologyDescription MO_INSTR_SHARED_4;
	public static final MoTypologyDescription MO_INSTR_SHARED_5;
	public static final MoTypologyDescription MO_INSTR_SHARED_CURRENCY;
	
	/**
	 * Portfolio entries, with ids 250 to 277 assigned in declaration order.
	 */
	public static final MoTypologyDescription MO_PORTF_CURRENCY;
	public static final MoTypologyDescription MO_PORTF_COUNTRY;
	public static final MoTypologyDescription MO_PORTF_FREQUENCY;
	public static final MoTypologyDescription MO_PORTF_JURIDICAL_FORM_TYPE;
	public static final MoTypologyDescription MO_PORTF_JURIDICAL_TYPE;
	public static final MoTypologyDescription MO_PORTF_JURIDICAL_RIGHT;
	public static final MoTypologyDescription MO_PORTF_VALUATION_DAY;
	public static final MoTypologyDescription MO_PORTF_INSTR_DATA_PROVIDER;
	public static final MoTypologyDescription MO_PORTF_CUR_DATA_PROVIDER;
	public static final MoTypologyDescription MO_PORTF_COB_CATEGORY_TYPE;
	public static final MoTypologyDescription MO_PORTF_GUARANTEE_TYPE;
	public static final MoTypologyDescription MO_PORTF_FUND_TYPE;
	public static final MoTypologyDescription MO_PORTF_MANAGEMENT_TYPE;
	public static final MoTypologyDescription MO_PORTF_MANAGEMENT_STYLE;
	public static final MoTypologyDescription MO_PORTF_MANAGEMENT_PROCESS;
	public static final MoTypologyDescription MO_PORTF_MANAGEMENT_FORM;
	public static final MoTypologyDescription MO_PORTF_CLIENT_TYPE;
	public static final MoTypologyDescription MO_PORTF_FUND_ADMINISTRATOR;
	public static final MoTypologyDescription MO_PORTF_CUSTODIAN;
	public static final MoTypologyDescription MO_PORTF_AUDITOR;
	public static final MoTypologyDescription MO_PORTF_MANAGER;
	public static final MoTypologyDescription MO_PORTF_CHIEF_MANAGER;
	public static final MoTypologyDescription MO_PORTF_PRESIDENT;
	public static final MoTypologyDescription MO_PORTF_MAIN_MANAGER;
	public static final MoTypologyDescription MO_PORTF_FUND_MANAGER_2;
	public static final MoTypologyDescription MO_PORTF_FUND_MANAGER_3;
	public static final MoTypologyDescription MO_PORTF_REPORT_ANALYST;
	public static final MoTypologyDescription MO_PORTF_CLIENT;
	
	/**
	 * Share-class entries with ids 278 to 286; 284 is not assigned.
	 */
	public static final MoTypologyDescription MO_SHARE_CURRENCY;
	public static final MoTypologyDescription MO_SHARE_SHARE_TYPE;
	public static final MoTypologyDescription MO_SHARE_SHARE_CLASS;
	public static final MoTypologyDescription MO_SHARE_SHARE_CATEGORY;
	public static final MoTypologyDescription MO_SHARE_DISTR_FREQUENCY;
	public static final MoTypologyDescription MO_SHARE_GUISE_CATEGORY;
	public static final MoTypologyDescription MO_SHARE_PREFERRED_SOURCE;
	public static final MoTypologyDescription MO_SHARE_FREQUENCY;
	
	/**
	 * Share-side copies of the portfolio entries, ids 287 to 314. Each one has the same column and
	 * table values as the portfolio entry whose id is 37 lower (287 matches 250, 314 matches 277),
	 * but stored in the share column.
	 */
	public static final MoTypologyDescription MO_SHARE_PORTF_CURRENCY;
	public static final MoTypologyDescription MO_SHARE_PORTF_COUNTRY;
	public static final MoTypologyDescription MO_SHARE_PORTF_FREQUENCY;
	public static final MoTypologyDescription MO_SHARE_PORTF_JURIDICAL_FORM_TYPE;
	public static final MoTypologyDescription MO_SHARE_PORTF_JURIDICAL_TYPE;
	public static final MoTypologyDescription MO_SHARE_PORTF_JURIDICAL_RIGHT;
	public static final MoTypologyDescription MO_SHARE_PORTF_VALUATION_DAY;
	public static final MoTypologyDescription MO_SHARE_PORTF_INSTR_DATA_PROVIDER;
	public static final MoTypologyDescription MO_SHARE_PORTF_CUR_DATA_PROVIDER;
	public static final MoTypologyDescription MO_SHARE_PORTF_COB_CATEGORY_TYPE;
	public static final MoTypologyDescription MO_SHARE_PORTF_GUARANTEE_TYPE;
	public static final MoTypologyDescription MO_SHARE_PORTF_FUND_TYPE;
	public static final MoTypologyDescription MO_SHARE_PORTF_MANAGEMENT_TYPE;
	public static final MoTypologyDescription MO_SHARE_PORTF_MANAGEMENT_STYLE;
	public static final MoTypologyDescription MO_SHARE_PORTF_MANAGEMENT_PROCESS;
	public static final MoTypologyDescription MO_SHARE_PORTF_MANAGEMENT_FORM;
	public static final MoTypologyDescription MO_SHARE_PORTF_CLIENT_TYPE;
	public static final MoTypologyDescription MO_SHARE_PORTF_FUND_ADMINISTRATOR;
	public static final MoTypologyDescription MO_SHARE_PORTF_CUSTODIAN;
	public static final MoTypologyDescription MO_SHARE_PORTF_AUDITOR;
	public static final MoTypologyDescription MO_SHARE_PORTF_MANAGER;
	public static final MoTypologyDescription MO_SHARE_PORTF_CHIEF_MANAGER;
	public static final MoTypologyDescription MO_SHARE_PORTF_PRESIDENT;
	public static final MoTypologyDescription MO_SHARE_PORTF_MAIN_MANAGER;
	public static final MoTypologyDescription MO_SHARE_PORTF_FUND_MANAGER_2;
	public static final MoTypologyDescription MO_SHARE_PORTF_FUND_MANAGER_3;
	public static final MoTypologyDescription MO_SHARE_PORTF_REPORT_ANALYST;
	public static final MoTypologyDescription MO_SHARE_PORTF_CLIENT;	
	
	/**
	 * Typogen-backed instrument entries with ids 402 to 431.
	 */
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_MATURITY_CLASS_TYPE;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_DURATION_CLASS_TYPE;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_MODIF_DURATION_CLASS_TYPE;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_SBF_INDUSTRIAL_SECTOR;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_FTSE_SECTORS;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_UD_INDUSTRIAL_SECTORS;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_STOXX_SECTORS;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_MSCI_IND_SECTOR;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_SP_RATING;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_MOOD_RATING;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_FITCH_RATING;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_UD_RATING;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_UD1_RATING;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_UD2_RATING;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_UD3_RATING;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_UD4_RATING;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_01;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_02;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_03;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_04;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_05;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_06;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_07;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_08;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_09;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_10;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_11;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_12;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_13;
	public static final MoTypologyDescription MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_14;

	static {
		// Runs after all field constants and the first static block, because Java initializes
		// statics in text order; building instances any earlier would read null field constants.
		// Each createInstrument call passes the id, attribute column, instrument column, table, id
		// column, language column and description column. For example, id 3 stores CURRENCY_ID and
		// INSTR_CUR_ID against V_CURRENCY, with CURRENCY_ID, LANGUAGE_ISO_CODE and NAME.
		MO_INSTR_CONVENTION_TYPE = MoTypologyDescription.createInstrument(
			1, "COUPON_CONV_TYPE", "COUPON_CONV_TYPE_ID",
			"V_CONVENTION_TYPE", "CONVENTION_TYPE_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_INSTR_COUNTRY = MoTypologyDescription.createInstrument(
			2, "COUNTRY_ID", "COUNTRY_ID",
			"V_COUNTRY", "COUNTRY_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_INSTR_CURRENCY = MoTypologyDescription.createInstrument(
			3, "CURRENCY_ID", "INSTR_CUR_ID",
			"V_CURRENCY", "CURRENCY_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_INSTR_TYPE = MoTypologyDescription.createInstrument(
			6, "INSTR_TYPE_ID", "INSTR_TYPE_ID",
			"V_INSTRUMENT_TYPE", "INSTR_TYPE_ID", "LANGUAGE_ISO_CODE", "NAME");
		// Ids 7, 13 and 11 pass null as the attribute column, so only INSTRUMENT_COLUMN_NAME is
		// filled for them.
		MO_INSTR_MARKET_TYPE = MoTypologyDescription.createInstrument(
			7, null, "INSTR_MARKET_TYPE_ID",
			"V_INSTR_MARKET_TYPE", "INSTR_MARKET_TYPE_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_INSTR_MARKET_LOCATION = MoTypologyDescription.createInstrument(
			8, "MARKET_ID", "MARKET_ID",
			"V_MARKET_LOCATION", "MARKET_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_INSTR_QUOTE_METHOD = MoTypologyDescription.createInstrument(
			13, null, "QUOTE_METHOD_ID",
			"V_QUOTE_METHOD", "QUOTE_METHOD_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_INSTR_QUOTE_TYPE = MoTypologyDescription.createInstrument(
			14, "QUOTE_TYPE_ID", "QUOTE_TYPE_ID",
			"V_QUOTE_TYPE", "QUOTE_TYPE_ID", "LANGUAGE_ISO_CODE", "NAME");
		// Points at THIRD_PARTY with T_ID and T_NAME and passes null for the language column.
		MO_INSTR_ISSUER = MoTypologyDescription.createInstrument(
			22, "T_ID", "PROMOTER_T_ID",
			"THIRD_PARTY", "T_ID", null, "T_NAME");
		MO_INSTR_FACE_CURRENCY = MoTypologyDescription.createInstrument(
			23, "ATINS_FACE_VALUE_CUR_ID", "FACE_VALUE_CUR_ID",
			"V_CURRENCY", "CURRENCY_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_INSTR_CATEGORY_TYPE = MoTypologyDescription.createInstrument(
			25, "INSTR_CATEGORY_TYPE_ID", "INSTR_CATEGORY_TYPE_ID",
			"V_INSTR_CATEGORY_TYPE", "INSTR_CATEGORY_TYPE_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_INSTR_MPAL_SECTORS = MoTypologyDescription.createInstrument(
			11, null, "MPAL_SECTOR_ID",
			"V_MPAL_SECTORS", "MPAL_SECTOR_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_INSTR_FIXED_INCOME_CATEGORY = MoTypologyDescription.createInstrument(
			48, "FIXED_INCOME_CATEGORY_ID", "FIXED_INCOME_CATEGORY_ID",
			"V_FIXED_INCOME_CATEGORY", "FIXED_INCOME_CATEGORY_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_INSTR_EMBEDDED_OPTION = MoTypologyDescription.createInstrument(
			49, "EMBEDDED_OPTION_ID", "EMBEDDED_OPTION_ID",
			"V_EMBEDDED_OPTION", "EMBEDDED_OPTION_ID", "LANGUAGE_ISO_CODE", "NAME");
		// Five entries on V_TYPOGEN_VALUE that differ only in their typogen ids, 20 to 24, which
		// keeps their functional keys distinct. None of them sets a source column.
		MO_INSTR_SHARED_1 = MoTypologyDescription.createFreeSharedInstrument(50, 20);
		MO_INSTR_SHARED_2 = MoTypologyDescription.createFreeSharedInstrument(51, 21);
		MO_INSTR_SHARED_3 = MoTypologyDescription.createFreeSharedInstrument(52, 22);
		MO_INSTR_SHARED_4 = MoTypologyDescription.createFreeSharedInstrument(53, 23);
		MO_INSTR_SHARED_5 = MoTypologyDescription.createFreeSharedInstrument(54, 24);
		// Uses the same table and id column as the currency entries, but sets no source column and
		// leaves the typogen id null.
		MO_INSTR_SHARED_CURRENCY = MoTypologyDescription.createSimpleSharedInstrument(
			55, "V_CURRENCY", "CURRENCY_ID");

		// Each createPortfolio call passes the id, portfolio column, table, id column, language
		// column and description column.
		MO_PORTF_CURRENCY = MoTypologyDescription.createPortfolio(
			250, "CURRENCY_ID", "V_CURRENCY", "CURRENCY_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_PORTF_COUNTRY = MoTypologyDescription.createPortfolio(
			251, "COUNTRY_ID", "V_COUNTRY", "COUNTRY_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_PORTF_FREQUENCY = MoTypologyDescription.createPortfolio(
			252, "FREQUENCY_ID", "V_FREQUENCY", "FREQUENCY_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_PORTF_JURIDICAL_FORM_TYPE = MoTypologyDescription.createPortfolio(
			253, "JURIDICAL_FORM_TYPE_ID", "V_JURIDICAL_FORM_TYPE",
			"JURIDICAL_FORM_TYPE_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_PORTF_JURIDICAL_TYPE = MoTypologyDescription.createPortfolio(
			254, "JURIDICAL_TYPE_ID", "V_JURIDICAL_TYPE", "JURIDICAL_TYPE_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_PORTF_JURIDICAL_RIGHT = MoTypologyDescription.createPortfolio(
			255, "JURIDICAL_RIGHT_ID", "V_JURIDICAL_RIGHT", "JURIDICAL_RIGHT_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_PORTF_VALUATION_DAY = MoTypologyDescription.createPortfolio(
			256, "VALUATION_DAY_ID", "V_VALUATION_DAY", "VALUATION_DAY_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_PORTF_INSTR_DATA_PROVIDER = MoTypologyDescription.createPortfolio(
			257, "INSTR_DATA_PROVIDER_ID", "V_DATA_PROVIDER",
			"DATA_PROVIDER_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_PORTF_CUR_DATA_PROVIDER = MoTypologyDescription.createPortfolio(
			258, "CUR_DATA_PROVIDER_ID", "V_DATA_PROVIDER",
			"DATA_PROVIDER_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_PORTF_COB_CATEGORY_TYPE = MoTypologyDescription.createPortfolio(
			259, "COB_CATEGORY_TYPE_ID", "V_COB_CATEGORY_TYPE",
			"COB_CATEGORY_TYPE_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_PORTF_GUARANTEE_TYPE = MoTypologyDescription.createPortfolio(
			260, "GUARANTEE_TYPE_ID", "V_GUARANTEE_TYPE",
			"GUARANTEE_TYPE_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_PORTF_FUND_TYPE = MoTypologyDescription.createPortfolio(
			261, "FUND_TYPE_ID", "V_FUND_TYPE", "FUND_TYPE_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_PORTF_MANAGEMENT_TYPE = MoTypologyDescription.createPortfolio(
			262, "MANAGEMENT_TYPE_ID", "V_MANAGEMENT_TYPE",
			"MANAGEMENT_TYPE_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_PORTF_MANAGEMENT_STYLE = MoTypologyDescription.createPortfolio(
			263, "MANAG_STYLE_ID", "V_MANAGEMENT_STYLE", "MANAG_STYLE_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_PORTF_MANAGEMENT_PROCESS = MoTypologyDescription.createPortfolio(
			264, "MANAGEMENT_PROCESS_ID", "V_MANAGEMENT_PROCESS",
			"MANAGEMENT_PROCESS_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_PORTF_MANAGEMENT_FORM = MoTypologyDescription.createPortfolio(
			265, "MANAGE_FORM_ID", "V_MANAGEMENT_FORM",
			"MANAGE_FORM_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_PORTF_CLIENT_TYPE = MoTypologyDescription.createPortfolio(
			266, "CLIENT_TYPE_ID", "V_CLIENT_TYPE",
			"CLIENT_TYPE_ID", "LANGUAGE_ISO_CODE", "NAME");
		// Ids 267 to 270 target THIRD_PARTY with T_NAME, 271 to 276 target ACTORS with LAST_NAME,
		// and 277 targets CLIENT with CLIENT_NAME. All of them pass a null language column.
		MO_PORTF_FUND_ADMINISTRATOR = MoTypologyDescription.createPortfolio(
			267, "VALORISATOR_T_ID", "THIRD_PARTY",
			"T_ID", null, "T_NAME");
		MO_PORTF_CUSTODIAN = MoTypologyDescription.createPortfolio(
			268, "CUSTODIAN_T_ID", "THIRD_PARTY",
			"T_ID", null, "T_NAME");
		MO_PORTF_AUDITOR = MoTypologyDescription.createPortfolio(
			269, "AUDITOR_T_ID", "THIRD_PARTY",
			"T_ID", null, "T_NAME");
		MO_PORTF_MANAGER = MoTypologyDescription.createPortfolio(
			270, "MANAGE_T_ID", "THIRD_PARTY",
			"T_ID", null, "T_NAME");
		MO_PORTF_CHIEF_MANAGER = MoTypologyDescription.createPortfolio(271, "CHIEF_MANAGER_ID", "ACTORS", "ACTOR_ID", null, "LAST_NAME");
		MO_PORTF_PRESIDENT = MoTypologyDescription.createPortfolio(272, "PRESIDENT_ID", "ACTORS", "ACTOR_ID", null, "LAST_NAME");
		MO_PORTF_MAIN_MANAGER = MoTypologyDescription.createPortfolio(273, "MAIN_MANAGER_ID", "ACTORS", "ACTOR_ID", null, "LAST_NAME");
		MO_PORTF_FUND_MANAGER_2 = MoTypologyDescription.createPortfolio(274, "FUND_MANAGER_ID2", "ACTORS", "ACTOR_ID", null, "LAST_NAME");
		MO_PORTF_FUND_MANAGER_3 = MoTypologyDescription.createPortfolio(275, "FUND_MANAGER_ID3", "ACTORS", "ACTOR_ID", null, "LAST_NAME");
		MO_PORTF_REPORT_ANALYST = MoTypologyDescription.createPortfolio(276, "REPORT_ANALYST_ID", "ACTORS", "ACTOR_ID", null, "LAST_NAME");
		MO_PORTF_CLIENT = MoTypologyDescription.createPortfolio(277, "CLI_T_ID", "CLIENT", "CLIENT_T_ID", null, "CLIENT_NAME");

		// The share-class entries on the T_ tables use EXT_NAME with no language column. The
		// exception is currency, which uses V_CURRENCY with LANGUAGE_ISO_CODE and NAME.
		MO_SHARE_CURRENCY = MoTypologyDescription.createShare(278, "CURRENCY_ID", "V_CURRENCY", "CURRENCY_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_SHARE_SHARE_TYPE = MoTypologyDescription.createShare(279, "SHARES_TYPE_ID", "T_SHARES_TYPE", "SHARES_TYPE_ID", null, "EXT_NAME");
		MO_SHARE_SHARE_CLASS = MoTypologyDescription.createShare(280, "SHARE_CLASS_ID", "T_SHARE_CLASS", "SHARE_CLASS_ID", null, "EXT_NAME");
		MO_SHARE_SHARE_CATEGORY = MoTypologyDescription.createShare(281, "SHARE_CATEGORY_ID", "T_SHARE_CATEGORY", "SHARE_CATEGORY_ID", null, "EXT_NAME");
		MO_SHARE_DISTR_FREQUENCY = MoTypologyDescription.createShare(282, "DISTR_FREQ_ID", "T_FREQUENCY", "FREQUENCY_ID", null, "EXT_NAME");
		MO_SHARE_GUISE_CATEGORY = MoTypologyDescription.createShare(283, "GUISE_CATEGORY_ID", "T_GUISE_CATEGORY", "GUISE_CATEGORY_ID", null, "EXT_NAME");
		MO_SHARE_PREFERRED_SOURCE = MoTypologyDescription.createShare(285, "PREFERRED_SOURCE_ID", "T_SOURCE_HOLDING", "SOURCE_HOLDING_ID", null, "EXT_NAME");
		MO_SHARE_FREQUENCY = MoTypologyDescription.createShare(286, "FREQUENCY_ID", "T_FREQUENCY", "FREQUENCY_ID", null, "EXT_NAME");

		// These calls go through createShare, so the source column is stored in SHARE_COLUMN_NAME
		// and PORTFOLIO_COLUMN_NAME stays null, even though the values copy the portfolio entries.
		MO_SHARE_PORTF_CURRENCY = MoTypologyDescription.createShare(
			287, "CURRENCY_ID", "V_CURRENCY", "CURRENCY_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_SHARE_PORTF_COUNTRY = MoTypologyDescription.createShare(
			288, "COUNTRY_ID", "V_COUNTRY", "COUNTRY_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_SHARE_PORTF_FREQUENCY = MoTypologyDescription.createShare(
			289, "FREQUENCY_ID", "V_FREQUENCY", "FREQUENCY_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_SHARE_PORTF_JURIDICAL_FORM_TYPE = MoTypologyDescription.createShare(
			290, "JURIDICAL_FORM_TYPE_ID", "V_JURIDICAL_FORM_TYPE", "JURIDICAL_FORM_TYPE_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_SHARE_PORTF_JURIDICAL_TYPE = MoTypologyDescription.createShare(
			291, "JURIDICAL_TYPE_ID", "V_JURIDICAL_TYPE", "JURIDICAL_TYPE_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_SHARE_PORTF_JURIDICAL_RIGHT = MoTypologyDescription.createShare(
			292, "JURIDICAL_RIGHT_ID", "V_JURIDICAL_RIGHT", "JURIDICAL_RIGHT_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_SHARE_PORTF_VALUATION_DAY = MoTypologyDescription.createShare(
			293, "VALUATION_DAY_ID", "V_VALUATION_DAY", "VALUATION_DAY_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_SHARE_PORTF_INSTR_DATA_PROVIDER = MoTypologyDescription.createShare(
			294, "INSTR_DATA_PROVIDER_ID", "V_DATA_PROVIDER", "DATA_PROVIDER_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_SHARE_PORTF_CUR_DATA_PROVIDER = MoTypologyDescription.createShare(
			295, "CUR_DATA_PROVIDER_ID", "V_DATA_PROVIDER", "DATA_PROVIDER_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_SHARE_PORTF_COB_CATEGORY_TYPE = MoTypologyDescription.createShare(
			296, "COB_CATEGORY_TYPE_ID", "V_COB_CATEGORY_TYPE", "COB_CATEGORY_TYPE_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_SHARE_PORTF_GUARANTEE_TYPE = MoTypologyDescription.createShare(
			297, "GUARANTEE_TYPE_ID", "V_GUARANTEE_TYPE", "GUARANTEE_TYPE_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_SHARE_PORTF_FUND_TYPE = MoTypologyDescription.createShare(
			298, "FUND_TYPE_ID", "V_FUND_TYPE", "FUND_TYPE_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_SHARE_PORTF_MANAGEMENT_TYPE = MoTypologyDescription.createShare(
			299, "MANAGEMENT_TYPE_ID", "V_MANAGEMENT_TYPE", "MANAGEMENT_TYPE_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_SHARE_PORTF_MANAGEMENT_STYLE = MoTypologyDescription.createShare(
			300, "MANAG_STYLE_ID", "V_MANAGEMENT_STYLE", "MANAG_STYLE_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_SHARE_PORTF_MANAGEMENT_PROCESS = MoTypologyDescription.createShare(
			301, "MANAGEMENT_PROCESS_ID", "V_MANAGEMENT_PROCESS", "MANAGEMENT_PROCESS_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_SHARE_PORTF_MANAGEMENT_FORM = MoTypologyDescription.createShare(
			302, "MANAGE_FORM_ID", "V_MANAGEMENT_FORM", "MANAGE_FORM_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_SHARE_PORTF_CLIENT_TYPE = MoTypologyDescription.createShare(
			303, "CLIENT_TYPE_ID", "V_CLIENT_TYPE", "CLIENT_TYPE_ID", "LANGUAGE_ISO_CODE", "NAME");
		MO_SHARE_PORTF_FUND_ADMINISTRATOR = MoTypologyDescription.createShare(
			304, "VALORISATOR_T_ID", "THIRD_PARTY", "T_ID", null, "T_NAME");
		MO_SHARE_PORTF_CUSTODIAN = MoTypologyDescription.createShare(
			305, "CUSTODIAN_T_ID", "THIRD_PARTY", "T_ID", null, "T_NAME");
		MO_SHARE_PORTF_AUDITOR = MoTypologyDescription.createShare(
			306, "AUDITOR_T_ID", "THIRD_PARTY", "T_ID", null, "T_NAME");
		MO_SHARE_PORTF_MANAGER = MoTypologyDescription.createShare(
			307, "MANAGE_T_ID", "THIRD_PARTY", "T_ID", null, "T_NAME");
		MO_SHARE_PORTF_CHIEF_MANAGER = MoTypologyDescription.createShare(
			308, "CHIEF_MANAGER_ID", "ACTORS", "ACTOR_ID",null, "LAST_NAME");
		MO_SHARE_PORTF_PRESIDENT = MoTypologyDescription.createShare(
			309, "PRESIDENT_ID", "ACTORS", "ACTOR_ID", null, "LAST_NAME");
		MO_SHARE_PORTF_MAIN_MANAGER = MoTypologyDescription.createShare(
			310, "MAIN_MANAGER_ID", "ACTORS", "ACTOR_ID", null, "LAST_NAME");
		MO_SHARE_PORTF_FUND_MANAGER_2 = MoTypologyDescription.createShare(
			311, "FUND_MANAGER_ID2", "ACTORS", "ACTOR_ID", null, "LAST_NAME");
		MO_SHARE_PORTF_FUND_MANAGER_3 = MoTypologyDescription.createShare(
			312, "FUND_MANAGER_ID3", "ACTORS", "ACTOR_ID", null, "LAST_NAME");
		MO_SHARE_PORTF_REPORT_ANALYST = MoTypologyDescription.createShare(
			313, "REPORT_ANALYST_ID", "ACTORS", "ACTOR_ID", null, "LAST_NAME");
		MO_SHARE_PORTF_CLIENT = MoTypologyDescription.createShare(
			314, "CLI_T_ID", "CLIENT", "CLIENT_T_ID", null, "CLIENT_NAME");

		// createInstrumentTypogen fixes the table T_TYPOGEN_TYPE, the id column TYPOGEN_TYPE_ID
		// and the description column EXT_NAME. Ids 402 to 417 pair with typogen ids 102 to 117,
		// each being the id minus 300.
		MO_INSTRUMENT_TYPOGEN_MATURITY_CLASS_TYPE = MoTypologyDescription.createInstrumentTypogen(
			402, 102);
		MO_INSTRUMENT_TYPOGEN_DURATION_CLASS_TYPE = MoTypologyDescription.createInstrumentTypogen(
			403, 103);
		MO_INSTRUMENT_TYPOGEN_MODIF_DURATION_CLASS_TYPE =
		MoTypologyDescription.createInstrumentTypogen(404, 104);
		MO_INSTRUMENT_TYPOGEN_SBF_INDUSTRIAL_SECTOR = MoTypologyDescription.createInstrumentTypogen(
			405, 105);
		MO_INSTRUMENT_TYPOGEN_FTSE_SECTORS = MoTypologyDescription.createInstrumentTypogen(
			406, 106);
		MO_INSTRUMENT_TYPOGEN_UD_INDUSTRIAL_SECTORS = MoTypologyDescription.createInstrumentTypogen(
			407, 107);
		MO_INSTRUMENT_TYPOGEN_STOXX_SECTORS = MoTypologyDescription.createInstrumentTypogen(
			408, 108);
		MO_INSTRUMENT_TYPOGEN_MSCI_IND_SECTOR = MoTypologyDescription.createInstrumentTypogen(
			409, 109);
		MO_INSTRUMENT_TYPOGEN_SP_RATING = MoTypologyDescription.createInstrumentTypogen(
			410, 110);
		MO_INSTRUMENT_TYPOGEN_MOOD_RATING = MoTypologyDescription.createInstrumentTypogen(
			411, 111);
		MO_INSTRUMENT_TYPOGEN_FITCH_RATING = MoTypologyDescription.createInstrumentTypogen(
			412, 112);
		MO_INSTRUMENT_TYPOGEN_UD_RATING = MoTypologyDescription.createInstrumentTypogen(413, 113);
		MO_INSTRUMENT_TYPOGEN_UD1_RATING = MoTypologyDescription.createInstrumentTypogen(
			414, 114);
		MO_INSTRUMENT_TYPOGEN_UD2_RATING = MoTypologyDescription.createInstrumentTypogen(
			415, 115);
		MO_INSTRUMENT_TYPOGEN_UD3_RATING = MoTypologyDescription.createInstrumentTypogen(
			416, 116);
		MO_INSTRUMENT_TYPOGEN_UD4_RATING = MoTypologyDescription.createInstrumentTypogen(
			417, 117);
		// From 418 the pairing changes: ids 418 to 421 take typogen ids 11 to 14, and ids 422 to
		// 431 take typogen ids 1 to 10.
		MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_01 = MoTypologyDescription.createInstrumentTypogen(
			418, 11);
		MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_02 = MoTypologyDescription.createInstrumentTypogen(
			419, 12);
		MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_03 = MoTypologyDescription.createInstrumentTypogen(
			420, 13);
		MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_04 = MoTypologyDescription.createInstrumentTypogen(
			421, 14);
		MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_05 = MoTypologyDescription.createInstrumentTypogen(
			422, 1);
		MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_06 = MoTypologyDescription.createInstrumentTypogen(
			423, 2);
		MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_07 = MoTypologyDescription.createInstrumentTypogen(
			424, 3);
		MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_08 = MoTypologyDescription.createInstrumentTypogen(
			425, 4);
		MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_09 = MoTypologyDescription.createInstrumentTypogen(
			426, 5);
		MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_10 = MoTypologyDescription.createInstrumentTypogen(
			427, 6);
		MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_11 = MoTypologyDescription.createInstrumentTypogen(
			428, 7);
		MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_12 = MoTypologyDescription.createInstrumentTypogen(
			429, 8);
		MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_13 = MoTypologyDescription.createInstrumentTypogen(
			430, 9);
		MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_14 = MoTypologyDescription.createInstrumentTypogen(
			431, 10);
	}


	/**
	 * Managed object for one entry of this type. Its constructor is private, so instances can only
	 * come from the static factories below, which this class calls from the second static block
	 * and from MoTypologyDescriptionFactory.
	 */
	public static class MoTypologyDescription extends WritableManagedObject {

		/**
		 * Instrument kind: fills both instrument column slots and leaves the portfolio, share and
		 * typogen slots null.
		 */
		private static MoTypologyDescription createInstrument(
				int typologyDescrId,
				String attrInstrColumnName, String instrumentColumnName,
				String typologyTableName, String typologyIdColumnName,
				String typologyLangColumnName, String typologyDescrColumnName) {

			return new MoTypologyDescription(typologyDescrId,
					attrInstrColumnName, instrumentColumnName, null, null,
					typologyTableName, typologyIdColumnName, typologyLangColumnName,
					typologyDescrColumnName, null
			);
		}

		/**
		 * Typogen value kind: the table V_TYPOGEN_VALUE and the columns TYPOGEN_VALUE_ID,
		 * LANGUAGE_ISO_CODE and NAME are fixed. Only the id and the typogen id vary, so the
		 * typogen id is what separates these instances in the functional key.
		 */
		private static MoTypologyDescription createFreeSharedInstrument(
				int typologyDescrId, Integer typogenTypeId) {

			return new MoTypologyDescription(typologyDescrId,
					null, null, null, null,
					"V_TYPOGEN_VALUE", "TYPOGEN_VALUE_ID",
					"LANGUAGE_ISO_CODE", "NAME", typogenTypeId
			);
		}

		/**
		 * Shared kind without a typogen id: the caller chooses the table and id column, and the
		 * language and description columns are fixed to LANGUAGE_ISO_CODE and NAME.
		 */
		private static MoTypologyDescription createSimpleSharedInstrument(
				int typologyDescrId, String typologyTableName,
				String typologyIdColumnName) {

			return new MoTypologyDescription(typologyDescrId,
					null, null, null, null,
					typologyTableName, typologyIdColumnName,
					"LANGUAGE_ISO_CODE", "NAME", null
			);
		}

		/**
		 * Takes an int typogen id, which is autoboxed into the constructor's Integer parameter.
		 * Instances made here therefore never have a null TYPOGEN_TYPE_ID, and they always use
		 * EXT_NAME with no language column.
		 */
		private static MoTypologyDescription createInstrumentTypogen(int typologyDescrId, int typogenTypeId) {

			return new MoTypologyDescription(typologyDescrId,
					null, null, null, null,
					"T_TYPOGEN_TYPE", "TYPOGEN_TYPE_ID", null, "EXT_NAME", typogenTypeId
			);
		}


		/**
		 * Portfolio kind: PORTFOLIO_COLUMN_NAME is the only source column set.
		 */
		private static MoTypologyDescription createPortfolio(
				int typologyDescrId,
				String ptfColumnName, String typologyTableName,
				String typologyIdColumnName, String typologyLangColumnName,
				String typologyDescrColumnName) {

			return new MoTypologyDescription(typologyDescrId,
					null, null, ptfColumnName, null,
					typologyTableName, typologyIdColumnName, typologyLangColumnName,
					typologyDescrColumnName, null
			);
		}

		/**
		 * Share kind: SHARE_COLUMN_NAME is the only source column set. It serves both the
		 * share-class entries and the portfolio-mirroring entries.
		 */
		private static MoTypologyDescription createShare(
				int typologyDescrId,
				String shareColumnName, String typologyTableName,
				String typologyIdColumnName,
				String typologyLangColumnName,
				String typologyDescrColumnName) {

			return new MoTypologyDescription(typologyDescrId,
					null, null, null, shareColumnName,
					typologyTableName, typologyIdColumnName, typologyLangColumnName,
					typologyDescrColumnName, null
			);
		}

		/**
		 * Writes all eleven fields, nulls included, so every instance carries an explicit value
		 * for each field. The four source column slots are filled according to the factory that
		 * called it.
		 */
		private MoTypologyDescription(
				int typologyDescrId,
				String attrInstrColumnName, String instrumentColumnName,
				String ptfColumnName,
				String shareColumnName,
				String typologyTableName,
				String typologyIdColumnName, String typologyLangColumnName,
				String typologyDescrColumnName, Integer typogenTypeId) {

			// INSTANCE must already be assigned when this runs, which holds because it is
			// initialized right after the builder.
			super(INSTANCE);
			set(TYPOLOGY_DESCR_ID, typologyDescrId);

			set(ATTR_INSTRUMENT_COLUMN_NAME, attrInstrColumnName);
			set(INSTRUMENT_COLUMN_NAME, instrumentColumnName);
			set(PORTFOLIO_COLUMN_NAME, ptfColumnName);
			set(SHARE_COLUMN_NAME, shareColumnName);

			set(TYPOLOGY_TABLE_NAME, typologyTableName);
			set(TYPOLOGY_ID_COLUMN_NAME, typologyIdColumnName);
			set(TYPOLOGY_DESCR_COLUMN_NAME, typologyDescrColumnName);
			set(TYPOLOGY_LANG_COLUMN_NAME, typologyLangColumnName);

			set(TYPOLOGY_TYPE, DEFAULT_TYPOLOGY_TYPE);

			set(TYPOGEN_TYPE_ID, typogenTypeId);

			// Kept as the last step so the builder receives a fully populated object.
			// addExtendedTypologyDescrMos still changes TYPOLOGY_TYPE on the same object after
			// this call.
			builder.add(this);
		}

		/**
		 * Returns the boxed primary key read back from TYPOLOGY_DESCR_ID, which the constructor
		 * always sets from an int.
		 */
		public Integer getId() {
			return get(TYPOLOGY_DESCR_ID);
		}
	}


}
