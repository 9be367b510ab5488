/*
 * Holds an image view, its parent view and two integer offsets, all given at construction, in
 * package-level fields.
 */
package obnotia.administration.editors;

import javax.swing.text.View;

class alignedImage {

    View my_imageView;
    int my_offset;
    int  start_offset;
    View my_parentView;
    alignedImage(View newImageView, int newOffset,int start_offset,View parentView) {
        my_imageView = newImageView;
        my_offset  = newOffset;
        this.start_offset  = start_offset;
        my_parentView = parentView;
    }
    
}
