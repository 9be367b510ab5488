/*
 * Central lookup that turns an object type into an open-frame action by way of a registered
 * provider. A single static instance owns a map from object type to provider; on class load the
 * injection initializer is handed that instance, the agent annotation and two package names, and
 * entries arrive through register. Each getOpenFrameAction overload looks up the provider, returns
 * null when none exists, otherwise lets it build the action and then attaches listeners that
 * toggle the action's enabled state and registers a change listener for the type. Listeners are
 * added per call and never removed here.
 */
package com.brabetor.client.actions;

import com.brabetor.client.injection.InjectionInitializer;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

@FrameOpeningByIntrospection
public class OpenFrameActionCreatorRepository {

	/**
	 * Declared before the static block because static initializers run in textual order; the block
	 * needs INSTANCE to be non-null.
	 */
	private static final OpenFrameActionCreatorRepository INSTANCE = new OpenFrameActionCreatorRepository();

	static {
		InjectionInitializer.initializeWithReflection(INSTANCE, OpenFrameActionAgent.class, "com.brabetor.client.actions", "com.brabetor.attrib.client.panels.portfolio.config.mo.openframeactions");
	}

	/**
	 * Keyed by link target type or plain object type; a second register for the same type replaces
	 * the first provider.
	 */
	private final Map<ObjectType, OpenFrameActionProvider> openFrameProviderByObjectType = new HashMap<ObjectType, OpenFrameActionProvider>();


	/**
	 * Calling this forces the class to load, which runs the static block and fills the map.
	 */
	public static void init() {
		//empty void method for explicit static initialization
	}

	/**
	 * The provider is chosen by the link's target type, but the listeners watch the link's owning
	 * type, because enabling depends on the selected owner. For example, selecting an owner whose
	 * link value is null disables the action; selecting one with a non-null value enables it;
	 * clearing the selection disables it.
	 */
	public static MoOpenFrameAction getOpenFrameAction(final LinkField linkField, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent, ActionPropertiesProvider propertiesProvider) {
		OpenFrameActionProvider openFrameActionProvider = INSTANCE.openFrameProviderByObjectType.get(linkField.getTargetType());
		if (openFrameActionProvider == null) {
			return null;
		}

		final MoOpenFrameAction openFrameAction = openFrameActionProvider.createOpenFrameAction(linkField, selectionHandler, moAccess, moSet, parent, propertiesProvider);
		selectionHandler.addListener(linkField.getObjectType(), new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				openFrameAction.setEnabled(mo != null && mo.get((Field) linkField) != null);
			}
		});
		moSet.addUpdateChangeListener(linkField.getObjectType(), new MoUpdateListener() {
			@Override
			public void moUpdated(ManagedObject mo, Field field, Object value) {
				// Only updates to this exact link field change the enabled state; updates to other
				// fields are ignored.
				if (((Object) linkField).equals(field)) {
					openFrameAction.setEnabled(mo != null && mo.get((Field) linkField) != null);
				}
			}
		});

		// Change listener for the target type, unfiltered.
		moAccess.registerChangesListener(new FrameActionChangesListener(linkField.getTargetType(), moSet, MoFilter.ALL));
		return openFrameAction;
	}

	public static MoOpenFrameAction getOpenFrameAction(final ObjectType objectType, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent, ActionPropertiesProvider actionPropertiesProvider) {
		OpenFrameActionProvider openFrameActionProvider = INSTANCE.openFrameProviderByObjectType.get(objectType);
		if (openFrameActionProvider == null) {
			return null;
		}

		final MoOpenFrameAction openFrameAction = openFrameActionProvider.createOpenFrameAction(objectType, selectionHandler, moAccess, moSet, parent, actionPropertiesProvider);
		selectionHandler.addListener(objectType, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				// Enabled whenever any object of this type is selected, disabled when the
				// selection is cleared.
				openFrameAction.setEnabled(mo != null);
			}
		});
		moAccess.registerChangesListener(new FrameActionChangesListener(objectType, moSet, MoFilter.ALL));
		return openFrameAction;
	}

	/**
	 * The provider and listeners are keyed by the entity provider's object type.
	 */
	public static MoOpenFrameAction getOpenFrameAction(final EntityProvider entityProvider, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent, ActionPropertiesProvider actionPropertiesProvider) {
		OpenFrameActionProvider openFrameActionProvider = INSTANCE.openFrameProviderByObjectType.get(entityProvider.getObjectType());
		if (openFrameActionProvider == null) {
			return null;
		}

		final MoOpenFrameAction openFrameAction = openFrameActionProvider.createOpenFrameAction(entityProvider, selectionHandler, moAccess, moSet, parent, actionPropertiesProvider);
		selectionHandler.addListener(entityProvider.getObjectType(), new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				openFrameAction.setEnabled(mo != null);
			}
		});
		moAccess.registerChangesListener(new FrameActionChangesListener(entityProvider.getObjectType(), moSet, MoFilter.ALL));
		return openFrameAction;
	}

	/**
	 * Instance method, but it writes into the shared INSTANCE map, which the static lookups read.
	 */
	public void register(ObjectType type, OpenFrameActionProvider openFrameProvider) {
		INSTANCE.openFrameProviderByObjectType.put(type, openFrameProvider);
	}
}
