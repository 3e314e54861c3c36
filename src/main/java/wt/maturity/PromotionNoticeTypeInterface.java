package wt.maturity;

/**
 * Marks the promotion notice type for type-based rules.
 */
public interface PromotionNoticeTypeInterface {
}
