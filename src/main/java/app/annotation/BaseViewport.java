package app.annotation;

import java.awt.BorderLayout;
import java.util.Properties;

import javax.swing.JPanel;

/**
 * Panel of a workspace whose state is saved and restored as Properties; a single child fills it.
 */
public class BaseViewport extends JPanel implements Configurable {
    final Workspace workspace;

    public BaseViewport(Workspace workspace) {
        super(new BorderLayout());
        this.workspace = workspace;
    }

    public Properties getState() {
        return new Properties();
    }

    public void setState(Properties properties) {
    }

    /**
     * True while a mouse release is being handled for list click listeners.
     */
    protected boolean isClickHandling() {
        return false;
    }
}
