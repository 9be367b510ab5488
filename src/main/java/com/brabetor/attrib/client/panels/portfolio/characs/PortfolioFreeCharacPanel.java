/*
 * A panel for a portfolio's free characteristics, built on DynamicTypogensMoPanel: one combo per
 * typogen type, plus a titled block of five shared-category combos for every portfolio type except
 * 2. Any portfolio selection enables the combos, and initialiseSelection then fills each combo
 * from the PortfolioTypogen rows in moSet. When a value is picked, createOrUpdateTypogenMo writes
 * it straight into moSet as a row keyed by portfolio and typogen type. The panel keeps no pending
 * state of its own, so loadData does nothing and isModified and commit return false.
 */
package com.brabetor.attrib.client.panels.portfolio.characs;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.typologies.DynamicTypogensMoPanel;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.LabelHyperLinkFunctor;
import com.brabetor.gui.mo.ReadOnlyFunctor;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.PortfolioTypogenType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

class PortfolioFreeCharacPanel extends DynamicTypogensMoPanel {

    /**
     * Turns a typogen type row into text; getSharedCategoryLabel uses it to label each shared
     * category.
     */
    private final MoStringifier typogenStringifier;
    private final Integer portfolioTypeId;

    PortfolioFreeCharacPanel(MoSet moSet, MoSelectionHandler selectionHandler, MoAccess moAccess, boolean isRightReadOnly, ReadOnlyFunctor readOnlyFunctor,
            LabelHyperLinkFunctor hyperLinkFunctor, Integer portfolioTypeId) {
        // Portfolio type 2 passes 60 to the parent panel, every other type passes 1; the same type
        // also hides the shared category panel below.
        super(moAccess, moSet, selectionHandler, 2 == portfolioTypeId.intValue() ? 60 : 1, isRightReadOnly, readOnlyFunctor, hyperLinkFunctor, MoFilter.ALL);
        // Both fields must be set before createMainPanelLayout runs, since the layout reads
        // portfolioTypeId and the category labels use the stringifier.
        this.portfolioTypeId = portfolioTypeId;
        typogenStringifier = TypeStringifiers.getStringifier(TTypogenTypeType.INSTANCE);
        createMainPanelLayout();
        // active les combos lorsqu'un portefeuille est sélectionné
        selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject mo) {
                // The combos are enabled on any portfolio selection and nothing in this class
                // disables them again.
                forEachComboBox((typogenId, typoValueCombo) -> typoValueCombo.setEnabled(true));
            }
        });
    }

    /**
     * Does nothing without an id; selecting the portfolio first makes it the last selected
     * portfolio, which createOrUpdateTypogenMo relies on.
     */
    void initialiseSelection(Integer portfolioId) {
        if (portfolioId == null) {
            return;
        }
        selectionHandler.select(moSet.getMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId)));
        List<ManagedObject> portfTypogenMos = moSet.getAll(PortfolioTypogenType.INSTANCE);
        // Each combo shows the value stored for its typogen type, or the result of a lookup with a
        // null value id when the portfolio has none.
        forEachComboBox((typogenTypedId, typoValueCombo) -> selectTypogenValue(portfTypogenMos, typogenTypedId, typoValueCombo));
    }

    private void selectTypogenValue(List<ManagedObject> portfTypogenMos, Integer typogenTypedId, JComboBox typoValueCombo) {
        // find portfolio typogen value Id
        Integer valueId = getTypogenValueId(portfTypogenMos, typogenTypedId);
        // The value row is keyed by both typogen type and value id, so a value id that belongs to
        // another type is not matched.
        Key key = KeyBuilder.init(TTypogenValueType.INSTANCE).set(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypedId).set(TTypogenValueType.ID, valueId).getKey();
        // The selection is set on the model directly rather than through the combo.
        typoValueCombo.getModel().setSelectedItem(moSet.findMo(key));
    }

    private void createMainPanelLayout() {
        // y is the next free grid row; it is 0 or 1 for the typogens panel depending on the
        // portfolio type.
        int y = 0;
        // The shared category panel is left out for portfolio type 2, so the typogens panel then
        // takes row 0.
        if (2 != portfolioTypeId.intValue()) {
            add(createShareCategoryPanel(), new GridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
            y++;
        }
        // typogensPanel comes from the parent class and holds the combos of the other typogen
        // types.
        add(typogensPanel, new GridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        // The glue goes one row below the last panel and spans two columns with weights 1 and 1.
        y++;
        // The glue takes all remaining weight so the panels above stay pinned to the top.
        add(Box.createGlue(), new GridBagConstraints(0, y, 2, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

    }

    @Override
    protected void createOrUpdateTypogenMo(ManagedObject typoValueMo, ManagedObject typogenTypeMo) {
        // Without a selected portfolio there is no key to write under, so the chosen value is
        // dropped.
        ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        if (portfMo == null) {
            return;
        }
        Integer typogenTypeId = typogenTypeMo.get(TTypogenTypeType.ID);
        // There is at most one row per portfolio and typogen type, so a new choice replaces the
        // old value instead of adding a row.
        Key key = KeyBuilder.init(PortfolioTypogenType.INSTANCE).set(PortfolioTypogenType.PORTF_ID, portfMo.get(PortfolioType.ID))
                .set(PortfolioTypogenType.TYPOGEN_TYPE_ID, typogenTypeId).getKey();
        ManagedObject portfTypogenMo = moSet.findMo(key);
        // The four cases are: no row and a value creates one; no row and null does nothing; a row
        // and null deletes it; a row and a value updates it. For example, choosing value 7 for
        // type 3 on a portfolio without a row creates (portfolio, 3) holding 7.
        if (portfTypogenMo == null) {
            if (typoValueMo != null) {
                Integer typoValueId = typoValueMo.get(TTypogenValueType.ID);
                // The row has to exist before its value id can be updated.
                moSet.create(key);
                moSet.update(key, PortfolioTypogenType.TYPOGEN_VALUE_ID, typoValueId);
            }

        } else {
            if (typoValueMo == null) {
                moSet.delete(key);
            } else {
                moSet.update(key, PortfolioTypogenType.TYPOGEN_VALUE_ID, typoValueMo.get(TTypogenValueType.ID));
            }
        }
    }

    /**
     * Values are loaded by initialiseSelection instead, once a portfolio id is known.
     */
    @Override
    protected void loadData() {
    }

    @Override
    public boolean isModified() {
        // Edits already live in moSet, so this panel reports no change of its own.
        return false;
    }

    @Override
    public boolean commit() {
        // Saving is left to whoever owns moSet; this panel has nothing to commit.
        return false;
    }

    /**
     * The first matching row wins when several share the same typogen type; if none match, null is
     * returned.
     */
    private Integer getTypogenValueId(List<ManagedObject> portfTypogenMos, Integer typogenTypedId) {
        // MoUtils.filter returns a raw list, hence the unchecked suppression; rows are matched on
        // typogen type alone.
        @SuppressWarnings("unchecked")
        List<ManagedObject> resultMos = MoUtils.filter(portfTypogenMos, (MoFilter) portfTypogenMo -> typogenTypedId.equals(portfTypogenMo.get(PortfolioTypogenType.TYPOGEN_TYPE_ID)));
        if (resultMos.isEmpty()) {
            return null;
        }
        ManagedObject portfTypogenMo = resultMos.get(0);
        return portfTypogenMo.get(PortfolioTypogenType.TYPOGEN_VALUE_ID);
    }

    private JPanel createShareCategoryPanel() {
        // Five shared categories are laid out two per row, each with a label and a combo bound to
        // its own aggregated typogen type.
        JPanel panel = GUIGridPanelBuilder.init().add(editorFactory.getLabel(getSharedCategoryLabel(PortfolioType.SHARED_CATEGORY_1), PortfolioType.SHARED_CATEGORY_1))
                .add(createTypogenValoComboBox(TTypogenTypeType.AGGREGATED_PTF_1.getId(), PortfolioType.SHARED_CATEGORY_1))
                .add(editorFactory.getLabel(getSharedCategoryLabel(PortfolioType.SHARED_CATEGORY_2), PortfolioType.SHARED_CATEGORY_2))
                .add(createTypogenValoComboBox(TTypogenTypeType.AGGREGATED_PTF_2.getId(), PortfolioType.SHARED_CATEGORY_2)).newRow()
                .add(editorFactory.getLabel(getSharedCategoryLabel(PortfolioType.SHARED_CATEGORY_3), PortfolioType.SHARED_CATEGORY_3))
                .add(createTypogenValoComboBox(TTypogenTypeType.AGGREGATED_PTF_3.getId(), PortfolioType.SHARED_CATEGORY_3))
                .add(editorFactory.getLabel(getSharedCategoryLabel(PortfolioType.SHARED_CATEGORY_4), PortfolioType.SHARED_CATEGORY_4))
                .add(createTypogenValoComboBox(TTypogenTypeType.AGGREGATED_PTF_4.getId(), PortfolioType.SHARED_CATEGORY_4)).newRow()
                .add(editorFactory.getLabel(getSharedCategoryLabel(PortfolioType.SHARED_CATEGORY_5), PortfolioType.SHARED_CATEGORY_5))
                .add(createTypogenValoComboBox(TTypogenTypeType.AGGREGATED_PTF_5.getId(), PortfolioType.SHARED_CATEGORY_5)).getFilledPanel();
        // The block title comes from the resource bundle under Portfolio.SharedCategory.
        panel.setBorder(new TitledBorder(ATRResource.getString("Portfolio.SharedCategory")));
        return panel;
    }

    private String getSharedCategoryLabel(IntegerField freeTypoValoId) {
        // The field is mapped to its typogen type id by TTypogenTypeType.getTypogenId before the
        // type row is looked up.
        ManagedObject typeMo = moSet.findMo(KeyBuilder.createSingle(TTypogenTypeType.INSTANCE, TTypogenTypeType.getTypogenId(freeTypoValoId)));
        // The stringifier is passed moSet so it can use related rows when building the text.
        String label = typogenStringifier.toString(typeMo, moSet);
        // label empty return the fieldName
        if (StringUtils.isEmptyString(label)) {
            return descriptionHandler.getName(freeTypoValoId);
        }
        return label;
    }

    private JMoComboBox createTypogenValoComboBox(Integer typogenTypeId, IntegerField freeTypoValoId) {
        // The model ties the portfolio field to the values of one typogen type, and it shares
        // selectionHandler with the combo the factory builds around it.
        TypogenValueComboModel comboModel = new TypogenValueComboModel(freeTypoValoId, typogenTypeId, moSet, descriptionHandler, selectionHandler);
        return editorFactory.getJMoComboBox(freeTypoValoId, comboModel, moSet, selectionHandler);
    }

}
