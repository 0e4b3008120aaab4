/*
 * Keeps one random token per portlet session, made on first use, and checks a request's authToken
 * parameter against it.
 */
package api.common.amfscp.util;

import com.liferay.portal.kernel.util.ParamUtil;

import java.math.BigInteger;
import java.security.SecureRandom;

import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;

public class CSRFValidationUtil {

	private static final String AUTH_TOKEN = "authToken";
	private static final SecureRandom random = new SecureRandom();

	public static String authToken(PortletRequest request) {
		PortletSession session = request.getPortletSession();
		String token = (String) session.getAttribute(AUTH_TOKEN);
		if (token == null) {
			// 160 random bits in base 32 give at most 32 characters, and fewer when the leading
			// digits are zero.
			token = new BigInteger(160, random).toString(32);
			session.setAttribute(AUTH_TOKEN, token);
		}

		return token;
	}

	public static boolean isValidToken(PortletRequest request) {
		return authToken(request).equals(ParamUtil.getString(request, AUTH_TOKEN));
	}
}
