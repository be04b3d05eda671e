package com.lantemex.server.util;

import java.io.File;
import java.io.IOException;

public class FileUtils {
	/**
	 * Renames a file; throws when it cannot.
	 */
	public static void renameFile(String oldPath, String newPath) throws IOException {
		if (!new File(oldPath).renameTo(new File(newPath))) {
			throw new IOException("cannot rename " + oldPath + " to " + newPath);
		}
	}
}
