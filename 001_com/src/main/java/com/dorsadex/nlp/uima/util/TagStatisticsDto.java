/*
 * Holds one tag's evaluation counts (extracted, gold, correct), the precision, recall and F1
 * derived from them, and five curve-based scores that callers set separately. The constructor and
 * setExtracted derive precision, recall and F1 from the counts. fromCSVRecord instead copies all
 * three straight from the file without recomputing them. Values are written as one tab-separated
 * record in a fixed column order that must line up with TagsStatistics.headers(). average merges
 * rows for the same tag taken from several files.
 */
package com.dorsadex.nlp.uima.util;

import com.google.common.base.Joiner;

import java.io.IOException;
import java.util.Collection;
import java.util.function.ToDoubleFunction;

import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;

public class TagStatisticsDto {
    private String tag;
    private int extracted;
    private int gold;
    private int correct;

    private double precision;
    private double recall;
    private double f1;

    private double rpcAuc;
    private double rpcOver80Auc;
    private double rpcOver90Auc;
    private double rocAuc;
    private double mse;

    public TagStatisticsDto() {
    }

    public TagStatisticsDto(String tag, int extracted, int gold, int correct) {
        this.tag = tag;
        this.extracted = extracted;
        this.gold = gold;
        this.correct = correct;

        // Both counts zero means nothing was expected and nothing was wrong, so precision is 1.0.
        // With extracted 4 and correct 3 it is 0.75. A nonzero correct with zero extracted falls
        // through to 0.0.
        this.precision = correct == 0 && this.extracted == 0
                ? 1.0d
                : this.extracted > 0
                  ? (double) this.correct / this.extracted
                  : 0.0d;

        // Recall uses the same rule against gold: gold 6 and correct 3 give 0.5, and both zero
        // gives 1.0.
        this.recall = correct == 0 && this.gold == 0
                ? 1.0d
                : this.gold > 0
                  ? (double) this.correct / this.gold
                  : 0;
        // F1 is the harmonic mean, so precision 0.75 and recall 0.5 give 2*0.375/1.25 = 0.6. The
        // guard returns 0.0 instead of dividing by zero when both are zero.
        this.f1 = this.precision + this.recall > 0
                ? 2 * this.precision * this.recall / (this.precision + this.recall)
                : 0.0d;
    }

    /**
     * Repeats the constructor's formulas so the derived scores follow a changed count; only
     * setExtracted calls it.
     */
    private void recomputeScores() {
        this.precision = correct == 0 && this.extracted == 0
                ? 1.0d
                : this.extracted > 0
                  ? (double) this.correct / this.extracted
                  : 0.0d;

        this.recall = correct == 0 && this.gold == 0
                ? 1.0d
                : this.gold > 0
                  ? (double) this.correct / this.gold
                  : 0;
        this.f1 = this.precision + this.recall > 0
                ? 2 * this.precision * this.recall / (this.precision + this.recall)
                : 0.0d;
    }

    public String getTag() {
        return tag;
    }

    public int getExtracted() {
        return extracted;
    }

    /**
     * gold and correct have no setters, so this is the only mutation that keeps precision, recall
     * and F1 in step.
     */
    public TagStatisticsDto setExtracted(int extracted) {
        this.extracted = extracted;
        recomputeScores();
        return this;
    }

    public int getGold() {
        return gold;
    }

    public int getCorrect() {
        return correct;
    }

    public double getPrecision() {
        return precision;
    }

    public double getRecall() {
        return recall;
    }

    public double getF1() {
        return f1;
    }

    public double getRpcAuc() {
        return rpcAuc;
    }

    /**
     * Curve-score setters return this for the chained building done in average and TagsStatistics;
     * they do not touch the derived scores.
     */
    public TagStatisticsDto setRpcAuc(double rpcAuc) {
        this.rpcAuc = rpcAuc;
        return this;
    }

    public double getRpcOver80Auc() {
        return rpcOver80Auc;
    }

    public TagStatisticsDto setRpcOver80Auc(double rpcOver80Auc) {
        this.rpcOver80Auc = rpcOver80Auc;
        return this;
    }

    public double getRpcOver90Auc() {
        return rpcOver90Auc;
    }

    public TagStatisticsDto setRpcOver90Auc(double rpcOver90Auc) {
        this.rpcOver90Auc = rpcOver90Auc;
        return this;
    }

    public double getRocAuc() {
        return rocAuc;
    }

    public TagStatisticsDto setRocAuc(double rocAuc) {
        this.rocAuc = rocAuc;
        return this;
    }

    public double getMse() {
        return mse;
    }

    public TagStatisticsDto setMse(double mse) {
        this.mse = mse;
        return this;
    }

    /**
     * Emits the same value order as toRecordValues, so the printer's header must be
     * TagsStatistics.headers().
     */
    public void print(CSVPrinter printer) throws IOException {
        printer.printRecord(toRecordValues());
    }

    @Override
    public String toString() {
        // Guava's Joiner rejects null parts, so this needs a non-null tag; the line ends with a
        // trailing tab and then a newline.
        return Joiner.on("\t").join(toRecordValues()) + "\t\n";
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof TagStatisticsDto)) return false;

        final TagStatisticsDto that = (TagStatisticsDto) o;

        if (correct != that.correct) return false;
        if (extracted != that.extracted) return false;
        if (Double.compare(that.f1, f1) != 0) return false;
        if (gold != that.gold) return false;
        if (Double.compare(that.precision, precision) != 0) return false;
        if (Double.compare(that.recall, recall) != 0) return false;
        if (Double.compare(that.rpcAuc, rpcAuc) != 0) return false;
        if (Double.compare(that.rocAuc, rocAuc) != 0) return false;
        if (Double.compare(that.mse, mse) != 0) return false;
        // Null-safe tag check: two null tags count as equal.
        return !(tag != null ? !tag.equals(that.tag) : that.tag != null);

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Folds each field with the usual 31 multiplier; doubles go through doubleToLongBits and
        // an xor of the high and low halves.
        result = (tag != null ? tag.hashCode() : 0);
        result = 31 * result + extracted;
        result = 31 * result + gold;
        result = 31 * result + correct;
        temp = Double.doubleToLongBits(precision);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(recall);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(f1);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(rpcAuc);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(rocAuc);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mse);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * This order defines the output columns and must match TagsStatistics.headers() one for one.
     */
    private Object[] toRecordValues() {
        return new Object[]{tag, extracted, gold, correct, precision, recall, f1,
                rpcAuc, rpcOver80Auc, rpcOver90Auc, rocAuc, mse};
    }

    /**
     * The TAG column is read with a plain get, so it must exist; numeric columns that are absent
     * become 0. Precision, recall and F1 come from the file as written, even when they disagree
     * with the counts.
     */
    public static TagStatisticsDto fromCSVRecord(CSVRecord record) {
        final TagStatisticsDto dto = new TagStatisticsDto();
        dto.tag = record.get(com.dorsadex.nlp.uima.util.TagsStatistics.COLUMN_TAG);
        dto.extracted = readInt(record, TagsStatistics.COLUMN_EXTRACTED);
        dto.gold = readInt(record, TagsStatistics.COLUMN_GOLD);
        dto.correct = readInt(record, TagsStatistics.COLUMN_CORRECT);

        dto.precision = readDouble(record, TagsStatistics.COLUMN_PRECISION);
        dto.recall = readDouble(record, TagsStatistics.COLUMN_RECALL);
        dto.f1 = readDouble(record, TagsStatistics.COLUMN_F1);

        dto.rpcAuc = readDouble(record, TagsStatistics.COLUMN_RPC_AUC);
        dto.rpcOver80Auc = readDouble(record, TagsStatistics.COLUMN_RPC_OVER_80_AUC);
        dto.rpcOver90Auc = readDouble(record, TagsStatistics.COLUMN_RPC_OVER_90_AUC);
        dto.rocAuc = readDouble(record, TagsStatistics.COLUMN_ROC_AUC);
        dto.mse = readDouble(record, TagsStatistics.COLUMN_MSE);

        return dto;
    }

    private static int readInt(CSVRecord record, String columnName) {
        // A present but non-numeric value throws NumberFormatException.
        return record.isSet(columnName) ? Integer.parseInt(record.get(columnName)) : 0;
    }

    private static double readDouble(CSVRecord record, String columnName) {
        return record.isSet(columnName) ? Double.parseDouble(record.get(columnName)) : 0.0d;
    }

    /**
     * Counts are summed and precision and recall recomputed from the sums rather than averaged.
     * For example, extracted 4 and 6 with correct 3 and 3 give 6/10 = 0.6, not the mean of 0.75
     * and 0.5. Curve scores are plain means. An empty collection yields zero counts, so precision,
     * recall and F1 are 1.0 and every curve score is 0.0.
     */
    public static TagStatisticsDto average(Collection<TagStatisticsDto> dtos, String tag) {
        final int sumExtracted = dtos.stream().mapToInt(TagStatisticsDto::getExtracted).sum();
        final int sumGold = dtos.stream().mapToInt(TagStatisticsDto::getGold).sum();
        final int sumCorrect = dtos.stream().mapToInt(TagStatisticsDto::getCorrect).sum();

        return new TagStatisticsDto(tag, sumExtracted, sumGold, sumCorrect)
                .setRpcAuc(averageOf(dtos, TagStatisticsDto::getRpcAuc))
                .setRpcOver80Auc(averageOf(dtos, TagStatisticsDto::getRpcOver80Auc))
                .setRpcOver90Auc(averageOf(dtos, TagStatisticsDto::getRpcOver90Auc))
                .setRocAuc(averageOf(dtos, TagStatisticsDto::getRocAuc))
                .setMse(averageOf(dtos, TagStatisticsDto::getMse));
    }

    private static double averageOf(Collection<TagStatisticsDto> dtos, ToDoubleFunction<? super TagStatisticsDto> mapper) {
        // orElse supplies 0.0 when the collection is empty.
        return dtos.stream().mapToDouble(mapper).average().orElse(0.0);
    }
}
