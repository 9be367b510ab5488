/*
 * Runnable that paints one icon over and over onto the Graphics given at construction, in a grid
 * that starts at (x, y) and steps by the stored image width and height.
 */
package obnotia.administration.editors;

import java.awt.Graphics;

import javax.swing.ImageIcon;

// Tiles the background image over the given area.
class BackgroundPainter implements Runnable{
    float x,y,w,h;
    ImageIcon image;
    Graphics g;
    int imageHeight;
    int imageWidth;
    
    BackgroundPainter(float x, float y, float w, float h, ImageIcon icon, Graphics mf, int imageHeight, int imageWidth){
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        g = mf;
        this.image = icon;
    }
    
    public void run(){
       // The loops stop at w and h themselves, so these two act as the right and bottom edge
       // coordinates, not as sizes added to x and y.
       for (int i=(int)x;i < (int)w; i += imageWidth){
            for (int j=(int)y;j < (int)h; j += imageHeight){
                image.paintIcon(null, g, i, j);
            }
        }
    }
}
