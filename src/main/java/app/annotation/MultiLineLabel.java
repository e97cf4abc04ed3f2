package app.annotation;

import javax.swing.JLabel;

/**
 * JLabel that shows newlines as pilcrow characters.
 */
public class MultiLineLabel extends JLabel {
    /**
     * 182 is the pilcrow sign in Unicode.
     */
    public final static char PILCROW = 182;// character to represent newline
    private final static char NEWLINE = '\n';

    @Override
    public void setText(String text) {
        // Null passes to JLabel unchanged.
        if (text != null) {
            text = text.replace(NEWLINE, PILCROW);
        }
        super.setText(text);
    }


}
