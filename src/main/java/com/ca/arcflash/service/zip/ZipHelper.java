package com.ca.arcflash.service.zip;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the files of one download task as a zip archive to a stream. Files whose names are no
 * valid UTF-8 and files that cannot be read are left out and listed.
 */
public class ZipHelper {
	private static final String CATALOG_ENTRY = "catalog.txt";
	private final String name;
	private final List<String> invalidList = new ArrayList<String>();
	private final List<String> failedList = new ArrayList<String>();

	public ZipHelper(String name) {
		this.name = name;
	}

	public String getTempFilePath(String tempFolder) {
		return Paths.get(tempFolder, name + ".zip").toString();
	}

	public String getCatalogFilePath(String tempFolder) {
		return Paths.get(tempFolder, name + ".catalog").toString();
	}

	public List<String> getInvalidList() {
		return invalidList;
	}

	public List<String> getFailedList() {
		return failedList;
	}

	/**
	 * Returns the number of entries written (a positive value). The catalog lists one line per
	 * file: its size and its name in the archive.
	 */
	public int wrapToOutputStream(OutputStream out, ZipEntryMapper[] mappers, ZipOption option) throws IOException {
		if (!option.isCreateTempFile()) {
			return wrap(out, mappers, option);
		}
		Path temp = Paths.get(option.getTempfilename());
		Files.createDirectories(temp.getParent());
		try {
			int count;
			try (OutputStream os = Files.newOutputStream(temp)) {
				count = wrap(os, mappers, option);
			}
			Files.copy(temp, out);
			return count;
		} finally {
			Files.deleteIfExists(temp);
		}
	}

	private int wrap(OutputStream out, ZipEntryMapper[] mappers, ZipOption option) throws IOException {
		List<String> catalog = new ArrayList<String>();
		ZipOutputStream zip = new ZipOutputStream(out, StandardCharsets.UTF_8);
		int count = 0;
		for (ZipEntryMapper mapper : mappers) {
			Path base = Paths.get(mapper.getRealBasePath());
			String root = mapper.getVirtualBasePath().replace('\\', '/').replace(":", "").replaceAll("^/+|/+$", "");
			for (String file : mapper.getFileList()) {
				Path start = "//".equals(file) ? base : base.resolve(file);
				List<Path> paths;
				try (Stream<Path> walk = Files.walk(start)) {
					paths = walk.sorted().collect(Collectors.toList());
				}
				for (Path path : paths) {
					String entry = root + "/" + base.relativize(path).toString().replace('\\', '/');
					if (path.equals(base))
						entry = root;
					if (!StandardCharsets.UTF_8.newEncoder().canEncode(entry)) {
						invalidList.add(path.toString());
						continue;
					}
					if (Files.isDirectory(path)) {
						zip.putNextEntry(new ZipEntry(entry + "/"));
					} else if (!Files.isReadable(path)) {
						failedList.add(path.toString());
						continue;
					} else {
						zip.putNextEntry(new ZipEntry(entry));
						Files.copy(path, zip);
						catalog.add(Files.size(path) + "\t" + entry);
					}
					zip.closeEntry();
					count++;
				}
			}
		}
		if (option.isNeedcatalog() && catalog.size() >= option.getCatalogThreshold()) {
			zip.putNextEntry(new ZipEntry(CATALOG_ENTRY));
			for (String line : catalog)
				zip.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			count++;
		}
		zip.finish();
		return count;
	}
}
