/*
 * Merges one or more tab-separated count files into a single token multiset and a total document
 * count. The static load method reads each file's header for a document count, then adds every
 * later line's token with its count. The private constructor only stores the merged result, which
 * the getters expose.
 */
package com.dorsadex.nlp.uima.pipeline.dividends.classifier;

import com.google.common.base.Splitter;
import com.google.common.collect.LinkedHashMultiset;
import com.google.common.collect.Multiset;
import com.google.common.io.Files;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Set;

public class TokenTfidfCsvExtractor {

	private int documentCount;
	private Multiset<String> data;
	
	private TokenTfidfCsvExtractor(Multiset<String> data, int documentCount) {
		this.documentCount = documentCount;
		this.data = data;
	}
	
	public int getDocumentCount() {
		return documentCount;
	}

	public Multiset<String> getData() {
		return data;
	}
	
	public Set<String> getElements() {
		return data.elementSet();
	}

	/**
	 * Counts add up across files. A token listed with 3 in one file and 4 in another ends with 7
	 * occurrences, and headers of 10 and 5 give a document count of 15. The linked multiset keeps
	 * tokens in first-seen order.
	 */
	public static TokenTfidfCsvExtractor load(File... allTexts) throws IOException {
		Multiset<String> data = LinkedHashMultiset.create();
		int documentCount = 0;
		for (File file : allTexts) {
			try (BufferedReader reader = Files.newReader(file, StandardCharsets.UTF_8)) {
				// header line: second tab-separated column holds the document count
				String header = reader.readLine();
				Iterator<String> headerTokens = Splitter.on("\t").split(header).iterator();
				if (headerTokens.hasNext()) {
					headerTokens.next();
				}
				// A header with no tab adds nothing to the count, and a non-numeric second column
				// makes parseInt throw NumberFormatException.
				if (headerTokens.hasNext()) {
					documentCount += Integer.parseInt(headerTokens.next());
				}
				String line;
				while ((line = reader.readLine()) != null) {
					Iterator<String> lineTokens = Splitter.on("\t").split(line).iterator();
					String token = null;
					int count = 0;
					if (lineTokens.hasNext()) {
						token = lineTokens.next();
					}
					// A line without a tab keeps count 0, and adding a token 0 times leaves the
					// multiset unchanged, so such a line contributes no element.
					if (lineTokens.hasNext()) {
						count = Integer.parseInt(lineTokens.next()); 
					}
					data.add(token, count);
				}
			}
		}
		
		return new TokenTfidfCsvExtractor(data, documentCount);
	}
	
}
