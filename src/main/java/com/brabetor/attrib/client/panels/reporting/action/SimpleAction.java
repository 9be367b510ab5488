package com.brabetor.attrib.client.panels.reporting.action;

import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;

/**
 * Allows to fix by simply opening the fixed MO.
 * 
 */
public class SimpleAction implements FixAction {

    protected final MoAccess moAccess;
    private final FrameMoProvider frameMoProvider;

    /**
     * Constructs a new simple action.
     * 
     * @param frameMoProvider
     *            A FrameMoProvider, that allows to get the Frame Mo to fix.
     * @param moAccess
     *            A MoAccess
     */
    public SimpleAction(FrameMoProvider frameMoProvider, MoAccess moAccess) {
	this.frameMoProvider = frameMoProvider;
	this.moAccess = moAccess;
    }

    /**
     * @see com.brabetor.attrib.client.panels.reporting.action.FixAction#fix
     * (com.brabetor.core.metamodel.ObjectType, java.lang.Integer, boolean)
     */
    @Override
    public void fix(ObjectType objectType, Integer id, boolean book) {
	// The book flag is ignored; books and other objects open the same way.
	fix(objectType, id);
    }

    /**
     * @see com.brabetor.attrib.client.panels.reporting.action.FixAction#fix
     * (com.brabetor.core.metamodel.ObjectType, java.lang.Integer)
     */
    @Override
    public void fix(ObjectType objectType, Integer id) {
	// The provider maps the type and id to the mo whose frame is opened.
	ManagedObject frameMo = frameMoProvider.get(objectType, id);
	FrameManager.open(frameMo);
    }

    /**
     * @see com.brabetor.attrib.client.panels.reporting.action.FixAction#isAccessible
     * (boolean)
     */
    @Override
    public boolean isAccessible(boolean isBook) {
	// The flag is ignored; access depends only on the provider's rights mo.
	return moAccess.isAccessible(frameMoProvider.getUnitRightMo());
    }

}
