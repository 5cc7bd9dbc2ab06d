/*
 * Static helpers for building OCR requests and text. They URL-encode query values, wrap bytes or
 * strings as named multipart resources and copy plain maps into Spring multi-value maps, with or
 * without a value mapper. They also marshal JAXB objects to XML. All text conversions use UTF-8.
 */
package com.dorsadex.rpa.internal.resources.ocr.impl;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.dorsadex.rpa.internal.resources.ocr.util.ContractUtils;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;

import javax.xml.namespace.QName;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.util.LinkedMultiValueMap;

public class OcrClientUtils {

    private OcrClientUtils() {
    }

    static String encode(String queryParam) {
        return URLEncoder.encode(queryParam, StandardCharsets.UTF_8);
    }

    static ByteArrayResource makeByteArrayResource(byte[] content, String fileName) {
        // Spring writes a resource that has a filename as a file part of a multipart form. A plain
        // ByteArrayResource has no filename, so this subclass supplies one.
        return new ByteArrayResource(content) {
            @Override
            public String getFilename() {
                return fileName;
            }

            @Override
            public boolean equals(Object obj) {
                // The cast is reached only after super.equals has matched a ByteArrayResource with
                // equal bytes. Equal bytes under different names compare unequal.
                return super.equals(obj) && Objects.equals(getFilename(), ((ByteArrayResource) obj).getFilename());
            }

            @Override
            public int hashCode() {
                int result = super.hashCode();
                // The filename is mixed in so that hashCode stays consistent with equals.
                result = 31 * result + Objects.hashCode(getFilename());
                return result;
            }
        };
    }

    static ByteArrayResource makeByteArrayResource(String content, String fileName) {
        return makeByteArrayResource(getBytes(content), fileName);
    }

    public static byte[] getBytes(String content) {
        return content.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Copies each entry as a one-element list, keeping the source map's iteration order.
     */
    public static LinkedMultiValueMap<String, String> toMultiValueMap(Map<String, String> map) {
        LinkedMultiValueMap<String, String> result = new LinkedMultiValueMap<>();
        putAll(result, map);

        return result;
    }

    public static void makeResourcesAndPutAll(LinkedMultiValueMap<String, Object> dest, Map<String, byte[]> source) {
        for (Map.Entry<String, byte[]> entry : source.entrySet()) {
            // Each byte array becomes a resource named key + ".bin".
            dest.add(entry.getKey(), makeByteArrayResource(entry.getValue(), entry.getKey() + ".bin"));
        }
    }

    public static <K, V> void putAll(LinkedMultiValueMap<K, V> dest, Map<K, ? extends V> source) {
        for (Map.Entry<K, ? extends V> entry : source.entrySet()) {
            // add appends to the list for each key. Map keys are unique, so each key ends up with
            // exactly one value.
            dest.add(entry.getKey(), entry.getValue());
        }
    }

    public static <K, V, Z extends V> void putMapped(LinkedMultiValueMap<K, V> dest,
                                                     Map<K, Z> source, BiFunction<K, Z, V> mapper) {
        for (Map.Entry<K, Z> entry : source.entrySet()) {
            dest.add(entry.getKey(), mapper.apply(entry.getKey(), entry.getValue()));
        }
    }

    public static <I, O> ImmutableList<O> mapToImmutableList(Collection<I> collection, Function<I, O> function) {
        // transform is lazy. copyOf applies the function once per element and freezes the result,
        // and it rejects null results.
        return ImmutableList.copyOf(Iterables.transform(collection, function));
    }

    public static String toXml(Object object) {
        ContractUtils.assertArgument(object != null, "object reference to convert to XML should not be null");

        try {
            Marshaller jaxbMarshaller = makeMarshaller(object);

            // Formatted output adds line breaks and indentation to the whole document.
            jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

            StringWriter sw = new StringWriter();
            jaxbMarshaller.marshal(object, sw);

            return sw.toString();
        } catch (JAXBException e) {
            throw new OcrException("Failed converting to XML", e);
        }

    }

    public static <T> String toXmlFragment(T object, String qname) {
        try {
            Marshaller jaxbMarshaller = makeMarshaller(object);
            // Fragment mode leaves out the XML declaration.
            jaxbMarshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);

            StringWriter sw = new StringWriter();
            // Wrapping the object in a JAXBElement writes it under the given element name without
            // relying on a root annotation. The cast to Class<T> is unchecked.
            JAXBElement<T> jaxbElement = new JAXBElement<>(QName.valueOf(qname), (Class<T>) object.getClass(), object);
            jaxbMarshaller.marshal(jaxbElement, sw);

            return sw.toString();
        } catch (JAXBException e) {
            throw new OcrException("Failed converting to XML", e);
        }
    }

    private static Marshaller makeMarshaller(Object object) throws JAXBException {
        // A new JAXBContext is built for the object's runtime class on every call.
        JAXBContext jaxbContext = JAXBContext.newInstance(object.getClass());
        Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
        jaxbMarshaller.setProperty(Marshaller.JAXB_ENCODING, StandardCharsets.UTF_8.toString());
        return jaxbMarshaller;
    }
}
