/*
 * Resolves an effective user for a servlet request from one value. The value's name is set in
 * init, and the value is read first as a request parameter and then as a cookie. When a value is
 * found, the request goes down the chain inside a wrapper, so later code that reads that parameter
 * gets a resolved user instead of the raw text. The wrapper URL-decodes the raw text, and if the
 * result looks like Base64 it asks KeyEncodingUtility to decrypt it as an assertion. init must run
 * before doFilter, because both the lookup and the wrapper depend on authParam.
 */
package wt.idp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

import wt.log4j.LogR;

public class IdpEncodedUserAuthFilter implements Filter {

    private static Logger LOGGER = LogR.getLogger(IdpEncodedUserAuthFilter.class.getName());

    /**
     * Name used both for the request parameter and for the cookie. It is set by init and cleared
     * by destroy.
     */
    private String authParam;

    public IdpEncodedUserAuthFilter() {
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        authParam = filterConfig.getInitParameter("authParam");
        if(authParam == null) {
            // Default used when the filter config has no authParam init parameter.
            authParam = "wt.effectiveUid";
        }
    }

    @Override
    public void destroy() {
        // After this, doFilter can no longer be used, because the cookie loop calls equals on
        // authParam.
        authParam = null;
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain filterChain) throws IOException, ServletException {
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("Entering IdpEncodedUserAuthFilter doFilter method.");
        }
        // Non-HTTP requests pass through untouched, since the wrapper casts to HttpServletRequest.
        if(req instanceof HttpServletRequest && res instanceof HttpServletResponse) {
            String firstParameterValue = getFirstParameterValue(req, this.authParam);
            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug("Effective User retrieved from first parameter " + firstParameterValue);
            }

            // Cookie fallback: the first cookie whose name matches wins, and later duplicates are
            // ignored.
            if(firstParameterValue == null) {
                Cookie[] cookies = ((HttpServletRequest) req).getCookies();
                if(cookies != null) {
                    for(Cookie cookie : cookies) {
                        if(authParam.equals(cookie.getName())) {
                            firstParameterValue = cookie.getValue();
                            break;
                        }
                    }
                }
            }

            // The value only decides whether to wrap. The wrapper reads and resolves it again on
            // each parameter lookup.
            if(firstParameterValue != null) {
                if(LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Wrapping the request using IdpEncodedUserRequestWrapper");
                }
                filterChain.doFilter(new IdpEncodedUserRequestWrapper(req, this.authParam), res);
            } else {
                filterChain.doFilter(req, res);
            }
        } else {
            filterChain.doFilter(req, res);
        }
    }


    /**
     * Sets UTF-8 only when the client declared no encoding. This has to happen before the first
     * parameter read, because the servlet container fixes the encoding once parameters are parsed.
     * Returns the first value, or null when the parameter is absent or has no values.
     */
    private static String getFirstParameterValue(final ServletRequest req, final String paramName) throws UnsupportedEncodingException {

        if(req.getCharacterEncoding() == null) {
            req.setCharacterEncoding("UTF-8");
        }

        final String[] arr = req.getParameterValues(paramName);
        return (arr != null && arr.length > 0) ? arr[0] : null;
    }

    private static final class IdpEncodedUserRequestWrapper extends HttpServletRequestWrapper {

        /**
         * The only parameter key whose lookups this wrapper rewrites; every other key passes
         * straight to the wrapped request.
         */
        private String effectiveUserParam;
        private static Logger LOGGER = LogR.getLogger(IdpEncodedUserRequestWrapper.class.getName());



        public IdpEncodedUserRequestWrapper(ServletRequest request, String effectiveUserParam) {
            super((HttpServletRequest) request);
            this.effectiveUserParam = effectiveUserParam;
        }

        private String getEffectiveUser(String effectiveUserParamValue) {
            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug("Retrieving effective user in wrapper.");
            }
            // Starts as the raw value, so text that is not Base64 after URL decoding is returned
            // exactly as received, without URL decoding.
            String effectiveUser = effectiveUserParamValue;
            try {
                // Restores escaped Base64 characters, for example "ab%2Bc%3D" becomes "ab+c=".
                // These escapes are what createAssertion produces.
                effectiveUserParamValue = java.net.URLDecoder.decode(effectiveUserParamValue, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug("effectiveUserParamValue is now " + effectiveUserParamValue);
            }
            // Any value made only of Base64 alphabet characters takes this path, including plain
            // letter-and-digit names.
            if(Base64.isBase64(effectiveUserParamValue)) {
                if(LOGGER.isDebugEnabled()) {
                    LOGGER.debug("User is in Base 64");
                }
                try {
                    // The resolver returns null when decryption fails, so the result is then null.
                    // If the resolver throws, the raw value is kept instead.
                    effectiveUser = KeyEncodingUtility.getUserFromAssertion(effectiveUserParamValue);
                } catch (Exception e) {
                    LOGGER.error("IdpEncodedUserRequestWrapper : Error during retrieving user from assertion: " + e);
                }
            }
            LOGGER.debug("User is " + effectiveUser);
            return effectiveUser;
        }

        /**
         * Returns the first cookie whose name matches, or null when there are no cookies or none
         * match.
         */
        private String getCookieValue() {
            Cookie[] cookies = getCookies();
            if(cookies != null) {
                for(Cookie cookie : cookies) {
                    if(this.effectiveUserParam.equals(cookie.getName())) {
                        return cookie.getValue();
                    }
                }
            }
            return null;
        }

        @Override
        public String[] getParameterValues(String key) {
            // A real request parameter takes priority over the cookie. The cookie is used only
            // when the parameter is absent, and it becomes a one-element array.
            String[] values = super.getParameterValues(key);
            if(this.effectiveUserParam.equals(key) && values == null) {
                String cookieValue = getCookieValue();
                if(cookieValue != null) {
                    values = new String[] { cookieValue };
                }
            }
            if(this.effectiveUserParam.equals(key) && values != null) {
                for(int i = 0; i < values.length; i++) {
                    // Each value is resolved one by one, and the results are written back into the
                    // same array.
                    values[i] = getEffectiveUser(values[i]);
                }
            }
            return values;
        }

        @Override
        public String getParameter(String key) {
            // Same order as getParameterValues: the parameter first, then the cookie, then
            // resolution of the single value.
            String value = super.getParameter(key);
            if(this.effectiveUserParam.equals(key) && value == null) {
                value = getCookieValue();
            }
            if(this.effectiveUserParam.equals(key) && value != null) {
                value = getEffectiveUser(value);
            }
            return value;
        }
    }
}
