/*
 * Provides a Swing panel that edits the key maturities of one yield curve. The curve, its key
 * point mos, a parameter mo and cached currency, curve type and maturity typology are loaded into
 * one MoSet. The key points are also copied into two in-memory helper types: short points at or
 * under one year, each tied to a TMaturity mo, and long points held as whole years. The dual table
 * edits the short points and the text field and default button edit the long points, all within
 * that same MoSet. getUpdatedKeyPointMo then brings the persistent key point mos in line with the
 * codes held by both helper types, creating and deleting mos as needed.
 */
package com.brabetor.client.datamgt.curves;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.curves.utils.YieldCurveUtils;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.collections.CollectionUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.JMoSelectedElementText;
import com.brabetor.gui.mo.JMoSelectedElementTextBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.metamodel.functions.rate.YieldCurveKPType;
import com.brabetor.metamodel.functions.rate.YieldCurvePointType;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TYieldCurveTypeLgType;
import com.brabetor.metamodel.typology.TYieldCurveTypeType;
import com.brabetor.metamodel.typology.internaltypology.TMaturityType;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Detail panel to edit the key points of a yield curve.
 */
class YieldCurveKeyPointPanel extends JPanel {

    /**
     * Gives new key point ids, the aggregate query in hasResults, the cached typology and the
     * locale of the MoSet.
     */
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Taken from the curve mo once. It is the CURVE_ID of every short, long and key point mo
     * created or looked up here.
     */
    private final Integer yieldCurveId;
    /**
     * Assigned once in loadData and shared by the editor factory, the dual table functor and the
     * text field callback. Persistent key point mos and in-memory helper mos all sit in it, so
     * isModified reports edits to either kind.
     */
    private MoSet moSet;

    /**
     * Create editor with details.
     * 
     * @param curveMo
     *            yield curve mo of the key points
     * @param keyPointMos
     *            key point mos associated to the yield curve
     * @param attrParamMo
     *            attr param mo with default values for yield curve points
     * @param moAccess
     *            db access
     */
    YieldCurveKeyPointPanel(ManagedObject curveMo, MoList keyPointMos, ManagedObject attrParamMo, MoAccess moAccess) {
        this.moAccess = moAccess;
        this.selectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();

        this.yieldCurveId = curveMo.get(YieldCurveType.ID);
        // The order matters: createLayout hands moSet to the editor factory, so loadData must run
        // first. The selection is made after the labels exist so that they show the curve's
        // values.
        loadData(curveMo, keyPointMos, attrParamMo);
        createLayout();
        initYieldCurveSelection(yieldCurveId);
    }

    /**
     * Return if edited yield curve is dirty.
     *
     * @return true if modifications were done otherwise false
     */
    boolean isModified() {
        return moSet.containsChanges();
    }

    /**
     * Returns whether the yield curve has stored points whose maturities are not covered by the current key points
     * (or no key points are left).
     *
     * @return true if such points exist otherwise false
     */
    boolean hasResults() {
        // Reads the latest DATE per group of CURVE_ID and MATURITY among the stored points of this
        // curve, so each element stands for one distinct stored maturity.
        AggregateQuery.AggregateValue<Date>[] maxPoints = this.moAccess.getMax(
            YieldCurvePointType.DATE,
            Constraints.equal(YieldCurvePointType.CURVE_ID, this.yieldCurveId),
            YieldCurvePointType.CURVE_ID,
            YieldCurvePointType.MATURITY);

        // With no stored points the result is false, even when no local key points are left.
        if (maxPoints == null || maxPoints.length == 0) {
            return false;
        }

        List<String> maturities = new ArrayList<String>();

        for (AggregateQuery.AggregateValue<Date> point : maxPoints) {
            // Index 1 of the group key is MATURITY, the second grouping field after CURVE_ID, and
            // it is read as a Double.
            Double doubleCode = (Double)point.getGroupKey().getKey(1);

            maturities.add(YieldCurveUtils.getMaturityCode(doubleCode));
        }

        // Local codes are the short EXT_CODEs plus the long ones with "Y" appended, so a long
        // point "10" is compared as "10Y" against the codes YieldCurveUtils derives from stored
        // maturities.
        List<String> localMaturities = new ArrayList<String>();
        localMaturities.addAll(getShortTermMaturities());
        localMaturities.addAll(getStringifiedLongTermMaturities());

        // True when nothing local is left, or when some stored maturity code is absent from the
        // local list.
        return localMaturities.isEmpty() || !CollectionUtils.minus(maturities, localMaturities).isEmpty();
    }

    /**
     * Return updated set of key point mos. Mos for short maturities are derived from the update set of {@link TMaturityType} mos. New added maturities trigger creation of a
     * key point mo. Similary non-existing maturities(anymore) will have a corresponding key point mo removed.
     * 
     * @return updated set of key point mos
     */
    MoList getUpdatedKeyPointMo() {

        // Short codes come first, ordered by MATURITY_ID, and long codes follow, ordered by year.
        // Long codes are taken as stored, without the "Y" suffix.
        List<String> maturityCodes = new ArrayList<String>();
        maturityCodes.addAll(getShortTermMaturities());
        maturityCodes.addAll(getLongTermMaturities());

        // Starts with every POINT_ID of this curve's key points. Each code that still has a key
        // point removes its ids, and whatever is left is deleted below. For example, key points
        // "1M" (id 7) and "5" (id 8), with "5" removed and "10" added, give a new mo for "10" and
        // the deletion of id 8.
        Set<Integer> existingIds = moSet.getAll(YieldCurveKPType.INSTANCE, new MoFieldFilter(YieldCurveKPType.CURVE_ID, yieldCurveId))
                .getUniqueValues(YieldCurveKPType.POINT_ID);

        for (String maturityCode : maturityCodes) {
            MoList pointMos = moSet.find(YieldCurveKPType.INSTANCE, YieldCurveKPType.CODE, maturityCode);

            if (pointMos.isEmpty()) {
                // A code with no key point gets a fresh id from moAccess. Its maturity value is
                // derived from the code by TMaturityType. It was not in existingIds, which was
                // read before the loop, so it is never deleted here.
                Key key = KeyBuilder.createSingle(YieldCurveKPType.INSTANCE, moAccess.getNextId(YieldCurveKPType.INSTANCE));
                moSet.create(key);
                moSet.update(key, YieldCurveKPType.CURVE_ID, yieldCurveId);
                Double maturityValue = TMaturityType.getMaturityValueFromCode(maturityCode);
                moSet.update(key, YieldCurveKPType.MATURITY, maturityValue);
                moSet.update(key, YieldCurveKPType.CODE, maturityCode);
            } else { // remove existing pointIds that exist and can be reused
                existingIds.removeAll(pointMos.getUniqueValues(YieldCurveKPType.POINT_ID));
            }
        }

        // remove non existing maturity
        for (Integer existingId : existingIds) {
            moSet.delete(KeyBuilder.createSingle(YieldCurveKPType.INSTANCE, existingId));
        }

        // The result covers only this curve, in ascending MATURITY order.
        MoList all = moSet.getAll(YieldCurveKPType.INSTANCE, new MoFieldFilter(YieldCurveKPType.CURVE_ID, yieldCurveId));
        all.sort(new MoFieldComparator(YieldCurveKPType.MATURITY));

        return all;
    }

    private void createLayout() {
        setLayout(new GridBagLayout());
        // Every editor made by this factory reads and writes the shared moSet and selection
        // handler.
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

        // The info row has zero weight and fills only horizontally. The short and long panels
        // below each have weight 1 and share any extra space.
        add(createYieldCurveInfoPanel(editorFactory), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 0, 0), 0, 0));
        add(createShortTermPanel(editorFactory), new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(5, 5, 0, 0), 0, 0));
        add(createLongTermPanel(), new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));
    }

    private void loadData(ManagedObject curveMo, MoList keyPointMos, ManagedObject attrParamMo) {
        // TMaturity initial mos are the choices of the short term dual table. The cached currency
        // and curve type mos let the info labels resolve their links. attrParamMo is the source
        // read by getDefaultMaturities.
        MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale()).addAll(TMaturityType.INSTANCE.getInitialMos())
                .addAll(moAccess.getFromCache(TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE, TYieldCurveTypeType.INSTANCE, TYieldCurveTypeLgType.INSTANCE))
                .add(curveMo).add(attrParamMo);
        // Helper mos are built only from existing key points, so a new curve starts with empty
        // short and long lists.
        if (keyPointMos.isNotEmpty()) {
            moSetBuilder.addAll(keyPointMos);
            moSetBuilder.addAll(createYieldCurveShortKeyPointMos(keyPointMos));
            moSetBuilder.addAll(createYieldCurveLongKeyPointMos(keyPointMos));
        }

        moSet = moSetBuilder.getMoSet();
    }

    /**
     * Mapping of {@link YieldCurveKPType} mos to corresponding {@link YieldCurveShortKeyPointType} mos.
     * 
     * @param keyPointMos
     *            mos to be cloned
     * 
     * @return corresponding 'short point' mos
     */
    private List<ManagedObject> createYieldCurveShortKeyPointMos(MoList keyPointMos) {
        List<ManagedObject> yieldCurveShortKeyPointMos = new ArrayList<ManagedObject>();
        for (ManagedObject keyPointMo : keyPointMos) {
            Double maturity = keyPointMo.get(YieldCurveKPType.MATURITY);
            // A maturity of exactly 1.0 counts as short. Because the long mapping uses > 1.0, each
            // key point becomes exactly one helper mo.
            if (maturity <= 1.0) {
                String code = keyPointMo.get(YieldCurveKPType.CODE);
                // CURVE_ID, MATURITY_ID and EXT_CODE are all key fields of the short type. This mo
                // therefore matches the key built by the dual table functor only when the key
                // point code equals the EXT_CODE of the TMaturity mo with that id.
                ManagedObject mo = ManagedObjectBuilder.init(YieldCurveShortKeyPointType.INSTANCE) //
                        .set(YieldCurveShortKeyPointType.CURVE_ID, yieldCurveId) //
                        .set(YieldCurveShortKeyPointType.MATURITY_ID, TMaturityType.getMaturityIdFromCode(code)) //
                        .set(YieldCurveShortKeyPointType.EXT_CODE, code).getMo();

                yieldCurveShortKeyPointMos.add(mo);
            }
        }
        return yieldCurveShortKeyPointMos;
    }

    /**
     * Mapping of {@link YieldCurveKPType} mos to corresponding {@link YieldCurveLongKeyPointType} mos.
     * 
     * @param keyPointMos
     *            mos to be cloned
     * 
     * @return corresponding 'long point' mos
     */
    private List<ManagedObject> createYieldCurveLongKeyPointMos(MoList keyPointMos) {
        List<ManagedObject> yieldCurveLongKeyPointMos = new ArrayList<ManagedObject>();
        for (ManagedObject keyPointMo : keyPointMos) {
            Double maturity = keyPointMo.get(YieldCurveKPType.MATURITY);
            if (maturity > 1.0) {
                String code = keyPointMo.get(YieldCurveKPType.CODE);
                // intValue truncates the year count, so a maturity of 2.5 is stored as 2 while
                // EXT_CODE keeps the original code.
                ManagedObject mo = ManagedObjectBuilder.init(YieldCurveLongKeyPointType.INSTANCE) //
                        .set(YieldCurveLongKeyPointType.CURVE_ID, yieldCurveId) //
                        .set(YieldCurveLongKeyPointType.MATURITY, maturity.intValue()) //
                        .set(YieldCurveLongKeyPointType.EXT_CODE, code).getMo();

                yieldCurveLongKeyPointMos.add(mo);
            }
        }
        return yieldCurveLongKeyPointMos;
    }

    private List<String> getShortTermMaturities() {
        MoList shortKeyPointMos = moSet.getAll(YieldCurveShortKeyPointType.INSTANCE);
        // The order follows the TMaturity id values, not the codes.
        shortKeyPointMos.sort(new MoFieldComparator(YieldCurveShortKeyPointType.MATURITY_ID));

        // Returns the EXT_CODE of each short helper mo in that order.
        return MoUtils.getValues(shortKeyPointMos, YieldCurveShortKeyPointType.EXT_CODE);
    }

    private List<String> getLongTermMaturities() {
        MoList longKeyPointMos = moSet.getAll(YieldCurveLongKeyPointType.INSTANCE);
        // Sorts by the integer year count, so 2 comes before 10, whereas a text order would put
        // "10" first.
        longKeyPointMos.sort(new MoFieldComparator(YieldCurveLongKeyPointType.MATURITY));

        return MoUtils.getValues(longKeyPointMos, YieldCurveLongKeyPointType.EXT_CODE);
    }

    private List<String> getStringifiedLongTermMaturities() {
        // Appends "Y" to each long code, for example "10" becomes "10Y", so that hasResults can
        // compare them with stored maturity codes.
        return getLongTermMaturities().stream().map(longTermMaturity -> longTermMaturity + "Y").collect(Collectors.toList());
    }

    private void initYieldCurveSelection(Integer yieldCurveId) {

        // If the curve is not in moSet, nothing is selected and the info labels stay empty.
        ManagedObject yieldCurveMo = moSet.findMo(KeyBuilder.createSingle(YieldCurveType.INSTANCE, yieldCurveId));
        if (yieldCurveMo != null) {
            // The curve is selected so the name label can show it. Its curve type and currency mos
            // are then looked up by their ids in moSet and selected too, so those labels are
            // filled as well.
            selectionHandler.forceSelect(yieldCurveMo);
            // fill type and currency in gui
            Key curveTypeKey = KeyBuilder.createSingle(TYieldCurveTypeType.INSTANCE, yieldCurveMo.get(YieldCurveType.CURVE_TYPE_ID));
            selectionHandler.select(moSet.findMo(curveTypeKey));
            Key currencyKey = KeyBuilder.createSingle(TCurrencyType.INSTANCE, yieldCurveMo.get(YieldCurveType.CURRENCY_ID));
            selectionHandler.select(moSet.findMo(currencyKey));
        }
    }

    private JPanel createYieldCurveInfoPanel(JMoEditorFactory editorFactory) {
        JMoLabel curveTypeLabel = editorFactory.getJMoLabel(YieldCurveType.CURVE_TYPE_ID);
        JMoLabel curveNameLabel = editorFactory.getJMoLabel(YieldCurveType.NAME);
        JMoLabel currencyCurveLabel = editorFactory.getJMoLabel(YieldCurveType.CURRENCY_ID);

        // Three rows, each pairing a field caption from the description handler with its label:
        // name, curve type and currency.
        JPanel infoPanel = GUIGridPanelBuilder.init() //
                .add(descriptionHandler.getName(YieldCurveType.NAME), curveNameLabel).newRow() //
                .add(descriptionHandler.getName(YieldCurveType.CURVE_TYPE_ID), curveTypeLabel).newRow() //
                .add(descriptionHandler.getName(YieldCurveType.CURRENCY_ID), currencyCurveLabel).getFilledPanel();

        infoPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("tag.other")));
        // One shared 200x20 size keeps the three value labels aligned.
        Dimension dimension = new Dimension(200, 20);
        curveTypeLabel.setPreferredSize(dimension);
        curveNameLabel.setPreferredSize(dimension);
        currencyCurveLabel.setPreferredSize(dimension);

        return infoPanel;
    }

    private JMoDualTablePanel createShortTermPanel(JMoEditorFactory editorFactory) {
        // The left and right tables list TMaturity mos. The functor decides which ones are
        // selected by checking for short helper mos.
        JMoDualTablePanel dualTablePanel = editorFactory.getJMoDualTablePanel(TMaturityType.INSTANCE, new YCKeyPointDualTableFunctor());
        Dimension dimension = new Dimension(600, 200);
        // Size, minimum and preferred size are all set to 600x200, so the grid layout does not
        // shrink the tables below that.
        dualTablePanel.setSize(dimension);
        dualTablePanel.setMinimumSize(dimension);
        dualTablePanel.setPreferredSize(dimension);
        dualTablePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("yieldCurve.shortTermKeyMaturities")));

        return dualTablePanel;
    }

    private JPanel createLongTermPanel() {
        LongMaturityTextField textField = new LongMaturityTextField();

        // The callback parses the field text into a long key point and then selects the text so
        // that the next entry replaces it. Empty or unparsable text yields no point because of the
        // null check in createLongTermKeyPointMo.
        JMoSelectedElementText jMoSelectedElementText = JMoSelectedElementTextBuilder.init(YieldCurveLongKeyPointType.MATURITY, textField, moSet, descriptionHandler, () -> {
            createLongTermKeyPointMo(textField.getNumber());
            textField.selectAll();
        }).setOtherComponents(new JComponent[] { createAddDefaultTermBtn() }).getJMoSelectedElementText();

        JPanel panel = GUIGridPanelBuilder.init().add(jMoSelectedElementText).getFilledPanel();
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("yieldCurve.longTermKeyMaturities")));

        return panel;
    }

    private JButton createAddDefaultTermBtn() {
        // The defaults are read once, when the button is built.
        final List<Integer> defaultMaturities = getDefaultMaturities();
        JButton addDefaultBtn = new JButton("add-Default");
        // setAction replaces the "add-Default" text with the action's name.
        addDefaultBtn.setAction(new AbstractAction(ATRResource.getString("yieldCurve.addDefaultFrame")) {

            @Override
            public void actionPerformed(ActionEvent event) {
                // Each default year goes through the same path as typed input, so years that
                // already exist are not added twice.
                defaultMaturities.forEach(YieldCurveKeyPointPanel.this::createLongTermKeyPointMo);
            }
        });
        return addDefaultBtn;
    }

    private List<Integer> getDefaultMaturities() {
        List<Integer> maturityAsIntegers = new ArrayList<Integer>();
        // The parameter mo is found by its fixed key. If it is missing, the list stays empty and
        // the default button does nothing.
        Key attrMoKey = ATTRParamType.MO_YC_GENERATION_POINTS.getKey();
        ManagedObject attrParamMo = moSet.findMo(attrMoKey);
        if (attrParamMo != null) {
            List<String> maturities = YieldCurveUtils.parseMaturities(attrParamMo.get(ATTRParamType.ATTR_VALUE));
            // Each parsed string is converted by IntegerUtils.getInteger. Any null that results is
            // skipped later by createLongTermKeyPointMo.
            maturityAsIntegers.addAll(maturities.stream().map(IntegerUtils::getInteger).collect(Collectors.toList()));
        }

        return maturityAsIntegers;
    }

    private void createLongTermKeyPointMo(Integer maturity) {
        // Null is what getNumber passes for text that does not convert, so nothing is created.
        if (maturity == null) {
            return;
        }
        // Used only for its key. Curve, year and EXT_CODE are all key fields, and EXT_CODE is the
        // year as text, for example 10 becomes "10".
        ManagedObject ycLongTermMo = ManagedObjectBuilder.init(YieldCurveLongKeyPointType.INSTANCE) //
                .set(YieldCurveLongKeyPointType.CURVE_ID, yieldCurveId) //
                .set(YieldCurveLongKeyPointType.MATURITY, maturity) //
                .set(YieldCurveLongKeyPointType.EXT_CODE, maturity + "") //
                .getMo();

        // Creating only when the key is absent makes adding the same year twice harmless.
        if (moSet.findMo(ycLongTermMo.getKey()) == null) {
            moSet.create(ycLongTermMo.getKey());
        }

    }

    /**
     * Maps selections in the dual table onto short helper mos of this curve and reads them back.
     */
    private class YCKeyPointDualTableFunctor implements JMoDualTablePanel.DualTableFunctor {

        @Override
        public ObjectType getLeadingObjectType() {
            // Short helper mos are the objects this dual table creates, finds and deletes.
            return YieldCurveShortKeyPointType.INSTANCE;
        }

        @Override
        public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
            // Both tables get the same single maturity column, sorted by TMaturity ID.
            builder.sortOnNextColumn().addColumn(descriptionHandler.getName(TMaturityType.INSTANCE), TypeStringifiers.getStringifier(TMaturityType.INSTANCE),
                    new MoComparableProviderImpl(TMaturityType.ID));
        }

        @Override
        public boolean isAssociated(ManagedObject maturityMo) {
            // A null maturity is never shown as associated.
            if (maturityMo == null) {
                return false;
            }
            // A maturity counts as selected when a short helper mo with the matching curve, id and
            // code key exists.
            Key ycShortKeyPointKey = createYieldCurveShortKeyPointKey(maturityMo);
            return moSet.findMo(ycShortKeyPointKey) != null;
        }

        @Override
        public void addMo(ManagedObject maturityMo) {
            if (maturityMo == null) {
                return;
            }
            Key ycShortKeyPointKey = createYieldCurveShortKeyPointKey(maturityMo);

            // Creates the helper mo if it is missing. Otherwise it writes the same MATURITY_ID
            // into the existing mo again.
            if (moSet.findMo(ycShortKeyPointKey) == null) {
                moSet.create(ycShortKeyPointKey);
            } else {
                moSet.update(ycShortKeyPointKey, YieldCurveShortKeyPointType.MATURITY_ID, maturityMo.get(TMaturityType.ID));
            }
        }

        @Override
        public void removeMo(ManagedObject maturityMo) {
            if (maturityMo == null) {
                return;
            }
            Key ycShortKeyPointKey = createYieldCurveShortKeyPointKey(maturityMo);

            // Deletes only when the mo exists, so removing an unselected maturity does nothing.
            if (moSet.findMo(ycShortKeyPointKey) != null) {
                moSet.delete(ycShortKeyPointKey);
            }
        }

        private Key createYieldCurveShortKeyPointKey(ManagedObject maturityMo) {
            // Builds the key from the curve id and the TMaturity mo's ID and EXT_CODE, the same
            // three key fields set in createYieldCurveShortKeyPointMos.
            return KeyBuilder.init(YieldCurveShortKeyPointType.INSTANCE) //
                    .set(YieldCurveShortKeyPointType.CURVE_ID, yieldCurveId) //
                    .set(YieldCurveShortKeyPointType.MATURITY_ID, maturityMo.get(TMaturityType.ID)) //
                    .set(YieldCurveShortKeyPointType.EXT_CODE, maturityMo.get(TMaturityType.EXT_CODE)) //
                    .getKey();
        }
    }

    /**
     * Text field which accepts only digits and minus signs representing the long maturity.
     */
    private static class LongMaturityTextField extends JTextField {

        /**
         * Three characters allow years up to 999, or a minus sign and two digits.
         */
        private static final int MAX_LENGTH = 3;

        private LongMaturityTextField() {
            // The 8-column width is replaced by the explicit 50x20 preferred size.
            super(8);
            setPreferredSize(new Dimension(50, 20));
            // Names the field after the type and field it edits, for example type name plus "."
            // plus maturity.
            setName(YieldCurveLongKeyPointType.INSTANCE.getName() + "." + YieldCurveLongKeyPointType.MATURITY.getName());
        }

        @Override
        protected Document createDefaultModel() {
            return new PlainDocument() {
                @Override
                public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                    // Each insertion is filtered down to digits and '-' before it reaches the
                    // document, and cut so the field holds at most MAX_LENGTH characters.
                    super.insertString(offs, normalise(str, getLength()), a);
                }
            };
        }

        private String normalise(String value, int length) {
            // The filtered text is cut to the room left below MAX_LENGTH. With "123" and a paste
            // of "4567" nothing is inserted.
            // A '-' is kept at any position, so "1-2" can be typed. What getNumber then returns is
            // decided by IntegerUtils.getInteger.
            String filtered = value.replaceAll("[^-0-9]", "");
            return filtered.substring(0, Math.min(filtered.length(), Math.max(0, MAX_LENGTH - length)));
        }

        public Integer getNumber() {
            // The whole text is converted as typed, including any '-' characters.
            return IntegerUtils.getInteger(getText());
        }
    }

    /**
     * Object type for short key points (based on TMaturity)
     */
    private static class YieldCurveShortKeyPointType {
        /**
         * The type is marked as not in the database, so its mos live only in moSet. The builder
         * must be declared before INSTANCE and the fields because static fields are initialised in
         * textual order.
         */
        private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("YieldCurveShortKeyPoint").setNotInDatabase();
        public static final ObjectType INSTANCE = builder.getObjectType();
        public static final LinkField CURVE_ID = FieldFactory.init(builder, "curveId", "CURVE_ID").asLink(YieldCurveType.INSTANCE);
        public static final LinkField MATURITY_ID = FieldFactory.init(builder, "maturityId", "MATURITY_ID").asLink(TMaturityType.INSTANCE);
        public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(40);

        static {
            // All three fields form the key, so the same maturity with a different code is a
            // different mo.
            builder.addKey(CURVE_ID);
            builder.addKey(MATURITY_ID);
            builder.addKey(EXT_CODE);
        }
    }

    /**
     * Object type for long key points (based on integer maturity in years)
     */
    private static class YieldCurveLongKeyPointType {
        /**
         * Also kept out of the database. Maturity is a whole number of years and cannot be null.
         */
        private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("YieldCurveLongKeyPoint").setNotInDatabase();
        public static final ObjectType INSTANCE = builder.getObjectType();
        public static final LinkField CURVE_ID = FieldFactory.init(builder, "curveId", "CURVE_ID").asLink(YieldCurveType.INSTANCE);
        public static final IntegerField MATURITY = FieldFactory.init(builder, "maturity", "MATURITY").setNullAllowed(false).asInteger();
        public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(40);

        static {
            // Curve, year and code make up the key. This is why createLongTermKeyPointMo can
            // create a mo from its key alone.
            builder.addKey(CURVE_ID);
            builder.addKey(MATURITY);
            builder.addKey(EXT_CODE);

            // Shows a long point as its code followed by " Y", for example "10 Y". A null mo or a
            // null maturity shows as an empty string.
            TypeStringifiers.registerStringifier(INSTANCE, (mo, moSet) -> {
                if (mo == null || mo.get(MATURITY) == null) {
                    return "";
                }
                return mo.get(EXT_CODE) + " Y";
            });
        }
    }
}
