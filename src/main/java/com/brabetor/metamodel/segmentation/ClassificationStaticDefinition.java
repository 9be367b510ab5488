/*
 * Builds, once when the class is loaded, a static registry that maps each typology description id
 * to a Segmentable object describing which object type and link field carries that classification:
 * portfolio fields, share fields (their own or ones taken from the portfolio), instrument fields,
 * shared instrument categories and the segmentable fields of extended entity types. The static
 * block calls the private register helpers, each of which wraps its field in the matching
 * Segmentable subtype and passes it to addIfNotExist, which refuses a second registration of the
 * same id. A second map links old instrument column names to typology descriptions. The public and
 * package lookup methods then only read these two maps: by id, by instrument link field, by
 * classification type, or to gather every category value type. No shown code changes either map
 * after the static block has run.
 */
package com.brabetor.metamodel.segmentation;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.definition.ExtendedEntitySegmentable;
import com.brabetor.metamodel.segmentation.definition.ExtendedInstrSegmentable;
import com.brabetor.metamodel.segmentation.definition.ExtendedPortfSegmentable;
import com.brabetor.metamodel.segmentation.definition.ExtendedShareSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrFreeSharedSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrSimpleSharedSegmentable;
import com.brabetor.metamodel.segmentation.definition.PtfSegmentable;
import com.brabetor.metamodel.segmentation.definition.Segmentable;
import com.brabetor.metamodel.segmentation.definition.ShareSegmentable;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Gestion centralisée des liens possible entre des types d'objets et des typologies/classifications.
 */
public class ClassificationStaticDefinition {

	// Map contenant tous les objets gérant une typologie classifiante.
	private static final Map<Integer, Segmentable> segmentableByTypoDescrId = new HashMap<>();

	// Instruments : lien avec anciens champs relevés de décision (instrument.*_RTG_ID, ...).
	private static final Map<String, TypologyDescriptionType.MoTypologyDescription> oldInstrColumnToTypoDesc = new HashMap<>();

	static {
		// Portefeuille
		registerPortfolio(PortfolioType.CURRENCY_ID, TypologyDescriptionType.MO_PORTF_CURRENCY.getId());
		registerPortfolio(PortfolioType.COUNTRY_ID, TypologyDescriptionType.MO_PORTF_COUNTRY.getId());
		registerPortfolio(PortfolioType.FREQUENCY_ID, TypologyDescriptionType.MO_PORTF_FREQUENCY.getId());
		registerPortfolio(PortfolioType.JURIDICAL_FORM_TYPE_ID, TypologyDescriptionType.MO_PORTF_JURIDICAL_FORM_TYPE.getId());
		registerPortfolio(PortfolioType.JURIDICAL_RIGHT_ID, TypologyDescriptionType.MO_PORTF_JURIDICAL_RIGHT.getId());
		registerPortfolio(PortfolioType.JURIDICAL_TYPE_ID, TypologyDescriptionType.MO_PORTF_JURIDICAL_TYPE.getId());
		registerPortfolio(PortfolioType.VALUATION_DAY_ID, TypologyDescriptionType.MO_PORTF_VALUATION_DAY.getId());
		registerPortfolio(PortfolioType.INSTR_DATA_PROVIDER_ID, TypologyDescriptionType.MO_PORTF_INSTR_DATA_PROVIDER.getId());
		registerPortfolio(PortfolioType.CUR_DATA_PROVIDER_ID, TypologyDescriptionType.MO_PORTF_CUR_DATA_PROVIDER.getId());
		registerPortfolio(PortfolioType.COB_CATEGORY_TYPE_ID, TypologyDescriptionType.MO_PORTF_COB_CATEGORY_TYPE.getId());
		registerPortfolio(PortfolioType.GUARANTEE_TYPE_ID, TypologyDescriptionType.MO_PORTF_GUARANTEE_TYPE.getId());
		registerPortfolio(PortfolioType.FUND_TYPE_ID, TypologyDescriptionType.MO_PORTF_FUND_TYPE.getId());
		registerPortfolio(PortfolioType.MANAGEMENT_TYPE_ID, TypologyDescriptionType.MO_PORTF_MANAGEMENT_TYPE.getId());
		registerPortfolio(PortfolioType.MANAG_STYLE_ID, TypologyDescriptionType.MO_PORTF_MANAGEMENT_STYLE.getId());
		registerPortfolio(PortfolioType.MANAGEMENT_PROCESS_ID, TypologyDescriptionType.MO_PORTF_MANAGEMENT_PROCESS.getId());
		registerPortfolio(PortfolioType.MANAGE_FORM_ID, TypologyDescriptionType.MO_PORTF_MANAGEMENT_FORM.getId());
		registerPortfolio(PortfolioType.CLIENT_TYPE_ID, TypologyDescriptionType.MO_PORTF_CLIENT_TYPE.getId());
		registerPortfolio(PortfolioType.VALORISATOR_T_ID, TypologyDescriptionType.MO_PORTF_FUND_ADMINISTRATOR.getId());
		registerPortfolio(PortfolioType.CUSTODIAN_ID, TypologyDescriptionType.MO_PORTF_CUSTODIAN.getId());
		registerPortfolio(PortfolioType.AUDITOR_ID, TypologyDescriptionType.MO_PORTF_AUDITOR.getId());
		registerPortfolio(PortfolioType.MANAGE_T_ID, TypologyDescriptionType.MO_PORTF_MANAGER.getId());
		registerPortfolio(PortfolioType.CHIEF_MANAGER_ID, TypologyDescriptionType.MO_PORTF_CHIEF_MANAGER.getId());
		registerPortfolio(PortfolioType.PRESIDENT_ID, TypologyDescriptionType.MO_PORTF_PRESIDENT.getId());
		registerPortfolio(PortfolioType.MAIN_MANAGER_ID, TypologyDescriptionType.MO_PORTF_MAIN_MANAGER.getId());
		registerPortfolio(PortfolioType.FUND_MANAGER_ID2, TypologyDescriptionType.MO_PORTF_FUND_MANAGER_2.getId());
		registerPortfolio(PortfolioType.FUND_MANAGER_ID3, TypologyDescriptionType.MO_PORTF_FUND_MANAGER_3.getId());
		registerPortfolio(PortfolioType.REPORT_ANALYST_ID, TypologyDescriptionType.MO_PORTF_REPORT_ANALYST.getId());
		registerPortfolio(PortfolioType.CLI_T_ID, TypologyDescriptionType.MO_PORTF_CLIENT.getId());

		// Parts (partie fixe)
		registerShare(PortfolioShareClassType.CURRENCY_ID, TypologyDescriptionType.MO_SHARE_CURRENCY.getId());
		// Fixed share fields are registered with isPortfolioTypo false, so isShareTypology answers
		// true for these ids and only for ids registered this way.
		registerShare(PortfolioShareClassType.SHARE_TYPE_ID, TypologyDescriptionType.MO_SHARE_SHARE_TYPE.getId());
		registerShare(PortfolioShareClassType.SHARE_CLASS_ID, TypologyDescriptionType.MO_SHARE_SHARE_CLASS.getId());
		registerShare(PortfolioShareClassType.SHARE_CATEGORY_ID, TypologyDescriptionType.MO_SHARE_SHARE_CATEGORY.getId());
		registerShare(PortfolioShareClassType.DISTR_FREQUENCY_ID, TypologyDescriptionType.MO_SHARE_DISTR_FREQUENCY
				.getId());
		registerShare(PortfolioShareClassType.GUISE_CATEGORY_ID, TypologyDescriptionType.MO_SHARE_GUISE_CATEGORY.getId());
		registerShare(PortfolioShareClassType.PREFERRED_SOURCE_ID, TypologyDescriptionType.MO_SHARE_PREFERRED_SOURCE
				.getId());
		registerShare(PortfolioShareClassType.FREQUENCY_ID, TypologyDescriptionType.MO_SHARE_FREQUENCY.getId());

		// Parts - utilise aussi les typos de portefeuille (partie portefeuille)
		registerShareWithPortfolioTypo(PortfolioType.CURRENCY_ID, TypologyDescriptionType.MO_SHARE_PORTF_CURRENCY.getId());
		// These calls reuse the same PortfolioType fields as the portfolio block above but under
		// the MO_SHARE_PORTF_* ids, so addIfNotExist sees no duplicate. The true flag makes
		// isShareTypology return false for them.
		registerShareWithPortfolioTypo(PortfolioType.COUNTRY_ID, TypologyDescriptionType.MO_SHARE_PORTF_COUNTRY.getId());
		registerShareWithPortfolioTypo(PortfolioType.FREQUENCY_ID, TypologyDescriptionType.MO_SHARE_PORTF_FREQUENCY
				.getId());
		registerShareWithPortfolioTypo(PortfolioType.JURIDICAL_FORM_TYPE_ID, TypologyDescriptionType.MO_SHARE_PORTF_JURIDICAL_FORM_TYPE
				.getId());
		registerShareWithPortfolioTypo(PortfolioType.JURIDICAL_RIGHT_ID, TypologyDescriptionType.MO_SHARE_PORTF_JURIDICAL_RIGHT
				.getId());
		registerShareWithPortfolioTypo(PortfolioType.JURIDICAL_TYPE_ID, TypologyDescriptionType.MO_SHARE_PORTF_JURIDICAL_TYPE
				.getId());
		registerShareWithPortfolioTypo(PortfolioType.VALUATION_DAY_ID, TypologyDescriptionType.MO_SHARE_PORTF_VALUATION_DAY
				.getId());
		registerShareWithPortfolioTypo(PortfolioType.INSTR_DATA_PROVIDER_ID, TypologyDescriptionType.MO_SHARE_PORTF_INSTR_DATA_PROVIDER
				.getId());
		registerShareWithPortfolioTypo(PortfolioType.CUR_DATA_PROVIDER_ID, TypologyDescriptionType.MO_SHARE_PORTF_CUR_DATA_PROVIDER
				.getId());
		registerShareWithPortfolioTypo(PortfolioType.COB_CATEGORY_TYPE_ID, TypologyDescriptionType.MO_SHARE_PORTF_COB_CATEGORY_TYPE
				.getId());
		registerShareWithPortfolioTypo(PortfolioType.GUARANTEE_TYPE_ID, TypologyDescriptionType.MO_SHARE_PORTF_GUARANTEE_TYPE
				.getId());
		registerShareWithPortfolioTypo(PortfolioType.FUND_TYPE_ID, TypologyDescriptionType.MO_SHARE_PORTF_FUND_TYPE
				.getId());
		registerShareWithPortfolioTypo(PortfolioType.MANAGEMENT_TYPE_ID, TypologyDescriptionType.MO_SHARE_PORTF_MANAGEMENT_TYPE
				.getId());
		registerShareWithPortfolioTypo(PortfolioType.MANAG_STYLE_ID, TypologyDescriptionType.MO_SHARE_PORTF_MANAGEMENT_STYLE
				.getId());
		registerShareWithPortfolioTypo(PortfolioType.MANAGEMENT_PROCESS_ID, TypologyDescriptionType.MO_SHARE_PORTF_MANAGEMENT_PROCESS
				.getId());
		registerShareWithPortfolioTypo(PortfolioType.MANAGE_FORM_ID, TypologyDescriptionType.MO_SHARE_PORTF_MANAGEMENT_FORM
				.getId());
		registerShareWithPortfolioTypo(PortfolioType.CLIENT_TYPE_ID, TypologyDescriptionType.MO_SHARE_PORTF_CLIENT_TYPE
				.getId());
		registerShareWithPortfolioTypo(PortfolioType.VALORISATOR_T_ID, TypologyDescriptionType.MO_SHARE_PORTF_FUND_ADMINISTRATOR
				.getId());
		registerShareWithPortfolioTypo(PortfolioType.CUSTODIAN_ID, TypologyDescriptionType.MO_SHARE_PORTF_CUSTODIAN
				.getId());
		registerShareWithPortfolioTypo(PortfolioType.AUDITOR_ID, TypologyDescriptionType.MO_SHARE_PORTF_AUDITOR.getId());
		registerShareWithPortfolioTypo(PortfolioType.MANAGE_T_ID, TypologyDescriptionType.MO_SHARE_PORTF_MANAGER
				.getId());
		registerShareWithPortfolioTypo(PortfolioType.CHIEF_MANAGER_ID, TypologyDescriptionType.MO_SHARE_PORTF_CHIEF_MANAGER
				.getId());
		registerShareWithPortfolioTypo(PortfolioType.PRESIDENT_ID, TypologyDescriptionType.MO_SHARE_PORTF_PRESIDENT
				.getId());
		registerShareWithPortfolioTypo(PortfolioType.MAIN_MANAGER_ID, TypologyDescriptionType.MO_SHARE_PORTF_MAIN_MANAGER
				.getId());
		registerShareWithPortfolioTypo(PortfolioType.FUND_MANAGER_ID2, TypologyDescriptionType.MO_SHARE_PORTF_FUND_MANAGER_2
				.getId());
		registerShareWithPortfolioTypo(PortfolioType.FUND_MANAGER_ID3, TypologyDescriptionType.MO_SHARE_PORTF_FUND_MANAGER_3
				.getId());
		registerShareWithPortfolioTypo(PortfolioType.REPORT_ANALYST_ID, TypologyDescriptionType.MO_SHARE_PORTF_REPORT_ANALYST
				.getId());
		registerShareWithPortfolioTypo(PortfolioType.CLI_T_ID, TypologyDescriptionType.MO_SHARE_PORTF_CLIENT.getId());

		// Gestion des champs étendues sur entités
		registerExtendedEntity(PortfolioType.INSTANCE, ExtendedPortfSegmentable::new);
		// If ExtendedModel has no extended type for the share object type, this call registers
		// nothing. Otherwise it registers one ExtendedShareSegmentable per segmentable field of
		// that extended type.
		registerExtendedEntity(PortfolioShareClassType.INSTANCE, ExtendedShareSegmentable::new);

		// Instruments ATTR_INSTRUMENT
		registerInstrument(ATTRInstrumentType.COUPON_CONV_TYPE, InstrumentType.COUPON_CONV_TYPE_ID,
				TypologyDescriptionType.MO_INSTR_CONVENTION_TYPE.getId());
		// Each instrument registration pairs a field of the ATTR_INSTRUMENT type with the matching
		// field of the instrument type, and both are kept in one InstrSegmentable under the given
		// id.
		registerInstrument(ATTRInstrumentType.COUNTRY_ID, InstrumentType.COUNTRY_ID,
				TypologyDescriptionType.MO_INSTR_COUNTRY.getId());
		registerInstrument(ATTRInstrumentType.CURRENCY_ID, InstrumentType.CURRENCY_ID,
				TypologyDescriptionType.MO_INSTR_CURRENCY.getId());
		registerInstrument(ATTRInstrumentType.INSTR_TYPE_ID, InstrumentType.INSTR_TYPE_ID,
				TypologyDescriptionType.MO_INSTR_TYPE.getId());
		// No ATTR_INSTRUMENT field is passed here, so this InstrSegmentable holds only the
		// instrument field. The same holds for the other calls that pass null.
		registerInstrument(null, InstrumentType.INSTR_MARKET_TYPE_ID,
				TypologyDescriptionType.MO_INSTR_MARKET_TYPE.getId());
		registerInstrument(ATTRInstrumentType.MARKET_ID, InstrumentType.MARKET_ID,
				TypologyDescriptionType.MO_INSTR_MARKET_LOCATION.getId());
		registerInstrument(null, InstrumentType.MPAL_SECTOR_ID,
				TypologyDescriptionType.MO_INSTR_MPAL_SECTORS.getId());
		registerInstrument(null, InstrumentType.QUOTE_METHOD_ID,
				TypologyDescriptionType.MO_INSTR_QUOTE_METHOD.getId());
		registerInstrument(ATTRInstrumentType.QUOTE_TYPE_ID, InstrumentType.QUOTE_TYPE_ID,
				TypologyDescriptionType.MO_INSTR_QUOTE_TYPE.getId());
		registerInstrument(ATTRInstrumentType.THIRD_PARTY_ID, InstrumentType.PROMOTER_TID,
				TypologyDescriptionType.MO_INSTR_ISSUER.getId());
		registerInstrument(ATTRInstrumentType.FACE_VALUE_CUR_ID, InstrumentType.FACE_VALUE_CUR_ID,
				TypologyDescriptionType.MO_INSTR_FACE_CURRENCY.getId());
		registerInstrument(ATTRInstrumentType.INSTR_CATEGORY_TYPE_ID, InstrumentType.INSTR_CATEGORY_TYPE_ID,
				TypologyDescriptionType.MO_INSTR_CATEGORY_TYPE.getId());
		registerInstrument(ATTRInstrumentType.FIXED_INCOME_CATEGORY_ID, InstrumentType.FIXED_INCOME_CATEGORY_ID,
				TypologyDescriptionType.MO_INSTR_FIXED_INCOME_CATEGORY.getId());
		registerInstrument(ATTRInstrumentType.EMBEDDED_OPTION_ID, InstrumentType.EMBEDDED_OPTION_ID,
				TypologyDescriptionType.MO_INSTR_EMBEDDED_OPTION.getId());

		// Gestion des champs étendues sur entités
		registerExtendedEntity(ATTRInstrumentType.INSTANCE, ExtendedInstrSegmentable::new);

		// Instruments - catégories partagées
		registerInstrumentSharedCategory(TypologyDescriptionType.MO_INSTR_SHARED_1.getId(),
				TTypogenTypeType.AGGREGATED_PTF_1.getId(), PortfolioType.SHARED_CATEGORY_1,
				CompositeIndexType.SHARED_CATEGORY_1);
		// Shared categories 1 to 5 each tie a typology id to a TTypogen aggregated portfolio type
		// id and to the same-numbered shared integer field on the portfolio and on the composite
		// index.
		registerInstrumentSharedCategory(TypologyDescriptionType.MO_INSTR_SHARED_2.getId(),
				TTypogenTypeType.AGGREGATED_PTF_2.getId(), PortfolioType.SHARED_CATEGORY_2,
				CompositeIndexType.SHARED_CATEGORY_2);
		registerInstrumentSharedCategory(TypologyDescriptionType.MO_INSTR_SHARED_3.getId(),
				TTypogenTypeType.AGGREGATED_PTF_3.getId(), PortfolioType.SHARED_CATEGORY_3,
				CompositeIndexType.SHARED_CATEGORY_3);
		registerInstrumentSharedCategory(TypologyDescriptionType.MO_INSTR_SHARED_4.getId(),
				TTypogenTypeType.AGGREGATED_PTF_4.getId(), PortfolioType.SHARED_CATEGORY_4,
				CompositeIndexType.SHARED_CATEGORY_4);
		registerInstrumentSharedCategory(TypologyDescriptionType.MO_INSTR_SHARED_5.getId(),
				TTypogenTypeType.AGGREGATED_PTF_5.getId(), PortfolioType.SHARED_CATEGORY_5,
				CompositeIndexType.SHARED_CATEGORY_5);
		// The one-argument overload takes no fields from its caller and always uses the portfolio
		// and composite index currency fields.
		registerInstrumentSharedCategory(TypologyDescriptionType.MO_INSTR_SHARED_CURRENCY.getId());

		// Lien avec anciens champs ID de relevés de décision (dépréciés)
		registerOldInstrument("SP_RTG_ID", TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_SP_RATING);
		// Old column names go only into oldInstrColumnToTypoDesc and never into the segmentable
		// map, so they don't show up in getRegisteredTypologyDescriptionIds. A repeated column
		// name would replace the earlier entry instead of throwing.
		registerOldInstrument("FITCH_RTG_ID", TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_FITCH_RATING);
		registerOldInstrument("MOOD_RTG_ID", TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_MOOD_RATING);
		registerOldInstrument("UD_RTG_ID", TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_RATING);
		registerOldInstrument("UD1_RTG_ID", TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD1_RATING);
		registerOldInstrument("UD2_RTG_ID", TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD2_RATING);
		registerOldInstrument("UD3_RTG_ID", TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD3_RATING);
		registerOldInstrument("UD4_RTG_ID", TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD4_RATING);
		registerOldInstrument("FTSE_SECTORS_ID", TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_FTSE_SECTORS);
		registerOldInstrument("MATURITY_CLASS_TYPE_ID", TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_MATURITY_CLASS_TYPE);
		registerOldInstrument("MSCI_INDUSTRIAL_SECTOR_ID", TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_MSCI_IND_SECTOR);
		registerOldInstrument("SBF_INDUSTRIAL_SECTOR_ID", TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_SBF_INDUSTRIAL_SECTOR);
		registerOldInstrument("STOXX_SECTORS_ID", TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_STOXX_SECTORS);
		registerOldInstrument("UD_INDUSTRIAL_SECTOR_ID", TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_INDUSTRIAL_SECTORS);
		registerOldInstrument("MODIF_DUR_CLASS_TYPE_ID", TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_MODIF_DURATION_CLASS_TYPE);
		registerOldInstrument("DURATION_CLASS_TYPE_ID", TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_DURATION_CLASS_TYPE);
		registerOldInstrument("UD_CLASSIF1_ID", TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_01);
		registerOldInstrument("UD_CLASSIF2_ID", TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_02);
		registerOldInstrument("UD_CLASSIF3_ID", TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_03);
		registerOldInstrument("UD_CLASSIF4_ID", TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_04);
	}

	/**
	 * Initialise la classe statique : l'appel déclenche le chargement de la classe et donc le bloc static.
	 */
	public static void initialise() {
	}

	/**
	 * Renvoie la "TypologyDescription" correspondant à un champ déprécié de l'objet instrument (ex: relevés de
	 * décisions sur RTG_ID).
	 * 
	 * @param colName Nom de la colonne.
	 * @return {@link TypologyDescriptionType.MoTypologyDescription} ou null si aucune trouvée.
	 */
	public static TypologyDescriptionType.MoTypologyDescription getTypoDescriptionForOldColumn(
			final String colName) {
		// Looks up the name exactly as given, so a name that differs only in case from a
		// registered one returns null, as does any name that was never registered.
		return oldInstrColumnToTypoDesc.get(colName);
	}

	/**
	 * @return Une copie de l'ensemble des identifiants des typologies enregistrées.
	 */
	public static Set<Integer> getRegisteredTypologyDescriptionIds() {
		// Returns a new set, so a caller that adds to or removes from it leaves the registry
		// untouched.
		return new HashSet<>(segmentableByTypoDescrId.keySet());
	}

	/**
	 * @param typoDescrId Identifiant
	 * @return Est-ce que l'identifiant a été enregistré
	 */
	public static boolean isTypologyDescriptionRegistered(final Integer typoDescrId) {
		// Reports the same thing addIfNotExist uses to refuse duplicates, so a true result means
		// the id can no longer be registered.
		return segmentableByTypoDescrId.containsKey(typoDescrId);
	}

	/**
	 * @param typoDescrId Identifiant
	 * @return {@link Segmentable} associé à la typologie typoDescrId ou null.
	 */
	static Segmentable getTypologyDescriptionSegmentable(final Integer typoDescrId) {
		// Package-private accessor that returns the stored object itself, or null when the id was
		// never registered.
		return segmentableByTypoDescrId.get(typoDescrId);
	}

	/**
	 * @return {@link Collection} des {@link Segmentable} enregistrés
	 */
	static Collection<Segmentable> getTypologyDescriptionSegmentables() {
		// Copies the values into a new list, so changes made to the returned collection do not
		// reach the map.
		return new ArrayList<>(segmentableByTypoDescrId.values());
	}

	/**
	 * InstrEx: addIfNotExist is only reached from the static block, so the InvalidDataException
	 * thrown for a duplicate id escapes the class initializer. Java then wraps it in an
	 * ExceptionInInitializerError and the class cannot be used. Example: calling registerPortfolio
	 * twice with the same typology id fails when the class is loaded.
	 */
	private static void addIfNotExist(final Integer typoDescrId, final Segmentable segmentable) {
		if (isTypologyDescriptionRegistered(typoDescrId)) {
			throw new InvalidDataException(
					Message.error("msg.typoDescr.alreadyUsed").set("TYPO_DESCR_ID", typoDescrId));
		}
		segmentableByTypoDescrId.put(typoDescrId, segmentable);
	}

	/**
	 * Unlike addIfNotExist, this helper does no duplicate check; HashMap.put simply replaces any
	 * earlier value.
	 */
	private static void registerOldInstrument(final String columnName,
			final TypologyDescriptionType.MoTypologyDescription typoDescr) {
		oldInstrColumnToTypoDesc.put(columnName, typoDescr);
	}

	/**
	 * Renvoie l'ensemble des types possible pour les catégories. Correspond à l'ensemble des valueType (et
	 * valueLgType) des {@link Segmentable} enregistrés
	 * 
	 * @return {@link ObjectType}[]
	 */
	public static ObjectType[] getAllCategoryObjectTypes() {
		// A set is used so that a value type shared by many Segmentables is returned once.
		// Example: thirty portfolio segmentables that all point to one type add only one entry.
		final Set<ObjectType> targetTypes = new HashSet<>();

		for (final Segmentable segmentable : segmentableByTypoDescrId.values()) {
			targetTypes.add(segmentable.getValueType());
			// The second type is optional and is added only when the Segmentable reports one. The
			// null check keeps null out of the result array.
			if (segmentable.getValueLgType() != null) {
				targetTypes.add(segmentable.getValueLgType());
			}
		}
		// The array order follows HashSet iteration, so callers must not depend on any particular
		// order of types.
		return targetTypes.toArray(new ObjectType[targetTypes.size()]);
	}

	/**
	 * Renvoie l'ensemble des types possible pour les catégories des {@link Segmentable} correspondant à la
	 * classification donnée.
	 * 
	 * @param classificationTypeId Classification pour lequel on cherche les types de catégorie possible
	 * @return {@link ObjectType}[]
	 */
	public static ObjectType[] getCategoryObjectTypes(final Integer classificationTypeId) {
		// Unlike getAllCategoryObjectTypes, only getValueType is collected here, never
		// getValueLgType, and each Segmentable decides whether it matches through its own
		// matchClassificationType.
		final Set<ObjectType> allTargetTypes = new HashSet<>();

		for (final Segmentable segmentable : segmentableByTypoDescrId.values()) {
			if (segmentable.matchClassificationType(classificationTypeId)) {
				allTargetTypes.add(segmentable.getValueType());
			}
		}
		return allTargetTypes.toArray(new ObjectType[allTargetTypes.size()]);
	}

	/**
	 * @param instrumentField {@link LinkField} de l'instrument
	 * @return Identifiant associé à la typologie si existant, sinon null.
	 */
	public static Integer getTypologyDescrIdFromInstrLinkField(final LinkField instrumentField) {
		// Does a linear scan of the whole registry and stops at the first match. If nothing
		// matches, the initial null is returned.
		Integer typoDescrId = null;
		for (final Map.Entry<Integer, Segmentable> segmentableEntry : segmentableByTypoDescrId.entrySet()) {
			final Segmentable segmentable = segmentableEntry.getValue();
			// The instanceof test skips portfolio, share and shared-category entries but also
			// accepts any subclass of InstrSegmentable. When several entries hold an equal field,
			// HashMap iteration order decides which id is returned.
			if (segmentable instanceof InstrSegmentable
					&& ((InstrSegmentable) segmentable).getInstrumentField().equals(instrumentField)) {
				typoDescrId = segmentableEntry.getKey();
				break;
			}
		}
		return typoDescrId;
	}

	/**
	 * @param typoDescrId Identifiant de la description de la typologie
	 * @return vrai si c'est une typologie part (et non pas portefeuille)
	 */
	public boolean isShareTypology(final Integer typoDescrId) {
		// Unknown ids fall through to false, as does any registered id whose Segmentable is not a
		// ShareSegmentable. Example: the MO_SHARE_CURRENCY id gives true, while the
		// MO_SHARE_PORTF_CURRENCY id gives false because it was registered with the portfolio flag
		// set.
		final Segmentable segmentable = segmentableByTypoDescrId.get(typoDescrId);
		if (segmentable != null && segmentable instanceof ShareSegmentable) {
			return !((ShareSegmentable) segmentable).isPortfolioTypo();
		}
		return false;
	}

	/**
	 * Wraps a portfolio link field in a PtfSegmentable and stores it under its typology id.
	 */
	private static void registerPortfolio(final LinkField portfField, final Integer typoDescrId) {
		final Segmentable segmentable = new PtfSegmentable(typoDescrId, portfField);
		addIfNotExist(typoDescrId, segmentable);
	}

	/**
	 * The false flag marks a field that belongs to the share itself, as opposed to
	 * registerShareWithPortfolioTypo, which passes true.
	 */
	private static void registerShare(final LinkField shareField, final Integer typoDescrId) {
		final Segmentable segmentable = new ShareSegmentable(typoDescrId, shareField, false);
		addIfNotExist(typoDescrId, segmentable);
	}

	/**
	 * Builds the same ShareSegmentable type as registerShare, differing only in the flag set to
	 * true that isShareTypology reads back.
	 */
	private static void registerShareWithPortfolioTypo(final LinkField shareField, final Integer typoDescrId) {
		final Segmentable segmentable = new ShareSegmentable(typoDescrId, shareField, true);
		addIfNotExist(typoDescrId, segmentable);
	}

	/**
	 * Builds an InstrFreeSharedSegmentable that carries the TTypogen type id along with the
	 * portfolio and composite index shared integer fields, then stores it under the typology id.
	 */
	private static void registerInstrumentSharedCategory(final Integer typoDescrId,
			final Integer typogenTypeId, final IntegerField ptfSharedField,
			final IntegerField indexSharedField) {
		final InstrFreeSharedSegmentable segmentable = new InstrFreeSharedSegmentable(typoDescrId, typogenTypeId,
				ptfSharedField, indexSharedField);
		addIfNotExist(typoDescrId, segmentable);
	}

	/**
	 * Builds an InstrSimpleSharedSegmentable that is always bound to the portfolio and composite
	 * index currency fields, whatever the typology id.
	 */
	private static void registerInstrumentSharedCategory(final Integer typoDescrId) {
		final InstrSimpleSharedSegmentable segmentable = new InstrSimpleSharedSegmentable(typoDescrId,
				PortfolioType.CURRENCY_ID, CompositeIndexType.CURRENCY_ID);
		addIfNotExist(typoDescrId, segmentable);
	}

	/**
	 * The ATTR_INSTRUMENT field may be null, as some calls in the static block show. The
	 * instrument field is the one getTypologyDescrIdFromInstrLinkField compares against.
	 */
	private static void registerInstrument(final LinkField attrInstrField, final LinkField instrumentField,
			final Integer typoDescrId) {
		final Segmentable segmentable = new InstrSegmentable(typoDescrId, attrInstrField, instrumentField);
		addIfNotExist(typoDescrId, segmentable);
	}

	/**
	 * Lets registerExtendedEntity create the right ExtendedEntitySegmentable subtype for each
	 * field through a constructor reference such as ExtendedPortfSegmentable::new, without a
	 * branch per object type.
	 */
	private interface ExtSegmentableFactory {

		public ExtendedEntitySegmentable create(int typoDescrId, LinkField linkField);
	}

	private static void registerExtendedEntity(final ObjectType objectType,
			final ExtSegmentableFactory extSegmentableFactory) {
		// A null extended type means the base object type has no extension, and the method returns
		// without registering anything.
		final ObjectType extObjectType = ExtendedModel.getExtendedType(objectType);
		if (extObjectType == null) {
			return;
		}

		// Key fields are never considered, and among the remaining fields only those accepted by
		// ExtendedModel.isSegmentableField are registered.
		for (final Field field : extObjectType.getFieldsWithoutKeyFields()) {
			if (!ExtendedModel.isSegmentableField(field)) {
				continue;
			}
			// The typology id comes from the field itself through ExtendedModel, so two extended
			// fields that report the same id, or one that reuses a statically registered id, stop
			// class loading through addIfNotExist. The cast below relies on every field that
			// passes isSegmentableField being a LinkField.
			final Integer typoDescrId = ExtendedModel.getTypoDescrId(field);
			addIfNotExist(typoDescrId,
					extSegmentableFactory.create(typoDescrId, (LinkField) field));
		}
	}

}
