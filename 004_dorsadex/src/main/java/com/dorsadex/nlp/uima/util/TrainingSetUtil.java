package com.dorsadex.nlp.uima.util;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;
import com.google.common.reflect.TypeToken;
import com.google.gson.JsonSyntaxException;
import com.dorsadex.nlp.uima.docparser.json.JsonDocument;
import com.dorsadex.nlp.uima.util.random.RandomSeed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrainingSetUtil
{
    private static final String SUFFIX_JSON = ".json";
    private static final String SUFFIX_HTML = ".html";
    private static final String SUFFIX_XHTML = ".xhtml";
    public static final String TEXT_PARTS = "textParts";

    public static final Function<CSVRecord, String> DEFAULT_NAMING_STRATEGY = r -> r.getRecordNumber() + SUFFIX_HTML;


    private TrainingSetUtil()
    {
    }

    public static void xhtmlToJson( final File inputDir, final File outputDir ) throws IOException
    {
        for ( final File file : inputDir.listFiles() )
        {
            final String content = FileUtils.readFileToString( file, StandardCharsets.UTF_8 );
            final Map<String, List<String>> documentMap = new HashMap<>();
            documentMap.put( TEXT_PARTS, Collections.singletonList( content ) );

            final String json = GsonUtils.GSON.toJson( documentMap );
            FileUtils.writeStringToFile( new File( outputDir,
                    file.getName().replace( SUFFIX_XHTML, SUFFIX_JSON ) ), json, StandardCharsets.UTF_8 );
        }
    }

    public static void jsonToXhtml( final File inputDir, final File outputDir ) throws IOException
    {
        for ( final File file : inputDir.listFiles() )
        {
            final String json = FileUtils.readFileToString( file, StandardCharsets.UTF_8 );

            final Map<String, List<String>> documentMap = GsonUtils.GSON.fromJson( json,
                    new TypeToken<Map<String, List<String>>>(){}.getType() );
            final String content = documentMap.get( TEXT_PARTS ).get( 0 );

            FileUtils.writeStringToFile( new File( outputDir, file.getName() + SUFFIX_XHTML ),
                    content, StandardCharsets.UTF_8 );
        }
    }

    public static void csvToJson( final File csvFile, final File outputDir, final String column )
            throws IOException
    {
        try ( final CSVParser parser = new CSVParser( Files.newBufferedReader( csvFile.toPath(),
                StandardCharsets.UTF_8 ), CSVFormat.RFC4180.withHeader().withSkipHeaderRecord() ) )
        {
            for ( final CSVRecord record : parser )
            {

                final Map<String, Object> documentMap = new HashMap<>();

                final String text = record.toMap().get( column );
                documentMap.put( TEXT_PARTS, Arrays.asList( text ) );

                final String json = GsonUtils.GSON.toJson( documentMap );
                FileUtils.writeStringToFile( new File( outputDir, record.getRecordNumber() + SUFFIX_JSON ),
                        json, StandardCharsets.UTF_8 );
            }
        }
    }

    public static void csvToAttributeMapJson( final File csvFile, final File outputDir, final String column )
            throws IOException
    {
        try ( final CSVParser parser = new CSVParser( Files.newBufferedReader( csvFile.toPath(),
                StandardCharsets.UTF_8 ), CSVFormat.RFC4180.withHeader().withSkipHeaderRecord() ) )
        {
            for ( final CSVRecord record : parser )
            {
                final Map<String, String> attributeMap = record.toMap();

                final String name = attributeMap.remove( column );

                final String json = GsonUtils.GSON.toJson( attributeMap );
                FileUtils.writeStringToFile( new File( outputDir, name + SUFFIX_JSON ),
                        json, StandardCharsets.UTF_8 );
            }
        }
    }

    public static void csvToXhtml( final File csvFile, final File outputDir, final String column,
            final Function<String, String> textTransformer, final Function<CSVRecord, String> namingStrategy )
            throws IOException
    {
        try ( final CSVParser parser = new CSVParser( Files.newBufferedReader( csvFile.toPath(),
                StandardCharsets.UTF_8 ), CSVFormat.RFC4180.withHeader().withSkipHeaderRecord() ) )
        {
            for ( final CSVRecord record : parser )
            {
                final String content = textTransformer.apply( record.get( column ) );

                if ( !content.isEmpty() )
                {
                    FileUtils.writeStringToFile( new File( outputDir, namingStrategy.apply( record ) ),
                            content, StandardCharsets.UTF_8 );
                }
            }
        }
    }

    public static void csvToCsvRecords( final File csvFile, final File outputDir, final String... columns )
            throws IOException
    {
        splitCsvToRecords( csvFile, outputDir, ".csv", columns );
    }

    public static void splitCsvToRecords( final File csvFile, final File outputDir, final String suffix,
            final String... columns ) throws IOException
    {
        try ( final CSVParser parser = new CSVParser( Files.newBufferedReader( csvFile.toPath(),
                StandardCharsets.UTF_8 ), CSVFormat.RFC4180.withHeader().withSkipHeaderRecord() ) )
        {
            final String[] selectedColumns = ArrayUtils.isEmpty( columns ) ? parser.getHeaderMap().keySet().
                    toArray( new String[parser.getHeaderMap().keySet().size()] ) : columns;

            for ( final CSVRecord record : parser )
            {
                final List<String> namedRecords = Arrays.stream( selectedColumns ).map( record::get ).
                        collect( Collectors.toList() );

                final File file = new File( outputDir, csvFile.getName() + "-" +
                        record.getRecordNumber() + suffix );
                try ( final CSVPrinter printer = new CSVPrinter( Files.newBufferedWriter( file.toPath(),
                        StandardCharsets.UTF_8 ), CSVFormat.RFC4180.withSkipHeaderRecord() ) )
                {
                    printer.printRecord( namedRecords );
                }
            }
        }
    }

    public static void filterCsv( final File csvFile, final File outputFile, final String... columns )
            throws IOException
    {
        FileUtils.touch( outputFile );

        try ( final CSVParser parser = new CSVParser( Files.newBufferedReader( csvFile.toPath(),
                StandardCharsets.UTF_8 ), CSVFormat.RFC4180.withHeader().withSkipHeaderRecord() ) )
        {
            try ( final CSVPrinter printer = new CSVPrinter( Files.newBufferedWriter( outputFile.toPath(),
                    StandardCharsets.UTF_8 ), CSVFormat.RFC4180.withHeader( columns ) ) )
            {
                for ( final CSVRecord record : parser )
                {
                    printer.printRecord( Arrays.stream( columns ).map( record::get ).collect( Collectors.toList() ) );
                }
            }
        }
    }

    public static void filterXhtml( final File inputDir, final File outputDir, final String tagName )
            throws IOException
    {
        final Pattern pattern = Pattern.compile( "<" + tagName + ".*?extraction-tag.*?>",
                Pattern.DOTALL );

        for ( final File file : inputDir.listFiles() )
        {
            final Matcher m = pattern.matcher( FileUtils.readFileToString( file, StandardCharsets.UTF_8 ) );
            if ( m.find() )
            {
                FileUtils.copyFileToDirectory( file, outputDir );
            }
        }
    }

    public static void filterJson( final File inputDir, final File outputDir, final String tagName )
            throws IOException
    {
        final Pattern pattern = Pattern.compile( "<" + tagName + ".*?extraction-tag.*?>",
                Pattern.DOTALL );

        for ( final File file : inputDir.listFiles() )
        {
            final Matcher m = pattern.matcher( FileUtils.readFileToString( file, StandardCharsets.UTF_8 ).
                     replace( "\\u003c", "<" ).replace( "\\u003e", ">" ) );
            if ( m.find() )
            {
                FileUtils.copyFileToDirectory( file, outputDir );
            }
        }
    }

    public static void buildDataSetFromCsv( final File csvFile, final File outputDir, final String column )
            throws IOException
    {
        buildDataSetFromCsv( csvFile, outputDir, column, DEFAULT_NAMING_STRATEGY );
    }

    public static void buildDataSetFromCsv( final File csvFile, final File outputDir, final String column,
            final Function<CSVRecord, String> namingStrategy )
            throws IOException
    {
        final String style = "<link href=\"https://assets.example/ocr/ocr-xml-viewer-0" +
                ".3-scale-to-width.css\" rel=\"stylesheet\" type=\"text/css\"/>\n" +
                "\t        <script src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.8.3/jquery.min.js\"" +
                " type=\"text/javascript\"></script>\n" +
                "\t        <script src=\"https://assets.example/ocr/ocr-xml-viewer-0" +
                ".3-scale-to-width.js\"></script>\n" +
                "\t\n" +
                "\t        <script>\n" +
                "\t            $(document).ready(function() {\n" +
                "\t                generate($('body'), 1.8);\n" +
                "\t            });\n" +
                "\t        </script>";

        TrainingSetUtil.csvToXhtml( csvFile, outputDir, column, t -> {
            return t.replaceAll( "(<document[^>]*>)", "$1" + Matcher.quoteReplacement( style ) );
        }, namingStrategy );

        trainTestSplit( outputDir, 0.3, 123 );
    }

    public static void buildTableDataSetFromCsv( final File csvFile, final File outputDir, final String column,
            final Function<CSVRecord, String> namingStrategy )
            throws IOException
    {
        final String style = "<link href=\"https://assets.example/ocr/ocr-xml-viewer-0" +
                ".3-scale-to-width.css\" rel=\"stylesheet\" type=\"text/css\"/>\n" +
                "\t        <script src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.8.3/jquery.min.js\"" +
                " type=\"text/javascript\"></script>\n" +
                "\t        <script src=\"https://assets.example/ocr/ocr-xml-viewer-0" +
                ".3-scale-to-width.js\"></script>\n" +
                "\t\n" +
                "\t        <script>\n" +
                "\t            $(document).ready(function() {\n" +
                "\t                generate($('body'), 1.8);\n" +
                "\t            });\n" +
                "\t        </script>" +
                "<style>\n" +
                "org1 {background-color: red;}\n" +
                "org2 {background-color: blue;}\n" +
                "person1 {background-color: yellow;}\n" +
                "person2 {background-color: green;}\n" +
                "location1 {background-color: purple;}\n" +
                "location2 {background-color: pink;}\n" +
                "vessel1 {background-color: gold;}\n" +
                "</style>";

        TrainingSetUtil.csvToXhtml( csvFile, outputDir, column, t -> {
            // Add tag order and append order attributes to tagged content
            final Pattern startTagPattern = Pattern.compile( "<[^>]*?data-value=\"[^\"]*\"[^>]*?>" );
            final Pattern endTagPattern = Pattern.compile( "</[^>]*?>" );
            String result = "";
            int tagOrder = 1;
            Matcher m;
            while ( ( m = startTagPattern.matcher( t ) ).find() )
            {
                String startTag = t.substring( m.start(), m.end() ).replaceAll( "(?s)\\s+", " " );
                tagOrder++;
                startTag = startTag.replaceAll( "\\s*tagorder\\s*=\\s*\"\\d+\"", "" ).
                        replaceAll( "\\s*appendorder\\s*=\\s*\"\\d+\"", "" ).
                        replaceAll( "(?s)>\\s*$", " tagorder=\"" + tagOrder + "\">" ).
                        replaceAll( "(?s)>\\s*$", " appendorder=\"" + 1 + "\">" );
                result += t.substring( 0, m.start() ) + startTag;
                t = t.substring( m.end() );
                Matcher m2;
                if ( ( m2 = endTagPattern.matcher( t ) ).find() )
                {
                    final String taggedContent = t.substring( 0, m2.start() );
                    final String endTag = t.substring( m2.start(), m2.end() );
                    result += taggedContent.replaceAll( "(?s)([\\n\\r])\\s*", endTag + "$1" + startTag ) + endTag;
                    t = t.substring( m2.end() );
                }
            }
            result += t;
            // Add row and cell tags for table parsing
            result = result.replaceAll( "(?s)[\\n\\r]\\s*", "</td></tr><tr><td>" ).
                    replaceAll( "(?s)^", "<document>" + Matcher.quoteReplacement( style ) + "<table><tr><td>" ).
                    replaceAll( "(?s)$", "</td></tr></table></document>" );
            return result;
        }, namingStrategy );

        trainTestSplit( outputDir, 0.3, 123 );
    }

    public static void trainTestSplit( final File dir, final double ratio, final int seed )
            throws IOException
    {
        final Path root = dir.toPath();
        final Random r = new Random( seed );
        try ( final Stream<Path> stream = Files.list( root ) )
        {
            final List<Path> records = stream.sorted( new RandomComparator<>( r ) ).collect(
                    Collectors.toList() );

            final int testSize = ( int ) ( records.size() * ratio );
            final Path testDir = root.resolve( "test" );
            Collections.shuffle( records, r );
            moveFiles( records.subList( 0, testSize ), testDir, "test." );
            final Path trainDir = root.resolve( "train" );
            moveFiles( records.subList( testSize, records.size() ), trainDir, "train." );
        }
    }

    public static void moveFiles( final List<Path> files, final Path targetDir, final String prefix )
            throws IOException
    {
        if ( !Files.exists( targetDir ) )
        {
            Files.createDirectory( targetDir );
        }
        for ( final Path from : files )
        {
            Files.move( from, targetDir.resolve( prefix + from.getFileName() ), StandardCopyOption.REPLACE_EXISTING );
        }
    }

    public static void buildHistoricalReferenceData( final File inputDir, final File outputFile,
            final String... tagNames )
            throws IOException
    {
        try ( final BufferedWriter out = Files.newBufferedWriter( outputFile.toPath(), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE ) )
        {
            try ( final CSVPrinter printer = new CSVPrinter( out, CSVFormat.RFC4180.withHeader( tagNames ) ) )
            {
                try (final Stream<Path> stream = Files.list( inputDir.toPath() ) )
                {
                    stream.forEach( p -> {
                        try
                        {
                            final List<String> chunks = new ArrayList<>();

                            final String content = new String( Files.readAllBytes( p ), StandardCharsets.UTF_8 );

                            final Map<String, List<Tag>> tagMap = TaggedTextUtils.collectTagsMap(
                                    content, true );

                            for ( final String tag : tagNames )
                            {
                                final Collection<List<Tag>> values = TaggedTextUtils.getChunksOfTags( tagMap,
                                        tag );
                                final Optional<List<Tag>> firstValueOpt = values.stream().findFirst();
                                final String firstValue = firstValueOpt.isPresent() ?
                                        TaggedTextUtils.getChunkText( firstValueOpt.get() ) : null;
                                chunks.add( firstValue );
                            }

                            printer.printRecord( chunks );
                        }
                        catch ( IOException e )
                        {
                            logger.error( "Error writing historical data", e );
                        }
                    } );
                }
            }
        }
    }

    public static void buildWorkerCorrectionData( final File inputDir, final File outputFile )
            throws IOException
    {
        Files.createDirectories( outputFile.toPath() );

        final SetMultimap<String, Pair<String, String>> tasks = HashMultimap.create();
        try (final Stream<Path> stream = Files.list( inputDir.toPath() ) )
        {
            stream.forEach( p -> {
                try
                {
                    final String content = new String( Files.readAllBytes( p ), StandardCharsets.UTF_8 );

                    final Map<String, List<Tag>> tagMap = TaggedTextUtils.collectTagsMap( content, true );

                    for ( final String tag : tagMap.keySet() )
                    {
                        final Collection<List<Tag>> values = TaggedTextUtils.getChunksOfTags( tagMap, tag );
                        for ( final List<Tag> value : values )
                        {
                            final String chunkText = TaggedTextUtils.getChunkText( value ).trim();
                            final Optional<String> chunkCorrectedOpt = value.stream().map(
                                    f -> f.getAttribute( "data-value" ) ).filter( Objects::nonNull ).findAny();
                            final String chunkCorrected = chunkCorrectedOpt.orElse( chunkText ).replace( "\\n", " " ).
                                    replaceAll( "\\s+", " " ).trim();
                            if ( !chunkText.equalsIgnoreCase( chunkCorrected ) )
                            {
                                tasks.put( tag, Pair.of( chunkText, chunkCorrected ) );
                            }
                        }
                    }
                }
                catch ( IOException e )
                {
                    logger.error( "Error building worker correction data", e );
                }
            } );
        }

        for ( final Map.Entry<String, Collection<Pair<String, String>>> tag : tasks.asMap().entrySet() )
        {
            final String tagName = tag.getKey();
            final Collection<Pair<String, String>> taskCollection = tag.getValue();

            try ( final CSVPrinter printer = new CSVPrinter( Files.newBufferedWriter(
                    outputFile.toPath().resolve( tagName + ".csv" ), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE ), CSVFormat.RFC4180.withHeader( "originalValue",
                    "correctedValue" ) ) )
            {
                for ( final Pair<String, String> task : taskCollection )
                {
                    printer.printRecord( task.getLeft(), task.getRight() );
                }
            }
        }
    }

    public static void printTag() throws IOException
    {
        final Path inputDir = Paths.get( "/Users/someuser/Downloads/ct-gb-3k/train" );

        final Set<String> errors = new HashSet<>();

        try ( final Stream<Path> stream = Files.list( inputDir ) )
        {
            stream.forEach( p -> {
                try
                {
                    final String content = new String( Files.readAllBytes( p ), StandardCharsets.UTF_8 );
                    final Map<String, List<Tag>> tagMap = TaggedTextUtils.collectTagsMap(
                            content, true );

                    final Collection<List<Tag>> tags = TaggedTextUtils.getChunksOfTags( tagMap, "tax_amount" );
                    tags.forEach( t -> {
                        final String text = TaggedTextUtils.getChunkText( t );
                        final String correctedText = TaggedTextUtils.getChunkCorrectedText( t );
                        logger.info( "{}\t{}", text, correctedText );
                    } );
                }
                catch ( IOException e )
                {
                    logger.error( "Error writing tags", e );
                }
            } );
        }
        logger.info( "errors={}", errors );
    }

    public static void buildPRCurve( final Path file, final String prefix ) throws IOException
    {
        final String scoreColumn = prefix + "_score";
        final String goldColumn = prefix + "_gold";
        final String extractedColumn = prefix + "_extracted";

        try ( final CSVParser parser = new CSVParser( Files.newBufferedReader( file, StandardCharsets.UTF_8 ),
                CSVFormat.RFC4180.withHeader().withSkipHeaderRecord() ) )
        {
            final List<CSVRecord> records = parser.getRecords();

            final List<CSVRecord> recs = records.stream().filter(
                    r -> StringUtils.isNotBlank( r.get( scoreColumn ) ) ).collect( Collectors.toList() );

            final TreeSet<Double> values = recs.stream().map(
                    r -> new BigDecimal( r.get( scoreColumn ) ).setScale( 4,
                            BigDecimal.ROUND_HALF_UP ).doubleValue() ).collect(
                    Collectors.toCollection( TreeSet::new ) );

            for ( final Double filterValue : values )
            {
                calcPR( recs, filterValue, scoreColumn, goldColumn, extractedColumn );
            }
        }
    }

    public static void calcPR( final List<CSVRecord> records, final Double filterValue, final String scoreColumn,
            final String goldColumn, final String extractedColumn )
    {
        int errorExtractedFalse = 0;
        int correctExtractedFalse = 0;
        int errorExtractedTrue = 0;
        int correctExtractedTrue = 0;

        for ( final CSVRecord csvRecord : records )
        {
            final String gold = csvRecord.get( goldColumn );
            final Double score = Double.valueOf( csvRecord.get( scoreColumn ) );
            final String extracted = csvRecord.get( extractedColumn );

            final String result = score >= filterValue ? extracted : "";

            if ( StringUtils.isEmpty( gold ) && StringUtils.isEmpty( result ) )
            {
                correctExtractedFalse++;
            }
            else if ( !StringUtils.isEmpty( gold ) && StringUtils.isEmpty( result ) )
            {
                errorExtractedTrue++;
            }
            else if ( com.google.common.base.Objects.equal( gold, result ) )
            {
                correctExtractedTrue++;
            }
            else
            {
                errorExtractedFalse++;
            }
        }

        logger.info( "{}\t{}\t{}\t{}\t{}\t{}\t{}\t{}\t{}", filterValue, correctExtractedTrue, correctExtractedFalse,
                errorExtractedFalse, errorExtractedTrue,
                ( correctExtractedFalse + correctExtractedTrue ) / ( double ) ( records.size() ),
                correctExtractedTrue / ( 1.0 * ( correctExtractedTrue + errorExtractedFalse ) ),
                correctExtractedTrue / ( 1.0 * ( correctExtractedTrue + errorExtractedTrue ) ),
                ( 2.0 * correctExtractedTrue ) / ( 2.0 * correctExtractedTrue + errorExtractedFalse + errorExtractedTrue ) );
    }

    public final static class RandomComparator<T> implements Comparator<T>
    {

        private final Map<T, Integer> map = new IdentityHashMap<>();
        private final Random random;

        public RandomComparator()
        {
            this( new Random( RandomSeed.get() ) );
        }

        public RandomComparator( final Random random )
        {
            this.random = random;
        }

        @Override
        public final int compare( final T t1, final T t2 )
        {
            return Integer.compare( rankOf( t1 ), rankOf( t2 ) );
        }

        private int rankOf( final T t )
        {
            synchronized ( map )
            {
                return map.computeIfAbsent( t, k -> random.nextInt() );
            }
        }
    }

    public static String getGoldContentFromJsonOrHtml( final Path file ) throws IOException
    {
        final String content = new String( Files.readAllBytes( file ), StandardCharsets.UTF_8 );

        String result = content;

        try
        {
            final JsonDocument doc = GsonUtils.GSON.fromJson( content, JsonDocument.class );
            if ( null == doc.getTextParts() )
            {
                throw new IllegalArgumentException( "Invalid content in file " + file );
            }
            result = doc.getTextParts().get( 0 );
        }
        catch ( JsonSyntaxException e )
        {
            // Not JSON: the file content is used as is
        }

        return result;
    }

    public static String getFileNameWithJsonExtension( final String file )
    {
        return file + ".json";
    }

    private static final Logger logger = LoggerFactory.getLogger( TrainingSetUtil.class );
}
