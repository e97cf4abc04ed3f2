package app.annotation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A message with one button per option. The selected option starts as the cancel option, so a
 * dialog closed by Esc or its close box answers with the cancel option.
 */
class ChoiceOptions extends BaseDialog {
	private String selectedOption;

	ChoiceOptions(String title, String message, int messageType, String[] options, String initial,
			String cancelOption, char[] mnemonics, int[] keyCodes) {
		selectedOption = cancelOption;
		setLayout(new BorderLayout(10, 10));
		setPadding(10);
		Icon icon = UIManager.getIcon(iconKey(messageType));
		if (icon != null) {
			add(BorderLayout.WEST, new JLabel(icon));
		}
		JTextArea text = new JTextArea(message);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setEditable(false);
		text.setOpaque(false);
		text.setFont(new JLabel().getFont());
		text.setBorder(BorderFactory.createEmptyBorder());
		add(BorderLayout.CENTER, text);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		for (int i = 0; i < options.length; i++) {
			JButton button = new JButton(options[i]);
			button.setMnemonic(keyCodes[i]);
			button.setDisplayedMnemonicIndex(options[i].toLowerCase().indexOf(Character.toLowerCase(mnemonics[i])));
			button.addActionListener(new OptionListener(options[i]));
			buttons.add(button);
			if (options[i].equals(initial)) {
				setDefaultButton(button);
			}
			if (options[i].equals(cancelOption)) {
				setCancelButton(button);
			}
		}
		add(BorderLayout.SOUTH, buttons);
		setDialogTitle(title);
		setModalDialog(true);
		// wide enough for every button, with room for the window's borders
		setDialogSize(Math.max(560, getPreferredSize().width + 40), 190);
	}

	private static String iconKey(int messageType) {
		switch (messageType) {
		case JOptionPane.ERROR_MESSAGE:
			return "OptionPane.errorIcon";
		case JOptionPane.WARNING_MESSAGE:
			return "OptionPane.warningIcon";
		case JOptionPane.QUESTION_MESSAGE:
			return "OptionPane.questionIcon";
		default:
			return "OptionPane.informationIcon";
		}
	}

	String getSelectedOption() {
		return selectedOption;
	}

	/** A click on an option's button answers with that option and closes the dialog. */
	class OptionListener implements ActionListener {
		final String option;

		OptionListener(String option) {
			this.option = option;
		}

		public void actionPerformed(ActionEvent e) {
			selectedOption = option;
			closeDialog();
		}
	}
}
