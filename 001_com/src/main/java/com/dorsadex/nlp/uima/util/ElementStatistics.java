/*
 * Holds the confusion counts and the precision, recall, F1 and accuracy values for one named
 * element. Each setter returns this, so values can be filled in with chained calls. The metric
 * fields are set independently and are never derived from the counts here, so the caller must keep
 * the two consistent. equals, hashCode and toString all cover the same nine fields.
 */
package com.dorsadex.nlp.uima.util;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class ElementStatistics {

  /**
   * The name may stay null when the no-arg constructor is used; equals and hashCode accept null
   * through Guava's helpers.
   */
  private String name;

  /**
   * The counts start at zero until they are set.
   */
  private int tp;
  private int tn;
  private int fp;
  private int fn;

  /**
   * Nothing in this class recomputes these values when tp, fp or the other counts change.
   */
  private double precision;
  private double recall;
  private double f1;
  private double accuracy;

  public ElementStatistics() {
  }

  public ElementStatistics(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * Returning this allows chains such as new ElementStatistics("x").setTp(3).setFp(1).
   */
  public ElementStatistics setName(String name) {
    this.name = name;
    return this;
  }

  public int getTp() {
    return tp;
  }

  public ElementStatistics setTp(int tp) {
    this.tp = tp;
    return this;
  }

  public int getTn() {
    return tn;
  }

  public ElementStatistics setTn(int tn) {
    this.tn = tn;
    return this;
  }

  public int getFp() {
    return fp;
  }

  public ElementStatistics setFp(int fp) {
    this.fp = fp;
    return this;
  }

  public int getFn() {
    return fn;
  }

  public ElementStatistics setFn(int fn) {
    this.fn = fn;
    return this;
  }

  public double getPrecision() {
    return precision;
  }

  public ElementStatistics setPrecision(double precision) {
    this.precision = precision;
    return this;
  }

  public double getRecall() {
    return recall;
  }

  public ElementStatistics setRecall(double recall) {
    this.recall = recall;
    return this;
  }

  public double getF1() {
    return f1;
  }

  public ElementStatistics setF1(double f1) {
    this.f1 = f1;
    return this;
  }

  public double getAccuracy() {
    return accuracy;
  }

  public ElementStatistics setAccuracy(double accuracy) {
    this.accuracy = accuracy;
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if(this == o) {
      return true;
    }
    if(o == null || getClass() != o.getClass()) {
      return false;
    }
    ElementStatistics that = (ElementStatistics) o;
    // The double fields are boxed and compared with Double.equals, so NaN equals NaN while 0.0 and
    // -0.0 are unequal.
    return Objects.equal(name, that.name) &&
        Objects.equal(tp, that.tp) &&
        Objects.equal(tn, that.tn) &&
        Objects.equal(fp, that.fp) &&
        Objects.equal(fn, that.fn) &&
        Objects.equal(precision, that.precision) &&
        Objects.equal(recall, that.recall) &&
        Objects.equal(f1, that.f1) &&
        Objects.equal(accuracy, that.accuracy);
  }

  @Override
  public int hashCode() {
    // This hashes exactly the fields that equals compares, so equal objects always get the same
    // hash code.
    return Objects.hashCode(name, tp, tn, fp, fn, precision, recall, f1, accuracy);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("name", name)
        .add("tp", tp)
        .add("tn", tn)
        .add("fp", fp)
        .add("fn", fn)
        .add("precision", precision)
        .add("recall", recall)
        .add("f1", f1)
        .add("accuracy", accuracy)
        .toString();
  }
}
