/*
 * Parses a JSON meta-id into a map of strings once, then serves typed lookups from it. Each getter
 * calls parse, which fills the cache on first use, and converts the raw string to Integer, Boolean
 * or a list. The static and builder methods create their own parser instances to compare ids, set
 * the legacy flag or reduce an id to its component keys through ComponentParserMetaIdGenerator.
 */
package com.dorsadex.rpa.jvmagent.meta;

import static com.dorsadex.rpa.jvmagent.meta.MetaIdKeysConstant.CELL_CLASS;
import static com.dorsadex.rpa.jvmagent.meta.MetaIdKeysConstant.CELL_COLUMN_NUM;
import static com.dorsadex.rpa.jvmagent.meta.MetaIdKeysConstant.CELL_ROW_NUM;
import static com.dorsadex.rpa.jvmagent.meta.MetaIdKeysConstant.COMPONENT_CLASS;
import static com.dorsadex.rpa.jvmagent.meta.MetaIdKeysConstant.COMPONENT_HASH_CODE;
import static com.dorsadex.rpa.jvmagent.meta.MetaIdKeysConstant.COMPONENT_NAME;
import static com.dorsadex.rpa.jvmagent.meta.MetaIdKeysConstant.LEGACY;
import static com.dorsadex.rpa.jvmagent.meta.MetaIdKeysConstant.PANE_TAB_CLASS;
import static com.dorsadex.rpa.jvmagent.meta.MetaIdKeysConstant.PANE_TAB_INDEX;
import static com.dorsadex.rpa.jvmagent.meta.MetaIdKeysConstant.PANE_TAB_TEXT;
import static com.dorsadex.rpa.jvmagent.meta.MetaIdKeysConstant.TREE_NODE_CHILD_COUNT;
import static com.dorsadex.rpa.jvmagent.meta.MetaIdKeysConstant.TREE_NODE_CLASS;
import static com.dorsadex.rpa.jvmagent.meta.MetaIdKeysConstant.TREE_NODE_IS_LEAF;
import static com.dorsadex.rpa.jvmagent.meta.MetaIdKeysConstant.TREE_NODE_LEVEL;
import static com.dorsadex.rpa.jvmagent.meta.MetaIdKeysConstant.TREE_NODE_PATH_INDEXES;

import com.dorsadex.mfw.model.util.StringUtils;
import com.dorsadex.rpa.jvmagent.logging.Logger;
import com.dorsadex.rpa.jvmagent.logging.LoggerFactory;
import com.dorsadex.rpa.jvmagent.util.GsonConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parse metaId and extract data from it.
 * <p>
 * Use wrapped metaId map as a data container. The map can
 * be easily serialized to JSON or extracted from it by known key
 */
public final class MetaIdParser {

    private static final Logger logger = LoggerFactory.getLogger();

    private final String metaId;
    /**
     * Null until parse first runs on a non-empty metaId, then reused by every getter.
     */
    private Map<String, String> metaValues;

    public MetaIdParser(final String metaId) {
        this.metaId = metaId;
    }

    /**
     * Convert metaId JSON to a map with String keys and values.
     * The parsed map is cached after the first call.
     *
     * @return unmodifiable map parsed from metaId, empty if metaId is empty
     */
    public Map<String, String> parse() {
        logger.trace("Parsing metaId {}", metaId);

        // An empty metaId is never cached; each call returns a fresh empty map, and every getter
        // then yields null or an empty list.
        if (StringUtils.isEmpty(metaId)) {
            logger.trace("metaId is empty", metaId);
            return Collections.emptyMap();
        }

        if (metaValues == null) {
            metaValues = parseMetaIdToMap();
        }

        logger.debug("Parsed metaId values: {}", metaValues);

        return metaValues;
    }

    private Map<String, String> parseMetaIdToMap() {
        Map<String, String> values = new GsonConverter().fromJson(metaId, GsonConverter.MAP_WITH_STRINGS_TYPE);
        // Wrapping the map keeps callers from changing the cached values that later getters read.
        return Collections.unmodifiableMap(values);
    }

    public String getComponentClass() {
        return parse().get(COMPONENT_CLASS);
    }

    public String getComponentName() {
        return parse().get(COMPONENT_NAME);
    }

    public Integer getComponentHashCode() {
        // A missing key gives null, while a present value that isn't a decimal integer throws
        // NumberFormatException.
        return toInt(parse().get(COMPONENT_HASH_CODE));
    }

    public String getPaneTabClass() {
        return parse().get(PANE_TAB_CLASS);
    }

    public String getPaneTabText() {
        return parse().get(PANE_TAB_TEXT);
    }

    public Integer getPaneTabIndex() {
        return toInt(parse().get(PANE_TAB_INDEX));
    }

    public String getCellClass() {
        return parse().get(CELL_CLASS);
    }

    public Integer getCellRowNum() {
        return toInt(parse().get(CELL_ROW_NUM));
    }

    public Integer getCellColumnNum() {
        return toInt(parse().get(CELL_COLUMN_NUM));
    }

    public String getTreeNodeClass() {
        return parse().get(TREE_NODE_CLASS);
    }

    public Boolean getTreeNodeIsLeaf() {
        // Boolean.valueOf gives true only for "true" in any letter case; any other present text
        // becomes false, and a missing key stays null.
        return toBoolean(parse().get(TREE_NODE_IS_LEAF));

    }

    public Integer getTreeNodeChildCount() {
        return toInt(parse().get(TREE_NODE_CHILD_COUNT));
    }

    public Integer getTreeNodeLevel() {
        return toInt(parse().get(TREE_NODE_LEVEL));
    }

    public List<Integer> getTreeNodePathIndexes() {
        // "0;2;0" becomes [0, 2, 0]; a missing or empty value becomes an empty list.
        return toListOfIntegers(parse().get(TREE_NODE_PATH_INDEXES));
    }

    public Boolean getLegacy() {
        return toBoolean(parse().get(LEGACY));
    }

    /**
     * Check if two meta-id strings are equals. But ignores
     * flag that indicates that meta-id is legacy
     *
     * @param metaIdOne first metaId string
     * @param metaIdTwo second metaId string
     *
     * @return indicator of equality ignoring legacy
     */
    public static boolean equalsIgnoringLegacy(String metaIdOne, String metaIdTwo) {
        // A null on either side gives false, even when both are null.
        if ((metaIdOne == null) || (metaIdTwo == null)) {
            return false;
        }

        // Copies every entry except legacy. For example, {"class":"A","legacy":"true"} and
        // {"class":"A","legacy":"false"} both reduce to {"class":"A"} and compare equal.
        Map<String, String> metaOneWithoutLegacy = new HashMap<>();
        Map<String, String> parsedMetaOne = new MetaIdParser(metaIdOne).parse();
        for (Map.Entry<String, String> e : parsedMetaOne.entrySet()) {
            if (!LEGACY.equals(e.getKey())) {
                metaOneWithoutLegacy.put(e.getKey(), e.getValue());
            }
        }

        Map<String, String> metaTwoWithoutLegacy = new HashMap<>();
        Map<String, String> parsedMetaTwo = new MetaIdParser(metaIdTwo).parse();
        for (Map.Entry<String, String> e : parsedMetaTwo.entrySet()) {
            if (!LEGACY.equals(e.getKey())) {
                metaTwoWithoutLegacy.put(e.getKey(), e.getValue());
            }
        }

        // HashMap equality compares entries regardless of order, so key order in the JSON doesn't
        // matter.
        return metaOneWithoutLegacy.equals(metaTwoWithoutLegacy);
    }

    public String buildWithLegacyTrue() {
        // The copy is a HashMap, so the original key order is not kept in the output JSON. It is
        // mutable, unlike the cached map, so it can take the new legacy value.
        Map<String, String> result = new HashMap<>(new MetaIdParser(metaId).parse());

        String trueValue = String.valueOf(true);

        if (result.containsKey(LEGACY)) {
            result.remove(LEGACY);
        }

        // Put replaces any existing legacy value, so the result carries "true" whether or not the
        // key was there before.
        result.put(LEGACY, trueValue);

        return new GsonConverter().toJson(result);
    }

    public String extractComponentMeta() {
        // Keeps only class, name, hash code and a "false" legacy flag and drops any tab, cell or
        // tree keys.
        return new ComponentParserMetaIdGenerator(this).generate();
    }

    private static Integer toInt(final String value) {
        return value == null ? null : Integer.parseInt(value);
    }

    private static Boolean toBoolean(final String value) {
        return value == null ? null : Boolean.valueOf(value);
    }

    private static List<Integer> toListOfIntegers(final String value) {
        if (value == null || value.isEmpty()) {
            return Collections.emptyList();
        }
        List<Integer> result = new ArrayList<>();
        // Every piece must be a decimal integer: "0;;1" yields an empty middle piece, and parsing
        // that piece throws NumberFormatException.
        for (String intValue : value.split(";")) {
            result.add(toInt(intValue));
        }
        return result;
    }
}
