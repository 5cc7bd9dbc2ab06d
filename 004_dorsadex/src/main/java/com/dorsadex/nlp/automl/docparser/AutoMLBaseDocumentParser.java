/*
 * Turns one input document into a Document through a fixed pipeline that subclasses fill in: read
 * the text, run the configured preprocessors, pass it through the XML filters and element handler,
 * gather attribute descriptors, build the Document, then run the post-processors. Subclasses
 * decide how text and attributes are read and how the Document is built. The element handler's
 * output text replaces the input text, and its descriptors are added after the document's own
 * attributes. The no-argument constructor leaves all three fields null.
 */
package com.dorsadex.nlp.automl.docparser;

import com.dorsadex.nlp.uima.annotator.ie.IeParser;
import com.dorsadex.nlp.uima.api.preprocessor.IPreprocessor;
import com.dorsadex.vds.nlp.component.DocumentDefinition;
import com.dorsadex.vds.nlp.processor.AutoMLProcessor;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.xerces.xni.parser.XMLDocumentFilter;

public abstract class AutoMLBaseDocumentParser implements AutoMLDocumentParser {

    /**
     * Filters are kept as classes, not instances, so that each call to process can build its own
     * set.
     */
    protected List<Class<? extends XMLDocumentFilter>> filters;
    protected List<AutoMLProcessor> postCreateProcessors;
    protected ElementDescriptorProcessor elementDescriptorProcessor;

    protected AutoMLBaseDocumentParser() {
    }

    /**
     * Both lists are copied into new ArrayLists, so later changes to the caller's lists do not
     * affect this parser.
     */
    protected AutoMLBaseDocumentParser(List<Class<? extends XMLDocumentFilter>> filters, List<AutoMLProcessor> postCreateProcessors) {
        this.filters = new ArrayList<>(filters);
        this.postCreateProcessors = new ArrayList<>(postCreateProcessors);
    }

    protected AutoMLBaseDocumentParser(List<Class<? extends XMLDocumentFilter>> filters,
            List<AutoMLProcessor> postCreateProcessors,
            ElementDescriptorProcessor elementDescriptorProcessor) {
        this(filters, postCreateProcessors);
        this.elementDescriptorProcessor = elementDescriptorProcessor;
    }

    @Override
    public Document process(DocumentDefinition documentDefinition, DocumentParserConfigurationData documentParserConfigurationData) {
        String docText = readDocumentText(documentDefinition);
        docText = applyPreProcessors(docText, documentParserConfigurationData);

        // Reading and preprocessing run before the try block, so their exceptions propagate as
        // they are; everything after is wrapped in an SdkException that carries the document id.
        try {
            List<XMLDocumentFilter> docFilters = instantiateFilters(filters);
            BaseAutoMLElementHandler handler = new AutoMLElementHandler(documentParserConfigurationData.getGoldFields());
            docText = parseDocumentText(docText, docFilters, handler);

            // The list is a fresh copy, so the descriptor processor may change it without touching
            // the subclass's result; document attributes come first, then the handler's
            // descriptors.
            List<Element.ElementDescriptor> attributeDescriptors = new ArrayList<>(readDocumentAttributeDescriptors(documentDefinition));
            attributeDescriptors.addAll(handler.getDescriptors());
            if (elementDescriptorProcessor != null) {
                elementDescriptorProcessor.process(attributeDescriptors, docText);
            }

            Document doc = buildDocument(documentDefinition, documentParserConfigurationData, docText, attributeDescriptors);

            // Runs after the Document is built, because processors such as the gold processor add
            // labels that span the final text.
            runPostProcessors(doc, documentParserConfigurationData);

            return doc;
        } catch (Exception e) {
            throw new SdkException(String.format("Cannot process file %s", documentDefinition.getDocumentId()), e);
        }
    }

    /**
     * Uses the handler's text as the new document text, even if it is empty; subclasses may
     * override this to keep the input text instead.
     */
    protected String parseDocumentText(String docText, List<XMLDocumentFilter> docFilters, BaseAutoMLElementHandler handler) {
        IeParser.newIdentityInstance()
                .addFilters(docFilters)
                .parse(docText, handler);

        return handler.getText();
    }

    /**
     * Creates a new instance of each filter through its public no-argument constructor, in list
     * order; a class without that constructor raises a reflection exception, which process wraps.
     */
    private static List<XMLDocumentFilter> instantiateFilters(List<Class<? extends XMLDocumentFilter>> modelFilters)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException, NoSuchMethodException, InvocationTargetException {
        List<XMLDocumentFilter> docFilters = new ArrayList<>();
        for (Class<? extends XMLDocumentFilter> filter : modelFilters) {
            docFilters.add((XMLDocumentFilter) Class.forName(filter.getName()).getDeclaredConstructor().newInstance());
        }
        return docFilters;
    }

    private static String applyPreProcessors(String text, DocumentParserConfigurationData params) {
        for (IPreprocessor pre : params.getPreProcessors()) {
            text = pre.process(text);
        }
        return text;
    }

    private void runPostProcessors(Document document, DocumentParserConfigurationData params) {
        postCreateProcessors.forEach(p -> p.process(document));
        params.getPostProcessors().forEach(p -> p.process(document));
    }

    protected abstract String readDocumentText(DocumentDefinition documentDefinition);

    protected abstract List<Element.ElementDescriptor> readDocumentAttributeDescriptors(DocumentDefinition documentDefinition);

    protected abstract Document buildDocument(DocumentDefinition documentDefinition, DocumentParserConfigurationData configurationData,
            String docText,
            List<Element.ElementDescriptor> attributeDescriptors);
}
