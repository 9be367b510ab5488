/*
 * Shows and edits a third party's ratings in a Swing panel, using graphical rating MOs kept in the
 * shared moSet. At construction, ThirdPartyTypogen MOs whose type is a third-party rating are
 * copied into GraphicalThirdPartyRating MOs with panel-local sequential ids. The table, the agency
 * combo and the toolbar all work on those copies. Selection listeners on third party and agency
 * re-filter the table and switch its editing on or off. Update and deletion listeners on the
 * graphical MOs keep each rating chain's end dates consistent, and
 * createThirdPartyTypogenMosFromGraphicalRatingMos turns the edited rows back into
 * ThirdPartyTypogen MOs in moSet.
 */
package com.brabetor.client.datamgt.thirdparty.ratings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.SortingType;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.listeners.MoDeletionListener;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoComparable;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.thirdparty.ThirdPartyTypogenType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;

public class ThirdPartyRatingsPanel extends AbstractJMoPanel {

    private final MoAccess moAccess;
    /**
     * Shared MO store holding both the stored ThirdPartyTypogen records and the graphical rows
     * built from them; every listener registered in addListeners except the selection ones is
     * attached to it.
     */
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final boolean isRightReadOnly;
    private JMoTable thirdPartiesTable;
    private JMoFilterableCombo ratingAgenciesComboBox;
    /**
     * Next id to give a graphical rating; createGraphicalThirdPartyRatings sets it to one past the
     * number of converted records, and getIncrementedGraphicalThirdPartyRatingId advances it.
     */
    private int graphicalThirdPartyRatingId;
    private ThirdPartyRatingEditorProvider editorProvider;
    private ThirdPartyRatingsPanelToolbar thirdPartyRatingsPanelToolbar;

    public ThirdPartyRatingsPanel(MoAccess moAccess, MoSet moSet, MoSelectionHandler selectionHandler, boolean isRightReadOnly) {
        this.moAccess = moAccess;
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.isRightReadOnly = isRightReadOnly;

        // Crée d'abord les MOs graphiques correspondant aux ratings existants.
        MoList graphicalThirdPartyRatings = createGraphicalThirdPartyRatings();
        // Resets the graphical rating type in moSet to the converted list; this must happen before
        // createLayout so the table is built over these rows.
        moSet.reset(GraphicalThirdPartyRatingType.INSTANCE, graphicalThirdPartyRatings);

        loadData();
        createLayout();
        // Listeners are added last because they use the table, combo, toolbar and editor provider,
        // which exist only once createLayout has run.
        addListeners();
    }

    /**
     * Nothing to load here; the rows come from moSet and were already converted in the constructor
     * before this call.
     */
    @Override
    protected void loadData() {
    }

    protected void createLayout() {
        setLayout(new BorderLayout());
        setName("rating.panel");

        add(createFilterPanel(), BorderLayout.NORTH);
        add(createRatingsTablePanel(), BorderLayout.CENTER);
    }

    /**
     * Returns false unconditionally; the edits live in moSet's graphical rows, which
     * createThirdPartyTypogenMosFromGraphicalRatingMos turns into ThirdPartyTypogen MOs.
     */
    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
        return false;
    }

    JMoTable getThirdPartiesTable() {
        return thirdPartiesTable;
    }

    private JPanel createRatingsTablePanel() {
        JPanel panel = new JPanel(new BorderLayout());

        // The editor provider gets its own MoSet from MoSetBuilder, not the panel's moSet;
        // TypogenTypeListener later feeds it the values of the selected agency through
        // refreshComboBox.
        editorProvider = new ThirdPartyRatingEditorProvider(MoSetBuilder.init().getMoSet(), selectionHandler, moAccess, isRightReadOnly);

        // Column order matters: index 0 is the typogen type column widened by resizeColumn below.
        // The comparable provider and default sort apply to the column just added, the begin date,
        // so rows appear in begin-date order, and the filter hides each row not matching the
        // current third party and agency selection.
        JMoTableBuilder ratingTableBuilder = JMoTableBuilder.init(GraphicalThirdPartyRatingType.INSTANCE,
                moSet,
                selectionHandler,
                moAccess.getDescriptionHandler(),
                MoStatusProvider.NULL,
                isRightReadOnly)
                .addColumn(GraphicalThirdPartyRatingType.TYPOGEN_TYPE_ID)
                .addEditableColumn(GraphicalThirdPartyRatingType.TYPOGEN_VALUE_ID, editorProvider)
                .addEditableColumn(GraphicalThirdPartyRatingType.BEGIN_DATE)
                .setCurrentColumnComparableProvider(new BeginDateComparableProvider())
                .setDefaultSorted()
                .addColumn(GraphicalThirdPartyRatingType.END_DATE)
                .setFilter(filterRatingsByAgency());

        thirdPartiesTable = ratingTableBuilder.getTable();
        thirdPartiesTable.setName("thirdPartyRatingTable");
        TableUtils.resizeColumn(thirdPartiesTable, 0, 200);

        // The toolbar receives this panel along with the table and moSet; its add and delete
        // buttons are refreshed from the selection and deletion listeners registered in
        // addListeners.
        thirdPartyRatingsPanelToolbar = new ThirdPartyRatingsPanelToolbar(isRightReadOnly, moSet, selectionHandler, thirdPartiesTable, this);
        panel.add(thirdPartyRatingsPanelToolbar.createToolBar(), BorderLayout.NORTH);
        panel.add(new JScrollPane(thirdPartiesTable), BorderLayout.CENTER);

        return panel;
    }

    /**
     * Lie dans le tiers, les notations du tiers selon les contraintes :
     * Si une MO a le flag UPDATED, on supprime le ThirdPartyTypogenMo
     * correspondant et on en recrée une nouvelle.
     * Si une MO a le flag NEW on en recrée une nouvelle.
     */
    public void createThirdPartyTypogenMosFromGraphicalRatingMos() {
        MoList graphicalThirdPartyRatingFromMoSetMos = moSet.getAll(GraphicalThirdPartyRatingType.INSTANCE);
        for (ManagedObject graphicalThirdPartyRatingMo : graphicalThirdPartyRatingFromMoSetMos) {
            // The ThirdPartyTypogen key is built from third party, type and begin date, so an
            // edited row may map to a different key; the record found from the row's initial
            // values is deleted and a fresh one is created from current values. Example: moving a
            // begin date from D1 to D2 deletes the record keyed with D1 and creates one keyed with
            // D2.
            if (moSet.isUpdated(graphicalThirdPartyRatingMo.getKey())) {
                Key oldThirdPartyRatingKey = getInitalThirdPartyRatingKey(graphicalThirdPartyRatingMo.getKey());
                moSet.delete(oldThirdPartyRatingKey);
                createNewThirdPartyRating(graphicalThirdPartyRatingMo);
            } else if (moSet.isNew(graphicalThirdPartyRatingMo.getKey())) {
                createNewThirdPartyRating(graphicalThirdPartyRatingMo);
            }
        }
    }

    /**
     * Nulls sort first, and a rating with no begin date sorts before every dated rating. Two
     * different ratings that both lack a begin date compare as equal.
     */
    private static class BeginDateComparableProvider implements MoComparableProvider {
        @Override
        public Comparable get(ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
            return new MoComparable(mo, (o1, o2) -> {
                if (o1 == null && o2 == null) {
                    return 0;
                } else if (o2 == null) {
                    return 1;
                } else if (o1 == null) {
                    return -1;
                }

                // The same MO short-circuits to 0 before any date is read. Example: begin dates D1
                // before D2 give a negative result from DateUtils.compare, so the D1 row sorts
                // first in the ascending column.
                if (o1.equals(o2)) {
                    return 0;
                } else if (o1.get(GraphicalThirdPartyRatingType.BEGIN_DATE) == null) {
                    // Une cotation peut ne pas avoir de date de d'effet.
                    return o2.get(GraphicalThirdPartyRatingType.BEGIN_DATE) == null ? 0 : -1;
                } else if (o2.get(GraphicalThirdPartyRatingType.BEGIN_DATE) == null) {
                    return 1;
                }

                return DateUtils.compare(o1.get(GraphicalThirdPartyRatingType.BEGIN_DATE), o2.get(GraphicalThirdPartyRatingType.BEGIN_DATE));
            });
        }
    }

    /**
     * Cherche des MOs avec la même notation et le même tiers.
     *
     * @param mo                   La MO en cours d'édition
     * @param excludeCurrentMo     si true, la MO en cour d'édition est exclue de la recherche.
     * @return MOs correspondant à ces critères
     */
    private MoList findMosWithSameTypogenTypeId(ManagedObject mo, boolean excludeCurrentMo) {
        Integer typogenTypeId = mo.get(GraphicalThirdPartyRatingType.TYPOGEN_TYPE_ID);
        Integer thirdPartyId = mo.get(GraphicalThirdPartyRatingType.THIRD_PARTY_ID);

        // Rows match on both type id and third party id through IntegerUtils.equals; the ascending
        // begin-date sort is what resetEndDate relies on to chain end dates.
        return moSet.getAll(GraphicalThirdPartyRatingType.INSTANCE,
                filterMo -> {
                    // Exclusion is by key, so the deletion listener can leave out the row being
                    // removed while that row is still in moSet.
                    if (excludeCurrentMo) {
                        if (mo.getKey().equals(filterMo.getKey())) return false;
                    }

                    return IntegerUtils.equals(typogenTypeId, filterMo.get(GraphicalThirdPartyRatingType.TYPOGEN_TYPE_ID)) &&
                            IntegerUtils.equals(thirdPartyId, filterMo.get(GraphicalThirdPartyRatingType.THIRD_PARTY_ID));
                }).sort(MoSorter.initWithField(GraphicalThirdPartyRatingType.BEGIN_DATE).withSortingType(SortingType.ASCENDING));
    }

    private class PostDeletionListener implements MoDeletionListener {
        @Override
        public void moDeleted(Key moKey) {
            // Runs once a graphical row has been removed, so the toolbar buttons reflect the
            // reduced set of rows.
            thirdPartyRatingsPanelToolbar.refreshDeleteButton();
            thirdPartyRatingsPanelToolbar.refreshAddButton();
        }
    }

    /*
     * DeleteRatingListener
     * Lors de la suppression d'une MO, on doit mettre à jour la date de fin sur MOs
     * ayant la même notation et le même tiers.
     * On supprime une MO existant en base, alors on a besoin de supprimer
     * la MO en base aussi.
     */
    private class DeleteRatingListener implements MoDeletionListener {
        @Override
        public void moDeleted(Key moKey) {
            // The row is read back from moSet, so this listener relies on being called while the
            // row is still present; its remaining siblings are then re-chained.
            ManagedObject ratingToDeleteMo = moSet.getMo(moKey);
            MoList ratingMos = findMosWithSameTypogenTypeId(ratingToDeleteMo, true);

            // resetEndDate needs at least one row; if the deleted row was the only one of its
            // chain, there is nothing to re-chain.
            if (ratingMos.isNotEmpty()) {
                resetEndDate(ratingMos);
            }

            // Initial values give the key of the stored record even if the row's begin date was
            // edited before deletion; a null key means the row had no initial begin date, so there
            // is no stored record to remove.
            Key thirdPartyRatingKey = getInitalThirdPartyRatingKey(ratingToDeleteMo.getKey());

            if (thirdPartyRatingKey == null) return;

            if (moSet.contains(thirdPartyRatingKey)) {
                moSet.delete(thirdPartyRatingKey);
            }
        }
    }

    /*
     * UpdateRatingListener
     * Lors d'une modification de la date de d'effet on doit actualiser les MOs
     * ayant la même notation et le même tiers :
     * la MO qui a la plus récente date d'effet ne doit pas avoir de date de fin.
     * Les date de fin des autres MOs est la date d'effet MO suivante.
     */
    private class UpdateRatingListener implements MoUpdateListener {
        @Override
        public void moUpdated(ManagedObject ratingToUpdateMo, Field field, Object value) {

            if (ratingToUpdateMo == null) {
                return;
            }

            // Only a non-null begin-date change reorders a chain; this guard also means that
            // clearing the date below does not re-enter this branch.
            if (GraphicalThirdPartyRatingType.BEGIN_DATE.equals(field) && value != null) {
                MoList ratingMos = findMosWithSameTypogenTypeId(ratingToUpdateMo, false);
                Date date = (Date) value;
                MoList ratingWithSameBeginDateMos = ratingMos.filter(GraphicalThirdPartyRatingType.BEGIN_DATE, date);

                // Two matches are taken as the edited row plus one sibling on the same date. The
                // edited date is cleared instead, because two ratings of one chain with the same
                // begin date would give their ThirdPartyTypogen records the same key.
                if (ratingWithSameBeginDateMos.size() == 2) {
                    moSet.update(ratingToUpdateMo.getKey(), field, null);
                    return;
                }

                // ratingMos still includes the edited row, so the whole chain is re-linked; the
                // table refresh then redraws the new end dates.
                resetEndDate(ratingMos);

                thirdPartiesTable.refresh();
            }
        }
    }

    /**
     * Expects a non-empty list sorted by ascending begin date, as findMosWithSameTypogenTypeId
     * returns. A single rating is open-ended, so its end date is simply cleared.
     */
    private void resetEndDate(MoList ratingMos) {
        if (ratingMos.size() == 1) {
            moSet.update(ratingMos.getFirstOrNull().getKey(), GraphicalThirdPartyRatingType.END_DATE, null);
            return;
        }

        // Each rating ends where the next one begins. Example: begin dates D1 < D2 < D3 give end
        // dates D2, D3 and none; a rating without a begin date keeps whatever end date it had.
        for (int i = 1; i < ratingMos.size(); i++) {
            ManagedObject currentRatingMo = ratingMos.get(i);
            ManagedObject previousRatingMo = ratingMos.get(i - 1);

            if (previousRatingMo.get(GraphicalThirdPartyRatingType.BEGIN_DATE) != null) {
                moSet.update(previousRatingMo.getKey(), GraphicalThirdPartyRatingType.END_DATE, currentRatingMo.get(GraphicalThirdPartyRatingType.BEGIN_DATE));
            }
        }


        // The latest rating stays open, and any end date it had is overwritten with null.
        moSet.update(ratingMos.getLastOrNull().getKey(), GraphicalThirdPartyRatingType.END_DATE, null);
    }

    private MoList createGraphicalThirdPartyRatings() {
        // Keeps ThirdPartyTypogen MOs whose type, resolved through the TYPOGEN_TYPE_ID link in
        // moSet, has the rating class and the third-party entity type.
        MoList thirdPartyRatingMos = moSet.getAll(ThirdPartyTypogenType.INSTANCE,
                mo -> {
                    ManagedObject typogenMo = MoLinkUtils.findTargetMo(mo, ThirdPartyTypogenType.TYPOGEN_TYPE_ID, moSet);
                    Integer entityTypeId = typogenMo.get(TTypogenTypeType.ENTITY_TYPE_ID);
                    Integer typogenClassId = typogenMo.get(TTypogenTypeType.TYPOGEN_CLASS_ID);
                    boolean isARating = IntegerUtils.equals(TTypogenClassType.MO_THIRD_PARTY_RATING.getId(), typogenClassId);
                    // THIRD_PARTY is the entity type used for ratings here, and createFilterPanel
                    // uses the same value. Both places must stay in sync.
                    boolean isAThirdParty = IntegerUtils.equals(TEntityTypeType.THIRD_PARTY, entityTypeId);
                    return isARating && isAThirdParty;
                }
        );

        MoList graphicalThirdPartyRatingMos = MoList.empty();
        // Ids restart at 1 on each build and count up once per converted record. Example: three
        // stored ratings get ids 1, 2 and 3, which leaves the counter at 4.
        graphicalThirdPartyRatingId = 1;
        for (ManagedObject thirdPartyRatingMo : thirdPartyRatingMos) {
            ManagedObject graphicalThirdParty = convertToGraphical(thirdPartyRatingMo, graphicalThirdPartyRatingId);
            graphicalThirdPartyRatingMos.add(graphicalThirdParty);
            graphicalThirdPartyRatingId++;
        }

        // Graphical rows already in moSet are appended after the converted ones and keep their own
        // ids.
        graphicalThirdPartyRatingMos.addAll(moSet.getAll(GraphicalThirdPartyRatingType.INSTANCE));

        return graphicalThirdPartyRatingMos;
    }

    /**
     * Post-increment: returns the current counter and then advances it, so with the counter at 4
     * this call yields 4 and the next call yields 5.
     */
    int getIncrementedGraphicalThirdPartyRatingId() {
        return graphicalThirdPartyRatingId++;
    }

    /**
     * Copies third party, type, value and both dates field by field; the id is the panel-local
     * one, not a value taken from the record.
     */
    private ManagedObject convertToGraphical(ManagedObject thirdPartyTypogenMo, Integer id) {
        return ManagedObjectBuilder.init(GraphicalThirdPartyRatingType.INSTANCE)
                .set(GraphicalThirdPartyRatingType.ID, id)
                .set(GraphicalThirdPartyRatingType.THIRD_PARTY_ID, thirdPartyTypogenMo.get(ThirdPartyTypogenType.THIRD_PARTY_ID))
                .set(GraphicalThirdPartyRatingType.TYPOGEN_TYPE_ID, thirdPartyTypogenMo.get(ThirdPartyTypogenType.TYPOGEN_TYPE_ID))
                .set(GraphicalThirdPartyRatingType.TYPOGEN_VALUE_ID, thirdPartyTypogenMo.get(ThirdPartyTypogenType.TYPOGEN_VALUE_ID))
                .set(GraphicalThirdPartyRatingType.BEGIN_DATE, thirdPartyTypogenMo.get(ThirdPartyTypogenType.BEGIN_DATE))
                .set(GraphicalThirdPartyRatingType.END_DATE, thirdPartyTypogenMo.get(ThirdPartyTypogenType.END_DATE))
                .getMo();
    }

    /**
     * @return la clé de la notation ThirdPartyTypogen construite à partir des valeurs initiales
     * de la MO graphique, ou null si elle n'a pas de date d'effet initiale
     */
    private Key getInitalThirdPartyRatingKey(Key key) {
        // Uses initial values, not current ones, so that the key still points at the record the
        // row was loaded from after the user has edited its begin date or another key field.
        Date beginDate = moSet.getInitialValue(key, GraphicalThirdPartyRatingType.BEGIN_DATE);
        Integer thirdPartyId = moSet.getInitialValue(key, GraphicalThirdPartyRatingType.THIRD_PARTY_ID);
        Integer typogenTypeId = moSet.getInitialValue(key, GraphicalThirdPartyRatingType.TYPOGEN_TYPE_ID);

        if (beginDate == null) {
            return null;
        }

        return KeyBuilder.init(ThirdPartyTypogenType.INSTANCE)
                .set(ThirdPartyTypogenType.THIRD_PARTY_ID, thirdPartyId)
                .set(ThirdPartyTypogenType.TYPOGEN_TYPE_ID, typogenTypeId)
                .set(ThirdPartyTypogenType.BEGIN_DATE, beginDate)
                .getKey();
    }

    /**
     * Same key layout as getInitalThirdPartyRatingKey, but built from the row's current values,
     * giving the key of the record to create.
     */
    private Key getKeyFromGraphicalThirdPartyRating(ManagedObject graphicalThirdPartyMo) {
        return KeyBuilder.init(ThirdPartyTypogenType.INSTANCE)
                .set(ThirdPartyTypogenType.THIRD_PARTY_ID, graphicalThirdPartyMo.get(GraphicalThirdPartyRatingType.THIRD_PARTY_ID))
                .set(ThirdPartyTypogenType.TYPOGEN_TYPE_ID, graphicalThirdPartyMo.get(GraphicalThirdPartyRatingType.TYPOGEN_TYPE_ID))
                .set(ThirdPartyTypogenType.BEGIN_DATE, graphicalThirdPartyMo.get(GraphicalThirdPartyRatingType.BEGIN_DATE))
                .getKey();
    }

    private JPanel createFilterPanel() {
        // Offers only types that are third-party ratings, the same class and entity type pair that
        // createGraphicalThirdPartyRatings filters on.
        MoFilter ratingAgenciesFilter = new AndFilter(
                new MoFieldFilter(TTypogenTypeType.TYPOGEN_CLASS_ID, TTypogenClassType.MO_THIRD_PARTY_RATING.getId()),
                new MoFieldFilter(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.THIRD_PARTY));

        // The combo is built on selectionHandler, and items are ordered by the type's ORDER field;
        // filterRatingsByAgency and refreshThirdPartyTable read the last selected type from that
        // same handler.
        ratingAgenciesComboBox = JMoFilterableComboBuilder.initWith(TTypogenTypeType.ID, moSet, selectionHandler, moAccess.getDescriptionHandler())
                .withMoFilter(ratingAgenciesFilter)
                .withMoComparableProvider(new MoComparableProviderImpl(TTypogenTypeType.ORDER))
                .getCombo();

        ratingAgenciesComboBox.setName("ratingAgencyComboBox");
        ratingAgenciesComboBox.selectFirstItem();
        // Disabled until a third party is selected; the third-party listener in addListeners
        // enables it for a non-null selection and disables it again for null.
        ratingAgenciesComboBox.setEnabled(false);

        return GUIGridPanelBuilder.init()
                .add(ATRResource.getString("rating.agency"), ratingAgenciesComboBox)
                .getFilledPanel();
    }

    /**
     * Third party, type and begin date are set through the key passed to create; only the value
     * and the end date remain to be set by update afterwards.
     */
    private void createNewThirdPartyRating(ManagedObject graphicalThirdPartyRatingMo) {
        Key newThirdPartyRatingKey = getKeyFromGraphicalThirdPartyRating(graphicalThirdPartyRatingMo);
        moSet.create(newThirdPartyRatingKey);
        moSet.update(newThirdPartyRatingKey, ThirdPartyTypogenType.TYPOGEN_VALUE_ID, graphicalThirdPartyRatingMo.get(GraphicalThirdPartyRatingType.TYPOGEN_VALUE_ID));
        moSet.update(newThirdPartyRatingKey, ThirdPartyTypogenType.END_DATE, graphicalThirdPartyRatingMo.get(GraphicalThirdPartyRatingType.END_DATE));
    }

    /**
     * Permet de filtrer les notations à afficher selon le tiers sélectionné et/ou
     * l'agence de notation si une a été sélectionnée.
     *
     * @return les notations à afficher.
     */
    @NotNull
    private MoFilter filterRatingsByAgency() {
        // The lambda reads the selection each time it is evaluated, so a table refresh after a
        // selection change is enough to re-filter the rows.
        return mo -> {
            ManagedObject lastThirdPartySelected = selectionHandler.getLastSelectedMo(ThirdPartyType.INSTANCE);
            ManagedObject lastRatingAgencySelected = selectionHandler.getLastSelectedMo(TTypogenTypeType.INSTANCE);

            // With no third party or no agency selected, every row is hidden.
            if (lastThirdPartySelected == null || lastRatingAgencySelected == null) {
                return false;
            }

            boolean isSameThirdParty = lastThirdPartySelected.get(ThirdPartyType.ID).equals(mo.get(GraphicalThirdPartyRatingType.THIRD_PARTY_ID));
            boolean isSameAgency = lastRatingAgencySelected.get(TTypogenTypeType.ID).equals(mo.get(GraphicalThirdPartyRatingType.TYPOGEN_TYPE_ID));

            // The all-ratings entry widens the match to every agency of the selected third party.
            // Example: third party 7 with ALL_RATINGS shows all of its rows; with a specific
            // agency, only rows whose TYPOGEN_TYPE_ID equals that agency's id are shown.
            if (TTypogenTypeType.ALL_RATINGS.equals(lastRatingAgencySelected) && isSameThirdParty) {
                return true;
            }

            return isSameThirdParty && isSameAgency;
        };
    }

    private void addListeners() {
        selectionHandler.addListener(TTypogenTypeType.INSTANCE, new TypogenTypeListener());

        // Selecting or clearing the third party toggles the agency combo and re-filters the table.
        selectionHandler.addListener(ThirdPartyType.INSTANCE, (MoSingleSelectionListener) mo -> {
            ratingAgenciesComboBox.setEnabled(mo != null);
            refreshThirdPartyPanel();
        });
        selectionHandler.addListener(GraphicalThirdPartyRatingType.INSTANCE, (MoSingleSelectionListener) moSelected -> {
            thirdPartyRatingsPanelToolbar.refreshAddButton();
            thirdPartyRatingsPanelToolbar.refreshDeleteButton();
        });

        // The update and deletion listeners keep end dates chained and stored records in step; the
        // post-deletion one refreshes the toolbar after a removal.
        moSet.addUpdateChangeListener(GraphicalThirdPartyRatingType.INSTANCE, new UpdateRatingListener());
        moSet.addDeletionChangeListener(GraphicalThirdPartyRatingType.INSTANCE, new DeleteRatingListener());
        moSet.addPostDeletionChangeListener(GraphicalThirdPartyRatingType.INSTANCE, new PostDeletionListener());
    }

    private class TypogenTypeListener implements MoSingleSelectionListener {
        @Override
        public void moSelected(ManagedObject moSelected) {
            // The all-ratings entry has no values of its own, so the editor's value list is left
            // as it was; the refresh that follows also disables editing.
            if (moSelected != null && moSelected.equals(TTypogenTypeType.ALL_RATINGS)) {
                refreshThirdPartyPanel();
                return;
            }

            // A null selection gives an empty value list, since both filters in
            // getTypogenValueWithLgMos reject every MO when nothing is selected.
            editorProvider.refreshComboBox(getTypogenValueWithLgMos(moSelected));

            refreshThirdPartyPanel();
        }

        /**
         * Collects the language-specific value MOs first and then the plain value MOs, both
         * restricted to the selected type's id.
         */
        private MoList getTypogenValueWithLgMos(ManagedObject moSelected) {
            MoList typogenValueWithLgMos = MoList.empty();

            MoList typogenValueMos = moSet.getAll(TTypogenValueType.INSTANCE,
                    mo -> {
                        if (moSelected == null) {
                            return false;
                        }

                        return IntegerUtils.equals(moSelected.get(TTypogenTypeType.ID), mo.get(TTypogenValueType.TYPOGEN_TYPE_ID));
                    });
            MoList typogenValueLgMos = moSet.getAll(TTypogenValueLgType.INSTANCE,
                    mo -> {

                        if (moSelected == null) {
                            return false;
                        }

                        return IntegerUtils.equals(moSelected.get(TTypogenTypeType.ID), mo.get(TTypogenValueLgType.TYPOGEN_TYPE_ID));
                    }
            );

            typogenValueWithLgMos.addAll(typogenValueLgMos);
            typogenValueWithLgMos.addAll(typogenValueMos);

            return typogenValueWithLgMos;
        }
    }

    /**
     * Order: the buttons first, then the table's enabled state, then the refresh that re-applies
     * the filter to the current selection.
     */
    private void refreshThirdPartyPanel() {
        thirdPartyRatingsPanelToolbar.refreshAddButton();
        thirdPartyRatingsPanelToolbar.refreshDeleteButton();
        refreshThirdPartyTable();
        thirdPartiesTable.refresh();
    }

    /**
     * Permet d'empêcher l'édition de la table lorsque le type de notation
     * sélectionné est "Toutes les notations"
     */
    private void refreshThirdPartyTable() {
        ManagedObject typogenTypeMo = selectionHandler.getLastSelectedMo(TTypogenTypeType.INSTANCE);
        // A null selection counts the same as all-ratings here, so the table is also disabled when
        // no agency is chosen.
        boolean lastTypogenTypeIsNotAllRating = typogenTypeMo != null &&
                IntegerUtils.notEquals(TTypogenTypeType.ALL_RATINGS.getId(), typogenTypeMo.get(TTypogenTypeType.ID));

        thirdPartiesTable.setEnabled(lastTypogenTypeIsNotAllRating);
    }
}
