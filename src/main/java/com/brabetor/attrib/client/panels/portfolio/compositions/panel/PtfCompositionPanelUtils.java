/*
 * Static helpers for composition panels. They test whether a portfolio is a GIPS composite in a
 * LOM firm, and they choose the style, icon and text shown for a share class in a composite. They
 * also build a local MoSet from a main one and replay its changes into it. Every share helper
 * applies the same rule: when TCompositeFirmTypeType.isInLomFirm holds for the composite, only the
 * share's IS_LOM flag counts, and otherwise only IS_GIPS counts.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel;

import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.TCompositeFirmTypeType;
import com.brabetor.metamodel.gips.TGipsFirmTypeType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.border.Border;

/**
 * Utilities classes for PtfCompositionPanel.
 */
public class PtfCompositionPanelUtils {

  /**
   * The && stops early, so the firm check runs only once the portfolio is known to be a GIPS
   * composite. The composite is found under the same id.
   */
  public static boolean isCompositeInLomFirm(Integer portfId, ReadOnlyMoSet moSet) {
    return isGipsComposite(portfId, moSet) && TCompositeFirmTypeType.isInLomFirm(getCompositeMo(portfId, moSet), moSet);
  }

  public static boolean isGipsComposite(Integer ptfId, ReadOnlyMoSet mainMoSet) {
    // The portfolio is looked up by id in the given set, and its type decides the result.
    return TPortfolioTypeType.isGipsComposite(mainMoSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, ptfId)));
  }

  /**
   * Creates renderer parameters applying the GipsLomShareTableStyle to GIPS or LOM shares.
   * 
   * @param compositeMo
   * @param moSet
   * @return a GipsLomShareRenderer for ptf composition
   */
  protected static RendererParameters createGipsLomShareRenderer(final ManagedObject compositeMo, final MoSet moSet) {
    // Each call to getStyle evaluates both flag checks again. For example, in a LOM-firm composite
    // a share with IS_LOM true gets bold GIPS_LOM_SHARE, while the same share in a non-LOM
    // composite gets Style.NULL unless IS_GIPS is true.
    return new RendererParameters() {
      public Style getStyle(ManagedObject portfShareMo) {
        boolean isGipsOrLomShare = (TCompositeFirmTypeType.isInLomFirm(compositeMo, moSet) && portfShareMo
            .get(PortfolioShareClassType.IS_LOM))
            || (!TCompositeFirmTypeType.isInLomFirm(compositeMo, moSet) && portfShareMo
                .get(PortfolioShareClassType.IS_GIPS));
        if (isGipsOrLomShare) {
          return GipsLomShareTableStyle.GIPS_LOM_SHARE;
        }
        return Style.NULL;
      }
    };
  }

  /**
   * A composite MO is keyed by its portfolio id.
   */
  protected static ManagedObject getCompositeMo(Integer portfId, ReadOnlyMoSet moSet) {
    return moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, portfId));
  }

  protected static boolean isGipsShareInGipsComposite(ManagedObject portfShareMo, ManagedObject compositeMo,
      ReadOnlyMoSet moSet) {
    return !TCompositeFirmTypeType.isInLomFirm(compositeMo, moSet)
        && portfShareMo.get(PortfolioShareClassType.IS_GIPS);
  }

  protected static boolean isLomShareInLomComposite(ManagedObject portfShareMo, ManagedObject compositeMo,
      ReadOnlyMoSet moSet) {
    return TCompositeFirmTypeType.isInLomFirm(compositeMo, moSet)
        && portfShareMo.get(PortfolioShareClassType.IS_LOM);
  }

  /**
   * Creates a local MoSet with:<br>
   * - a visitable PortfolioHierarchyCompositionType MoSet<br>
   * - a GipsCompositeType MoSet<br>
   * - a PortfolioType MoSet<br>
   * - a GipsFirmType MoSet<br>
   * The changes of the main MoSet are then visited into it.
   * 
   * @param mainMoSet
   * @return a local MoSet
   */
  protected static MoSet createLocalCompositionMoSet(MoSet mainMoSet) {
    // Gathers composition, composite, portfolio and firm objects from the main set into a new set.
    // The visitor then replays the main set's changes into it, and the method returns the set the
    // visitor holds after the replay.
    MoSet localMoSet = MoSetBuilder.init().addAll(mainMoSet.getAll(PortfolioHierarchyCompositionType.INSTANCE))
        .addAll(mainMoSet.getAll(GipsCompositeType.INSTANCE)).addAll(mainMoSet.getAll(PortfolioType.INSTANCE)).addAll(
            mainMoSet.getAll(GipsFirmType.INSTANCE)).getMoSet();
    CompositionBeginAndEndDateChangeVisitor visitor = new CompositionBeginAndEndDateChangeVisitor(localMoSet);
    mainMoSet.safeVisitChanges(visitor);
    return visitor.getMoSet();
  }

  /**
   * IconConverter + Stringifier for LOM and GIPS types of shares.
   */
  protected static class GipsLomShareTypeIconConverter implements IconConverter {
    private final MoSet moSet;
    private final ManagedObject compositeMo;
    private final MoDescriptionHandler descriptionHandler;

    GipsLomShareTypeIconConverter(ManagedObject compositeMo, MoSet moSet, MoDescriptionHandler descriptionHandler) {
      this.compositeMo = compositeMo;
      this.moSet = moSet;
      this.descriptionHandler = descriptionHandler;
    }

    /**
     * Returns the LOM or GIPS icons depending on the compositeFirm and the share type.<BR>
     * The lom or gips icons should be displayed only when the ptfShareClass is in a lom or gips composite.
     */
    public ImageIcon toIcon(ManagedObject portfShareMo) {
      // LOM is checked before GIPS. For the same composite and set the two checks exclude each
      // other, because one requires isInLomFirm and the other its negation.
      if (portfShareMo == null) {
        return null;
      }
      if (isLomShareInLomComposite(portfShareMo, compositeMo, moSet)) {
        return IconRepository.LOM_FIRM_ICON;
      }
      if (isGipsShareInGipsComposite(portfShareMo, compositeMo, moSet)) {
        return IconRepository.GIPS_ICON_ONE_LETTER;
      }
      return null;
    }

    public MoStringifier getStringifier() {
      return new MoStringifier() {
        // The moSet parameter here hides the field, so the text is computed against the set the
        // caller passes, not the one given to the constructor.
        public String toString(ManagedObject portfShareMo, ReadOnlyMoSet moSet) {
          if (portfShareMo == null) {
            return "";
          }
          if (isLomShareInLomComposite(portfShareMo, compositeMo, moSet)) {
            // The label comes from the firm-type stringifier applied to the LOM type constant, so
            // it reads like a firm type name.
            return descriptionHandler.getStringifier(TGipsFirmTypeType.INSTANCE).toString(
                TCompositeFirmTypeType.MO_LOM_TYPE, moSet);
          }
          if (isGipsShareInGipsComposite(portfShareMo, compositeMo, moSet)) {
            return descriptionHandler.getStringifier(TGipsFirmTypeType.INSTANCE).toString(
                TCompositeFirmTypeType.MO_GIPS_TYPE, moSet);
          }
          return "";
        }
      };
    }
  }

  /**
   * Quick Style for GIPS LOM MOs.
   */
  protected static class GipsLomShareTableStyle implements Style {
    /**
     * The constructor is private, so GIPS_LOM_SHARE, in bold, is the only instance.
     */
    private GipsLomShareTableStyle(int fontStyle) {
      this.fontStyle = fontStyle;
    }

    public Color getForegroundColor(boolean selected) {
      // Selected rows get a lighter foreground than unselected rows.
      return (selected ? new Color(150, 220, 255) : new Color(0, 80, 120));
    }

    public Color getBackgroundColor() {
      return null;
    }

    public int getFontStyle() {
      return fontStyle;
    }

    public Color getSelectedBackgroundColor() {
      return null;
    }

    public Border getCellSelectionBorder() {
      return null;
    }

    public boolean isFullyFilled() {
      return true;
    }

    static final GipsLomShareTableStyle GIPS_LOM_SHARE = new GipsLomShareTableStyle(Font.BOLD);
    private final int fontStyle;
  }

}
