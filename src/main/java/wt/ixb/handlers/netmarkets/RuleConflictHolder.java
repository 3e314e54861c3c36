/*
 * Decides, for one EngineRule XML element being imported, whether the rule must be created,
 * updated or left as it is, and keeps that decision in flags. newRuleConflictHolder checks the
 * tag, looks up an existing rule by name, type and container, compares the stored contents with
 * the imported specification, and then reads the isDefault and enabled attributes. Callers read
 * needNewRule, updateNeeded, getRuleLob and getExistingRule to act on the result.
 */
package wt.ixb.handlers.netmarkets;

import java.io.IOException;

import wt.facade.ixb.IxbElement;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.ixb.bac.BACIXBHelper;
import wt.ixb.publicforapps.Importer;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.rule.PersistentRule;
import wt.rule.Rule;
import wt.rule.RuleType;
import wt.rule.TypeBasedRule;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.xml.XMLLob;

public class RuleConflictHolder
{
  // java.util.ResourceBundle
  private static final String _rb =
      "wt.ixb.handlers.netmarkets.NMIxResources";

  /**
   * Passed as the message arguments when a lookup finds more than one rule.
   */
  private static final Object[] EMPTY_ARRAY = new Object[0];

  NMProjectConstants.EngineRuleInfo engineTags = new NMProjectConstants.EngineRuleInfo();

  private boolean needNewRule;

  private boolean defaultRule;

  private boolean enabled;

  private XMLLob ruleLob;

  private boolean updateNeeded = false;

  /**
   * Non-null only when an existing rule differs from the imported one. In that case its contents
   * have already been replaced in memory but not saved here.
   */
  public Rule getExistingRule() throws WTException {
    return existingRule;
  }

  private String ruleName;

  private wt.rule.RuleType ruleType;

  private Rule existingRule;


  // Instances are created through newRuleConflictHolder.
  private RuleConflictHolder() {

  }

  public XMLLob getRuleLob() {
    return ruleLob;
  }

  public boolean updateNeeded() {
    return updateNeeded;
  }

  public String getRuleName() {
    return ruleName;
  }

  public boolean needNewRule() {
    return needNewRule;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public boolean isDefault() {
    return defaultRule;
  }

  public static RuleConflictHolder newRuleConflictHolder(WTContainerRef containerRef,
      String name, RuleType ruleType, IxbElement xme,
      Importer importer) throws WTException {
    RuleConflictHolder rch = new RuleConflictHolder();
    rch.initialize(containerRef, name, ruleType, xme, importer);
    return rch;
  }


  /**
   * The tag check runs before any lookup, and ruleType must be set before the container-level
   * initialize because findRule reads it.
   */
  private void initialize(WTContainerRef container, String name,
      RuleType ruleType, IxbElement xme, Importer importer)
      throws WTException {
    ProjectIXUtils
        .checkTag(xme, "EngineRule");
    this.ruleType = ruleType;
    initialize(container.getReferencedContainer(), name, xme, importer);
    populateOtherFlags(xme);
  }


  private void populateOtherFlags(IxbElement xme) throws WTException
  {
    defaultRule = processBooleanStr(xme.getAttribute("isDefault"));
    enabled = processBooleanStr(xme.getAttribute("enabled"));
  }



  private void initialize(WTContainer container, String ruleName,
      IxbElement xme, Importer importer) throws WTException {


    // When the import context holds an object type, the lookup uses the type-based rule query with
    // that type as objType.
    Object objectType = importer.generalContext.get("ObjectTypeForTypeBaseRule");

    Rule existingRule = null;
    // In BAC no lookup is made, so existingRule stays null and a new rule is always requested.
    if(!BACIXBHelper.isBAC(importer)) {
      if (objectType == null) {
        existingRule = findRule(ruleName, container, ruleType);
      } else {
        existingRule = findRule(ruleName, container, ruleType, (String)objectType);
      }
    }

    String ruleString;

    // There are three outcomes. With no rule found, needNewRule is set and a new lob holds the
    // specification. With an equivalent rule, both flags stay false and the lob is null. With a
    // differing rule, updateNeeded is set and the existing rule gets the new encoding and
    // contents.
    if (existingRule == null) {
      needNewRule = true;
      this.ruleLob = XMLLob.newXMLLob();
      ruleLob.setContents(xme.getValue("ruleSpecification"));
      this.ruleName = ruleName;
    } else {
      if (isRuleEquivalent(existingRule, xme, importer)) {
        this.needNewRule = false;
        this.ruleLob = null;
        this.ruleName = ruleName;
      } else {
        this.needNewRule = false;
        this.updateNeeded = true;
        this.existingRule = existingRule;
        this.ruleName = ruleName;
        ruleString = xme.getValue("ruleSpecification");

        try {
          String ruleEncoding = ProjectIXUtils.getEncoding(ruleString);
          existingRule.setEncoding(ruleEncoding);
          existingRule.setContents(ruleString);
        } catch (IOException e) {
          throw new WTException(e);
        } catch (WTPropertyVetoException e) {
          throw new WTException(e);
        }
      }
    }
  }


  // Compares the rule contents as strings, ignoring white space.
  private boolean isRuleEquivalent(Rule existingRule, IxbElement xme, Importer importer)
      throws WTException {
    try {
      String ruleEncoding = existingRule.getEncoding();
      String existingRuleSpecification = removeWhiteSpace(existingRule
          .getContents().trim());
      String enconodedRuleSpecification = PrepMapFile
          .doEncoding(existingRuleSpecification);
      if (NMImportProperties.VERBOSE)
      {
        System.out.println("Orig rule contents");
      }
      if (NMImportProperties.VERBOSE)
      {
        System.out.println(enconodedRuleSpecification);
      }
      String ruleString = (xme
          .getElement("ruleSpecification"))
          .getValue();
      // 9 is the length of the CDATA opening marker, so the substring starts right after it.
      if (ruleString.startsWith("<![CDATA[")) {
        ruleString = ruleString.substring(9);
      }
      if (ruleString.endsWith("]]>")) {
        ruleString = ruleString.substring(0, ruleString
            .lastIndexOf("]]>"));
      }
      ruleString = PrepMapFile
          .doEncoding(removeWhiteSpace(ruleString.trim()));
      XMLLob lob = XMLLob.newXMLLob();
      lob.setEncoding(ruleEncoding);
      lob.setContents(ruleString);
      String xmlRuleSpecification = lob.getContents();
      if (NMImportProperties.VERBOSE)
      {
        System.out.println("XML rule contents");
      }
      if (NMImportProperties.VERBOSE)
      {
        System.out.println(xmlRuleSpecification);
      }
      boolean isEqual = xmlRuleSpecification
          .equals(enconodedRuleSpecification);
      if (NMImportProperties.VERBOSE)
      {
        System.out.println("Orig value = XML value? " + isEqual);
      }
      return isEqual;
    } catch (WTPropertyVetoException e) {
      throw new WTException(e);
    }
  }


  /**
   * Matches exact name, rule type and container. More than one hit throws message "61" from the
   * bundle, and no hit returns null.
   */
  public static final Rule findRule(String ruleName, WTContainer ctx,
      RuleType ruleType) throws WTException {
    QuerySpec qs = new QuerySpec(PersistentRule.class);

    qs.appendWhere(new SearchCondition(Rule.class, "name", "=", ruleName),
        NMProjectConstants.FROM_INDICES);
    qs.appendAnd();
    qs.appendWhere(new SearchCondition(Rule.class, "ruleType", "=",
        ruleType), NMProjectConstants.FROM_INDICES);
    SearchCondition sc = WTContainerHelper
        .getWhereContainerIs(ctx);
    qs.appendAnd();
    qs.appendWhere(sc, NMProjectConstants.FROM_INDICES);
    QueryResult qr = PersistenceHelper.manager.find(qs);
    if (qr.size() > 1) {
      throw new WTException(_rb, "61", EMPTY_ARRAY);
    }
    if (qr.size() == 0) {
      return null;
    }
    return (Rule) qr.nextElement();
  }

  /**
   * Same lookup as above, restricted to type-based rules and additionally matching objType.
   */
  public static final TypeBasedRule findRule(String ruleName, WTContainer ctx,
      RuleType ruleType, String objType) throws WTException {
    QuerySpec qs = new QuerySpec(TypeBasedRule.class);

    qs.appendWhere(new SearchCondition(TypeBasedRule.class, "name", "=", ruleName),
        NMProjectConstants.FROM_INDICES);

    qs.appendAnd();

    qs.appendWhere(new SearchCondition(TypeBasedRule.class, "objType", "=", objType),
        NMProjectConstants.FROM_INDICES);

    qs.appendAnd();

    qs.appendWhere(new SearchCondition(Rule.class, "ruleType", "=",
        ruleType), NMProjectConstants.FROM_INDICES);
    SearchCondition sc = WTContainerHelper
        .getWhereContainerIs(ctx);
    qs.appendAnd();
    qs.appendWhere(sc, NMProjectConstants.FROM_INDICES);
    QueryResult qr = PersistenceHelper.manager.find(qs);
    if (qr.size() > 1) {
      throw new WTException(_rb, "61", EMPTY_ARRAY);
    }
    if (qr.size() == 0) {
      return null;
    }
    return (TypeBasedRule) qr.nextElement();
  }


  /**
   * A missing attribute counts as TRUE. Otherwise Boolean.valueOf gives true only for "true" in
   * any letter case, so "yes" or "1" gives false.
   */
  private Boolean processBooleanStr(String boolStr) {
    Object tmpVal = null;
    if (boolStr == null)
    {
      return Boolean.TRUE;
    }
    try {
      tmpVal = Boolean.valueOf(boolStr);
    } catch (Throwable t) {
      tmpVal = Boolean.FALSE;
    }
    return (Boolean) tmpVal;
  }

  /**
   * Drops every character for which Character.isWhitespace is true, including those inside text;
   * for example "a b\n c" becomes "abc".
   */
  private String removeWhiteSpace(String orig)
  {
    StringBuffer retBuff = new StringBuffer(orig.length());
    char[] origCharArr = orig.toCharArray();
    for (int i = 0; i < origCharArr.length; i++)
      if (!(Character.isWhitespace(origCharArr[i])))
        retBuff.append(origCharArr[i]);
    return retBuff.toString();
  }
}
