/*
 * Read-only dialog that shows one server connection's name, host and port, database, type and user
 * in a two-column grid, with a single button to close it. The constructor only stores the
 * connection. All content, title and buttons are added by prepare, so prepare has to run before
 * the dialog appears.
 */
package app.annotation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The details of a server connection, read only, with a Close button.
 */
class PopupItem extends BaseDialog {

   final ServerConnectionDto connection;

   PopupItem(ServerConnectionDto connection) {
      this.connection = connection;
   }

   /** Builds the rows; called before the popup is shown. */
   void prepare() {
      setDialogTitle("Server Connection");
      setModalDialog(true);
      setPadding(8);
      setLayout(new BorderLayout());
      // Zero rows with two columns lets the grid grow by one row per addRow call, with the label
      // on the left and the value on the right.
      JPanel rows = new JPanel(new GridLayout(0, 2, 8, 4));
      addRow(rows, "Name:", this.connection.getName());
      addRow(rows, "Host:Port:", this.connection.getHost() + ":" + this.connection.getPort());
      addRow(rows, "Database:", this.connection.getDatabase());
      addRow(rows, "Type:", this.connection.getType());
      addRow(rows, "User:", this.connection.getUserName());
      add(rows, BorderLayout.CENTER);
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
      JButton close = new JButton("Close");
      close.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Closing records CANCEL_OPTION as the result, since the dialog offers nothing to
            // confirm.
            setResult(JOptionPane.CANCEL_OPTION);
            closeDialog();
         }
      });
      buttons.add(close);
      setDefaultButton(close);
      setCancelButton(close);
      add(buttons, BorderLayout.SOUTH);
   }

   private static void addRow(JPanel rows, String label, String value) {
      rows.add(new JLabel(label));
      rows.add(new JLabel(value));
   }
}
