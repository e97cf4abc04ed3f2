/*
 * A listener that, on each action event, builds a new dialog and a new refresh task, hands the
 * task to the dialog, starts it and then shows the dialog.
 */
package app.annotation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshAction implements ActionListener {

    RefreshAction(ProjectPanel component) {
        this.component = component;
    }

    public void actionPerformed(ActionEvent event) {
        OptionDialog dlg = OptionDialog.create(component.getFrame(), true);
        RefreshTask task = new RefreshTask();
        dlg.setTask(task);
        task.start();
        dlg.showDialog();
    }

     final ProjectPanel component;
}
