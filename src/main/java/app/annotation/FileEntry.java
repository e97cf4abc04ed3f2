/*
 * Wraps a file with its display name and caches the icon and system type description looked up for
 * it. createEntries builds one entry per file, naming each with the system display name, and
 * update swaps the file and name and reloads the cached values. Entries print as their display
 * name and compare equal when their files are equal.
 */
package app.annotation;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

public class FileEntry {
	private Icon icon;
	private String type;
	private File file;
	private String displayName;

	public Icon getIcon() {
		return icon;
	}

	public String getType() {
		return type;
	}

	public static FileEntry[] createEntries(File[] files, FileSystemView fileSystemView) {
		int count = files.length;
		FileEntry[] entries = new FileEntry[count];
		for (int i = 0; i < count; i++) {
			File entryFile;
			String name = fileSystemView.getSystemDisplayName(entryFile = files[i]);
			entries[i] = new FileEntry(entryFile, name);
		}
		return entries;
	}

	public FileEntry(File file, String displayName) {
		this.file = file;
		this.displayName = displayName;
		loadIconAndType();
	}

	private void loadIconAndType() {
		// A null file leaves both icon and type null instead of querying the file system.
		if (file != null) {
			icon = FileUtils.getFileIcon(file);
			type = FileSystemView.getFileSystemView().getSystemTypeDescription(file);
		} else {
			icon = null;
			type = null;
		}
	}

	@Override
	public String toString() {
		return displayName;
	}

	public File getFile() {
		return file;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void update(File file, String displayName) {
		this.file = file;
		this.displayName = displayName;
		loadIconAndType();
	}

	@Override
	public boolean equals(Object o) {
		if (super.equals(o)) {
			return true;
		}
		if (o instanceof FileEntry) {
			FileEntry other = (FileEntry) o;
			return other.file.equals(file);
		}
		return false;
	}
}
