/*
 * Extracts every entry of a zip archive into the archive's own folder, refusing any entry whose
 * resolved path leaves that folder.
 */
package com.callerix.cloudclassroom_gaojian.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

	/** 解压到压缩包所在的文件夹 */
	public static void unZip(String zipPath) throws IOException {
		File dir = new File(zipPath).getParentFile();
		// The trailing separator stops a sibling such as dir2 from passing the prefix test for
		// dir.
		String root = dir.getCanonicalPath() + File.separator;
		try (ZipFile zip = new ZipFile(zipPath)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(dir, entry.getName());
				if (!out.getCanonicalPath().startsWith(root)) {
					throw new IOException("bad entry " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent folders are created here too, since a file entry can come before its
				// directory entry, or without one.
				out.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0; ) {
						os.write(buf, 0, n);
					}
				}
			}
		}
	}
}
