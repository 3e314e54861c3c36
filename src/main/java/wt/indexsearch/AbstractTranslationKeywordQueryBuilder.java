package wt.indexsearch;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import wt.index.IndexConstants;
import wt.util.WTException;

/**
 * Base of the query builders for searches with keywords translation: the client's locale and the
 * languages the indexed (master) keywords are in; subclasses name the fields to search.
 */
public abstract class AbstractTranslationKeywordQueryBuilder {

    protected Locale clientLocale;

    protected AbstractTranslationKeywordQueryBuilder(Locale clientLocale) {
        this.clientLocale = clientLocale == null ? Locale.ROOT : clientLocale;
    }

    public Locale getClientLocale() {
        return clientLocale;
    }

    /**
     * The languages master keywords are indexed in: the indexing languages of the settings.
     */
    protected List<Locale> getSourceLocaleList() {
        List<String> languages = IndexConstants.INDEXING_LANGUAGE_LIST;
        if (languages == null) {
            return null;
        }
        List<Locale> locales = new ArrayList<Locale>();
        for (String language : languages) {
            locales.add(Locale.forLanguageTag(language));
        }
        return locales;
    }

    /**
     * Keywords fields to add to searches.
     */
    protected abstract List<String> getKeywordFields() throws WTException;
}
