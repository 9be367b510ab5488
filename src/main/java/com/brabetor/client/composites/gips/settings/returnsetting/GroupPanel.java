/*
 * Body of the delete-confirmation dialog. It copies the given composite objects into its own MoSet
 * and, for a non-empty list, shows a title label and a table of their names and codes above the
 * delete question. With an empty list only the question is shown.
 */
package com.brabetor.client.composites.gips.settings.returnsetting;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class GroupPanel extends JPanel
{
  private final MoSet moSet;
  private final MoDescriptionHandler descriptionHandler;

  GroupPanel(final MoList groupMos, final MoDescriptionHandler descriptionHandler)
  {
    this.descriptionHandler = descriptionHandler;
    setLayout(new BorderLayout());

    // The set is filled even for an empty list, but a table is only built for a non-empty one.
    this.moSet = MoSetBuilder.init().addAll(groupMos).getMoSet();
    if (groupMos.isNotEmpty())
    {
      final JLabel msgLabel = new JLabel(ATRResource.getString("gips.composite.return.setting.is.used"));
      // The labels get fixed component names, title and question, so they can be found by name.
      msgLabel.setName("title");
      add(msgLabel, BorderLayout.NORTH);

      add(createGroupTable(), BorderLayout.CENTER);
    }

    final JLabel questionLabel = new JLabel(ATRResource.getString("do.you.really.want.to.delete.it"));
    questionLabel.setName("question");
    add(questionLabel, BorderLayout.SOUTH);
  }

  private JScrollPane createGroupTable()
  {
    // A fresh MoSelectionHandler keeps row selection in this dialog apart from the handler that
    // drives DeleteAction.
    return JMoTableBuilder.init(PortfolioType.INSTANCE, this.moSet, new MoSelectionHandler(), this.descriptionHandler, MoStatusProvider.NULL, false)
        .addColumn(PortfolioType.NAME).addColumn(PortfolioType.CODE).getScrollTablePanel();
  }
}
