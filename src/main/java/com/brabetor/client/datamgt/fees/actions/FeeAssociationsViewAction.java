/*
 * Opens a frame listing the fee associations of a fee or a composite. The factory methods set the
 * visible name, while the constructor picks the icon from the entity association and limits access
 * through the FEES_ASSOCIATION right. The action starts disabled, and each fee-by-share or
 * composite selection event sets it enabled when the selected record is non-null. When run, it
 * asks the provider for the fee, composite id and category, and opens the frame unless both the
 * fee and the composite id are null.
 */
package com.brabetor.client.datamgt.fees.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.fees.byshare.FeesByShareType;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.FeeAssociationsFrameType;
import com.brabetor.client.framemanager.types.FeeEntityAssociation;
import com.brabetor.client.framemanager.types.FeeEntityTypeVisitor;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import javax.swing.Action;

/**
 * Action used to view the fee associations of the selected fee or composite.
 * The associations are opened in a frame.
 */
public class FeeAssociationsViewAction extends MoOpenFrameAction {

    /**
     * Implementers override only what they supply; a provider that overrides nothing reports no
     * fee, no composite id and no category, with association COMPOSITE, so running the action then
     * does nothing.
     */
    public interface FeeAssociationProvider {
        
        default ManagedObject getSelectedFeeMo() {
            return null;
        }
        
        default FeeEntityAssociation getFeeEntityAssociation() {
            return FeeEntityAssociation.COMPOSITE;

        }
        
        default Integer getCompositeId() {
            return null;
            
        }
        
        default ManagedObject getFeeCategoryMo() {
            return null;
        }
    }
    

    private final FeeAssociationProvider provider;
    
    /**
     * Adds a visible name ending in "..."; initWithoutName leaves the name unset, so only the icon
     * and the descriptions are set.
     */
    public static FeeAssociationsViewAction initWithName(FeeAssociationProvider provider, MoSelectionHandler selectionHandler, 
            MoAccess moAccess, FeeEntityAssociation feeEntityAssociation) {
        FeeAssociationsViewAction action = new FeeAssociationsViewAction(provider, selectionHandler, moAccess, feeEntityAssociation);
        action.putValue(Action.NAME, ATRResource.getString("fees.view.associations") + "...");
        return action;
    }
    
    public static FeeAssociationsViewAction initWithoutName(FeeAssociationProvider provider, MoSelectionHandler selectionHandler, 
            MoAccess moAccess, FeeEntityAssociation feeEntityAssociation) {
        return new FeeAssociationsViewAction(provider, selectionHandler, moAccess, feeEntityAssociation);
    }
    
    /**
     * The association is read from the provider rather than passed in, so the icon matches what
     * the provider reports when the action is created.
     */
    public static FeeAssociationsViewAction initForCompositeFeeAssociations(FeeAssociationProvider compositeFeeAssocProvider, 
            MoSelectionHandler selectionHandler, MoAccess moAccess) {
        FeeAssociationsViewAction action = new FeeAssociationsViewAction(compositeFeeAssocProvider, selectionHandler, moAccess, 
                compositeFeeAssocProvider.getFeeEntityAssociation());
        action.putValue(Action.NAME, ATRResource.getString("fees.composite.dashboard.associations") + "...");
        return action;
    }
    
    private FeeAssociationsViewAction(FeeAssociationProvider provider, MoSelectionHandler selectionHandler, 
            MoAccess moAccess, FeeEntityAssociation feeEntityAssociation) {
        this.provider = provider;
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("fees.view.associations"));
        putValue(Action.LONG_DESCRIPTION, ATRResource.getString("fees.view.associations"));
        // The visitor sets exactly one icon for the given association: portfolio, composite or
        // share.
        FeeEntityAssociation.visit(feeEntityAssociation, new FeeEntityTypeVisitor() {
            
            public void visitPortfolio() {
                FeeAssociationsViewAction.this.putValue(Action.SMALL_ICON, IconRepository.FEE_ASSOC_PORTF_ICON);
            }
            
            public void visitComposite() {
                FeeAssociationsViewAction.this.putValue(Action.SMALL_ICON, IconRepository.FEE_ASSOC_COMPOSITE_ICON);
            }
            
            public void visitShare() {
                FeeAssociationsViewAction.this.putValue(Action.SMALL_ICON, IconRepository.FEE_ASSOC_SHARE_ICON);
            }
        });
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale())
                .accessible(TechUnitRightType.FEES_ASSOCIATION));
        
        // Stays disabled until a selection event arrives.
        setEnabled(false);
        // Both listeners write the same enabled flag, so the latest event from either type
        // decides. For example, clearing the share selection disables the action even while a
        // composite is still selected.
        selectionHandler.addListener(FeesByShareType.INSTANCE, (MoSingleSelectionListener) feeByShareMo -> {
            setEnabled(feeByShareMo != null);
        });
        selectionHandler.addListener(GipsCompositeType.INSTANCE, (MoSingleSelectionListener) compositeMo -> {
            setEnabled(compositeMo != null);
        });
    }

    @Override
    public void actionPerformed() {
        ManagedObject feeMo = provider.getSelectedFeeMo();
        Integer compositeId = provider.getCompositeId();
        ManagedObject feeCategoryMo = provider.getFeeCategoryMo();
        // At least one of a fee or a composite id is needed to describe the frame.
        if (feeMo == null && compositeId == null) {
            return;
        }
        // When only a composite id is known, feeId stays null and is passed as null to the frame
        // descriptor.
        Integer feeId = null;
        if (feeMo != null) {
            feeId = feeMo.get(FeeType.ID);
        }
        ManagedObject frameMo = FeeAssociationsFrameType.frameMo(feeId, provider.getFeeEntityAssociation(), 
                compositeId, feeCategoryMo);
        FrameManager.open(frameMo);
    }
}
