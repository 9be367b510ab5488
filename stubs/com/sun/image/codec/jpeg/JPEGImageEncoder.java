// Stand-in for the old Sun JPEG codec (com.sun.image.codec.jpeg), gone from the JDK and not served
// by any registry: writes an image as JPEG to a stream. Hands on to javax.imageio.ImageIO.
package com.sun.image.codec.jpeg;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGImageEncoder {

  private final OutputStream destination;

  JPEGImageEncoder(OutputStream destination) {
    this.destination = destination;
  }

  /** JPEG has no alpha channel: an image with one is first drawn onto an opaque RGB image. */
  public void encode(BufferedImage image) throws IOException {
    BufferedImage rgbImage = image;
    if (image.getColorModel().hasAlpha()) {
      rgbImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
      Graphics2D graphics = rgbImage.createGraphics();
      graphics.drawImage(image, 0, 0, java.awt.Color.WHITE, null);
      graphics.dispose();
    }
    if (!ImageIO.write(rgbImage, "jpeg", destination)) {
      throw new IOException("No JPEG writer available");
    }
  }
}
