/*
 * Builds the exit-on-close frame: a left-aligned row of two mutually exclusive mode options above
 * a ModeHost, which listens to both options and swaps in a new mode panel whenever one is picked.
 */
package app.annotation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The main window: the Local / Server mode options above the projects.
 */
class MainWindow extends JFrame {

   final AbstractButton localOption = new JRadioButton("Local");
   final AbstractButton serverOption = new JRadioButton("Server");

   MainWindow() {
      super(ProductEdition.editionTitle);
      setDefaultCloseOperation(EXIT_ON_CLOSE);
      ButtonGroup group = new ButtonGroup();
      group.add(this.localOption);
      group.add(this.serverOption);
      JPanel options = new JPanel(new FlowLayout(FlowLayout.LEFT));
      options.add(this.localOption);
      options.add(this.serverOption);
      getContentPane().add(options, BorderLayout.NORTH);
      getContentPane().add(new ModeHost(this), BorderLayout.CENTER);
      // Runs after ModeHost has registered its listeners, so clicking Local both selects it and
      // makes the host build the first mode panel; run earlier, the centre would stay empty.
      this.localOption.doClick();
      setSize(900, 700);
      setLocationRelativeTo(null);
   }

   Window getWindow() {
      return this;
   }
}
