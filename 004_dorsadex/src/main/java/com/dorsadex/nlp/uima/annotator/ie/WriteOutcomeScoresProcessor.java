/*
 * Writes one CSV file per document, with a row of label scores for each ModelResult in it;
 * ModelResultUtils turns each result into a label-to-score map. When the document has no model
 * results, nothing is written and the folder is not created.
 */
package com.dorsadex.nlp.uima.annotator.ie;

import com.dorsadex.document.result.ModelResult;
import com.dorsadex.nlp.uima.util.ModelResultUtils;
import com.dorsadex.vds.nlp.processor.AutoMLProcessor;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.model.Document;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.io.FilenameUtils;

/**
 * Writes outcome scores for each model result found in the document
 */
public class WriteOutcomeScoresProcessor implements AutoMLProcessor {
	private String outcomesFolder;

	public WriteOutcomeScoresProcessor(String outcomesFolder) {
		this.outcomesFolder = outcomesFolder;
	}

	@Override
	public void process(Document document) {
		Collection<ModelResult> modelResults = document.findAll(ModelResult.class);
		List<Map<String, Double>> scoreMaps = modelResults.stream().map(ModelResultUtils::getScoreMap).collect(Collectors.toList());

		if (!scoreMaps.isEmpty()) {
			Path outcomesFolderPath = ensureOutputFolder();
			String documentFileName = FilenameUtils.getName(document.getId());
			// The header comes from the first map's keys, and each row comes from a map's values
			// in that map's own order, so columns line up only when every map lists the same
			// labels in the same order. For example, {pos=0.8, neg=0.2} and {pos=0.3, neg=0.7}
			// give the header pos,neg and the rows 0.8,0.2 and 0.3,0.7.
			Set<String> labels = scoreMaps.get(0).keySet();

			// An existing file for the same document name is truncated and replaced.
			try (
					CSVPrinter csvPrinter = new CSVPrinter(Files.newBufferedWriter(outcomesFolderPath.resolve(documentFileName + ".csv"), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING),
							CSVFormat.RFC4180.withHeader(labels.toArray(new String[labels.size()])))
			) {
				for (Map<String, Double> scores : scoreMaps) {
					csvPrinter.printRecord(scores.values());
				}
			} catch (IOException e) {
				// I/O failures are rethrown unchecked as SdkException, so they reach the caller of
				// process.
				throw new SdkException(e);
			}
		}
	}

	private Path ensureOutputFolder() {
		Path outcomesFolderPath = Paths.get(outcomesFolder);
		try {
			Files.createDirectories(outcomesFolderPath);
		} catch (IOException e) {
			throw new SdkException(e);
		}
		return outcomesFolderPath;
	}
}
