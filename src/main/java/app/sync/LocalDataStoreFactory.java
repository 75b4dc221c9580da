/*
 * Provides Google client data stores that are kept in memory and persisted as one serialized file
 * per store id inside a fixed directory. The factory resolves the directory to its canonical path
 * once. Each LocalDataStore loads its map from its file when created, or creates the file with an
 * empty map, and rewrites the whole file on every save.
 */
package app.sync;

import com.google.api.client.util.IOUtils;
import com.google.api.client.util.Maps;
import com.google.api.client.util.store.AbstractDataStoreFactory;
import com.google.api.client.util.store.AbstractMemoryDataStore;
import com.google.api.client.util.store.DataStore;
import com.google.api.client.util.store.DataStoreFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public final class LocalDataStoreFactory extends AbstractDataStoreFactory
{
	public final File directory;

	public LocalDataStoreFactory(File dir) throws IOException
	{
		directory = dir.getCanonicalFile();
	}

	@Override
	public <V extends Serializable> DataStore<V> createDataStore(String id) throws IOException
	{
		return new LocalDataStore<V>(this, directory, id);
	}

	public static final class LocalDataStore<V extends Serializable> extends AbstractMemoryDataStore<V>
	{
		public final File file;

        public LocalDataStore(LocalDataStoreFactory dataStore, File dir, String id) throws IOException
		{
			super(dataStore, id);
			file = new File(dir, id);
			// The store refuses to read or write through a symbolic link at its path.
			if (IOUtils.isSymbolicLink(file))
			{
				throw new IOException("unable to use a symbolic link: " + file);
			}
			// createNewFile returns true only when no file existed yet, so a first use writes an
			// empty map to disk at once.
			if (file.createNewFile())
			{
				// newly created
				keyValueMap = Maps.newHashMap();
				save();
			}
			else
			{
				// preexisting
				InputStream fileInputStream = new FileInputStream(file);
				keyValueMap = IOUtils.deserialize(fileInputStream);
			}
		}

		@Override
		public DataStoreFactory getDataStoreFactory()
		{
			return super.getDataStoreFactory();
		}

		@Override
		public void save() throws IOException
		{
			IOUtils.serialize(keyValueMap, new FileOutputStream(file));
		}
	}
}
