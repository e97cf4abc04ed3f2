package app.annotation;

import de.schlichtherle.util.zip.ZipEntry;
import de.schlichtherle.util.zip.ZipFile;
import de.schlichtherle.util.zip.ZipOutputStream;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;

import lombok.SneakyThrows;

/**
 * FileManager contains and controls a set of ManagedFile objects, and provides utility methods related to ManagedFile to the caller.
 */
public class FileManager {
	/**
	 * For managed entries, store entries as temp files.
	 */
	public static final int MODE_TEMP_FILE = 1;

	/**
	 * For managed entries, store entries in memory.
	 */
	public static final int MODE_MEMORY = 2;

	/**
	 * For managed entries, store entries as DeflatedMemoryEntry objects.
	 */
	public static final int MODE_ZIP_ENTRY = 3;

	private int mode;
	private String basePath;
	private FileCollection entries;
	private ZipFile zipFile;
	private File file;
	private boolean loaded = false;
	private boolean saving = false;
	private ManagedFile [] pendingEntries = null;
	private FullBufferedReadOnlyFile backingFile;

	/**
	 * Create a new managed environment using memory storage.
	 */
	public FileManager() {
		this(FileManager.MODE_MEMORY, null);
	}

	/**
	 * Create a new managed environment using the given storage mode.
	 *
	 * @param mode the type of storage to use
	 */
	public FileManager(int mode) {
		this(mode, null);
	}

	/**
	 * Create a new managed environment using temp file storage at the specified
	 * base directory.
	 *
	 * @param basePath the directory to store the temp files
	 */
	public FileManager(String basePath) {
		this(FileManager.MODE_TEMP_FILE, basePath);
	}

	private FileManager(int mode, String basePath) {
		this.setMode(mode);
		this.setBasePath(basePath);
		this.entries = new FileCollectionImpl();
	}

	private void setMode(int mode) {
		this.mode = mode;
	}

	private int getMode() {
		return this.mode;
	}

	private void setBasePath(String path) {
		if (path != null) {
			this.basePath = path;
			ensureDirectory(new File(this.getBasePath()));
		}
	}

	private String getBasePath() {
		return this.basePath;
	}

	/**
	 * Returns the ManagedFile with the specified name. If the ManagedFile does not exist, it will
	 * be created. This ManagedFile will be kept and managed by this FileManager object.
	 *
	 * <p>When finished using the ManagedFile, be sure to call disposeEntry() to clean up this ManagedFile.
	 *
	 * @param path the ManagedFile name to search for
	 * @return the existing or newly created ManagedFile
	 * @see #disposeEntry
	 */
	public ManagedFile getOrCreateEntry(String path) {
		ManagedFile file = this.findEntry(path);
		if (file != null) {
			return file;
		}
		file = this.createEntry(path);
		this.addEntry(file);
		return file;
	}

	/**
	 * Create but do not add an instance of a ManagedFile rooted in this FileManager
	 * instance.
	 *
	 * <p>No efforts are made to ensure the name or path are unique, or that the ManagedFile is not already
	 * represented in this FileManager's ManagedFile list.
	 *
	 * @return the new ManagedFile, or null for an unknown mode
	 * @param path the path of the ManagedFile to create
	 */
	ManagedFile createEntry(String path) {
		ManagedFile result = null;
		int mode = this.getMode();
		//The modification histories are always stored as a temp file.
		if ("project/.modelModificationHistories".equals(path)) {
			// Overrides the manager's mode for this one path only; every other entry follows the
			// configured mode.
			mode = FileManager.MODE_TEMP_FILE;
		}
		if (mode == FileManager.MODE_MEMORY) {
			result = new MemoryEntry(this, path);
		} else if (mode == FileManager.MODE_TEMP_FILE) {
			File tmp = null;
			if (this.getBasePath() == null) {
				//No basePath specified, create a temp file anywhere in the system.
				try {
					tmp = File.createTempFile("file", "TempFS");
					while (tmp == null) {
						tmp = File.createTempFile("file", "TempFS");
					}
				} catch (Exception e) {
					ErrorLog.severe(e);
					tmp = null;
				}
			} else {
				//Create a temp file in the preferred location of specified basePath.
				tmp = new File(this.getBasePath(), path);
				// A path such as "../x" resolves outside basePath and gets a uniquely named temp
				// file inside it instead. A file already at an inside path is deleted, so the
				// entry starts empty.
				if (!this.isInsideBasePath(tmp)) {
					//The path resolves outside basePath, create a uniquely named temp file within basePath.
					try {
						tmp = File.createTempFile("file", "TempFS", new File(this.getBasePath()));
					} catch (Exception e) {
						ErrorLog.severe(e);
						tmp = null;
					}
				} else if (tmp.exists()) {
					tmp.delete();
				}
			}
			result = new TempFileEntry(this, path, tmp);
		} else if (mode == FileManager.MODE_ZIP_ENTRY) {
			result = new DeflatedMemoryEntry(this, path);
		}
		return result;
	}

	/**
	 * Cleanup the provided ManagedFile wrapper by calling release() on it.
	 *
	 * @param file the ManagedFile to release
	 */
	public void disposeEntry(ManagedFile file) {
		file.release();
	}

	/**
	 * Remove the ManagedFile with the specified name. The ManagedFile will be disposed.
	 *
	 * @param name the ManagedFile or ManagedFile path to delete
	 * @return true if the ManagedFile was deleted, false otherwise
	 * @see #deleteEntryTree(String)
	 */
	public boolean deleteEntry(String name) {
		return this.removeEntryPath(name);
	}

	/**
	 * Remove the ManagedFile with the specified path. If no ManagedFile has that name,
	 * all files under the specified directory path will be disposed.
	 *
	 * @param name the ManagedFile or ManagedFile path to delete
	 * @return true if the ManagedFile was deleted, false otherwise
	 * @see #deleteEntry(String)
	 */
	public boolean deleteEntryTree(String name) {
		return this.removeEntryPath(name);
	}

	/**
	 * Remove the entry of this name, or else all entries under this
	 * path if any.
	 */
	private boolean removeEntryPath(String entry) {
		String path = null, entryPath = null;
		// Both "dir" and "dir/" give path "dir" and prefix "dir/". The slash in the prefix keeps
		// "dir" from matching "dir2/x".
		if (entry.endsWith("/")) {
			path = entry.substring(0, entry.length() - 1);
			entryPath = entry;
		} else {
			path = entry;
			entryPath = entry + "/";
		}
		// An exact entry wins; the subtree is removed only when no entry has that exact name.
		// deleteEntry and deleteEntryTree therefore behave the same.
		ManagedFile file = this.findEntry(path);
		if (file != null) {
			this.disposeEntry(file);
			return true;
		} else {
			//No entry with specified name, check for child entries.
			return this.deleteEntriesWithPrefix(entryPath);
		}
	}

	private boolean deleteEntriesWithPrefix(String prefix) {
		boolean result = false;
		ManagedFile[] files = this.getEntries();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				ManagedFile one = files[i];
				if (one.getPath().startsWith(prefix)) {
					this.disposeEntry(one);
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Copy the contents of the specified ManagedFile into a new FileManager instance,
	 * and replace this ManagedFile by the new FileManager instance.
	 *
	 * In other words, the specified ManagedFile will be deleted and replaced by the
	 * contents of the specified ManagedFile. This operation will dispose the specified
	 * ManagedFile.
	 *
	 * @param entry the ManagedFile name or ManagedFile path to unpack
	 * @return true if the unpacking was successful, false otherwise
	 */
	public boolean unpackInto(String entry) {
		ManagedFile source = this.findEntry(entry);
		if (source != null) {
			//Get the bytes of the source ManagedFile.
			byte[] bytes = null;
			try {
				bytes = FileManager.readBytes(source);
			} catch (Exception e) {
				ErrorLog.error(e);
				return false;
			}
			if (bytes != null) {
				//Create a new FileManager to hold the contents of the source ManagedFile.
				FileManager newFileManager = new FileManager();
				try {
					//Read the contents of the source ManagedFile into the new FileManager.
					InputStream inputStream = new ByteArrayInputStream(bytes);
					newFileManager.readZip(inputStream);
					//Clear this FileManager of the source ManagedFile.
					this.disposeEntry(source);
					// The source is disposed before its contents are copied in. If a copy fails,
					// the source is already gone and the entries copied so far stay.
					source = null;
					//Copy the contents of the new FileManager into this FileManager,
					//by copying all ManagedFiles from the new FileManager to this FileManager.
					ManagedFile[] sourceEntries = newFileManager.getEntries();
					if (sourceEntries != null) {
						String prefix = entry;
						if (!prefix.endsWith("/")) {
							prefix = prefix + "/";
						}
						for (int i = 0; i < sourceEntries.length; i++) {
							//Get the path of this entry and add the path to the prefix
							//of this entry in this (destination) FileManager.
							String path = sourceEntries[i].getPath();
							// Entries land under the unpacked name: unpacking "lib.zip" that holds
							// "a.txt" creates "lib.zip/a.txt".
							String newPath = prefix + path;
							try {
								//Copy the source entry from the new FileManager to this FileManager.
								FileManager.copyEntry(newFileManager, path, this, newPath);
							} catch (Exception e) {
								ErrorLog.error(e);
								return false;
							}
						}
					}
				} finally {
					newFileManager.release();
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Pack the ManagedFiles at this location in the
	 * FileManager into a zip file contained in this
	 * FileManager.
	 *
	 * All entries beneath a specified path will be
	 * added to the archive and disposed. The specified
	 * path will then refer to a zip file containing all
	 * of the entries in this FileManager under that path
	 * instance.
	 *
	 * @param entry the ManagedFile directory to pack
	 * @return false in every case
	 */
	public boolean packEntries(String entry) {
		String target = null, entryPrefix = null;
		if (entry.endsWith("/")) {
			target = entry.substring(0, entry.length() - 1);
			entryPrefix = entry;
		} else {
			target = entry;
			entryPrefix = entry + "/";
		}
		ManagedFile[] files = this.getEntries();
		if (files != null) {
			//Create a new FileManager to hold the contents of the entries under the specified ManagedFile.
			FileManager newFileManager = new FileManager();
			try {
				//Copy all entries under the source of this FileManager to the new FileManager.
				int endLength = entryPrefix.length();
				for (int i = 0; i < files.length; i++) {
					String path = files[i].getPath();
					if (path.startsWith(entryPrefix)) {
						String sourcePath = path;
						// Strips the prefix: with "dir/", the entry "dir/a/b" becomes "a/b" in the
						// temporary manager.
						String targetPath = path.substring(endLength);
						try {
							FileManager.copyEntry(this, sourcePath, newFileManager, targetPath);
						} catch (Exception e) {
							ErrorLog.error(e);
							return false;
						}
					}
				}
				//Once copied, delete this FileManager's copies of the entries.
				if (this.deleteEntryTree(entryPrefix)) {
					//Create a new entry.
					ManagedFile newEntry = this.findEntry(target);
					if (newEntry == null) {
						newEntry = this.getOrCreateEntry(target);
					}
					//Write the contents of the new FileManager to the new entry.
					OutputStream outputStream = null;
					try {
						outputStream = newEntry.getOutputStream();
						newFileManager.writeZip(outputStream);
					} catch (Exception e) {
						ErrorLog.error(e);
						return false;
					} finally {
						if (outputStream != null) {
							try {
								outputStream.close();
							} catch (Exception e) {
								ErrorLog.error(e);
								return false;
							}
						}
					}
					// The subtree is deleted first and the new zip entry written after that, yet
					// the result is false even on success; callers cannot use it to detect
					// success.
					return false;
				} else {
					return false;
				}
			} finally {
				//Finally clear the contents of the new FileManager.
				newFileManager.release();
			}
		} else {
			return false;
		}
	}

	private static void writeBytes(ManagedFile zipOut, byte[] bytes) throws IOException {
		OutputStream outputStream = null;
		try {
			outputStream = zipOut.getOutputStream();
			outputStream.write(bytes);
			outputStream.flush();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e2) {
					ErrorLog.error(e2);
				}
			}
		}
	}

	private static byte[] readBytes(ManagedFile file) throws IOException {
		InputStream inputStream = null;
		try {
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			inputStream = file.getInputStream();
			byte[] readBuffer = new byte[1024];
			int count = 0;
			count = inputStream.read(readBuffer);
			// read() returns -1 at end of stream and 0 only for an empty buffer, so stopping at
			// count > 0 ends at end of stream.
			while (count > 0) {
				byteOut.write(readBuffer, 0, count);
				count = inputStream.read(readBuffer);
			}
			byteOut.close();
			return byteOut.toByteArray();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e2) {
					ErrorLog.error(e2);
				}
			}
		}
	}

	/**
	 * Copy a single entry from the source FileManager to the target FileManager.
	 *
	 * @param source the file manager to copy from
	 * @param sourcePath the ManagedFile in the source to be copied
	 * @param target the file manager to copy to
	 * @param targetPath the name in the target file manager to write to
	 */
	public static void copyEntry(FileManager source, String sourcePath, FileManager target, String targetPath)
		throws IOException {
		ManagedFile sourceEntry = source.findEntry(sourcePath);
		if (sourceEntry != null) {
			ManagedFile newEntry = target.findEntry(targetPath);
			if (newEntry == null) {
				newEntry = target.getOrCreateEntry(targetPath);
			}
			//Copy bytes.
			byte[] bytes = FileManager.readBytes(sourceEntry);
			FileManager.writeBytes(newEntry, bytes);
			bytes = null;
			sourceEntry = null;
			newEntry = null;
		} else {
			return;
		}
	}

	/**
	 * Returns true if the specified entry contains a zip file.
	 *
	 * @param name the entry to check
	 * @return true iff the entry contains a zip file, false otherwise
	 */
	public boolean isZipEntry(String name) {
		boolean result = false;
		ManagedFile entry = this.findEntry(name);
		if (entry != null) {
			InputStream inputStream = null;
			try {
				inputStream = entry.getInputStream();
				result = FileManager.isZipStream(inputStream);
			} catch (Exception e) {
				ErrorLog.error(e);
			}
		}
		return result;
	}

	/**
	 * Returns true if the specified file is a zip file.
	 *
	 * @param file the file to check
	 * @return true iff the file is a zip file, false otherwise
	 */
	public static boolean isZipFile(File file) {
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			return FileManager.isZipStream(inputStream);
		} catch (Exception e) {
			ErrorLog.error(e);
			return false;
		}
	}

	/**
	 * Returns true if the specified bytes contain a zip file.
	 *
	 * @param bytes that may be a zip file
	 * @return true iff the bytes contain a zip file, false otherwise
	 */
	public static boolean isZipBytes(byte[] bytes) {
		InputStream inputStream = new ByteArrayInputStream(bytes);
		return FileManager.isZipStream(inputStream);
	}

	private static boolean isZipStream(InputStream inputStream) {
		//Zip local file header signature "PK\3\4".
		byte[] header = {(byte) 80, (byte) 75, (byte) 3, (byte) 4};
		boolean result = false;
		try {
			byte[] data = new byte[header.length];
			int count = inputStream.read(data);
			// One read may return fewer than four bytes even from a longer stream, in which case
			// the result is false.
			if (count == header.length) {
				result = true;
				for (int i = 0; result && i < count; i++) {
					result = result && header[i] == data[i];
				}
			}
		} catch (Exception e) {
			ErrorLog.warn(e);
		} finally {
			// The stream is always closed here, including streams passed in by isZipEntry and
			// isZipFile.
			try {
				inputStream.close();
			} catch (Exception e2) {
				ErrorLog.error(e2);
			}
		}
		return result;
	}

	/**
	 * Return true if an ManagedFile of the specified name exists.
	 *
	 * @param name the ManagedFile name to search for
	 * @return true if a ManagedFile of the specified name exists, false otherwise
	 */
	public boolean hasEntry(String name) {
		// A trailing slash is ignored: "dir/" looks up "dir".
		if (name.endsWith("/")) {
			name = name.substring(0, name.length() - 1);
		}
		ManagedFile one = this.findEntry(name);
		return one != null;
	}

	/**
	 * Return true if no ManagedFile of the specified name exists but there
	 * are entries under that path.
	 *
	 * @param name the ManagedFile name to search for
	 * @return true if there are entries under the specified path
	 * @see #hasEntry
	 */
	public boolean hasChildEntries(String name) {
		// An exact entry takes precedence; its name is never also reported as having children.
		if (this.hasEntry(name)) {
			return false;
		}
		if (!name.endsWith("/")) {
			name = name + "/";
		}
		ManagedFile[] files = this.getEntries();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				String path = files[i].getPath();
				if (path.startsWith(name)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Read a zip format file from the specified InputStream and add it to
	 * this FileManager.
	 *
	 * @param path the ManagedFile name to insert at
	 * @param inputStream the InputStream containing the zip archive
	 * @return true if the zip file was successfully added, false otherwise
	 */
	public boolean importZip(String path, InputStream inputStream) {
		// The archive is first read into a memory-mode manager and then copied under the prefix; a
		// failed copy stops the import, and the entries copied so far remain.
		FileManager newFileManager = new FileManager();
		newFileManager.readZip(inputStream);

		ManagedFile[] sourceEntries = newFileManager.getEntries();
		if (sourceEntries != null) {
			String prefix = path;
			if (!prefix.endsWith("/")) {
				prefix += "/";
			}
			for (int i = 0; i < sourceEntries.length; i++) {
				//Get the path of this entry and add the path to the prefix
				//of this entry in this (destination) FileManager.
				String sourcePath = sourceEntries[i].getPath();
				String targetPath = prefix + sourcePath;
				try {
					//Copy the source entry from the new FileManager to this FileManager.
					FileManager.copyEntry(newFileManager, sourcePath, this, targetPath);
				} catch (Exception e) {
					ErrorLog.warn(e);
					newFileManager.release();
					return false;
				}
			}
		}
		newFileManager.release();
		return true;
	}

	/**
	 * Export all ManagedFiles under the specified path in this
	 * FileManager as a zip format byte array.
	 *
	 * @param path the ManagedFile path to export
	 * @return a byte array containing the contents of the zip file
	 */
	public byte[] exportToBytes(String path) throws IOException {
		FileManager newFileManager = new FileManager();
		ManagedFile[] entries = this.getEntries();
		if (entries != null) {
			String prefix = path;
			if (!prefix.endsWith("/")) {
				prefix += "/";
			}
			int prefixLength = prefix.length();
			for (int i = 0; i < entries.length; i++) {
				String name = entries[i].getPath();
				if (name.startsWith(prefix)) {
					FileManager.copyEntry(this, name, newFileManager, name.substring(prefixLength));
				}
			}
		}
		//Save file to OutputStream.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		newFileManager.writeZip(outputStream);
		newFileManager.release();
		return outputStream.toByteArray();
	}

	/**
	 * Same as {@link #close()}.
	 */
	public void release() {
		this.close();
	}

	/**
	 * Remove all the ManagedFiles in this FileManager immediately.
	 */
	public void clear() {
		ManagedFile[] files = this.getEntries();
		// Unlike closeAndClear(), this does not check whether entries are idle, and it keeps
		// basePath.
		for (int i = files.length - 1; i >= 0; i--) {
			files[i].close(false);
		}
		this.entries = new FileCollectionImpl();
		if (this.getBasePath() != null) {
			//Remove all files in the temp directory for this FileManager.
			this.deleteRecursive(new File(this.getBasePath()));
		}
		if (this.zipFile != null) {
			try {
				this.zipFile.close();
				this.backingFile = null;
			} catch (IOException e) {
				ErrorLog.error(e);
			}
		}
	}

	/**
	 * Close and clear all ManagedFiles in this FileManager if all of them are idle.
	 * The zip file is closed in any case.
	 */
	public void close() {
		this.closeAndClear(false);
	}

	/**
	 * Close and clear all ManagedFiles in this FileManager. If "forceClear" is used,
	 * closing and clearing will be done regardless of file status.
	 *
	 * @param forceClear force clear all ManagedFiles
	 */
	public void closeAndClear(boolean forceClear) {
		boolean canBeClosed = true;
		// Passing false skips ensureOpen(), so closing never reopens the archive lazily.
		ManagedFile[] files = this.listEntries(false);
		if (!forceClear) {
			for (int i = files.length - 1; i >= 0; i--) {
				if (!files[i].isIdle()) {
					canBeClosed = false;
					break;
				}
			}
		}
		// If any entry is busy and forceClear is false, the entries survive, but the zip file is
		// still closed and basePath is still reset below.
		if (canBeClosed) {
			for (int i = files.length - 1; i >= 0; i--) {
				files[i].close(false);
			}
			this.entries = new FileCollectionImpl();
			if (this.getBasePath() != null) {
				this.deleteRecursive(new File(this.getBasePath()));
			}
		}
		//close the zip file also.
		if (this.zipFile != null) {
			try {
				this.zipFile.close();
				this.backingFile = null;
			} catch (IOException e) {
				ErrorLog.error(e);
			}
		}
		// After this, new temp-file entries without a base path go to the system temp directory
		// until open() picks a new base.
		this.basePath = null;
	}

	/**
	 * Returns all the entries that are not idle.
	 *
	 * @return all the entries that are not idle
	 */
	public ManagedFile [] getModifiedEntries() {
		FileCollection list = new FileCollectionImpl();
		ManagedFile [] files = this.getEntries();
		for (int i = files.length - 1; i >= 0; i--) {
			if (!files[i].isIdle()) {
				list.add(files[i]);
			}
		}
		return list.toArray();
	}

	/**
	 * Add an entry into the FileCollection. The entry should already be initialized.
	 *
	 * @param entry the entry to add
	 */
	private void addEntry(ManagedFile entry) {
		this.ensureOpen();
		this.entries.add(entry);
	}

	/**
	 * Returns the entry at the specified index.
	 *
	 * @param index the index of the entry to get
	 * @return the entry at the specified index
	 */
	public ManagedFile getEntryAt(int index) {
		this.ensureOpen();
		return this.entries.get(index);
	}

	/**
	 * Returns the entry with the specified name.
	 *
	 * @param name the name of the entry to get
	 * @return the entry with the specified name, or null if no such entry exists
	 */
	public ManagedFile findEntry(String name) {
		this.ensureOpen();
		return this.entries.getByName(name);
	}

	/**
	 * Removes the specified entry.
	 *
	 * @param entry the entry to remove
	 */
	protected void removeEntry(ManagedFile entry) {
		this.entries.remove(entry);
	}

	/**
	 * Returns the number of entries.
	 *
	 * @return the number of entries
	 */
	public int getEntryCount() {
		this.ensureOpen();
		return this.entries.size();
	}

	/**
	 * Iterate over all ManagedFiles in this FileManager.
	 * Since modifications during iteration can lead to
	 * unreliable iteration results it is strongly suggested to use
	 * getEntries() instead.
	 */
	public Iterator entryIterator() {
		this.ensureOpen();
		return this.entries.iterator();
	}

	/**
	 * Returns all of the ManagedFiles in this FileManager as an array of
	 * ManagedFile objects.
	 *
	 * @return an array of all of the ManagedFiles in this FileManager
	 */
	public ManagedFile[] getEntries() {
		return this.listEntries(true);
	}

	public ManagedFile[] listEntries(boolean open) {
		if (open) {
			this.ensureOpen();
		}
		return this.entries.toArray();
	}

	private boolean isInsideBasePath(File file) {
		try {
			// The trailing separator stops a sibling from matching: with base "/tmp/a",
			// "/tmp/ab/x" would otherwise pass the prefix test. Canonical paths also resolve ".."
			// and links first.
			String base = new File(this.getBasePath()).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private void ensureDirectory(File dir) {
		// Directories are created only in temp-file mode; parents are created first, recursively.
		if (this.getMode() == FileManager.MODE_TEMP_FILE) {
			if (dir != null) {
				if (!dir.exists()) {
					this.ensureDirectory(dir.getParentFile());
					dir.mkdir();
				}
			}
		}
	}

	private void deleteRecursive(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					this.deleteRecursive(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		file.delete();
	}

	/**
	 * Writes all non-empty entries to the given OutputStream, in zip format,
	 * and closes the stream afterwards.
	 *
	 * @param outputStream the OutputStream to send the archive to
	 */
	public void writeZip(OutputStream outputStream) {
		ZipOutputStream zipOut = new ZipOutputStream(outputStream);
		try {
			ManagedFile[] files = this.getEntries();
			// Zero-length entries are left out of the archive. An entry that fails is logged and
			// skipped, and the stream is always closed at the end.
			for (int i = files.length - 1; i >= 0; i--) {
				ManagedFile entry = files[i];
				if (entry.length() > 0) {
					InputStream inputStream = entry.getInputStream();
					try {
						zipOut.putNextEntry(new ZipEntry(entry.getPath()));
						byte[] readBuffer = new byte[1024 * 10];
						int count = inputStream.read(readBuffer);
						while (count > 0) {
							zipOut.write(readBuffer, 0, count);
							count = inputStream.read(readBuffer);
						}
						zipOut.closeEntry();
					} catch (Exception e) {
						e.printStackTrace();
					}
					inputStream.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//Closing the zip stream finishes the archive.
		try {
			zipOut.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Reads the entries from a zip file in the stream into the FileManager. This
	 * top-level method will clean up the stream after use.
	 *
	 * @param stream the stream to read the zip from
	 * @return true if the zip was read without error, false otherwise
	 */
	public boolean readZip(InputStream stream) {
		boolean ok = true;
		loaded = true;
		// Shortcut: the stream is taken to belong to a TempFileEntry, and its file is opened
		// directly as the backing zip instead of copying entries; the stream itself is not read
		// here.
		if (stream instanceof EntryInputStream) { //Optimisation
			TempFileEntry source = (TempFileEntry) ((EntryInputStream)stream).getEntry();
			try {
				stream.close();
			} catch (IOException e) {
				ErrorLog.warn(e);
			}
			this.open(source.getFile());
			return true;
		}
		ZipInputStream zipIn = new ZipInputStream(stream);
		try {
			java.util.zip.ZipEntry en = zipIn.getNextEntry();
			while (en != null) {
				//Get or create the ManagedFile which corresponds to this zip entry.
				ManagedFile newEntry = this.getOrCreateEntry(en.getName());
				OutputStream out = null;
				try {
					out = newEntry.getOutputStream();
					try {
						byte[] readBuffer = new byte[1024 * 10];
						int count = zipIn.read(readBuffer);
						while (count > 0) {
							out.write(readBuffer, 0, count);
							count = zipIn.read(readBuffer);
						}
					} catch (Exception e) {
						ok = false;
						ErrorLog.warn(e);
					}
					out.close();
				} catch (Exception e) {
					ok = false;
					ErrorLog.warn(e);
				}
				en = zipIn.getNextEntry();
			}
		} catch (Exception e) {
			ok = false;
			ErrorLog.warn(e);
		}
		try {
			zipIn.close();
		} catch (Exception e1) {
			ok = false;
			ErrorLog.warn(e1);
		}
		return ok;
	}

	/**
	 * Returns all ManagedFile instances at the specified depth in the directory structure.
	 *
	 * @param depth the depth in the directory structure to target
	 * @return all ManagedFile instances at the specified depth in the directory structure
	 */
	public ManagedFile [] getEntriesAtDepth(int depth) {
		FileCollection list = new FileCollectionImpl();
		Iterator it = this.entryIterator();
		while (it.hasNext()) {
			ManagedFile next = (ManagedFile) it.next();
			String scan = next.getPath();
			if (scan != null) {
				boolean tooShallow = false;
				// Each step drops one leading segment split on "/", the separator of entry paths.
				// With depth 1, "a/b" is kept, but "a" and "a/b/c" are not.
				for (int i = 0; i < depth && scan.length() > 0; i++) {
					int separator = scan.indexOf('/');
					if (separator == -1) {
						tooShallow = true;
						break;
					} else {
						scan = scan.substring(separator + 1);
					}
				}
				if (!tooShallow && scan.length() > 0 && scan.indexOf('/') == -1) {
					list.add(next);
				}
			}
		}
		return list.toArray();
	}

	/**
	 * Open the specified zip file as this FileManager's backing store.
	 *
	 * @param file the file to open this manager with
	 * @return true if the file was successfully opened, false otherwise
	 */
	public synchronized boolean open(File file) {
		return this.openFile(file, true);
	}

	public synchronized boolean openFile(File file, boolean useBacking) {
		this.file = file;
		if (this.file == null) {
			return false;
		}
		this.loaded = true;
		// Without a base path, temp files go into the first free sibling directory "~<name>.<n>":
		// for project.zip that is ~project.zip.0, then ~project.zip.1, and so on. If the parent
		// directory is not writable, basePath stays null.
		if (this.basePath == null) {
			File parent = this.file.getAbsoluteFile().getParentFile();
			if (parent.canWrite()) {
				String prefix = "~" + this.file.getName() + ".";
				int counter = 0;
				while (true) {
					File checkpoint = new File(parent, prefix + counter);
					if (!checkpoint.exists()) {
						this.setBasePath(checkpoint.getAbsolutePath());
						break;
					}
					counter++;
				}
			}
		}
		try {
			// With backing, the archive is read through FullBufferedReadOnlyFile, which save() can
			// load fully into memory; otherwise ZipFile reads the file directly.
			if (useBacking) {
				this.backingFile = new FullBufferedReadOnlyFile(this.file);
				this.zipFile = new ZipFile(this.backingFile);
			} else {
				this.zipFile = new ZipFile(this.file);
				this.backingFile = null;
			}
			Enumeration zipEntries = this.zipFile.entries();
			// Starts with every ZipEntryNode already held. Each one found again in the archive is
			// removed, so whatever remains has no matching entry on disk.
			Set<ZipEntryNode> missingEntries = new HashSet<ZipEntryNode>();
			ManagedFile [] files = this.getEntries();
			if (files != null) {
				int length = files.length;
				for (int i = 0; i < length; i++) {
					if (files[i] instanceof ZipEntryNode) {
						missingEntries.add((ZipEntryNode) files[i]);
					}
				}
			}
			while (zipEntries.hasMoreElements()) {
				ZipEntry zipEntry = (ZipEntry) zipEntries.nextElement();
				// Existing nodes are rebound rather than replaced, so references held by callers
				// stay valid across a save and reopen.
				ManagedFile one = this.findEntry(zipEntry.getName());
				if (one == null) {
					//One new entry.
					ZipEntryNode node = new ZipEntryNode(this.zipFile, this, zipEntry);
					this.addEntry(node);
				} else if (one instanceof ZipEntryNode) {
					missingEntries.remove(one);
					ZipEntryNode node = (ZipEntryNode) one;
					boolean pendingFound = false;
					// Works on a local copy of the array, because addPending() swaps in a new
					// array instead of changing the old one.
					ManagedFile [] pendingEntries = this.pendingEntries;
					if (pendingEntries != null) {
						for (int i = pendingEntries.length - 1; i >= 0; i--) {
							if (pendingEntries[i] == node) {
								pendingFound = true;
								break;
							}
						}
					}
					// The third argument is false only for nodes recorded as pending during the
					// last save.
					node.rebind(this.zipFile, zipEntry, !pendingFound);
				}
			}
			this.saving = false;
			this.pendingEntries = null;
			try {
				// The Throwable catch keeps a failing dialog, for example in a headless
				// environment, from turning a successful open into a failure.
				if (missingEntries.size() > 0) {
					ErrorLog.log("Missing entry when readFromZip():");
					Iterator iter = missingEntries.iterator();
					while (iter.hasNext()) {
						ZipEntryNode node = (ZipEntryNode) iter.next();
						ErrorLog.log(node.getPath());
					}
					JOptionPane.showMessageDialog(null, "Save/Open failed.\n" +
						"Project file entry not match with memory. This problem could be caused by virus scanner. Please send project file, app.log file and virus scanner log to support@company.example.", "Error", JOptionPane.ERROR_MESSAGE);
				}
			} catch (Throwable t) {
				//ignored
			}
			return true;
		} catch (ZipException e) {
			ErrorLog.error(e);
			return false;
		} catch (IOException e) {
			ErrorLog.error(e);
			return false;
		}
	}

	/**
	 * Save all entries in Zip format to the specified file.
	 *
	 * @param file the file to save the data to
	 */
	public synchronized void saveAs(File file) throws PatchException {
		this.save(file, true);
	}

	/**
	 * Save all entries in Zip format to the specified file.
	 *
	 * @param outFile the file to save the data to
	 * @param resetNonDirtyEntry whether outFile becomes this manager's file when it is not the current file
	 */
	@SneakyThrows
	public synchronized void save(File outFile, boolean resetNonDirtyEntry) {
		// Saving over the file that is currently open is written to a fresh sibling name first,
		// because unchanged entries are streamed raw out of the open zipFile, which still reads
		// from this.file during the loop; writing in place would overwrite the source while it is
		// being copied.
		File targetFile = outFile;
		//Always write to a new file, and overwrite the old file only
		//at the end of successful output.
		//This is to protect the old file from disk errors.
		if (this.file != null && this.file.equals(targetFile)) {
			String uniqueName = UniqueIdGenerator2.nextHexId();
			targetFile = new File(targetFile.getParentFile(), uniqueName);
			while (targetFile.exists()) {
				uniqueName = UniqueIdGenerator2.nextHexId();
				targetFile = new File(targetFile.getParentFile(), uniqueName);
			}
		}
		ZipOutputStream zipOut = null;
		boolean hasError = false;
		try {
			// Preloads the backing file only if free memory is more than twice its size, e.g. a
			// 100 MB project needs over 200 MB free. Any failure here, including a null
			// backingFile when the manager was opened without backing, is ignored and the save
			// streams from disk instead.
			if (FileManager.getFreeMemory() > this.backingFile.length() * 2L) {
				this.backingFile.loadBuffer();
			}
		} catch (Exception e) {
			//Ignore.
		}
		try {
			zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(targetFile)));
			ManagedFile[] files = this.getEntries();
			pendingEntries = null;
			// From here until the next open(), entries may call addPending(); open() uses that
			// list to choose how each ZipEntryNode is rebound.
			this.saving = true;
			for (int i = files.length - 1; i >= 0; i--) {
				boolean copyEntry = true;
				ManagedFile entry = files[i];
				if (copyEntry && entry.length() > 0) {
					InputStream inputStream = null;
					try {
						if (entry instanceof ZipEntryNode) {
							ZipEntryNode zipEntryNode = (ZipEntryNode) entry;
							// A dirty node is recompressed from its current content; a clean node
							// is copied as stored compressed bytes together with its original
							// ZipEntry, so the two must never be mixed.
							if (zipEntryNode.isDirty()) {
								if (zipEntryNode.isDelegateWriting()) {
									// Waits at most 10 x 100 ms, about one second, for a writer to
									// finish. After that the entry is saved anyway with whatever
									// content it has, and the wait is only logged.
									for (int k = 0; k < 10; k++) {
										if (zipEntryNode.isDelegateWriting()) {
											Thread.sleep(100);
										} else {
											break;
										}
									}
									if (zipEntryNode.isDelegateWriting()) {
										ErrorLog.log("Failed to save temp file (isWriting): " + zipEntryNode.getPath());
									}
								}
								inputStream = zipEntryNode.getInputStream();
								zipOut.putNextEntry(new ZipEntry(entry.getPath()));
							} else {
								inputStream = zipEntryNode.openRawStream();
								// The false flag makes the stream take the bytes as already
								// compressed, so the raw stream must come with the metadata of the
								// entry it was read from.
								zipOut.putNextEntry(new ZipEntry(zipEntryNode.getZipEntry()), false);
							}
						} else if (entry instanceof DeflatedMemoryEntry) {
							DeflatedMemoryEntry deflatedEntry = (DeflatedMemoryEntry) entry;
							// DeflatedMemoryEntry keeps its content in stored zip form, so it is copied
							// raw with its stored entry, like a clean ZipEntryNode.
							inputStream = deflatedEntry.openContentStream();
							zipOut.putNextEntry(new ZipEntry(deflatedEntry.getZipEntry()), false);
						} else {
							inputStream = entry.getInputStream();
							zipOut.putNextEntry(new ZipEntry(entry.getPath()));
						}
						try {
							byte[] readBuffer = new byte[1024 * 10];
							int count = inputStream.read(readBuffer);
							while (count > 0) {
								zipOut.write(readBuffer, 0, count);
								count = inputStream.read(readBuffer);
							}
							//Must close the current ZipEntry before starting a new one.
							zipOut.closeEntry();
						} catch (Exception e) {
							hasError = true;
							ErrorLog.error(e);
						}
					} catch (Exception e) {
						hasError = true;
						ErrorLog.log("Skipped " + entry.getPath());
						ErrorLog.error(e);
					} finally {
						if (inputStream != null) {
							inputStream.close();
						}
					}
				}
			}
		} catch (Exception e) {
			hasError = true;
			ErrorLog.error(e);
			throw new PatchException(describeWriteError(outFile), e);
		} finally {
			if (zipOut != null) {
				try {
					zipOut.close();
				} catch (Exception e) {
					hasError = true;
					ErrorLog.error(e);
				}
			}
			// The old zip is closed before the rename below, because a file that is still open may
			// not be replaceable on some platforms.
			if (this.zipFile != null) {
				try {
					this.zipFile.close();
					this.backingFile = null;
				} catch (IOException e) {
					ErrorLog.error(e);
				}
			}
			//Overwrite the old file with the new file, only after a complete output.
			if (hasError) {
				// The old file stays as it was; a partial output under the temporary name is dropped.
				if (!targetFile.equals(outFile)) {
					targetFile.delete();
				}
			} else if (!targetFile.equals(outFile)) {
				// Replacement means deleting the old file and then renaming the new one. If either
				// step fails, an exception is thrown, and the new data may be left under the
				// temporary name.
				boolean successful = true;
				if (!outFile.delete()) {
					successful = false;
				}
				if (!targetFile.renameTo(outFile)) {
					successful = false;
				}
				if (!successful) {
					//Assume a failed replacement is due to missing write permission.
					throw new PatchException(describeWriteError(outFile));
				}
			} else {
				// Only reached when saving to a different file; resetNonDirtyEntry decides whether
				// that file becomes the one this manager reopens from.
				if (resetNonDirtyEntry) {
					this.file = outFile;
				}
			}
			// With loaded false, the next ensureOpen() reopens this.file and rebinds every
			// ZipEntryNode to the newly written archive.
			this.loaded = false;
			if (hasError) {
				throw new PatchException(describeWriteError(outFile));
			}
		}
	}

	private String describeWriteError(File file) {
		return "Error in writing to " + file.getAbsolutePath() + "\nThe problem could be caused by you have no write permission of " + file.getAbsoluteFile().getParentFile().getAbsolutePath();
	}

	/*
	 * If the entries are not loaded, load them.
	 */
	synchronized void ensureOpen() {
		// Lazy reopen: every accessor calls this, so after a save or releaseZipFile() the next
		// lookup rereads the archive.
		if (!loaded && this.file != null) {
			this.open(file);
		}
	}

	public synchronized void releaseZipFile() {
		// loaded is cleared only if closing succeeds, so a failed close does not trigger a reopen.
		if (loaded && this.zipFile != null) {
			try {
				this.zipFile.close();
				this.backingFile = null;
				loaded = false;
			} catch (IOException e) {
				ErrorLog.warn(e);
			}
		}
	}

	/**
	 * Lombok's SneakyThrows lets checked exceptions, such as those from closing a stream, escape
	 * without being declared.
	 */
	@SneakyThrows
	synchronized void saveWithPatch(File outFile, File patchInfoFile) {
		File targetFile = outFile;
		//Always write to a new file, and overwrite the old file only
		//at the end of successful output.
		//This is to protect the old file from disk errors.
		if (this.file != null && this.file.equals(targetFile)) {
			String uniqueName = UniqueIdGenerator2.nextHexId();
			targetFile = new File(targetFile.getParentFile(), uniqueName);
			while (targetFile.exists()) {
				uniqueName = UniqueIdGenerator2.nextHexId();
				targetFile = new File(targetFile.getParentFile(), uniqueName);
			}
		}
		ZipOutputStream zipOut = null;
		ZipOutputStream patchZipOut = null;
		boolean hasError = false;
		// Starts with every name in the old archive. Names still present are removed below, so
		// what remains is the list of deleted entries.
		Set<String> deletedEntrySet = new HashSet<String>();
		try {
			if (this.zipFile != null) {
				Enumeration zipEntries = this.zipFile.entries();
				while (zipEntries.hasMoreElements()) {
					ZipEntry zipEntry = (ZipEntry) zipEntries.nextElement();
					deletedEntrySet.add(zipEntry.getName());
				}
			}
		} catch (Exception e) {
			ErrorLog.warn(e);
		}
		try {
			zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(targetFile)));
			patchZipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(patchInfoFile)));
			ManagedFile[] files = this.getEntries();
			for (int i = files.length - 1; i >= 0; i--) {
				ManagedFile entry = files[i];
				// Runs before the length check, so an entry that is now empty is not reported as
				// deleted, even though it is not written.
				deletedEntrySet.remove(entry.getPath());
				if (entry.length() > 0) {
					InputStream inputStream = null;
					try {
						boolean copyToPatch = true;
						if (entry instanceof ZipEntryNode) {
							ZipEntryNode zipEntryNode = (ZipEntryNode) entry;
							if (zipEntryNode.differsFromDelegate()) {
								inputStream = zipEntryNode.getInputStream();
								zipOut.putNextEntry(new ZipEntry(entry.getPath()));
								patchZipOut.putNextEntry(new ZipEntry(entry.getPath()));
							} else {
								// Unchanged nodes go only to the full archive; the patch holds
								// only changed or new content.
								inputStream = zipEntryNode.openRawStream();
								zipOut.putNextEntry(new ZipEntry(zipEntryNode.getZipEntry()), false);
								copyToPatch = false;
							}
						} else if (entry instanceof DeflatedMemoryEntry) {
							DeflatedMemoryEntry deflatedEntry = (DeflatedMemoryEntry) entry;
							inputStream = deflatedEntry.openContentStream();
							zipOut.putNextEntry(new ZipEntry(deflatedEntry.getZipEntry()), false);
							patchZipOut.putNextEntry(new ZipEntry(deflatedEntry.getZipEntry()), false);
						} else {
							inputStream = entry.getInputStream();
							zipOut.putNextEntry(new ZipEntry(entry.getPath()));
							patchZipOut.putNextEntry(new ZipEntry(entry.getPath()));
						}
						try {
							byte[] readBuffer = new byte[1024 * 10];
							int count = inputStream.read(readBuffer);
							while (count > 0) {
								zipOut.write(readBuffer, 0, count);
								if (copyToPatch) {
									patchZipOut.write(readBuffer, 0, count);
								}
								count = inputStream.read(readBuffer);
							}
							//Must close the current ZipEntry before starting a new one.
							zipOut.closeEntry();
							if (copyToPatch) {
								patchZipOut.closeEntry();
							}
						} catch (Exception e) {
							hasError = true;
							ErrorLog.error(e);
						}
					} finally {
						if (inputStream != null) {
							inputStream.close();
						}
					}
				}
			}
		} catch (Exception e) {
			hasError = true;
			ErrorLog.error(e);
			throw new PatchException(describeWriteError(outFile), e);
		} finally {
			if (zipOut != null) {
				try {
					zipOut.close();
				} catch (Exception e) {
					hasError = true;
					ErrorLog.error(e);
				}
			}
			if (this.zipFile != null) {
				try {
					this.zipFile.close();
					this.backingFile = null;
				} catch (IOException e) {
					ErrorLog.error(e);
				}
			}
			//Overwrite the old file with the new file, only after a complete output.
			if (hasError) {
				// The old file stays as it was; a partial output under the temporary name is dropped.
				if (!targetFile.equals(outFile)) {
					targetFile.delete();
				}
			} else if (!targetFile.equals(outFile)) {
				hasError = !outFile.delete() | !targetFile.renameTo(outFile);
			} else {
				this.file = outFile;
			}
			this.loaded = false;

			//Add the checksum of the written file and the list of deleted entries to the patch file.
			byte[] md5Checksum = ZipContentConcatenator.concatenateEntries(outFile);
			// The checksum is taken from the file after the rename. The deleted list is written
			// even when there is no checksum, one name per line, in the platform default charset.
			try {
				if (md5Checksum != null) {
					ZipEntry checksumEntry = new ZipEntry("patch_info_000/checksum.md5");
					patchZipOut.putNextEntry(checksumEntry);
					patchZipOut.write(md5Checksum);
					patchZipOut.closeEntry();
				}
				ZipEntry deletedEntry = new ZipEntry("patch_info_000/deleted");
				patchZipOut.putNextEntry(deletedEntry);
				StringBuffer buffer = new StringBuffer();
				Iterator iterator = deletedEntrySet.iterator();
				while (iterator.hasNext()) {
					String path = (String) iterator.next();
					buffer.append(path).append("\n");
				}
				patchZipOut.write(buffer.toString().getBytes());
				patchZipOut.closeEntry();
			} catch (Exception e2) {
				ErrorLog.warn(e2);
			}
			if (patchZipOut != null) {
				try {
					patchZipOut.close();
				} catch (Exception e) {
					ErrorLog.error(e);
				}
			}
			if (hasError) {
				throw new PatchException(describeWriteError(outFile));
			}
		}
	}

	/**
	 * Returns true if the manager is saving to file.
	 * @return true if the manager is saving to file
	 */
	public boolean isSaving() {
		return this.saving;
	}

	/**
	 * Used when saving to file. Every delayed entry is added here
	 * so that FileManager can check for entry integrity when the
	 * file is opened again.
	 *
	 * @param entry the entry to add
	 */
	public void addPending(ManagedFile entry) {
		// Copy-on-write growth by one slot, e.g. 2 pending entries become a new array of 3.
		// Readers holding the old array never see it change.
		ManagedFile [] pendingEntries = this.pendingEntries;
		ManagedFile [] newPendingEntries = null;
		if (pendingEntries == null) {
			newPendingEntries = new ManagedFile[1];
		} else {
			newPendingEntries = new ManagedFile[pendingEntries.length + 1];
			System.arraycopy(pendingEntries, 0, newPendingEntries, 0, pendingEntries.length);
		}
		newPendingEntries[newPendingEntries.length - 1] = entry;
		this.pendingEntries = newPendingEntries;
	}

	public static long getFreeMemory() {
		// Free heap is the free part of the current heap plus the room it may still grow: with max
		// 512 MB, total 256 MB and free 64 MB, the result is 320 MB.
		return Runtime.getRuntime().freeMemory() + (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory());
	}

}
