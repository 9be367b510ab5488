/*
 * Defines the per-language text table of comment categories and fills it with fixed English rows
 * when the class loads. The static fields are built in declaration order on one shared
 * ObjectTypeBuilder, and INSTANCE is taken from that builder, so both exist before the static
 * block runs. The block then declares the composite key, registers a stringifier and audit data,
 * and constructs each MoLgType row. Every MoLgType constructor uses INSTANCE and the builder, so
 * rows can only be created after those two fields are initialized. Each row's id refers to a
 * category created in CommentCategoryType, whose constants use the same values 1 to 35 and 101 to
 * 108.
 */
package com.brabetor.metamodel.comments;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.audit.AuditLgInfo;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TLanguageType;

import org.apache.commons.lang.StringEscapeUtils;

public class CommentCategoryLgType {

	// Builder
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CommentCategoryLg").setTableName("GIPS_DISCLOSURE_CATEGORY_LG");

	// Mot instance
	public static final ObjectType INSTANCE = builder.getObjectType();

	// Constant link to the Category object type
	public static final LinkField ID = FieldFactory.init(builder, "id", "ID").asLink(CommentCategoryType.INSTANCE);

	// ISO Language code
	public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);

	// Short definition
	public static final StringField SHORT_DEFINITION = FieldFactory.init(builder, "shortDefinition", "SHORT_DEFINITION").asText();

	// Full definition
	public static final StringField FULL_DEFINITION = FieldFactory.init(builder, "fullDefinition", "FULL_DEFINITION").asText();

	// Full definition HTML format
	public static final StringField FULL_HTML_DEFINITION = FieldFactory.init(builder, "fullHtmlDefinition", "FULL_HTML_DEFINITION").setAuditable(false).asText();

	// **********************************************
	// ******** Standard fields
	// **********************************************
	public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE").setAuditable(false).asCreationDate();
	/**
	 * The creation and modification dates and the two tech-user links below are left out of
	 * auditing, as is FULL_HTML_DEFINITION, which is itself built from FULL_DEFINITION.
	 */
	public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE").setAuditable(false).asModificationDate();
	/**
	 * Both tech-user links have -1 as their default value; the MoLgType constructor never assigns
	 * either of them.
	 */
	public static final LinkField TECH_USER = FieldFactory.init(builder, "techUser", "TECH_GUID").setAuditable(false).setDefaultValue(-1).asLink(TechUserType.INSTANCE);
	public static final LinkField TECH_USER_MODIF = FieldFactory.init(builder, "techUserModif", "TECH_USER_MODIF").setAuditable(false).setDefaultValue(-1).asLink(TechUserType.INSTANCE);

	static {

		// The primary key is the pair (ID, LANGUAGE_ISO_CODE), so one category can hold one row
		// per language. For example, category 6 in "en" and category 6 in another language would
		// be two rows, but a second "en" row for 6 would repeat a key. Every row built below uses
		// "en", so each category id appears once here.
		builder.addKey(ID);
		builder.addKey(LANGUAGE_ISO_CODE);
		// The index is derived from the key declared just above, so both addKey calls must come
		// before this one.
		builder.createIndexFromPk();

		// stringifiers
		FieldStringifiers.registerStringifier(LANGUAGE_ISO_CODE, new MoStringifier() {
			// Renders the language code field as the language object's text instead of the raw
			// code.
			@Override
			public String toString(ManagedObject commentCategoryLgMo, ReadOnlyMoSet moSet) {
				// Looks up the language object whose ID_ISO_CODE equals this row's code, using the
				// same moSet passed in. It then delegates to whatever stringifier is registered
				// for the language type, so the output follows that type's formatting. For
				// example, a row holding "en" is shown as whatever the language stringifier
				// returns for the "en" language object.
				String isoCode = commentCategoryLgMo.get(LANGUAGE_ISO_CODE);
				ManagedObject moLg = moSet.findMo(KeyBuilder.init(TLanguageType.INSTANCE).set(TLanguageType.ID_ISO_CODE, isoCode).getKey());
				MoStringifier stringifier = TypeStringifiers.getStringifier(TLanguageType.INSTANCE);
				return stringifier.toString(moLg, moSet);
			}
		});

		// audit
		INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditLgInfo());

		// Row for category 1. Its text holds tokens such as #FIRM.NAME# and #COMPOSITE.NAME#,
		// which this class stores verbatim and never replaces. Its newlines and tabs are stored as
		// they are, and escaping does not turn them into HTML line breaks in FULL_HTML_DEFINITION.
		new MoLgType(1, "en",
				"Once a FIRM has met all the REQUIREMENTS of the GIPS standards, the FIRM MUST disclose its compliance with the GIPS standards using one of the following compliance statements. "
						+ "The claim of compliance MUST only be used in a COMPLIANT PRESENTATION.\n\n" //
						+ "\tFor FIRMS that are verified:\n" //
						+ "'#FIRM.NAME# claims compliance with the Global Investment Performance Standards (GIPS®) and has prepared and presented this report in compliance with the " //
						+ "GIPS standards. #FIRM.NAME# has been independently verified for the periods #FIRM.FIRST_VERIFICATION_DATE# - #FIRM.LAST_VERIFICATION_DATE#. The " //
						+ "verification report(s) is/are available upon request.\n" //
						+ "Verification assesses whether (1) the firm has complied with all the composite construction requirements of the GIPS standards on a firm-wide basis and " //
						+ "(2) the firm's policies and procedures are designed to calculate and present performance in compliance with the GIPS standards. Verification does not " //
						+ "ensure the accuracy of any specific composite presentation.'\n\n" //
						+ "\tFor FIRMS that have not been verified:\n" //
						+ "'#FIRM.NAME# claims compliance with the Global Investment Performance Standards (GIPS®) and has prepared and presented this report in compliance with the " //
						+ "GIPS standards. #FIRM.NAME# has not been independently verified.'\n\n" //
						+ "\tFor COMPOSITES of a verified FIRM that have also had a PERFORMANCE EXAMINATION:\n" //
						+ "'#FIRM.NAME# claims compliance with the Global Investment Performance Standards (GIPS®) and has prepared and presented this report in compliance with the " //
						+ "GIPS standards. #FIRM.NAME# has been independently verified for the periods #FIRM.FIRST_VERIFICATION_DATE# - #FIRM.LAST_VERIFICATION_DATE#.\n" //
						+ "Verification assesses whether (1) the firm has complied with all the composite construction requirements of the GIPS standards on a firm-wide basis and " //
						+ "(2) the firm's policies and procedures are designed to calculate and present performance in compliance with the GIPS standards. The #COMPOSITE.NAME# " //
						+ "composite has been examined for the periods #COMPOSITE.FIRST_EXAMINATION_DATE# - #COMPOSITE.LAST_EXAMINATION_DATE#. The verification and performance " //
						+ "examination reports are available upon request.'");

		// Rows 1 to 35 use the same values as constants A1 to A35 in CommentCategoryType, so the
		// ID link of each row points at the category created there with that id.
		new MoLgType(2, "en",
				"FIRMS MUST disclose the definition of the FIRM used to determine TOTAL FIRM ASSETS and FIRM-wide compliance.");

		new MoLgType(3, "en", "FIRMS MUST disclose the COMPOSITE DESCRIPTION.");

		new MoLgType(4, "en", "FIRMS MUST disclose the BENCHMARK DESCRIPTION.");

		new MoLgType(5, "en",
				"When presenting GROSS-OF-FEES returns, FIRMS MUST disclose if any other fees are deducted in addition to the TRADING EXPENSES.");

		// Multi-line texts separate their lettered items with "\n"; the stored definition keeps
		// these characters unchanged.
		new MoLgType(6,
				"en",
				"When presenting NET-OF-FEES returns, FIRMS MUST disclose:\n" + "a. If any other fees are deducted in addition to the INVESTMENT MANAGEMENT FEES and TRADING EXPENSES;\n"
						+ "b. If model or actual INVESTMENT MANAGEMENT FEES are used;\nc. If returns are net of any PERFORMANCE-BASED FEES.");

		new MoLgType(7, "en", "FIRMS MUST disclose the currency used to express performance.");

		new MoLgType(8, "en",
				"FIRMS MUST disclose which measure of INTERNAL DISPERSION is presented.");

		new MoLgType(9, "en", "FIRMS MUST disclose the FEE SCHEDULE appropriate to the COMPLIANT PRESENTATION.");

		new MoLgType(10, "en", "FIRMS MUST disclose the COMPOSITE CREATION DATE");

		new MoLgType(11, "en",
				"FIRMS MUST disclose that the FIRM'S list of COMPOSITE DESCRIPTIONS is available upon request.");

		new MoLgType(12, "en",
				"FIRMS MUST disclose that policies for valuing PORTFOLIOS, calculating performance, and preparing COMPLIANT PRESENTATIONS are available upon request.");

		new MoLgType(13, "en",
				"FIRMS MUST disclose the presence, use, and extent of leverage, derivatives, and short positions, if material, including a description of the frequency of use and characteristics of the instruments sufficient to identify risks.");

		new MoLgType(14, "en",
				"FIRMS MUST disclose all significant events that would help a PROSPECTIVE CLIENT interpret the COMPLIANT PRESENTATION.");

		new MoLgType(15, "en",
				"For any performance presented for periods prior to 1 January 2000 that does not comply with the GIPS standards, FIRMS MUST disclose the periods of non-compliance.");

		new MoLgType(16, "en",
				"If the FIRM is redefined, the FIRM MUST disclose the date of, description of, and reason for the redefinition.");

		new MoLgType(17, "en",
				"If a COMPOSITE is redefined, the FIRM MUST disclose the date of, description of, and reason for the redefinition.");

		new MoLgType(18, "en",
				"FIRMS MUST disclose changes to the name of a COMPOSITE.");

		new MoLgType(19, "en",
				"FIRMS MUST disclose the minimum asset level, if any, below which PORTFOLIOS are not included in a COMPOSITE. FIRMS MUST also disclose any changes to the minimum asset level.");

		new MoLgType(20, "en",
				"FIRMS MUST disclose relevant details of the treatment of withholding taxes on dividends, interest income, and capital gains, if material. "
						+ "FIRMS MUST also disclose if BENCHMARK returns are net of withholding taxes if this information is available.");

		new MoLgType(21, "en",
				"For periods beginning on or after 1 January 2011, FIRMS MUST disclose and describe any known material differences in exchange rates or valuation sources used " //
						+ "among the PORTFOLIOS within a COMPOSITE, and between the COMPOSITE and the BENCHMARK.");

		new MoLgType(22, "en",
				"If the COMPLIANT PRESENTATION conforms with laws and/or regulations that conflict with the REQUIREMENTS of the GIPS standards, FIRMS MUST disclose this fact and " //
						+ "disclose the manner in which the laws and/or regulations conflict with the GIPS standards.");

		new MoLgType(23, "en",
				"For periods prior to 1 January 2010, if CARVE-OUTS are included in a COMPOSITE, FIRMS MUST disclose the policy used to allocate cash to CARVE-OUTS.");

		new MoLgType(24, "en",
				"If a COMPOSITE contains PORTFOLIOS with BUNDLED FEES, FIRMS MUST disclose the types of fees that are included in the BUNDLED FEE.");

		new MoLgType(25, "en",
				"For periods beginning on or after 1 January 2006, FIRMS MUST disclose the use of a SUB-ADVISOR and the periods a SUB-ADVISOR was used.");

		new MoLgType(26, "en",
				"For periods prior to 1 January 2010, FIRMS MUST disclose if any PORTFOLIOS were not valued at calendar month end or on the last business day of the month.");

		new MoLgType(27, "en",
				"For periods beginning on or after 1 January 2011, FIRMS MUST disclose the use of subjective unobservable inputs for valuing PORTFOLIO investments (as described " //
						+ "in the GIPS Valuation Principles in Chapter II) if the PORTFOLIO investments valued using subjective unobservable inputs are material to the COMPOSITE.");

		new MoLgType(28, "en",
				"For periods beginning on or after 1 January 2011, FIRMS MUST disclose if the COMPOSITE'S valuation hierarchy materially differs from the RECOMMENDED hierarchy " //
						+ "in the GIPS Valuation Principles in Chapter II.");

		new MoLgType(29, "en",
				"If the FIRM determines no appropriate BENCHMARK for the COMPOSITE exists, the FIRM MUST disclose why no BENCHMARK is presented.");

		new MoLgType(30, "en",
				"If the FIRM changes the BENCHMARK, the FIRM MUST disclose the date of, description of, and reason for the change.");

		new MoLgType(31,
				"en",
				"If a custom BENCHMARK or combination of multiple BENCHMARKS is used, the FIRM MUST disclose the BENCHMARK components, " //
						+ "weights, and rebalancing process.");

		new MoLgType(32, "en",
				"If the FIRM has adopted a SIGNIFICANT CASH FLOW policy for a specific COMPOSITE, the FIRM MUST disclose how the FIRM defines a SIGNIFICANT CASH FLOW " //
						+ "for that COMPOSITE and for which periods.");

		new MoLgType(33, "en",
				"FIRMS MUST disclose if the three-year annualized EX-POST STANDARD DEVIATION of the COMPOSITE and/or BENCHMARK is not presented because 36 monthly returns are not available.");

		new MoLgType(34, "en",
				"If the FIRM determines that the three-year annualized EX-POST STANDARD DEVIATION is not relevant or appropriate, the FIRM MUST:\n" //
						+ "a. Describe why EX-POST STANDARD DEVIATION is not relevant or appropriate;\n" //
						+ "b. Describe the additional risk measure presented and why it was selected.");

		new MoLgType(35, "en",
				"FIRMS MUST disclose if the performance from a past firm or affiliation is LINKED to the performance of the FIRM.");

		// Ids from 101 on match constants B1 to B8 in CommentCategoryType, for example B1 = 101
		// with code "4.B.1". Ids 36 to 100 are not used by either class. Adding a new text row
		// means first adding its category there with the same id.
		new MoLgType(101, "en",
				"FIRMS SHOULD disclose material changes to valuation policies and/or methodologies.");

		new MoLgType(102, "en",
				"FIRMS SHOULD disclose material changes to calculation policies and/or methodologies.");

		new MoLgType(103, "en",
				"FIRMS SHOULD disclose material differences between the BENCHMARK and the COMPOSITE'S investment mandate, objective, or strategy.");

		new MoLgType(104, "en",
				"FIRMS SHOULD disclose the key assumptions used to value PORTFOLIO investments.");

		new MoLgType(105, "en",
				"If a parent company contains multiple firms, each FIRM within the parent company SHOULD disclose a list of the other firms contained within the parent company.");

		new MoLgType(106, "en",
				"For periods prior to 1 January 2011, FIRMS SHOULD disclose the use of subjective unobservable inputs for valuing PORTFOLIO investments (as described in the GIPS Valuation Principles in Chapter II) " //
						+ "if the PORTFOLIO investments valued using subjective unobservable inputs are material to the COMPOSITE.");

		new MoLgType(107, "en",
				"For periods prior to 1 January 2006, FIRMS SHOULD disclose the use of a SUBADVISOR and the periods a SUB-ADVISOR was used.");

		new MoLgType(108, "en",
				"FIRMS SHOULD disclose if a COMPOSITE contains PROPRIETARY ASSETS.");

	}

	/**
	 * Writable row of the CommentCategoryLg type; constructing an instance both fills in its
	 * fields and hands it to the builder.
	 */
	public static class MoLgType extends WritableManagedObject {

		/**
		 * Sets only ID, the language code and the two definition fields; SHORT_DEFINITION is never
		 * set here. FULL_HTML_DEFINITION is the definition passed through
		 * StringEscapeUtils.escapeHtml and wrapped in html and body tags. The ampersand, angle
		 * brackets, double quotes and the registered sign become entities, so "(GIPS®)" in row 1
		 * is stored as "(GIPS&reg;)". A null definition makes escapeHtml return null, and the
		 * concatenation then yields "<html><body>null</body></html>".
		 */
		public MoLgType(Integer categoryId, String languageIsoCode, String fullDefinition) {
			super(INSTANCE);

			// Field 'id' of the Mot 'CommentCategoryLg'.
			this.set(ID, categoryId);

			// Field 'isoCode' of the Mot 'CommentCategoryLg'.
			this.set(LANGUAGE_ISO_CODE, languageIsoCode);

			// Field 'fullDefinition' of the Mot 'CommentCategoryLg'.
			this.set(FULL_DEFINITION, fullDefinition);

			// Field 'fullHtmlDefinition' of the Mot 'CommentCategoryLg'.
			this.set(FULL_HTML_DEFINITION, "<html><body>" + StringEscapeUtils.escapeHtml(fullDefinition) + "</body></html>");

			// The object is passed to the builder only after all four fields are set, so the
			// builder receives a fully filled row.
			builder.add(this);

		}
	}
}
