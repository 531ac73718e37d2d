/*
 * Subclasses implement one method that maps an album name to a directory File.
 */
package org.fe57.atomtag;

import java.io.File;

abstract class AlbumStorageDirFactory {
	public abstract File getAlbumStorageDir(String albumName);
}
