/*
 * Body of a save-confirmation dialog. Each key of the given map becomes a row showing its name and
 * code. The description column shows the message of the ReportMessage mapped to that key. A save
 * question is always at the bottom. With an empty map only the question appears. The preferred
 * size is fixed at 650 by 200.
 */
package com.brabetor.client.composites.gips.settings.returnsetting;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.checks.ReportMessage;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.gips.CompositeReturnSettingXmlType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class WarningPanel extends JPanel
{
  private final MoSet moSet;
  /**
   * A raw map holding the caller's reference, not a copy. Values are cast to ReportMessage only
   * when the description cell is rendered, so every key must map to a non-null ReportMessage.
   */
  private final Map reportMessagesBySettingMos;
  private final MoDescriptionHandler descriptionHandler;

  WarningPanel(final Map reportMessagesBySettingMos, final MoDescriptionHandler descriptionHandler)
  {
    this.reportMessagesBySettingMos = reportMessagesBySettingMos;
    this.descriptionHandler = descriptionHandler;
    setLayout(new BorderLayout());

    // The map's keys alone define the table rows, so each key must be an object of the XML setting
    // type whose name and code columns are shown.
    this.moSet = MoSetBuilder.init().addAll(reportMessagesBySettingMos.keySet()).getMoSet();
    if (!reportMessagesBySettingMos.isEmpty())
    {
      final JLabel msgLabel = new JLabel(ATRResource.getString("gips.composite.return.settings.are.used.recompute"));
      msgLabel.setName("title");
      add(msgLabel, BorderLayout.NORTH);
      add(createWarningMessageTable(), BorderLayout.CENTER);
    }

    final Panel questionPanel = new Panel(new FlowLayout());
    final JLabel questionLabel = new JLabel(ATRResource.getString("do.you.really.want.to.save.modification"));
    questionLabel.setName("question");
    questionPanel.add(questionLabel);
    add(questionPanel, BorderLayout.SOUTH);
    setPreferredSize(new Dimension(650, 200));
  }

  private JScrollPane createWarningMessageTable()
  {
    final JMoTableBuilder jMoTableBuilder = JMoTableBuilder.init(CompositeReturnSettingXmlType.INSTANCE, this.moSet, new MoSelectionHandler(),
        this.descriptionHandler, MoStatusProvider.NULL, false)
        // Use a JMoTable to display information
        .addColumn(CompositeReturnSettingXmlType.NAME).addColumn(CompositeReturnSettingXmlType.CODE)
        .addColumn(ATRResource.getString("Description"),
            (MoStringifier) (mo, moSet1) -> ((ReportMessage)this.reportMessagesBySettingMos.get(mo)).getMessage().toString());

    final JMoTable tablePanel = jMoTableBuilder.getTable();
    // Column indices follow the order in which the columns were added: 0 is the name, 1 the code
    // and 2 the description.
    TableUtils.resizeColumn(tablePanel, 0, 60);
    TableUtils.resizeColumn(tablePanel, 1, 30);
    TableUtils.resizeColumn(tablePanel, 2, 80);

    return new JScrollPane(tablePanel);
  }

}
