/*
 * Declares the COMPOSITE_STRATEGY_ASSOC table, which ties a portfolio to a composite strategy
 * rule, with an optional soft-linked group and a start and end month date, keyed by its own
 * integer id. Besides the key index, it indexes the composite, the rule and the pair of both. One
 * shared stringifier shows both the id field and a whole row as the linked rule's text, and audit
 * data is attached through a LinkedAuditInfo on the composite and rule links. acceptGroupAndDates
 * filters rows by whether a group is present and whether the row's dates cover the given period.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;

public class CompositeStrategyAssocType {

   private static final ObjectTypeBuilder builder = //
		   new ObjectTypeBuilder("CompositeStrategyAssoc").setTableName("COMPOSITE_STRATEGY_ASSOC");

   public static final ObjectType INSTANCE = builder.getObjectType();

   public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

   public static final LinkField COMPOSITE_ID = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID")
		   .setNullAllowed(false).asLink(PortfolioType.INSTANCE);

   public static final LinkField RULE_ID = FieldFactory.init(builder, "ruleId", "RULE_ID").setNullAllowed(false)
		   .asLink(CompositeStrategyRuleType.INSTANCE);

   public static final LinkField GROUP_ID = FieldFactory.init(builder, "groupId", "GROUP_ID").setNullAllowed(true)
		   .asSoftLink(TStrategyAssocGroupType.INSTANCE);

   public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asMonthDate();

   public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asMonthDate();

   static {
      builder.addKey(ID);
      builder.createIndexFromPk();

      builder.createIndex("IDX_COMPOSITE_STRAT_ASSOC_COMP").add(COMPOSITE_ID);
      builder.createIndex("IDX_COMPOSITE_STRAT_ASSOC_RULE").add(RULE_ID);
      builder.createIndex("IDX_COMPOSITE_STRAT_ASSOC").add(COMPOSITE_ID).add(RULE_ID);

      // Follows RULE_ID to the rule row in moSet, then delegates to the rule type's stringifier.
      // That stringifier is fetched inside the lambda on each call, not once at registration.
      MoStringifier stringifier = (mo, moSet) -> {
         if (mo == null)
            return "";
         ManagedObject targetMo = MoLinkUtils.findTargetMo(mo, RULE_ID, moSet);
         return TypeStringifiers.getStringifier(CompositeStrategyRuleType.INSTANCE).toString(targetMo, moSet);
      };
      FieldStringifiers.registerStringifier(ID, stringifier);
      TypeStringifiers.registerStringifier(INSTANCE, stringifier);

      // The third argument returns an empty string for every database and key it receives.
      INSTANCE.registerAdditionalData(AuditInfo.ID,
				      new AuditLinkedType.LinkedAuditInfo(COMPOSITE_ID, RULE_ID, (db, key) -> ""));
   }

   /**
    * True only when GROUP_ID is set and each bound is either null or passes its check: START_DATE
    * against beginDate with isBeforeOrEquals, and END_DATE against endDate with isAfterOrEquals.
    * For example, a row without a group is rejected whatever its dates, while a row with a group
    * and both dates null is accepted for any range.
    */
   public static boolean acceptGroupAndDates(final ManagedObject assocMo, Date beginDate, Date endDate) {
      return assocMo.get(GROUP_ID) != null &&
             (assocMo.get(START_DATE) == null || DateUtils.isBeforeOrEquals(assocMo.get(START_DATE), beginDate)) &&
             (assocMo.get(END_DATE) == null || DateUtils.isAfterOrEquals(assocMo.get(END_DATE), endDate));
   }
}
