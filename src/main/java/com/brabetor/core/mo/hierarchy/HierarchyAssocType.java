package com.brabetor.core.mo.hierarchy;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Both key fields are integers. In the two-integer createAssociation the father goes into ROOT_ID
 * and the son into ASSOCIATION_ID.
 */
public class HierarchyAssocType {
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RootAssociation").setNotInDatabase();
  public static final ObjectType ASSOCIATION_TYPE = builder.getObjectType();
  public static final IntegerField ROOT_ID = FieldFactory.init(builder, "rootId", "ROOT_ID").asInteger();
  public static final IntegerField ASSOCIATION_ID = FieldFactory.init(builder, "assocId", "ASSOCIATION_ID").asInteger();

  static {
    builder.addKey(ROOT_ID);
    builder.addKey(ASSOCIATION_ID);
  }

  public static ManagedObject createAssociation(Integer assocId, ManagedObject rootMo) {
    return ManagedObjectBuilder.init(ASSOCIATION_TYPE)
        .set(ROOT_ID, rootMo.get(HierarchyRootType.ID))
        .set(ASSOCIATION_ID, assocId)
        .getMo();
  }

  public static ManagedObject createAssociation(Integer fatherId, Integer sonId) {
    return ManagedObjectBuilder.init(ASSOCIATION_TYPE)
            .set(ROOT_ID, fatherId)
            .set(ASSOCIATION_ID, sonId)
            .getMo();
  }

  /**
   * Associe tous les mo du type de rootChild acceptés par le filtre à la racine rootId,
   * en remplaçant les associations existantes.
   *
   * @param rootChild Champ des mo enfants qui porte l'identifiant associé
   * @param moSet     Source des mo
   * @param filter    Filtre sur les mo à traiter
   * @param rootId    Identifiant de la racine
   */
  public static void updateDefaultRootChildAssociation(IntegerField rootChild, MoSet moSet, MoFilter filter, int rootId) {
    List<ManagedObject> moToAdd = new ArrayList<>();
    List<ManagedObject> childrenMos = moSet.getAll(rootChild.getObjectType(), filter);
    for (ManagedObject childMo : childrenMos) {
      // The root id goes into ROOT_ID and the child's rootChild value goes into ASSOCIATION_ID.
      ManagedObject associationMo = HierarchyAssocType.createAssociation(Integer.valueOf(rootId), childMo.get(rootChild));
      moToAdd.add(associationMo);
    }
    // Replaces every association of this type in the set, including those under other roots, and
    // not only the ones for rootId.
    moSet.reset(new ObjectType[]{ASSOCIATION_TYPE}, moToAdd);
  }
}
