/*
 * A bold header label for one portfolio. It shows the portfolio's stringified name and an icon
 * that joins a plus or minus sign with an icon for the portfolio's kind. The name is computed once
 * at construction and returned by export. setExpanded swaps between two prebuilt composite icons,
 * and the label starts with the minus, expanded state.
 */
package com.brabetor.attrib.client.panels.workflow.productionline;

import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.icon.CompositeIcon;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

class PortfolioLabel extends JLabel implements ExportFunctor {

    private final ManagedObject portfMo;
    private final String portfName;
    private final ImageIcon plus;
    private final ImageIcon minus;

    PortfolioLabel(ManagedObject portfMo, MoDescriptionHandler descriptionHandler, MoSet moSet) {
        this.portfMo = portfMo;
        // The name is stringified once against moSet, so later changes to the portfolio show up in
        // neither the text nor export.
        portfName = descriptionHandler.getStringifier(PortfolioType.INSTANCE).toString(portfMo, moSet);
        setText(portfName);
        setVerticalAlignment(SwingConstants.CENTER);
        setHorizontalAlignment(SwingConstants.LEFT);
        setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 4));
        setFont(getFont().deriveFont(Font.BOLD));
        ImageIcon portfIcon;
        // The GIPS composite check comes first, so a portfolio that passes both checks gets the
        // composite icon. Anything that passes neither gets the standard icon.
        if (TPortfolioTypeType.isGipsComposite(portfMo)) {
            portfIcon = IconRepository.GIPS_COMPOSITE_ICON;
        } else if (TPortfolioTypeType.isAggregated(portfMo)) {
            portfIcon = IconRepository.AGGREGATED_PORTFOLIO_ICON;
        } else {
            portfIcon = IconRepository.STANDARD_PORTFOLIO_ICON;
        }
        // Both composites are built once here, so each toggle in setExpanded only swaps
        // references.
        plus = new CompositeIcon(IconsResource.getImageIcon("tree.plus16"), portfIcon);
        minus = new CompositeIcon(IconsResource.getImageIcon("tree.minus16"), portfIcon);
        // The label starts in the expanded state, which matches the tasks panel, since a new
        // JPanel is visible by default.
        setIcon(minus);
    }

    public ManagedObject getPortfMo() {
        return portfMo;
    }

    void setExpanded(boolean expanded) {
        setIcon(expanded ? minus : plus);
    }

    @Override
    public String export() {
        return portfName;
    }
}
