/*
 * Helpers shared by the functors in this package. NOT_DEFINED is the placeholder text the functors
 * return when they cannot produce a value. translate turns a typology object into its localized
 * description, falling back to UK English. getBenchmarkId finds the benchmark currently associated
 * with a reference slot of the composite.
 */
package com.brabetor.comments.fields.functors;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;

import com.brabetor.comments.fields.EntityMoResolver;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsReferenceAssocType;
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;

import java.util.Date;
import java.util.Locale;

public class FieldFunctorUtils {
  /**
   * Returned instead of an empty or null result, so that a missing value is visible in the
   * rendered comment.
   */
  public static final String NOT_DEFINED = "?????";

  static String translate(final ManagedObject targetMo, final Locale locale) {
    final String objectTypeName = targetMo.getObjectType().getName();
    // Which field holds the code is decided per typology by MoTInternalTypology.getCodeField.
    final String code = targetMo.get(MoTInternalTypology.getCodeField(targetMo));

    final ModelDescResource resource = ModelDescResource.getResource(locale);
    final ModelDescResource defaultEnResource = ModelDescResource.getResource(Locale.UK);
    // The UK English text is passed as the default, so the lookup prefers the requested locale,
    // then English; if both are empty, NOT_DEFINED is returned.
    final String value = resource.translate(objectTypeName, code, defaultEnResource.translate(objectTypeName, code));
    if (StringUtils.isEmptyString(value)) {
      return NOT_DEFINED;
    } else {
      return value;
    }
  }

  /**
   * Finds associations for referenceSlotId on the composite resolved at endDate whose begin date
   * is strictly before endDate, sorted on begin date, and takes the last row. For rows beginning
   * at t1 < t2 < endDate, the BENCH_ID of the t2 row is returned. A row beginning exactly at
   * endDate is excluded. Returns null when no row matches.
   */
  static Integer getBenchmarkId(final EntityMoResolver entityMoResolver, final Integer referenceSlotId,
      final Date endDate, final Db db) {
    // Get reference bench ID used
    final ManagedObject compositeMo = entityMoResolver.getEntityMo(GipsCompositeType.INSTANCE, endDate);
    final MoList refAssocMos = db.getQueryBuilder(GipsReferenceAssocType.INSTANCE, and(
        // reference = reference ID
        equal(GipsReferenceAssocType.REFERENCE_ID, referenceSlotId),
        // composite ID
        equal(GipsReferenceAssocType.COMPOSITE_ID, compositeMo.get(GipsCompositeType.ID)),
        // begin date < endDate
        lesserThan(GipsReferenceAssocType.BEGIN_DATE, endDate))).//
            select(GipsReferenceAssocType.BENCH_ID).//
            orderBy(GipsReferenceAssocType.BEGIN_DATE).//
            getQuery().executeAsMoList();
    final ManagedObject lastRefAssocMos = refAssocMos.getLastOrNull();
    if (lastRefAssocMos == null) {
      return null;
    } else {
      return lastRefAssocMos.get(GipsReferenceAssocType.BENCH_ID);
    }
  }

}
