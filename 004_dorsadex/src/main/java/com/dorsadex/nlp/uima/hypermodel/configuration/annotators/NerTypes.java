/*
 * String constants naming entity types: dates and times, numbers, bank codes, places and
 * addresses, company suffixes, currencies and prices, invoice marker words, person names, contact
 * details, color and car make. The private constructor stops the class from being instantiated.
 */
package com.dorsadex.nlp.uima.hypermodel.configuration.annotators;

public class NerTypes {
    private NerTypes() {}

    public static final String DATE = "date";
    public static final String YEAR = "year";
    public static final String MONTH = "month";

    public static final String TIME = "time";
    /**
     * Most values here are camelCase, but "time_range" and "car_make" use underscores, so matching
     * must use the exact strings.
     */
    public static final String TIME_RANGE = "time_range";

    public static final String NUMBER = "number";
    public static final String OPERATION_HOURS = "operationHours";

    /**
     * The 01 and 02 constants are separate types with distinct values, not variants of one value.
     */
    public static final String BANK_ACCOUNT_NUMBER_01 = "bankAccountNumber01";
    public static final String BANK_ACCOUNT_NUMBER_02 = "bankAccountNumber02";
    public static final String BANK_BLZ_CODE = "bankBlzCode";
    public static final String BANK_BSB_CODE = "bankBsbCode";
    public static final String BANK_ROUTING_NUMBER = "bankRoutingNumber";
    public static final String BANK_SORT_CODE = "bankSortCode";
    public static final String SWIFT_CODE = "swiftCode";

    public static final String COUNTRY = "country";

    /**
     * The values shorten the country to a two-letter prefix, such as "ca", "us", "au" and "in".
     * The world variant uses the full word "world".
     */
    public static final String CANADA_STATE_NAME = "caStateName";
    public static final String US_STATE_NAME = "usStateName";
    public static final String AUSTRALIA_STATE_NAME = "auStateName";
    public static final String INDIA_STATE_NAME = "inStateName";
    public static final String WORLD_STATE_NAME = "worldStateName";

    public static final String UK_COUNTY = "ukCounty";

    public static final String UK_CITY = "ukCity";
    public static final String CANADA_CITY = "caCity";
    public static final String COSTA_RICA_CITY = "costaRicaCity";

    /**
     * Constant names and values do not line up here. STREET_NAME_01 holds "streetRegexName" and
     * STREET_NAME_02 holds "streetRegexName2", so look types up by value, not by the suffix in the
     * constant name.
     */
    public static final String STREET_NAME_01 = "streetRegexName";
    public static final String STREET_NAME_02 = "streetRegexName2";
    public static final String ROAD_NAME = "roadName";
    public static final String ADDRESS = "address";

    /**
     * The value is all lowercase, "zipcode", unlike the camelCase used by most other values.
     */
    public static final String ZIP_CODE = "zipcode";
    public static final String FLOOR_NAME = "floorName";
    public static final String ORDINAL_NUMBER = "ordinalNumber";

    public static final String COMPANY_SUFFIX = "companySuffix";

    public static final String CURRENCY_CODE = "currencyCode";
    public static final String CURRENCY_NAME = "currencyName";
    
    public static final String PRICE = "price";
    public static final String PRICE_WITHOUT_CURRENCY = "priceWithoutCurrency";
    
    public static final String INVOICE_DATE_MARKER_WORDS = "invoiceDateMarkerWords";
    public static final String INVOICE_NUMBER_MARKER_WORDS = "invoiceNumberMarkerWords";
    public static final String INVOICE_TAX_AMOUNT_MARKER_WORDS = "invoiceTaxAmountMarkerWords";
    public static final String INVOICE_TOTAL_AMOUNT_MARKER_WORDS = "invoiceTotalAmountMarkerWords";

    public static final String PERSON_FIRST_NAME = "personFirstName";
    public static final String PERSON_LAST_NAME = "personLastName";
    public static final String PERSON_TITLE = "personTitle";

    public static final String EMAIL = "email";
    public static final String PHONE = "phone";

    public static final String COLOR = "color";
    
    /**
     * The value contains spaces around it only in the source; the string itself is exactly
     * "car_make".
     */
    public static final String CAR_MAKE =  "car_make" ;

}
