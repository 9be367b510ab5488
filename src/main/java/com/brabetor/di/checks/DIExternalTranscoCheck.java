/*
 * Validates external transcoding objects during a managed-object check pass. For each transco it
 * first reports a name shared with another transco, then dispatches on the transco's TYPE through
 * a visitor. For static transcos, the associations are gathered, sorted by id and checked for
 * empty codes and repeated external codes or external/internal pairs. For composite transcos, each
 * composition is checked for a defined child. Dynamic and unknown types get no further check, and
 * every finding is added to the MoReport.
 */
package com.brabetor.di.checks;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.engine.transcos.TranscoExternalCode;
import com.brabetor.metamodel.di.DICompositeTranscoType;
import com.brabetor.metamodel.di.DIExternalTranscoAssocType;
import com.brabetor.metamodel.di.DIExternalTranscoInputType;
import com.brabetor.metamodel.di.DIExternalTranscoType;
import com.brabetor.metamodel.di.TExternalTranscoTypeType;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DIExternalTranscoCheck extends AbstractMoCheck {
  /**
   * Sentinel child id treated the same as null: a composition whose CHILD_TRANSCO_ID is -1 is
   * reported as having no child.
   */
  private static final int COMPOSITE_CHILD_UNDEFINED = -1;

  public DIExternalTranscoCheck() {
    super(DIExternalTranscoType.INSTANCE);
  }

  @Override
  public ObjectType[] getOtherExpectedTypes() {
    // Association and composition objects are read from moSet by the static and composite checks
    // below, in addition to the transco type given to the constructor.
    return new ObjectType[] { DIExternalTranscoAssocType.INSTANCE, DICompositeTranscoType.INSTANCE};
  }

  @Override
  public void process(ManagedObject transcoMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
    final String name = transcoMo.get(DIExternalTranscoType.NAME);
    Integer transcoType = transcoMo.get(DIExternalTranscoType.TYPE);
    final Integer transcoId = transcoMo.get(DIExternalTranscoType.ID);
    // checks unicity NAME
    if (moSet.find(DIExternalTranscoType.INSTANCE, DIExternalTranscoType.NAME, name).size() > 1) {
      // The found list includes transcoMo itself, so a count above one means another transco holds
      // the same name; with two transcos named alike, each one's own pass finds two and gets this
      // error.
      report.addMessage(transcoMo.getKey(), DIExternalTranscoType.NAME,
                        Message.error("msg.di.transco.alreadyExists").set("VALUE", name));
    }
    // Each visitor method maps one TYPE value to its check; the dynamic and unknown branches are
    // deliberately empty.
    TExternalTranscoTypeType.TypeVisitor typeVisitor = new TExternalTranscoTypeType.TypeVisitor() {
      @Override
      public void visitStaticTransco() {
        // static transco
        checkStatic(moSet, transcoId, report);
      }

      @Override
      public void visitDynamicTransco() {

      }

      @Override
      public void visitCompositeTransco() {
        // composite transco
        checkComposite(moSet, transcoId, report, name);
      }

      @Override
      public void visitUnknownTransco() {

      }
    };
    // Calls the visitor method that matches transcoType.
    TExternalTranscoTypeType.visit(typeVisitor, transcoType);
  }

  /**
   * Check composite transco:
   * every composition references a defined child transco
   * @param moSet
   * @param transcoId
   * @param report
   * @param transcoName
   */
  private void checkComposite(ReadOnlyMoSet moSet, Integer transcoId, MoReport report, String transcoName) {
    // Compositions point to their parent through COMPOSITE_TRANSCO_ID; when none match, the loop
    // reports nothing.
    MoList transcoCompos = moSet.find(DICompositeTranscoType.INSTANCE, DICompositeTranscoType.COMPOSITE_TRANSCO_ID, transcoId);
    for (ManagedObject compoMo : transcoCompos) {
      Integer childId = compoMo.get(DICompositeTranscoType.CHILD_TRANSCO_ID);
      // The null test must come first, because comparing the Integer with the int constant unboxes
      // it and would throw on null.
      if (childId == null || childId == COMPOSITE_CHILD_UNDEFINED) {
        report.addMessage(compoMo.getKey(), DICompositeTranscoType.CHILD_TRANSCO_ID, Message.error("msg.di.nullCompoTransco").set("TRANSCO", transcoName));
      }
    }

  }

  /**
   * Check static transco:
   * codes are not empty, all assocMo have different external codes
   * and different external/internal code pairs
   * @param moSet
   * @param transcoId
   * @param report
   */
  private void checkStatic(ReadOnlyMoSet moSet, Integer transcoId, MoReport report) {
    // get all transcoAssocMos
    List<ManagedObject> transcoAssocMos = moSet.getAll(DIExternalTranscoAssocType.INSTANCE,
                                                       transcoAssocMo -> transcoAssocMo.get(DIExternalTranscoAssocType.EXTERNAL_TRANSCO_ID).equals(transcoId));
    // sorts them in increasing order of id
    transcoAssocMos.sort(Comparator.comparing(transcoAssocMo -> transcoAssocMo.get(DIExternalTranscoAssocType.ID)));

    // check unicity
    checkAll(moSet, transcoAssocMos, report);
  }


  /**
   * Walks the associations in increasing id order, building each one's multi-part external code
   * from its input rows. Associations with any empty external or internal code are reported and
   * kept out of the uniqueness maps. Otherwise the first association holding a given external code
   * or external|internal pair is stored, and each later one gets an error, so the lowest id is
   * never flagged as the duplicate.
   */
  private void checkAll(ReadOnlyMoSet moSet, List<ManagedObject> transcoAssocMos, MoReport report) {
    // Matching relies on the equality of TranscoExternalCode, so two associations whose inputs
    // give the same values in the same order count as the same code.
    Map<TranscoExternalCode, ManagedObject> transcoAssocMoByExternalCode = new HashMap<>();
    // Keyed by the stringified external code joined to the internal code with a '|' separator.
    Map<String, ManagedObject> transcoAssocMoByCodes = new HashMap<>();

    boolean isEmpty = false;
    // for each transcoAssoc
    for (ManagedObject transcoAssocMo : transcoAssocMos) {
      // Reset for each association so an empty code in one does not make the next one skip its
      // uniqueness checks.
      isEmpty = false;
      Integer assocId = transcoAssocMo.get(DIExternalTranscoAssocType.ID);
      TranscoExternalCode transcoExternalCode = new TranscoExternalCode();
      // build ExternalCode by taking all values of the links ordered by order
      MoList inputMos = moSet.find(DIExternalTranscoInputType.INSTANCE, DIExternalTranscoInputType.TRANSCO_ASSOC_ID, assocId);
      // Sorting by ORDER fixes the position of each value; inputs with ORDER 2 "B" and ORDER 1 "A"
      // add "A" first, then "B".
      inputMos.sort(new MoFieldComparator(DIExternalTranscoInputType.ORDER));
      for (ManagedObject inputMo : inputMos) {
        String externalCode = inputMo.get(DIExternalTranscoInputType.EXTERNAL_CODE);
        // The value is added before the emptiness test, and the loop does not break, so every
        // empty input row gets its own error.
        transcoExternalCode.addValue(externalCode);
        if (StringUtils.isEmptyString(externalCode)) {
          report.addMessage(inputMo.getKey(), DIExternalTranscoInputType.EXTERNAL_CODE, Message.error("msg.di.transco.externalCode.empty"));
          isEmpty = true;
        }
      }
      String internalCode = transcoAssocMo.get(DIExternalTranscoAssocType.INTERNAL_CODE);
      if (StringUtils.isEmptyString(internalCode)) {
        report.addMessage(transcoAssocMo.getKey(), DIExternalTranscoAssocType.INTERNAL_CODE, Message.error("msg.di.transco.internalCode.empty"));
        isEmpty = true;
      }
      // Skipping keeps incomplete associations out of both maps, so they can neither raise nor be
      // matched by duplicate errors.
      if (isEmpty) {
        continue;
      }
      // check externalCode unicity
      if (transcoAssocMoByExternalCode.containsKey(transcoExternalCode)) {
        // Only this later association is reported; the one stored first stays unflagged.
        report.addMessage(transcoAssocMo.getKey(), DIExternalTranscoInputType.EXTERNAL_CODE,
                          Message.error("msg.di.transco.externalCode.alreadyUsed")
                                 .set("VALUE", transcoExternalCode.stringifyValues()));
      } else {
        transcoAssocMoByExternalCode.put(transcoExternalCode, transcoAssocMo);
      }

      // check relation unicity
      String key = transcoExternalCode.stringifyValues() + "|" + internalCode;
      if (transcoAssocMoByCodes.containsKey(key)) {
        report.addMessage(transcoAssocMo.getKey(), DIExternalTranscoAssocType.EXTERNAL_TRANSCO_ID,
                          Message.error("msg.di.transco.alreadyExists").set("VALUE", key));
      } else {
        transcoAssocMoByCodes.put(key, transcoAssocMo);
      }
    }
  }

}
