/*
 * Provides file-system helpers for listing, writing, copying, renaming and deleting files. When
 * RandomSeed.isFixedSeed() is true, the listing and writing methods sort their results, by
 * absolute path or by plain string order, so repeated runs see files in the same order. Otherwise
 * they keep whatever order Commons IO or the file system returns. The copy, rename and delete
 * helpers log failures instead of throwing, so one bad file does not stop the rest of the batch.
 */
package com.dorsadex.nlp.uima.util;

import com.dorsadex.nlp.uima.util.random.RandomSeed;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AutoMlFileUtils {

  private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

  /**
   * Each run of non-word characters becomes a single underscore, so "my data-set v2" becomes
   * "my_data_set_v2".
   */
  private static final Pattern NON_WORD_PATTERN = Pattern.compile("\\W+");

  private AutoMlFileUtils() {

  }

  public static String escapeFolderName(String folderName) {
    return NON_WORD_PATTERN.matcher(folderName).replaceAll("_");
  }

  public static Collection<File> listFiles(File directory, IOFileFilter fileFilter, IOFileFilter dirFilter) {
    Collection<File> fileCollection = FileUtils.listFiles(directory, fileFilter, dirFilter);

    // Without a fixed seed, the collection is returned in the order Commons IO produced it, with
    // no copy and no sort.
    if (!RandomSeed.isFixedSeed()) {
      return fileCollection;
    }

    return fileCollection.stream()
        .sorted(getFixedSeedFileComparator())
        .collect(Collectors.toList());
  }

  public static void writeFilePaths(File filesJsonFile, Collection<String> filesPaths) throws IOException {
    Collection<String> filesPathsOut = filesPaths;

    // Sorting only in fixed-seed mode makes the written file identical across runs. Each path is
    // written as one UTF-8 line.
    if (RandomSeed.isFixedSeed()) {
      filesPathsOut = filesPaths.stream().sorted().collect(Collectors.toList());
    }

    FileUtils.writeLines(filesJsonFile, StandardCharsets.UTF_8.name(), filesPathsOut);
  }

  public static void copyFilesToDirectory(List<File> sourceFiles, File destDir) {
    // An IOException for one file is logged and skipped, so the remaining files are still copied
    // and the caller never sees the failure.
    sourceFiles.forEach(sourceFile -> {
      try {
        FileUtils.copyFileToDirectory(sourceFile, destDir);
      } catch (IOException e) {
        logger.error("Can not copy file {} to folder {}", sourceFile, destDir);
      }
    });
  }

  /**
   * The path is resolved in order: a directory yields the files directly inside it; an existing
   * file is read as one path per line; otherwise the sibling "_all" is tried. For example, a
   * missing "/data/train" falls back to "/data/_all", and if that is also absent an
   * IllegalArgumentException is thrown.
   */
  public static List<String> listFilePaths(String filesLocationPath) throws IOException {
    File filesLocation = new File(filesLocationPath);
    if (filesLocation.isDirectory()) {
      return listFilePathsInFolder(filesLocation);
    } else if (filesLocation.exists()) {
      return Files.readAllLines(Paths.get(filesLocationPath));
    } else {
      // fall back to the "_all" file next to the given path
      Path fallbackFile = Paths.get(filesLocationPath).resolveSibling("_all");
      if (fallbackFile.toFile().exists()) {
        return Files.readAllLines(fallbackFile);
      }
      String message = String.format("Cannot read from %s", filesLocation);
      throw new IllegalArgumentException(message);
    }
  }

  private static List<String> listFilePathsInFolder(File folder) throws IOException {
    boolean fixedSeed = RandomSeed.isFixedSeed();
    if (!folder.isDirectory()) {
      throw new IllegalArgumentException("Cannot be invoked for non-folder files, invoked for path=" + folder);
    }
    // The listing is not recursive and keeps only regular files. The try-with-resources closes the
    // directory stream that Files.list opens.
    try (Stream<Path> paths = Files.list(folder.toPath())) {
      List<String> filesPaths = paths
          .filter(path -> path.toFile().isFile())
          .map(Path::toAbsolutePath)
          .map(Path::toString)
          .collect(Collectors.toList());
      if (!fixedSeed) {
        return filesPaths;
      }
      return filesPaths.stream()
          .sorted(String::compareTo)
          .collect(Collectors.toList());
    }
  }

  /**
   * The caller must close the returned stream, because Files.list keeps a directory handle open
   * until the stream is closed.
   */
  public static Stream<Path> listFiles(Path path) throws IOException {
    if (!RandomSeed.isFixedSeed()) {
      return Files.list(path);
    }
    return Files.list(path).sorted(getFixedSeedPathComparator());
  }

  public static void prefixFilesInFolder(String prefix, String folderPath) {
    File resultFolder = new File(folderPath);
    if (!resultFolder.isDirectory()) {
      return;
    }
    Collection<File> resultFiles = FileUtils.listFiles(resultFolder, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE);
    resultFiles.forEach(file -> {
      String name = file.getName();
      // Names that already start with the prefix are skipped, so running this twice does not add
      // the prefix twice.
      if (!name.startsWith(prefix)) {
        boolean renamed = file.renameTo(new File(resultFolder, prefix + name));
        if (!renamed) {
          logger.warn("File wasn't renamed from {} using prefix {}", name, prefix);
        }
      }
    });
  }

  /**
   * A failed delete is only logged, so the caller cannot tell from this method whether the file is
   * still there.
   */
  public static void deleteFileIfExists(File file) {
    if (!file.exists()) {
      return;
    }
    logger.warn("Target file already exists, deleting: {}", file.getPath());
    boolean deleted = file.delete();
    if (!deleted) {
      logger.warn("File wasn't deleted with path={}", file);
    }
  }

  public static void deleteFolderIfExists(File folder) throws IOException {
    if (!folder.exists()) {
      return;
    }
    logger.warn("Target folder already exists, deleting: {}", folder.getPath());
    FileUtils.deleteDirectory(folder);
  }

  public static Comparator<File> getFixedSeedFileComparator() {
    return Comparator.comparing(File::getAbsolutePath);
  }

  /**
   * Converting each Path to a File and comparing absolute paths gives Paths the same order that
   * getFixedSeedFileComparator gives Files.
   */
  public static Comparator<Path> getFixedSeedPathComparator() {
    return Comparator.comparing(path -> path.toFile().getAbsolutePath());
  }
}
