/*
 * Builds a panel with a yield-curve report on top and a table of simulation messages below, both
 * reading one MoSet created at construction. That set is preloaded with the cached typologies plus
 * instrument, composite-index and user names. The same set feeds the stringifier that turns
 * message parameters into text. resetPanelContent replaces the message rows and the inspection
 * results in the set, then asks the report panel to redisplay the given curve, returning its
 * result. Each message row shows an icon chosen from its level beside its text.
 */
package com.brabetor.client.datamgt.curves.simulation;

import com.brabetor.client.datamgt.curves.report.YieldCurveReportPanel;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.checks.InspectionResultDetailType;
import com.brabetor.metamodel.checks.InspectionResultType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

class YieldCurveSimulationReportPanel extends JPanel {

  /**
   * Shared by the icon column: one icon for errors, one for warnings, and the info icon for every
   * other level.
   */
  static final ImageIcon ERROR_ICON   = IconsResource.getImageIcon("error.icon14");
  static final ImageIcon WARNING_ICON = IconsResource.getImageIcon("icon.warning");
  static final ImageIcon INFO_ICON    = IconsResource.getImageIcon("icon.info");

  private final MessageParamStringifier messageParamStringifier;
  private YieldCurveReportPanel        yieldCurveReportPanel;
  private final MoSet                  moSet;

  YieldCurveSimulationReportPanel(MoSelectionHandler selectionHandler, MoAccess moAccess) {

    // Only the name column is selected for instruments, indexes and users. This set is shared by
    // the stringifier, the report panel and the message table, so the resets below change what all
    // three see.
    moSet = MoSetBuilder.init()
                        .addAll(moAccess.getAllTypologiesFromCache(BrabetorTypesRepository.get()))
                        .addAll(
                                moAccess.runQueries(new MoQuery[] {
                                                    moAccess.startQuery(ATTRInstrRefType.INSTANCE)
                                                            .select(ATTRInstrRefType.NAME),
                                                    moAccess.startQuery(CompositeIndexType.INSTANCE)
                                                            .select(CompositeIndexType.INDEX_NAME),
                                                    moAccess.startQuery(TechUserType.INSTANCE)
                                                            .select(TechUserType.NAME)
                                })
                                )
                        .getMoSet();

    messageParamStringifier = ClientSideMessageParamStringifier
                        .get(moSet, moAccess.getDescriptionHandler(), BrabetorObjectTypeProvider.get(), moAccess.getLocale());

    final JMoTable messageTable = createMessageTable(selectionHandler, moAccess.getDescriptionHandler());
    // The report takes the top of a vertical split, with the divider set 500 pixels down. The
    // message table scrolls in the bottom half.
    final JSplitPane splitPane = GUISplitPanelBuilder.initVertical()
                                                     .setTop(createReportPanel(moAccess))
                                                     .setBottom(new JScrollPane(messageTable))
                                                     .setDividerLocation(500)
                                                     .getSplitPane();

    setLayout(new BorderLayout());
    add(splitPane);
  }

  /**
   * Each message becomes one row whose id is the list size before it is added. Three messages get
   * ids 0, 1 and 2, which keeps keys unique and in message order. An empty list leaves the message
   * table empty.
   */
  int resetPanelContent(ManagedObject curveMo, final List<Message> messages, final List<ManagedObject> allMos) {
    final List<ManagedObject> messagesMos = new ArrayList<>();

    for (final Message message : messages) {
      final ManagedObject msgMo = ManagedObjectBuilder.init(SimulationMessageType.INSTANCE)
                                                      .set(SimulationMessageType.ID, messagesMos.size())
                                                      .set(SimulationMessageType.MSG, message.format(messageParamStringifier))
                                                      .set(SimulationMessageType.LEVEL, message.getLevel())
                                                      .getMo();
      messagesMos.add(msgMo);
    }

    // Two resets, each scoped to its own types: first the message rows, then the inspection
    // results and their details taken from allMos.
    moSet.reset(new ObjectType[] { SimulationMessageType.INSTANCE }, messagesMos);
    moSet.reset(new ObjectType[] { InspectionResultType.INSTANCE, InspectionResultDetailType.INSTANCE }, allMos);

    // Runs after both resets, so the report reads the new inspection results. Its return value is
    // passed straight back to the caller.
    return yieldCurveReportPanel.resetContent(curveMo);
  }

  /**
   * Called from the constructor while the split pane is built, which assigns the field before
   * resetPanelContent can use it. The report starts with a null curve.
   */
  private JComponent createReportPanel(MoAccess moAccess) {
    yieldCurveReportPanel = new YieldCurveReportPanel(moSet, moAccess);
    yieldCurveReportPanel.resetContent(null);
    return yieldCurveReportPanel;
  }

  private JMoTable createMessageTable(MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler) {
    final JMoTable table = JMoTableBuilder.init(SimulationMessageType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, true)
                                          .addIconColumn("", new IconConverter() {
                                            public ImageIcon toIcon(ManagedObject mo) {
                                              final Integer level = mo.get(SimulationMessageType.LEVEL);
                                              // Comparing from the constant side keeps a null
                                              // level out of equals. Any level other than error or
                                              // warning, null included, falls through to the info
                                              // icon.
                                              if (Message.ERROR.equals(level)) {
                                                return ERROR_ICON;
                                              } else if (Message.WARNING.equals(level)) {
                                                return WARNING_ICON;
                                              }
                                              return INFO_ICON;
                                            }

                                            // The icon column has no text value, so it uses the
                                            // null stringifier.
                                            public MoStringifier getStringifier() {
                                              return MoStringifier.NULL;
                                            }
                                          })
                                          .setCurrentColumnHeaderToolTip(descriptionHandler.getName(SimulationMessageType.LEVEL))
                                          .addColumn(SimulationMessageType.MSG)
                                          .getTable();
    // Column 0 is the icon column, the first one added above.
    TableUtils.resizeIconColumn(table, 0);
    return table;
  }
}
