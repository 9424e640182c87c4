package com.garbedex.joikushare.database2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip archive into a directory.
 */
public class ZipExtractor
{
	File archiveFile = null;
	String destinationDir = null;

	public ZipExtractor(File af, String destDir) {
		archiveFile = af;
		destinationDir = destDir;
	}

	/**
	 * mkdirs returns false if the directory already exists, so only a directory that still does
	 * not exist afterwards throws here.
	 */
	private void createDirectory(File file) {
		if (!file.mkdirs() && !file.isDirectory()) {            
			throw new RuntimeException("Can not create dir " + file);
		}
	}

	private void extractEntry(ZipFile zf, ZipEntry ze, String destDir) throws IOException {
		// Skip entries that would end up outside the destination directory
		String destPath = new File(destDir).getCanonicalPath() + File.separator;
		if (!new File(destDir, ze.getName()).getCanonicalPath().startsWith(destPath)) {
			return;
		}

		if (ze.isDirectory()) {            
			this.createDirectory(new File(destDir, ze.getName()));
		} else {
			File file = new File(destDir, ze.getName());
			// Parent folders are created for files whose directory entry came later or is absent
			// from the archive.
			if (!file.getParentFile().exists()) {
				this.createDirectory(file.getParentFile());
			}

			BufferedInputStream in = new BufferedInputStream(zf.getInputStream(ze));
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));

			try {
				org.apache.commons.io.IOUtils.copy(in, out);
			} finally {
				out.close();
				in.close();
			}
		}        
	}

	/**
	 * Uses its arguments, not the fields set by the constructor. Any failure ends extraction and
	 * is thrown, leaving already written entries in place; the archive is closed either way.
	 */
	public void extract(File archive, String destDir) throws IOException {
		Enumeration<? extends ZipEntry> entries;
		ZipFile zipFile = null;

		try {            
			zipFile = new ZipFile(archive);
			entries = zipFile.entries();

			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				extractEntry(zipFile, entry, destDir);
			}
		} finally {
			if (zipFile != null) zipFile.close();
		}
	}
}
