/*
 * Runs a combined extractor over the text of every document element of a chosen type and adds each
 * match to the document as a named entity. init must run before process, because it builds the
 * extractor that process calls. Results are cached by element text in a static cache shared by all
 * instances of this annotator, so a repeated text is extracted once while its entry lives.
 */
package com.dorsadex.nlp.uima.pipeline.ssi.annotator;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.dorsadex.nlp.ssi.AccNum;
import com.dorsadex.nlp.ssi.AccountExtractor;
import com.dorsadex.nlp.ssi.BanknameExtractor;
import com.dorsadex.nlp.ssi.CityExtractor;
import com.dorsadex.nlp.ssi.CombinedExtractor;
import com.dorsadex.nlp.ssi.CountryExtractor;
import com.dorsadex.nlp.ssi.CurrencyExtractor;
import com.dorsadex.nlp.ssi.ExclusiveExtractor;
import com.dorsadex.nlp.ssi.Extractor;
import com.dorsadex.nlp.ssi.FuzzyCountryExtractor;
import com.dorsadex.nlp.ssi.IBANExtractor;
import com.dorsadex.nlp.ssi.SwiftCandidateExtractor;
import com.dorsadex.nlp.ssi.SwiftExtractor;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.annotator.Annotator;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class SsiEntitySdkAnnotator<SEARCH_T extends Element> implements Annotator {

	/**
	 * Holds up to 10,000 texts, and each entry is dropped 7 minutes after its last read or write.
	 */
	private static final Cache<Object, List<AccNum>> NEM_CACHE = CacheBuilder.newBuilder().maximumSize(10000).expireAfterAccess(7, TimeUnit.MINUTES).build();	
	
	protected Class<SEARCH_T> searchTClass;
	protected Extractor extractor;

	public SsiEntitySdkAnnotator(Class<SEARCH_T> searchTClass) {
		this.searchTClass = searchTClass;
	}
	
	@OnInit
	public void init() {
		// The extractor is built in the @OnInit hook, not the constructor, so it stays null until
		// that hook runs.
		extractor = new CombinedExtractor(
				new CurrencyExtractor(),
				new ExclusiveExtractor(
						new SwiftExtractor(),
						new SwiftCandidateExtractor()
						),
				new ExclusiveExtractor(
						new CountryExtractor(),
						new FuzzyCountryExtractor()						
						),
				new CityExtractor(),
				new BanknameExtractor(),
				new IBANExtractor(),
				new AccountExtractor()
				);
	}
	
	@Override
	public void process(Document document) {
		Collection<SEARCH_T> elements = document.findAll(searchTClass);
		for (Element element : elements) {
			String text = element.getText();
			List<AccNum> result;
			try {
				// The loader runs only on a cache miss. Checked failures from it arrive wrapped in
				// ExecutionException and are rethrown as SdkException.
				result = NEM_CACHE.get(text, () -> extractor.extract(text));
			} catch (ExecutionException e) {
				throw new SdkException(e);
			}
			for (AccNum nem : result) {
				int score = nem.getConfidence();
				NamedEntity.Descriptor nedesc = NamedEntity.descriptor();
				// Match offsets are relative to the element text, so the element's begin is added.
				// A match at 5–12 in an element starting at 100 becomes 105–112 in the document.
				nedesc.setBegin(nem.getStart() + element.getBegin());
				nedesc.setEnd(nem.getEnd() + element.getBegin());
				// The attribute's tag becomes the entity type, and the match confidence becomes
				// its score.
				nedesc.setType(nem.getAccNumAttr().getTag());
				nedesc.setScore(score);
				
				document.add(nedesc);
			}
		}
	}
	
}
