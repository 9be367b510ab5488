package com.brabetor.client.totalreturn.externalperf.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.listeners.MoCreationListener;
import com.brabetor.core.mo.listeners.MoDeletionListener;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.param.IndicatorFeesTypeAssocType;
import com.brabetor.metamodel.typology.TIndicatorType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Action;

/**
 * On selectionne un indicateur à qui l'on ajoute une abonnement a TotalReturn. On ne peut selectionner
 * un indicateur qui a deja une abonnement ou un indicateur qui a ete cree au cours de cette etape de ce
 * parametrage.
 */
class AddGrossReturnAction extends CustomAbstractAction {
    private final NewlyCreatedIndicatorsManager newlyCreatedIndicatorsManager;
    private final MoSet moSet;
    private final Component parent;
    private final MoSelectionHandler selectionHandler;
    private final boolean isRightReadOnly;

    /**
     * Constructeur
     * @param newlyCreatedIndicatorsManager pour eviter de prendre en compte un indicateur venant d'etre cree
     * @param moSet le moset courant
     * @param parent tpour pop-up-er une fenetre
     * @param selectionHandler pour selectionner l'indicateur qui vient d'etre cree
     * @param isRightReadOnly si les droits sont en lecture
     */
    AddGrossReturnAction(final NewlyCreatedIndicatorsManager newlyCreatedIndicatorsManager, final MoSet moSet, final Component parent, final MoSelectionHandler selectionHandler, final boolean isRightReadOnly) {
        this.newlyCreatedIndicatorsManager = newlyCreatedIndicatorsManager;
        this.moSet = moSet;
        this.parent = parent;
        this.selectionHandler = selectionHandler;
        this.isRightReadOnly = isRightReadOnly;

        // Image, description, et disable
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("filter.plus"));
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("grossReturn.addSetting"));
        putValue(Action.LONG_DESCRIPTION, ATRResource.getString("grossReturn.addSetting"));
        // Sets the initial state before any listener has fired.
        enableIfAtLeastOneIndicatorWithNoAssocs();

        // On ajoute des listener qui vont borner le nombre d'association possible
        moSet.addCreationChangeListener(IndicatorFeesTypeAssocType.INSTANCE, new MoCreationListener() {
            @Override public void moCreated(final ManagedObject mo) {
                enableIfAtLeastOneIndicatorWithNoAssocs();
            }
        });
        moSet.addPostDeletionChangeListener(IndicatorFeesTypeAssocType.INSTANCE, new MoDeletionListener() {
            @Override public void moDeleted(final Key moKey) {
                enableIfAtLeastOneIndicatorWithNoAssocs();
            }
        });
        newlyCreatedIndicatorsManager.addListener(new Listener() {
            @Override public void indicatorCreated() {
                enableIfAtLeastOneIndicatorWithNoAssocs();
            }
            @Override public void indicatorRemoved() {
                enableIfAtLeastOneIndicatorWithNoAssocs();
            }
        });
    }


    @Override public void actionPerformed() {
        // On récupère la liste des indicateurs que l'on peut choisir
        List<ManagedObject> indicatorMosWithNoAssocsAndNotNewlyCreated = getIndicatorMosWithNoAssocsAndNotNewlyCreated();
        // The list can be empty even while enabled if the listeners have not fired yet. In that
        // case nothing happens.
        if (indicatorMosWithNoAssocsAndNotNewlyCreated.isEmpty()) {
            return;
        }

        // On trie pour mettre l'indicateur avec le plus petit id en premier
        Collections.sort(indicatorMosWithNoAssocsAndNotNewlyCreated, new MoFieldComparator((Field) TIndicatorType.ID));
        ManagedObject indicatorMo = indicatorMosWithNoAssocsAndNotNewlyCreated.get(0);

        // On demande un nom au premier indicateur de la liste
        String newName = MoGuiUtils.askForANewName(parent, ATRResource.getString("grossReturn.addSetting"), ATRResource.getString("grossReturn"), moSet, TIndicatorType.INSTANCE, TIndicatorType.EXT_NAME, MoGuiUtils.UnicityFilter.NULL);
        // A cancelled or blank name aborts before the indicator is reserved, so nothing changes.
        if (StringUtils.isEmptyString(newName)) {
            return;
        }

        // Reserving comes before the rename. This keeps the same indicator from being offered
        // again, and the manager's listener recomputes the enabled state.
        newlyCreatedIndicatorsManager.createIndicator((Integer) indicatorMo.get((Field) TIndicatorType.ID));
        moSet.update(indicatorMo.getKey(), (Field) TIndicatorType.EXT_NAME, newName);
        // Selects the renamed indicator so it is the one shown for editing.
        selectionHandler.select(indicatorMo);
    }


    /**
     * Cette methode va permettre de gerer l'enable de l'action
     */
    private void enableIfAtLeastOneIndicatorWithNoAssocs() {
        // Read-only rights keep the action disabled for good, whatever the listeners report later.
        if (isRightReadOnly) {
            setEnabled(false);
        }
        else {
            // Enabled only while at least one indicator is still free to receive a setting.
            setEnabled(!getIndicatorMosWithNoAssocsAndNotNewlyCreated().isEmpty());
        }
    }


    /**
     * Cette methode calcule et donne la liste des indicateur sans associations
     */
    private List<ManagedObject> getIndicatorMosWithNoAssocsAndNotNewlyCreated() {
        List<ManagedObject> indicatorMos = moSet.getAll(TIndicatorType.INSTANCE);
        List<ManagedObject> indicatorFeesTypeAssocMos = moSet.getAll(IndicatorFeesTypeAssocType.INSTANCE);

        // Copies the referenced indicator IDs into a set, so the per-indicator lookup below does
        // not rescan the associations. Duplicate IDs collapse to one entry.
        Set<Integer> indicatorIdsWithAssocs = new HashSet<Integer>(MoUtils.getValues(indicatorFeesTypeAssocMos, (Field) IndicatorFeesTypeAssocType.INDICATOR_ID));
        // Drops, in place, every indicator whose ID appears in at least one fees-type association,
        // and every indicator already reserved in this step. An empty indicator list gives an
        // empty result.
        Iterator iterator = indicatorMos.iterator();
        while (iterator.hasNext()) {
            ManagedObject indicatorMo = (ManagedObject) iterator.next();
            if (indicatorIdsWithAssocs.contains(indicatorMo.get((Field) TIndicatorType.ID)) || newlyCreatedIndicatorsManager.isNewlyCreated(indicatorMo)) {
                iterator.remove();
            }
        }
        return indicatorMos;
    }
}
