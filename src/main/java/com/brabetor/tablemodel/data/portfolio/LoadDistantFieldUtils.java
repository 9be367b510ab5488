/*
 * Lists the object types that must be loaded so holding and transaction tables can display their
 * instrument-derived columns. Each public method starts from the distant instrument fields its
 * factory registers and keeps the target type of every link field. Where TypeStringifiers reports
 * an Lg companion for that type, it keeps that too, then adds a fixed set of typology types. The
 * HashSet removes duplicates, so a type reached both through a link field and through the fixed
 * list appears once. The returned array's order is not defined.
 */
package com.brabetor.tablemodel.data.portfolio;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;
import com.brabetor.metamodel.misc.ActorsType;
import com.brabetor.metamodel.misc.TAttrStatutType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.typology.THoldingTypeLgType;
import com.brabetor.metamodel.typology.THoldingTypeType;
import com.brabetor.metamodel.typology.TRevaluationStatusLgType;
import com.brabetor.metamodel.typology.TRevaluationStatusType;
import com.brabetor.metamodel.typology.TSettlementModeLgType;
import com.brabetor.metamodel.typology.TSettlementModeType;
import com.brabetor.metamodel.typology.TTransactionCategoryLgType;
import com.brabetor.metamodel.typology.TTransactionCategoryType;
import com.brabetor.metamodel.typology.TTransactionTypeLgType;
import com.brabetor.metamodel.typology.TTransactionTypeType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.tablemodel.data.transaction.TransactionDistantFieldProviderFactory;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoadDistantFieldUtils {

	/**
	 * Holding tables read their mapping from HoldingDistantFieldProviderFactory and add the
	 * holding, generic typology and value types along with their Lg counterparts.
	 */
	public static ObjectType[] getTypesForHolding() {
		Set<ObjectType> types = new HashSet<ObjectType>();
		types.addAll(getDistantTypes(HoldingDistantFieldProviderFactory.getAttrInstrumentFields()));
		types.add(THoldingTypeType.INSTANCE);
		types.add(THoldingTypeLgType.INSTANCE);
		types.add(TTypogenTypeType.INSTANCE);
		types.add(TTypogenTypeLgType.INSTANCE);
		types.add(TTypogenValueType.INSTANCE);
		types.add(TTypogenValueLgType.INSTANCE);
		
		// Removed after all additions, so ThirdPartyType is left out even if one of the mapped
		// link fields targets it.
		types.remove(ThirdPartyType.INSTANCE);
		
		return types.toArray(new ObjectType[types.size()]);
	}
	
	/**
	 * Transaction tables take their mapping from TransactionDistantFieldProviderFactory and add a
	 * longer fixed list that includes transaction, settlement, status and category types; unlike
	 * the holding case, nothing is removed.
	 */
	public static ObjectType[] getTypesForTransaction() {
		Set<ObjectType> types = new HashSet<ObjectType>();
		types.addAll(getDistantTypes(TransactionDistantFieldProviderFactory.getAttrInstrumentFields()));
		types.add(THoldingTypeType.INSTANCE);
		types.add(THoldingTypeLgType.INSTANCE);
		types.add(TTransactionTypeType.INSTANCE);
		types.add(TTransactionTypeLgType.INSTANCE);
		types.add(TTypogenTypeType.INSTANCE);
		types.add(TTypogenTypeLgType.INSTANCE);
		types.add(TTypogenValueType.INSTANCE);
		types.add(TTypogenValueLgType.INSTANCE);
		types.add(TAttrStatutType.INSTANCE);
		types.add(TRevaluationStatusType.INSTANCE);
		types.add(TRevaluationStatusLgType.INSTANCE);
		types.add(ActorsType.INSTANCE);
		types.add(TSettlementModeType.INSTANCE);
		types.add(TSettlementModeLgType.INSTANCE);
		types.add(TTransactionCategoryType.INSTANCE);
		types.add(TTransactionCategoryLgType.INSTANCE);
		types.add(ATTRCorpActionType.INSTANCE);
		types.add(TValuationPointType.INSTANCE);
		
		return types.toArray(new ObjectType[types.size()]);
	}
	
	private static Set<ObjectType> getDistantTypes(Collection<Field> attrInstrumentFields) {
		Set<ObjectType> types = new HashSet<ObjectType>();
		for (Field instrumentField : attrInstrumentFields) {
			// Fields that are not link fields point at no other type and contribute nothing.
			if (instrumentField instanceof LinkField) {
				LinkField linkField = (LinkField) instrumentField;
				types.add(linkField.getTargetType());
				
				// A null result means the target type has no Lg type to load.
				ObjectType lgType = TypeStringifiers.getLgType(linkField.getTargetType());
				if (lgType != null)
					types.add(lgType);
			}
		}
		return types;
	}
	
}
