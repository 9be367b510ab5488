package com.brabetor.metamodel.functions.perf.setting;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.SettingGroupCompoType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.TStaticDynamicTypeType;

import java.util.Collection;
import java.util.Set;

/**
 * Gestionnaire des setting groups.
 */
public class SettingGroupManager {
	
	
	/**
	 * Kept as a public constant for callers; this class never reads it.
	 */
	public static final Integer REFERENCE_BENCHMARK_TYPE_ID = -999;
	
	
	public static SettingGroupManager init(Db db, Integer settingGroupId) {
		return new SettingGroupManager(db, settingGroupId);
	}
	
	

	
	private final Db db;
	
	
	private final Integer settingGroupId;
	
	/**
	 * Contient le ManagedObject du groupe de settings.
	 */
	private final ManagedObject settingGroupMo;

	/**
	 * Liste les seuls settings acceptés pour être renvoyés
	 */
	private MoList limitingSettingMos = null; 
	
	
	/**
	 * Constructeur
	 */
	private SettingGroupManager(Db db, Integer settingGroupId) {
		this.db = db;
		this.settingGroupId = settingGroupId;
		// Exactly one group row is expected for the id; the lookup runs once, in the constructor.
		this.settingGroupMo = db.getQueryBuilder(SettingGroupType.INSTANCE, 
				Constraints.equal(SettingGroupType.ID, settingGroupId))
			.selectAll()
			.getQuery()
			.executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
		
	}

	/**
	 * Exmine un SettingGroup.ManagedObject pour savoir s'il est de type Static ou Non
	 * @param settingGroupMo ManagedObject a examiner
	 */
	public static boolean isStaticSettingGroup(ManagedObject settingGroupMo){
		return TStaticDynamicTypeType.MO_STATIC.getId()
				.equals(settingGroupMo.get(SettingGroupType.SETTING_GROUP_TYPE_ID));
	}
	
	/**
	 * Exmine un SettingGroup.ManagedObject pour savoir s'il est de type Dynamic ou Non
	 * @param settingGroupMo ManagedObject a examiner
	 */
	public static boolean isDynamicSettingGroup(ManagedObject settingGroupMo){
		return TStaticDynamicTypeType.MO_DYNAMIC.getId()
				.equals(settingGroupMo.get(SettingGroupType.SETTING_GROUP_TYPE_ID));
	}
	
	public ManagedObject getSettingGroupMo() {
		return settingGroupMo;
	}
	
	/**
	 * Fonction génerique pour trouver les settings a partir d'un settingGroup, quel que soit son type.
	 * 
	 * @return MoList contenant les setting trouvés
	 */
	public MoList findSettingMosFromGroup(){
		return findSettingMosFromGroup(null, false);
	}

	
	/**
	 * Fonction génerique pour trouver les settings a partir d'un settingGroup, quel que soit son type.
	 * Permet de limiter la recherche aux settings des portefeuilles actifs seulement.
	 * 
	 * @return MoList contenant les setting trouvés
	 */
	public MoList findSettingMosFromGroup(Integer settingCategoryId, boolean onlyForActivePortfolios){
		// A group whose type is neither static nor dynamic raises InvalidCodeException instead of
		// returning an empty list.
		MoList settingMos;
		if (isStaticSettingGroup(settingGroupMo))
		{
			// Static groups ignore limitingSettingMos; dynamic groups ignore settingCategoryId.
			settingMos = DynamicGroup.getSettingMosFromStaticGroup(settingGroupId, settingCategoryId, db, onlyForActivePortfolios);
		}
		else
		{
			if (isDynamicSettingGroup(settingGroupMo))
			{
				settingMos = DynamicGroup.getSettingMosFromDynamicGroup(settingGroupMo, db, onlyForActivePortfolios, limitingSettingMos);
			}
			else
			{
				throw new InvalidCodeException("Wrong Setting Group Type : "
						+ settingGroupMo.get(SettingGroupType.SETTING_GROUP_TYPE_ID));
			}
		}
		
		
		return settingMos;
	}


	/**
	 * Limite cette recherche de settings aux settings passés en paramètres
	 * @param limitingSettingMos
	 */
	public void limitToSettings(MoList limitingSettingMos) {
		this.limitingSettingMos = limitingSettingMos;
	}

	
	/**
	 * Gestion des groupes dynamiques
	 *
	 */
	public static class DynamicGroup {
		public static final String EMPTY_FILTER_TAG = "<filter></filter>"; //$NON-NLS-1$
		
		
		public static boolean isDefined(String xmlExpertFilter) {
			// Null, an empty string and an empty filter tag all count as no filter.
			return StringUtils.isNotEmpty(xmlExpertFilter)
					&& !StringUtils.equals(xmlExpertFilter, EMPTY_FILTER_TAG);
		}


		/**
		 * Cette fonction trouve les setting d'un groupe dynamique.
		 * 
		 * @return set d'ids
		 */
		public static Set<Integer> getSettingMosFromDynamicGroup(Db db, ManagedObject settingGroupMo) { 
			return getSettingMosFromDynamicGroup(settingGroupMo, db, false, null).getUniqueValues(TotalReturnSettingType.ID);
		}

		/**
		 * Fonction pour récupérer les setting avec filtre xml expert pour les supports. 
		 * 		N'est jamais appelée directement dans cette classe.
		 */
		public static Set<Integer> getSettingIdsForShare(MoList modifiedSettingMos, String xmlExpertFilter, Db db) {
			return SettingExpertFilterManager.initForShares(db).getFilteredSettingIds(modifiedSettingMos, xmlExpertFilter);
		}		

		/**
		 * Fonction pour récupérer les setting avec filtre xml expert pour les autres entites. 
		 * 		N'est jamais appelée directement dans cette classe.
		 */
		public static Set<Integer> getSettingIdsForOther(MoList modifiedSettingMos, String xmlExpertFilter, Db db) {
			
			return SettingExpertFilterManager.initForOthers(db).getFilteredSettingIds(modifiedSettingMos, xmlExpertFilter);
		}

		/**
		 * Verifie que le SettingMoList n'est pas nulle ou vide.
		 * @param settingGroupMo ManagedObject du groupe de setting, utilisé pour créer le message
		 * @param settingMos MoList des settings a verifier
		 */
		private static void checkThatNotEmpty(ManagedObject settingGroupMo,
				Collection settingMos) {
			if (settingMos == null || settingMos.isEmpty())
			{
				throw new InvalidDataException(Message.error("msg.externalPerf.noSettingInGroup").set("SETTING_GROUP_NAME", settingGroupMo.get(SettingGroupType.NAME))); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}


		/**
		 * Cette fonction trouve les setting d'un groupe statique.
		 * 
		 * @return a MoList containing contenant les setting trouvés
		 */
		static MoList getSettingMosFromStaticGroup(Integer settingGroupId, Integer settingCategoryId, Db db, boolean onlyForActivePortfolios) {
			
			if (!onlyForActivePortfolios) {
				//contraints MiddleSettingGroups
				return db.getQueryBuilder(TotalReturnSettingType.INSTANCE, Constraints.and(
									Constraints.equal(TotalReturnSettingType.ID,SettingGroupCompoType.PERF_SETTING_ID),
									Constraints.equal(SettingGroupCompoType.SETTING_GROUP_ID, settingGroupId),
									createCategoryConstraint(settingCategoryId)))
								.selectAll()
								.getQuery()
								.executeAsMoList();
				
			} else {
				// With the active flag, share settings (entity type 11) are joined to their
				// portfolio and kept only if alive; every other entity type is added by a second
				// query with no such join.
				MoList settingMos = db.getQueryBuilder(TotalReturnSettingType.INSTANCE, Constraints.and(
						Constraints.equal(TotalReturnSettingType.ID,SettingGroupCompoType.PERF_SETTING_ID),
						Constraints.equal(SettingGroupCompoType.SETTING_GROUP_ID, settingGroupId),
						Constraints.and(
								Constraints.equal(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE),
								Constraints.equal(TotalReturnSettingType.ENTITY_ID, PortfolioShareClassType.PORTF_SHARE_ID),
								Constraints.equal(PortfolioShareClassType.PORTF_ID, PortfolioType.ID),
								Constraints.equal(PortfolioType.IS_ALIVE, true)),
						createCategoryConstraint(settingCategoryId)))
					.selectAll()
					.getQuery()
					.executeAsMoList();
				
				// This query and the previous one split on entity type 11, so no setting comes
				// back twice.
				settingMos.addAll(db.getQueryBuilder(TotalReturnSettingType.INSTANCE, Constraints.and(
						Constraints.equal(TotalReturnSettingType.ID,SettingGroupCompoType.PERF_SETTING_ID),
						Constraints.equal(SettingGroupCompoType.SETTING_GROUP_ID, settingGroupId),
						Constraints.notEqual(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE),
						createCategoryConstraint(settingCategoryId)))
					.selectAll()
					.getQuery()
					.executeAsMoList());
				
				return settingMos;
			}
		}

		/**
		 * Cette fonction trouve les setting d'un groupe dynamique.
		 * 
		 * @return MoList containing contenant les setting trouvés
		 */
		static MoList getSettingMosFromDynamicGroup(ManagedObject settingGroupMo, Db db, boolean onlyForActivePortfolios, MoList limitingSettingMos) {
			//contraints MiddleSettingGroups
			//On applique un filtre XML si le filtre est défini.
			//Les outils serveurs sont réutilisés
			MoList settingMos = new MoList();

			String shareXmlExpertFilter = settingGroupMo.get(SettingGroupType.DYNAMIC_FILTER_XML_SHARE);
			
			if (isDefined(shareXmlExpertFilter)) {
				// The active-portfolio flag is passed only to the share manager, since only share
				// settings have a portfolio.
				SettingExpertFilterManager settingExpertFilterManager = SettingExpertFilterManager.initForShares(db);
				
				if (onlyForActivePortfolios) {
					settingExpertFilterManager.onlyForActivePortfolios();
				}

				if (limitingSettingMos != null) {
					settingExpertFilterManager.limitToSettings(limitingSettingMos);
				}
				
				// An empty modified list is passed, so only stored or limiting settings are
				// filtered.
				settingMos.addAll(settingExpertFilterManager.getFilteredSettingMos(MoList.empty(), shareXmlExpertFilter));
			}

			String otherXmlExpertFilter = settingGroupMo.get(SettingGroupType.DYNAMIC_FILTER_XML_OTHER);
			if (isDefined(otherXmlExpertFilter)) {
				SettingExpertFilterManager settingExpertFilterManager = SettingExpertFilterManager.initForOthers(db);

				if (limitingSettingMos != null) {
					settingExpertFilterManager.limitToSettings(limitingSettingMos);
				}
				
				// When both filters are defined the results are appended one after the other; a
				// setting is never counted twice because each manager only covers its own entity
				// types unless a limiting list is given.
				settingMos.addAll(settingExpertFilterManager.getFilteredSettingMos(MoList.empty(), otherXmlExpertFilter));
			}
			
			
			// Checked after filtering, so a group with no filter first runs no queries and then
			// raises noFilterInSettingGroup; an empty result raises noSettingInGroup instead of
			// returning an empty list.
			checkThatAtLeastOneXmlFilterNotEmpty(settingGroupMo, shareXmlExpertFilter, otherXmlExpertFilter);
			checkThatNotEmpty(settingGroupMo, settingMos);
			return settingMos;
		}

		private static Constraint createCategoryConstraint(Integer settingCategoryId) {
			if (settingCategoryId == null) {
				// A null category adds no condition, so settings of every category are returned.
				return Constraint.NULL_CONSTRAINT;
			} else {
				return Constraints.equal(TotalReturnSettingType.CATEGORY_ID, settingCategoryId);
			}
		}

		/**
		 * Vérifie qu'un SettingGroup dynamique possède au moins un filtre xml expert non vide
		 * @param settingGroupMo Groupe de setting a examiner
		 * @param xmlExpertFilters Liste des xmlExpertFilters a examiner
		 */
		private static void checkThatAtLeastOneXmlFilterNotEmpty(
				ManagedObject settingGroupMo, String... xmlExpertFilters) {
			
			// Returns at the first defined filter; throws only when none is defined, including
			// when none is passed.
			for (String xmlExpertFilter : xmlExpertFilters) {
				if (isDefined(xmlExpertFilter)) {
					return;
				}
			}		
			
			throw new InvalidDataException(Message.error("msg.externalPerf.noFilterInSettingGroup").set("SETTING_GROUP_NAME", settingGroupMo.get(SettingGroupType.NAME))); //$NON-NLS-1$ //$NON-NLS-2$
			
			
		}
		
	}
}
