/*
 * Presents the files of a directory as one continuous sequence of instances. Each call to iterator
 * opens a fresh directory stream through MultiFileInstanceIterator. That iterator loads files one
 * at a time with InstanceStream.loadFromURI and moves past files that yield nothing. It closes the
 * directory stream once hasNext finds nothing left.
 */
package com.dorsadex.nlp.uima.pipeline.parallel;

import com.dorsadex.mlbridge.instance.Instance;
import com.dorsadex.nlp.uima.pipeline.transform.InstanceStream;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiFileInstanceStream<OUTCOME_T> implements Iterable<Instance<OUTCOME_T>> {

	private static final Logger logger = LoggerFactory.getLogger(MultiFileInstanceStream.class);

	private File instancesDir;
	
	public static <OUTCOME_T> Iterable<Instance<OUTCOME_T>> loadFromDirectory(File instancesDir) {
		return new MultiFileInstanceStream<>(instancesDir);
	}
	
	private MultiFileInstanceStream(File instancesDir) {
		this.instancesDir = instancesDir;
	}

	@Override
	public Iterator<Instance<OUTCOME_T>> iterator() {
		// The IOException is wrapped in SdkException because Iterable.iterator cannot declare
		// checked exceptions.
		try {
			return new MultiFileInstanceIterator<>(instancesDir);
		} catch (IOException e) {
			throw new SdkException(e);
		}
	}
	
	public static class MultiFileInstanceIterator<OUTCOME_T> implements Iterator<Instance<OUTCOME_T>> {
		
		 private DirectoryStream<Path> fileStream;
		 private Iterator<Path> fileIterator;
		 /**
		  * Kept so that it is empty only when no file remains, which lets hasNext and next rely on
		  * it.
		  */
		 private Iterator<Instance<OUTCOME_T>> currentFile;
		
		public MultiFileInstanceIterator(File directory) throws IOException {
			fileStream = Files.newDirectoryStream(directory.toPath());
			fileIterator = fileStream.iterator();
			if (fileIterator.hasNext()) {
				loadNextFile();
			} else {
				currentFile = Collections.emptyIterator();
			}
		}
		
		
		
		@Override
		public boolean hasNext() {
			// The directory stream is released here only if the caller keeps iterating until
			// hasNext returns false.
			boolean hasNext = currentFile.hasNext() || fileIterator.hasNext();
			if (!hasNext) {
				closeStream();
			}
			return hasNext;
		}

		@Override
		public Instance<OUTCOME_T> next() {
			Instance<OUTCOME_T> result = currentFile.next();
			// The next file is loaded as soon as the current one is drained. For example, with
			// files A (2 instances), B (empty) and C (1), the step after A's second instance skips
			// B and lands on C.
			if (!currentFile.hasNext() && fileIterator.hasNext()) {
				loadNextFile();
			}
			return result;
		}
		
		private void loadNextFile() {
			// At least one file is read, and the loop stops at the first file with instances or at
			// the last file.
			do {
				URI uri = fileIterator.next().toUri();
				currentFile = InstanceStream.<OUTCOME_T> loadFromURI(uri).iterator();
			} while (!currentFile.hasNext() && fileIterator.hasNext());
		}
		
		private void closeStream() {
			try {
				fileStream.close();
			} catch (IOException e) {
				// A close failure is only logged, so iteration still ends normally.
				logger.warn("Error closing directory stream", e);
			}
		}
	}
}
