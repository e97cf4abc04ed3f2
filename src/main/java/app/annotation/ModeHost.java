package app.annotation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The main window's centre: the current connection's name (a click shows its details) above the
 * panel of the chosen mode, built again each time a mode option is picked.
 */
class ModeHost extends JPanel implements ActionListener {

   final MainWindow owner;
   final ServerConnectionDto item;
   private Component modePanel;

   ModeHost(MainWindow owner) {
      super(new BorderLayout());
      this.owner = owner;
      this.item = AppContextHolder.getInstance().getContext().getCurrentConnection();
      JLabel label = new JLabel("Connection: " + this.item.getName());
      label.setBorder(BorderFactory.createEmptyBorder(2, 8, 2, 8));
      label.addMouseListener(new OpenPopupMouseAdapter(this));
      add(label, BorderLayout.NORTH);
      owner.localOption.addActionListener(this);
      owner.serverOption.addActionListener(this);
   }

   public void actionPerformed(ActionEvent e) {
      if (this.modePanel != null) {
         remove(this.modePanel);
      }
      this.modePanel = (Component) new ModeSelector(this).load();
      add(this.modePanel, BorderLayout.CENTER);
      revalidate();
      repaint();
   }
}
