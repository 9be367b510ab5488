/*
 * Builds the Swing combo boxes and check boxes used by the index editing screens. Instance methods
 * draw their items from a per-factory cache of typology values, grouped by class name, which
 * loadCache fills and which create fills before handing the factory out. Static methods take their
 * items from index or time services or from resource strings on every call. Each typology combo
 * goes through createTypoCombo, which copies one cached sorted set, optionally filtered. A service
 * failure is shown in ExceptionDialog, and the combo comes back with whatever items were added
 * before the failure.
 */
package com.brabetor.client.datamgt.index;

import com.brabetor.LocaleManager;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.WSDataMgtProxyFactory;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.framework.baas.UserManagementDataAccess;
import com.brabetor.gui.GUIComboBox;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.event.ListSearchListener;
import com.brabetor.interfaces.datamgt.ws.IndexService;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.misc.DTimeType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TIndexClassType;
import com.brabetor.model.commons.AbstractTypology;
import com.brabetor.model.commons.AbstractTypologyLg;
import com.brabetor.model.drim.CompositeIndex;
import com.brabetor.model.drim.typology.TCountry;
import com.brabetor.model.drim.typology.TDataProvider;
import com.brabetor.model.drim.typology.TFrequency;
import com.brabetor.model.drim.typology.THedgeMethod;
import com.brabetor.model.drim.typology.TIndexClass;
import com.brabetor.model.drim.typology.TIndexProducers;
import com.brabetor.model.drim.typology.TIndexType;
import com.brabetor.model.drim.typology.TIndexWeightedType;
import com.brabetor.model.drim.typology.TInstrumentType;
import com.brabetor.model.tech.TechEntity;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Predicate;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JList;

public class ComponentFactory {

    /**
     * Keys are the runtime class names of the values returned by the typology service, and only
     * loadCache adds to this map. A requested class that the service returned nothing for has no
     * key, so lookups give null and the combo stays empty. Each TreeSet keeps its values in their
     * natural order.
     */
    private final Map<String, SortedSet<AbstractTypology>> valuesByTypeName = new HashMap<>();
    private final MoAccess moAccess;

    /**
     * The cache starts empty here, so typology combos have no items until loadCache has run.
     */
    ComponentFactory(MoAccess moAccess) {
        this.moAccess = moAccess;
    }

    /**
     * Create a ComponentFactory with its typology cache loaded.
     *
     * @return ComponentFactory
     */
    public static ComponentFactory create(MoAccess moAccess) {
        ComponentFactory componentFactory = new ComponentFactory(moAccess);
        // The factory is returned even when loading fails; the error is then shown and every
        // typology combo built from it is empty.
        componentFactory.loadCache();
        return componentFactory;
    }

    /**
     * Create GUIComboBox with all the possible last open days in month.
     *
     * @return GUIComboBox
     */
    public static GUIComboBox createLastOpenDaysInMonthComboBox(MoAccess moAccess) {
        Locale locale = LocaleManager.getInstance().getCurrentLocal();
        GUIComboBox combo = new GUIComboBox();
        combo.setRenderer(new DateCellRenderer(locale));
        combo.setKeySelectionManager(new ListSearchListener(combo));
        Date now = new Date();
        Date selectedDate = null;
        try {
            // Only DTime rows flagged as the last open day of a month are listed, in the order the
            // sorter gives on their ID, which holds the date.
            MoList dTimeMos = moAccess
                    .startQuery(DTimeType.INSTANCE, Constraints.equal(DTimeType.LAST_OPEN_DAY_IN_MONTH_YN, true))
                    .execute()
                    .sort(MoSorter.initWithField(DTimeType.ID));
            for (ManagedObject element : dTimeMos) {
                Date date = element.get(DTimeType.ID);
                combo.addItem(date);

                // The choice is replaced as long as it lies before now. It therefore ends on the
                // first date in list order that is not before now, or on the last date when all
                // are past. Example: for dates d1, d2, d3 with now between d1 and d2, the choice
                // goes from null to d1, then to d2, and stays on d2.
                if ((selectedDate == null) || selectedDate.before(now)) {
                    selectedDate = date;
                }
            }
        } catch (Exception e) {
            ExceptionDialog.showException(e);
        }
        // When the query fails or finds no rows, selectedDate is still null and nothing is
        // selected.
        combo.setSelectedItem(selectedDate);
        return combo;
    }

    /**
     * Create GUIDateComboBox without default Date.
     *
     * @return GUIComboBox
     */
    public static GUIDateComboBox createDateComboBox() {
        Locale locale = LocaleManager.getInstance().getCurrentLocal();

        GUIDateComboBox dateCombo = new GUIDateComboBox(locale);
        // Making the combo nullable is what allows setDate(null) to leave it without a starting
        // date.
        dateCombo.setNullable(true);
        dateCombo.setDate(null);
        return dateCombo;
    }

    /**
     * Create GUIComboBox with all the possible indexes for a type.
     *
     * @param indexClass The type of indexes to display
     * @return GUIComboBox
     */
    public static GUIComboBox createIndexComboBox(TIndexClass indexClass) {
        GUIComboBox combo = new GUIComboBox();
        Locale locale = LocaleManager.getInstance().getCurrentLocal();
        // The renderer replaces the text only for AbstractTypologyLg values and null. Any other
        // item keeps its default list text.
        combo.setRenderer(new TypoListCellRenderer(locale.getLanguage()));
        combo.setKeySelectionManager(new ListSearchListener(combo));

        try {
            List<CompositeIndex> list = WSDataMgtProxyFactory.getIndexService().getAllInfoCompoIndexes(indexClass.getId());
            // The TreeSet re-sorts the service result by CompositeIndex's natural order. It also
            // keeps only one of any indexes that compare equal.
            SortedSet<CompositeIndex> set = new TreeSet<>();
            set.addAll(list);

            for (CompositeIndex element : set) {
                combo.addItem(element);
            }
        } catch (Exception e) {
            ExceptionDialog.showException(e);
        }
        return combo;
    }

    public GUIComboBox createTypeClassComboBox() {
        GUIComboBox combo = createTypoCombo(TIndexClass.class);
        Locale locale = LocaleManager.getInstance().getCurrentLocal();
        // This renderer uses the language of the current LocaleManager locale. The cached values
        // were loaded with the language of moAccess's locale.
        combo.setRenderer(new TypoListCellRenderer(locale.getLanguage()));
        return combo;
    }

    GUIComboBox createHedgeMethodComboBox() {
        return createTypoCombo(THedgeMethod.class);
    }

    GUIComboBox createWeightedTypeComboBox() {
        return createTypoCombo(TIndexWeightedType.class);
    }

    GUIComboBox createCompoFrequencyComboBox(MoSet moSet) {
        // A frequency is listed only if its MO, looked up in moSet by a single TFrequency key
        // built from the typology id, passes the link-field filter for the composite index's
        // frequency field.
        MoFilter moFilter = LinkFieldFilters.get(CompositeIndexType.FREQUENCY_ID);
        GUIComboBox combo = createTypoCombo(TFrequency.class, abstractTypology -> {
            ManagedObject typoMo = moSet.findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, abstractTypology.getId()));
            return moFilter.accept(typoMo);
        });
        Locale locale = LocaleManager.getInstance().getCurrentLocal();
        combo.setRenderer(new TypoListCellRenderer(locale.getLanguage()));
        return combo;
    }

    GUIComboBox createEntityComboBox() {
        GUIComboBox combo = new GUIComboBox();
        try {
            Collection<TechEntity> list = UserManagementDataAccess.getProvider().getEntityService().getAllEntities();

            TechEntity entityToSelect = null;
            for (TechEntity element : list) {
                // The int entity id of the current user is boxed so that it can be compared by
                // value with each entity's id. The last entity that matches becomes
                // entityToSelect.
                if (Integer.valueOf(moAccess.getTechEntityId()).equals(element.getId())) {
                    entityToSelect = element;
                }
                combo.addItem(element);
            }

            // Only users of this entity may choose the entity. Every other user gets a disabled combo
            // fixed to the user's own entity.
            if (moAccess.getTechEntityId() == TechEntityType.BRABETOR_SECURED_ENTITY_ID.intValue()) {
                // No item is selected explicitly here, so the combo shows its default selection.
                combo.setEnabled(true);
            } else {
                combo.setEnabled(false);
                // entityToSelect is still null when no listed entity has the user's id, and then
                // no entity is selected.
                combo.setSelectedItem(entityToSelect);
            }
        } catch (Exception e) {
            ExceptionDialog.showException(e);
        }
        return combo;
    }

    /**
     * Passing an existing combo refills it in place and keeps its current listener setup. Passing
     * null builds a new combo with search-by-typing.
     */
    GUIComboBox createProducerComboBox(GUIComboBox producerCombo) {
        Object selectedItem = null;
        GUIComboBox combo = producerCombo;
        if (combo != null) {
            // The selection is saved before removeAllItems clears it, so that it can be restored
            // once the cached producers are added back.
            selectedItem = combo.getSelectedItem();
            combo.removeAllItems();
        } else {
            combo = new GUIComboBox();
            combo.setKeySelectionManager(new ListSearchListener(combo));
        }

        SortedSet<AbstractTypology> set = valuesByTypeName.get(TIndexProducers.class.getName());
        if (set != null) {
            for (AbstractTypology element : set) {
                combo.addItem(element);
            }
        }

        if (selectedItem != null) {
            // Restoring only works when an item equal to the saved one is among the refilled
            // producers.
            combo.setSelectedItem(selectedItem);
        }

        return combo;
    }

    void loadCache() {
        try {
            // All nine typology classes are fetched in one service call, in the language of
            // moAccess's locale.
            String[] typologiesToLoad = new String[]{
                TIndexProducers.class.getName(),
                TFrequency.class.getName(),
                TIndexWeightedType.class.getName(),
                TCountry.class.getName(),
                TDataProvider.class.getName(),
                THedgeMethod.class.getName(),
                TInstrumentType.class.getName(),
                TIndexClass.class.getName(),
                TIndexType.class.getName()
            };
            List<AbstractTypology> list = WSDataMgtProxyFactory.getTypoService()
                    .getTypologies(typologiesToLoad, moAccess.getLocale().getLanguage());

            for (AbstractTypology value : list) {
                // Values are grouped by their runtime class. A value of a subclass is therefore
                // filed under the subclass name and not under a requested class name.
                String className = value.getClass().getName();
                SortedSet<AbstractTypology> sortedSet;
                if (valuesByTypeName.containsKey(className)) {
                    sortedSet = valuesByTypeName.get(className);
                } else {
                    sortedSet = new TreeSet<>();
                    valuesByTypeName.put(className, sortedSet);
                }
                // The TreeSet drops a value that compares equal to one already held. Calling
                // loadCache again adds to the existing sets instead of replacing them.
                sortedSet.add(value);
            }
        } catch (Exception e) {
            // Values grouped before the failure stay in the cache.
            ExceptionDialog.showException(e);
        }
    }

    static GUIComboBox createTypeCompoComboBox() {
        // Three fixed string choices: "-" first, then two localized labels.
        return new GUIComboBox(new String[]{
                "-",
                ATRResource.getString("label.text.index.compo.security.level"),
                ATRResource.getString("label.text.index.compo.total.index.level")
        });
    }

    GUIComboBox createTypeTypeComboBox() {
        GUIComboBox combo = createTypoCombo(TIndexType.class);
        Locale locale = LocaleManager.getInstance().getCurrentLocal();
        combo.setRenderer(new TypoListCellRenderer(locale.getLanguage()));
        return combo;
    }

    static GUIComboBox createFlowMethodComboBox() {
        return new GUIComboBox(new String[]{
                "-",
                ATRResource.getString("label.text.index.flow.method.linearisation"),
                ATRResource.getString("label.text.index.flow.method.cash.flow")
        });
    }

    /**
     * The choices depend on the index class. Equity gets "-" plus three reinvestment types, fixed
     * income gets "-" plus two, and any other class gets only "-".
     */
    static GUIComboBox createDividendCapComboBox(TIndexClass indexClass) {
        GUIComboBox combo = new GUIComboBox();
        combo.setName("dividendCapCombo");
        combo.addItem("-");
        // The constant is the receiver of equals, so an index class with a null id just falls
        // through to the "-"-only case.
        if (TIndexClassType.EQUITY_ID.equals(indexClass.getId())) {
            combo.addItem(ATRResource.getString("label.text.index.reinvestment.type.price.index"));
            combo.addItem(ATRResource.getString("label.text.index.reinvestment.type.net.dividend"));
            combo.addItem(ATRResource.getString("label.text.index.reinvestment.type.gross.dividend"));
        } else if (TIndexClassType.FIXED_INCOME_ID.equals(indexClass.getId())) {
            combo.addItem(ATRResource.getString("label.text.index.reinvestment.type.princpal.return"));
            combo.addItem(ATRResource.getString("label.text.index.reinvestment.type.total.return"));
        }
        return combo;
    }

    static GUIComboBox createExchangeRatesComboBox() {
        // These two labels are listed without a "-" entry, so the first one is the initial choice.
        GUIComboBox combo = new GUIComboBox();
        combo.addItem(ATRResource.getString("label.text.index.reinvestment.exchanges.rates"));
        combo.addItem(ATRResource.getString("label.text.index.reinvestment.standard.exchanges.rates"));
        return combo;
    }

    static GUIComboBox createCeCalculationMethodComboBox() {
        GUIComboBox combo = new GUIComboBox();
        // The four calculation-method labels are listed in a fixed order, starting with the
        // "unknown" entry.
        combo.addItem(ATRResource.getString("TCECalculationMethod.unknown"));
        combo.addItem(ATRResource.getString("TCECalculationMethod.loaded"));
        combo.addItem(ATRResource.getString("TCECalculationMethod.fromDividendAndSplit"));
        combo.addItem(ATRResource.getString("TCECalculationMethod.fromReturns"));
        return combo;
    }

    static GUIComboBox createIndexFilteringMethodComboBox() {
        GUIComboBox combo = new GUIComboBox();
        // Three fixed labels in a fixed order; the combo also gets a component name.
        combo.addItem(ATRResource.getString("TIndexFilteredMethod.unknown"));
        combo.addItem(ATRResource.getString("TIndexFilteredMethod.filtered"));
        combo.addItem(ATRResource.getString("TIndexFilteredMethod.customized"));
        combo.setName("indexFilteringMethodCombo");
        return combo;
    }

    static GUIComboBox createProxyIndexComboBox() {
        GUIComboBox combo = new GUIComboBox();
        Locale locale = LocaleManager.getInstance().getCurrentLocal();
        combo.setRenderer(new TypoListCellRenderer(locale.getLanguage()));
        combo.setKeySelectionManager(new ListSearchListener(combo));
        // Indexes are ordered and compared only by name. When indexes from different classes share
        // a name, only the first one added is kept, and equity is added before fixed income, then
        // money market.
        SortedSet<CompositeIndex> set = new TreeSet<>((compositeIndex1, compositeIndex2) -> StringUtils.compare(compositeIndex1.getIndexName(), compositeIndex2.getIndexName()));

        try {
            IndexService indexService = WSDataMgtProxyFactory.getIndexService();
            set.addAll(indexService.getAllInfoCompoIndexes(TIndexClassType.EQUITY_ID));
            set.addAll(indexService.getAllInfoCompoIndexes(TIndexClassType.FIXED_INCOME_ID));
            set.addAll(indexService.getAllInfoCompoIndexes(TIndexClassType.MONEY_MARKET_ID));

            // The null index is added before the sorted entries, so it is always first. It is
            // added only when all three service calls succeed, because it comes after them inside
            // the try.
            combo.addItem(CompositeIndex.NULL_COMPOSITE_INDEX);
            for (CompositeIndex element : set) {
                combo.addItem(element);
            }
        } catch (Exception e) {
            ExceptionDialog.showException(e);
        }
        return combo;
    }

    JCheckBox createHedgeReconcileReturnsCheckBox() {
        // A bare check box; only its component name is set.
        JCheckBox hedgeReconcileReturnsCheckBox = new JCheckBox();
        hedgeReconcileReturnsCheckBox.setName("hedgeReconcileReturnsCheckBox");
        return hedgeReconcileReturnsCheckBox;
    }

    JCheckBox createHedgeCheckBox() {
        // Likewise a bare check box with a component name.
        JCheckBox hedgeCheckBox = new JCheckBox();
        hedgeCheckBox.setName("hedgeCheckBox");
        return hedgeCheckBox;
    }

    private GUIComboBox createTypoCombo(Class<? extends AbstractTypology> typoClass) {
        // Without a filter every cached value of the class is listed.
        return createTypoCombo(typoClass, abstractTypology -> true);
    }

    /**
     * Lists the cached values of typoClass in their sorted order, keeping those that the predicate
     * accepts. No renderer is set here; callers that need localized text add TypoListCellRenderer
     * themselves.
     */
    private GUIComboBox createTypoCombo(Class<? extends AbstractTypology> typoClass, Predicate<AbstractTypology> predicate) {
        GUIComboBox combo = new GUIComboBox();
        combo.setKeySelectionManager(new ListSearchListener(combo));

        SortedSet<AbstractTypology> set = valuesByTypeName.get(typoClass.getName());
        if (set != null) {
            for (AbstractTypology element : set) {
                if (predicate.test(element)) {
                    combo.addItem(element);
                }
            }
        }

        return combo;
    }

    /**
     * Shows typology values in the language code fixed when the renderer is built.
     */
    private static class TypoListCellRenderer extends DefaultListCellRenderer {

        private final String language;

        TypoListCellRenderer(String language) {
            this.language = language;
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The superclass call sets colours, font and the default text on this renderer, and
            // the text is then overwritten below.
            Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            if (value == null) {
                // A single space keeps an empty row at text height, since an empty label would be
                // shorter.
                setText(" ");
            } else if (value instanceof AbstractTypologyLg) {
                AbstractTypologyLg lg = (AbstractTypologyLg) value;
                setText(lg.toString(language));
            }
            return comp;
        }
    }

    private static class DateCellRenderer extends DefaultListCellRenderer {

        private final DateFormat dateFormat;

        DateCellRenderer(Locale locale) {
            // Dates are shown in the MEDIUM style of the given locale.
            dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            if (value != null) {
                // Every non-null item must be a Date for this cast to succeed, as the items of the
                // last-open-days combo are.
                setText(dateFormat.format((Date) value));
            }
            return comp;
        }
    }
}
