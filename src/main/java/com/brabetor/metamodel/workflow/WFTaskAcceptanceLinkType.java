/*
 * Declares the WFTaskAcceptanceLink object type, stored in table WF_TASK_ACCEPTANCE, which ties a
 * target task and a source task to a status level. The static block runs when the class loads,
 * after all the field constants are built. It makes the pair (TASK_ID, FROM_ID) the key and
 * registers a stringifier that renders LEVEL_ID as locale-dependent text.
 */
package com.brabetor.metamodel.workflow;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.typology.TStatusType;

public class WFTaskAcceptanceLinkType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFTaskAcceptanceLink").setTableName("WF_TASK_ACCEPTANCE");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /** Lien vers la tache cible (pour laquelle les consignes de relancement sont paramétrées). */

    public static final LinkField TASK_ID = FieldFactory.init(builder, "taskId", "TASK_ID").asLink(WFTaskType.INSTANCE);

    /** Lien vers la tache source (à partir de laquelle les consignes s'appliquent). */

    public static final LinkField FROM_ID = FieldFactory.init(builder, "fromId", "FROM_ID").asLink(WFTaskType.INSTANCE);

    /** Niveau accepte de statut pour relancer. */
    public static final LinkField LEVEL_ID = FieldFactory.init(builder, "levelId", "LEVEL_ID").asLink(TStatusType.INSTANCE);

    static {
        // With a composite key there is at most one level row per target/source task pair, and
        // TASK_ID is added first.
        builder.addKey(TASK_ID);
        builder.addKey(FROM_ID);
        // The index is built only after both addKey calls, so it covers both key fields.
        builder.createIndexFromPk();

        // The stringifier receives the acceptance-link object, not the status, and resolves the
        // linked status itself through moSet.
        FieldStringifiers.registerStringifier(LEVEL_ID, new MoStringifier() {
            @Override
            public String toString(final ManagedObject accpetanceLinkMo, final ReadOnlyMoSet moSet) {
                // Gestion du cas null
                if (accpetanceLinkMo == null) {
                    // A null link renders as empty text instead of failing.
                    return "";
                }

                final ManagedObject statusMo = MoLinkUtils.findTargetMo(accpetanceLinkMo, LEVEL_ID, moSet);
                // Status ids 11 and -1 get labels from ModelDescResource under the bundle keys
                // shown, in the locale of moSet.
                if (11 == statusMo.get(TStatusType.ID)) {
                    final ModelDescResource modelDescResource = ModelDescResource.getResource(moSet.getCurrentLocale());
                    return modelDescResource.getBundleValue("WFTaskAcceptanceLink.executedWithError");
                }
                if (-1 == statusMo.get(TStatusType.ID)) {
                    final ModelDescResource modelDescResource = ModelDescResource.getResource(moSet.getCurrentLocale());
                    return modelDescResource.getBundleValue("WFTaskAcceptanceLink.anyLevel");
                }
                // Any other status falls back to the status type's own stringifier.
                return TypeStringifiers.getStringifier(TStatusType.INSTANCE).toString(statusMo, moSet);
            }
        });
    }

}
