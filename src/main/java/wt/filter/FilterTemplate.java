package wt.filter;

/** A template that navigation criteria are made from; listings may be restricted to some templates. */
public interface FilterTemplate {
}
