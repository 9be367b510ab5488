package com.brabetor.client.composites.gips.results.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

/**
 * Action to show portfolio results for a given portfolio.
 */
public class ShowPortfolioResultsMoAction extends CustomAbstractAction {
    private final ObjectType objectType;
    private final MoSelectionHandler selectionHandler;
    private final Functor functor;
    private final MoAccess moAccess;

    /**
     * @param objectType
     *            portfolio type
     * @param selectionHandler
     *            mo selection handler
     * @param functor
     *            the callback triggered when the action is performed
     * @param moAccess
     *            access to database
     */
    public ShowPortfolioResultsMoAction(ObjectType objectType, MoSelectionHandler selectionHandler, Functor functor,
            MoAccess moAccess) {
        super(ActionInfoBuilder.init().withLabel(ATRResource.getString("gips.view.portfolios"))
                .withIcon(IconsResource.getImageIcon("enforced")).get());

        this.objectType = objectType;
        this.selectionHandler = selectionHandler;
        this.functor = functor;
        this.moAccess = moAccess;

        // The listener asks to enable only when a portfolio is selected; setEnabled below
        // also applies the rights check.
        selectionHandler.addListener(objectType, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject newMo) {
                setEnabled(newMo != null);
            }
        });
        // Starts disabled until a portfolio is selected.
        setEnabled(false);
    }

    /**
     * Call back triggered when the action is performed
     */
    public interface Functor {
        /**
         * When the action is performed, mo that fits the needs of the action is given in argument.
         * @param selectedMo
         *            Mo selected when action was performed
         */
        void run(ManagedObject selectedMo);
    }

    @Override
    public void actionPerformed() {
        ManagedObject selectedMo = selectionHandler.getLastSelectedMo(objectType);
        // Selection may have been cleared since the button was enabled, so the callback is skipped
        // on null.
        if (selectedMo != null) {
            functor.run(selectedMo);
        }
    }

    /**
     * The action is enabled only when requested and the user holds the
     * portfolio-level results right.
     */
    @Override
    public void setEnabled(boolean newValue) {
        super.setEnabled(newValue && AccessFactory.init(moAccess, moAccess.getLocale())
                .accessible(TechUnitRightType.GIPS_RESULTS_AT_PTF_LEVEL).isAllowed());
    }
}
