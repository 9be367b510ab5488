/*
 * Swing action that opens the table-model management frame for whichever model id is current when
 * it is triggered. Its label, icon and descriptions come from resource bundles, and its access is
 * set once at construction from the output-definition right of the given access. One constructor
 * takes an id provider, a change listener and the model object type. The other takes only a table
 * initializer, which getCurrentModelId falls back to when there is no provider and no listener.
 */
package com.brabetor.client.tablemodels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.TableParameterFrameType;
import com.brabetor.client.table.TableInitializer;
import com.brabetor.client.table.TechTableModelInterface;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

/**
 * Action pour ouvrir l'interface de gestion des modèles de table.
 */
public class OpenTableModelInstanceManagementAction extends MoOpenFrameAction {

	private TableModelIdProvider tableModelIdProvider;
	private TableModelChangesListener tableModelInstanceListener;
	private ObjectType tableModelType;
	private TableInitializer initializer;
	private final MoAccess moAccess;

	/**
	 * @param tableModelIdProvider le fournisseur du numéro de modèle de table
	 * @param tableModelInstanceListener listener sur le changement d'instance de modèle. Cela permet de mettre à jour le JMoTable associé
	 * @param moAccess l'accès utilisé pour déterminer les droits de l'action
	 * @param tableModelType le type d'objet des modèles de tableau
	 */
	public OpenTableModelInstanceManagementAction(final TableModelIdProvider tableModelIdProvider,
			final TableModelChangesListener tableModelInstanceListener, final MoAccess moAccess, final ObjectType tableModelType) {
		this.tableModelIdProvider = tableModelIdProvider;
		this.tableModelInstanceListener = tableModelInstanceListener;
		this.moAccess = moAccess;
		this.tableModelType = tableModelType;

		init();
	}
	
	/**
	 * Leaves the id provider, listener and object type null, so the frame is opened with a null
	 * type and listener, and the id comes from the initializer's current model.
	 */
	public OpenTableModelInstanceManagementAction(final TableInitializer initializer, final MoAccess moAccess) {
		this.moAccess = moAccess;
		this.initializer = initializer;
		init();
	}

	@Override
	public void actionPerformed() {
		// The id is looked up at each trigger rather than at construction, so a model switched in
		// the meantime is picked up.
		ManagedObject frameMo = TableParameterFrameType.frameMo(getCurrentModelId(), this.tableModelType, tableModelInstanceListener);
		FrameManager.open(frameMo);
	}

	private Integer getCurrentModelId() {
		// Precedence is provider, then listener, then initializer; the result is null when the
		// initializer has no current model.
		if (tableModelIdProvider != null) {
			return tableModelIdProvider.getModelId();
		} else {
			Integer modelId = null;
			if(tableModelInstanceListener != null) {
				modelId = tableModelInstanceListener.getCurrentModelId();
			} else {
				TechTableModelInterface model = initializer.getCurrentModel();
				if(model != null) {
					modelId = model.getModelId();
				}
			}
			return modelId;
		}
	}

	private void init() {
		putValue(NAME, ATRResource.getString("table.model.management") + "...");
		putValue(SMALL_ICON, IconsResource.getImageIcon("item.param_table"));
		putValue(LONG_DESCRIPTION, ATRResource.getString("TableParameter"));
		putValue(SHORT_DESCRIPTION, ATRResource.getString("table.model.management"));
		// Accessibility is computed here from moAccess and its locale for the output-definition
		// right and passed to changeAccess.
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.OUTPUT_DEFINITION));
	}

}
