/*
 * Rejects a record whose parent portfolio is already the parent of at least one GIPS composite.
 * The constructor stores the rule key, the stream and, from the compositeCode rule parameter, the
 * name of the input field holding the composite code. check counts GIPS composites whose parent
 * composite portfolio id equals the record's parent portfolio id. On a nonzero count it posts an
 * error built from a translated rule description and the composite code read from the current
 * input line.
 */
package com.brabetor.di.rules.check.gips;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.util.Locale;

public class GipsCompositeIsLeafChecker implements CheckRule.SimpleMoChecker {

  private final RuleKey ruleKey;

  private final Dictionary.Stream stream;

  /**
   * This holds the name of a stream field, not its value. It is resolved against the stream only
   * when an error has to be reported.
   */
  private final String compositeCodeField;

  public GipsCompositeIsLeafChecker(RuleKey ruleKey, Dictionary.Stream stream, Rule.RuleParameter[] params) {
    this.ruleKey = ruleKey;
    this.stream = stream;
    compositeCodeField = RulesRepository.getParamValue("compositeCode", params);
  }

  @Override
  public FunctionalError check(ManagedObject checkedMo, RulesManager.RulesContext rulesContext) {
    Db db = rulesContext.getDb();
    FormatedDataValueProvider dataLine = rulesContext.getCurrentDISLine();
    FollowupHandler followUp = rulesContext.getFollowupHandler();
    AggregateQuery<Integer> countChild =
        db.getAggregateBuilder(GipsCompositeType.INSTANCE,
            Constraints.equal(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID,
                checkedMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID)))
            .getCountQuery();
    Integer nbChild = countChild.getUniqueValue();
    boolean isParent = nbChild != 0;
    if (isParent) {
      Field compCodeField = stream.getField(compositeCodeField).getFormattedDataField();
      // The description key is the rule name and the checked type's table name joined by a dot;
      // for example, rule r on table T gives "r.T". It is translated in the default locale.
      String ruleTarDescriptionKey = ruleKey.getRuleName() + "."
          + ruleKey.getDrimObjectType().getTableName();
      String ruleTarDescription = stream.getI18N().getTranslation(ruleTarDescriptionKey,
          Locale.getDefault(), Dictionary.NodeType.RULE);
      Message errorMessage =
          Message.error("msg.di.check.is.leaf").set("CHECK_RULE", ruleTarDescription).set(
              "COMPOSITE_CODE", (String) dataLine.getValue(compCodeField));
      followUp.addMessage(null, errorMessage, null);
    }

    // A count of 1 or more yields FATAL after the message is posted; a count of 0 yields NONE with
    // no message.
    return isParent ? FunctionalError.FATAL : FunctionalError.NONE;
  }

}
