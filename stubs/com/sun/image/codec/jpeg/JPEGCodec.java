// Stand-in for the old Sun JPEG codec (com.sun.image.codec.jpeg), gone from the JDK and not served
// by any registry: makes the JPEG encoder, which hands on to javax.imageio.ImageIO.
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

  private JPEGCodec() {
  }

  public static JPEGImageEncoder createJPEGEncoder(OutputStream destination) {
    return new JPEGImageEncoder(destination);
  }
}
