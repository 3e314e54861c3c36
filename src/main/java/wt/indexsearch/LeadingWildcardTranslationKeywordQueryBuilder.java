/*
 * Chooses the leading-wildcard keyword fields for a translated keyword search: the master field
 * always, and a locale-specific field as well unless the client locale is Locale.ROOT.
 */
package wt.indexsearch;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import wt.util.WTException;

public class LeadingWildcardTranslationKeywordQueryBuilder extends AbstractTranslationKeywordQueryBuilder {
    public static final String LEADING_WILDCARD_MASTER_FIELD = "master_translatedLeadingWildcard";

    public LeadingWildcardTranslationKeywordQueryBuilder(Locale clientLocale) {
        super(clientLocale);
    }

    protected List<String> getKeywordFields() throws WTException {
        List keywordFields = new ArrayList();
        keywordFields.add(getKeywordsMasterFieldName());
        if (!Locale.ROOT.equals(this.clientLocale)) {
            keywordFields.add(getKeywordsTranslationField(getClientLocale()));
        }

        return keywordFields;
    }

    protected String getKeywordsMasterFieldName() {
        return "master_translatedLeadingWildcard";
    }

    protected String getKeywordsTranslationField(Locale locale) {
        // The field name is built from the locale's language tag, so Locale.GERMANY gives
        // "de-DE_translatedLeadingWildcard".
        return locale.toLanguageTag() + "_" + "translatedLeadingWildcard";
    }
}
