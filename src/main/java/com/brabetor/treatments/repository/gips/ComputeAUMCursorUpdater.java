package com.brabetor.treatments.repository.gips;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.gips.GipsFirmResultType;
import com.brabetor.metamodel.impact.ResultCursorType;
import com.brabetor.metamodel.impact.TResultCursorType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.TSettingTypeType;
import com.brabetor.treatments.impact.ResultCursorUpdater;

import java.util.Date;
import java.util.List;

/**
 * Updater de curseurs du traitement de calcul de l'AUM.<br>
 * Le curseur représente :
 * <br><strong>L'ensemble des résultats GIPS entre les 2 dates calculées</strong>
 */
public class ComputeAUMCursorUpdater implements ResultCursorUpdater {
  /**
   * This is the field that holds the firm id on the treatment object; it is injected so the
   * updater is not tied to one treatment type.
   */
  private final LinkField firmIdField;

  /**
   * Constructeur.
   * 
   * @param firmIdField champs d'identifiant de firme
   */
  public ComputeAUMCursorUpdater(LinkField firmIdField) {
    this.firmIdField = firmIdField;
  }

  /**
   * Resets the firm's single result cursor so that it spans from the earliest to the latest
   * END_DATE of its GIPS results.
   */
  public void moveCursors(ManagedObject treatmentMo, Db db) {
    Integer gipsFirmId = treatmentMo.get(firmIdField);
    Constraint resultConstraint = Constraints.equal(GipsFirmResultType.FIRM_ID, gipsFirmId);
    // récupération des dates extremes pour ce traitement
    Date maxEndDate = db.getAggregateBuilder(GipsFirmResultType.INSTANCE, resultConstraint).getMaxQuery(GipsFirmResultType.END_DATE)
        .getUniqueValue();
    // The minimum uses the same constraint, so both bounds come from the same set of results, for
    // example results ending on 31/03 and 30/06 give a span of 31/03 to 30/06.
    Date minEndDate = db.getAggregateBuilder(GipsFirmResultType.INSTANCE, resultConstraint).getMinQuery(GipsFirmResultType.END_DATE)
        .getUniqueValue();

    // curseur de la firme (type d'entité 58, type de résultat 15)
    Constraint cursorConstraint = Constraints.and(new Constraint[] {
        Constraints.equal(ResultCursorType.ENTITY_ID, gipsFirmId),
        Constraints.equal(ResultCursorType.ENTITY_TYPE_ID, TEntityTypeType.FIRM),
        Constraints.equal(ResultCursorType.SETTING_ID, -1), Constraints.equal(ResultCursorType.SETTING_TYPE_ID, TSettingTypeType.UNDEFINED),
        Constraints.equal(ResultCursorType.RESULT_TYPE_ID, TResultCursorType.FIRM_AUM) });

    // When there are no results both aggregates are null; the cursor is then deleted, because
    // keeping it would mean an empty range.
    if (minEndDate == null || maxEndDate == null) {
      // pas de résultat, on efface l'eventuel curseur
      db.getDeleteBuilder(ResultCursorType.INSTANCE, cursorConstraint).getDeleter().delete();
      // Return here so that no cursor with null dates is ever created.
      return;
    }
    // The cursor is identified by firm, entity type 58, setting -1/-1 and result type 15; the
    // insert below must use the same values or a duplicate would be created.
    List<ManagedObject> cursorMos = db.getQueryBuilder(ResultCursorType.INSTANCE, cursorConstraint).getQuery()
        .executeAsMoList();
    // The update touches every row that matches the constraint, so duplicates, if any exist, all
    // receive the same dates.
    if (cursorMos.isEmpty()) {
      // on créé un curseur complet
      db.getCreateBuilder(ResultCursorType.INSTANCE).insert(ResultCursorType.ENTITY_ID, gipsFirmId)
          .insert(ResultCursorType.ENTITY_TYPE_ID, TEntityTypeType.FIRM).insert(ResultCursorType.SETTING_ID, -1)
          .insert(ResultCursorType.SETTING_TYPE_ID, TSettingTypeType.UNDEFINED).insert(ResultCursorType.RESULT_TYPE_ID, TResultCursorType.FIRM_AUM)
          .insert(ResultCursorType.FROM_DATE, minEndDate).insert(ResultCursorType.TO_DATE, maxEndDate)
          .getCreator().create();
    } else {
      // le curseur existe, on met à jour les dates
      db.getUpdateBuilder(ResultCursorType.INSTANCE, cursorConstraint)
          .update(ResultCursorType.FROM_DATE, minEndDate)
          .update(ResultCursorType.TO_DATE, maxEndDate).getUpdater().update();
    }
  }
}
