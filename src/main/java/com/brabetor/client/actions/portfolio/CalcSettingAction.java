/*
 * Opens the calculation-setting frame for the default setting linked to the portfolio last passed
 * to moSelected. moSelected stores the portfolio, and two methods read it. isEnabled disables the
 * action for the all-portfolios entry. actionPerformed marks the parent component busy while it
 * queries for that portfolio's default setting, then either opens the setting's frame or shows an
 * information dialog naming the portfolio.
 */
package com.brabetor.client.actions.portfolio;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.CalculationSettingFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class CalcSettingAction extends MoOpenFrameAction
{
    /**
     * Set only by moSelected and null until the first selection; while null, isEnabled falls back
     * to super.isEnabled.
     */
    private ManagedObject portfolioMo;
    private final MoAccess moAccess;
    private final JComponent parent;
    
    /**
     * Same as the three-argument constructor with noLabel false, so the action gets a NAME text.
     */
    public CalcSettingAction(MoAccess moAccess, JComponent parent)
    {
        this(moAccess, parent, false);
    }
    /**
     * With noLabel true the NAME value is never set, so the action carries only its icon and
     * description texts.
     */
    public CalcSettingAction(MoAccess moAccess, JComponent parent, boolean noLabel)
    {
        super();
        this.moAccess = moAccess;
        this.parent = parent;
        
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("item.parametrage_options"));
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.calcSetting"));
        putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.calcSetting"));
        if(!noLabel)
            putValue(Action.NAME, moAccess.getDescriptionHandler().getName(CalcSettingType.INSTANCE)+"...");
        
        // Ties the action's access to the CALCULATION_OPTIONS technical right for the user and
        // locale of moAccess.
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).
                accessible(TechUnitRightType.CALCULATION_OPTIONS));
    }

    public void actionPerformed()
    {
        // busyOff is in a finally block, so the parent leaves its busy state even if the query or
        // the frame opening throws.
        GUIUtils.busyOn(parent);
        try
        {
           showCalcSettingIFrame();
        }
        finally
        {
            GUIUtils.busyOff(parent);
        }
    }
    
    /**
     * Only keeps the reference; nothing is queried until actionPerformed.
     */
    public void moSelected(ManagedObject portfolioMo)
    {
        this.portfolioMo = portfolioMo;
    }
    
    @Override
    public boolean isEnabled()
    {
        // A null portfolio is not treated as the all-portfolios entry, so with no selection the
        // result comes from super.isEnabled; only a portfolio whose ID equals ALL_PORTFOLIOS_ID
        // forces false.
        boolean isAllPortfolios = portfolioMo != null && IntegerUtils.equals(portfolioMo.get(PortfolioType.ID), PortfolioType.ALL_PORTFOLIOS_ID);
        if (isAllPortfolios)
        {
            return false;
        }
        else
        {
            return super.isEnabled();        
        }
    }
    
    /**
     * The query joins CalcSettingType to the link type: the link must point at this portfolio's
     * ID, carry IS_DEFAULT TRUE, and have CALC_SETTING_ID equal to the setting's ID. Only the ID
     * column is selected because it is the only value used afterwards.
     */
    private void showCalcSettingIFrame()
    {
        // default calculation setting linked to the selected portfolio
        MoList calcSettingMos = moAccess.startQuery(CalcSettingType.INSTANCE,
                Constraints.and(new Constraint[]{
                        Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfolioMo.get(PortfolioType.ID)),
                        Constraints.equal(ATTRLinkAttrPtfBenchType.IS_DEFAULT, Boolean.TRUE),
                        Constraints.equal(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID,  CalcSettingType.ID)}))
                .select(CalcSettingType.ID)
                .execute();
        // When no default link exists, an information dialog names the portfolio instead of
        // opening a frame.
        if(calcSettingMos.isEmpty())
        {
            JOptionPane.showMessageDialog(parent, ATRResource.getMessage(
                    "noDefaultConfigForPtf",
                    portfolioMo.get(PortfolioType.NAME)),
                    ATRResource.getString("label.info"),
                    JOptionPane.INFORMATION_MESSAGE);
        }
        else
        {
            // If more than one link is flagged default, the first row returned is used; the list
            // was checked non-empty just above.
            ManagedObject calcSettingMo = calcSettingMos.getFirstOrNull();
            
            // The frame is addressed by a descriptor built from the setting ID, which FrameManager
            // then opens.
            ManagedObject frameMo = CalculationSettingFrameType.frameMo(calcSettingMo.get(CalcSettingType.ID));
            
            FrameManager.open(frameMo);
        }
    }
}
