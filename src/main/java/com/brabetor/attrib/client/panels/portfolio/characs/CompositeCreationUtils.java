/*
 * Writes new portfolio, composite and default share-class records into a MoSet. createComposite
 * creates the portfolio under the given ID and fills in default fields. It stamps the portfolio
 * with the creating user's entity, adds access associations when that entity is found, then
 * creates a composite under the same ID. createPooledFund is the same path with no portfolio
 * manager and the administrative flag off. createDefaultShareForComposite fills a share class from
 * the portfolio's ID, currency, agreement date and name, so those portfolio fields should already
 * be set when it runs.
 */
package com.brabetor.attrib.client.panels.portfolio.characs;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.StringUtils;
import com.brabetor.framework.baas.client.TechEntityPanelUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserDataType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TJuridicalFormTypeType;
import com.brabetor.metamodel.typology.TShareClassType;
import com.brabetor.metamodel.typology.TSharesTypeType;

import java.util.Date;

public class CompositeCreationUtils {

	/**
	 * Create a pooled fund with the given portfolio ID.
	 * 
	 * @param portfolioId
	 * @param firmId
	 * @param entityGroupId
	 * @param pooledFundTypeId
	 * @param moSet
	 * @param moAccess
	 * @return
	 */
	public static ManagedObject createPooledFund(final Integer portfolioId, Integer firmId, Integer entityGroupId,
			Integer pooledFundTypeId, MoSet moSet, MoAccess moAccess) {
		// The composite is always non-administrative and has a null portfolio manager, and the
		// creating user is the one behind moAccess.
		return createComposite(portfolioId, firmId, null, false, entityGroupId, pooledFundTypeId, moSet,
				moAccess.getUserId());
	}

	/**
	 * Create a composite portfolio using the given portfolio ID.
	 * 
	 * @param isAdministrative
	 *            if true, the composite is flagged as administrative
	 * @param entityGroupId
	 * @param firmId
	 * @param portfolioManagerId
	 * 
	 * @param moSet
	 */
	static ManagedObject createComposite(Integer portfolioId, Integer firmId, Integer portfolioManagerId,
			boolean isAdministrative, Integer entityGroupId, Integer pooledFundTypeId, MoSet moSet, int userId) {

		Key ptfKey = KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId);

		ManagedObject portfolioMo = moSet.create(ptfKey);
		// The value 2 is written as the portfolio type without further lookup.
		moSet.update(ptfKey, PortfolioType.PORTFOLIO_TYPE, 2);

		/** We update portfolio default fields */
		moSet.update(ptfKey, PortfolioType.JURIDICAL_FORM_TYPE_ID, TJuridicalFormTypeType.MO_MANDATE.getId());
		moSet.update(ptfKey, PortfolioType.SHARE_NAV_VALUATION_TYPE_ID, 1);
		// GIPS_USED starts as false, and at the end of this method it is overwritten with true.
		moSet.update(ptfKey, PortfolioType.GIPS_USED, false);
		moSet.update(ptfKey, PortfolioType.CREATION_USER_ID, userId);

		// The user record is read without a null check, so a user with this ID must already be in
		// the moSet.
		ManagedObject userMo = moSet.getMo(KeyBuilder.createSingle(TechUserType.INSTANCE, userId));
		Integer userEntityId = userMo.get(TechUserType.TECH_USER_ENTITY_ID);
		moSet.update(ptfKey, PortfolioType.TECH_ENTITY_ID, userEntityId);

		Key entityKey = KeyBuilder.createSingle(TechEntityType.INSTANCE, userEntityId);
		ManagedObject entityMo = moSet.findMo(entityKey);
		// When the user's entity is not in the moSet, both associations below are skipped, but the
		// composite is still created.
		if (entityMo != null) {
			Integer securityFlag = entityMo.get(TechEntityType.SECURITY_FLAG);
			// The per-user data association is created only under portfolio-based authorisation.
			// The entity-group association after it is created for any security flag.
			if (TechEntityType.PORTFOLIO_BASED_AUTHORISATION.equals(securityFlag)) {

				// The association key combines the new portfolio ID, data type 1 and the creating
				// user's ID.
				Key assocKey = KeyBuilder.init(TechUserDataType.INSTANCE)
						.set(TechUserDataType.DATA_ID, portfolioId)
						.set(TechUserDataType.DATA_TYPE_ID, 1)
						.set(TechUserDataType.TECH_USER_ID, userMo.get(TechUserType.ID)).getKey();
				moSet.create(assocKey);
			}
			// create association between entity group & portfolio
			TechEntityPanelUtils.createEntityGroupAssoc(entityGroupId, portfolioId, 60, securityFlag, moSet);
		}

		// The composite uses the portfolio's ID as its own key, so each portfolio has at most one
		// composite.
		ManagedObject compositeMo = moSet.create(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, portfolioId));
		moSet.update(compositeMo.getKey(), GipsCompositeType.FIRM_ID, firmId);
		moSet.update(compositeMo.getKey(), GipsCompositeType.PORTFOLIO_MANAGER_ID, portfolioManagerId);

		moSet.update(compositeMo.getKey(), GipsCompositeType.IS_ADMINISTRATIVE, isAdministrative);

		moSet.update(compositeMo.getKey(), GipsCompositeType.POOLED_FUND_TYPE, pooledFundTypeId);
		moSet.update(ptfKey, PortfolioType.GIPS_USED, true);
		moSet.update(ptfKey, PortfolioType.PORTF_CREATION_DATE, new Date());

		// Returns the portfolio object, not the composite; a caller can find the composite through
		// the same ID.
		return portfolioMo;
	}

	/**
	 * creates a new Default Share from the portfolioMo data
	 * 
	 * @param portfMo
	 * @param defaultShareMo
	 * @param moSet
	 * @param moAccess
	 */
	public static ManagedObject createDefaultShareForComposite(ManagedObject portfMo, ManagedObject defaultShareMo,
			MoSet moSet, MoAccess moAccess) {

		// With no existing share, a fresh ID is drawn from moAccess and a new share record is
		// created. Otherwise the given share is overwritten in place.
		if (defaultShareMo == null) {
			Integer defaultShareID = moAccess.getNextId(PortfolioShareClassType.INSTANCE, 1);
			Key shareKey = KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, defaultShareID);
			defaultShareMo = moSet.create(shareKey);
		}
		Key shareKey = defaultShareMo.getKey();

		moSet.update(shareKey, PortfolioShareClassType.PORTF_ID, portfMo.get(PortfolioType.ID));
		// The class is set to UNDEFINED and the type to MO_C. getDefaultShareName looks up these
		// same two values, so the name matches the stored fields.
		moSet.update(shareKey, PortfolioShareClassType.SHARE_CLASS_ID, TShareClassType.UNDEFINED);
		moSet.update(shareKey, PortfolioShareClassType.SHARE_TYPE_ID, TSharesTypeType.MO_C.getId());
		moSet.update(shareKey, PortfolioShareClassType.CURRENCY_ID, portfMo.get(PortfolioType.CURRENCY_ID));
		moSet.update(shareKey, PortfolioShareClassType.IS_DEFAULT, Boolean.TRUE);
		moSet.update(shareKey, PortfolioShareClassType.IS_GIPS, Boolean.TRUE);
		moSet.update(shareKey, PortfolioShareClassType.PSH_CODE, ""
				+ defaultShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID));
		// The share's creation date comes from the portfolio's agreement date.
		moSet.update(shareKey, PortfolioShareClassType.PSH_CREATION_DATE,
				portfMo.get(PortfolioType.AGREEMENT_DATE));
		String defaultShareName = getDefaultShareName(portfMo, TSharesTypeType.MO_C.getId(), moSet);
		moSet.update(shareKey, PortfolioShareClassType.NAME, defaultShareName);

		return defaultShareMo;
	}

	private static String getDefaultShareName(ManagedObject portfolioMo, Integer shareTypeId, MoSet moSet) {
		String shareName = portfolioMo.get(PortfolioType.NAME);
		// An empty portfolio name yields an empty share name, and no lookups are made.
		if (StringUtils.isEmptyString(shareName)) {
			return "";
		}
		// Builds "name [classCode,typeCode]". For portfolio "Alpha" with class code "U" and type
		// code "C", the result is "Alpha [U,C]".
		shareName += " [";

		Key classKey = KeyBuilder.createSingle(TShareClassType.INSTANCE, TShareClassType.UNDEFINED);
		ManagedObject shareClassMo = moSet.findMo(classKey);
		// A lookup that is not found leaves its part blank but keeps the brackets and comma. A
		// missing class gives "Alpha [,C]".
		if (null != shareClassMo) {
			shareName += shareClassMo.get(TShareClassType.EXT_CODE);
		}

		shareName += ",";

		Key shareTypeKey = KeyBuilder.createSingle(TSharesTypeType.INSTANCE, shareTypeId);
		ManagedObject shareTypeMo = moSet.findMo(shareTypeKey);
		if (null != shareTypeMo) {
			shareName += shareTypeMo.get(TSharesTypeType.EXT_CODE);
		}

		shareName += "]";
		return shareName;
	}
}
