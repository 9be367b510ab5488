/*
 * Shows, read-only, the name of one selected lot and a scrollable table of its composition rows.
 * The owner either passes only a lot object type through setSelectedLotObjectType or a concrete
 * lot through setSelectedLotType. Both paths set selectedLotObjectType, selectedLotMo and
 * groupType before the table is rebuilt, because createDetailCompoTable and its helpers read these
 * fields. Each rebuild reloads the underlying objects from moSet into an id map, which the table's
 * name column uses for its text, sorting and rendering.
 */
package com.brabetor.client.datamgt.lots;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.param.AssetClassLotCompoType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.param.CurrencyLotType;
import com.brabetor.metamodel.param.GroupType;
import com.brabetor.metamodel.param.GroupUtils;
import com.brabetor.metamodel.param.LinkedFundLotType;
import com.brabetor.metamodel.param.PeriodLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

final class GroupDetailPanel extends JPanel {
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;

    private JTextField txtLotName;

    private JPanel detailsPanel;

    /**
     * selectedLotMo is null when only a type is chosen. That null makes createDetailsFilter return
     * MoFilter.NONE instead of a per-lot filter.
     */
    private ManagedObject selectedLotMo;
    private ObjectType selectedLotObjectType;
    /**
     * Derived from selectedLotObjectType by GroupUtils and kept in step with it by both setters.
     * It supplies the composition type, underlying type, id field and lot link field.
     */
    private GroupType groupType;

    private final MoDescriptionHandler descriptionHandler;

    GroupDetailPanel(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler) {
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        createLayout();
    }
    
    /**
     * Clears the lot and the name text before rebuilding, so the new table gets MoFilter.NONE.
     * removeAll followed by revalidate lets the layout pick up the replacement child.
     */
    public final void setSelectedLotObjectType(ObjectType objectType) {
        this.selectedLotObjectType = objectType;
        this.selectedLotMo = null;
        groupType = GroupUtils.getGroupType(selectedLotObjectType);
        txtLotName.setText("");
        detailsPanel.removeAll();
        detailsPanel.add(createDetailCompoTable(), BorderLayout.CENTER);
        revalidate();
    }

    /**
     * mo must not be null, because its object type is read at once. Setting all three fields
     * before updateDetail matters, since the rebuild reads them.
     */
    public final void setSelectedLotType(ManagedObject mo) {
        this.selectedLotMo = mo;
        this.selectedLotObjectType = mo.getObjectType();
        groupType = GroupUtils.getGroupType(selectedLotObjectType);
        updateDetail();
    }

    private void createLayout() {
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Lots.SelectedLot"))); //$NON-NLS-1$
        txtLotName = new JTextField();
        txtLotName.setEditable(false);
        detailsPanel = new JPanel(new BorderLayout());
        // At construction selectedLotObjectType is still null, so this adds only an empty JPanel
        // placeholder until a setter runs.
        detailsPanel.add(createDetailCompoTable(), BorderLayout.CENTER);
        add(new JLabel(ATRResource.getString("Lots.LotName")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0)); //$NON-NLS-1$
        add(txtLotName, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        add(new JLabel(ATRResource.getString("Lots.Composition")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0)); //$NON-NLS-1$
        // This is the only cell with weights 1/1 and BOTH fill, so the composition table takes all
        // the extra space. The name row keeps its preferred height.
        add(detailsPanel, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * Returns an empty panel while no type is selected. Otherwise it builds a JMoTable of the
     * group's composition type with a coloured name column and the lot filter.
     */
    private Component createDetailCompoTable() {
        if (selectedLotObjectType == null) {
            return new JPanel();
        }
        ObjectType detailCompoObjectType = groupType.getLotCompoObjectType();
        // The same map instance goes to the stringifier, the comparable provider and the renderer
        // parameters. All three therefore resolve a row's underlying id to the same object.
        Map<Integer, ManagedObject> underlyingMoByIds = updateUnderlyingMos(detailCompoObjectType);
        JMoTableBuilder builder = JMoTableBuilder.init(detailCompoObjectType, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, false)
                .addColorColumn(getUnderlyingTypeName(),
                        new MoCompoStringifier(detailCompoObjectType, underlyingMoByIds),
                        new MoCompoComparableProvider(detailCompoObjectType, underlyingMoByIds),
                        new CompoRendererParameters(detailCompoObjectType, underlyingMoByIds))
                .setFilter(createDetailsFilter());
        // Only asset-class compositions get the extra PORTF_CONFIG_ID and UD_GROUP_ID columns.
        if (detailCompoObjectType.equals(AssetClassLotCompoType.INSTANCE)) {
            builder.addColumn(AssetClassLotCompoType.PORTF_CONFIG_ID)
                   .addColumn(AssetClassLotCompoType.UD_GROUP_ID);
        }
        JMoTable detailCompoTable = builder.getTable();
        detailCompoTable.setName("detailCompoTable"); //$NON-NLS-1$
        return new JScrollPane(detailCompoTable);
    }

    /**
     * Chooses the header of the name column. Composite lots use the name of GipsCompositeType,
     * while period, currency and linked-fund lots use resource strings. Any other type falls back
     * to the description name of groupType's underlying object type.
     */
    private String getUnderlyingTypeName() {
        if (CompositeLotType.INSTANCE.equals(selectedLotObjectType)) {
            return descriptionHandler.getName(GipsCompositeType.INSTANCE);
        }
        if(PeriodLotType.INSTANCE.equals(selectedLotObjectType)) {
            return ATRResource.getString("Period"); //$NON-NLS-1$
        }
        if(CurrencyLotType.INSTANCE.equals(selectedLotObjectType)){
            return ATRResource.getString("Currency"); //$NON-NLS-1$
        }
        if(LinkedFundLotType.INSTANCE.equals(selectedLotObjectType)) {
            return ATRResource.getString("linkedFund");
        }
        return descriptionHandler.getName(groupType.getUnderlyingObjectType()); 
    }

    /**
     * Builds an id-to-object map of the objects that composition rows point at. Asset-class
     * compositions point at portfolios keyed by PortfolioType.ID, and other groups use the group's
     * underlying type and id field when it has a lot object type. On duplicate ids the later
     * object replaces the earlier one. Example: portfolios 3 and 7 give {3→p3, 7→p7}, and a row
     * pointing at 9 resolves to nothing.
     */
    private Map<Integer, ManagedObject> updateUnderlyingMos(ObjectType detailCompoObjectType) {
        //Ensures a little faster access
        Map<Integer, ManagedObject> underlyingMoByIds = new HashMap<Integer, ManagedObject>();
        ObjectType underlyingObjectType = null;
        IntegerField underlyingIdField = null;
        if (detailCompoObjectType.equals(AssetClassLotCompoType.INSTANCE) ) {
            underlyingObjectType = PortfolioType.INSTANCE;
            underlyingIdField = PortfolioType.ID;
        } else {
            ObjectType lotObjectType = groupType.getLotObjectType();
            if (lotObjectType != null){
                underlyingObjectType = groupType.getUnderlyingObjectType();
                underlyingIdField = groupType.getIdFieldForUnderlyingObjectType();
            }
        }
        List<ManagedObject> underlyingMos = moSet.getAll(underlyingObjectType);
        for (ManagedObject underlyingMo : underlyingMos) {
            underlyingMoByIds.put(underlyingMo.get(underlyingIdField), underlyingMo);
        }
        return underlyingMoByIds;
    }

    /**
     * Copies the lot link field and the lot's id into locals, so the lambda is unaffected by later
     * changes to the fields. Example: with a selected lot whose id is 12, only rows whose lot
     * field holds 12 pass.
     */
    private MoFilter createDetailsFilter() {
        if (selectedLotMo == null) {
            return MoFilter.NONE;
        }
        LinkField lotField = groupType.getLotField();
        Integer selectedLotId = (Integer) selectedLotMo.get(selectedLotMo.getObjectType()
                                                               .getIdField());
        return (compoMo) -> {
            return compoMo.get(lotField)
                          .equals(selectedLotId);
        };
    }

    /**
     * Needs selectedLotMo to be set. The name text comes from whichever field TypeStringifiers
     * names as the naming field of the lot's type.
     */
    private void updateDetail() {
        txtLotName.setText(selectedLotMo.get(TypeStringifiers.getNamingField(selectedLotMo.getObjectType())));
        detailsPanel.removeAll();
        detailsPanel.add(createDetailCompoTable(), BorderLayout.CENTER);
        revalidate();
    }

}
