package wt.indexsearch;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import wt.util.WTException;

/**
 * Builds queries for searches with keywords translation.
 */
public class TranslationKeywordQueryBuilder extends AbstractTranslationKeywordQueryBuilder {

    /**
     * Constructor
     * 
     * @param clientLocale client locale.
     */
    public TranslationKeywordQueryBuilder(Locale clientLocale) {
        super(clientLocale);
    }

    /**
     * Return keywords fields to add to searches.
     * 
     * @return List of fields
     * @throws WTException if fails to resolve index schema or fields
     */
    @Override
    protected List<String> getKeywordFields() throws WTException {
        // For example, with sources [en, de] and client locale fr-FR, the fields are
        // translated_master_en, translated_master_de and translated_fr-FR.
        List<String> fields = new ArrayList<String>();

        /*
         * if any source language then term should match any source language
         */
        List<Locale> sourceLocales = getSourceLocaleList();
        // A null source list only skips the master fields. If the client locale is also ROOT, the
        // list comes back empty.
        if (sourceLocales != null) {
            for (Locale sourceLocale : sourceLocales) {
                fields.add(getKeywordsMasterFieldName(sourceLocale));
            }
        }

        // The ROOT locale has no translation field, so only master fields are searched.
        if (!Locale.ROOT.equals(clientLocale)) {
            fields.add(getKeywordsTranslationField(getClientLocale()));
        }

        return fields;
    }

    /**
     * Gets field used to keep keywords for master's language
     * 
     * @param masterLocale master language locale
     * @return keywords field name
     */
    protected String getKeywordsMasterFieldName(Locale masterLocale) {
        return "translated_master_" + masterLocale.toLanguageTag();
    }

    /**
     * Gets keywords field name for client language translation. (With hyphen between
     * language and country)
     * 
     * @param clientLocale client locale
     * @return name of the field keeping keywords in client locale.
     */
    protected String getKeywordsTranslationField(Locale clientLocale) {
        // toLanguageTag() joins language and country with a hyphen, for example
        // "translated_fr-FR".
        return "translated_" + clientLocale.toLanguageTag();
    }
}
