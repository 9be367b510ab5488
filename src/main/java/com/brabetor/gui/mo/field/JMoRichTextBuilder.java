/*
 * Collects display options, a character-limit provider, a change callback and extra components,
 * then builds a configured JMoRichText in get(). The visibility and spell-checker options are off
 * by default, and each with-method switches one of them on. get() creates the component, then
 * applies the locale, spell checker and limit provider. It then adds the toolbar components, with
 * the optional clear button first, and the popup components, placed between two separators. Each
 * call to get() creates a new component from the options collected so far.
 */
package com.brabetor.gui.mo.field;

import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.MaxCharactersProvider;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * Builder to build a JMoRichText
 */
public class JMoRichTextBuilder
{
    /**
     * These six values are fixed when the builder is created and passed unchanged to every
     * component it builds.
     */
    private final StringField plainTextField;
    private final StringField htmlTextField;
    private final MoSelectionHandler selectionHandler;
    private final MoSet moSet;
    private final boolean isGraphicalReadOnly;
    private final Locale locale;
    private final List<Component> componentsForPopupMenu = new ArrayList<>();
    private final List<Component> componentsForToolBar = new ArrayList<>();

    private boolean toolbarsVisible = false;
    private boolean mainMenuVisible = false;
    private boolean statusbarVisible = false;
    private boolean popupMenuVisible = false;
    private boolean withSpellChecker = false;
    private boolean withClearButton = false;
    /**
     * The defaults are a null limit provider and a do-nothing callback, so get() works without
     * calling either with-method.
     */
    private MaxCharactersProvider maxCharactersProvider = MaxCharactersProvider.NULL;
    private JMoRichText.OnChangeCallback onChangeCallback = JMoRichText.OnChangeCallback.NULL;

    /* package */ JMoRichTextBuilder(StringField plainTextField, StringField htmlTextField, Locale locale, MoSelectionHandler selectionHandler,
                                     MoSet moSet, boolean isGraphicalReadOnly)
    {
        this.plainTextField = plainTextField;
        this.htmlTextField = htmlTextField;
        this.locale = locale;
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        this.isGraphicalReadOnly = isGraphicalReadOnly;
    }

    /**
     * Public entry point for chained configuration; the constructor itself is package-level.
     */
    public static JMoRichTextBuilder init(StringField plainTextField, StringField htmlTextField, Locale locale,
                                          MoSelectionHandler selectionHandler, MoSet moSet, boolean isGraphicalReadOnly)
    {
        return new JMoRichTextBuilder(plainTextField, htmlTextField, locale, selectionHandler, moSet, isGraphicalReadOnly);
    }

    public JMoRichText get()
    {
        JMoRichText jMoRichText = new JMoRichText(toolbarsVisible, mainMenuVisible, statusbarVisible, popupMenuVisible,
                plainTextField, htmlTextField, selectionHandler, onChangeCallback, moSet, isGraphicalReadOnly);
        // The locale is set before the spell-checker flag, so a French dictionary is already
        // loaded when spell checking is switched on or off.
        jMoRichText.setLocale(locale);
        jMoRichText.enableSpellChecker(withSpellChecker);
        // Applying the provider here sets the first length limit at once, instead of waiting for
        // the first key press.
        jMoRichText.setMaxCharactersProvider(maxCharactersProvider);
        addComponentsInToolBar(jMoRichText);
        addComponentsInPopupMenu(jMoRichText);

        return jMoRichText;
    }

    private void addComponentsInToolBar(JMoRichText jMoRichText)
    {
        // The clear button, when requested, is added before the caller's components, so it comes
        // first in the custom toolbar.
        addClearButton(jMoRichText);
        for (Component component : componentsForToolBar)
        {
            jMoRichText.addComponentToToolbar(component);
        }
    }

    private void addComponentsInPopupMenu(JMoRichText jMoRichText)
    {
        // The caller's popup items are placed between two separators, which are added even when
        // the list is empty.
        jMoRichText.addComponentToPopupMenu(new JPopupMenu.Separator());
        // Asks the editor to keep the popup menu's items, so the components added here stay in the
        // menu.
        jMoRichText.setDontClearPopupMenu(true);
        for (Component component : componentsForPopupMenu)
        {
            jMoRichText.addComponentToPopupMenu(component);
        }
        jMoRichText.addComponentToPopupMenu(new JPopupMenu.Separator());
    }

    /**
     * Each with-method only switches an option on; no method on this builder switches one off
     * again.
     */
    public JMoRichTextBuilder withToolbarsVisible()
    {
        this.toolbarsVisible = true;
        return this;
    }

    public JMoRichTextBuilder withMainMenuVisible()
    {
        this.mainMenuVisible = true;
        return this;
    }

    public JMoRichTextBuilder withStatusbarVisible()
    {
        this.statusbarVisible = true;
        return this;
    }

    public JMoRichTextBuilder withPopupMenuVisible()
    {
        this.popupMenuVisible = true;
        return this;
    }

    public JMoRichTextBuilder withSpellChecker()
    {
        this.withSpellChecker = true;
        return this;
    }

    public JMoRichTextBuilder withMaxCharactersProvider(MaxCharactersProvider maxCharactersProvider)
    {
        this.maxCharactersProvider = maxCharactersProvider;
        return this;
    }

    public JMoRichTextBuilder withListenerOnChangeCallback(JMoRichText.OnChangeCallback onChangeCallback)
    {
        this.onChangeCallback = onChangeCallback;
        return this;
    }

    public JMoRichTextBuilder withClearButtonInToolbar()
    {
        this.withClearButton = true;
        return this;
    }

    /**
     * Components are only stored here and are added to the editor when get() runs.
     */
    public JMoRichTextBuilder addComponentToPopupMenu(Component component)
    {
        this.componentsForPopupMenu.add(component);
        return this;
    }

    public JMoRichTextBuilder addComponentToToolbar(Component component)
    {
        this.componentsForToolBar.add(component);
        return this;
    }

    private void addClearButton(JMoRichText jMoRichText)
    {
        if (withClearButton)
        {
            // An icon-only button; its label is empty, and the tooltip below describes what it
            // does.
            JButton clearButton = new JButton("", IconsResource.getImageIcon("clear.icon"));
            // Clicking empties the editor and, when an object is selected, both fields, then fires
            // the change callback.
            clearButton.addActionListener(e -> jMoRichText.clear());

            clearButton.setToolTipText(GUIResource.getGuiString("Clear"));
            // The border is shown only while the pointer is over the button, so it looks flat in
            // the toolbar until hovered.
            clearButton.setBorderPainted(false);
            clearButton.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseEntered(MouseEvent e)
                {
                    clearButton.setBorderPainted(true);
                }

                @Override
                public void mouseExited(MouseEvent e)
                {
                    clearButton.setBorderPainted(false);
                }
            });
            // Named so that the button can be found by its name, as the other components here are.
            clearButton.setName("clear");
            jMoRichText.addComponentToToolbar(clearButton);
        }
    }
}
