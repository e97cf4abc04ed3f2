/*
 * Adapts a Swing file filter by forwarding acceptance and description to the wrapped filter and
 * printing as that description. Two wrappers are equal when their wrapped filters are equal.
 */
package app.annotation;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class FileFilterWrapper extends FileFilter {
	private final FileFilter delegate;

	public FileFilterWrapper(FileFilter delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean accept(File f) {
		return delegate.accept(f);
	}

	@Override
	public String getDescription() {
		return delegate.getDescription();
	}

	@Override
	public String toString() {
		return getDescription();
	}

	@Override
	public boolean equals(Object o) {
		if (super.equals(o)) {
			return true;
		}
		if (o instanceof FileFilterWrapper) {
			FileFilterWrapper other = (FileFilterWrapper) o;
			if (other.delegate != null) {
				return other.delegate.equals(delegate);
			}
			// Two wrappers whose delegates are both null also count as equal.
			return delegate == null;
		}
		return false;
	}

	public FileFilter getDelegate() {
		return delegate;
	}
}
