/*
 * Stand-in for the Windows volumes (NTFS, ReFS, FAT32) that these machines lack. Installed as the
 * JVM's default file system provider (-Djava.nio.file.spi.DefaultFileSystemProvider), it passes
 * every call to the platform's provider, but a file store reports the type and read-only state
 * that a local description of volumes gives for its folder: the file named by the setting
 * arcflash.volumes, one "folder=TYPE" or "folder=TYPE,readonly" a line, the longest folder that
 * holds a path naming its volume. Paths that no line covers keep what the platform reports.
 */
package volumes;

import java.io.IOException;
import java.net.URI;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.AccessMode;
import java.nio.file.CopyOption;
import java.nio.file.DirectoryStream;
import java.nio.file.FileStore;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.ProviderMismatchException;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.FileAttributeView;
import java.nio.file.attribute.FileStoreAttributeView;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.nio.file.spi.FileSystemProvider;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.nio.channels.AsynchronousFileChannel;

public class VolumeFileSystemProvider extends FileSystemProvider {
	private final FileSystemProvider platform;
	private final VolumeFileSystem fileSystem;

	public VolumeFileSystemProvider(FileSystemProvider platform) {
		this.platform = platform;
		this.fileSystem = new VolumeFileSystem(platform.getFileSystem(URI.create("file:///")));
	}

	/** The described type of the volume holding path, and whether it is read-only; null if none. */
	private String[] describe(Path path) {
		String file = System.getProperty("arcflash.volumes");
		if (file == null)
			return null;
		String[] found = null;
		int longest = -1;
		try {
			Path abs = path.toAbsolutePath().normalize();
			for (String line : Files.readAllLines(fileSystem.getPath(file))) {
				int eq = line.lastIndexOf('=');
				if (eq < 0 || line.trim().startsWith("#"))
					continue;
				Path folder = fileSystem.getPath(line.substring(0, eq).trim()).toAbsolutePath().normalize();
				if (abs.startsWith(folder) && folder.getNameCount() > longest) {
					longest = folder.getNameCount();
					found = line.substring(eq + 1).trim().split(",");
				}
			}
		} catch (IOException e) {
			return null;
		}
		return found;
	}

	static Path unwrap(Path path) {
		if (path == null)
			return null;
		if (!(path instanceof VolumePath))
			throw new ProviderMismatchException();
		return ((VolumePath) path).delegate;
	}

	Path wrap(Path path) {
		return path == null ? null : new VolumePath(fileSystem, path);
	}

	@Override
	public String getScheme() {
		return platform.getScheme();
	}

	@Override
	public FileSystem newFileSystem(URI uri, Map<String, ?> env) throws IOException {
		throw new FileSystemAlreadyExistsException();
	}

	@Override
	public FileSystem getFileSystem(URI uri) {
		return fileSystem;
	}

	@Override
	public Path getPath(URI uri) {
		return wrap(platform.getPath(uri));
	}

	@Override
	public SeekableByteChannel newByteChannel(Path path, Set<? extends OpenOption> options, FileAttribute<?>... attrs)
			throws IOException {
		return platform.newByteChannel(unwrap(path), options, attrs);
	}

	@Override
	public FileChannel newFileChannel(Path path, Set<? extends OpenOption> options, FileAttribute<?>... attrs)
			throws IOException {
		return platform.newFileChannel(unwrap(path), options, attrs);
	}

	@Override
	public AsynchronousFileChannel newAsynchronousFileChannel(Path path, Set<? extends OpenOption> options,
			ExecutorService executor, FileAttribute<?>... attrs) throws IOException {
		return platform.newAsynchronousFileChannel(unwrap(path), options, executor, attrs);
	}

	@Override
	public DirectoryStream<Path> newDirectoryStream(Path dir, DirectoryStream.Filter<? super Path> filter)
			throws IOException {
		DirectoryStream<Path> stream = platform.newDirectoryStream(unwrap(dir), p -> filter.accept(wrap(p)));
		return new DirectoryStream<Path>() {
			@Override
			public Iterator<Path> iterator() {
				Iterator<Path> it = stream.iterator();
				return new Iterator<Path>() {
					@Override
					public boolean hasNext() {
						return it.hasNext();
					}

					@Override
					public Path next() {
						return wrap(it.next());
					}
				};
			}

			@Override
			public void close() throws IOException {
				stream.close();
			}
		};
	}

	@Override
	public void createDirectory(Path dir, FileAttribute<?>... attrs) throws IOException {
		platform.createDirectory(unwrap(dir), attrs);
	}

	@Override
	public void createSymbolicLink(Path link, Path target, FileAttribute<?>... attrs) throws IOException {
		platform.createSymbolicLink(unwrap(link), unwrap(target), attrs);
	}

	@Override
	public void createLink(Path link, Path existing) throws IOException {
		platform.createLink(unwrap(link), unwrap(existing));
	}

	@Override
	public Path readSymbolicLink(Path link) throws IOException {
		return wrap(platform.readSymbolicLink(unwrap(link)));
	}

	@Override
	public void delete(Path path) throws IOException {
		platform.delete(unwrap(path));
	}

	@Override
	public void copy(Path source, Path target, CopyOption... options) throws IOException {
		platform.copy(unwrap(source), unwrap(target), options);
	}

	@Override
	public void move(Path source, Path target, CopyOption... options) throws IOException {
		platform.move(unwrap(source), unwrap(target), options);
	}

	@Override
	public boolean isSameFile(Path path, Path path2) throws IOException {
		return platform.isSameFile(unwrap(path), unwrap(path2));
	}

	@Override
	public boolean isHidden(Path path) throws IOException {
		return platform.isHidden(unwrap(path));
	}

	@Override
	public FileStore getFileStore(Path path) throws IOException {
		FileStore store = platform.getFileStore(unwrap(path));
		String[] volume = describe(path);
		// Only the type and the read-only flag are replaced. The name, space figures and
		// attributes still come from the platform's store, whereas a real Windows file store is
		// named by its volume label.
		return volume == null ? store : new VolumeFileStore(store, volume[0], volume.length > 1 && "readonly".equals(volume[1]));
	}

	@Override
	public void checkAccess(Path path, AccessMode... modes) throws IOException {
		platform.checkAccess(unwrap(path), modes);
	}

	@Override
	public <V extends FileAttributeView> V getFileAttributeView(Path path, Class<V> type, LinkOption... options) {
		return platform.getFileAttributeView(unwrap(path), type, options);
	}

	@Override
	public <A extends BasicFileAttributes> A readAttributes(Path path, Class<A> type, LinkOption... options)
			throws IOException {
		return platform.readAttributes(unwrap(path), type, options);
	}

	@Override
	public Map<String, Object> readAttributes(Path path, String attributes, LinkOption... options) throws IOException {
		return platform.readAttributes(unwrap(path), attributes, options);
	}

	@Override
	public void setAttribute(Path path, String attribute, Object value, LinkOption... options) throws IOException {
		platform.setAttribute(unwrap(path), attribute, value, options);
	}

	private class VolumeFileSystem extends FileSystem {
		private final FileSystem delegate;

		VolumeFileSystem(FileSystem delegate) {
			this.delegate = delegate;
		}

		@Override
		public FileSystemProvider provider() {
			return VolumeFileSystemProvider.this;
		}

		@Override
		public void close() throws IOException {
			delegate.close();
		}

		@Override
		public boolean isOpen() {
			return delegate.isOpen();
		}

		@Override
		public boolean isReadOnly() {
			return delegate.isReadOnly();
		}

		@Override
		public String getSeparator() {
			return delegate.getSeparator();
		}

		@Override
		public Iterable<Path> getRootDirectories() {
			List<Path> roots = new ArrayList<Path>();
			delegate.getRootDirectories().forEach(p -> roots.add(wrap(p)));
			return roots;
		}

		@Override
		public Iterable<FileStore> getFileStores() {
			List<FileStore> stores = new ArrayList<FileStore>();
			for (Path root : getRootDirectories())
				try {
					stores.add(getFileStore(root));
				} catch (IOException e) {
				}
			return stores;
		}

		@Override
		public Set<String> supportedFileAttributeViews() {
			return delegate.supportedFileAttributeViews();
		}

		@Override
		public Path getPath(String first, String... more) {
			return wrap(delegate.getPath(first, more));
		}

		@Override
		public PathMatcher getPathMatcher(String syntaxAndPattern) {
			PathMatcher matcher = delegate.getPathMatcher(syntaxAndPattern);
			return path -> matcher.matches(unwrap(path));
		}

		@Override
		public UserPrincipalLookupService getUserPrincipalLookupService() {
			return delegate.getUserPrincipalLookupService();
		}

		@Override
		public WatchService newWatchService() throws IOException {
			return delegate.newWatchService();
		}
	}

	private static class VolumePath implements Path {
		private final VolumeFileSystem fileSystem;
		private final Path delegate;

		VolumePath(VolumeFileSystem fileSystem, Path delegate) {
			this.fileSystem = fileSystem;
			this.delegate = delegate;
		}

		private Path wrap(Path path) {
			return path == null ? null : new VolumePath(fileSystem, path);
		}

		@Override
		public FileSystem getFileSystem() {
			return fileSystem;
		}

		@Override
		public boolean isAbsolute() {
			return delegate.isAbsolute();
		}

		@Override
		public Path getRoot() {
			return wrap(delegate.getRoot());
		}

		@Override
		public Path getFileName() {
			return wrap(delegate.getFileName());
		}

		@Override
		public Path getParent() {
			return wrap(delegate.getParent());
		}

		@Override
		public int getNameCount() {
			return delegate.getNameCount();
		}

		@Override
		public Path getName(int index) {
			return wrap(delegate.getName(index));
		}

		@Override
		public Path subpath(int beginIndex, int endIndex) {
			return wrap(delegate.subpath(beginIndex, endIndex));
		}

		@Override
		public boolean startsWith(Path other) {
			return other instanceof VolumePath && delegate.startsWith(unwrap(other));
		}

		@Override
		public boolean endsWith(Path other) {
			return other instanceof VolumePath && delegate.endsWith(unwrap(other));
		}

		@Override
		public Path normalize() {
			return wrap(delegate.normalize());
		}

		@Override
		public Path resolve(Path other) {
			return wrap(delegate.resolve(unwrap(other)));
		}

		@Override
		public Path relativize(Path other) {
			return wrap(delegate.relativize(unwrap(other)));
		}

		@Override
		public URI toUri() {
			return delegate.toUri();
		}

		@Override
		public Path toAbsolutePath() {
			return wrap(delegate.toAbsolutePath());
		}

		@Override
		public Path toRealPath(LinkOption... options) throws IOException {
			return wrap(delegate.toRealPath(options));
		}

		@Override
		public WatchKey register(WatchService watcher, WatchEvent.Kind<?>[] events, WatchEvent.Modifier... modifiers)
				throws IOException {
			return delegate.register(watcher, events, modifiers);
		}

		@Override
		public int compareTo(Path other) {
			return delegate.compareTo(unwrap(other));
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof VolumePath && delegate.equals(((VolumePath) other).delegate);
		}

		@Override
		public int hashCode() {
			return delegate.hashCode();
		}

		@Override
		public String toString() {
			return delegate.toString();
		}
	}

	private static class VolumeFileStore extends FileStore {
		private final FileStore delegate;
		private final String type;
		private final boolean readOnly;

		VolumeFileStore(FileStore delegate, String type, boolean readOnly) {
			this.delegate = delegate;
			this.type = type;
			this.readOnly = readOnly;
		}

		@Override
		public String name() {
			return delegate.name();
		}

		@Override
		public String type() {
			return type;
		}

		@Override
		public boolean isReadOnly() {
			// A volume described as readonly only reports itself read-only here. Writes to its
			// paths still reach the platform provider and succeed, while a real read-only Windows
			// volume refuses them.
			return readOnly;
		}

		@Override
		public long getTotalSpace() throws IOException {
			return delegate.getTotalSpace();
		}

		@Override
		public long getUsableSpace() throws IOException {
			return delegate.getUsableSpace();
		}

		@Override
		public long getUnallocatedSpace() throws IOException {
			return delegate.getUnallocatedSpace();
		}

		@Override
		public boolean supportsFileAttributeView(Class<? extends FileAttributeView> type) {
			return delegate.supportsFileAttributeView(type);
		}

		@Override
		public boolean supportsFileAttributeView(String name) {
			return delegate.supportsFileAttributeView(name);
		}

		@Override
		public <V extends FileStoreAttributeView> V getFileStoreAttributeView(Class<V> type) {
			return delegate.getFileStoreAttributeView(type);
		}

		@Override
		public Object getAttribute(String attribute) throws IOException {
			return delegate.getAttribute(attribute);
		}

		@Override
		public String toString() {
			return delegate.toString();
		}
	}
}
