package com.cytelin.v21.dataDistribution.delivery.impl;

import com.cytelin.v21.dataDistribution.delivery.ILetter;
import com.cytelin.v21.dataDistribution.delivery.IWritableLetter;

import java.io.IOException;

/**
 * Interface that maps a letter name to an actual letter, this is a cache that will automatically delete letters that have not been used for a long time.
 * 
 */
public interface ILetterIndex {
	/**
	 * Returns a letter with <code>id</code> or null if there is no such letter.
	 * @param id
	 * @throws IOException
	 */
	public ILetter find(String id) throws IOException;

	/**
	 * Creates a new empty letter with <code>id</code> in the index unless there is a letter already with that id. If there is then there is no guarantee
	 * that <code>null</code> will be returned from this method because it is multithreaded and another thread may have created it first. In this case
	 * <code>find</code> should be called to get the index entry. If there was no letter with <code>id</code> then the created letter will be returned.
	 * @param id
	 * @return Letter with <code>id</code> if it was created, or <code>null</code> otherwise.
	 * @throws IOException
	 */
	public IWritableLetter createLetter(String id) throws IOException;
	
	/**
	 * Adds letter under its own id. If the id is already indexed, the entry is only touched and
	 * its stored letter is kept. Returns the argument in both cases. This does not write any
	 * letter content.
	 */
	public ILetter persistLetter(ILetter letter) throws IOException;

	/**
	 * Deletes the letter from the index and also removes the underlying file.
	 * @param id
	 * @throws IOException
	 */
	public void delete(String id) throws IOException;
}
