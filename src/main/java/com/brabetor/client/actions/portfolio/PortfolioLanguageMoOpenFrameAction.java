/*
 * Swing action that opens the portfolio language frame for the portfolio behind the current
 * selection. An EntityProvider supplies the selected row, whose PORTF_ID is used to find the
 * matching portfolio in the MoSet. That portfolio then supplies both the ID and the composite flag
 * the frame needs. getOpenFrameProvider lets the generic open-frame code build the action from a
 * link field, an object type or a ready entity provider, and access is tied to the portfolio
 * language right.
 */
package com.brabetor.client.actions.portfolio;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.EntityProvider;
import com.brabetor.client.actions.LinkFieldEntityProvider;
import com.brabetor.client.actions.ObjectTypeEntityProvider;
import com.brabetor.client.actions.OpenFrameActionProvider;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.PortfolioLanguageFrameType;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.resources.IconsResource;

import javax.swing.JComponent;

/**
 * Open the portfolio language frame
 * 
 */
public class PortfolioLanguageMoOpenFrameAction extends MoOpenFrameAction {

	/**
	 * Source of the selected portfolio language row, read anew on each actionPerformed.
	 */
	private final EntityProvider entityProvider;
	/**
	 * Set in which actionPerformed looks up the portfolio by the ID taken from the selected row.
	 */
	private final ReadOnlyMoSet moSet;

	/**
	 * @return the provider of the action
	 */
	public static OpenFrameActionProvider getOpenFrameProvider() {
		// The overloads differ only in the EntityProvider they pass: one built from the link field
		// and MoSet, one built from the object type, or the given one as is; the MoSet goes in as
		// the ReadOnlyMoSet the constructor takes.
		return new OpenFrameActionProvider() {
			@Override
			public MoOpenFrameAction createOpenFrameAction(LinkField linkField, MoSelectionHandler selectionHandler,
					MoAccess moAccess, MoSet moSet, JComponent parent, ActionPropertiesProvider propertiesProvider) {
				final LinkFieldEntityProvider entityProvider = new LinkFieldEntityProvider(selectionHandler, linkField, moSet);
				return new PortfolioLanguageMoOpenFrameAction(moAccess, entityProvider, moSet);
			}

			@Override
			public MoOpenFrameAction createOpenFrameAction(ObjectType objectType, MoSelectionHandler selectionHandler,
					MoAccess moAccess, MoSet moSet, JComponent parent, ActionPropertiesProvider actionPropertiesProvider) {
				final ObjectTypeEntityProvider entityProvider = new ObjectTypeEntityProvider(selectionHandler, objectType);
				return new PortfolioLanguageMoOpenFrameAction(moAccess, entityProvider, moSet);
			}

			@Override
			public MoOpenFrameAction createOpenFrameAction(EntityProvider entityProvider,
					MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent,
					ActionPropertiesProvider propertiesProvider) {
				return new PortfolioLanguageMoOpenFrameAction(moAccess, entityProvider, moSet);
			}
		};
	}

	/**
	 * @param moAccess
	 * @param entityProvider
	 * @param moSet
	 *        the concerned MoSet
	 */
	public PortfolioLanguageMoOpenFrameAction(MoAccess moAccess, EntityProvider entityProvider, ReadOnlyMoSet moSet) {
		super();
		this.entityProvider = entityProvider;
		this.moSet = moSet;

		putValue(LONG_DESCRIPTION, ATRResource.getString("portf.language") + "...");
		putValue(SMALL_ICON, IconsResource.getImageIcon("language"));
		putValue(SHORT_DESCRIPTION, ATRResource.getString("portf.language") + "...");

		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.PORTFOLIO_LANG));
	}

	@Override
	public void actionPerformed() {
		ManagedObject ptfLgMo = entityProvider.getEntityMo();
		// With no selected row the ID stays null, and that null ID is still used for the lookup
		// below.
		Integer portfId = null;
		if (ptfLgMo != null) {
			portfId = ptfLgMo.get(PortfolioLanguageType.PORTF_ID);
		}
		// The key is the portfolio type plus the ID, so the frame is driven by the portfolio MO
		// found in moSet, not by the language row itself.
		final ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
		showPortfolioLanguageFrame(portfMo);
	}

	/**
	 * Opens the portfolio language frame for the given portfolio
	 * 
	 * @param portfMo
	 */
	public void showPortfolioLanguageFrame(ManagedObject portfMo) {
		// A null portfolio gives a null ID here, and portfMo, possibly null, is still passed to
		// isGipsComposite for the composite flag.
		final Integer portfId = portfMo == null ? null : portfMo.get(PortfolioType.ID);
		final ManagedObject frameMo = PortfolioLanguageFrameType.frameMo(TPortfolioTypeType.isGipsComposite(portfMo),
				portfId);

		FrameManager.open(frameMo);
	}
}
