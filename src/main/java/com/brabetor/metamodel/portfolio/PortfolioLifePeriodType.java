/*
 * Defines the metamodel type for a portfolio's life periods in PORTFOLIO_LIFE_PERIOD. Rows are
 * keyed by portfolio plus begin date, and the end date is optional. The static block builds that
 * composite key and its index and reuses the portfolio type's stringifier for display. It also
 * attaches audit info that ties entries to the parent portfolio. To turn an audited key into a
 * label, that audit info queries the database twice: first for the portfolio name, then for the
 * period row to read its end date.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.audit.AuditLinkedType;

import java.util.Date;

public class PortfolioLifePeriodType {

  // Constants
  // -----------------------------------------------------------------------------------------------
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfolioLifePeriod")
      .setTableName("PORTFOLIO_LIFE_PERIOD");

  public static final ObjectType INSTANCE = builder.getObjectType();

  // Instance attributes
  // --------------------------------------------------------------------------------------------

  public static final LinkField PORTFOLIO_ID = init(builder, "portfolioId", "PORTFOLIO_ID")
      .setDefaultValue(null).asLink(PortfolioType.INSTANCE);

  /** The begin date of the life period. */
  public static final DateField BEGIN_DATE =
      init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asDate();

  /** The end date of the life period. */
  public static final DateField END_DATE = init(builder, "endDate", "END_DATE").asDate();

  static {
    // The key is portfolio then begin date, and stringifyKey reads both values back out of the
    // key.
    builder.addKey(PORTFOLIO_ID);
    builder.addKey(BEGIN_DATE);
    builder.createIndexFromPk();

    // Set MoStringifier of the foreign type.
    TypeStringifiers.registerStringifier(INSTANCE,
        TypeStringifiers.getStringifier(PortfolioType.INSTANCE));

    INSTANCE.registerAdditionalData(AuditInfo.ID,
        new PortfolioLifePeriodAuditInfo(PORTFOLIO_ID));
  }

  /**
   * Linked audit info whose parent is given by the field passed in. Its anonymous key stringifier
   * produces labels of the form "name - begin - end".
   */
  private static class PortfolioLifePeriodAuditInfo extends AuditLinkedType.LinkedAuditInfo {

    PortfolioLifePeriodAuditInfo(Field parentIdField) {
      super(parentIdField, new AuditLinkedType.AuditKeyStringifier() {

        @Override
        public String stringifyKey(Db db, Key key) {
          // Also used as the constraint value in both queries below.
          Integer portfId = key.getValue(PORTFOLIO_ID);
          ManagedObject portfMo = db
              .getQueryBuilder(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, portfId))
              .select(PortfolioType.NAME).getQuery()
              .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

          // If no portfolio matches the id, the raw key's string form is returned instead of a
          // label.
          if (portfMo == null) {
            return String.valueOf(key);
          }

          Date beginDate = key.getValue(BEGIN_DATE);
          // Reads the whole period row, though only END_DATE is used from it.
          ManagedObject periodMo = db
              .getQueryBuilder(INSTANCE,
                  Constraints.and(Constraints.equal(PORTFOLIO_ID, portfId),
                      Constraints.equal(BEGIN_DATE, beginDate)))
              .selectAll().getQuery().executeAsMoList().getFirstOrNull();

          // Stays null when the period row is not found or has no end date, and then the label
          // ends after the begin date.
          Date endDate = null;
          if (periodMo != null) {
            endDate = periodMo.get(END_DATE);
          }

          // Example: for a portfolio named "Fund A" with both dates present, the result is "Fund A
          // - " plus the formatted begin date, then " - " plus the formatted end date. Each date
          // goes through DateUtils.format.
          StringBuilder stringBuilder = new StringBuilder();
          stringBuilder.append(portfMo.get(PortfolioType.NAME));
          if (beginDate != null) {
            stringBuilder.append(" - ").append(DateUtils.format(beginDate));
          }
          if (endDate != null) {
            stringBuilder.append(" - ").append(DateUtils.format(endDate));
          }

          return stringBuilder.toString();
        }
      });
    }

    @Override
    public Object getValue(Key key, Field field) {
      // For ENTITY_ID and ENTITY_TYPE_ID this returns -1; any other field gives null.
      if (field.equals(AuditLinkedType.ENTITY_ID)) {
        return -1;
      }
      if (field.equals(AuditLinkedType.ENTITY_TYPE_ID)) {
        return -1;
      }
      return null;
    }
  }


}
