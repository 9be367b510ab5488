/*
 * Declares the RepoSnapshotVersion object type on REPO_SNAPSHOT_VERSION. Each row ties a metadata
 * row, a portfolio, a benchmark, a configuration, a segment and a calculation currency to a
 * calculation date, and all of these links are non-null. SNAPSHOT_VERSION_CODE is registered as
 * both the code field and the naming field for stringifying. getRepoResultVersionCode composes a
 * code of that shape from a portfolio code, a date and a config code. The static block keys the
 * type on ID and adds two further indexes, both led by PORTFOLIO_ID.
 */
package com.brabetor.metamodel.factset.snapshot;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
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
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TPortfConfigType;

import java.util.Date;

/**
 * Define the table of reporting snapshot versions.
 */
public class RepoSnapshotVersionType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepoSnapshotVersion")
			.setTableName("REPO_SNAPSHOT_VERSION").asDocumentable(DocCategory.RESULTS);

	/** The object type of mo. */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/** Unique Identifier of snapshot version. */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	//TODO add a validator to check computed value
	/** Unique code field (not seen by user) */
	public static final StringField SNAPSHOT_VERSION_CODE = FieldFactory
			.init(builder, "snapshotVersionCode", "SNAPSHOT_VERSION_CODE")
			.setNullAllowed(false).asString(1, 1000);

	/** Repository metadata field, links to repository metadata etc */
	public static final LinkField METADATA_ID = FieldFactory.init(builder, "metadataID", "METADATA").setNullAllowed(false)
			.asLink(RepoSnapshotMetadataType.INSTANCE);

	public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "ptfId", "PTF_ID")
			.setNullAllowed(false).asLink(PortfolioType.INSTANCE);

	public static final LinkField BENCHMARK_ID = FieldFactory.init(builder, "benchId", "BENCH_ID")
			.setNullAllowed(false).asLink(BenchmarkType.INSTANCE);

	public static final LinkField CONFIG_ID = FieldFactory.init(builder, "configId", "CONFIG_ID").setNullAllowed(false)
			.setDefaultValue(1).asLink(TPortfConfigType.INSTANCE);

	public static final LinkField UD_SEGMENT_ID = FieldFactory.init(builder, "udSegmentId", "UD_SEGMENT_ID")
			.setNullAllowed(false).asLink(UdSegmentType.INSTANCE);

	public static final LinkField CALC_CURRENCY_ID = FieldFactory.init(builder, "calcCurrencyId", "CALC_CURRENCY_ID")
			.setNullAllowed(false).asLink(TCurrencyType.INSTANCE);

	public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE")
			.setNullAllowed(false).asDate();

	/**
	 * Declared through asCreationDate, unlike CALCUL_DATE, which is a plain date.
	 */
	public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "CREATION_DATE")
			.setNullAllowed(false).asCreationDate();

	// At init
	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		// Covers portfolio plus config, with no date column.
		builder.createIndex("SNAP_VERSION_INDEX").add(PORTFOLIO_ID).add(CONFIG_ID);
		// The column order is portfolio, date, config. A lookup can use an index only through its
		// leading columns, so this index serves filters on portfolio and calculation date, while
		// the one above serves portfolio and config.
		builder.createIndex("IDX_SNAP_VERSION_DATE").add(PORTFOLIO_ID).add(CALCUL_DATE).add(CONFIG_ID);
		// The same field is passed to both calls, so a version is shown by its code whether the
		// code or the name is asked for.
		TypeStringifiers.setCodeField(builder, SNAPSHOT_VERSION_CODE); 
		TypeStringifiers.setNamingField(builder, SNAPSHOT_VERSION_CODE);
	}

	/**
	 * Builds the version code from the portfolio code, the calcul date and the config code.
	 */
	public static String getRepoResultVersionCode(String portfoliocode, Date calculDate, String configCode) {
		// The date part is eight digits, year then month then day. Portfolio code PF1 and config
		// code STD give PF1_, then those digits, then _STD. A null portfolio or config code is
		// concatenated as the text null.
		return portfoliocode + "_" + DateUtils.format(calculDate, "yyyyMMdd") + "_" + configCode;
	}

}
