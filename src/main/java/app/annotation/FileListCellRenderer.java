/*
 * Renders files or file entries in a list as their name and icon, with the icon shifted by the
 * model's indent for that row. In compact mode the label itself is returned; otherwise it is
 * placed in a shared panel.
 */
package app.annotation;

import java.awt.Component;
import java.io.File;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

class FileListCellRenderer extends DefaultListCellRenderer {
	IndentedIcon indentIcon;
	private RenderPanel rendererPanel;
	final FileChooserModel model;

	public FileListCellRenderer(FileChooserModel model) {
		super();
		this.model = model;
		indentIcon = new IndentedIcon(model);
		rendererPanel = new RenderPanel(1);
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// Outside compact mode the focus look follows selection, so the selected row shows it
		// whatever actually holds focus.
		if (!FileUtils.compactMode) {
			cellHasFocus = isSelected;
		}
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Unselected rows stay transparent on macOS and in compact mode.
		if (PlatformUtils.isMacOs() || FileUtils.compactMode) {
			setOpaque(isSelected);
		}
		File file;
		if (value instanceof File) {
			file = (File) value;
		} else if (value instanceof FileEntry) {
			file = ((FileEntry) value).getFile();
		} else {
			setText("");
			return this;
		}
		setText(fileName(file));
		Icon icon = fileIcon(file);
		indentIcon.baseIcon = icon;
		indentIcon.indent = model.indents.indentOf(index);
		setIcon(indentIcon);
		if (FileUtils.compactMode) {
			return this;
		}
		rendererPanel.configure(this);
		return rendererPanel;
	}

	private String fileName(File file) {
		return FileUtils.getFileName(file);
	}

	private Icon fileIcon(File file) {
		return FileUtils.getFileIcon(file);
	}
}
