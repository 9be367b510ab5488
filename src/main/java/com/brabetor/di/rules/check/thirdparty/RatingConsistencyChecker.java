/*
 * Validates a third-party typogen record by looking up the typogen class behind its typogen type
 * and comparing that class's isThirdPartyClass result with the mode chosen at construction. On a
 * mismatch it records an error, keyed by the typogen type code read from the current DIS line, on
 * the followup handler and returns BY_PASS; otherwise it returns NONE.
 */
package com.brabetor.di.rules.check.thirdparty;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.select.Query;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.rules.RulesManager.RulesContext;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.thirdparty.ThirdPartyTypogenType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import org.jetbrains.annotations.NotNull;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

public class RatingConsistencyChecker implements CheckRule.SimpleMoChecker {

  /**
   * When true, the looked-up class must satisfy isThirdPartyClass; when false, it must not. The
   * rule registry builds one instance of each mode under different rule keys.
   */
  private final boolean typogenClassIsRating;

  RatingConsistencyChecker(boolean typogenClassIsRating) {
    this.typogenClassIsRating = typogenClassIsRating;
  }

  @Override
  public FunctionalError check(ManagedObject thirdPartyTypogenMo, RulesContext rulesContext) {

    Integer typogenTypeId = thirdPartyTypogenMo.get(ThirdPartyTypogenType.TYPOGEN_TYPE_ID);

    // Joins the typogen class to the typogen type through TYPOGEN_CLASS_ID, limited to classes of
    // the third-party entity type, and expects a single row for the record's type id.
    ManagedObject typogenClassMo = rulesContext.getDb()
        .getQueryBuilder(TTypogenClassType.INSTANCE,
            and(
                equal(TTypogenClassType.ID, TTypogenTypeType.TYPOGEN_CLASS_ID),
                equal(TTypogenClassType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.THIRD_PARTY)),
                equal(TTypogenTypeType.ID, typogenTypeId)))
        .select(TTypogenClassType.ID)
        .select(TTypogenClassType.ENTITY_TYPE_ID)
        .getQuery()
        .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

    // Example: with the flag false and a class for which isThirdPartyClass is true, the first test
    // fails and the second branch adds msg.di.check.thirdParty.typogen and returns BY_PASS.
    if (typogenClassIsRating && !TTypogenClassType.isThirdPartyClass(typogenClassMo)) {
      getFunctionalError(rulesContext, "msg.di.check.rating");
      return FunctionalError.BY_PASS;
    } else if (!typogenClassIsRating && TTypogenClassType.isThirdPartyClass(typogenClassMo)) {
      getFunctionalError(rulesContext, "msg.di.check.thirdParty.typogen");
      return FunctionalError.BY_PASS;
    } else {
      return FunctionalError.NONE;
    }
  }

  @NotNull
  private void getFunctionalError(RulesContext rulesContext, String messageKey) {
    FormatedDataValueProvider currentDISLine = rulesContext.getCurrentDISLine();
    // The code is taken from the raw input line rather than from the record, so the message
    // depends on the stream defining a TYPOGEN_TYPE_CODE field.
    String typogenTypeCode = (String) currentDISLine.getValue(currentDISLine.getStream().getField("TYPOGEN_TYPE_CODE").getFormattedDataField());
    Message message = Message.error(messageKey).set("TYPOGEN_TYPE_CODE", typogenTypeCode);
    rulesContext.getFollowupHandler().addMessage("TYPOGEN_TYPE_CODE", message, null);
  }

}
