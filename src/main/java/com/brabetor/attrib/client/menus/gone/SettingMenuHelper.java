/*
 * Builds the parameter-settings menu through a fluent MenuBarBuilder, in the order the code runs.
 * addSettingSubMenu enters the top menu and adds, between separators: the data-import submenu, the
 * data-extract item, the categories submenu, the currency-schema and lots items, the composite
 * submenu, and three calculation and settings items. Each item is one chain that sets a label key,
 * an action name, an icon, a required right and a screen code, and then ends with add and the
 * frame it opens. The three private helpers share the builder's current position. Each one opens
 * its submenu with enterSubMenu and ends with leave, so the caller's next separator or item
 * follows that submenu.
 */
package com.brabetor.attrib.client.menus.gone;

import com.brabetor.attrib.client.frames.portfolio.CalculationSettingIFrame;
import com.brabetor.attrib.client.menus.GOneMenuBuilder;
import com.brabetor.attrib.client.menus.functors.SettingsDashboardBuilder;
import com.brabetor.attrib.client.panels.portfolio.lom.characteristics.LOMPortfolioManagerFrame;
import com.brabetor.client.composites.gips.settings.ReportingCompositeCurrenciesFrame;
import com.brabetor.client.composites.gips.settings.returnsetting.CompositeReturnSettingsFrame;
import com.brabetor.client.dataextract.DETemplateFrame;
import com.brabetor.client.datamgt.currency.currencyschema.CurrencySchemaFrame;
import com.brabetor.client.datamgt.lots.AdminLotsFrame;
import com.brabetor.client.datamgt.typology.FreeTypologiesIFrame;
import com.brabetor.client.datamgt.typology.TypologyIFrame;
import com.brabetor.client.di.format.DIFormatFrame;
import com.brabetor.client.di.transco.DITranscodificationFrame;
import com.brabetor.client.tech.tablemodels.TableParameterIFrame;
import com.brabetor.gui.menus.MenuBarBuilder;
import com.brabetor.gui.menus.functors.Frame;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.event.KeyEvent;

/**
 * Holds only static methods and keeps no state of its own; every call works on the MenuBarBuilder
 * taken from the GOneMenuBuilder.
 */
public class SettingMenuHelper {

    /**
     * Entry point that fills the whole parameter-settings menu; calling it twice would add every
     * item again, since nothing here checks for existing entries.
     */
    public static void addSettingSubMenu(GOneMenuBuilder builder) {
        MenuBarBuilder builderMenuBar = builder.getMenuBarBuilder();
        // Opens the top-level menu with mnemonic P; everything added below, including the submenus
        // from the helpers, goes inside it.
        builderMenuBar.enterMenu("menu.parameter_settings").setMenuMnemo(KeyEvent.VK_P);
        // Runs first, so the data-import submenu is the first entry of the menu.
        addDataImportSubMenu(builderMenuBar);
        builderMenuBar.addSeparator();
        // The data-extract item is also placed in the "data.extract" toolbar group at position 0,
        // and it needs the DE_FORMAT_DEFINITION right.
        builderMenuBar
                // Dataextract Format
                .newMenuItem("menus.DataExtractFormat.name", "DE_FORMAT_MENU_ACTION")
                .ellipse()
                .setIcon("dataExtract")
                .setRight(TechUnitRightType.DE_FORMAT_DEFINITION).putInToolBar("data.extract",0)
                .setScreenCode(ScreenCodesType.DATA_EXTRACT_MANAGEMENT)                
                .add(Frame.single(DETemplateFrame.class));
 
        
        builderMenuBar.addSeparator();
        // The categories submenu sits between the data-extract separator and the currency-schema
        // item.
        addCategoriesSubMenu(builderMenuBar);
               
        builderMenuBar
                .newMenuItem("menu.currencySchemas", "CURRENCY_SCHEMA_MENU_ACTION")
                .ellipse()
                .setIcon("item.currency_schema")
                .setItemMnemo()
                .setRight(TechUnitRightType.CURRENCY_SCHEMA)
                .setScreenCode(ScreenCodesType.CURRENCY_SCHEMA)
                .add(Frame.single(CurrencySchemaFrame.class));
        
        // The lots item needs the GROUPS_SETTINGS right and opens under the GROUP_MANAGEMENT
        // screen code, not under a lots-named code.
        builderMenuBar.newMenuItem("menu.lots", "LOTS_ACTION").ellipse()
                .setRight(TechUnitRightType.GROUPS_SETTINGS)
                .setIcon("Icon.management.lots")
                .setItemMnemo(KeyEvent.VK_O)
                .setScreenCode(ScreenCodesType.GROUP_MANAGEMENT)
                .add(Frame.single(AdminLotsFrame.class));
        
        builderMenuBar.addSeparator();
        // The composite submenu is framed by separators on both sides.
        addCompositeMenu(builderMenuBar);

        builderMenuBar.addSeparator();
                
        // The calculation-options, table-parameter and settings-dashboard items end the menu, in
        // this order, with no separator between them.
        builderMenuBar.newMenuItem("CalculOptions", "CALCUL_OPTIONS_MENU_ACTION_NEW").ellipse()
                .setIcon("item.parametrage_options")
                .setRight(TechUnitRightType.CALCULATION_OPTIONS)
                .setItemMnemo(KeyEvent.VK_A)
                .setScreenCode(ScreenCodesType.CALCULATION_OPTION)
                .add(Frame.single(CalculationSettingIFrame.class));
        builderMenuBar.newMenuItem("TableParameter", "TABLE_PARAMETER_MENU_ACTION").ellipse()
                .setIcon("item.param_table")
                .setRight(TechUnitRightType.OUTPUT_DEFINITION)  
                .setItemMnemo(KeyEvent.VK_U)
                .setScreenCode(ScreenCodesType.RESULT_VIEW_MANAGEMENT)
                .add(Frame.single(TableParameterIFrame.class));
        
        // This is the only item whose frame comes from a builder call,
        // SettingsDashboardBuilder.frame(), rather than from a class literal.
        builderMenuBar.newMenuItem("menus.settings.name",  // Text
                       "SETTING_DASHBOARD_ACTION")         // Action
                .ellipse()
                .setIcon("export.icon")
                .setRight(TechUnitRightType.SETTINGS_MANAGEMENT)
                .setScreenCode(ScreenCodesType.SETTINGS_DASHBOARD)
                       .add(Frame.single(SettingsDashboardBuilder.frame()));
    }

    /**
     * Adds the three composite-related items in a "Composite" submenu, whose mnemonic is D.
     */
    private static void addCompositeMenu(MenuBarBuilder builderMenuBar) {
        builderMenuBar.enterSubMenu("Composite").setMenuMnemo(KeyEvent.VK_D);
        builderMenuBar.newMenuItem("gips.composite.return.settings.menu", "GIPS_RETURN_SETTINGS")
        .ellipse()
        .setIcon("gips.composite.return.settings")
        .setDesc("gips.composite.return.settings")
        .setRight(TechUnitRightType.GIPS_RETURN_SETTINGS)                
        .setScreenCode(ScreenCodesType.GIPS_RETURN_SETTINGS)
        .add(Frame.single(CompositeReturnSettingsFrame.class));
        
        builderMenuBar.newMenuItem("reportings.currencies.menu", "GIPS_SETTINGS")
        .ellipse()
        .setIcon("gipsSetting")
        .setDesc("gips.setting")
        .setRight(TechUnitRightType.GIPS_SETTINGS)                
        .setScreenCode(ScreenCodesType.GIPS_SETTINGS)
        .add(Frame.single(ReportingCompositeCurrenciesFrame.class));

        // The last item chains directly into leave, which closes the Composite submenu opened at
        // the start of this method.
        builderMenuBar.newMenuItem("portfolio.manager", "PORTFOLIO_MANAGER_MENU_ACTION")
        .ellipse().setIcon("portfolio.manager").setRight(TechUnitRightType.PORTFOLIO_MANAGER)                
                .setScreenCode(ScreenCodesType.PORTFOLIO_MANAGER).add(Frame.single(LOMPortfolioManagerFrame.class))
        .leave();

    }
      

    /**
     * Builds the data-import submenu as one unbroken chain: the format item, then the transcoding
     * item, then leave. Only the format item is also placed in a toolbar, in group "data.import"
     * at position 0.
     */
    private static void addDataImportSubMenu(MenuBarBuilder builderMenuBar) {
        // DataImport... Start
        builderMenuBar.enterSubMenu("menus.DataImport.name").setMenuMnemo(KeyEvent.VK_D)
        // Dataimport Format
        .newMenuItem("menus.DataImportFormat.name",  // Text
                       "DI_FORMAT_MENU_ACTION")            // Action
        .ellipse()
        .setRight(TechUnitRightType.IMPORT_STREAM_DEFINITION)
        .putInToolBar("data.import", 0)
        .setIcon("dataImport")
        .setItemMnemo(KeyEvent.VK_I)
        .setScreenCode(ScreenCodesType.DATA_IMPORT_MANAGEMENT)
        .add(Frame.single(DIFormatFrame.class))
        // Datatransco Format
        .newMenuItem("menus.DataTransco.name",       // Text
                "DI_TRANSCO_MENU_ACTION")                // Action
        .ellipse()                
        .setRight(TechUnitRightType.TRANSCO_DEFINITION)
        .setIcon("transco")
        .setItemMnemo(KeyEvent.VK_T)
        .setScreenCode(ScreenCodesType.DATA_MAPPING_MANAGEMENT)
        .add(Frame.single(DITranscodificationFrame.class))
        // DataImport... End
        .leave();
    }

    /**
     * Builds the categories submenu. Both of its items go into the "data" toolbar group, at
     * positions 5 and 6. The typologies item is the only one in this file registered with
     * Frame.many instead of Frame.single.
     */
    private static void addCategoriesSubMenu(MenuBarBuilder builderMenuBar) {
        builderMenuBar.enterSubMenu("typologies.label").setMenuMnemo(KeyEvent.VK_O)

        .newMenuItem("ActionDataManagTypo.action.name", "TYPOLOGIES")
            .ellipse()
            .setIcon("DA01")
            .setDesc("ActionDataManagTypo.action.longDescription", "ActionDataManagTypo.action.shortDescription")
            .putInToolBar("data" , 5)            
            .setRight(TechUnitRightType.TYPOLOGIES)
            .setItemMnemo(KeyEvent.VK_N)
            .setScreenCode(ScreenCodesType.CATEGORY_MANAGEMENT)
           .add(Frame.many(TypologyIFrame.class))
        
        .newMenuItem("menus.typogenValues", "TYPOGEN_VALUES")
            .ellipse()
            .setIcon("user-defined-typologies-manager")
            .setRight(TechUnitRightType.GENERIC_TYPOLOGIES)
            .setItemMnemo(KeyEvent.VK_G)
            .putInToolBar("data" , 6)
            .setScreenCode(ScreenCodesType.FREE_TYPO_MANAGEMENT)
           .add(Frame.single(FreeTypologiesIFrame.class))
        
        .leave();
    }    
}
