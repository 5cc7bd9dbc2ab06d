/*
 * Scores how alike two strings are with one of many algorithms, picked per call by a
 * SimilarityType. getSimilarityScore turns the type into a StringSimilarity: one of the project's
 * own similarity classes, one of the stringsimilarity field matchers, or a simmetrics StringMetric
 * wrapped by StringMetricSimilarity so it fits the same interface. Set- and vector-based
 * simmetrics metrics get their tokens either from charTokenizer, one token per character, or from
 * a whitespace-and-punctuation pattern for the _Token types. A new scorer is built on every call,
 * nothing is kept between calls, and a NaN score comes back as 0.
 */
package utils;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.dorsadex.vds.nlp.similarity.StringSimilarity;
import com.dorsadex.vds.nlp.similarity.impl.Cosine;
import com.dorsadex.vds.nlp.similarity.impl.DamerauLevenshtein;
import com.dorsadex.vds.nlp.similarity.impl.Jaccard;
import com.dorsadex.vds.nlp.similarity.impl.JaroWinkler;
import com.dorsadex.vds.nlp.similarity.impl.Levenshtein;
import com.dorsadex.vds.nlp.similarity.impl.LongestCommonSubsequence;
import com.dorsadex.vds.nlp.similarity.impl.MetricLcs;
import com.dorsadex.vds.nlp.similarity.impl.NGram;
import com.dorsadex.vds.nlp.similarity.impl.NormalizedLevenshtein;
import com.dorsadex.vds.nlp.similarity.impl.QGram;
import com.dorsadex.vds.nlp.similarity.impl.SorensenDice;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.simmetrics.StringMetric;
import org.simmetrics.builders.StringMetricBuilder;
import org.simmetrics.metrics.BlockDistance;
import org.simmetrics.metrics.CosineSimilarity;
import org.simmetrics.metrics.Dice;
import org.simmetrics.metrics.EuclideanDistance;
import org.simmetrics.metrics.GeneralizedJaccard;
import org.simmetrics.metrics.GeneralizedOverlapCoefficient;
import org.simmetrics.metrics.OverlapCoefficient;
import org.simmetrics.metrics.StringMetrics;
import org.simmetrics.metrics.TanimotoCoefficient;
import org.simmetrics.tokenizers.Tokenizer;
import org.simmetrics.tokenizers.Tokenizers;

import stringsimilarity.AmountOcr;
import stringsimilarity.FuzzyAddress;
import stringsimilarity.InvoiceDateOcr;
import stringsimilarity.InvoiceNumberOcr;
import stringsimilarity.SupplierNameOcr;

public class SimilarityUtilities {

    /**
     * Every constant has a case in getSimilarityScore; the _Token variants run the same simmetrics
     * metric as their plain namesakes, but over word tokens instead of single characters.
     */
    public enum SimilarityType {
	Cosine, Damerau, Jaccard, JaroWinkler, Levenshtein, LongestCommonSubsequence, MetricLCS, NGram, NormalizedLevenshtein, QGram, SorensenDice, FuzzyAddress, FuzzyAmount, FuzzyName, FuzzyDate, FuzzyInvoiceNumber, BlockDistance, CosineSimilarity, CosineSimilarity_Token, Dice, Dice_Token, EuclideanDistance, GeneralizedJaccard, GeneralizedOverlapCoefficient, GeneralizedOverlapCoefficient_Token, Identity, Jaro, LongestCommonSubstring, NeedlemanWunch, OverlapCoefficient, SimonWhite, SmithWaterman, SmithWatermanGotoh, TanimotoCoefficient,
    }

    /**
     * Returns the chosen algorithm's score for the two strings unchanged, except that NaN becomes
     * 0. A null type fails in the switch itself, before the IllegalArgumentException check is
     * reached.
     */
    public static double getSimilarityScore(String string1, String string2, SimilarityType similarityFunction) {
	StringSimilarity stringSimilarity = null;
	switch (similarityFunction) {
	case Cosine:
	    stringSimilarity = new Cosine();
	    break;

	case Damerau:
	    stringSimilarity = new DamerauLevenshtein();
	    break;

	case Jaccard:
	    stringSimilarity = new Jaccard();
	    break;

	case JaroWinkler:
	    stringSimilarity = new JaroWinkler();
	    break;

	case Levenshtein:
	    stringSimilarity = new Levenshtein();
	    break;

	case LongestCommonSubsequence:
	    stringSimilarity = new LongestCommonSubsequence();
	    break;

	case MetricLCS:
	    stringSimilarity = new MetricLcs();
	    break;

	case NGram:
	    stringSimilarity = new NGram();
	    break;

	case NormalizedLevenshtein:
	    stringSimilarity = new NormalizedLevenshtein();
	    break;

	case QGram:
	    stringSimilarity = new QGram();
	    break;

	case SorensenDice:
	    stringSimilarity = new SorensenDice();
	    break;

	case FuzzyAddress:
	    stringSimilarity = new FuzzyAddress();
	    break;

	case FuzzyAmount:
	    stringSimilarity = new AmountOcr();
	    break;

	case FuzzyName:
	    stringSimilarity = new SupplierNameOcr();
	    break;

	case FuzzyDate:
	    stringSimilarity = new InvoiceDateOcr();
	    break;

	case FuzzyInvoiceNumber:
	    stringSimilarity = new InvoiceNumberOcr();
	    break;

	// These simmetrics metrics compare token collections, so the builder attaches charTokenizer,
	// and the result is wrapped to answer the StringSimilarity interface.
	case BlockDistance:
	    stringSimilarity = new StringMetricSimilarity(
		    StringMetricBuilder.with(new BlockDistance()).tokenize(new charTokenizer()).build());
	    break;

	case CosineSimilarity:
	    stringSimilarity = new StringMetricSimilarity(
		    StringMetricBuilder.with(new CosineSimilarity()).tokenize(new charTokenizer()).build());
	    break;

	// The pattern splits on runs of whitespace or punctuation, so "a, b" yields the tokens a and
	// b, and the metric compares words rather than letters.
	case CosineSimilarity_Token:
	    stringSimilarity = new StringMetricSimilarity(StringMetricBuilder.with(new CosineSimilarity())
		    .tokenize(Tokenizers.pattern("(?:\\s|\\p{Punct})+")).build());
	    break;

	case Dice:
	    stringSimilarity = new StringMetricSimilarity(
		    StringMetricBuilder.with(new Dice()).tokenize(new charTokenizer()).build());
	    break;

	case Dice_Token:
	    stringSimilarity = new StringMetricSimilarity(StringMetricBuilder.with(new Dice())
		    .tokenize(Tokenizers.pattern("(?:\\s|\\p{Punct})+")).build());
	    break;

	case EuclideanDistance:
	    stringSimilarity = new StringMetricSimilarity(StringMetricBuilder.with(new EuclideanDistance())
		    .tokenize(new charTokenizer()).build());
	    break;

	case GeneralizedJaccard:
	    stringSimilarity = new StringMetricSimilarity(StringMetricBuilder.with(new GeneralizedJaccard())
		    .tokenize(new charTokenizer()).build());
	    break;

	case GeneralizedOverlapCoefficient:
	    stringSimilarity = new StringMetricSimilarity(StringMetricBuilder
		    .with(new GeneralizedOverlapCoefficient()).tokenize(new charTokenizer()).build());
	    break;

	case GeneralizedOverlapCoefficient_Token:
	    stringSimilarity = new StringMetricSimilarity(StringMetricBuilder
		    .with(new GeneralizedOverlapCoefficient()).tokenize(Tokenizers.pattern("(?:\\s|\\p{Punct})+"))
		    .build());
	    break;

	// Factory metrics from StringMetrics are used as built, with no tokenizer added here.
	case Identity:
	    stringSimilarity = new StringMetricSimilarity(StringMetrics.identity());
	    break;

	case Jaro:
	    stringSimilarity = new StringMetricSimilarity(StringMetrics.jaro());
	    break;

	case LongestCommonSubstring:
	    stringSimilarity = new StringMetricSimilarity(StringMetrics.longestCommonSubstring());
	    break;

	case NeedlemanWunch:
	    stringSimilarity = new StringMetricSimilarity(StringMetrics.needlemanWunch());
	    break;

	case OverlapCoefficient:
	    stringSimilarity = new StringMetricSimilarity(
		    StringMetricBuilder.with(new OverlapCoefficient()).tokenize(new charTokenizer()).build());
	    break;

	case SimonWhite:
	    stringSimilarity = new StringMetricSimilarity(StringMetrics.simonWhite());
	    break;

	case SmithWaterman:
	    stringSimilarity = new StringMetricSimilarity(StringMetrics.smithWaterman());
	    break;

	case SmithWatermanGotoh:
	    stringSimilarity = new StringMetricSimilarity(StringMetrics.smithWatermanGotoh());
	    break;

	case TanimotoCoefficient:
	    stringSimilarity = new StringMetricSimilarity(StringMetricBuilder.with(new TanimotoCoefficient())
		    .tokenize(new charTokenizer()).build());
	    break;

	default:
	    break;
	}
	
	// Only a constant with no case above leaves this null, so a newly added SimilarityType needs
	// its own case or every call with it throws here.
	if (stringSimilarity == null) {
	    throw new IllegalArgumentException("No Such Similarity Function:"+similarityFunction);
	}


	double score=stringSimilarity.similarity(string1, string2);
	 // A NaN score is reported as 0, so callers never get NaN back.
	 if(score==Double.NaN || (String.valueOf(score).equalsIgnoreCase("NaN")))
	 {
	     score=0;
	 }

	return score;

    }

    /**
     * Splits text into single-character tokens for the character-level simmetrics metrics; the
     * multiset form keeps repeats, so "aab" gives a twice and b once, while the set form keeps
     * each character once.
     */
    static class charTokenizer implements Tokenizer {
	@Override
	public List<String> tokenizeToList(String input) {
	    List<String> list=null;
	    if(input.matches(".*\\W]")) {
		list=  Arrays.asList(input.split("\\W+"));
	    }
	    else
	    {
		// The empty lookahead matches before every character but the first, giving one token per
		// character: "abc" becomes a, b, c. An empty input gives one empty token.
		list=  Arrays.asList(input.split("(?!^)"));
	    }
	    
	    return list;

	}

	@Override
	public Multiset<String> tokenizeToMultiset(String input) {
	    List<String> list = tokenizeToList(input);
	    return HashMultiset.create(list);
	}

	@Override
	public Set<String> tokenizeToSet(String input) {
	    List<String> list = tokenizeToList(input);
	    return new HashSet<>(list);
	}

    }

    /**
     * Adapts a simmetrics StringMetric to StringSimilarity, with similarity taken straight from
     * compare.
     */
    static class StringMetricSimilarity implements StringSimilarity {
	final StringMetric metric;

	StringMetricSimilarity(StringMetric metric) {
	    this.metric = metric;
	}

	@Override
	public double similarity(String o1, String o2) {
	    return metric.compare(o1, o2);
	}

	/**
	 * Distance is the complement of similarity: a similarity of 0.75 gives a distance of 0.25.
	 */
	public double distance(String o1, String o2) {
	    return 1 - similarity(o1, o2);
	}
    }

}
