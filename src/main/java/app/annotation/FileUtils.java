package app.annotation;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

class FileUtils {
	/** In compact mode the file list shows bare labels; nothing in the tree turns it on. */
	static boolean compactMode = false;

	static String getFileName(File file) {
		return FileSystemView.getFileSystemView().getSystemDisplayName(file);
	}

	static Icon getFileIcon(File file) {
		return FileSystemView.getFileSystemView().getSystemIcon(file);
	}
}
