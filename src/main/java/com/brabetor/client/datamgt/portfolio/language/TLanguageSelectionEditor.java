package com.brabetor.client.datamgt.portfolio.language;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.tech.TechModuleLangType;
import com.brabetor.metamodel.typology.TLanguageType;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;

/**
 * <b>Cell editor provider to manage portfolio language's technical language combobox selection
 * edition.</b>
 */
class TLanguageSelectionEditor extends AbstractCellEditorProvider
{
    /** Editor component. */
    private JMoComboBox specificEditor;
    
    /** The portfolio-languages MoSet. */
    private final MoSet moSet;
    
    /** Combo box kept up to date by the portfolio language selection listener. */
    private JMoComboBox listenedCombo;
    
    /** MoSet read by the portfolio language selection listener. */
    private MoSet listenedMoSet;
    
    /** The portfolio selection handler. */
    private final MoSelectionHandler selectionHandler;
    
    /** Managed object description handler (values ... labels). */
    private final MoDescriptionHandler descriptionHandler;
    
    /**
     * Creates a new TLanguageSelectionEditor instance.
     * 
     * @param moSet the portfolio-languages MoSet
     * @param selectionHandler the portfolio selection handler.
     * @param descriptionHandler Managed object description handler (values ... labels).
     */
    TLanguageSelectionEditor(MoSet moSet, MoSelectionHandler selectionHandler,
        MoDescriptionHandler descriptionHandler)
    {
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
    }
    
    /** {@inheritDoc} */
    @Override
    public MoStringifier getValueStringifier(MoDescriptionHandler descriptionHandler)
    {
        // The cell shows the portfolio language's ISO code resolved to its technical language
        // label, not the raw code.
        return createPortfolioLanguageIsoCodeStringifier();
    }
    
    /** {@inheritDoc} */
    @Override
    public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler descriptionHandler)
    {
        return null;
    }
    
    /** {@inheritDoc} */
    @Override
    public Component getEditor(MoSet workingMoSet, MoSelectionHandler isolatedSelectionHandler, MoDescriptionHandler descriptionHandler) //NOPMD
    {
        final ManagedObject ptfLangMo = isolatedSelectionHandler.getLastSelectedMo(PortfolioLanguageType.INSTANCE);
        
        // A new combo box is built on every call, and the field is replaced each time; the single
        // selection listener follows the latest combo.
        specificEditor = createLanguageComboBox(ptfLangMo, workingMoSet);
        specificEditor.setSize(16, 20);
        specificEditor.setOpaque(true);
        specificEditor.setForeground(Color.BLACK);
        specificEditor.setEnabled(true);
        specificEditor.addFocusListener(this);
        specificEditor.addActionListener(this);
        // Selecting the portfolio language MO itself happens after the listeners are attached, so
        // this initial selection also reaches this editor as an action event.
        specificEditor.setSelectedItem(ptfLangMo);
        
        return specificEditor;
    }
    
    /** {@inheritDoc} */
    @Override
    public void editionStopped(Component editor)
    {
        // Closes any open drop-down so it does not outlive the edit.
        specificEditor.hidePopup();
    }
    
    /** {@inheritDoc} */
    @Override
    protected JComponent getCurrentEditor()
    {
        return specificEditor;
    }
    
    /** {@inheritDoc} */
    @Override
    public Object getEditorValue()
    {
        return specificEditor.getSelectedItem();
    }
    
    /**
     * Updates the value to assign to the main field.
     * 
     * @param moSet the MoSet to update
     * @param currentMo the Managed object in the MoSet
     * @param tLanguageMo the selected TLanguageType MO
     */
    public void updateValue(MoSet moSet, ManagedObject currentMo, Object tLanguageMo)
    {
        // A null selection clears the ISO code on the row instead of leaving the previous value.
        if (tLanguageMo == null)
        {
            moSet.update(currentMo.getKey(), PortfolioLanguageType.LANGUAGE_ISO_CODE, null);
            return;
        }
        
        final ManagedObject val = (ManagedObject) tLanguageMo;
        // The row stores only the ISO code string, never a reference to the technical language MO.
        moSet.update(currentMo.getKey(), PortfolioLanguageType.LANGUAGE_ISO_CODE, val.get(TLanguageType.ID_ISO_CODE));
    }
    
    /**
     * Creates the portfolio language iso code stringifier.
     * 
     * @return the portfolio language iso code stringifier
     */
    private MoStringifier createPortfolioLanguageIsoCodeStringifier()
    {
        return (ptfLgMo, moSet) -> {
            if (ptfLgMo == null)
            {
                // A null row renders as an empty cell rather than failing on the field lookup.
                return "";
            }

            // rediriger vers la méthode générique du stringifier du type de champ langage
            // (résolution du MO TLanguage + ensuite appel du stringifier de la classe)
            ManagedObject lgMo = moSet.findMo(KeyBuilder.init(TLanguageType.INSTANCE).set(TLanguageType.ID_ISO_CODE,
                ptfLgMo.get(PortfolioLanguageType.LANGUAGE_ISO_CODE)).getKey());

            // If no technical language matches the ISO code, lgMo is null and is passed to the
            // type stringifier as is.
            return TypeStringifiers.getStringifier(TLanguageType.INSTANCE).toString(lgMo, moSet);
        };
    }
    
    /**
     * Creates the language combo box.
     * 
     * @param ptfLangMo the portfolio language selected MO
     * @param moSet the set of portfolio languages
     * @return the JMoComboBox for language selection
     */
    private JMoComboBox createLanguageComboBox(ManagedObject ptfLangMo, MoSet moSet)
    {
        final JMoComboBox languageCombo = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false).getSelectionComboBox(
            TLanguageType.EXT_NAME, createLangageFilter(ptfLangMo, moSet), false, new TLanguageSelectionChange());
        // Stays disabled until the listener below sees a non-null portfolio language selected.
        languageCombo.setEnabled(false);
        
        // The listener is registered with the first combo only and follows the latest one.
        if (listenedCombo == null)
        {
            selectionHandler.addListener(PortfolioLanguageType.INSTANCE, new MoSingleSelectionListener()
            {
                @Override
                public void moSelected(ManagedObject ptfLgMo)
                {
                    final ManagedObject lgMo = getLanguageFromPortfolioLanguageMo(ptfLgMo, listenedMoSet);
                    if (lgMo == null)
                    {
                        // Clearing first and then setting null on the model leaves the combo empty
                        // when the code no longer matches a known language.
                        listenedCombo.clearSelection();
                    }
                    listenedCombo.getModel().setSelectedItem(lgMo);
                    // With no portfolio language selected, the combo is disabled so nothing can be
                    // written to a missing row.
                    listenedCombo.setEnabled(ptfLgMo != null);
                }

                private ManagedObject getLanguageFromPortfolioLanguageMo(ManagedObject ptfLgMo, MoSet moSet)
                {
                    if (ptfLgMo == null)
                    {
                        return null;
                    }
                    return moSet.findMo(KeyBuilder.init(TLanguageType.INSTANCE).set(TLanguageType.ID_ISO_CODE,
                        ptfLgMo.get(PortfolioLanguageType.LANGUAGE_ISO_CODE)).getKey());
                }
            });
        }
        listenedCombo = languageCombo;
        listenedMoSet = moSet;
        
        return languageCombo;
    }
    
    /**
     * Creates the filter used for languages.
     * 
     * @param ptfLangMo the current portfolio language MO
     * @param moSet the portfolio language MOSet
     * @return the Filter
     */
    private MoFilter createLangageFilter(ManagedObject ptfLangMo, MoSet moSet)
    {
        
        // Starts from every ISO code declared on TechModuleLangType, so only languages known to a
        // technical module can be offered.
        List<String> languages = MoUtils.getValues(moSet.getAll(TechModuleLangType.INSTANCE),
            TechModuleLangType.LANGUAGE_ISO_CODE);

        // Narrows to the rows of the same portfolio, so codes used by other portfolios stay
        // selectable here.
        final MoFieldFilter filter = new MoFieldFilter(PortfolioLanguageType.PORTF_ID, ptfLangMo.get(PortfolioLanguageType.PORTF_ID));
        List<String> currentPtfLangs = MoUtils.getValues(moSet.getAll(PortfolioLanguageType.INSTANCE, filter),
            PortfolioLanguageType.LANGUAGE_ISO_CODE);

        // Removes the codes already taken in this portfolio, so one language cannot appear twice
        // in a portfolio. For example, with codes en, fr and de and the portfolio already using en
        // and fr, only de is left.
        languages.removeAll(currentPtfLangs);
        // Adds the row's own code back so its current value remains selectable. In the example,
        // editing the fr row offers de and fr.
        languages.add(ptfLangMo.get(PortfolioLanguageType.LANGUAGE_ISO_CODE));
        
        // The list is captured once when the combo is built, so later changes to the MoSet are not
        // reflected in this filter.
        return (ManagedObject langMo) -> langMo != null && languages.contains(langMo.get(TLanguageType.ID_ISO_CODE));
    }
    
    /**
     * <b>Selection changes listener.</b>
     */
    private class TLanguageSelectionChange implements SelectionChange
    {
        /** {@inheritDoc} */
        @Override
        public void selected(ManagedObject languageMo)
        {
            // A cleared combo leaves the stored code untouched here; updateValue is the path that
            // writes null.
            if (languageMo == null)
            {
                return;
            }
            
            final ManagedObject portfolioLanguageMo = selectionHandler.getLastSelectedMo(PortfolioLanguageType.INSTANCE);
            if (portfolioLanguageMo == null)
            {
                return;
            }
            // ISO code
            final String isoCode = languageMo.get(TLanguageType.ID_ISO_CODE);
            // Writes ID_ISO_CODE here, as updateValue does and the lookups read; both must hold
            // the same code for the row to resolve back to its language.
            moSet.update(portfolioLanguageMo.getKey(), PortfolioLanguageType.LANGUAGE_ISO_CODE, isoCode);
        }
    }
}
