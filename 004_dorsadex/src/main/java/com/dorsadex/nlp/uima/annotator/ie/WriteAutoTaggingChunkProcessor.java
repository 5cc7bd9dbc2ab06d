/*
 * Saves the begin and end offsets of every AutoTaggedChunk in a document as a JSON array, writing
 * one file per document into the configured folder. A document without such chunks produces no
 * file.
 */
package com.dorsadex.nlp.uima.annotator.ie;

import com.dorsadex.nlp.automl.chunking.AutoTaggedChunk;
import com.dorsadex.nlp.uima.util.GsonUtils;
import com.dorsadex.vds.nlp.processor.AutoMLProcessor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.nlp.component.util.Position;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WriteAutoTaggingChunkProcessor implements AutoMLProcessor {
	private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	private static final String JSON_FILE_EXTENSION = ".json";

	private String outputFolder;

	public WriteAutoTaggingChunkProcessor(String outputFolder) {
		this.outputFolder = outputFolder;
	}

	@Override
	public void process(Document document) {
		Collection<Position> positions = document.findAll(AutoTaggedChunk.class).stream()
				.map(chunk -> new Position(chunk.getBegin(), chunk.getEnd()))
				.collect(Collectors.toSet());
		if (CollectionUtils.isNotEmpty(positions)) {
			String json = GsonUtils.GSON.toJson(positions);
			// Only the last path segment of the document id is kept and .json is appended, so an
			// id like in/docs/a.txt gives a.txt.json in the output folder. Two ids with the same
			// final name map to the same file.
			Path resultPath = Paths.get(outputFolder).resolve(FilenameUtils.getName(document.getId()) + JSON_FILE_EXTENSION);
			File file = resultPath.toFile();
			try {
				FileUtils.write(file, json, StandardCharsets.UTF_8);
			} catch (IOException e) {
				// A write failure is only logged and its exception dropped, so process returns
				// normally and the caller does not see the failure.
				logger.warn("Auto-tagging result cannot be stored to file={}", file);
			}
		}
	}
}
