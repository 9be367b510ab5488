package com.brabetor.client.risk.ampere.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.RiskAmpereRestitutionSecuritiesFrameType;
import com.brabetor.client.framemanager.types.SecuritiesContext;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.results.RiskAmpereResultType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.util.List;

import javax.swing.Action;

/**
 * Action permettant d'afficher le résultat de la décomposition en risque pour les titres
 */
class ViewSecuritiesResultsAction extends MoOpenFrameAction {

    private final SecuritiesContext securitiesContext;

    /**
     * Ouverture de la frame Décomposition pour les titres compris dans les types d'effet calculés sur l'arbre
     *
     *
     * @param securitiesContext
     * @param selectionHandler
     * @param moSet
     * @param moAccess
     */
    ViewSecuritiesResultsAction(final SecuritiesContext securitiesContext, final MoSelectionHandler selectionHandler, final ReadOnlyMoSet moSet, final MoAccess moAccess) {
        this.securitiesContext = securitiesContext;

        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("restitution.risk.ampere.instrument"));
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("view.results.securities"));
        // name of the action is suffixed by '...' to follow GUI conventions
        putValue(Action.NAME, ATRResource.getString("view.results.securities") + "...");
        putValue(Action.LONG_DESCRIPTION, ATRResource.getString("view.results.securities"));
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.RISK_AMPERE_RESULTS));
        // Stays disabled until a risk ampere result is selected and passes isNodeSelectable.
        setEnabled(false);

        selectionHandler.addListener(RiskAmpereResultType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(final ManagedObject riskAmpereResultMo) {
                setEnabled(isNodeSelectable(riskAmpereResultMo, moSet));
            }

        });
    }


    /**
     * Only non-root results whose group has no descendants in the hierarchy can open the
     * securities results; a null selection is rejected.
     */
    static boolean isNodeSelectable(final ManagedObject riskAmpereResultMo, final ReadOnlyMoSet moSet) {
        if (riskAmpereResultMo == null || isRoot(riskAmpereResultMo))
            return false;
        final Integer udGroupId = riskAmpereResultMo.get(RiskAmpereResultType.UD_GROUP_ID);
        // Looks for hierarchy rows that have this group as ancestor; any match means the group has
        // children.
        final List<ManagedObject> riskAmpereResultMos = moSet.getAll(UdHierarchyType.INSTANCE, new MoFieldFilter(UdHierarchyType.ANCESTOR_ID, udGroupId));

        // security result mos on tree leaves don't have children result mo (udhiearchy mos)
        return riskAmpereResultMos.isEmpty();
    }


    /**
     * Ouvre la frame des résultats des titres
     */
    @Override
    public void actionPerformed() {
        // Opens the frame for the shared context given at construction, not for the selected row.
        showSecuritiesResultsFrame(securitiesContext);
    }


    /* Ouverture de la frame des résultats des titres */
    static void showSecuritiesResultsFrame(final SecuritiesContext securitiesContext) {
        FrameManager.open(RiskAmpereRestitutionSecuritiesFrameType.frameMo(securitiesContext));
    }


    /**
     * A result with no effect type id is treated as the tree root.
     */
    private static boolean isRoot(final ManagedObject riskAmpereResultMo) {
        return riskAmpereResultMo.get(RiskAmpereResultType.EFFECT_TYPE_ID) == null;
    }

}
