/*
 * Declares one abstract method that subclasses implement to turn an album name into a storage
 * directory.
 */
package com.example.fablif_app_12oct.Common;

import java.io.File;

public abstract class AlbumStorageDirFactory {
	public abstract File getAlbumStorageDir(String albumName);
}
