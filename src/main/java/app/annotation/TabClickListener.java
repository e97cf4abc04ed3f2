/*
 * Toggles its tab on a left-button release; releases on a disabled tab, and releases of other
 * buttons, are ignored.
 */
package app.annotation;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class TabClickListener extends MouseAdapter {
    final SelectableTab tab;

    TabClickListener(SelectableTab tab) {
        this.tab = tab;
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        if (tab.isEnabled() && SwingUtilities.isLeftMouseButton(event))
            tab.toggle();
    }
}
