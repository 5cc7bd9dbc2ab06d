/*
 * Defines the string keys "tf" and "df" that select and name tf-idf model files.
 */
package com.dorsadex.nlp.uima.annotator.tfidf;

public class FrequencyType{
    public static final String TF = "tf";
    public static final String DF = "df";
}
