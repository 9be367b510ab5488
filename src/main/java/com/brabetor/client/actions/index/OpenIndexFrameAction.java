package com.brabetor.client.actions.index;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.EntityProvider;
import com.brabetor.client.actions.LinkFieldEntityProvider;
import com.brabetor.client.actions.ObjectTypeEntityProvider;
import com.brabetor.client.actions.OpenFrameActionProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import javax.swing.JComponent;

/**
 * Cette action ouvre l'écran de l'indice fourni par un {@link EntityProvider}.
 * 
 * <p>
 * Elle ouvre la même IFrame que la ViewIndexAction.
 * 
 * @see ViewIndexAction
 */
public class OpenIndexFrameAction extends ViewIndexAction {

	public static OpenFrameActionProvider getOpenFrameProvider() {

		return new OpenFrameActionProvider() {

			public MoOpenFrameAction createOpenFrameAction(LinkField linkField, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent,
					ActionPropertiesProvider propertiesProvider) {
				LinkFieldEntityProvider entityProvider = new LinkFieldEntityProvider(selectionHandler, linkField, moSet);
				return new OpenIndexFrameAction(entityProvider, parent, moAccess);
			}

			public MoOpenFrameAction createOpenFrameAction(ObjectType objectType, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent,
					ActionPropertiesProvider actionPropertiesProvider) {
				ObjectTypeEntityProvider entityProvider = new ObjectTypeEntityProvider(selectionHandler, objectType);
				return new OpenIndexFrameAction(entityProvider, parent, moAccess);
			}

			public MoOpenFrameAction createOpenFrameAction(EntityProvider entityProvider, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent,
					ActionPropertiesProvider propertiesProvider) {
				return new OpenIndexFrameAction(entityProvider, parent, moAccess);
			}
		};
	}

	/**
	 * Constructeur de cette action d'ouverture de l'ecran de l'indice.
	 * 
	 * @param entityProvider le fournisseur de l'entité indice
	 * @param parent le composant a bloquer durant le chargement
	 * @param moAccess le moAccess permettant d'acceder a la vue
	 */
	public OpenIndexFrameAction(final EntityProvider entityProvider, final JComponent parent, final MoAccess moAccess) {
		// The functor looks up the entity on each call, so the parent's isEnabled and
		// actionPerformed always work on the current selection rather than a stored one.
		super(moAccess, parent, new Functor() {
			public ManagedObject getIndexMo() {
				return entityProvider.getEntityMo();
			}
		});

		// Replaces the name and short description set by the parent constructor, so this variant
		// shows the "view.index" label.
		putValue(NAME, ATRResource.getString("view.index"));
		putValue(SHORT_DESCRIPTION, ATRResource.getString("view.index"));
		// Starts disabled until a selection exists; the parent's isEnabled then re-evaluates
		// through the functor.
		setEnabled(false);//pas de selection
	}
}
