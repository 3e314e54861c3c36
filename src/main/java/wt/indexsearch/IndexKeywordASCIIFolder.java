package wt.indexsearch;

import java.text.Normalizer;

/**
 * Folds accented and other non-ASCII Latin letters of keyword search criteria to their ASCII
 * forms, as the index folds the text it indexes, so that wildcard criteria (which the index does
 * not analyse) match the folded terms: "Café*" becomes "Cafe*", "Straße" becomes "Strasse".
 */
public class IndexKeywordASCIIFolder {

	private static final String[][] LIGATURES = { { "\u00df", "ss" }, { "\u00c6", "AE" }, { "\u00e6", "ae" }, { "\u0152", "OE" },
			{ "\u0153", "oe" }, { "\u00d8", "O" }, { "\u00f8", "o" }, { "\u0141", "L" }, { "\u0142", "l" }, { "\u00d0", "D" },
			{ "\u00f0", "d" }, { "\u00de", "TH" }, { "\u00fe", "th" }, { "\u0110", "D" }, { "\u0111", "d" } };

	public static String deAccent(String text) {
		if (text == null) {
			return null;
		}
		String folded = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
		for (String[] ligature : LIGATURES) {
			folded = folded.replace(ligature[0], ligature[1]);
		}
		return folded;
	}
}
