package obnotia.administration.editors;

import javax.swing.text.Element;
import javax.swing.text.html.ImageView;

/**
 * View of an IMG element. Images are loaded synchronously, so their size is known when the rows
 * (Row) place left and right aligned images beside the text.
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Element elem) {
        super(elem);
        setLoadsSynchronously(true);
    }
}
