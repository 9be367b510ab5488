/*
 * Opens the characteristics frame for a firm record supplied by an EntityProvider, gated by the
 * GIPS_FIRM_DASHBOARD unit right. The static factory returns an OpenFrameActionProvider whose
 * three overloads differ only in how the provider is built: from a link field, from an object
 * type, or passed in directly. At click time the firm is read from the provider, its ID is turned
 * into a frame record, and the frame manager opens it. isEnabled also reads the provider on each
 * call, so enablement follows the current entity rather than a stored value.
 */
package com.brabetor.client.actions.firm;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.EntityProvider;
import com.brabetor.client.actions.LinkFieldEntityProvider;
import com.brabetor.client.actions.ObjectTypeEntityProvider;
import com.brabetor.client.actions.OpenFrameActionProvider;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.FirmFrameType;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.JComponent;

public class GipsFirmCharacOpenFrameAction extends MoOpenFrameAction {

	/**
	 * Queried on each isEnabled and actionPerformed call rather than cached in this class.
	 */
	private final EntityProvider entityProvider;


	/**
	 * Construit une action d'ouverture des caractéristiques de la firme fournie par entityProvider.
	 * 
	 * @param moAccess moAccess pour le rendu, le multi-lingue et les droits
	 * @param entityProvider le fournisseur de la firme
	 */
	private GipsFirmCharacOpenFrameAction(MoAccess moAccess, final EntityProvider entityProvider) {
		this.entityProvider = entityProvider;
		this.putValue(SMALL_ICON, IconsResource.getImageIcon("gipsFirm"));
		this.putValue(LONG_DESCRIPTION, ATRResource.getString("gips.firm.charac") + "...");
		this.putValue(SHORT_DESCRIPTION, ATRResource.getString("gips.firm.charac") + "...");
		// Name and both descriptions share the same resource text with an ellipsis appended.
		this.putValue(NAME, ATRResource.getString("gips.firm.charac") + "...");
		// The access result for the GIPS_FIRM_DASHBOARD right is handed to the base class, whose
		// isEnabled is consulted after the all-firms check below.
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).<TechUnitRightType> accessible(TechUnitRightType.GIPS_FIRM_DASHBOARD));
	}

	public static OpenFrameActionProvider getOpenFrameProvider() {

		return new OpenFrameActionProvider() {

			@Override
			public MoOpenFrameAction createOpenFrameAction(LinkField linkField, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent,
					ActionPropertiesProvider propertiesProvider) {
				// The firm is reached through the given link field, using the selection handler
				// and the moSet.
				LinkFieldEntityProvider linkFieldEntityProvider = new LinkFieldEntityProvider(selectionHandler, linkField, moSet);
				return new GipsFirmCharacOpenFrameAction(moAccess, linkFieldEntityProvider);
			}

			@Override
			public MoOpenFrameAction createOpenFrameAction(ObjectType objectType, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent,
					ActionPropertiesProvider actionPropertiesProvider) {
				// No link field here: the provider is built from the selection handler and the
				// object type alone.
				ObjectTypeEntityProvider objectTypeEntityProvider = new ObjectTypeEntityProvider(selectionHandler, objectType);
				return new GipsFirmCharacOpenFrameAction(moAccess, objectTypeEntityProvider);
			}

			@Override
			public MoOpenFrameAction createOpenFrameAction(EntityProvider entityProvider, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent,
					ActionPropertiesProvider propertiesProvider) {
				// The caller's provider is used as is.
				return new GipsFirmCharacOpenFrameAction(moAccess, entityProvider);
			}
		};
	}

	@Override
	public void actionPerformed() {
		ManagedObject firmMo = this.entityProvider.getEntityMo();

		// With no firm available the click does nothing.
		if (firmMo == null) {
			return;
		}

		// Only the firm's ID is passed on, e.g. a firm with ID 42 yields the characteristics frame
		// record for 42.
		ManagedObject frameMo = FirmFrameType.frameMo(firmMo.get(GipsFirmType.ID));
		FrameManager.open(frameMo);
	}

	@Override
	public boolean isEnabled() {
		ManagedObject firmMo = this.entityProvider.getEntityMo();
		// A firm whose ID equals GipsFirmType.ALL_FIRMS disables the action regardless of rights;
		// a null firm falls through to the base-class result, so an empty entity alone does not
		// disable it here.
		if (firmMo != null && IntegerUtils.equals(GipsFirmType.ALL_FIRMS, firmMo.get(GipsFirmType.ID))) {
			return false;
		}

		return super.isEnabled();
	}

}
