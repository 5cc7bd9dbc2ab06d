package com.dorsadex.nlp.uima.util.chunk;

/**
 * Tag letters for chunk labelling; each prefix below is the letter plus a hyphen, so BEGIN_PREFIX
 * is "B-" and is joined to a type name.
 */
public final class ChunkingConstants {

  public static final String OUTSIDE = "O";                            // Outside annotation
  public static final String BEGIN  = "B";                             // Beginning of the annotation
  public static final String INSIDE = "I";                             // Inside annotation
  public static final String END    = "E";                             // Ending annotation
  public static final String SINGLE = "S";                             // Single token annotation

  public static final String BEGIN_PREFIX  = BEGIN + "-";              // Beginning of the annotation
  public static final String INSIDE_PREFIX = INSIDE + "-";             // Inside annotation
  public static final String END_PREFIX    = END + "-";                // Ending annotation
  public static final String SINGLE_PREFIX = SINGLE + "-";             // Single token annotation


  private ChunkingConstants() {}

}
