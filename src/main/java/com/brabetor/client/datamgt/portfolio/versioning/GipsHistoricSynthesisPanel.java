/*
 * Builds a Swing panel that shows the history of each gips characteristic of the opened portfolio
 * as a filterable table. createGipsGraphicalMos groups the GipsHistoricCharac mos of moSet by
 * characteristic id and typogen type id through GipsHistoricalCharacsProcessor. For each group,
 * GraphicalCharacMoBuilder turns it into one GraphicalCharacName mo, one time-bound row per
 * historic mo and a row for the current version read from the latest portfolio mo. These derived
 * mos live in graphicalMoSet, which both the table and the name combo read. Portfolio selection
 * and every create, update or delete of a historic charac mo rebuild that set, and picking a name
 * in the combo refreshes the table filter.
 */
package com.brabetor.client.datamgt.portfolio.versioning;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.listeners.MoCreationListener;
import com.brabetor.core.mo.listeners.MoDeletionListener;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.BooleanMoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.core.util.ids.IdCreator;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.gips.GipsHistoricCharacAuditType;
import com.brabetor.metamodel.gips.GipsHistoricCharacType;
import com.brabetor.metamodel.gips.GipsHistoricalDefinition;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.PortfolioTypogenType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TGipsHistoricCharacTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Historical panel of gips for an opened portfolio.
 * 
 * A filterable combo box allows to filter on gips name. In missing you clear
 * the content of field characName of the combo box.
 * 
 * Table of history lines of a gips :
 * <ul>
 * <li>Icon : Typology indicator coming from table gips.
 * <li>Gips : Name of the gips.
 * <li>Value : Historical gips value stringified
 * <li>Begin date : value of begin date of version
 * <li>End date : value of end date of version. For the current version its end
 * date is empty
 * <li>Comment : text of disclosure
 * </ul>
 */
public class GipsHistoricSynthesisPanel extends JPanel {

    /**
     * Source set holding the historic charac mos and the typology mos used for names and values;
     * its change listeners drive every rebuild.
     */
    private final MoSet moSet;

    private final MoAccess moAccess;

    /**
     * Supplies the latest portfolio mo and its typogen mos, from which the current-version row of
     * each characteristic is computed.
     */
    private final PortfolioVersionManager ptfVersionManager;

    /**
     * Shared selection handler: a portfolio selection triggers a rebuild, and the last selected
     * GraphicalCharacName is what the table filter reads.
     */
    private final MoSelectionHandler selectionHandler;

    private final MoDescriptionHandler descriptionHandler;

    /**
     * Derived set of the panel's own graphical types; it is filled once at construction and then
     * reset in place on each reload, so the table and combo bound to it keep working.
     */
    private MoSet graphicalMoSet;

    /**
     * One generator for the panel's lifetime, used for the ID of both graphical types on every
     * reload, so rows and names built in one pass never share an ID.
     */
    private final IdCreator idCreator = new IdCreator();

    /**
     * Maps the key of each historic charac mo to the table row built from it, so a deleted
     * charac's row can be found; current-version rows are absent because they have no source mo.
     */
    private final Map<Key, ManagedObject> graphicalGipsMosByGipsCharacKey = new HashMap<Key, ManagedObject>();

    /**
     * Kept as a field so the name-selection listener can refresh it after construction.
     */
    private JMoTable gipsHistoricTable;

    /**
     * Order matters: graphicalMoSet must exist before createLayout, because the table and combo
     * are built on it, and listeners are registered last so no reload runs against a half-built
     * panel.
     */
    public GipsHistoricSynthesisPanel(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, PortfolioVersionManager ptfVersionManager) {
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectionHandler = selectionHandler;
        this.ptfVersionManager = ptfVersionManager;
        this.descriptionHandler = moAccess.getDescriptionHandler();

        createGraphicalMoSet();
        createLayout();
        registerListeners(moSet);
    }

    /**
     * All four listeners rebuild the whole graphical set; only the deletion listener passes a key,
     * and the others pass null.
     */
    private void registerListeners(MoSet moSet) {
        selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject ptfMo) {
                // Lors de la sélection d'une version, il faut raffraichir les
                // tableaux et les combos
                reloadGraphicalMos(null);
            }

        });
        moSet.addUpdateChangeListener(GipsHistoricCharacType.INSTANCE, new MoUpdateListener() {
            @Override
            public void moUpdated(ManagedObject gipsCharacMo, Field field, Object valueBeforeUpdate) {
                reloadGraphicalMos(null);
            }
        });
        moSet.addCreationChangeListener(GipsHistoricCharacType.INSTANCE, new MoCreationListener() {
            @Override
            public void moCreated(ManagedObject gipsCharacMo) {
                reloadGraphicalMos(null);
            }
        });
        moSet.addDeletionChangeListener(GipsHistoricCharacType.INSTANCE, new MoDeletionListener() {
            @Override
            public void moDeleted(Key gipsCharacMoKeyToDelete) {
                // Passes the deleted key so that reloadGraphicalMos drops the row built from that
                // mo from the rebuilt list.
                reloadGraphicalMos(gipsCharacMoKeyToDelete);
            }
        });
    }

    /**
     * Clears the map first because createGipsGraphicalMos refills it during the rebuild; the
     * deleted key is then looked up in the fresh map. If the key was never mapped, get returns
     * null and remove finds nothing to drop, since the builder adds no null rows. Only the
     * historic row is removed: the name mo and current-version row of that group stay.
     */
    private void reloadGraphicalMos(Key gipsCharacMoKeyToDelete) {
        graphicalGipsMosByGipsCharacKey.clear();
        List<ManagedObject> graphicalMos = createGipsGraphicalMos();
        if (gipsCharacMoKeyToDelete != null) {
            // Drop the row built from the deleted charac
            graphicalMos.remove(graphicalGipsMosByGipsCharacKey.get(gipsCharacMoKeyToDelete));
        }
        // Replaces all mos of both graphical types in the existing set with the new list rather
        // than creating a new set.
        graphicalMoSet.reset(new ObjectType[] { GraphicalTimeBoundCharacType.INSTANCE, GraphicalCharacNameType.INSTANCE }, graphicalMos);
    }

    /**
     * Returns an empty list when there is no latest portfolio mo, which empties the table on
     * reset. A new builder is made on each call, but it shares the panel's idCreator.
     */
    private List<ManagedObject> createGipsGraphicalMos() {
        final List<ManagedObject> graphicalMos = new ArrayList<ManagedObject>();
        final GraphicalCharacMoBuilder builder = new GraphicalCharacMoBuilder(idCreator, moSet, descriptionHandler);

        final ManagedObject ptfMo = ptfVersionManager.getLatestPtfMo();
        if (ptfMo == null) {
            return graphicalMos;
        }

        // Wraps the latest typogen mos in a set so the builder can look up a portfolio typogen mo
        // by its composite key.
        final MoSet typogenMoSet = MoSetBuilder.createFromList(ptfVersionManager.getLatestTypoGenMos());

        GipsHistoricalCharacsProcessor.processAllCharacs(moSet, new GipsHistoricalCharacsProcessor.Functor() {
            @Override
            public void process(Integer characId, Integer typoGenTypeId, List<ManagedObject> gipsHistoricalCharacMos) {
                // Names and rows go into one list through the callbacks; the map is filled only
                // for rows that have a source historic mo.
                builder.addGipsHistoricalCharacMos(characId, typoGenTypeId, gipsHistoricalCharacMos, ptfMo, new GraphicalCharacMoBuilder.Functor() {
                    @Override
                    public void characNameMoCreated(ManagedObject characNameMo) {
                        graphicalMos.add(characNameMo);
                    }

                    @Override
                    public void graphicalMoCreated(ManagedObject gipsHistoricalCharacMo, ManagedObject graphicalGipsMo) {
                        graphicalMos.add(graphicalGipsMo);
                        if (gipsHistoricalCharacMo != null) {
                            // null for the current version row
                            graphicalGipsMosByGipsCharacKey.put(gipsHistoricalCharacMo.getKey(), graphicalGipsMo);
                        }
                    }
                }, typogenMoSet);
            }
        });

        return graphicalMos;
    }

    /**
     * Initial fill, using the locale of moAccess; later rebuilds go through reloadGraphicalMos and
     * reset this same set.
     */
    private void createGraphicalMoSet() {
        graphicalMoSet = MoSetBuilder.init(moAccess.getLocale()).addAll(createGipsGraphicalMos()).getMoSet();

    }

    /**
     * The filter bar sits at the top and the history table fills the rest.
     */
    private void createLayout() {
        setLayout(new BorderLayout());

        add(createGipsHitoricTablePanel(), BorderLayout.CENTER);

        add(createVersionsFilterAuditPanel(), BorderLayout.NORTH);
    }

    /**
     * The combo is made by an editor factory on graphicalMoSet sharing selectionHandler, so it
     * lists the GraphicalCharacName mos by CHARAC_NAME. The table filter reads the last selected
     * name from that same handler.
     */
    private JPanel createVersionsFilterAuditPanel() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(graphicalMoSet, selectionHandler, moAccess.getDescriptionHandler(), false);
        final JMoFilterableCombo characCombo = editorFactory
                .getFilterableComboBox(JMoFilterableComboBuilder.initWith(GraphicalCharacNameType.CHARAC_NAME));
        characCombo.setName("characCombo");

        JButton clearBtn = new JButton(ATRResource.getString("Clear"), IconsResource.getImageIcon("clear.icon"));
        // Clearing the combo selection lets the filter accept every row again once the table is
        // refreshed.
        clearBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                characCombo.clearSelection();
            }
        });
        clearBtn.setToolTipText(ATRResource.getString("clear.selected.charac"));
        clearBtn.setName("clearBtn");

        // The label text is the display name of the audit type's name field; glue and a blank cell
        // follow the button in the grid.
        JPanel versionsFilterAuditPanel = GUIGridPanelBuilder.init()
                .add(new JLabel(moAccess.getDescriptionHandler().getName(GipsHistoricCharacAuditType.FIELD_NAME)))
                .add(characCombo).add(clearBtn).insertGlue().insertBlank().getFilledPanel();

        versionsFilterAuditPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Filter")));
        return versionsFilterAuditPanel;
    }

    /**
     * Builds the table over GraphicalTimeBoundCharac mos with an icon column first, then the
     * characteristic, value, begin date, end date and comment columns; sortOnNextColumn is called
     * just before the characteristic column is added.
     */
    private JScrollPane createGipsHitoricTablePanel() {
        gipsHistoricTable = JMoTableBuilder
                .init(GraphicalTimeBoundCharacType.INSTANCE, graphicalMoSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, false)
                .addIconColumn("", new CharacIconConverter()).sortOnNextColumn().addColumn(GraphicalTimeBoundCharacType.CHARAC_ID)
                .addColumn(GraphicalTimeBoundCharacType.VALUE).addColumn(GraphicalTimeBoundCharacType.BEGIN_DATE)
                .addColumn(GraphicalTimeBoundCharacType.END_DATE).addColumn(GraphicalTimeBoundCharacType.COMMENT)
                .setFilter(new MoFilter() {
                    @Override
                    public boolean accept(ManagedObject characMo) {
                        // With no name selected every row passes. Otherwise a row passes only if
                        // its CHARAC_ID link equals the selected name's ID: with the name mo ID at
                        // 7, a row whose CHARAC_ID is 7 is shown and one with 8 is hidden.
                        ManagedObject characNameMo = selectionHandler.getLastSelectedMo(GraphicalCharacNameType.INSTANCE);
                        if (characNameMo == null) {
                            return true;
                        }
                        return Utils.equals(characNameMo.get(GraphicalCharacNameType.ID), characMo.get(GraphicalTimeBoundCharacType.CHARAC_ID));
                    }
                }).getTable();
        // Column 0 is the icon column added first above.
        TableUtils.resizeIconColumn(gipsHistoricTable, 0);
        // The filter is only re-evaluated on refresh, so each name selection forces one.
        selectionHandler.addListener(GraphicalCharacNameType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject characNameMo) {
                gipsHistoricTable.refresh();
            }
        });
        gipsHistoricTable.setName("gipsHistoricTable");
        return new JScrollPane(gipsHistoricTable);
    }

    /**
     * Turns one historic charac mo into the text of the table's value column.
     */
    private static class ValueStringifier implements MoStringifier {
        private final MoDescriptionHandler descriptionHandler;
        private final MoSet moSet;

        private ValueStringifier(MoDescriptionHandler descriptionHandler, MoSet moSet) {
            this.descriptionHandler = descriptionHandler;
            this.moSet = moSet;
        }

        @Override
        public String toString(ManagedObject gipsCharacMo, ReadOnlyMoSet moSet) {
            Integer characId = gipsCharacMo.get(GipsHistoricCharacType.CHARAC_ID);

            Field versionnableField = GipsHistoricalDefinition.findField(characId);

            return getStringifiedValue(gipsCharacMo, this.moSet, versionnableField, characId);
        }

        /**
         * Returns an empty string when no field is defined for the characteristic. Unlimited
         * characteristics and shared category fields take their text from a free-typology
         * stringifier built from INT_VALUE and TYPOGEN_TYPE_ID. Every other field is rendered by a
         * visitor that reads the value stored on the historic mo.
         */
        public String getStringifiedValue(ManagedObject gipsCharacMo, MoSet moSet, Field versionnableField, Integer characId) {
            if (versionnableField == null) {
                return "";
            }

            if (GipsHistoricalDefinition.isIllimitedCharac(characId) || GipsHistoricalDefinition.isSharedCategoryField(versionnableField)) {
                return getFreeTypoStringifier(gipsCharacMo).toString(gipsCharacMo, moSet);
            }

            StringifiedDeltaValueVisitor stringifiedValueVisitor = new StringifiedDeltaValueVisitor(gipsCharacMo, moSet, descriptionHandler);
            versionnableField.safeVisitField(stringifiedValueVisitor);
            return stringifiedValueVisitor.getStringifiedValue();
        }

        private MoStringifier getFreeTypoStringifier(ManagedObject gipsDeltaMo) {
            return FreeTypoVersionUtils.createGipsCharacFreeTypoStringifier(
                    gipsDeltaMo.get(GipsHistoricCharacType.INT_VALUE),
                    gipsDeltaMo.get(GipsHistoricCharacType.TYPOGEN_TYPE_ID));
        }
    }

    /**
     * Groups historic charac mos by the pair of characteristic id and typogen type id and passes
     * each group to the functor once. For example, mos with pairs (5, null), (5, null) and (6, 2)
     * give two calls: one with two mos and one with one mo. Group order follows the map's
     * iteration.
     */
    private static class GipsHistoricalCharacsProcessor {
        static void processAllCharacs(MoSet moSet, Functor functor) {
            MultiValuesHashMap<KeyPair<Integer, Integer>, ManagedObject> gipsCharacMosByCharacIdAndTypoGenId =
                    new MultiValuesHashMap<KeyPair<Integer, Integer>, ManagedObject>();

            List<ManagedObject> gipsHistoricalCharacMos = moSet.getAll(GipsHistoricCharacType.INSTANCE);

            for (ManagedObject gipsCharacMo : gipsHistoricalCharacMos) {
                Integer characId = gipsCharacMo.get(GipsHistoricCharacType.CHARAC_ID);
                Integer typoGenTypeId = gipsCharacMo.get(GipsHistoricCharacType.TYPOGEN_TYPE_ID);

                // The typogen type id is part of the key, so several typogen types of one
                // unlimited characteristic become separate groups, each with its own name and
                // rows.
                KeyPair<Integer, Integer> keyPair = new KeyPair<Integer, Integer>(characId, typoGenTypeId);
                gipsCharacMosByCharacIdAndTypoGenId.add(keyPair, gipsCharacMo);
            }

            for (Map.Entry<KeyPair<Integer, Integer>, List<ManagedObject>> entry : gipsCharacMosByCharacIdAndTypoGenId.entries()) {
                Integer characId = entry.getKey().getFirst();
                Integer typoGenTypeId = entry.getKey().getSecond();
                List<ManagedObject> gipsCharacMos = entry.getValue();

                functor.process(characId, typoGenTypeId, gipsCharacMos);
            }
        }

        /**
         * Receives one group: its two key parts and the list of its historic mos.
         */
        public interface Functor {
            void process(Integer characId, Integer typoGenTypeId, List<ManagedObject> gipsHistoricalCharacMos);
        }
    }

    /**
     * Creates the graphical charac name and time-bound charac mos
     */
    private static class GraphicalCharacMoBuilder {
        /**
         * Shared with the panel, so IDs stay distinct across groups and reloads.
         */
        private final IdCreator idCreator;
        private final MoSet moSet;
        private final MoDescriptionHandler descriptionHandler;

        private final MoStringifier typoGipsCharacStringifier;
        /**
         * Gives the name of a typogen type, used as the characteristic name for unlimited
         * characteristics.
         */
        private final MoStringifier typogenTypeDtringifier;

        GraphicalCharacMoBuilder(IdCreator idCreator, MoSet moSet, MoDescriptionHandler descriptionHandler) {
            this.idCreator = idCreator;
            this.moSet = moSet;
            this.descriptionHandler = descriptionHandler;
            typoGipsCharacStringifier = descriptionHandler.getStringifier(TGipsHistoricCharacTypeType.INSTANCE);
            typogenTypeDtringifier = descriptionHandler.getStringifier(TTypogenTypeType.INSTANCE);
        }

        /**
         * Sorts the group in place by END_DATE, then chains the rows so each begins where the
         * previous ended. The first row's begin date is null. With end dates d1 then d2, the rows
         * are (null to d1), (d1 to d2), and the current version (d2 to empty). The name mo is
         * emitted before any row, so it is always ahead of them in the list.
         */
        void addGipsHistoricalCharacMos(Integer characId, Integer typoGenTypeId, List<ManagedObject> gipsHistoricalCharacMos,
                ManagedObject ptfMo, Functor functor, ReadOnlyMoSet typogenMoSet) {
            Collections.sort(gipsHistoricalCharacMos, new MoFieldComparator(GipsHistoricCharacType.END_DATE));

            // The typology mo of the characteristic id gives the default name; for unlimited
            // characteristics it is replaced by the typogen type's name.
            ManagedObject tGipsCharacMo = moSet.findMo(KeyBuilder.createSingle(TGipsHistoricCharacTypeType.INSTANCE, characId));

            boolean isUnlimited = GipsHistoricalDefinition.isIllimitedCharac(characId);

            String characName = typoGipsCharacStringifier.toString(tGipsCharacMo, moSet);
            if (isUnlimited) {
                // Libre
                ManagedObject typogenMo = moSet.findMo(KeyBuilder.createSingle(TTypogenTypeType.INSTANCE, typoGenTypeId));
                characName = typogenTypeDtringifier.toString(typogenMo, moSet);
            }
            ManagedObject characNameMo = ManagedObjectBuilder.init(GraphicalCharacNameType.INSTANCE)
                    .set(GraphicalCharacNameType.ID, idCreator.nextId())
                    .set(GraphicalCharacNameType.CHARAC_NAME, characName)
                    .getMo();

            functor.characNameMoCreated(characNameMo);

            // Every row of this group links to this ID, which is what the combo filter compares
            // against.
            Integer graphicalCharacId = characNameMo.get(GraphicalCharacNameType.ID);

            ValueStringifier valueStringifier = new ValueStringifier(descriptionHandler, moSet);

            Date currentBeginDate = null;
            for (ManagedObject gipsHistoricalCharacMo : gipsHistoricalCharacMos) {
                ManagedObject graphicalGipsMo = ManagedObjectBuilder.init(GraphicalTimeBoundCharacType.INSTANCE)
                        .set(GraphicalTimeBoundCharacType.ID, idCreator.nextId())
                        .set(GraphicalTimeBoundCharacType.BEGIN_DATE, currentBeginDate)
                        .set(GraphicalTimeBoundCharacType.END_DATE, gipsHistoricalCharacMo.get(GipsHistoricCharacType.END_DATE))
                        .set(GraphicalTimeBoundCharacType.COMMENT, gipsHistoricalCharacMo.get(GipsHistoricCharacType.DISCLOSURE))
                        .set(GraphicalTimeBoundCharacType.CHARAC_ID, graphicalCharacId)
                        .set(GraphicalTimeBoundCharacType.IS_UNLIMITED_CHARAC, isUnlimited)
                        .set(GraphicalTimeBoundCharacType.VALUE, valueStringifier.toString(gipsHistoricalCharacMo, moSet))
                        .getMo();

                functor.graphicalMoCreated(gipsHistoricalCharacMo, graphicalGipsMo);
                // The next row, or the current-version row, begins at this end date.
                currentBeginDate = gipsHistoricalCharacMo.get(GipsHistoricCharacType.END_DATE);
            }

            // The current-version value comes from the latest state, not from a historic mo. For
            // unlimited characteristics the portfolio typogen mo is found by portfolio id and
            // typogen type id, and the value stays empty if none exists. Otherwise the field's
            // stringifier reads the portfolio mo. When no field is defined, no current row is
            // made.
            if (isUnlimited) {
                Key key = KeyBuilder.init(PortfolioTypogenType.INSTANCE)
                        .set(PortfolioTypogenType.PORTF_ID, ptfMo.get(PortfolioType.ID))
                        .set(PortfolioTypogenType.TYPOGEN_TYPE_ID, typoGenTypeId)
                        .getKey();

                ManagedObject ptfTypogenMo = typogenMoSet.findMo(key);

                String value = "";
                if (ptfTypogenMo != null) {
                    Integer typoValueId = ptfTypogenMo.get(PortfolioTypogenType.TYPOGEN_VALUE_ID);
                    value = FreeTypoVersionUtils.getStringifiedTypoGenValue(moSet, typoValueId, typoGenTypeId);
                }

                createCurrentVersionCharacMo(graphicalCharacId, currentBeginDate, value, true, functor);
            } else {
                Field field = GipsHistoricalDefinition.findField(characId);
                if (field != null) {
                    MoStringifier stringifier = descriptionHandler.getStringifier(field);
                    String value = stringifier.toString(ptfMo, moSet);
                    createCurrentVersionCharacMo(graphicalCharacId, currentBeginDate, value, false, functor);
                }
            }
        }

        /**
         * Builds the open-ended row: a null END_DATE marks the current version, and there is no
         * comment. It passes null as the source mo, so the row never enters the deletion map.
         */
        private void createCurrentVersionCharacMo(Integer graphicalCharacId, Date currentBeginDate, String value, boolean isUnlimited, Functor functor) {
            ManagedObject graphicalGipsMo = ManagedObjectBuilder.init(GraphicalTimeBoundCharacType.INSTANCE)
                    .set(GraphicalTimeBoundCharacType.ID, idCreator.nextId())
                    .set(GraphicalTimeBoundCharacType.BEGIN_DATE, currentBeginDate)
                    .set(GraphicalTimeBoundCharacType.END_DATE, null)
                    .set(GraphicalTimeBoundCharacType.COMMENT, null)
                    .set(GraphicalTimeBoundCharacType.CHARAC_ID, graphicalCharacId)
                    .set(GraphicalTimeBoundCharacType.IS_UNLIMITED_CHARAC, isUnlimited)
                    .set(GraphicalTimeBoundCharacType.VALUE, value)
                    .getMo();

            functor.graphicalMoCreated(null, graphicalGipsMo);
        }

        /**
         * Callbacks through which the panel collects names and rows, and records which source mo
         * each row came from.
         */
        public interface Functor {
            void graphicalMoCreated(ManagedObject gipsHistoricalCharacMo, ManagedObject graphicalGipsMo);

            void characNameMoCreated(ManagedObject characNameMo);
        }
    }

    /**
     * Chooses the icon column's image from IS_UNLIMITED_CHARAC: no icon for a null mo, the
     * free-typology icon for TRUE, and the typology icon for false or null. getStringifier exposes
     * the labelled boolean stringifier on that same field.
     */
    private static class CharacIconConverter implements IconConverter {

        private final MoStringifier stringifier = new BooleanMoStringifier(
                GraphicalTimeBoundCharacType.IS_UNLIMITED_CHARAC,
                ATRResource.getString("free.typo"),
                ATRResource.getString("typo"),
                "");

        @Override
        public ImageIcon toIcon(ManagedObject mo) {
            if (mo == null) {
                return null;
            }
            if (Boolean.TRUE.equals(mo.get(GraphicalTimeBoundCharacType.IS_UNLIMITED_CHARAC))) {
                return ClassificationIcons.FREE_TYPOLOGY_ICON;
            }
            return ClassificationIcons.TYPOLOGY_ICON;
        }

        @Override
        public MoStringifier getStringifier() {
            return stringifier;
        }
    }

    /**
     * In-memory type for the combo entries; ID is the key, and CHARAC_NAME is set as the naming
     * field so it is the text shown for each entry.
     */
    static class GraphicalCharacNameType {
        private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GraphicalCharacName").setTableName("GRAPHICAL_CHARAC_NAME");

        static final ObjectType INSTANCE = builder.getObjectType();

        static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

        static final StringField CHARAC_NAME = FieldFactory.init(builder, "characName", "CHARAC_NAME").asString(255);

        static {
            builder.addKey(ID);
            TypeStringifiers.setNamingField(builder, CHARAC_NAME);
        }
    }

    /**
     * Type of the table rows, keyed by ID. CHARAC_ID is a soft link to a GraphicalCharacName, and
     * END_DATE allows null so the current-version row can be stored.
     */
    static class GraphicalTimeBoundCharacType {
        private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GraphicalTimeBoundCharac").setTableName("GRAPHICAL_TIME_BOUND_CHARAC");

        static final ObjectType INSTANCE = builder.getObjectType();

        static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

        static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();

        static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(true).asDate();

        static final LinkField CHARAC_ID = FieldFactory.init(builder, "characteristic", "CHARAC_ID").asSoftLink(GraphicalCharacNameType.INSTANCE);

        static final BooleanField IS_UNLIMITED_CHARAC = FieldFactory.init(builder, "isUnlimitedCharac", "IS_UNLIMITED_CHARAC").asBoolean();

        static final StringField VALUE = FieldFactory.init(builder, "value", "VALUE").asString(255);

        static final StringField COMMENT = FieldFactory.init(builder, "comment", "COMMENT").asString(255);

        static {
            builder.addKey(ID);
        }
    }
}
