/*
 * Lays out begin- and end-date editors for one in-memory record of
 * GraphicalPortfolioLifePeriodType and keeps that record filled for a portfolio. The constructor
 * resets the given MoSet for that type, creates a single record under a fixed key, and
 * force-selects it through the shared selection handler, so the editors built from that handler
 * show it. The two update methods both write through the same key. They therefore only work after
 * the constructor has created the record, and each call overwrites what the previous one set.
 */
package com.brabetor.client.datamgt.portfolio.lifeperiod;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.PortfolioLifePeriodType;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JPanel;

class PortfolioLifePeriodEditionPanel extends JPanel {

  private final MoSet moSet;
  private final Key key;

  PortfolioLifePeriodEditionPanel(MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler) {
    this.moSet = moSet;
    // The set is reset for the graphical type with an empty list before the single record is
    // created further down, so the panel starts from a fresh list for that type.
    moSet.reset(new ObjectType[]{GraphicalPortfolioLifePeriodType.INSTANCE}, new MoList());
    // Every update in this class targets this key with ID 1, so the panel edits exactly one
    // record.
    key = KeyBuilder.init(GraphicalPortfolioLifePeriodType.INSTANCE).set(GraphicalPortfolioLifePeriodType.ID, 1).getKey();
    JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
    JPanel panel = GUIGridPanelBuilder
        .init()
        .add(editorFactory, GraphicalPortfolioLifePeriodType.BEGIN_DATE)
        .newRow()
        .add(editorFactory, GraphicalPortfolioLifePeriodType.END_DATE)
        .getFilledPanel();
    setLayout(new BorderLayout());
    add(panel, BorderLayout.NORTH);
    // The record is created only after the editors are built, and it is then force-selected so the
    // editors, which share selectionHandler, point at it.
    ManagedObject graphicalLifePeriodMo = moSet.create(key);
    selectionHandler.forceSelect(graphicalLifePeriodMo);
  }

  void updateGraphicalMoForCreation(Integer portfolioId, Date portfolioBeginInvestDate) {
    moSet.update(key, GraphicalPortfolioLifePeriodType.PORTFOLIO_ID, portfolioId);
    // The begin date defaults to the portfolio's begin-invest date only when the set holds no
    // PortfolioLifePeriodType objects, that is, for a portfolio's first period; otherwise the
    // begin date is left as it was.
    if (moSet.getAll(PortfolioLifePeriodType.INSTANCE).isEmpty()) {
      moSet.update(key, GraphicalPortfolioLifePeriodType.BEGIN_DATE, portfolioBeginInvestDate);
    }
  }

  /**
   * Copies all three values from an existing period into the single graphical record, replacing
   * whatever the creation path or an earlier edit left there.
   */
  void updateGraphicalMoForEdition(Integer portfolioId, Date beginDate, Date endDate) {
    moSet.update(key, GraphicalPortfolioLifePeriodType.PORTFOLIO_ID, portfolioId);
    moSet.update(key, GraphicalPortfolioLifePeriodType.BEGIN_DATE, beginDate);
    moSet.update(key, GraphicalPortfolioLifePeriodType.END_DATE, endDate);
  }
}
