/*
 * Builds a white header panel in a BorderLayout, stacked top to bottom: a fixed icon label, a logo
 * for the given BOneType in the center, and a bold dark-blue version label whose tooltip holds the
 * full version string. When the panel is built with animation, the center is an AnimatedIcon made
 * from the type's master icon and twelve numbered frames, and the start, pause and stop methods
 * drive it. Otherwise the center is the type's static 160 icon and no animated icon is kept.
 */
package com.brabetor.client.tech.login;

import com.brabetor.bfw.VersionManager;
import com.brabetor.bfw.VersionManager.PublicVersion;
import com.brabetor.client.application.BOneType;
import com.brabetor.gui.icon.AnimatedIcon;
import com.brabetor.gui.icon.AnimatedIcon.Builder;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class BOneHeaderPanel extends JPanel {
    /**
     * Set only by the constructor when animation is requested, and cleared by stopAnimation; the
     * three animation methods act on this reference.
     */
    private AnimatedIcon animatedIcon;

    public BOneHeaderPanel(BOneType bOneType){
        this(bOneType, false);
    }

    public BOneHeaderPanel(BOneType bOneType, boolean withAnimation) {
        setBackground(Color.WHITE);
        setLayout(new BorderLayout());
        add(new CenteredLabel(IconsResource.getImageIcon("factset")), BorderLayout.NORTH);
        add(createBoneLabel(bOneType, withAnimation), BorderLayout.CENTER);
        // The short version becomes the label text and the full version its tooltip, so the brief
        // form is shown and the complete one appears on hover.
        PublicVersion publicVersion = VersionManager.init().publicVersion();
        add(new CenteredLabel(publicVersion.getVersion(),  publicVersion.getFullVersion()), BorderLayout.SOUTH);
    }

    public void startAnimation() {
        animatedIcon.startAnimation();
    }

    /**
     * Pausing stops the icon but keeps the reference, so startAnimation can run it again;
     * stopAnimation instead drops the reference after stopping.
     */
    public void pauseAnimation() {
        animatedIcon.stopAnimation();
    }

    public void stopAnimation() {
        animatedIcon.stopAnimation();
        animatedIcon = null;
    }

    /**
     * Returns the AnimatedIcon itself as the label, so AnimatedIcon is a JLabel; it also records
     * it in the field as a side effect.
     */
    private JLabel createBoneLabel(BOneType bOneType, boolean withAnimation) {
        if(!withAnimation){
            return new CenteredLabel(getLogo(bOneType));
        }
        animatedIcon = createAnimatedIcon(bOneType);
        return animatedIcon;
    }

    /**
     * A null type falls back to the standard type's 160 icon, so the static header still gets a
     * logo.
     */
    private static ImageIcon getLogo(BOneType bOneType){
        if(bOneType == null){
            return BOneType.BONE_STANDARD.getIcon160();
        }
        return bOneType.getIcon160();
    }

    /**
     * There are two forms: a text label in bold dark blue (RGB 0,0,110) with a tooltip, and an
     * icon-only label. Both are centered in both directions within their BorderLayout region.
     */
    private static class CenteredLabel extends JLabel{
        private CenteredLabel(String text, String tooltipText){
            super(text);
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalAlignment(SwingConstants.CENTER);
            setForeground(new Color(0,0,110));
            setFont(getFont().deriveFont(Font.BOLD));
            setToolTipText(tooltipText);
        }
        private CenteredLabel(Icon image){
            super(image);
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalAlignment(SwingConstants.CENTER);
        }
    }

    /**
     * The frames are loaded from the icon resources in order 01 to 12, and the array passes them
     * to the builder in that same order.
     */
    private static AnimatedIcon createAnimatedIcon(BOneType boneType){
        return Builder.init()
                .withMasterIcon(boneType.getMasterIcon())
                .withIcons(new ImageIcon[]{
                        IconsResource.getImageIcon("b-one.animated.01"),
                        IconsResource.getImageIcon("b-one.animated.02"),
                        IconsResource.getImageIcon("b-one.animated.03"),
                        IconsResource.getImageIcon("b-one.animated.04"),
                        IconsResource.getImageIcon("b-one.animated.05"),
                        IconsResource.getImageIcon("b-one.animated.06"),
                        IconsResource.getImageIcon("b-one.animated.07"),
                        IconsResource.getImageIcon("b-one.animated.08"),
                        IconsResource.getImageIcon("b-one.animated.09"),
                        IconsResource.getImageIcon("b-one.animated.10"),
                        IconsResource.getImageIcon("b-one.animated.11"),
                        IconsResource.getImageIcon("b-one.animated.12")
                        })
                .get();
    }

}
