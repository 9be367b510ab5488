/*
 * Defines the REPO_RESULT_VERSION object type. Each row is one version of stored results, tied by
 * required links to a portfolio, a benchmark, a configuration, a segment, a calculation currency
 * and a frequency over a begin, end and calculation date. Columns are registered on a shared
 * static builder in declaration order, and the static block then sets the key, the indexes and
 * RESULT_VERSION_CODE as both code and naming field. A static helper assembles the version code
 * string from its parts.
 */
package com.brabetor.metamodel.factset;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TValidationStatusType;

import java.util.Date;

public class RepoResultVersionType {

	// Default value of the result type
	public static final int FACTSET_ATTRIB_RESULT_TYPE_ID = 0;

	/**
	 * Shared builder; it must precede every field initialiser because each one registers its
	 * column on it.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepoResultVersion")
			.setTableName("REPO_RESULT_VERSION").asDocumentable(DocCategory.RESULTS);

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField RESULT_VERSION_ID = FieldFactory
			.init(builder, "resultVersionId", "RESULT_VERSION_ID").setNullAllowed(false).asInteger();
	/**
	 * Declared as a creation date, unlike the plain dates further down.
	 */
	public static final DateField RESULT_VERSION_DATE = FieldFactory
			.init(builder, "resultVersionDate", "RESULT_VERSION_DATE").setNullAllowed(false).asCreationDate();
	/**
	 * Declared with bounds 1 and 1000; the upper bound matches the 1000-length RESULT_VERSION_CODE
	 * column in RepoLoadStatusType.
	 */
	public static final StringField RESULT_VERSION_CODE = FieldFactory
			.init(builder, "resultVersionCode", "RESULT_VERSION_CODE").setNullAllowed(false).asString(1, 1000);
	/**
	 * Defaults to FACTSET_ATTRIB_RESULT_TYPE_ID, which is 0.
	 */
	public static final IntegerField RESULT_TYPE_ID = FieldFactory.init(builder, "resultTypeId", "RESULT_TYPE_ID")
			.setNullAllowed(false).setDefaultValue(FACTSET_ATTRIB_RESULT_TYPE_ID).asInteger();
	public static final LinkField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").setNullAllowed(false)
			.asLink(PortfolioType.INSTANCE);
	public static final LinkField REF_ENTITY_ID = FieldFactory.init(builder, "refEntityId", "REF_ENTITY_ID")
			.setNullAllowed(false).asLink(BenchmarkType.INSTANCE);
	/**
	 * Defaults to configuration id 1 when no value is given.
	 */
	public static final LinkField CONFIG_ID = FieldFactory.init(builder, "configId", "CONFIG_ID").setNullAllowed(false)
			.setDefaultValue(1).asLink(TPortfConfigType.INSTANCE);
	public static final LinkField UD_SEGMENT_ID = FieldFactory.init(builder, "udSegmentId", "UD_SEGMENT_ID")
			.setNullAllowed(false).asLink(UdSegmentType.INSTANCE);
	public static final LinkField CALC_CURRENCY_ID = FieldFactory.init(builder, "calcCurrencyId", "CALC_CURRENCY_ID")
			.setNullAllowed(false).asLink(TCurrencyType.INSTANCE);
	/**
	 * Required link to a frequency, defaulting to -3.
	 */
	public static final LinkField PERIOD_ID = FieldFactory.init(builder, "periodId", "PERIOD_ID").setNullAllowed(false)
			.setDefaultValue(-3).asLink(TFrequencyType.INSTANCE);
	public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE")
			.setNullAllowed(false).asDate();
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE")
			.setNullAllowed(false).asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(false)
			.asDate();
	public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID").setNullAllowed(true)
			.asLink(TechUserType.INSTANCE);
	public static final LinkField VALIDATION_STATUS_ID = FieldFactory.init(builder, "validationStatusId", "VALIDATION_STATUS_ID")
			.setNullAllowed(true).asLink(TValidationStatusType.INSTANCE);
	/**
	 * New rows default to being the last version and not marked for deletion; both flags still
	 * allow null.
	 */
	public static final BooleanField IS_LAST_VERSION = FieldFactory.init(builder, "isLastVersion", "IS_LAST_VERSION")
			.setNullAllowed(true).setDefaultValue(Boolean.TRUE).asBoolean();
	public static final BooleanField TO_BE_DELETED = FieldFactory.init(builder, "toBeDeleted", "TO_BE_DELETED")
			.setNullAllowed(true).setDefaultValue(Boolean.FALSE).asBoolean();

	static {
		// The numeric RESULT_VERSION_ID alone is the primary key; the code is not a key.
		builder.addKey(RESULT_VERSION_ID);
		// Composite index with ENTITY_ID first and then CONFIG_ID, serving lookups by portfolio or
		// by portfolio and configuration.
		builder.createIndex("REPO_RESULT_VERSION_INDEX1").add(ENTITY_ID).add(CONFIG_ID);
		builder.createIndexFromPk();
		// The same column serves as both the code and the naming field, so versions are shown and
		// identified by their code.
		TypeStringifiers.setCodeField(builder, RESULT_VERSION_CODE);
		TypeStringifiers.setNamingField(builder, RESULT_VERSION_CODE);
	}

	/**
	 * Joins six parts with underscores, and the second part is always the literal "1". For
	 * example, (0, "P1", d, "CFG", "M") gives "0_1_P1_" + d in yyyyMMdd + "_CFG_M". A null Integer
	 * or String argument appears as the text "null" through string concatenation.
	 */
	public static String getRepoResultVersionCode(Integer resultTypeId, String portfoliocode, Date calculDate,
			String configCode, String periodCode) {
		// Format: resultTypeId_1_portfolioCode_yyyyMMdd_configCode_periodCode
		return resultTypeId + "_" + "1" + "_" + portfoliocode + "_" + DateUtils.format(calculDate, "yyyyMMdd") + "_"
				+ configCode + "_" + periodCode;
	}
}
