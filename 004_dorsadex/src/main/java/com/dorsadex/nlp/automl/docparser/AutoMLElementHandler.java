/*
 * Walks the tags collected by the parent handler once, in their stored order. It emits a
 * descriptor for every tag, plus extra descriptors for gold fields and for HTML table structure.
 * The row and column counters are the only state carried from tag to tag, and they reset as tables
 * and rows open.
 */
package com.dorsadex.nlp.automl.docparser;

import com.dorsadex.nlp.uima.docparser.IeTagUtil;
import com.dorsadex.nlp.uima.util.Tag;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.GoldField;
import com.dorsadex.vds.sdk.api.nlp.model.Row;
import com.dorsadex.vds.sdk.api.nlp.model.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every parsed tag becomes a Tag element with its attributes. A tag named after one of the gold
 * fields (and not written by a machine) also becomes a GoldField of that name; table, tr and
 * td/th tags also become Table, Row and Cell elements with their row and column indexes.
 */
public class AutoMLElementHandler extends BaseAutoMLElementHandler {

    private final Set<String> goldFields;

    public AutoMLElementHandler(Set<String> goldFields) {
        // Copies the set, so later changes by the caller do not change which names count as gold.
        // Null means there are no gold fields.
        this.goldFields = goldFields == null ? Collections.emptySet() : new HashSet<>(goldFields);
    }

    @Override
    public List<Element.ElementDescriptor> getDescriptors() {
        List<Element.ElementDescriptor> descriptors = new ArrayList<>();
        // Both counters start at -1, so the first increment gives index 0.
        int row = -1;
        int column = -1;
        for (Tag tag : getTags()) {
            String name = tag.getName();
            int begin = tag.getStartIndex();
            int end = tag.getEndIndex();

            com.dorsadex.vds.sdk.api.nlp.model.Tag.Descriptor tagDescriptor = com.dorsadex.vds.sdk.api.nlp.model.Tag.descriptor()
                    .setBegin(begin).setEnd(end).setName(name);
            // Attributes are copied onto the descriptor one at a time. The gold field descriptor
            // below gets the same attributes.
            tag.getAttributes().forEach(tagDescriptor::setAttribute);
            descriptors.add(tagDescriptor);

            // This name match is exact and case-sensitive, unlike the table tag checks below.
            if (goldFields.contains(name) && !IeTagUtil.isMachineExtractionTag(tag)) {
                GoldField.Descriptor gold = GoldField.descriptor().setBegin(begin).setEnd(end).setName(name);
                tag.getAttributes().forEach(gold::setAttribute);
                descriptors.add(gold);
            }

            // Tags come in document order, so rows and cells are numbered as they open.
            String lowerName = name.toLowerCase();
            if ("table".equals(lowerName)) {
                descriptors.add(Table.descriptor().setBegin(begin).setEnd(end));
                // A new table restarts row numbering. The column counter is left unchanged until
                // the table's first tr.
                row = -1;
            } else if ("tr".equals(lowerName)) {
                descriptors.add(Row.descriptor().setBegin(begin).setEnd(end));
                row++;
                // Row starts at -1, so the first tr gives row 0. The column resets so that the
                // row's first cell gets index 0.
                column = -1;
            } else if ("td".equals(lowerName) || "th".equals(lowerName)) {
                column++;
                // Math.max keeps a cell that appears before any tr from getting row -1. For
                // example, the first table followed directly by td gives row 0, column 0.
                descriptors.add(Cell.descriptor().setBegin(begin).setEnd(end)
                        .setRowIndex(Math.max(row, 0)).setColumnIndex(column));
            }
        }
        return descriptors;
    }
}
