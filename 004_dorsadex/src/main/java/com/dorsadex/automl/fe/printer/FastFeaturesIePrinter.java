/*
 * Writes one document's feature items to a CSV file with the header featureHashName, value, begin,
 * end. Each feature item becomes one row, and every row repeats the begin and end offsets of its
 * focus element.
 */
package com.dorsadex.automl.fe.printer;

import com.dorsadex.automl.fe.instance.AutoMlFastIeFeatureInstanceCreator;
import com.dorsadex.automl.filter.FeatureItem;
import com.dorsadex.nlp.uima.api.writer.FeatureFileUtils;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.nlp.component.util.Position;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class FastFeaturesIePrinter {

    private static final String[] FAST_FEATURES_IE_HEADER = new String[]{
            "featureHashName",
            "value",
            "begin",
            "end"
    };
    private static final String CSV_EXTENSION = ".csv";

    private Path fastFeaturesResultFolder;
    private boolean compressFeatures;

    public FastFeaturesIePrinter(Path fastFeaturesResultFolder, boolean compressFeatures) {
        this.fastFeaturesResultFolder = fastFeaturesResultFolder;
        this.compressFeatures = compressFeatures;
    }


    public void print(Collection<AutoMlFastIeFeatureInstanceCreator.FocusPositionToFeatureItems> featureItemsForSave, String baseName) {
        // A base name of "report" resolves to report.csv inside the feature folder.
        Path filePath = fastFeaturesResultFolder.resolve(baseName + CSV_EXTENSION);

        // try-with-resources closes the CSV printer, and with it the writer, even when a record
        // fails.
        try (CSVPrinter printer = new CSVPrinter(FeatureFileUtils.createWriter(filePath, compressFeatures),
                CSVFormat.RFC4180.withHeader(FAST_FEATURES_IE_HEADER))) {

            for (AutoMlFastIeFeatureInstanceCreator.FocusPositionToFeatureItems item : featureItemsForSave) {

                Position position = item.getFocusPosition();
                List<FeatureItem> featureItems = item.getFeatureItems();

                // A focus element with no feature items writes no rows at all.
                for (FeatureItem featureItem : featureItems) {
                    printer.printRecord(
                            featureItem.getFeatureNameHash(),
                            featureItem.getValue(),
                            position.getBegin(),
                            position.getEnd()
                    );
                }
            }
        } catch (IOException e) {
            // Write failures reach callers as an unchecked SdkException.
            throw new SdkException(e);
        }
    }
}
