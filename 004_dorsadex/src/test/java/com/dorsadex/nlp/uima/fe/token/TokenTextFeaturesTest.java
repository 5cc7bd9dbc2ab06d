/*
 * Checks the text and shape features computed for one token at a time, on a line of four tokens: a
 * capitalised word, a code with a hyphen, a currency amount and a nine-digit number. Each
 * assertion runs one extractor over all tokens and compares the full ordered list. A shorter list
 * therefore shows which tokens emit nothing, because extractors that do not apply give no feature
 * rather than a negative one. The second test reads a named property from the entities of the
 * shared invoice.
 */
package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.nlp.uima.fe.CoveredTextLengthFE;
import com.dorsadex.nlp.uima.fe.ElementTypeRegexFE;
import com.dorsadex.nlp.uima.fe.NumberSpecialTokenLowerCaseFE;
import com.dorsadex.vds.nlp.uima.fe.token.AlphaLowerCaseFE;
import com.dorsadex.vds.nlp.uima.fe.token.CharPatternX1x1NFE;
import com.dorsadex.vds.nlp.uima.fe.token.CharPatternX1x2N3FE;
import com.dorsadex.vds.nlp.uima.fe.token.CharPatternX1xN3FE;
import com.dorsadex.vds.nlp.uima.fe.token.CharPatternXx2N3FE;
import com.dorsadex.vds.nlp.uima.fe.token.CharPatternXxNFE;
import com.dorsadex.vds.nlp.uima.fe.token.CharacterPatternFE;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Line;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import static com.dorsadex.nlp.uima.fe.FeatureTestDocuments.extract;
import static com.dorsadex.nlp.uima.fe.FeatureTestDocuments.tokenized;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Family 1: token text and shape features, one token at a time.
 */
class TokenTextFeaturesTest {

    /**
     * The tokens are Pay, INV-2018, $1,200.50 and 037833100. The lower-case assertion shows that
     * hyphens, "$", "," and "." stay inside their tokens.
     */
    private static final String TEXT = "Pay INV-2018 $1,200.50 037833100";

    /**
     * Builds a fresh single-line document on each call and returns the token features in order.
     */
    private static List<String> tokens(FeatureExtractor<?> extractor) {
        AutoMLIeDocument document = tokenized(TEXT,
                Collections.singletonList(Line.descriptor().setLineIndex(0).setBegin(0).setEnd(TEXT.length())));
        return extract(document, extractor, Token.class);
    }

    @Test
    void describesTextAndShapeOfEachToken() {
        assertEquals(Arrays.asList("LC=pay", "LC=inv-2018", "LC=$1,200.50", "LC=037833100"), tokens(new LowerCaseFE<>()));
        // Letters become X or x, digits become 0, and "-" and "," become "punct". Traced:
        // "$1,200.50" maps to "$0punct000.00", keeping "$" and ".".
        assertEquals(Arrays.asList("WShp=Xxx", "WShp=XXXpunct0000", "WShp=$0punct000.00", "WShp=000000000"),
                tokens(new WordShapeFE<>()));
        assertEquals(Arrays.asList("First_2_Char=Pa", "First_2_Char=IN", "First_2_Char=$1", "First_2_Char=03"),
                tokens(new FirstNCharsFE<>(2)));
        assertEquals(Arrays.asList("Last_2_Char=ay", "Last_2_Char=18", "Last_2_Char=50", "Last_2_Char=00"),
                tokens(new LastNCharsFE<>(2)));
        // Counts characters including punctuation: INV-2018 has 8, and $1,200.50 and 037833100
        // have 9 each.
        assertEquals(Arrays.asList("NoC=3", "NoC=8", "NoC=9", "NoC=9"), tokens(new NumberOfCharsFE<>()));
        assertEquals(Arrays.asList("Length_Token=3", "Length_Token=8", "Length_Token=9", "Length_Token=9"),
                tokens(new CoveredTextLengthFE<>()));
        // One feature per special character in token order: "-" from the code, then "$", "," and
        // "." from the amount.
        assertEquals(Arrays.asList("special_char=-", "special_char=$", "special_char=,", "special_char=."),
                tokens(new SpecialCharFE<>()));
        // Only the amount contains a currency character.
        assertEquals(Collections.singletonList("CurCh$"), tokens(new CurrencyCharFE<>()));
        assertEquals(Collections.singletonList("IsInteger"), tokens(new IsIntegerFE<>()));
        assertEquals(Arrays.asList("IDGN", "IDGN"), tokens(new IsDigitGroupNumberFE<>()));
        assertEquals(Collections.singletonList("IsDigitGroupFloat"), tokens(new IsDigitGroupFloatFE<>()));
        assertEquals(Arrays.asList("IsDigitGroupInteger", "IsDigitGroupInteger", "IsDigitGroupInteger"), tokens(new IsDigitGroupIntegerFE<>(false)));
        // Only 037833100 starts with a digit; the amount starts with "$".
        assertEquals(Collections.singletonList("isDigit"), tokens(new IsFirstCharacterDigitFE<>()));
        assertEquals(Arrays.asList("isLetter", "isLetter"), tokens(new IsFirstCharacterLetterFE<>()));
        assertEquals(Arrays.asList("Upp", "Upp"), tokens(new IsFirstCharacterUpperCaseFE<>()));
        assertEquals(Arrays.asList("FstCapCharPos=0", "FstCapCharPos=0"), tokens(new FirstCapitalCharPositionFE<>()));
        // Collects the leading run of capitals: P from Pay and INV from the code.
        assertEquals(Arrays.asList("FstAdjCapChars=P", "FstAdjCapChars=INV"), tokens(new FirstAdjacentCapitalCharsFE<>()));
        // Every token gets a CUSIP feature. Only the nine-digit token's feature has no ":0"
        // suffix.
        assertEquals(Arrays.asList("CUSIP:0", "CUSIP:0", "CUSIP:0", "CUSIP"), tokens(new CusipFE<>()));
        // The anchored pattern matches only INV-2018.
        assertEquals(Collections.singletonList("year"), tokens(new ElementTextRegexFE<>("year", "^[A-Z]+-\\d{4}$")));
        // Non-letters are dropped. Tokens without letters still emit, with an empty value.
        assertEquals(Arrays.asList("AlpLC=pay", "AlpLC=inv", "AlpLC=", "AlpLC="), tokens(new AlphaLowerCaseFE<>()));
        // Runs of the same class collapse to one "+"-marked symbol, so Pay gives X+x+.
        assertEquals(Arrays.asList("ChP=X+x+", "ChP=X+punct9+", "ChP=$9+punct0+", "ChP=9+"), tokens(new CharacterPatternFE<>()));
        // The char pattern variants differ in which run lengths they keep. Pay gives X1x2 with
        // counts here, but Xx in the XxN variant, and 037833100 gives N9 in the N3 variants but N
        // in the others.
        assertEquals(Arrays.asList("X1x1N=X1x2", "X1x1N=X3_1N", "X1x1N=_1N_1N_1N", "X1x1N=N"), tokens(new CharPatternX1x1NFE<>()));
        assertEquals(Arrays.asList("X1x2N3=X1x2", "X1x2N3=X3_1N4", "X1x2N3=_1N1_1N3_1N2", "X1x2N3=N9"),
                tokens(new CharPatternX1x2N3FE<>()));
        assertEquals(Arrays.asList("X1xN3=X1x", "X1xN3=X3_1N4", "X1xN3=_1N1_1N3_1N2", "X1xN3=N9"), tokens(new CharPatternX1xN3FE<>()));
        assertEquals(Arrays.asList("Xx2N3=Xx2", "Xx2N3=X_1N4", "Xx2N3=_1N1_1N3_1N2", "Xx2N3=N9"), tokens(new CharPatternXx2N3FE<>()));
        assertEquals(Arrays.asList("XxN=Xx", "XxN=X_N", "XxN=_N_N_N", "XxN=N"), tokens(new CharPatternXxNFE<>()));
        // Every digit run is replaced by _NUM_ after lower-casing, so the whole amount becomes
        // "$_NUM_".
        assertEquals(Arrays.asList("lowcase-numbertoken[0]=pay", "lowcase-numbertoken[0]=inv-_NUM_",
                "lowcase-numbertoken[0]=$_NUM_", "lowcase-numbertoken[0]=_NUM_"), tokens(new NumberSpecialTokenLowerCaseFE<>()));
        // The pattern is matched against the covering line, so all four tokens of that line emit
        // the feature.
        assertEquals(Arrays.asList("ElementPatterncode", "ElementPatterncode", "ElementPatterncode", "ElementPatterncode"),
                tokens(new ElementTypeRegexFE<>("code", Pattern.compile("INV-\\d+"), Line.class)));
        // Only one token is marked as the first capitalised token of its line.
        assertEquals(Collections.singletonList("IsFirstCapitalizedTokenInCovering_Line"),
                tokens(new IsFirstCapitalizedTokenInCoveringFE<>(Line.class)));
        // Only one token is marked as the last capitalised token of its line.
        assertEquals(Collections.singletonList("IsLstCapTokenInCovering_Line"),
                tokens(new IsLastCapitalizedTokenInCoveringFE<>(Line.class)));
        // The Line-level count covers all four tokens.
        assertEquals(Collections.singletonList("TokenCount=4"), extract(tokenized(TEXT,
                Collections.singletonList(Line.descriptor().setBegin(0).setEnd(TEXT.length()))), new TokenCountFE<>(), Line.class));
    }

    @Test
    void elementPropertyReadsAFieldOfTheElementAndIgnoresAnUnknownOne() {
        // The invoice's three entities report their "type" in order. An unknown property such as
        // "colour" yields an empty list rather than an error.
        assertEquals(Arrays.asList("ElementProperty_type=date", "ElementProperty_type=price", "ElementProperty_type=price"),
                extract(new ElementPropertyFE<>("type"), NamedEntity.class));
        assertEquals(Collections.emptyList(), extract(new ElementPropertyFE<>("colour"), NamedEntity.class));
    }
}
