/*
 * Opens the configuration-assignment frame for the portfolio and configuration that are both
 * currently selected. On click it reads the last selected portfolio and configuration, queries the
 * link records matching both ids, sorts them by begin date descending and opens the frame for the
 * first, which is the most recent assignment. It returns silently when either selection is missing
 * or no link matches. Access is fixed once at construction from the portfolio-config unit right.
 */
package com.brabetor.client.actions.portfolio;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ConfigurationAssignementFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.SortingType;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.resources.IconsResource;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

/**
 * Ouvre l'iframe d'edition de la version de la config sélectionnée
 */
public class OpenPortfConfigReleaseFrameAction extends MoOpenFrameAction {

    /**
     * Kept so the link query can run at click time with the current user's access.
     */
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;

    public OpenPortfConfigReleaseFrameAction(MoAccess moAccess, MoSelectionHandler selectionHandler) {
        this.moAccess = moAccess;
        this.selectionHandler = selectionHandler;
        putValue(NAME, ATRResource.getStringWithEllipse("Portfolio.Edit.Configs"));
        putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.portfConfig"));
        putValue(SMALL_ICON, IconsResource.getImageIcon("portfolio.configuration"));

        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.PORTFOLIO_CONFIG));
    }

    @Override
    public void actionPerformed() {
        // Both selections are required; a missing one ends the action without any message.
        ManagedObject ptfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        if (ptfMo == null) {
            return;
        }
        ManagedObject ptfConfigMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
        if (ptfConfigMo == null) {
            return;
        }

        // Descending order puts the latest assignment first: for two links of the same pair with
        // begin dates d1 earlier than d2, the d2 link is chosen.
        MoSorter.MoSorterWithField sorter = MoSorter.initWithField(ATTRLinkAttrPtfBenchType.BEGIN_DATE);
        sorter.withSortingType(SortingType.DESCENDING);

        // The two equalities are joined with and, so only links of this exact portfolio and
        // configuration pair come back; several rows match when the pair was assigned over several
        // periods.
        MoList linkPtfConfigMos = moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE,
            and(
                equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, ptfMo.get(PortfolioType.ID)),
                equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, ptfConfigMo.get(TPortfConfigType.ID))
            )
        ).execute().sort(sorter);

        //TODO: pour l'instant, choisir la dernière assignation
        if (linkPtfConfigMos.isEmpty()) {
            // No assignment of this configuration to this portfolio exists, so there is no frame
            // to open.
            return;
        }
        // Cannot be null here because the empty case returned above.
        ManagedObject linkPortfolioMo = linkPtfConfigMos.getFirstOrNull();

        // The portfolio id, configuration id and begin date are all read from the chosen link, so
        // together they identify that one assignment.
        ManagedObject frameMo = ConfigurationAssignementFrameType.frameMo(linkPortfolioMo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID),
            linkPortfolioMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID),
            linkPortfolioMo.get(ATTRLinkAttrPtfBenchType.BEGIN_DATE)
        );
        FrameManager.open(frameMo);
    }
}
