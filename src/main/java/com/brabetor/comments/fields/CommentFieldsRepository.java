/*
 * Builds a lookup of every field a comment can reference, either for the GIPS side (composite,
 * benchmark slots, composite results, firm) or for the portfolio side (main, other, share), as
 * chosen by the isForGips flag. Each field gets a key from CommentField.createKey and a
 * FieldFunctor stored in one map. Fields meant to be listed are also filed per category, and
 * generic typology types loaded from the database become extra keys grouped by typology class. The
 * static init methods load those typology types through Db or MoAccess and pass them to the
 * constructor, which registers the fixed fields before the typology ones; after construction the
 * class itself only reads its maps.
 */
package com.brabetor.comments.fields;

import com.brabetor.comments.fields.functors.BenchmarkFieldFunctor;
import com.brabetor.comments.fields.functors.BenchmarkLastDescriptionFunctor;
import com.brabetor.comments.fields.functors.BenchmarkLastModificationDateFieldFunctor;
import com.brabetor.comments.fields.functors.CompositeResultFieldFunctor;
import com.brabetor.comments.fields.functors.EntityDescriptionLgFieldFunctor;
import com.brabetor.comments.fields.functors.ExtendedTypologyFieldFunctor;
import com.brabetor.comments.fields.functors.FDSFullPathBenchmarkFieldFunctor;
import com.brabetor.comments.fields.functors.FDSFullPathFieldFunctor;
import com.brabetor.comments.fields.functors.FieldFunctor;
import com.brabetor.comments.fields.functors.FirmResultFieldFunctor;
import com.brabetor.comments.fields.functors.MASFieldFunctor;
import com.brabetor.comments.fields.functors.PortfolioTypogenTypeFieldFunctor;
import com.brabetor.comments.fields.functors.SimpleFieldFunctor;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmResultType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.TConfigReferenceTypeType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;
import com.brabetor.metamodel.misc.EntityDescriptionLgType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TMasRefDateType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as a CommentFieldsProvider whose whole content is fixed in the constructor; the
 * registration methods are private and called nowhere else, so a changed field set means a new
 * instance.
 */
public class CommentFieldsRepository implements CommentFieldsProvider
{
	/**
	 * Double fields whose values are amounts: the three bands in both their legacy MAS form and
	 * their strategy rule XML form, plus the firm end AUM. The band periods, currency and
	 * reference date are not DoubleFields and so are not here.
	 */
	private static final Set<DoubleField> AMOUNTS_FIELDS = new HashSet<>(Arrays.asList(
			BackwardCompatibilityMASObjectType.MAS_EXCLUSION_BAND,
			BackwardCompatibilityMASObjectType.MAS_LOWER_BAND,
			BackwardCompatibilityMASObjectType.MAS_UPPER_BAND,
			CompositeStrategyRuleXmlType.EXCLUSION_BAND,
			CompositeStrategyRuleXmlType.LOWER_BAND,
			CompositeStrategyRuleXmlType.UPPER_BAND,
			GipsFirmResultType.END_AUM));

	/**
	 * Key to functor for every resolvable field, including keys that never appear in a category
	 * listing (the PATH and DESCRIPTION keys, firm END_AUM and all typology keys). A later put
	 * under an existing key replaces the earlier functor.
	 */
	private final Map<String, FieldFunctor> fieldFunctorByFieldKey = new HashMap<String, FieldFunctor>();
	/**
	 * Category to the fields offered for display in that category; only register and
	 * registerWithSubCategoryAndCustomFieldName add to it, so its key set is exactly what
	 * getCategories returns.
	 */
	private final MultiValuesHashMap<CommentFieldCategory, CommentFieldWithSubCategory> commentFieldsWithSubCategoryByCategory = new MultiValuesHashMap<>();
	/**
	 * Typology class id to the CommentFields built from each generic typology type of that class,
	 * filled only by registerTypogen.
	 */
	private final MultiValuesHashMap<Integer, CommentField> typogenKeysByTypogenClass = new MultiValuesHashMap<>();

	/**
	 * The fixed fields are registered first and the typology fields last. If a typology EXT_CODE
	 * gives the same key as a fixed field in the same category, the typology functor replaces the
	 * fixed one in the functor map, while the category listing still shows the fixed field.
	 */
	CommentFieldsRepository(List<ManagedObject> typogenTypeMos, boolean isForGips)
	{
		// GIPS mode fills COMPOSITE, BENCHMARK, COMPOSITE_RESULT and FIRM, plus the unlisted extra
		// functors; the other mode fills PORTFOLIO_MAIN, PORTFOLIO_OTHER and SHARE. The two sets
		// never mix in one instance.
		if(isForGips)
		{
			registerComposite();
			registerBenchmark();
			registerGIPSOutputs();
			registerFirm();
			registerAdditionalGipsFunctor();
		}
		else
		{
			registerPortfolioMain();
			registerPortfolioOther();
			registerShare();
		}

		// Trie les types génériques par ordre
		typogenTypeMos.sort(new MoFieldComparator(TTypogenTypeType.ORDER));
		for (ManagedObject typogenTypeMo : typogenTypeMos)
		{
			// Typology fields join the main entity category of the mode: COMPOSITE for GIPS,
			// PORTFOLIO_MAIN otherwise. They go through registerTypogen, so they are added to the
			// functor map and the class grouping but not to the category listing.
			CommentFieldCategory typogenFieldCategory = CommentFieldCategory.COMPOSITE;
			if(!isForGips)
			{
				typogenFieldCategory = CommentFieldCategory.PORTFOLIO_MAIN;
			}
			// A new functor is built per typology type, holding its own managed object, so each
			// key resolves against its own type.
			registerTypogen(typogenTypeMo, new PortfolioTypogenTypeFieldFunctor(typogenTypeMo), typogenFieldCategory);
		}
	}

	/**
	 * Runs the typology type query on the database, keeps only the types whose entity type matches
	 * the mode, and hands the resulting list to the constructor.
	 */
	public static CommentFieldsRepository init(Db db, boolean isForGips)
	{
		List<ManagedObject> typogenTypeMos = db.<TTypogenTypeType>getQueryBuilder(TTypogenTypeType.INSTANCE, getTypogenEntityTypeConstraint(isForGips))
				.selectAll()
				.getQuery()
				.executeAsMoList();
		return new CommentFieldsRepository(typogenTypeMos, isForGips);
	}

	/**
	 * Same as the Db overload but reads through MoAccess. Both use getTypogenEntityTypeConstraint,
	 * so the typology types loaded always match the isForGips flag passed on to the constructor.
	 */
	public static CommentFieldsRepository init(MoAccess moAccess, boolean isForGips)
	{
		List<ManagedObject> typogenTypeMos = moAccess.<TTypogenTypeType>startQuery(TTypogenTypeType.INSTANCE, getTypogenEntityTypeConstraint(isForGips)).selectAll().execute();
		return new CommentFieldsRepository(typogenTypeMos, isForGips);
	}

	/**
	 * Membership test against AMOUNTS_FIELDS; a field outside that set, such as a band period or
	 * any unrelated double field, gives false.
	 */
	public static boolean isAmoutField(DoubleField doubleField)
	{
		return AMOUNTS_FIELDS.contains(doubleField);
	}

	@Override
	public Collection<CommentFieldCategory> getCategories()
	{
		// Copies the key set into a new list, so sorting does not touch the map and callers get a
		// fresh list each call. Only categories that received at least one listed field appear:
		// BENCHMARK, for example, is absent when there are no benchmark slots.
		List<CommentFieldCategory> commentFieldCategories = new ArrayList<>(commentFieldsWithSubCategoryByCategory.keySet());
		// Orders categories by their code string through StringUtils.compare, not by enum order or
		// registration order.
		commentFieldCategories.sort((c1, c2) -> StringUtils.compare(c1.getCode(), c2.getCode()));
		return commentFieldCategories;
	}

	@Override
	public List<CommentFieldWithSubCategory> getFields(CommentFieldCategory fieldCategory)
	{
		// Copies the category's fields before sorting, so the stored order is left as registered
		// and each call returns its own list.
		List<CommentFieldWithSubCategory> sortedList = new ArrayList<>(commentFieldsWithSubCategoryByCategory.get(fieldCategory));
		// Sorts by the complete name of the CommentField. Benchmark entries all carry the slot
		// name (for example "SLOT_3") as their field name, so the ten entries of one slot differ
		// only by their subcategory.
		sortedList.sort(Comparator.comparing(c->c.getCommentField().getCompleteName()));
		return sortedList;
	}

	@Override
	public List<CommentField> getTypogenFields(Integer typogenClassId)
	{
		// Returns whatever the grouping holds for the class id, without the copy and sort that
		// getFields applies; the order is the ORDER sequence from the constructor.
		return typogenKeysByTypogenClass.get(typogenClassId);
	}

	@Override
	public FieldFunctor getFieldFunctor(String fieldKey)
	{
		// The key is passed through CommentField.getValidKey before lookup, so a caller may give a
		// key that is not yet in the stored form. Every key, listed or not, resolves here,
		// typology and PATH/DESCRIPTION keys included.
		FieldFunctor functor = fieldFunctorByFieldKey.get(CommentField.getValidKey(fieldKey));
		if(functor == null)
		{
			// An unknown key is an error rather than a null return; the message carries the key as
			// the caller passed it, before getValidKey.
			throw new InvalidCodeException("Unknown fieldKey :" + fieldKey);
		}
		return functor;
	}

	public boolean exists(String fieldKey)
	{
		// Looks the key up exactly as given and reports whether any functor is stored under it; no
		// getValidKey step is applied here.
		FieldFunctor fieldFunctor = fieldFunctorByFieldKey.get(fieldKey);
		return fieldFunctor != null;
	}

	private void registerComposite()
	{
		// Composite fields come from three places: composite columns (GipsCompositeType), columns
		// of the underlying portfolio (PortfolioType), and the MAS bands below, which read either
		// the legacy MAS form or the strategy rule XML form.
		register(CommentFieldCategory.COMPOSITE, "NAME", new SimpleFieldFunctor(GipsCompositeType.ID));
		register(CommentFieldCategory.COMPOSITE, "FIRM", new SimpleFieldFunctor(GipsCompositeType.FIRM_ID));
		// Both descriptions use the same functor class on the composite type, differing only in
		// which EntityDescriptionLgType field is read.
		register(CommentFieldCategory.COMPOSITE, "PLAIN_TEXT_DESCRIPTION", new EntityDescriptionLgFieldFunctor(GipsCompositeType.INSTANCE, EntityDescriptionLgType.PLAIN_TEXT_DESCRIPTION));
		register(CommentFieldCategory.COMPOSITE, "HTML_DESCRIPTION", new EntityDescriptionLgFieldFunctor(GipsCompositeType.INSTANCE, EntityDescriptionLgType.HTML_DESCRIPTION));
		register(CommentFieldCategory.COMPOSITE, "START_DATE", new SimpleFieldFunctor(GipsCompositeType.START_DATE));
		register(CommentFieldCategory.COMPOSITE, "END_DATE", new SimpleFieldFunctor(GipsCompositeType.END_DATE));
		register(CommentFieldCategory.COMPOSITE, "FIRST_EXAMINATION_DATE", new SimpleFieldFunctor(GipsCompositeType.FIRST_EXAMINATION_DATE));
		register(CommentFieldCategory.COMPOSITE, "LAST_EXAMINATION_DATE", new SimpleFieldFunctor(GipsCompositeType.LAST_EXAMINATION_DATE));
		register(CommentFieldCategory.COMPOSITE, "CODE", new SimpleFieldFunctor(PortfolioType.CODE));
		register(CommentFieldCategory.COMPOSITE, "CURRENCY", new SimpleFieldFunctor(PortfolioType.CURRENCY_ID));
		register(CommentFieldCategory.COMPOSITE, "FREQUENCY", new SimpleFieldFunctor(PortfolioType.FREQUENCY_ID));
		register(CommentFieldCategory.COMPOSITE, "PRODUCT_MANAGER", new SimpleFieldFunctor(PortfolioType.CHIEF_MANAGER_ID));
		register(CommentFieldCategory.COMPOSITE, "CREATION_DATE", new SimpleFieldFunctor(PortfolioType.PORTF_CREATION_DATE));
		register(CommentFieldCategory.COMPOSITE, "IS_INCLUDED_IN_GIPS", new SimpleFieldFunctor(PortfolioType.GIPS_USED));
		register(CommentFieldCategory.COMPOSITE, "CLOSED_PERIOD_DATE", new SimpleFieldFunctor(PortfolioType.LOCKING_DATE));
		register(CommentFieldCategory.COMPOSITE, "LAST_APPROVAL_DATE", new SimpleFieldFunctor(PortfolioType.APPROVAL_TO_DATE));
		register(CommentFieldCategory.COMPOSITE, "DEFINITION", new SimpleFieldFunctor(PortfolioType.STRATEGY_DESCRIPTION));
		// Each MAS functor gets the legacy field first and its strategy rule XML counterpart
		// second; the three band values among them are the ones flagged as amounts by
		// isAmoutField.
		register(CommentFieldCategory.COMPOSITE, "UPPER_BAND", new MASFieldFunctor(BackwardCompatibilityMASObjectType.MAS_UPPER_BAND, CompositeStrategyRuleXmlType.UPPER_BAND));
		register(CommentFieldCategory.COMPOSITE, "LOWER_BAND", new MASFieldFunctor(BackwardCompatibilityMASObjectType.MAS_LOWER_BAND, CompositeStrategyRuleXmlType.LOWER_BAND));
		register(CommentFieldCategory.COMPOSITE, "EXCLUSION_BAND", new MASFieldFunctor(BackwardCompatibilityMASObjectType.MAS_EXCLUSION_BAND, CompositeStrategyRuleXmlType.EXCLUSION_BAND));
		register(CommentFieldCategory.COMPOSITE, "UPPER_BAND_PERIOD", new MASFieldFunctor(BackwardCompatibilityMASObjectType.MAS_UPPER_BAND_PERIOD, CompositeStrategyRuleXmlType.UPPER_BAND_PERIOD));
		register(CommentFieldCategory.COMPOSITE, "LOWER_BAND_PERIOD", new MASFieldFunctor(BackwardCompatibilityMASObjectType.MAS_LOWER_BAND_PERIOD, CompositeStrategyRuleXmlType.LOWER_BAND_PERIOD));
		register(CommentFieldCategory.COMPOSITE, "BAND_CURRENCY", new MASFieldFunctor(BackwardCompatibilityMASObjectType.MAS_CURRENCY_ID, CompositeStrategyRuleXmlType.CURRENCY));
		register(CommentFieldCategory.COMPOSITE, "DATE_OF_DETERMINATION", new MASFieldFunctor(BackwardCompatibilityMASObjectType.MAS_REFERENCE_DATE_ID, CompositeStrategyRuleXmlType.REFERENCE_DATE));
	}

	/**
	 * Registers ten fields per benchmark slot. With slot id 3 the key for the currency field is
	 * built from BENCHMARK and "SLOT_3_CURRENCY", while the listed CommentField is named "SLOT_3"
	 * and tagged BENCHMARK_CURRENCY_SUB_CATEGORY.
	 */
	private void registerBenchmark()
	{
		processAllBenchmarkSlots(slotId -> 
		{

			// Slot name shared by the display name of all ten fields of the slot; the key needs
			// the suffix to stay unique, since the name alone would make every field of one slot
			// share a key.
			String slotIdString = "SLOT_" + slotId;
			registerWithSubCategoryAndCustomFieldName(CommentFieldCategory.BENCHMARK, CommentFieldCategory.BENCHMARK_NAME_SUB_CATEGORY, slotIdString, slotIdString + "_NAME",
					new BenchmarkFieldFunctor(slotId, BenchmarkType.BENCH_NAME));
			registerWithSubCategoryAndCustomFieldName(CommentFieldCategory.BENCHMARK, CommentFieldCategory.BENCHMARK_REPORTING_NAME_SUB_CATEGORY, slotIdString, slotIdString + "_REPORTING_NAME",
					new BenchmarkFieldFunctor(slotId, BenchmarkType.REPORTING_NAME));
			registerWithSubCategoryAndCustomFieldName(CommentFieldCategory.BENCHMARK, CommentFieldCategory.BENCHMARK_SHORT_NAME_SUB_CATEGORY, slotIdString, slotIdString + "_SHORT_NAME",
					new BenchmarkFieldFunctor(slotId, BenchmarkType.SHORT_NAME));
			registerWithSubCategoryAndCustomFieldName(CommentFieldCategory.BENCHMARK, CommentFieldCategory.BENCHMARK_LONG_NAME_SUB_CATEGORY, slotIdString, slotIdString + "_LONG_NAME",
					new BenchmarkFieldFunctor(slotId, BenchmarkType.LONG_NAME));
			// Modification date and last description use dedicated functor classes that take only
			// the slot id, not a BenchmarkType field.
			registerWithSubCategoryAndCustomFieldName(CommentFieldCategory.BENCHMARK, CommentFieldCategory.BENCHMARK_LAST_MODIFICATION_DATE_SUB_CATEGORY, slotIdString,
					slotIdString + "_LAST_MODIFICATION_DATE", new BenchmarkLastModificationDateFieldFunctor(slotId));

			registerWithSubCategoryAndCustomFieldName(CommentFieldCategory.BENCHMARK, CommentFieldCategory.BENCHMARK_DESCRIPTION_SUB_CATEGORY, slotIdString,
					slotIdString + "_LAST_DESCRIPTION", new BenchmarkLastDescriptionFunctor(slotId));
			registerWithSubCategoryAndCustomFieldName(CommentFieldCategory.BENCHMARK, CommentFieldCategory.BENCHMARK_CODE_SUB_CATEGORY, slotIdString, slotIdString + "_CODE",
					new BenchmarkFieldFunctor(slotId, BenchmarkType.BENCH_CODE));
			// The currency functor gets a third argument, the ISO code field of the currency type,
			// unlike the other benchmark functors here, which read a benchmark column only.
			registerWithSubCategoryAndCustomFieldName(CommentFieldCategory.BENCHMARK, CommentFieldCategory.BENCHMARK_CURRENCY_SUB_CATEGORY, slotIdString, slotIdString + "_CURRENCY",
					new BenchmarkFieldFunctor(slotId, BenchmarkType.CURRENCY_ID, TCurrencyType.CURRENCY_ISO_CODE));
			registerWithSubCategoryAndCustomFieldName(CommentFieldCategory.BENCHMARK, CommentFieldCategory.BENCHMARK_CREATION_DATE_SUB_CATEGORY, slotIdString,
					slotIdString + "_INCEPTION_DATE", new BenchmarkFieldFunctor(slotId, BenchmarkType.BENCH_CREATION_DATE));
			registerWithSubCategoryAndCustomFieldName(CommentFieldCategory.BENCHMARK, CommentFieldCategory.BENCHMARK_CLOSING_DATE_SUB_CATEGORY, slotIdString,
					slotIdString + "_CLOSING_DATE", new BenchmarkFieldFunctor(slotId, BenchmarkType.CLOSING_DATE));
		});
	}

	/**
	 * Composite result outputs. The percentage fields pass a double zero and the count fields an
	 * integer zero as the second functor argument.
	 */
	private void registerGIPSOutputs()
	{
		register(CommentFieldCategory.COMPOSITE_RESULT, "PERCENT_AUM_BUNDLED_FEE", new CompositeResultFieldFunctor(GipsCompositeResultType.PERCENT_AUM_BUNDLED_FEE, 0d));
		register(CommentFieldCategory.COMPOSITE_RESULT, "PERCENT_AUM_NON_FEE_PAYING", new CompositeResultFieldFunctor(GipsCompositeResultType.PERCENT_AUM_NON_FEE_PAYING, 0d));
		register(CommentFieldCategory.COMPOSITE_RESULT, "NB_PTF_BUNDLED_FEE", new CompositeResultFieldFunctor(GipsCompositeResultType.NB_PTF_BUNDLED_FEE, 0));
		register(CommentFieldCategory.COMPOSITE_RESULT, "NB_PTF_NON_FEE_PAYING", new CompositeResultFieldFunctor(GipsCompositeResultType.NB_PTF_NON_FEE_PAYING, 0));
		// Listed under COMPOSITE_RESULT even though it reads the firm result end AUM;
		// registerAdditionalGipsFunctor stores the same kind of functor again under the FIRM
		// category key END_AUM.
		register(CommentFieldCategory.COMPOSITE_RESULT, "FIRM_END_AUM", new FirmResultFieldFunctor(GipsFirmResultType.END_AUM, 0d));
	}

	private void registerFirm()
	{
		// Firm fields read GipsFirmType directly; the two descriptions reuse
		// EntityDescriptionLgFieldFunctor on the firm type, as the composite does on its own type.
		register(CommentFieldCategory.FIRM, "NAME", new SimpleFieldFunctor(GipsFirmType.NAME));
		register(CommentFieldCategory.FIRM, "CODE", new SimpleFieldFunctor(GipsFirmType.CODE));
		register(CommentFieldCategory.FIRM, "CURRENCY", new SimpleFieldFunctor(GipsFirmType.CURRENCY_ID));
		register(CommentFieldCategory.FIRM, "PLAIN_TEXT_DESCRIPTION", new EntityDescriptionLgFieldFunctor(GipsFirmType.INSTANCE, EntityDescriptionLgType.PLAIN_TEXT_DESCRIPTION));
		register(CommentFieldCategory.FIRM, "HTML_DESCRIPTION", new EntityDescriptionLgFieldFunctor(GipsFirmType.INSTANCE, EntityDescriptionLgType.HTML_DESCRIPTION));
		register(CommentFieldCategory.FIRM, "CLOSED_PERIOD_DATE", new SimpleFieldFunctor(GipsFirmType.CLOSED_PERIOD_DATE));
		register(CommentFieldCategory.FIRM, "APPROVAL_TO_DATE", new SimpleFieldFunctor(GipsFirmType.APPROVAL_TO_DATE));
		register(CommentFieldCategory.FIRM, "COMPLIANCE_START_DATE", new SimpleFieldFunctor(GipsFirmType.COMPLIANCE_START_DATE));
		register(CommentFieldCategory.FIRM, "FIRST_VERIFICATION_DATE", new SimpleFieldFunctor(GipsFirmType.VERIFICATION_START_DATE));
		register(CommentFieldCategory.FIRM, "LAST_VERIFICATION_DATE", new SimpleFieldFunctor(GipsFirmType.VERIFICATION_DATE));
	}

	/**
	 * Adds functors that can be resolved by key but are not offered in any category listing,
	 * because registerFunctor is used directly without adding a CommentField.
	 */
	private void registerAdditionalGipsFunctor()
	{
		processAllBenchmarkSlots(slotId -> 
		{
			String slotIdString = "SLOT_" + slotId;
			// Per slot, "SLOT_n_PATH" reads the benchmark full path and "SLOT_n_DESCRIPTION" reads
			// the benchmark name through the same full path functor class; neither clashes with
			// the listed "SLOT_n_LAST_DESCRIPTION" key.
			registerFunctor(CommentField.createKey(CommentFieldCategory.BENCHMARK, slotIdString + "_PATH"), new FDSFullPathBenchmarkFieldFunctor(slotId, BenchmarkType.FDS_FULL_PATH));
			registerFunctor(CommentField.createKey(CommentFieldCategory.BENCHMARK, slotIdString + "_DESCRIPTION"), new FDSFullPathBenchmarkFieldFunctor(slotId, BenchmarkType.BENCH_NAME));
		});
		// Composite PATH and DESCRIPTION read the portfolio full path and name; the firm pair
		// below does the same on the firm type.
		registerFunctor(CommentField.createKey(CommentFieldCategory.COMPOSITE, "PATH"), new FDSFullPathFieldFunctor(PortfolioType.FDS_FULL_PATH));
		registerFunctor(CommentField.createKey(CommentFieldCategory.COMPOSITE, "DESCRIPTION"), new FDSFullPathFieldFunctor(PortfolioType.NAME));
		registerFunctor(CommentField.createKey(CommentFieldCategory.FIRM, "PATH"), new FDSFullPathFieldFunctor(GipsFirmType.FDS_FULL_PATH));
		registerFunctor(CommentField.createKey(CommentFieldCategory.FIRM, "DESCRIPTION"), new FDSFullPathFieldFunctor(GipsFirmType.NAME));
		// Same firm result field and default as FIRM_END_AUM in registerGIPSOutputs, but under the
		// FIRM category and unlisted.
		registerFunctor(CommentField.createKey(CommentFieldCategory.FIRM, "END_AUM"), new FirmResultFieldFunctor(GipsFirmResultType.END_AUM, 0d));
	}

	/**
	 * Portfolio main fields, mostly single columns of PortfolioType. The discretionary, fee
	 * paying, restructuring and NAV valuation type fields use ExtendedTypologyFieldFunctor instead
	 * of SimpleFieldFunctor.
	 */
	private void registerPortfolioMain()
	{
		register(CommentFieldCategory.PORTFOLIO_MAIN, "NAME", new SimpleFieldFunctor(PortfolioType.NAME));
		register(CommentFieldCategory.PORTFOLIO_MAIN, "CODE", new SimpleFieldFunctor(PortfolioType.CODE));
		register(CommentFieldCategory.PORTFOLIO_MAIN, "CURRENCY", new SimpleFieldFunctor(PortfolioType.CURRENCY_ID));
		register(CommentFieldCategory.PORTFOLIO_MAIN, "FREQUENCY", new SimpleFieldFunctor(PortfolioType.FREQUENCY_ID));
		register(CommentFieldCategory.PORTFOLIO_MAIN, "COUNTRY", new SimpleFieldFunctor(PortfolioType.COUNTRY_ID));
		register(CommentFieldCategory.PORTFOLIO_MAIN, "JURIDICAL_FORM_TYPE", new SimpleFieldFunctor(PortfolioType.JURIDICAL_FORM_TYPE_ID));
		register(CommentFieldCategory.PORTFOLIO_MAIN, "SHARE_NAV_VALUATION_TYPE", new ExtendedTypologyFieldFunctor(PortfolioType.SHARE_NAV_VALUATION_TYPE_ID));

		register(CommentFieldCategory.PORTFOLIO_MAIN, "CHIEF_MANAGER", new SimpleFieldFunctor(PortfolioType.CHIEF_MANAGER_ID));
		register(CommentFieldCategory.PORTFOLIO_MAIN, "FUND_TYPE", new SimpleFieldFunctor(PortfolioType.FUND_TYPE_ID));
		register(CommentFieldCategory.PORTFOLIO_MAIN, "BENCHMARK", new SimpleFieldFunctor(PortfolioType.BENCH_ID));
		register(CommentFieldCategory.PORTFOLIO_MAIN, "CALENDAR", new SimpleFieldFunctor(PortfolioType.CALENDAR_ID));

		register(CommentFieldCategory.PORTFOLIO_MAIN, "CREATION_DATE", new SimpleFieldFunctor(PortfolioType.PORTF_CREATION_DATE));
		register(CommentFieldCategory.PORTFOLIO_MAIN, "AGREEMENT_DATE", new SimpleFieldFunctor(PortfolioType.AGREEMENT_DATE));
		register(CommentFieldCategory.PORTFOLIO_MAIN, "DEPOSITE_DATE", new SimpleFieldFunctor(PortfolioType.PORTF_DEPOSIT_DATE));
		register(CommentFieldCategory.PORTFOLIO_MAIN, "BEGIN_INVEST_DATE", new SimpleFieldFunctor(PortfolioType.PORTF_BEGIN_INVEST_DATE));
		register(CommentFieldCategory.PORTFOLIO_MAIN, "TERMINATION_DATE", new SimpleFieldFunctor(PortfolioType.PORTF_CLOSING_DATE));
		register(CommentFieldCategory.PORTFOLIO_MAIN, "END_INVEST_DATE", new SimpleFieldFunctor(PortfolioType.PORTF_END_INVEST_DATE));

		register(CommentFieldCategory.PORTFOLIO_MAIN, "IS_INCLUDED_IN_GIPS", new SimpleFieldFunctor(PortfolioType.GIPS_USED));
		register(CommentFieldCategory.PORTFOLIO_MAIN, "CLOSED_PERIOD_DATE", new SimpleFieldFunctor(PortfolioType.LOCKING_DATE));
		register(CommentFieldCategory.PORTFOLIO_MAIN, "LAST_APPROVAL_DATE", new SimpleFieldFunctor(PortfolioType.APPROVAL_TO_DATE));
		register(CommentFieldCategory.PORTFOLIO_MAIN, "IS_DISCRETIONARY", new ExtendedTypologyFieldFunctor(PortfolioType.DISCRETIONARY_TYPE));
		register(CommentFieldCategory.PORTFOLIO_MAIN, "IS_FEE_PAYING", new ExtendedTypologyFieldFunctor(PortfolioType.FEE_PAYING_TYPE));
		register(CommentFieldCategory.PORTFOLIO_MAIN, "IS_RESTRUCTURING", new ExtendedTypologyFieldFunctor(PortfolioType.RESTRUCTURING_TYPE));
		register(CommentFieldCategory.PORTFOLIO_MAIN, "TRACKING_DATE", new SimpleFieldFunctor(PortfolioType.PORTF_TRACKING_DATE));

		register(CommentFieldCategory.PORTFOLIO_MAIN, "GIPS_BENCHMARK", new SimpleFieldFunctor(PortfolioType.GIPS_BENCH_ID));
		register(CommentFieldCategory.PORTFOLIO_MAIN, "LOM_BENCHMARK", new SimpleFieldFunctor(PortfolioType.LOM_BENCH_ID));
	}

	/**
	 * Portfolio fields outside the main category, each a single PortfolioType column read by
	 * SimpleFieldFunctor; the field names here differ from the column names in several entries,
	 * for example GOVERNING_LAW reads JURIDICAL_RIGHT_ID.
	 */
	private void registerPortfolioOther()
	{
		register(CommentFieldCategory.PORTFOLIO_OTHER, "CURRENCY_PROVIDER", new SimpleFieldFunctor(PortfolioType.CUR_DATA_PROVIDER_ID));
		register(CommentFieldCategory.PORTFOLIO_OTHER, "SECURITY_DATA_PROVIDER", new SimpleFieldFunctor(PortfolioType.INSTR_DATA_PROVIDER_ID));
		register(CommentFieldCategory.PORTFOLIO_OTHER, "VALUATION_DAY", new SimpleFieldFunctor(PortfolioType.VALUATION_DAY_ID));
		register(CommentFieldCategory.PORTFOLIO_OTHER, "JURIDICAL_TYPE", new SimpleFieldFunctor(PortfolioType.JURIDICAL_TYPE_ID));
		register(CommentFieldCategory.PORTFOLIO_OTHER, "GOVERNING_LAW", new SimpleFieldFunctor(PortfolioType.JURIDICAL_RIGHT_ID));
		register(CommentFieldCategory.PORTFOLIO_OTHER, "RISK_LEVEL", new SimpleFieldFunctor(PortfolioType.RISK_LEVEL_ID));
		register(CommentFieldCategory.PORTFOLIO_OTHER, "REGULATORY_CLASSIFICATION", new SimpleFieldFunctor(PortfolioType.COB_CATEGORY_TYPE_ID));
		register(CommentFieldCategory.PORTFOLIO_OTHER, "JURIDICAL_ENTITY", new SimpleFieldFunctor(PortfolioType.JUR_T_ID));

		register(CommentFieldCategory.PORTFOLIO_OTHER, "FUND_MANAGER_1", new SimpleFieldFunctor(PortfolioType.MAIN_MANAGER_ID));
		register(CommentFieldCategory.PORTFOLIO_OTHER, "FUND_MANAGER_2", new SimpleFieldFunctor(PortfolioType.FUND_MANAGER_ID2));
		register(CommentFieldCategory.PORTFOLIO_OTHER, "FUND_MANAGER_3", new SimpleFieldFunctor(PortfolioType.FUND_MANAGER_ID3));
		register(CommentFieldCategory.PORTFOLIO_OTHER, "MANAGEMENT_TYPE", new SimpleFieldFunctor(PortfolioType.MANAGEMENT_TYPE_ID));
		register(CommentFieldCategory.PORTFOLIO_OTHER, "MANAGEMENT_PROCESS", new SimpleFieldFunctor(PortfolioType.MANAGEMENT_PROCESS_ID));
		register(CommentFieldCategory.PORTFOLIO_OTHER, "MANAGEMENT_STYLE", new SimpleFieldFunctor(PortfolioType.MANAG_STYLE_ID));
		register(CommentFieldCategory.PORTFOLIO_OTHER, "MANAGEMENT_FORM", new SimpleFieldFunctor(PortfolioType.MANAGE_FORM_ID));

		register(CommentFieldCategory.PORTFOLIO_OTHER, "FUND_ADMINISTRATOR", new SimpleFieldFunctor(PortfolioType.VALORISATOR_T_ID));
		register(CommentFieldCategory.PORTFOLIO_OTHER, "CUSTODIAN", new SimpleFieldFunctor(PortfolioType.CUSTODIAN_ID));
		register(CommentFieldCategory.PORTFOLIO_OTHER, "AUDITOR", new SimpleFieldFunctor(PortfolioType.AUDITOR_ID));
		register(CommentFieldCategory.PORTFOLIO_OTHER, "REPORT_ANALYST", new SimpleFieldFunctor(PortfolioType.REPORT_ANALYST_ID));
		register(CommentFieldCategory.PORTFOLIO_OTHER, "PRESIDENT", new SimpleFieldFunctor(PortfolioType.PRESIDENT_ID));

		register(CommentFieldCategory.PORTFOLIO_OTHER, "MANAGER", new SimpleFieldFunctor(PortfolioType.MANAGE_T_ID));
		register(CommentFieldCategory.PORTFOLIO_OTHER, "CLIENT", new SimpleFieldFunctor(PortfolioType.CLI_T_ID));
		register(CommentFieldCategory.PORTFOLIO_OTHER, "CLIENT_TYPE", new SimpleFieldFunctor(PortfolioType.CLIENT_TYPE_ID));
	}

	/**
	 * Share class fields, each a single PortfolioShareClassType column read by SimpleFieldFunctor.
	 */
	private void registerShare()
	{
		register(CommentFieldCategory.SHARE, "TYPE", new SimpleFieldFunctor(PortfolioShareClassType.SHARE_TYPE_ID));
		register(CommentFieldCategory.SHARE, "CLASS", new SimpleFieldFunctor(PortfolioShareClassType.SHARE_CLASS_ID));
		register(CommentFieldCategory.SHARE, "CATEGORY", new SimpleFieldFunctor(PortfolioShareClassType.SHARE_CATEGORY_ID));
		register(CommentFieldCategory.SHARE, "CURRENCY", new SimpleFieldFunctor(PortfolioShareClassType.CURRENCY_ID));
		register(CommentFieldCategory.SHARE, "CODE", new SimpleFieldFunctor(PortfolioShareClassType.PSH_CODE));
		register(CommentFieldCategory.SHARE, "NAME", new SimpleFieldFunctor(PortfolioShareClassType.NAME));
		register(CommentFieldCategory.SHARE, "ISIN_CODE", new SimpleFieldFunctor(PortfolioShareClassType.PSH_ISIN_CODE));
		register(CommentFieldCategory.SHARE, "CREATION_DATE", new SimpleFieldFunctor(PortfolioShareClassType.PSH_CREATION_DATE));
		register(CommentFieldCategory.SHARE, "CLOSING_DATE", new SimpleFieldFunctor(PortfolioShareClassType.PSH_CLOSING_DATE));
		register(CommentFieldCategory.SHARE, "FREQUENCY", new SimpleFieldFunctor(PortfolioShareClassType.DISTR_FREQUENCY_ID));
		register(CommentFieldCategory.SHARE, "INITIAL_NAV_DATE", new SimpleFieldFunctor(PortfolioShareClassType.PSH_INITIAL_NAV_DATE));
		register(CommentFieldCategory.SHARE, "REFERENTIAL_DATE", new SimpleFieldFunctor(PortfolioShareClassType.PSH_REF_NAV_DATE));
		register(CommentFieldCategory.SHARE, "INITIAL_NAV", new SimpleFieldFunctor(PortfolioShareClassType.PSH_INITIAL_NAV));
		register(CommentFieldCategory.SHARE, "REFERENTIAL", new SimpleFieldFunctor(PortfolioShareClassType.PSH_REF_NAV));
		register(CommentFieldCategory.SHARE, "BENCHMARK", new SimpleFieldFunctor(PortfolioShareClassType.BENCHMARK_ID));
		register(CommentFieldCategory.SHARE, "RISK_FREE_RATE", new SimpleFieldFunctor(PortfolioShareClassType.RISK_FREE_RATE_ID));
		register(CommentFieldCategory.SHARE, "MAR", new SimpleFieldFunctor(PortfolioShareClassType.MAR_LEVEL));
	}

	/**
	 * The slot ids are the ID values of the initial TConfigReferenceTypeType objects, so the
	 * number of benchmark slots, and of benchmark fields, follows that list. An empty list
	 * registers no benchmark field and no benchmark category.
	 */
	private void processAllBenchmarkSlots(BenchmarkSlotsProcessor benchmarkSlotsProcessor)
	{
		MoList configReferenceTypeMos = TConfigReferenceTypeType.INSTANCE.getInitialMos();
		for (ManagedObject configReferenceTypeMo : configReferenceTypeMos)
		{
			// The ID read from each object is passed on as the slot id to the callback, so both
			// registerBenchmark and registerAdditionalGipsFunctor see the same slots in the same
			// order.
			benchmarkSlotsProcessor.processBenchmarkSlot(configReferenceTypeMo.get(TConfigReferenceTypeType.ID));
		}
	}

	/**
	 * Registers one listed field with no subcategory: the same key goes to the category listing
	 * and to the functor map. Registering the same category and name twice adds a second listed
	 * entry but keeps only the last functor.
	 */
	private void register(CommentFieldCategory fieldCategory, String fieldName, FieldFunctor fieldFunctor)
	{
		String fieldKey = CommentField.createKey(fieldCategory, fieldName);
		commentFieldsWithSubCategoryByCategory.add(fieldCategory, new CommentFieldWithSubCategory(new CommentField(fieldKey, fieldName)));
		registerFunctor(fieldKey, fieldFunctor);
	}

	/**
	 * The display name and the key name are separate here: fieldName is shown while
	 * customFieldName builds the key, which lets several fields share a display name and be told
	 * apart by subCategory.
	 */
	private void registerWithSubCategoryAndCustomFieldName(CommentFieldCategory fieldCategory, CommentFieldCategory subCategory, String fieldName, String customFieldName,
			FieldFunctor fieldFunctor)
	{
		String fieldKey = CommentField.createKey(fieldCategory, customFieldName);
		commentFieldsWithSubCategoryByCategory.add(fieldCategory, new CommentFieldWithSubCategory(new CommentField(fieldKey, fieldName), subCategory));
		registerFunctor(fieldKey, fieldFunctor);
	}

	/**
	 * Typology fields use the type's EXT_CODE as both the field name and the key name, and are
	 * grouped by the type's typology class id instead of being added to a category listing.
	 */
	private void registerTypogen(ManagedObject typogenTypeMo, PortfolioTypogenTypeFieldFunctor fieldFunctor, CommentFieldCategory typogenFieldCategory)
	{
		String fieldName = typogenTypeMo.get(TTypogenTypeType.EXT_CODE);
		String fieldKey = CommentField.createKey(typogenFieldCategory, fieldName);
		Integer typogenClassId = typogenTypeMo.get(TTypogenTypeType.TYPOGEN_CLASS_ID);

		// Registered as a functor only; getFields will not show this field, and getTypogenFields
		// is the way to find it.
		registerFunctor(fieldKey, fieldFunctor);
		typogenKeysByTypogenClass.add(typogenClassId, new CommentField(fieldKey, fieldName));
	}

	private void registerFunctor(String fieldKey, FieldFunctor fieldFunctor)
	{
		fieldFunctorByFieldKey.put(fieldKey, fieldFunctor);
	}

	/**
	 * Picks the typology entity type filter for the mode, entity type id 60 for GIPS and 1
	 * otherwise, so each mode loads only its own generic typology types.
	 */
	private static Constraint getTypogenEntityTypeConstraint(boolean isForGips)
	{
		if(isForGips)
		{
			return Constraints.equal(TTypogenTypeType.ENTITY_TYPE_ID, Integer.valueOf(60));
		}
		return Constraints.equal(TTypogenTypeType.ENTITY_TYPE_ID, Integer.valueOf(1));
	}

	/**
	 * Callback that receives one benchmark slot id at a time from processAllBenchmarkSlots; the
	 * lambdas in registerBenchmark and registerAdditionalGipsFunctor implement it.
	 */
	private interface BenchmarkSlotsProcessor
	{
		void processBenchmarkSlot(int slotId);
	}

	/**
	 * Metamodel type kept outside the database, whose fields describe the legacy MAS band values.
	 * MASFieldFunctor receives these fields together with their strategy rule XML counterparts.
	 */
	private static class BackwardCompatibilityMASObjectType
	{
		/**
		 * Declared first because the static fields below are initialized in textual order and all
		 * of them use this builder.
		 */
		private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("BackwardCompatibilityMASObject").setNotInDatabase();
		static final ObjectType INSTANCE = builder.getObjectType();

		static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
		/**
		 * The three band values are nullable doubles with the simple format; the period fields are
		 * nullable integers.
		 */
		static final DoubleField MAS_UPPER_BAND = FieldFactory.init(builder, "masUpperBand", "MAS_UPPER_BAND").setNullAllowed(true).asDouble(DoubleFormat.SIMPLE);
		static final IntegerField MAS_UPPER_BAND_PERIOD = FieldFactory.init(builder, "masUpperBandPeriod", "MAS_UPPER_BAND_PERIOD").setNullAllowed(true).asInteger();
		static final DoubleField MAS_LOWER_BAND = FieldFactory.init(builder, "masLowerBand", "MAS_LOWER_BAND").setNullAllowed(true).asDouble(DoubleFormat.SIMPLE);
		static final IntegerField MAS_LOWER_BAND_PERIOD = FieldFactory.init(builder, "masLowerBandPeriod", "MAS_LOWER_BAND_PERIOD").setNullAllowed(true).asInteger();
		static final DoubleField MAS_EXCLUSION_BAND = FieldFactory.init(builder, "masExclusionBand", "MAS_EXCLUSION_BAND").setNullAllowed(true).asDouble(DoubleFormat.SIMPLE);
		static final LinkField MAS_CURRENCY_ID = FieldFactory.init(builder, "masCurrencyId", "MAS_CURRENCY_ID").asLink(TCurrencyType.INSTANCE);
		/**
		 * The reference date is a soft link to the MAS reference date typology with a default
		 * value of 1, unlike the currency, which is a plain link with no default set.
		 */
		static final LinkField MAS_REFERENCE_DATE_ID = FieldFactory.init(builder, "masRefDateId", "MAS_REFERENCE_DATE_ID").setDefaultValue(1)
				.asSoftLink(TMasRefDateType.INSTANCE);

		/**
		 * Runs after the field initializers above, so ID is already built when it is declared as
		 * the key.
		 */
		static
		{
			builder.addKey(ID);
		}
	}

}
