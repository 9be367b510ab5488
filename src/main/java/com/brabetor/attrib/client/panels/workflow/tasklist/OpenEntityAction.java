/*
 * An action that opens the entity referenced by a selected table row in its own window.
 * updateState records the row and its entity type id, pushes the id into the shared
 * EntityAccessProvider, and then sets the enabled state, icon and label. actionPerformed later
 * dispatches on the stored id to one of four frame openers, each resolving the entity through
 * entityIdField in the MoSet. Enabling is always gated by the provider's access check, and
 * unmanaged type ids are reported through UpdateStateCallback.
 */
package com.brabetor.attrib.client.panels.workflow.tasklist;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.index.ViewIndexByIntrospection;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.BenchmarkFrameType;
import com.brabetor.client.framemanager.types.FirmFrameType;
import com.brabetor.client.framemanager.types.PortfolioFrameEditionType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.awt.Component;

import javax.swing.ImageIcon;

public class OpenEntityAction extends CustomAbstractAction {

    private final EntityAccessProvider entityAccessProvider;
    private final UpdateStateCallback updateStateCallback;
    private final Component parent;
    private final MoAccess moAccess;
    private final MoSet moSet;
    private final IntegerField entityIdField;
    private final MoDescriptionHandler descriptionHandler;
    private ManagedObject selectedMo;
    private Integer entityTypeId;

    public OpenEntityAction(EntityAccessProvider entityAccessProvider, MoAccess moAccess, MoSet moSet, IntegerField entityIdField, Component parent, final UpdateStateCallback updateStateCallback) {
        super();
        this.entityAccessProvider = entityAccessProvider;
        this.moAccess = moAccess;
        this.moSet = moSet;
        this.parent = parent;
        this.updateStateCallback = updateStateCallback;
        descriptionHandler = moAccess.getDescriptionHandler();
        this.entityIdField = entityIdField;
        // Starts disabled, with the empty icon and the generic "view" label, until a row is
        // supplied.
        clear();
    }

    private void clear() {
        setEnabled(false);
        this.putValue(SMALL_ICON, IconRepository.EMPTY_ICON);
        this.putValue(SHORT_DESCRIPTION, ATRResource.getString("view.button") + "...");
        this.putValue(NAME, ATRResource.getString("view.button") + "...");
    }

    /**
     * Does nothing until updateState has stored both a row and a type id; an id other than 1, 2, 4
     * or 58 passes the guard but matches no branch, so only the busy cursor toggles.
     */
    public void actionPerformed() {
        if (selectedMo == null || entityTypeId == null) {
            return;
        }
        GUIUtils.busyOn(parent);
        // busyOff runs in finally, so the parent leaves the busy state even if opening a frame
        // throws.
        try {
            if (entityTypeId.equals(1)) {
                showPortfolioFrame();
            } else if (entityTypeId.equals(2)) {
                showBenchmarkFrame();
            } else if (entityTypeId.equals(4)) {
                showIndexFrame();
            } else if (entityTypeId.equals(58)) {
                showFirmFrame();
            }
        } finally {
            GUIUtils.busyOff(parent);
        }
    }

    /**
     * Every enable request, including the one from clear(), is ANDed with the provider's access
     * check, so setEnabled(true) cannot enable the action without the right for the current type
     * id.
     */
    public void setEnabled(boolean newValue) {
        super.setEnabled(newValue && entityAccessProvider.isAllowed());
    }

    private void showIndexFrame() {
        ManagedObject indexMo = MoLinkUtils.findTargetMo(selectedMo, entityIdField, CompositeIndexType.INSTANCE, moSet);
        ViewIndexByIntrospection.showByIntrospection(indexMo, parent, moAccess);
    }

    private void showBenchmarkFrame() {
        ManagedObject benchMo = MoLinkUtils.findTargetMo(selectedMo, entityIdField, BenchmarkType.INSTANCE, moSet);
        // Only the benchmark opener checks for a missing entity; a null lookup there simply opens
        // nothing.
        if (benchMo != null) {
            ManagedObject frameMo = BenchmarkFrameType.frameMo(benchMo.get(BenchmarkType.BENCH_ID));
            FrameManager.open(frameMo);
        }
    }

    private void showPortfolioFrame() {
        ManagedObject ptfMo = MoLinkUtils.findTargetMo(selectedMo, entityIdField, PortfolioType.INSTANCE, moSet);
        ManagedObject frameMo = PortfolioFrameEditionType.frameMo(ptfMo.get(PortfolioType.ID), ptfMo.get(PortfolioType.PORTFOLIO_TYPE));
        FrameManager.open(frameMo);
    }

    private void showFirmFrame() {

        ManagedObject firmMo = MoLinkUtils.findTargetMo(selectedMo, entityIdField, GipsFirmType.INSTANCE, moSet);
        ManagedObject frameMo = FirmFrameType.frameMo(firmMo.get(GipsFirmType.ID));
        FrameManager.open(frameMo);
    }

    public interface UpdateStateCallback {
        void entityTypeNotManaged();
    }

    /**
     * The provider is updated before any setEnabled call because setEnabled reads its state;
     * reversing the order would check the previous row's right.
     */
    public void updateState(final ManagedObject mo, final Integer entityTypeId) {
        selectedMo = mo;
        this.entityTypeId = entityTypeId;
        entityAccessProvider.updateState(entityTypeId);
        if (selectedMo == null) {
            setEnabled(false);
        } else if (entityTypeId != null && (entityTypeId.equals(1) || entityTypeId.equals(2) || entityTypeId.equals(4) || entityTypeId
                .equals(58))) {
            setEnabled(true);
            ObjectType entityObjectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
            ManagedObject entityMo = MoLinkUtils.findTargetMo(selectedMo, entityIdField, entityObjectType, moSet);
            if (entityMo == null) {
                setEnabled(false);
            }
            ImageIcon icon = IconRepository.findIcon(entityTypeId, selectedMo.get(entityIdField), moSet);
            String entityName = descriptionHandler.getStringifier(entityObjectType).toString(entityMo, moSet);
            String name = ATRResource.getString("view.button") + " '" + entityName + "'...";
            putValue(SMALL_ICON, icon);
            putValue(SHORT_DESCRIPTION, name);
            putValue(NAME, name);
        } else {
            // Unmanaged ids reset the action to the generic label and notify the callback, whereas
            // a null row only disables it and keeps the previous icon and label.
            clear();
            updateStateCallback.entityTypeNotManaged();
        }
    }
}
