/*
 * Carries an Expressionable object's expression string through export and import, rewriting the
 * member IDs embedded in it on import. Export writes the trimmed string as one value, and
 * single-object import is routed through the batch method. For each object, the batch method pulls
 * ID tokens out of every member expression and maps each one to its new ID through
 * ExpImpForExpressionMemberAttr. It then rewrites the matching IDs in one regex pass, sets the
 * result on the object, and updates all changed objects together. Objects must already be
 * persistent when this runs.
 */
package wt.ixb.handlers.forattributes;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wt.facade.ixb.IxbElement;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.option.ComplexExpressionData;
import wt.option.Expressionable;
import wt.util.WTException;

@ExportableType(handlerType = "Attribute", className = Expressionable.class, generateCode = false)

/**
 * The handler export/import attribute expressionable.
 */
public class ExpImpForExpressionableAttr extends _ExpImpForExpressionableAttr {

    /**
     * Name of the value holding the expression string; export writes it and batch import reads the
     * same name back.
     */
    public static final String XML_EXPRESSION = "expressionData";

    /**
     * method to create map of old member ids and new member ids
     * 
     * @param importer
     * @param expressionData
     * @return returns Map object contains old and new member ids
     * @throws WTException
     */
    private Map<String, String> getNewOldIDsForExpMembers(Importer importer, String expressionData) throws WTException {
        Map map = new HashMap();

        // Null or blank data yields an empty map, so the batch import sets the text back
        // unchanged.
        if (expressionData == null || expressionData.trim().isEmpty()) {
            return map;
        }

        ComplexExpressionData expData = ComplexExpressionData.newExpressionData(expressionData);
        Iterator members = expData.getMembers().iterator();

        while (members.hasNext()) {
            ComplexExpressionData.Member member = (ComplexExpressionData.Member) members.next();
            Set memberIDs = getMemberIDsFromMember(member);
            for (String memberID : (Set<String>) memberIDs) {
                // cache old memberId with new memberId
                String newMemberId = ExpImpForExpressionMemberAttr.getNewMemberIdFor(importer, memberID.trim());
                map.put(memberID.trim(), newMemberId);
            }
        }

        return map;
    }

    private Set<String> getMemberIDsFromMember(ComplexExpressionData.Member member) {
        Set memberIds = new HashSet();

        String expStr = member.getExpression();
        // tokenize
        expStr = expStr.replaceAll("\\(", " \\( ");
        expStr = expStr.replaceAll("\\)", " \\) ");
        // Operators become a lone ~ and parentheses are padded with spaces, so Scanner's
        // whitespace split isolates the operands; for example x10001&&!x10002 gives the tokens
        // x10001, ~, ~, x10002.
        expStr = expStr.replaceAll("&&", " ~ ");
        expStr = expStr.replaceAll("\\|\\|", " ~ ");
        expStr = expStr.replaceAll("!", " ~ ");

        // now tokenize
        Scanner scan = new Scanner(expStr);
        while (scan.hasNext()) {
            String element = scan.next().trim();
            // Operators, parentheses and short operands are dropped here, and the set removes
            // repeats within one member.
            if (isValidMemberId(element)) {
                memberIds.add(element);
            }
        }
        scan.close();

        return memberIds;
    }

    private boolean isValidMemberId(String element) {
        boolean isValid = false;
        int idx = -1;
        String idxAsString = "";
        // A token counts as an ID only if it has more than four characters and everything after
        // its first character parses to a positive int: A1234 passes as 1234, A12 is too short,
        // A0000 leaves idx at 0, and A12x4 leaves it at -1.
        if (element.length() > 4) {
            idxAsString = element.substring(1);
            try {
                idx = Integer.valueOf(idxAsString);
            } catch (Exception e) {
                // ignore
            }
            if (idx > 0) {
                isValid = true;
            }
        }
        return isValid;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void exportAttribute(Object ob, IxbElement el, Exporter exporter) throws WTException {

        Expressionable expressionableObject = (Expressionable) ob;
        String expData = expressionableObject.getExpressionData();
        if (expData != null && !expData.isEmpty()) {
            el.addValue(XML_EXPRESSION, expData.trim());
        }
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public Object importAttribute(Object ob, IxbElement el, Importer importer) throws WTException {
        IxbHndHelper.ElementObjectPair pair = new IxbHndHelper.ElementObjectPair(el, ob);
        List<IxbHndHelper.ElementObjectPair> pairs = new ArrayList<IxbHndHelper.ElementObjectPair>();
        pairs.add(pair);
        // Single-object import reuses the batch path, so it has the same persistence requirement
        // and performs its own update.
        importAttributeBatch(pairs, importer);
        return ob;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void importAttributeBatch(List<IxbHndHelper.ElementObjectPair> pairs, Importer importer) throws WTException {
        // these persistable will be updated using persistable service.
        WTCollection objects = new WTHashSet();

        Expressionable expressionableObject = null;
        IxbElement element = null;
        for (IxbHndHelper.ElementObjectPair pair : pairs) {
            if (!(pair.object instanceof Expressionable)) {
                continue;
            }
            // The object must already be stored, because the method ends by updating the collected
            // objects rather than saving new ones.
            if (!PersistenceHelper.isPersistent(pair.object)) {
                throw new WTException(" Object " + pair.object + " is not persistent, please call importAttribute/importAttributeBatch " + " inside importObjectAttributesAfterStore");
            }
            expressionableObject = (Expressionable) pair.object;
            element = pair.element;
            try {

                // get structure expressionData from xml
                String expressionData = element.getValue(XML_EXPRESSION);
                Map<String, String> memIdMap = getNewOldIDsForExpMembers(importer, expressionData);
                StringBuilder alternatives = new StringBuilder();
                for (String oldLocalIdFromOldExpData : memIdMap.keySet()) {

                    String newLocalIdFromNewExpData = memIdMap.get(oldLocalIdFromOldExpData);

                    // Old IDs without a new counterpart are left out of the pattern, so they stay
                    // as they are in the text.
                    if (newLocalIdFromNewExpData == null) {
                        continue;
                    }

                    // Collect memberIds to replace oldLocalIdFromOldExpData --> newLocalIdFromNewExpData
                    // in expressionData in a single pass
                    alternatives.append(alternatives.length() == 0 ? "" : "|").append(oldLocalIdFromOldExpData);

                }
                if (alternatives.length() > 0) {
                    // \b on both sides limits matches to whole IDs, so x1 does not match inside
                    // x10; when one ID is a prefix of another, the regex backtracks to the longer
                    // alternative, so HashMap key order does not change the result.
                    Matcher matcher = Pattern.compile("\\b(?:" + alternatives + ")\\b").matcher(expressionData);
                    StringBuffer replaced = new StringBuffer();
                    while (matcher.find()) {
                        String newId = memIdMap.get(matcher.group());
                        // quoteReplacement keeps any $ or \ in a new ID literal instead of reading
                        // them as group references.
                        matcher.appendReplacement(replaced, Matcher.quoteReplacement(newId != null ? newId : matcher.group()));
                    }
                    matcher.appendTail(replaced);
                    expressionData = replaced.toString();
                }
                expressionableObject.setExpressionData(expressionData);
            } catch (Exception e) {
                // Any failure, including a failed ID lookup, is rethrown as a WTException carrying
                // only the message text.
                throw new WTException(e.getLocalizedMessage());
            }
            objects.add(pair.object);

        }

        if (!objects.isEmpty()) {
            // One update call stores every changed object of the batch.
            PersistenceServerHelper.manager.update(objects);
        }

    }

}
