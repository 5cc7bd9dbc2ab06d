/*
 * Annotates one text with a fixed set of tokenizing and named-entity annotators and prints what
 * they found. The text is read as UTF-8 from the file named by the first argument, or the built-in
 * sample is used. AnnotatorSorter decides the run order. Every annotator receives its init event
 * before any of them processes the document. The output is the token count, then each entity's
 * type, begin-end offsets and text on one line.
 */
package com.dorsadex.examples.dorsadex004;

import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.nlp.uima.annotator.AnnotatorSorter;
import com.dorsadex.vds.nlp.uima.annotator.ner.AddressNerAnnotator;
import com.dorsadex.vds.nlp.uima.annotator.ner.DateNerAnnotator2;
import com.dorsadex.vds.nlp.uima.annotator.ner.IbanNerAnnotator;
import com.dorsadex.vds.nlp.uima.annotator.ner.PersonFirstNameNerAnnotator;
import com.dorsadex.vds.nlp.uima.annotator.ner.PhoneNerAnnotator;
import com.dorsadex.vds.nlp.uima.annotator.ner.SwiftCodeNerAnnotator;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.nlp.annotator.Annotator;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;
import com.dorsadex.vds.sdk.api.nlp.model.Token;
import com.dorsadex.vds.sdk.nlp.component.annotator.EntityBoundaryAnnotator;
import com.dorsadex.vds.sdk.nlp.component.annotator.tokenizer.TokenAnnotator;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Host for 004_dorsadex's annotators: builds an IE document, orders the annotators with AnnotatorSorter,
 * starts them through LifecycleEventExecutor and prints the named entities found.
 * Argument (optional): a UTF-8 text file to annotate.
 */
public class AnnotateDocumentExample {

    private static final String SAMPLE = "Invoice INV-113, issued 10 April 2018 to John Carter\n"
            + "Acme Inc\n123 Main Street\nSpringfield, IL 62704\n"
            + "Tel: 212-555-1234  Fax: 212-555-9876\n"
            + "IBAN: DE89 3704 0044 0532 0130 00\nSWIFT: DEUTDEFF500\n";

    public static void main(String[] args) throws Exception {
        // With an argument the whole file is read into memory at once, and the same path becomes
        // the document id.
        String text = args.length > 0 ? new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8) : SAMPLE;
        Document document = new AutoMLIeDocument.Builder().id(args.length > 0 ? args[0] : "sample").text(text).build();

        // The order of this list is not the run order; AnnotatorSorter at the next step fixes it.
        List<Annotator<Document>> annotators = Arrays.asList(new EntityBoundaryAnnotator(), new TokenAnnotator(),
                new PhoneNerAnnotator("phone"), new DateNerAnnotator2("date"), new IbanNerAnnotator(),
                new SwiftCodeNerAnnotator(), new AddressNerAnnotator("address"),
                new PersonFirstNameNerAnnotator("first_name", () -> new HashSet<>(Arrays.asList("THE")),
                        () -> new HashSet<>(Arrays.asList("JOHN", "MARY"))));
        // The sorted list drives both loops below, so init order and process order are the same.
        List<Annotator<Document>> sorted = new AnnotatorSorter<>(annotators).sort();
        // All inits finish before the first process call, so no annotator sees the document while
        // another is still uninitialised. The empty map passes no parameters.
        for (Annotator<Document> annotator : sorted) {
            LifecycleEventExecutor.getInstance().executeInit(annotator, new HashMap<>());
        }
        for (Annotator<Document> annotator : sorted) {
            annotator.process(document);
        }

        System.out.printf("%d tokens%n", document.findAll(Token.class).size());
        for (NamedEntity entity : document.findAll(NamedEntity.class)) {
            // Newlines in an entity are replaced with spaces to keep one entity per line. The type
            // is padded to 16 characters and each offset to 4.
            System.out.printf("%-16s %4d-%-4d %s%n", entity.getType(), entity.getBegin(), entity.getEnd(),
                    entity.getText().replace('\n', ' '));
        }
    }
}
