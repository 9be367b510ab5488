/*
 * Paints a block's CSS background into a box: first the background colour, then the background
 * image placed according to background-repeat and background-position. The constructor resolves
 * the colour and loads the image, which comes from background-image or else the HTML background
 * attribute, relative to the style sheet's base URL. Each paint checks the current background
 * value against the cached one and reloads the image when the object differs. The image is drawn
 * inside a clip covering the box, and that clip is extended to the scroll pane height for the
 * body. Small repeating images are pre-tiled into a buffer ten times their size to cut the number
 * of draw calls.
 */
package obnotia.administration.editors;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

public class CustomBoxPainter{
    /**
     * Its element decides the body-only handling, and its container is used to find the scroll
     * pane height.
     */
    View view;
    /**
     * Attributes set at construction; the repeat, position and change check all read from here.
     */
    AttributeSet attr;
    StyleSheet ss;
    Color bg;
    /**
     * Loaded icon, or null when there is no background image or loading failed; callers read this
     * field, not the return value of getBackgroundImage.
     */
    ImageIcon image;
    /**
     * Pre-tiled buffer; once it is non-null the icon already holds the enlarged tile, so tiling is
     * not redone.
     */
    BufferedImage buffImg; 
    /**
     * Last background value that getBackgroundImage accepted, compared by reference in paint.
     */
    Object cachedBackgroundValue;
    
    
    public CustomBoxPainter(AttributeSet attributes, StyleSheet ss, View view){
        this.view = view;
        this.ss = ss;
        // The colour comes from the style sheet, which resolves the background attributes into a
        // Color or null.
        bg = ss.getBackground(attributes);
        // Runs before attr is assigned, which is fine because it reads only its own parameter.
        getBackgroundImage(attributes);
        attr = attributes;
    }
    
    public void paint(Graphics g, float x, float y, float w, float h , View v) {
        // The test uses reference inequality, so an equal value held in a different object also
        // triggers a reload; the reload reads the passed view's attributes, while the check reads
        // attr.
        if (cachedBackgroundValue != getBackgroundValue()){
            buffImg = null;
            image = null;
            getBackgroundImage(v.getAttributes());
        }
        try{
            // The colour fill covers the whole w by h box before any image is drawn over it.
            if (bg != null) {
                g.setColor(bg);
                g.fillRect((int)x, (int)y, (int)w, (int)h);
            }
            if (image != null){
                // Remember the old clip area and restore it after painting.
                    Rectangle clip = g.getClipRect();
                    if (clip != null){
                        // For the body, the container's grandparent is cast to JScrollPane so the
                        // background reaches the visible height even when the content is shorter;
                        // a failed cast lands in the outer catch, and painting ends.
                        if (view.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BODY){
                            if (view.getContainer() != null){
                                int height = ((JScrollPane)view.getContainer().getParent().getParent()).getHeight();
                                if (height > h)
                                    h = height;
                            //  extend the body background to the scroll pane height
                                g.clipRect((int)x, (int)y, (int)w, (int)h);
                            }
                        }
                        else
                            g.clipRect((int)x, (int)y, (int)w, (int)h);
                    }
                
                try{
                    Object repeat = attr.getAttribute(javax.swing.text.html.CSS.Attribute.BACKGROUND_REPEAT);
                    Object position = attr.getAttribute(javax.swing.text.html.CSS.Attribute.BACKGROUND_POSITION);
                    // A missing position becomes the empty string, and a missing repeat becomes
                    // "repeat", the CSS default.
                    if (position != null){
                        position = position.toString();
                        if (position == null)
                            position = "";
                    }else
                        position = "";
                    
                    if (repeat != null){
                        repeat = repeat.toString();
                        if (repeat == null)
                            repeat = "repeat";
                    }else
                        repeat = "repeat";
                    
                    int imageWidth = image.getIconWidth();
                    int imageHeight = image.getIconHeight();
                    // A non-positive size means the image did not load; returning here also stops
                    // the tiling loops, which step by these sizes, from never advancing.
                    if (imageHeight <= 0 || imageWidth <= 0){
                        if (clip != null)
                            g.setClip(clip.x, clip.y, clip.width, clip.height);
                        return;
                    }
                    if (repeat.equals("repeat")){
                        // Only images under 50 pixels on both sides are pre-tiled; a 16 by 16 icon
                        // becomes a 160 by 160 buffer holding 100 copies.
                        if (imageWidth < 50 &&  imageHeight < 50){
                            if (buffImg == null){
                                // Pre-tile small images into a larger buffer to reduce paint calls
                                int multiplier = 10;
                                buffImg = new BufferedImage(multiplier * imageWidth, 
                                                            multiplier *imageHeight, 
                                                            BufferedImage.TYPE_INT_ARGB);
                                for (int i=0;i <= multiplier *imageWidth; i += imageWidth){
                                    for (int j=0;j <= multiplier *imageHeight; j += imageHeight){
                                        image.paintIcon(null, 
                                                        buffImg.getGraphics(), 
                                                        i, 
                                                        j);
                                    }                               
                                }
                                imageWidth = multiplier * imageWidth;
                                imageHeight = multiplier * imageHeight;
                                // setImage makes the icon report the enlarged size, so later
                                // paints read 160 back from getIconWidth.
                                image.setImage(buffImg);
                            }

                        }
                        // Tiles from the box origin until the edges pass x + w and y + h; the clip
                        // trims tiles that spill past the box.
                        for (int i=(int)x;i < (int)x + w; i += imageWidth){
                            for (int j=(int)y;j < (int)y + h; j += imageHeight){
                                image.paintIcon(null, g, i, j);
                            }
                        }
                    }
                    else if (repeat.equals("repeat-x")){
                        int offset_y = (int)y;
                        // Any position containing "bottom" puts the row at the bottom edge; with y
                        // 0, h 100 and an image 20 high, the row starts at 80.
                        if (position.toString().indexOf("bottom") != -1 ||
                            position.equals("0 100%") || position.equals("50% 100%")){
                            offset_y = (int)y + (int)(h - imageHeight);
                        }else if (position.equals("left center") || 
                                  position.equals("center left") ||
                                  position.equals("left") ||
                                  position.equals("0 50%") ||
                                  position.equals("bottom center") || 
                                  position.equals("center bottom") ||
                                  position.equals("50% 100%") ||
                                  position.equals("center center") || 
                                  position.equals("center") ||
                                  position.equals("50% 50%")){
                            // Vertical centring: with h 100 and an image 20 high, the row sits at
                            // y + 40.
                            offset_y = (int)y + (int)(h / 2 - imageHeight /2);
                        }
                        for (int i=(int)x;i < (int)x + w; i += imageWidth){
                                image.paintIcon(null, g, i, offset_y);
                        }
                    }
                    else if (repeat.equals("repeat-y")){
                        int offset_x = (int)x;
                        // Any position containing "right" aligns the column to the right edge;
                        // with x 0, w 300 and an image 40 wide, it starts at 260; centring gives
                        // 130.
                        if (position.toString().indexOf("right") != -1 ||
                            position.equals("100% 0") || position.equals("100% 50%")){
                            offset_x = (int)x + (int)(w - imageWidth);
                        }else if (position.equals("top center") || 
                                  position.equals("center top") ||
                                  position.equals("top") ||
                                  position.equals("50% 0") ||
                                  position.equals("right center") || 
                                  position.equals("center right") ||
                                  position.equals("right") ||
                                  position.equals("100% 50%") ||
                                  position.equals("center center") || 
                                  position.equals("center") ||
                                  position.equals("50% 50%")){
                            offset_x = (int)x + (int)(w / 2 - imageWidth /2);
                        }
                        for (int j=(int)y;j < (int)y + h; j += imageHeight){
                                image.paintIcon(null, g, offset_x, j);
                        }
                    }
                    else if (position.equals("top left") || 
                             position.equals("left top") ||
                             position.equals("0 0")){
                        image.paintIcon(null, g, (int)x, (int)y);
                    }
                    else if (position.equals("top center") ||
                             position.equals("center top") ||
                             position.equals("top") ||
                             position.equals("50% 0")){
                        // imageWidth / 2 is integer division while w is a float; w 301 and width
                        // 41 give 150.5 - 20 = 130.5, truncated to 130.
                        image.paintIcon(null, g, (int)x + (int)(w / 2 - imageWidth / 2), (int)y);
                    }
                    else if (position.equals("right top") ||
                             position.equals("top right") ||
                             position.equals("100% 0")){
                        image.paintIcon(null, g, (int)(x+w - imageWidth), (int)y);
                    }
                    else if (position.equals("left center") ||
                             position.equals("center left") ||
                             position.equals("left") ||
                             position.equals("0 50%")){
                        image.paintIcon(null, g, (int)x, (int)y + (int)(h / 2 - imageHeight / 2));
                    }else if (position.equals("right center") ||
                             position.equals("center right") ||
                             position.equals("right")  ||
                             position.equals("100% 50%")){
                        image.paintIcon(null, g, (int)(x+w - imageWidth), (int)y + (int)(h / 2 - imageHeight / 2));
                    }
                    else if (position.equals("center center") ||
                             position.equals("center") ||
                             position.equals("50% 50%")){
                        image.paintIcon(null, g, (int)x + (int)(w / 2 - imageWidth / 2), (int)y + (int)(h / 2 - imageHeight / 2));
                    }
                    else if (position.equals("bottom center") ||
                             position.equals("center bottom") ||
                             position.equals("50% 100%") ||
                             position.equals("bottom")){
                        image.paintIcon(null, g, (int)x + (int)(w / 2 - imageWidth / 2), (int)y + (int)(h - imageHeight));
                    }
                    else if (position.equals("bottom left") ||
                             position.equals("left bottom") ||
                             position.equals("0 100%")){
                        image.paintIcon(null, g, (int)x, (int)y + (int)(h-imageHeight));
                    }
                    else if (position.equals("bottom right") ||
                             position.equals("right bottom") ||
                             position.equals("100% 100%")){
                        image.paintIcon(null, g, (int)x + (int)(w-imageWidth), (int)y + (int)(h - imageHeight));
                    }
                    else{
                        // Unmatched positions default to the top-left corner; only values of
                        // exactly two tokens are parsed.
                        int newX = (int)x;
                        int newY = (int)y;
                        if (position != null){
                            java.util.StringTokenizer st = new java.util.StringTokenizer(position.toString());
                            int tokNumber = st.countTokens();
                            if (tokNumber == 2){
                                String x_ = st.nextToken();
                                String y_ = st.nextToken();
                                
                                if (x_.indexOf("%") != -1){
                                    x_ = x_.substring(0, x_.indexOf("%"));
                                    int  percentX = Integer.parseInt(x_);
                                    // A percentage aligns that fraction of the image with the same
                                    // fraction of the width; e.g. 50% of 300 with an 80 wide image
                                    // gives x + 110.
                                    newX = (int)(((w - image.getIconWidth()) * percentX)/(float)100 + x);
                                }else{
                                    try{
                                        // A length is added as an offset from the box origin; if
                                        // it fails to parse, the origin is kept.
                                        newX = (int)(ObnotiaUtilities.getNumberFromCSString(x_) + x);
                                    }catch(Throwable thr){}
                                }
                                
                                if (y_.indexOf("%") != -1){
                                    y_ = y_.substring(0, y_.indexOf("%"));
                                    // A percentage that is not a whole number makes parseInt
                                    // throw; the catch below prints it, and the image is not
                                    // drawn.
                                    int  percentY = Integer.parseInt(y_);
                                    newY = (int)(((h - image.getIconHeight()) * percentY)/(float)100 + y);
                                }
                                else{
                                    try{
                                        newY = (int)(ObnotiaUtilities.getNumberFromCSString(y_) + y);
                                    }catch(Throwable thr){}
                                }
                            }
                        }
                        image.paintIcon(null, g, newX, newY);
                    }
                }catch(Throwable thr){
                    thr.printStackTrace();
                }
                    if (clip != null)
                        g.setClip(clip.x, clip.y, clip.width, clip.height);
            }
        }catch(Throwable thr){
            thr.printStackTrace();
        }
    }
    
    /**
     * Checks the CSS background-image first and falls back to the HTML background attribute,
     * reading attr on the same lookup order as getBackgroundImage.
     */
    Object getBackgroundValue(){
        Object value = attr.getAttribute(javax.swing.text.html.CSS.Attribute.BACKGROUND_IMAGE);
        if (value == null)
            value = attr.getAttribute(HTML.Attribute.BACKGROUND);
        return value;
    }
    
    /**
     * Returns null for a missing value, for "none", or when neither attribute is defined in this
     * set itself, since isDefined does not look through resolving parents, so inherited
     * backgrounds are ignored.
     */
    ImageIcon getBackgroundImage(AttributeSet attr){
        Object value = attr.getAttribute(javax.swing.text.html.CSS.Attribute.BACKGROUND_IMAGE);
        if (value == null)
            value = attr.getAttribute(HTML.Attribute.BACKGROUND);
        if (value == null || value.toString() == null)
            return null;
        else if (value.toString().equals("none"))
            return null;
        else if (!attr.isDefined(javax.swing.text.html.CSS.Attribute.BACKGROUND_IMAGE) && 
                 !attr.isDefined(HTML.Attribute.BACKGROUND))
            return null;
        // The value is cached before loading, so a failed load is not tried again until the value
        // changes.
        cachedBackgroundValue = value;
        // An existing icon is kept as it is; that is why paint clears image before asking for a
        // reload.
        if (image == null){
            try{
                // The declaration is turned into a URL string and resolved against the style sheet
                // base; a malformed result throws and returns null.
                URL url = new URL(ss.getBase(), ObnotiaUtilities.convertStyleDeclarationtoURL(value.toString()));
                if (url != null) 
                    image = new ImageIcon(url);
                if (image.getImageLoadStatus() == MediaTracker.ERRORED &&
                    ss instanceof HTMLEditor.CustomStyleSheet){
                    java.util.Vector urlStack = ((HTMLEditor.CustomStyleSheet)ss).urlStack;
                }
            }catch(Throwable thr){
                return null;
            }
        }
        return image;
    }
}
