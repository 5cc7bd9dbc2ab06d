package com.dorsadex.nlp.uima.fe.token;

import com.google.common.collect.Sets;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

@FeatureName(CurrencyCharFE.FEATURE_NAME)
public class CurrencyCharFE<T extends Element> implements FeatureExtractor<T> {
    public static final String FEATURE_NAME = "CurCh";

    /**
     * Compared per Java char, so only single UTF-16 unit symbols can match.
     */
    private final Set<Character> currencyChars;

    public CurrencyCharFE() {
        // Code point, character, name
        // 0024 $ Dollar Sign
        // 060B ؋ Afghani Sign
        // 0E3F ฿ Thai Baht Sign
        // 20B5 ₵ Cedi Sign
        // 00A2 ¢ Cent Sign
        // 20A1 ₡ Colon Sign
        // 20AB ₫ Dong Sign
        // 058F ֏ Armenian Dram Sign
        // 20AC € Euro Sign
        // 0192 ƒ Florin Sign
        // 20B2 ₲ Guarani Sign
        // 20B4 ₴ Hryvnia Sign
        // 20AD ₭ Kip Sign
        // 20BE ₾ Lari Sign
        // 00A3 £ Pound Sign
        // 20A4 ₤ Lira Sign
        // 20BA ₺ Turkish Lira Sign
        // 20BC ₼ Manat Sign
        // 20A6 ₦ Naira Sign
        // 20A8 ₨ Rupee Sign
        // 20B1 ₱ Peso Sign
        // 17DB ៛ Khmer Riel Sign
        // 20BD ₽ Ruble Sign
        // 20B9 ₹ Indian Rupee Sign
        // 20AA ₪ New Sheqel Sign
        // 09F3 ৳ Bengali Rupee Sign
        // 20B8 ₸ Tenge Sign
        // 20AE ₮ Tugrik Sign
        // 20A9 ₩ Won Sign
        // 00A5 ¥ Yen Sign
        this(Sets.newHashSet('$', '؋', '฿', '₵', '¢', '₡', '₫', '֏', '€', 'ƒ', '₲', '₴', '₭',
                '₾', '£', '₤', '₺', '₼', '₦', '₨', '₱', '៛', '₽', '₹', '₪', '৳', '₸', '₮', '₩', '¥'));
    }

    public CurrencyCharFE(final Set<Character> currencyChars) {
        this.currencyChars = currencyChars;
    }

    @Override
    public Collection<Feature> extract(final Document document, final T element) {
        // One feature is added per occurrence, so "$$" yields two "CurCh$" features.
        List<Feature> extractedFeatures = new ArrayList<>();

        String text = element.getText();
        for (char c : text.toCharArray()) {
            if (currencyChars.contains(c)) {
                // No separator is used: "€" gives the name "CurCh€".
                String featureName = StringUtils.join(new String[]{FEATURE_NAME, String.valueOf(c)});
                extractedFeatures.add(new Feature(featureName, 1d));
            }
        }

        return extractedFeatures;
    }
}
