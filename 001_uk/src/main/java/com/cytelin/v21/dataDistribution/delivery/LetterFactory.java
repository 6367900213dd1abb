/*
 * Builds letters of three kinds: plain files, gzip files and serializable objects. The two
 * file-backed kinds get their streams and existence checks from the FileCache singleton. The copy
 * helpers move bytes between streams, files and writable letters, and each closes only the streams
 * it opened. File letters compare equal by id alone, and when no id is given the id is the file's
 * absolute path.
 */
package com.cytelin.v21.dataDistribution.delivery;

import com.cytelin.v21.dataDistribution.delivery.impl.SerializableInputStream;
import com.cytelin.v21.dataDistribution.delivery.impl.data.FileCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Serializable;

/** Creates letters backed by files, gzip files or serializable objects,
 * and copies letter content to and from streams and files.
 */

public class   LetterFactory {
	
	private static FileCache fileCache = null;
		
	public static IWritableLetter getFileLetter(File file) {
		// Defaults the id to the absolute path, so two letters for the same path are equal.
		return getFileLetter(file, file.getAbsolutePath());
	}
	
	public static IWritableLetter getFileLetter(File file, String id) {
		LetterFile letter = new LetterFile();
		letter.id = id;
		letter.file = file;
		return letter;
	}
	
	public static IGzipLetter getGzipFileLetter(File file) {
		return getGzipFileLetter(file, file.getAbsolutePath());
	}
	
	public static IGzipLetter getGzipFileLetter(File file, String id) {
		GzipLetterFile letter = new GzipLetterFile();
		letter.id = id;
		letter.file = file;
		return letter;
	}

	public static ILetter getLetter(String id, Serializable object) {
		return new SerializableLetter(id, object);
	}
	
	/**
	 * Closes the letter's output but leaves the input open; the caller owns the input.
	 */
	public static void copyInputStream(IWritableLetter letter, InputStream input) throws IOException {
		OutputStream output = letter.getOutputStream();
		try {
			copyStreams(input, output);
		} finally {
			output.close();
		}
	}
	
	public static void copyByteArray(IWritableLetter letter, byte[] data) throws IOException {
		OutputStream output = letter.getOutputStream();
		try {
			output.write(data);
		} finally {
			output.close();
		}
	}

	/**
	 * Both streams are closed in reverse order of opening, even when the copy fails partway.
	 */
	public static void copyToFile(ILetter letter, File file) throws IOException {
        InputStream input = letter.getInputStream();
        try {
        	OutputStream output = getFileCache().newOutputStream(file, 10000, false, false);
	        try {
    			copyStreams(input, output);
    		} finally {
    			output.close();
    		}
        } finally {
        	input.close();
        }
	}
	
	/**
	 * Copies until read returns -1, at most 10000 bytes per read; for example, 25000 bytes take at
	 * least three writes. Neither stream is flushed or closed here.
	 */
	public static void copyStreams(InputStream input, OutputStream output) throws IOException {

		byte[] buffer = new byte[10000];
		
		int len = input.read(buffer, 0, buffer.length);
		while (len != -1) {
			output.write(buffer, 0, len);
			len = input.read(buffer, 0, buffer.length);
		}
	}
	
	public static Object deserializeLetter(ILetter letter) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = 
			new ObjectInputStream(letter.getInputStream());
		try {
			// Closing the object stream also closes the letter's input stream.
			return ois.readObject();
		} finally {
			ois.close();
		}
	}
	
	private static FileCache getFileCache() throws IOException {
		return FileCache.getInstance();
	}
	
	
	private static class LetterFile implements IWritableLetter {
		private static final long serialVersionUID = 1L;

		private String id;
		private File file;
		
		public String getId() {
			return id;
		}

		public InputStream getInputStream() throws IOException {
			// A missing file fails as InvalidLetterException, so callers can catch it as an
			// ordinary IOException.
			if (!getFileCache().exists(file)) {
				throw new InvalidLetterException("File not found: " + file);
			}
			return getFileCache().newInputStream(file, false);
		}

		public long getSize() {
			// File.length returns 0 for a missing file instead of throwing.
			return file.length();
		}

		public OutputStream getOutputStream() throws IOException {
			return getFileCache().newOutputStream(file,false);
		}
		
		/**
		 * Writes go straight to the FileCache stream, so there is nothing to flush here.
		 */
		public void flip() {
			
		}
		
		public boolean equals(Object o) {
			if (o != null && o instanceof LetterFile) {
				// Only the id is compared, so two letters on different files but with the same id
				// are equal.
				return ((LetterFile)o).id.equals(this.id);
			} else {
				return false;
			}
		}
		
		public int hashCode() {
			return id.hashCode();
		}
		
	}
	
	private static class GzipLetterFile implements IGzipLetter {
		private static final long serialVersionUID = 1L;

		private String id;
		private File file;
		
		public String getId() {
			return id;
		}

		public InputStream getInputStream() throws IOException {
			if (!getFileCache().exists(file)) {
				throw new InvalidLetterException("File not found: " + file);
			}
			// Differs from getGzipInputStream only in the flag passed to newInputStream.
			return getFileCache().newInputStream(file, true);
		}

		public long getSize() {
			// -1 is the unknown-size value that ILetter allows.
			return -1;
		}

		public InputStream getGzipInputStream() throws IOException {
			return getFileCache().newInputStream(file, false);
		}
		
		public boolean equals(Object o) {
			if (o != null && o instanceof GzipLetterFile) {
				return ((GzipLetterFile)o).id.equals(this.id);
			} else {
				return false;
			}
		}
		
		public int hashCode() {
			return id.hashCode();
		}
		
	}

	private static class SerializableLetter implements ILetter {
		private static final long serialVersionUID = 1L;

		private String id;
		private Serializable object;

		private SerializableLetter(String id, Serializable object) {
			this.id = id;
			this.object = object;
		}
		
		public String getId() {
			return id;
		}

		public InputStream getInputStream() throws IOException {
			// Builds a new stream on each call from the held object.
			return new SerializableInputStream(object);
		}

		public long getSize() {
			// The serialized length is not known ahead of time.
			return -1;
		}
		
	}
	
}
