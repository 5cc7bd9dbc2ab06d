/*
 * Builds an inline-tagged version of a document's text from its tags and fields. process first
 * adds a field for every tag whose class holds both the extraction and ml tokens but whose name no
 * field has. buildTagDtos then turns tags and fields into TagDTOs, the comparator orders them, and
 * TaggedTextService writes them into the text. Extraction tags survive only when a field shares
 * their begin, end and name, and fields that no tag claimed are emitted on their own. If tagging
 * throws, the untagged text is returned.
 */
package com.dorsadex.automl.annotator.ie;

import com.dorsadex.automl.annotator.relations.TaggedTextService;
import com.dorsadex.nlp.automl.docparser.TagDTO;
import com.dorsadex.vds.nlp.annotator.AutoMLTransformer;
import com.dorsadex.vds.nlp.uima.model.FieldDTO;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Field;
import com.dorsadex.vds.sdk.api.nlp.model.Tag;

import java.lang.invoke.MethodHandles;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseIeXmlOutputProcessor implements AutoMLTransformer {
    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    public static final String EXTRACTION_TAG = "extraction-tag";

    private static final String SCORE_ATTRIBUTE = "score";
    private static final String VALUE_ATTRIBUTE = "data-value";
    private static final String DEFAULT_SCORE = "0";
    private static final String DEFAULT_VALUE = "";

    @Override
    public String process(Document document) {
        String text = document.getText();
        Collection<Tag> tags = document.findAll(Tag.class);
        Collection<Field> fields = document.findAll(Field.class);
        // Each added field copies its tag's name, begin and end, so in buildTagDtos that tag finds
        // it under the same key instead of being dropped. The check is by name alone, so a
        // same-named field at another span blocks this.
        fields.addAll(findMissingFields(tags, fields));

        List<TagDTO> tagDtos = buildTagDtos(tags, fields);
        tagDtos.sort(createTagComparator());

        TaggedTextService taggedTextService = new TaggedTextService();
        String taggedDocument;

        try {
            taggedDocument = taggedTextService.tagDocument(text, tagDtos);
        } catch (Exception e) {
            logger.error("error on tag doc: {}", document.getId());
            taggedDocument = text;
        }
        return taggedDocument;
    }

    // Tags marked as both extraction and ml tags that have no field of the same name become fields.
    private List<Field> findMissingFields(Collection<Tag> tags, Collection<Field> fields) {
        Set<String> fieldNames = fields.stream().map(Field::getName).collect(Collectors.toSet());
        return tags.stream()
                .filter(tag -> hasTagClassToken(tag, EXTRACTION_TAG) && hasTagClassToken(tag, "ml-tag"))
                .filter(tag -> !fieldNames.contains(tag.getName()))
                .map(this::toFieldDto)
                .collect(Collectors.toList());
    }

    private FieldDTO toFieldDto(Tag tag) {
        FieldDTO missingField = new FieldDTO();
        missingField.setName(tag.getName());
        missingField.setBegin(tag.getBegin());
        missingField.setEnd(tag.getEnd());
        // A missing score becomes 0. A non-numeric one makes BigDecimal throw
        // NumberFormatException, which is outside the try in process and so escapes it.
        missingField.setScore(new BigDecimal(tag.getAttributes().getOrDefault(SCORE_ATTRIBUTE, DEFAULT_SCORE)));
        missingField.setValue(tag.getAttributes().getOrDefault(VALUE_ATTRIBUTE, DEFAULT_VALUE));
        missingField.setAttributes(tag.getAttributes());
        return missingField;
    }

    private List<TagDTO> buildTagDtos(Collection<Tag> tags, Collection<Field> fields) {
        List<TagDTO> tagDtos = new ArrayList<>();

        // Keys combine begin, end and the resolved name. When two fields share a key only the
        // later stays in the map, so the earlier is never matched and is emitted below as a
        // standalone field tag.
        Map<UniqueTag, Field> fieldByBeginEnd = new HashMap<>();
        for (Field field : fields) {
            String name = resolveFieldName(field);
            fieldByBeginEnd.put(new UniqueTag(field.getBegin(), field.getEnd(), name), field);
        }

        Set<Field> fieldsWithTags = new HashSet<>();

        for (Tag tag : tags) {
            // Non-extraction tags pass through with their own attributes. An extraction tag is
            // kept only when a field sits at exactly the same span under the same name: a tag
            // 'date' over 4..14 needs a field keyed 4, 14, 'date'.
            if (isExtractionTag(tag)) {
                Field field = fieldByBeginEnd.get(new UniqueTag(tag.getBegin(), tag.getEnd(), tag.getName()));
                if (field != null) {
                    fieldsWithTags.add(field);
                    Map<String, String> attributes = new HashMap<>(tag.getAttributes());
                    // Field attributes are copied over the tag's, so on a shared key such as score
                    // the field's value wins; working on a copy leaves the tag's own map
                    // untouched.
                    attributes.putAll(field.getAttributes());

                    tagDtos.add(toTagDto(tag, attributes));
                }
            } else {
                tagDtos.add(toTagDto(tag, tag.getAttributes()));
            }
        }

        Set<Field> fieldsWithoutTags = new HashSet<>(fields);
        fieldsWithoutTags.removeAll(fieldsWithTags);
        for (Field field : fieldsWithoutTags) {
            Map<String, String> attributes = field.getAttributes();
            // fieldToTagDto uses the field's own name, not the resolved one, so a
            // meta-manual-answer field keeps that name here.
            tagDtos.add(fieldToTagDto(field, attributes));
        }
        return tagDtos;
    }

    /**
     * Lookup key for matching fields to tags. Equality and hash cover begin, end and name, and a
     * null name equals only another null.
     */
    private static class UniqueTag {
        private int begin;
        private int end;
        private String tagName;

        private UniqueTag(int begin, int end, String tagName) {
            this.begin = begin;
            this.end = end;
            this.tagName = tagName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof UniqueTag)) return false;
            UniqueTag uniqueTag = (UniqueTag) o;
            return begin == uniqueTag.begin &&
                    end == uniqueTag.end &&
                    Objects.equals(tagName, uniqueTag.tagName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(begin, end, tagName);
        }
    }

    private static String resolveFieldName(Field field) {
        String name = field.getName();
        // Manual-answer fields are matched under their data-code attribute. If that attribute is
        // missing the name becomes null, and the key can then match only a tag with a null name.
        if ("meta-manual-answer".equals(name)) {
            name = field.getAttributes().get("data-code");
        }
        return name;
    }

    private static TagDTO toTagDto(Tag tag, Map<String, String> attributes) {
        TagDTO tagDto = new TagDTO(tag.getName(), attributes);
        tagDto.setStartIndex(tag.getBegin());
        tagDto.setEndIndex(tag.getEnd());
        return tagDto;
    }

    private static TagDTO fieldToTagDto(Field field, Map<String, String> attributes) {
        TagDTO tagDto = new TagDTO(field.getName(), attributes);
        tagDto.setStartIndex(field.getBegin());
        tagDto.setEndIndex(field.getEnd());
        return tagDto;
    }

    // Plain tags come before extraction and group tab tags, then by start index and sequence order.
    private Comparator<TagDTO> createTagComparator() {
        // Plain tags get key 0 and extraction, ml or groupTabPosition tags get key 1, so a plain
        // tag at index 10 sorts before an extraction tag at index 5. Ties fall to start index,
        // then to sequence order.
        return Comparator.comparingInt((TagDTO tagDTO) -> isExtractionTag(tagDTO) || hasClassToken(tagDTO, "groupTabPosition") ? 1 : 0)
                .thenComparing(TagDTO::getStartIndex)
                .thenComparing(BaseIeXmlOutputProcessor::getSequenceOrder);
    }

    public boolean isExtractionTag(TagDTO tag) {
        return hasClassToken(tag, EXTRACTION_TAG) || hasClassToken(tag, "ml-tag");
    }

    private boolean isMlTagDto(TagDTO tag) {
        return hasClassToken(tag, "ml-tag");
    }

    private boolean isExtractionTagDto(TagDTO tag) {
        return hasClassToken(tag, EXTRACTION_TAG);
    }

    private boolean hasClassToken(TagDTO tag, String token) {
        return containsToken(tag.getAttribute("class"), token);
    }

    public boolean isExtractionTag(Tag tag) {
        return hasTagClassToken(tag, EXTRACTION_TAG) || hasTagClassToken(tag, "ml-tag");
    }

    private boolean isMlTag(Tag tag) {
        return hasTagClassToken(tag, "ml-tag");
    }

    private boolean isExtractionTagClass(Tag tag) {
        return hasTagClassToken(tag, EXTRACTION_TAG);
    }

    private boolean hasTagClassToken(Tag tag, String token) {
        return containsToken(tag.getAttributes().get("class"), token);
    }

    private static boolean containsToken(String value, String token) {
        // This is a substring test, not a whole-token match: a class of 'ml-tags' also counts as
        // holding 'ml-tag'. A missing class counts as holding no token.
        return value != null && value.contains(token);
    }

    private static int getSequenceOrder(TagDTO tagDto) {
        String v = tagDto.getAttribute("tag-sequence-order-artificial");
        // A tag without the attribute gets Integer.MAX_VALUE and sorts after numbered tags at the
        // same start. A non-integer value throws NumberFormatException during the sort in process,
        // outside its try.
        return v == null ? Integer.MAX_VALUE : Integer.valueOf(v);
    }
}
