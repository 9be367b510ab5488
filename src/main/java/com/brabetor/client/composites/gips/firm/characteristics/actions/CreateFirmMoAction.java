/*
 * Creates a new GIPS firm in the shared MoSet. actionPerformed calls getFirmName, which builds a
 * dialog panel with a name field, a composite-type combo, a firm-type combo and, for group-based
 * tech entities, an entity-group combo; askForFirmName then shows that panel. If a name comes
 * back, the firm gets a fresh id, and the combos that createPanel stored in fields are read to
 * fill its type fields. When an entity group is selected, authorisation and group-association rows
 * are added for the new id. createPanel must therefore run before actionPerformed reads the combo
 * fields.
 */
package com.brabetor.client.composites.gips.firm.characteristics.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.framework.baas.client.TechEntityPanelUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.GipsOrganisationType;
import com.brabetor.metamodel.gips.TCompositeFirmTypeType;
import com.brabetor.metamodel.gips.TGipsFirmTypeType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.EntityUserGroupAssocType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserDataType;
import com.brabetor.resources.IconsResource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CreateFirmMoAction extends FirmMoAction {

	private final MoSelectionHandler selectionHandler;
	private final MoAccess moAccess;

	/**
	 * These editors are recreated on every createPanel call and read by actionPerformed after the
	 * dialog returns.
	 */
	private JMoComboBox firmTypeCombo;
	private JMoComboBox compositeTypeCombo;
	private JTextField firmNameTxt;

	public CreateFirmMoAction(MoSet moSet, MoSelectionHandler selectionHandler, MoAccess moAccess, JComponent parent) {
		super(moSet, parent);
		this.selectionHandler = selectionHandler;
		this.moAccess = moAccess;
		putValue(AbstractAction.NAME, ATRResource.getString("button.New"));
		putValue(AbstractAction.SMALL_ICON, IconsResource.getImageIcon("button-new"));
		putValue(AbstractAction.SHORT_DESCRIPTION, ATRResource.getString("button.New"));
		putValue(AbstractAction.LONG_DESCRIPTION, ATRResource.getString("button.New"));
	}

	/**
	 * A null name from the dialog means nothing is created.
	 */
	public void actionPerformed() {
		final String name = getFirmName();

		if (name != null) {

			// A single new firm id is reserved, and it serves both as the firm's key and as the
			// DATA_ID of the association rows created below.
			final Integer newId = moAccess.getNextId(GipsFirmType.INSTANCE, 1);
			final Field result = GipsFirmType.INSTANCE.getSingleKey();
			final Key key = KeyBuilder.init(GipsFirmType.INSTANCE).set(result, newId).getKey();
			final ManagedObject newManagementCompanyMo = moSet.create(key);
			final ManagedObject firmTypeMo = (ManagedObject) firmTypeCombo.getSelectedItem();
			moSet.update(key, GipsFirmType.TYPE_ID, firmTypeMo.get(TGipsFirmTypeType.ID));
			selectionHandler.forceSelect(newManagementCompanyMo);

			moSet.update(key, GipsFirmType.TECH_ENTITY_ID, moAccess.getTechEntityId());
			// When the tech entity is group-based, the dialog's entity-group combo is bound
			// through SelectionChange to selectionHandler for EntityGroupType. The group picked
			// there is read back here, and with no selected group no association rows are created.
			final ManagedObject entityGroupMo = selectionHandler.getLastSelectedMo(EntityGroupType.INSTANCE);
			if (entityGroupMo != null) {
				final ManagedObject entityMo = moSet
						.findMo(KeyBuilder.createSingle(TechEntityType.INSTANCE, moAccess.getTechEntityId()));
				// If the current tech entity is not in the MoSet, both the user-data row and the
				// group association are skipped.
				if (entityMo != null) {
					final Integer securityFlag = entityMo.get(TechEntityType.SECURITY_FLAG);
					// 58 is the data type id used for firms
					if (TechEntityType.PORTFOLIO_BASED_AUTHORISATION.equals(securityFlag)) {
						// With portfolio-based authorisation, a TechUserData row links the current
						// user to the new firm id.
						final Key assocKey = KeyBuilder.init(TechUserDataType.INSTANCE)
								.set(TechUserDataType.DATA_ID, newId)
								.set(TechUserDataType.DATA_TYPE_ID, 58).set(TechUserDataType.TECH_USER_ID,
										moAccess.getUserId())
								.getKey();
						moSet.create(assocKey);
					}
					// The group association is created for every security flag, and the flag is
					// passed along.
					TechEntityPanelUtils.createEntityGroupAssoc(entityGroupMo.get(EntityGroupType.ID), newId,
							58, securityFlag, moSet);
				}
			}

			// The name is written to whichever field TypeStringifiers designates as the firm
			// type's naming field.
			moSet.update(key, TypeStringifiers.getNamingField(GipsFirmType.INSTANCE), name);
			// The organisation and the segment always get default values; the dialog does not
			// offer them.
			moSet.update(key, GipsFirmType.ORGANISATION_ID, GipsOrganisationType.DEFAULT_ORGANISATION_MO.getId());
			moSet.update(key, GipsFirmType.UD_SEGMENT_ID, UdSegmentType.DEFAULT_CLASSIF_ID);
			final ManagedObject compositeTypeMo = (ManagedObject) compositeTypeCombo.getSelectedItem();
			moSet.update(key, GipsFirmType.COMPOSITE_TYPE_ID, compositeTypeMo.get(TCompositeFirmTypeType.ID));
		}
	}

	/**
	 * The panel is rebuilt on each call, and the firm type is reset to the strategy type through
	 * the combo model before the dialog opens.
	 */
	private String getFirmName() {
		final JPanel panel = createPanel();
		firmTypeCombo.getModel().setSelectedItem(TGipsFirmTypeType.MO_STRATEGY_TYPE);
		return askForFirmName(firmNameTxt, panel);
	}

	private JPanel createPanel() {
		final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler,
				moAccess.getDescriptionHandler(), false);

		// MoFilter.ALL lists every firm type, and SelectionChange.NULL keeps these choices out of
		// the selection handler.
		firmTypeCombo = editorFactory.getSelectionComboBox(TGipsFirmTypeType.EXT_CODE, MoFilter.ALL, false,
				SelectionChange.NULL);
		firmTypeCombo.setName("typeFirm");
		firmTypeCombo.setSelectedItem(TGipsFirmTypeType.MO_STRATEGY_TYPE);

		// The composite-type choices are limited by the link filter of
		// GipsFirmType.COMPOSITE_TYPE_ID.
		compositeTypeCombo = editorFactory.getSelectionComboBox(TCompositeFirmTypeType.EXT_CODE,
				LinkFieldFilters.get(GipsFirmType.COMPOSITE_TYPE_ID), false, SelectionChange.NULL);
		compositeTypeCombo.setName("typeComposite");
		compositeTypeCombo.setSelectedItem(TCompositeFirmTypeType.MO_GIPS_TYPE);

		// The factory's name editor is cast to a JTextField and enabled explicitly so the user can
		// type a name.
		firmNameTxt = (JTextField) editorFactory.getEditor(GipsFirmType.NAME);
		firmNameTxt.setEnabled(true);

		final GUIGridPanelBuilder builder = GUIGridPanelBuilder.init()
				.add(moAccess.getDescriptionHandler().getName(GipsFirmType.NAME), firmNameTxt).newRow()
				.add(moAccess.getDescriptionHandler().getName(GipsFirmType.COMPOSITE_TYPE_ID), compositeTypeCombo)
				.newRow().add(moAccess.getDescriptionHandler().getName(GipsFirmType.TYPE_ID), firmTypeCombo);

		// The entity-group row is only added when the current tech entity is group-based.
		if (isEntityGroupBased()) {
			final JMoComboBox entityGroupCombo = createEntityGroupComboBox();
			builder.newRow().add(moAccess.getDescriptionHandler().getName(EntityGroupType.INSTANCE), entityGroupCombo);
		}

		// Choosing the LOM composite type forces the strategy firm type and locks the firm-type
		// combo. Any other composite type unlocks it again, for example LOM then GIPS re-enables
		// the combo while strategy stays selected.
		compositeTypeCombo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				final ManagedObject selectedCompositeTypeMo = (ManagedObject) compositeTypeCombo.getSelectedItem();
				if (selectedCompositeTypeMo != null
						&& TCompositeFirmTypeType.MO_LOM_TYPE.getId().equals(selectedCompositeTypeMo.get(TCompositeFirmTypeType.ID))) {
					firmTypeCombo.setSelectedItem(TGipsFirmTypeType.MO_STRATEGY_TYPE);
					firmTypeCombo.setEnabled(false);
				} else {
					firmTypeCombo.setEnabled(true);
				}
			}
		});

		return builder.getFilledPanel();
	}

	/**
	 * Lists the entity groups of the current tech entity whose ids appear in the current user's
	 * EntityUserGroupAssoc rows. Unlike the other combos, this one publishes its selection to
	 * selectionHandler.
	 */
	private JMoComboBox createEntityGroupComboBox() {
		final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler,
				moAccess.getDescriptionHandler(), false);
		final MoList userGroupAssocList = moSet.getAll(EntityUserGroupAssocType.INSTANCE,
				new MoFieldFilter(EntityUserGroupAssocType.USER_ID, moAccess.getUserId()));
		final JMoComboBox entityGroupComboBox = editorFactory.getSelectionComboBox(EntityGroupType.EXT_NAME,
				new AndFilter(
						new MoFilter[] { new MoFieldFilter(EntityGroupType.TECH_ENTITY_ID, moAccess.getTechEntityId()),
								new InMoFilter(EntityGroupType.ID,
										userGroupAssocList.getValues(EntityUserGroupAssocType.GROUP_ID)) }),
				false, new SelectionChange.Default(EntityGroupType.INSTANCE, selectionHandler));
		// The emptiness check looks at the groups the combo lists, so index 0 is selected only
		// when the combo lists something.
		if (entityGroupComboBox.getItemCount() > 0) {
			entityGroupComboBox.setSelectedIndex(0);
		}
		return entityGroupComboBox;
	}

	/**
	 * Looks up the current tech entity in the MoSet and lets TechEntityType.isGroupBased decide
	 * from that object.
	 */
	private boolean isEntityGroupBased() {
		final ManagedObject techEntityMo = moSet
				.findMo(KeyBuilder.createSingle(TechEntityType.INSTANCE, moAccess.getTechEntityId()));
		return TechEntityType.isGroupBased(techEntityMo);
	}

}
