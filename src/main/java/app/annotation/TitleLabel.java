/*
 * A centred, opaque, white title label in a 20-point plain font whose preferred height never drops
 * below 30; for example, a natural height of 26 becomes 30, while 34 stays 34.
 */
package app.annotation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class TitleLabel extends JLabel {

    public TitleLabel() {
        setHorizontalAlignment(SwingConstants.CENTER);
        setOpaque(true);
        setFont(getFont().deriveFont(Font.PLAIN, 20));
        setForeground(new Color(255, 255, 255));
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        final int MIN_TITLE_HEIGHT = 30;
        if (d.height < MIN_TITLE_HEIGHT)
            d.height = MIN_TITLE_HEIGHT;
        return d;
    }


}
