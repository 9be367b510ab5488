/*
 * A visitor: whichever entity-type visit method runs builds the matching entity picker panel and a
 * stringifier that renders the given link field through that entity type's description
 * stringifier. After one visit has run, the caller reads the panel, its combo and the stringifier
 * through the package-private getters. Every visit overwrites all three results, so a later visit
 * replaces an earlier one.
 */
package com.brabetor.attrib.client.panels.check;

import com.brabetor.client.components.AbstractEntityPanel;
import com.brabetor.client.components.benchmark.BenchmarkComboBoxBuilder;
import com.brabetor.client.components.composite.CompositeComboBoxBuilder;
import com.brabetor.client.components.currencies.CurrencyComboBuilder;
import com.brabetor.client.components.firm.GipsFirmComboBoxBuilder;
import com.brabetor.client.components.index.IndexComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.ExcludeMoFilter;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.utils.TEntityTypeVisitorAdapter;

class EntityComboVisitor extends TEntityTypeVisitorAdapter
{
    /**
     * Every stringifier built by the visit methods wraps this link field.
     */
    private final LinkField entityField;
    private final JMoEditorFactory editorFactory;
    private final MoDescriptionHandler descriptionHandler;
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    private final MoSet moSet;
    /**
     * Set only by the visit methods; all three stay null until one of them runs, so the getters
     * return null before that.
     */
    private AbstractEntityPanel entityPanel;
    private MoStringifier entityStringifier;
    private JMoFilterableCombo entityCombo;

    EntityComboVisitor(Field entityField, JMoEditorFactory editorFactory, MoDescriptionHandler descriptionHandler, MoAccess moAccess,
            MoSelectionHandler selectionHandler, MoSet moSet)
    {
        // entityField must be a LinkField; any other Field fails with a ClassCastException here,
        // at construction.
        this.entityField = (LinkField)entityField;
        this.editorFactory = editorFactory;
        this.descriptionHandler = descriptionHandler;
        this.moAccess = moAccess;
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
    }

    public void visitComposite()
    {
        // Only the composite and firm visits pass moSet on to their builders.
        entityPanel = CompositeComboBoxBuilder.init(editorFactory).withoutIconProvider().get(moAccess, selectionHandler, moSet);
        entityCombo = entityPanel.getCombo();
        entityStringifier = new MoLinkStringifier(entityField, descriptionHandler.getStringifier(GipsCompositeType.INSTANCE));
    }

    public void visitPortfolio()
    {
        // Builds the portfolio picker with a calculation option and without configuration, unlike
        // the plain picker that visitClassification builds.
        entityPanel = PortfolioComboBoxBuilder.init(editorFactory).withCalculationOption().withoutConfiguration().get(moAccess, selectionHandler);
        entityCombo = entityPanel.getCombo();
        entityStringifier = new MoLinkStringifier(entityField, descriptionHandler.getStringifier(PortfolioType.INSTANCE));
    }

    public void visitIndex()
    {
        entityPanel = IndexComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
        entityCombo = entityPanel.getCombo();
        entityStringifier = new MoLinkStringifier(entityField, descriptionHandler.getStringifier(CompositeIndexType.INSTANCE));
    }

    public void visitClassification()
    {
        // Classification results choose from portfolios, so this uses the plain portfolio picker
        // and the portfolio stringifier.
        entityPanel = PortfolioComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
        entityCombo = entityPanel.getCombo();
        entityStringifier = new MoLinkStringifier(entityField, descriptionHandler.getStringifier(PortfolioType.INSTANCE));
    }

    public void visitFirm()
    {
        // The firm builder takes moSet before selectionHandler, unlike the composite builder.
        entityPanel = GipsFirmComboBoxBuilder.init(editorFactory).get(moAccess, moSet, selectionHandler);
        entityCombo = entityPanel.getCombo();
        entityStringifier = new MoLinkStringifier(entityField, descriptionHandler.getStringifier(GipsFirmType.INSTANCE));
    }

    public void visitBenchmark()
    {
        entityPanel = BenchmarkComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
        entityCombo = entityPanel.getCombo();
        entityStringifier = new MoLinkStringifier(entityField, descriptionHandler.getStringifier(BenchmarkType.INSTANCE));
    }

    public void visitTCurrency()
    {
        // The currency picker excludes the undefined currency through an ExcludeMoFilter and,
        // unlike the other pickers, is built without the selection handler.
        entityPanel = CurrencyComboBuilder.init(editorFactory).getPanel(new ExcludeMoFilter(TCurrencyType.UNDEFINED_MO), moAccess);
        entityCombo = entityPanel.getCombo();
        entityStringifier = new MoLinkStringifier(entityField, descriptionHandler.getStringifier(TCurrencyType.INSTANCE));
    }

    JMoFilterableCombo getEntityCombo()
    {
        return entityCombo;
    }

    MoStringifier getEntityStringifier()
    {
        return entityStringifier;
    }

    AbstractEntityPanel getEntityPanel()
    {
        return entityPanel;
    }
}
