/*
 * Accepts only drives and entries that are directories but not regular files, as judged by the
 * platform's file system view.
 */
package app.annotation;

import java.io.File;
import java.io.FileFilter;

import javax.swing.filechooser.FileSystemView;

public class DirectoryOnlyFilter implements FileFilter {
	private static final FileSystemView fileSystemView = FileSystemView.getFileSystemView();

	@Override
	public boolean accept(File file) {
		return fileSystemView.isDrive(file) || (file.isDirectory() && !file.isFile());
	}
}
