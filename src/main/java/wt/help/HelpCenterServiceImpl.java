/*
 * Builds help center links by passing a help topic id to HelpLinkHelper.createHelpHREF and
 * returning that URL unchanged.
 */
package wt.help;

import com.ptc.core.common.help.HelpCenterService;

import org.apache.log4j.Logger;

public class HelpCenterServiceImpl implements HelpCenterService {

    private static final Logger LOG = Logger.getLogger(HelpCenterServiceImpl.class);
    @Override
    public String getHelpLink(String helpId) {
        String link = HelpLinkHelper.createHelpHREF(helpId);
        // The check avoids building the concatenated message when debug logging is off.
        if (LOG.isDebugEnabled()) {
            LOG.debug("HelpLinkURL: " + link);
        }
        return link;
    }

}
