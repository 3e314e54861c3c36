package wt.help;

/**
 * The context a help link is made in: it names the help topic selector.
 */
public interface HelpLinkContext {
    String getSelector();
}
