/*
 * Fluent builder that creates an action opening the typology frame for a typology referenced from
 * the currently selected object. The caller sets a source field, either a LinkField or an
 * IntegerField, and the IntegerField read from the typology (targetedField). get then wires a
 * ViewTypoAction over a MoSet and selection handler. With activateEnableStatusAutoUpdate, get also
 * registers listeners so the action is enabled only while the selected object's source field holds
 * a value. getButton wraps the same kind of action in a JMoFrameButton bound to the source field's
 * object type.
 */
package com.brabetor.client.actions.typologies;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.TypologyFrameType;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

public class OpenTypologyActionBuilder {

	/**
	 * The two source slots are filled by the overloaded sourceField methods, and each call
	 * overwrites only its own slot.
	 */
	private LinkField sourceIdLinkField;
	private IntegerField sourceIdIntegerField;
	private IntegerField targetIdField;
	/**
	 * Both flags default to false, giving no automatic enabling and an action without a NAME.
	 */
	private boolean isEnableStatusAutoUpdate = false;
	private boolean withName = false;
	
	private OpenTypologyActionBuilder() {
	}
	
	public static OpenTypologyActionBuilder init() {
		return new OpenTypologyActionBuilder();
	}
	
	public OpenTypologyActionBuilder targetedField(IntegerField targetField) {
		targetIdField = targetField;
		return this;
	}
	
	public OpenTypologyActionBuilder sourceField(LinkField linkKeyField) {
		sourceIdLinkField = linkKeyField;
		return this;
	}
	
	public OpenTypologyActionBuilder sourceField(IntegerField field) {
		sourceIdIntegerField = field;
		return this;
	}
	
	public OpenTypologyActionBuilder activateEnableStatusAutoUpdate() {
		isEnableStatusAutoUpdate = true;
		return this;
	}	
	
	public OpenTypologyActionBuilder withName() {
		withName = true;
		return this;
	}
	
	/**
	 * Each call creates a new action and, with auto-update on, a new pair of listeners, so two
	 * calls register two sets of listeners for two separate actions.
	 */
	public MoOpenFrameAction get(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler) {
		ViewTypoAction viewTypoAction = new ViewTypoAction(sourceIdLinkField, sourceIdIntegerField, targetIdField, withName, moSet, moAccess,
				selectionHandler);
		if(isEnableStatusAutoUpdate) {
			// A source field must have been set; with neither set, getSourceField returns null and
			// getObjectType throws a NullPointerException.
			final Field sourceField = getSourceField();
			moSet.addUpdateChangeListener(sourceField.getObjectType(), (mo, field, value) -> {
				// Only changes to the source field itself matter; for example, setting the
				// selected row's value from 7 to null disables the action.
				if(!field.equals(sourceField)) return;
				// Updates to objects other than the selected one are ignored as well.
				if(!mo.equals(selectionHandler.getLastSelectedMo(sourceField.getObjectType()))) return;
				viewTypoAction.setEnabled(value != null);
			});
			
			selectionHandler.addListener(sourceField.getObjectType(), new MoSelectionListener() {

				@Override
				public void moSelected(ManagedObject mo) {
					// A selection event carrying null disables the action outright.
					if(mo == null) {
						viewTypoAction.setEnabled(false);
						return;
					}
					// Otherwise the action is enabled exactly when the newly selected object has a
					// value in the source field.
					viewTypoAction.setEnabled(mo.get(sourceField) != null);
				}

				@Override
				public void mosSelected(ManagedObject[] mos) {
				}
			});
			
		}
		return viewTypoAction;
	}

	public JMoFrameButton getButton(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler) {
		final MoOpenFrameAction viewTypoAction = get(moSet, moAccess, selectionHandler);
		// Uses the source field's object type, so the same precondition applies: a source field
		// must be set.
		return new JMoFrameButton(viewTypoAction, getSourceField().getObjectType(), selectionHandler);
	}
	
	public JMoFrameButton getButton(MoPanelContext context) {
		return getButton(context.getMoSet(), context.getMoAccess(), context.getSelectionHandler());
	}

	private Field getSourceField() {
		// The link field is returned when both are set.
		return sourceIdLinkField != null ? sourceIdLinkField : sourceIdIntegerField;
	}

	private static class ViewTypoAction extends MoOpenFrameAction {

		private final MoSet moSet;
		private final MoSelectionHandler selectionHandler;
		private final LinkField sourceIdLinkField;
		private final IntegerField sourceIdIntegerField;
		private final IntegerField targetTypoIdField;

		private ViewTypoAction(LinkField sourceIdLinkField, IntegerField sourceIdIntegerField, IntegerField targetTypoIdField,
				boolean withName, MoSet moSet, MoAccess moAccess,
				MoSelectionHandler selectionHandler) {
			this.moSet = moSet;
			this.selectionHandler = selectionHandler;
			this.sourceIdLinkField = sourceIdLinkField;
			this.sourceIdIntegerField = sourceIdIntegerField;
			this.targetTypoIdField = targetTypoIdField;

			// Icon, name and tooltip all come from the same resource key, and NAME is set only
			// when withName was requested.
			putValue(Action.SMALL_ICON, IconsResource.getImageIcon("DA01"));

			if(withName) {
				putValue(Action.NAME, ATRResource.getString("DA01"));
			}

			putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("DA01"));

			changeAccess(
					AccessFactory.init(moAccess, moAccess.getLocale())
					.accessible(TechUnitRightType.TYPOLOGIES));
		}

		@Override
		public void actionPerformed() {
			ManagedObject typoMo = findTypoMo();
			if (typoMo == null) {
				return;
			}
			showTypoFrame(typoMo);
		}

		private ManagedObject findTypoMo() {
			// The integer source is tried first: its value on the selected object becomes a single
			// key of the target field's object type, looked up in the MoSet; for example, a value
			// of 12 finds the object keyed 12.
			if (sourceIdIntegerField != null) {
				ManagedObject fieldIndicatorMo = selectionHandler.getLastSelectedMo(sourceIdIntegerField.getObjectType());
				if(fieldIndicatorMo == null) {
					return null;
				}
				return moSet.findMo(KeyBuilder.createSingle(targetTypoIdField.getObjectType(), fieldIndicatorMo.get(sourceIdIntegerField)));
			}

			// Otherwise the link field is followed from the selected object to its target inside
			// the MoSet.
			if (sourceIdLinkField != null) {
				ManagedObject fieldIndicatorMo = selectionHandler.getLastSelectedMo(sourceIdLinkField.getObjectType());
				if(fieldIndicatorMo == null) {
					return null;
				}
				return MoLinkUtils.findTargetMo(fieldIndicatorMo, sourceIdLinkField, moSet);
			}

			// With no source field configured, nothing is found and actionPerformed does nothing.
			return null;
		}

		private void showTypoFrame(ManagedObject typoMo) {
			Integer id = typoMo == null ? null : typoMo.get(targetTypoIdField);
			// The frame is keyed by the ID read through targetTypoIdField together with that
			// field's object type.
			ManagedObject frameMo = TypologyFrameType.frameMo(id, targetTypoIdField.getObjectType());
			FrameManager.open(frameMo);
		}
	}
}
