package obnotia.administration.editors;

/**
 * Keys for CSS properties kept on elements beside Swing's own CSS.Attribute keys, for values
 * Swing's style sheet does not understand (for example "margin-left:auto", which centres a
 * block). The key's string form is the CSS property name, so writers emit it as "name:value".
 */
public class AlternativeCSSAttribute {

    public static final AlternativeCSSAttribute MARGIN_LEFT = new AlternativeCSSAttribute("margin-left");

    public static final AlternativeCSSAttribute MARGIN_RIGHT = new AlternativeCSSAttribute("margin-right");

    private final String name;

    AlternativeCSSAttribute(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
