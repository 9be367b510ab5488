/*
 * Builds a Swing panel that lists the values of one classification category in a filterable,
 * multi-select table, with two text fields that narrow the rows by name and by code. The
 * constructor first derives the set of rows to show, then builds the filter fields and then the
 * table, because the table's filter and key listeners read those fields. Each key release
 * refreshes the table, which re-runs the anonymous MoFilter, and that filter picks one of two
 * matching rules depending on the kind of category. Dragging rows or running the copy action puts
 * the selected values into the shared PanelClipboard, and selectTypoValues lets callers drive the
 * selection.
 */
package com.brabetor.client.classification.mo.panels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.PanelClipboard;
import com.brabetor.client.classification.mo.actions.copypaste.CopyMoAction;
import com.brabetor.client.classification.mo.utils.ActionUtils;
import com.brabetor.client.classification.mo.utils.ClassificationMoUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.dnd.DragAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.metamodel.segmentation.CategoryDescription;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

class TypoValuesPanel extends JPanel {

    private final CategoryDescription categoryDescription;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSet moSet;
    private final PanelClipboard panelClipboard;
    private final boolean isRightReadOnly;
    private final MoSelectionHandler selectionHandler;
    /**
     * Rows the table shows: either the whole moSet or a subset built by
     * createLocalMoSetForTypoValues.
     */
    private final MoSet typoValueLocalMoSet;

    /**
     * Both fields are created in createTextFieldFilters and read by the table filter on every
     * refresh, so they are null until createLayout has run.
     */
    private JTextField categoryValueNameTextField;
    private JTextField categoryValueCodeTextField;

    TypoValuesPanel(@NotNull CategoryDescription categoryDescription, @NotNull MoDescriptionHandler descriptionHandler, @NotNull MoSet moSet, @NotNull PanelClipboard panelClipboard, boolean isRightReadOnly) {
        super(new GridBagLayout());
        this.categoryDescription = categoryDescription;
        this.descriptionHandler = descriptionHandler;
        this.moSet = moSet;
        this.panelClipboard = panelClipboard;
        this.isRightReadOnly = isRightReadOnly;
        this.selectionHandler = new MoSelectionHandler();

        // Must be assigned before createLayout, because the table is built over this set.
        typoValueLocalMoSet = createLocalMoSetForTypoValues(moSet);

        createLayout();

        // Selecting the category's typology description makes it the last selected
        // TypologyDescriptionType object, which the drag action later reads to get the typology id
        // for the clipboard.
        selectionHandler.select(categoryDescription.getTypoDescrMo());
    }

    /**
     * Each key release refreshes the whole table, so the filter re-reads the current field text
     * after every keystroke.
     */
    private static void registerTableFilterField(final @NotNull JMoTable table, @NotNull JTextField textField) {
        textField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                table.refresh();
            }
        });
    }

    /**
     * With no typogen type id, the full moSet is returned unchanged. For a TTypogenValueType
     * category, only the value rows and the TTypogenValueLgType rows whose TYPOGEN_TYPE_ID equals
     * that id are copied; for example, id 7 keeps the rows of type 7 and drops those of type 8.
     * Any other category copies every object of its type and of the type returned by
     * TypeStringifiers.getLgType, with no id filtering.
     */
    private @NotNull MoSet createLocalMoSetForTypoValues(@NotNull MoSet moSet) {
        Integer typogenTypeId = categoryDescription.getTypogenTypeId();
        if (typogenTypeId == null) {
            return moSet;
        }

        // The new set keeps the current locale of the source set.
        MoSetBuilder moSetbuilder = MoSetBuilder.init(moSet.getCurrentLocale());

        ObjectType categoryObjectType = categoryDescription.getObjectType();
        if (TTypogenValueType.INSTANCE.equals(categoryObjectType)) {
            return moSetbuilder.addAll(moSet.getAll(TTypogenValueType.INSTANCE, new MoFieldFilter(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId)))
                    .addAll(moSet.getAll(TTypogenValueLgType.INSTANCE, new MoFieldFilter(TTypogenValueLgType.TYPOGEN_TYPE_ID, typogenTypeId))).getMoSet();
        }

        return moSetbuilder.addAll(moSet.getAll(categoryObjectType)).addAll(moSet.getAll(TypeStringifiers.getLgType(categoryObjectType))).getMoSet();
    }

    private void createLayout() {
        // Row 0 holds the filter fields and gets no vertical weight, while row 1 takes all extra
        // height. createTextFieldFilters must run first, because createTypologyValuesPanel
        // registers listeners on the fields it creates.
        this.add(createTextFieldFilters(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
        this.add(createTypologyValuesPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    private @NotNull JPanel createTextFieldFilters() {

        categoryValueNameTextField = new JTextField();
        categoryValueNameTextField.setName("categoryValueNameTextField");
        categoryValueCodeTextField = new JTextField();
        categoryValueCodeTextField.setName("categoryValueIdTextField");

        JPanel filterPanel = GUIGridPanelBuilder.init()
                .add(categoryDescription.getNameLabel(moSet), categoryValueNameTextField)
                .add(categoryDescription.getCodeLabel(descriptionHandler), categoryValueCodeTextField).getFilledPanel();
        filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("filterCriteria")));

        return filterPanel;
    }

    private @NotNull JPanel createTypologyValuesPanel() {
        // Rows are sorted on the name column, whose text comes from the category stringifier and
        // whose order comes from the category comparator provider; the second column shows the raw
        // code field.
        JMoTable typoValuesTable = JMoTableBuilder.init(categoryDescription.getObjectType(), typoValueLocalMoSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                .sortOnNextColumn()
                .addColumn(categoryDescription.getNameLabel(moSet), categoryDescription.getStringifier())
                .setCurrentColumnComparableProvider(categoryDescription.getComparatorProvider(descriptionHandler))
                .addColumn(categoryDescription.getCodeField()).setSelectionMultiple(true).setScrollable(false).setFilter(new MoFilter() {
                    @Override
                    public boolean accept(ManagedObject valueMo) {
                        // Null rows are always rejected.
                        if (valueMo == null) {
                            return false;
                        }
                        boolean simpleSharedTypo = TypoValuesPanel.this.categoryDescription.isSimpleSharedTypo();

                        // Rating, free and shared categories that are not simple shared use the
                        // characteristic rules, which also require matchTypoDescription and accept
                        // a row whose own name or code is empty. All other categories use the
                        // plain rules, which reject a row with an empty value once the user has
                        // typed text.
                        if (!simpleSharedTypo && (TypoValuesPanel.this.categoryDescription.isRating() || TypoValuesPanel.this.categoryDescription.isFreeTypo()
                                || TypoValuesPanel.this.categoryDescription.isSharedTypo())) {
                            return TypoValuesPanel.this.isAcceptableCodeCharac(valueMo) && TypoValuesPanel.this.isAcceptableNameCharac(valueMo);
                        }
                        return TypoValuesPanel.this.acceptCodeMo(valueMo) && TypoValuesPanel.this.acceptNameMo(valueMo);
                    }
                }).setAsDraggable(new DragAction() {
                    @Override
                    public void onDragGesture(List<ManagedObject> mosToTransfer) {
                        // The typology id comes from the selection handler, which the constructor
                        // seeds with the category's description.
                        ManagedObject typoDescrMo = selectionHandler.getLastSelectedMo(TypologyDescriptionType.INSTANCE);

                        ManagedObject[] mos;
                        // A null list is turned into an empty array, so the clipboard still
                        // receives an array.
                        if (mosToTransfer == null) {
                            mos = new ManagedObject[0];
                        } else {
                            mos = mosToTransfer.toArray(new ManagedObject[0]);
                        }
                        panelClipboard.setClipBoardContents(mos, categoryDescription.getObjectType(), typoDescrMo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID));
                    }

                    @Override
                    public boolean rejectDrag(List mosToTransfer) {
                        return false;
                    }
                }).getTable();
        typoValuesTable.setName("typoValuesTable");

        registerTableFilterField(typoValuesTable, categoryValueNameTextField);
        registerTableFilterField(typoValuesTable, categoryValueCodeTextField);

        JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(typoValuesTable);
        addCopyAction(popupMenu, typoValuesTable);


        typoValuesTable.setPopupMenu(popupMenu);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(typoValuesTable), BorderLayout.CENTER);

        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("TypologyDetailsPanel.superTitle")));
        return panel;
    }

    private void addCopyAction(@NotNull JMoPopupMenu popupMenu, @NotNull JMoTable typoValuesTable) {
        // Access is derived from isRightReadOnly. One action instance is both registered as a
        // keyboard action on the table and added to the popup menu.
        CopyMoAction copyMoAction = new CopyMoAction(categoryDescription.getObjectType(), selectionHandler, ClassificationMoUtils.getAccess(isRightReadOnly), panelClipboard);
        ActionUtils.registerKeyboardAction(copyMoAction, typoValuesTable);
        popupMenu.addAction(copyMoAction);
    }

    private boolean isAcceptableNameCharac(@NotNull ManagedObject valueMo) {
        String expectedName = categoryValueNameTextField.getText();
        String actualValueName = categoryDescription.getStringifier().toString(valueMo, moSet);
        // Returns the matchTypoDescription result alone when either the typed text or the row's
        // name is empty. For example, typed "ab" against the name "Cabin" needs both the
        // description match and the substring test.
        return isAcceptableValueCharac(expectedName, actualValueName, valueMo);
    }

    private boolean isAcceptableValueCharac(@Nullable String expectedValue, @Nullable String actualValue, @NotNull ManagedObject valueMo) {
        boolean isAcceptable = categoryDescription.matchTypoDescription(valueMo);

        if (StringUtils.isEmptyString(expectedValue) || StringUtils.isEmptyString(actualValue)) {
            return isAcceptable;
        }

        return isAcceptable && acceptValue(expectedValue, actualValue);
    }


    private boolean isAcceptableCodeCharac(@NotNull ManagedObject valueMo) {
        String expectedCode = categoryValueCodeTextField.getText();
        String actualValueCode = valueMo.get(categoryDescription.getCodeField());
        // The code counterpart of isAcceptableNameCharac: it compares the row's code field under
        // the same empty-value rule.
        return isAcceptableValueForCharac(expectedCode, actualValueCode, valueMo);
    }

    private boolean isAcceptableValueForCharac(@Nullable String expectedValue, @Nullable String actualValue, @NotNull ManagedObject valueMo) {
        boolean isAcceptable = categoryDescription.matchTypoDescription(valueMo);

        if (StringUtils.isEmptyString(expectedValue) || StringUtils.isEmptyString(actualValue)) {
            return isAcceptable;
        }

        return isAcceptable && acceptValue(expectedValue, actualValue);
    }

    /**
     * Empty filter text accepts every row. Otherwise a row without a name is rejected, and the
     * rest go through the substring test.
     */
    private boolean acceptNameMo(@NotNull ManagedObject typoValueMo) {
        String expectedText = categoryValueNameTextField.getText();
        if (StringUtils.isEmptyString(expectedText)) {
            return true;
        }

        String value = categoryDescription.getStringifier().toString(typoValueMo, moSet);
        if (StringUtils.isEmptyString(value)) {
            return false;
        }

        return acceptValue(expectedText, value);
    }

    /**
     * Same as acceptNameMo, but it reads the row's code field instead of its stringified name.
     */
    private boolean acceptCodeMo(@NotNull ManagedObject typoValueMo) {
        String expectedText = categoryValueCodeTextField.getText();
        if (StringUtils.isEmptyString(expectedText)) {
            return true;
        }

        String value = typoValueMo.get(categoryDescription.getCodeField());
        if (StringUtils.isEmptyString(value)) {
            return false;
        }

        return acceptValue(expectedText, value);
    }

    /**
     * Case-insensitive substring match using toUpperCase in the default locale: typed "ab" matches
     * "Cabin" because "CABIN" contains "AB".
     */
    private boolean acceptValue(@NotNull String expectedValue, @NotNull String actualValue) {
        return actualValue.toUpperCase().contains(expectedValue.toUpperCase());
    }

    /**
     * Passes the values to the same selection handler the table was built with.
     */
    void selectTypoValues(@NotNull ManagedObject[] typoValueMos) {
        selectionHandler.select(typoValueMos);
    }
}
