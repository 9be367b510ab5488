/*
 * Builds the Swing controls for picking a tech entity and, when it applies, an entity group, and
 * then records the chosen group as an association. createEntityPanel lays out the tech entity
 * combo. When the connected user's own tech entity is not group based, it also adds the group
 * label and combo and a selection listener that shows them only for group-based picks, refreshes
 * the group combo and calls the supplied functor. The group combo from createEntityGroupComboBox
 * filters on the tech entity last selected in the same MoSelectionHandler. At save time
 * createEntityGroupAssoc reads the last selected group from that handler and creates an
 * EntityGroupAssocType object in the MoSet, but only for users whose tech entity passes the admin
 * check in isTechEntityVisible.
 */
package com.brabetor.framework.baas.client;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.tech.EntityGroupAssocType;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserType;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * This class will create a Panel containing the Tech Entity, Entity Group combo boxes and labels.
 * The Tech Entity combo box will call the Group Based functor whenever a Tech Entity is selected
 */
public class TechEntityPanelUtils {

    // will be called when a Tech Entity is selected
    public interface TechEntitySelectionFunctor {
        /**
         * Receives the newly selected, non-null tech entity, after the group combo has been shown
         * or hidden and refreshed.
         */
        void run(ManagedObject techEntityMo);
    }

    /**
     * The caller builds and keeps the combos and the label, so it can read them later. The
     * selection listener is registered only when the group controls are added, so for a user whose
     * own tech entity is group based the functor is never called from here.
     */
    public static JPanel createEntityPanel(final MoPanelContext moPanelContext,
        final JMoComboBox techEntityCombo,
        final JLabel entityGroupLabel,
        final JMoComboBox entityGroupComboBox,
        final TechEntitySelectionFunctor functor) {

        final MoSet moSet = moPanelContext.getMoSet();
        final MoAccess moAccess = moPanelContext.getMoAccess();
        final MoDescriptionHandler descriptionHandler = moPanelContext.getDescriptionHandler();
        final MoSelectionHandler selectionHandler = moPanelContext.getSelectionHandler();

        techEntityCombo.setRenderer(new TechEntityMoCellRenderer(techEntityCombo, moSet));
        techEntityCombo.setEnabled(true);
        // The combo must already hold at least one item, because JComboBox rejects index 0 when it
        // is empty.
        techEntityCombo.setSelectedIndex(0);

        final GUIGridPanelBuilder entityPanelBuilder = GUIGridPanelBuilder.init()
            .add(descriptionHandler.getName(TechEntityType.INSTANCE), techEntityCombo);

        // add the Entity group combo box only when the current tech entity is not group based
        if (showEntityGroupComboBox(moSet, moAccess)) {
            entityPanelBuilder.add(entityGroupLabel).add(entityGroupComboBox);
            selectionHandler.addListener(TechEntityType.INSTANCE, new MoSingleSelectionListener() {
                @Override
                public void moSelected(ManagedObject techEntityMo) {
                    // A cleared selection hides both group controls and returns before the functor
                    // runs, so the functor never sees null.
                    if (techEntityMo == null) {
                        entityGroupComboBox.setVisible(false);
                        entityGroupLabel.setVisible(false);
                        return;
                    }
                    final boolean isGroupBased = TechEntityType.isGroupBased(techEntityMo);
                    entityGroupComboBox.setVisible(isGroupBased);
                    entityGroupLabel.setVisible(isGroupBased);
                    // Refreshing makes the group combo run its filter again against the entity
                    // just selected; without it the list would still show the previous entity's
                    // groups.
                    entityGroupComboBox.refresh();

                    // notify Group Based functor
                    functor.run(techEntityMo);
                }
            });

        }
        final JPanel entityPanel = entityPanelBuilder.getFilledPanel();
        entityPanel.setBorder(new TitledBorder(ATRResource.getString("TechEntity")));
        return entityPanel;
    }

    /**
     * The filter reads the handler each time a group is tested, not when the combo is built. With
     * no tech entity selected it rejects every group, so the list is empty. Otherwise it keeps
     * groups whose TECH_ENTITY_ID equals the entity's ID, compared through Utils.equals.
     */
    public static JMoComboBox createEntityGroupComboBox(final JMoEditorFactory editorFactory,
        final MoSelectionHandler selectionHandler) {

        final MoFilter entityGroupMoFilter = entityGroupMo -> {
            final ManagedObject techEntityMo = selectionHandler.getLastSelectedMo(TechEntityType.INSTANCE);
            return techEntityMo != null && Utils.equals(techEntityMo.get(TechEntityType.ID),
                entityGroupMo.get(EntityGroupType.TECH_ENTITY_ID));
        };

        // The combo gets the group type and the same handler that createEntityGroupAssoc later
        // queries with getLastSelectedMo(EntityGroupType.INSTANCE).
        return editorFactory.getSelectionComboBox(EntityGroupType.EXT_NAME, entityGroupMoFilter, true,
            new SelectionChange.Default(EntityGroupType.INSTANCE, selectionHandler));
    }

    /**
     * Looks up the connected user's tech entity by the ID from moAccess and shows the group
     * controls only when that entity is not group based.
     */
    private static boolean showEntityGroupComboBox(final MoSet moSet, final MoAccess moAccess) {
        final ManagedObject techEntityMo = moSet.findMo(
            KeyBuilder.createSingle(TechEntityType.INSTANCE, moAccess.getTechEntityId()));
        return !TechEntityType.isGroupBased(techEntityMo);
    }

    /**
     * Save-time variant: on creation it is always true; otherwise the initial tech entity must be
     * non-null and not group based. For example, isCreation false with a null initial entity gives
     * false, so no association is made.
     */
    private static boolean showEntityGroupComboBox(final ManagedObject initialTechEntityMo, final boolean isCreation) {
        return  (isCreation || (initialTechEntityMo != null && !TechEntityType.isGroupBased(initialTechEntityMo)));
    }

    
    /**
     * Does nothing unless the user passes isTechEntityVisible. The combo is enabled only when the
     * entity's linked tech entity is not group based. When it is disabled, the group controls are
     * hidden, provided both are given; this method never shows them again.
     */
    public static void disableEntityComboBox(final ManagedObject entityMo,
        final JMoComboBox techEntityCombo,
        final JLabel entityGroupLabel,
        final JMoComboBox entityGroupComboBox,
        final MoSet moSet,
        final MoAccess moAccess,
        final LinkField techEntityIdField) {
        
    	if (!isTechEntityVisible(moSet, moAccess)) {
    		return;
    	}

    	final boolean  isEnable = !TechEntityType.isGroupBased(MoLinkUtils.findTargetMo(entityMo, techEntityIdField, moSet));
    	techEntityCombo.setEnabled(isEnable);
	        
        if (entityGroupLabel != null && entityGroupComboBox != null) {
        	if (!isEnable) {
        	    entityGroupLabel.setVisible(false);
        	    entityGroupComboBox.setVisible(false);
        	}
        }
        
    }
    
    // true when the connected user belongs to the admin tech entity
    public static boolean isTechEntityVisible(final MoSet moSet, final MoAccess moAccess) {
        final ManagedObject userMo = moSet.getMo(KeyBuilder.createSingle(TechUserType.INSTANCE, moAccess.getUserId()));
        final ManagedObject techEntityMo = MoLinkUtils.findTargetMo(userMo, TechUserType.TECH_USER_ENTITY_ID, moSet);
        return TechEntityType.isTechEntityAdmin(techEntityMo);
    }

    /**
     * Save-time entry point. It acts only for admin users and only where the group combo applied.
     * If no group was selected in the handler, nothing is created. It passes
     * GROUP_BASED_AUTHORISATION, so the flag check in the overload below always passes from here.
     */
    public static void createEntityGroupAssoc(final Integer entityId,
        final ManagedObject initialTechEntityMo,
        final MoSet moSet,
        final MoAccess moAccess,
        final MoSelectionHandler selectionHandler,
        final int entityTypeId,
        final boolean isCreation) {

        // case of a user of the admin tech entity
        if (isTechEntityVisible(moSet, moAccess)) {
            if (showEntityGroupComboBox(initialTechEntityMo, isCreation)) {
                final ManagedObject entityGroupMo = selectionHandler.getLastSelectedMo(EntityGroupType.INSTANCE);
                if (entityGroupMo != null) {
                    createEntityGroupAssoc(entityGroupMo.get(EntityGroupType.ID),
                        entityId, entityTypeId, TechEntityType.GROUP_BASED_AUTHORISATION, moSet);
                }
            }
        }
    }

    /**
     * A null securityFlag fails the check, because equals is called on the constant. A null group
     * ID also skips creation. The key combines group, entity type and entity, and moSet.create
     * adds the object under that key.
     */
    public static void createEntityGroupAssoc(final Integer entityGroupId,
        final Integer entityId, final int entityTypeId,
        final Integer securityFlag,
        final MoSet moSet) {

        if (TechEntityType.GROUP_BASED_AUTHORISATION.equals(securityFlag) && entityGroupId != null) {
            final Key entityGroupAssocKey =
                KeyBuilder.init(EntityGroupAssocType.INSTANCE)
                    .set(EntityGroupAssocType.GROUP_ID, entityGroupId)
                    .set(EntityGroupAssocType.ENTITY_TYPE_ID, entityTypeId)
                    .set(EntityGroupAssocType.ENTITY_ID, entityId)
                    .getKey();
            moSet.create(entityGroupAssocKey);
        }
    }

    /**
     * A functor that ignores the selection, for callers that need no reaction.
     */
    public static TechEntitySelectionFunctor NULL_FUNCTOR = selectedTechEntityMo -> {};
}
