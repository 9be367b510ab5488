/*
 * Implements the language description panel for entities identified by an entity type id plus the
 * entity's own id. The constructor passes the base class a filter and a query built by static
 * helpers, because they are needed before this object exists. The query loads every description of
 * the entity type, and the filter narrows the table to the selected entity. Description keys
 * combine entity id, entity type id and ISO code; creating a row and listing the used codes both
 * read the selected entity from the selection handler. For composite entities, a separate moSet of
 * portfolio languages lets selection jump to the description in the portfolio's default language.
 */
package com.brabetor.client.panels.description;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.misc.EntityDescriptionLgType;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechModuleLangType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This panel manages client in type specific language for an object type.
 * The entityTypeId represents the type of client.
 * The object type is also specified.
 * <p>
 * See AbstractEntityDescriptionLgPanel for ui design
 */
public class EntityDescriptionLgPanel extends AbstractEntityDescriptionLgPanel {

    /**
     * Goes into every description key and filter, next to the entity id.
     */
    protected final Integer entityTypeId;
    /**
     * Holds only the portfolio language rows, apart from the main moSet; it is filled once, when
     * the object is constructed.
     */
    protected MoSet localMoSet;

    /**
     * @param entityTypeId      the type of client
     * @param entityType        the object type of the selected client
     * @param moSet             the main moset for data management
     * @param moAccess          the mo access for queries
     * @param selectionHandler  the selection handler
     * @param isRightReadOnly   whether editing is disabled
     */
    public EntityDescriptionLgPanel(final Integer entityTypeId,
                                    final ObjectType entityType,
                                    final MoSet moSet,
                                    final MoAccess moAccess,
                                    final MoSelectionHandler selectionHandler,
                                    final boolean isRightReadOnly) {
        super(
                entityType,
                new EntityDescriptionLgType.EntityDescriptionLg(),
                createLgTableFilter(entityTypeId, entityType),
                createSpecificQuery(entityTypeId, moAccess),
                moSet,
                moAccess,
                selectionHandler,
                isRightReadOnly);
        this.entityTypeId = entityTypeId;
        // Runs after the base constructor, so localMoSet is null until this point.
        createLocalMoSet();
    }

    /**
     * Acts only for composite entities; for other types no default is chosen.
     */
    protected void selectDefaultLg(final ManagedObject mo) {
        if (GipsCompositeType.INSTANCE.equals(entityObjectype)) { //gips mo guaranteed not null
            final Integer entityId = mo.get(GipsCompositeType.ID);

            // Finds the portfolio language rows that have this entity's id as portfolio id and
            // that are flagged as the default language.
            final MoList lgMos = localMoSet.getAll(PortfolioLanguageType.INSTANCE, new AndFilter(
                    new MoFieldFilter(PortfolioLanguageType.PORTF_ID, entityId),
                    new MoFieldFilter(PortfolioLanguageType.IS_DEFAULT, Boolean.TRUE)));

            // With no default language, the selection is left as it is.
            if (lgMos.isEmpty()) {
                return;
            }

            // When several rows are flagged as default, the first one is used.
            final String defaultIsoCode = lgMos.get(0).get(PortfolioLanguageType.LANGUAGE_ISO_CODE);

            // Builds the description key from entity id 7, entity type id 3 and the default code,
            // for example, and looks that row up in the main moSet.
            final ManagedObject defaultEntityDescLgMo = moSet.findMo(KeyBuilder.init(EntityDescriptionLgType.INSTANCE)
                    .set(EntityDescriptionLgType.ENTITY_ID, entityId)
                    .set(EntityDescriptionLgType.ENTITY_TYPE_ID, entityTypeId)
                    .set(EntityDescriptionLgType.LANGUAGE_ISO_CODE, defaultIsoCode)
                    .getKey()
            );

            // Nothing is selected when the entity has no description in its default language yet.
            if (defaultEntityDescLgMo == null) {
                return;
            }

            selectionHandler.forceSelect(defaultEntityDescLgMo);
        }
    }

    /**
     * Requires a selected entity, because getSelectedEntityId reads it; the create action is
     * enabled only in that state.
     */
    public void createDescriptionLgMo(final ManagedObject selectedTechModuleLangMo) {

        final Key descriptionLgKey = KeyBuilder.init(EntityDescriptionLgType.INSTANCE)
                .set(EntityDescriptionLgType.ENTITY_ID, getSelectedEntityId())
                .set(EntityDescriptionLgType.ENTITY_TYPE_ID, entityTypeId)
                .set(EntityDescriptionLgType.LANGUAGE_ISO_CODE, selectedTechModuleLangMo.get(TechModuleLangType.LANGUAGE_ISO_CODE))
                .getKey();

        // The row is created first, and then the user and empty plain text and HTML descriptions
        // are written so that the editor starts blank.
        moSet.create(descriptionLgKey);

        moSet.update(descriptionLgKey, EntityDescriptionLgType.TECH_USER, moAccess.getUserId());
        moSet.update(descriptionLgKey, EntityDescriptionLgType.PLAIN_TEXT_DESCRIPTION, "");
        moSet.update(descriptionLgKey, EntityDescriptionLgType.HTML_DESCRIPTION, "");
    }

    /**
     * Collects the ISO codes of the selected entity's descriptions for this entity type; the
     * HashSet drops duplicates.
     */
    public Set<String> getAlreadyUsedIsoCodes() {
        final List<ManagedObject> descriptionLgMos = moSet.getAll(EntityDescriptionLgType.INSTANCE,
                new AndFilter(
                        new MoFieldFilter(EntityDescriptionLgType.ENTITY_ID, getSelectedEntityId()),
                        new MoFieldFilter(EntityDescriptionLgType.ENTITY_TYPE_ID, entityTypeId)));

        final List<String> isoCodes = MoUtils.getValues(descriptionLgMos, EntityDescriptionLgType.LANGUAGE_ISO_CODE);
        return new HashSet<>(isoCodes);
    }

    private Integer getSelectedEntityId() {
        final ManagedObject entityMo = selectionHandler.getLastSelectedMo(entityObjectype);
        // Reads the id through the entity type's own id field, so any entity type with an integer
        // id works.
        return (Integer) entityMo.get(entityObjectype.getIdField());
    }

    private static LgTableFilter createLgTableFilter(final Integer entityTypeId, final ObjectType entityType) {
        return new EntityLgTableFilter(entityTypeId, entityType.getIdField());
    }

    /**
     * Loads the descriptions of every entity of this type, not only the selected one; the table
     * filter narrows them on the client.
     */
    private static MoQuery createSpecificQuery(final Integer entityTypeId, final MoAccess moAccess) {
        return moAccess.startQuery(
                EntityDescriptionLgType.INSTANCE,
                Constraints.equal(EntityDescriptionLgType.ENTITY_TYPE_ID, entityTypeId))
                .selectAll();
    }

    private void createLocalMoSet() {
        // Uses a Constraints.equal between the portfolio language's portfolio id and the portfolio
        // id field.
        final List<ManagedObject> ptfLgMos = moAccess.runQueries(
                moAccess.startQuery(
                        PortfolioLanguageType.INSTANCE,
                        Constraints.equal(
                                PortfolioLanguageType.PORTF_ID, PortfolioType.ID))
                        .selectAll());

        localMoSet = MoSetBuilder.init(moAccess.getLocale()).addAll(ptfLgMos).getMoSet();
    }

    /**
     * Holds the current entity id between selection events and matches rows on that id and the
     * entity type id.
     */
    private static class EntityLgTableFilter implements LgTableFilter {
        private final Integer entityTypeId; //principal type of client
        private final Field keyField; //is type specific
        /**
         * Null until an entity is selected and again when the selection is cleared.
         */
        private Integer entityId; //specific to the lg mo entity

        EntityLgTableFilter(Integer entityTypeId, Field keyField) {
            this.entityTypeId = entityTypeId;
            this.keyField = keyField;
        }

        @Override
        public void updateEntityMo(final ManagedObject mo) {
            // A null entity clears the id; otherwise the id is read through the type-specific key
            // field.
            entityId = mo == null
                    ? null
                    : (Integer) mo.get(keyField);
        }

        @Override
        public boolean accept(final ManagedObject descriptionLgMo) {
            // No entity means an empty table.
            if (entityId == null) {
                return false;
            }

            // Example: with entity id 7 and type id 3, only rows whose ENTITY_ID is 7 and whose
            // ENTITY_TYPE_ID is 3 are accepted.
            return Utils.equals(entityId, descriptionLgMo.get(EntityDescriptionLgType.ENTITY_ID)) &&
                    Utils.equals(entityTypeId, descriptionLgMo.get(EntityDescriptionLgType.ENTITY_TYPE_ID));
        }
    }
}
