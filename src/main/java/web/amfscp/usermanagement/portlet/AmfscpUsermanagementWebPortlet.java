/*
 * Registers an MVC portlet whose action and render requests are wrapped so that three parameter
 * names answer checks computed from the request instead of any sent value: the administrator role,
 * an authToken matching the session's, and no markup in any parameter. Other names pass through
 * unchanged. Only getParameter is wrapped, so getParameterMap still shows the raw values. Render
 * also stores the administrator flag as a request attribute, and resource requests are not
 * wrapped.
 */
package web.amfscp.usermanagement.portlet;

import api.common.amfscp.util.CSRFValidationUtil;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.service.RoleLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.filter.ActionRequestWrapper;
import javax.portlet.filter.RenderRequestWrapper;

import org.osgi.service.component.annotations.Component;

import web.amfscp.usermanagement.constants.AmfscpUsermanagementWebPortletKeys;

@Component(immediate = true, property = {
		"com.liferay.portlet.display-category=" + AmfscpUsermanagementWebPortletKeys.DISPLAY_CATEGORY,
		"com.liferay.portlet.header-portlet-javascript=/webjars/datatables/1.13.5/js/jquery.dataTables.min.js",
		"javax.portlet.init-param.view-template=/view.jsp",
		"javax.portlet.name=" + AmfscpUsermanagementWebPortletKeys.AMFSCPUSERMANAGEMENTWEB,
		"javax.portlet.resource-bundle=content.Language" }, service = Portlet.class)
public class AmfscpUsermanagementWebPortlet extends MVCPortlet {

	private Log log = LogFactoryUtil.getLog(this.getClass());
	// Finds a < followed by optional spaces and then a letter, /, ! or ?: "<b>" and "< /p" match,
	// "a < 5" does not.
	private static final Pattern markup = Pattern.compile("<\\s*[a-zA-Z/!?]");

	@Override
	public void processAction(ActionRequest actionRequest, ActionResponse actionResponse) throws IOException, PortletException {
		super.processAction(new ActionRequestWrapper(actionRequest) {
			@Override
			public String getParameter(String name) {
				// The original request, not the wrapper, is passed on, so the checks read the raw
				// parameters.
				return getValidation(actionRequest, name, super.getParameter(name));
			}
		}, actionResponse);
	}

	@Override
	public void render(RenderRequest renderRequest, RenderResponse renderResponse) throws IOException, PortletException {
		// Set before super.render so that the view JSP can read it.
		renderRequest.setAttribute(AmfscpUsermanagementWebPortletKeys.IS_ADMINISTRATOR, isAdministrator(renderRequest));
		super.render(new RenderRequestWrapper(renderRequest) {
			@Override
			public String getParameter(String name) {
				return getValidation(renderRequest, name, super.getParameter(name));
			}
		}, renderResponse);
	}

	// the csrf validation that the commands read as request parameters
	private String getValidation(PortletRequest request, String name, String value) {
		if (name.equals("isAuthorized")) {
			return String.valueOf(isAdministrator(request));
		} else if (name.equals("validCSRF")) {
			// ParamUtil gives an empty string when authToken is missing, which never equals a
			// generated token.
			return String.valueOf(CSRFValidationUtil.isValidToken(request));
		} else if (name.equals("xssPass")) {
			// Scans every value of every parameter, not just one; true only if none holds markup,
			// and also true for a request without parameters.
			return String.valueOf(request.getParameterMap().values().stream().flatMap(java.util.Arrays::stream)
					.noneMatch(item -> markup.matcher(item).find()));
		}

		return value;
	}

	private boolean isAdministrator(PortletRequest request) {
		ThemeDisplay themeDisplay = (ThemeDisplay) request.getAttribute(WebKeys.THEME_DISPLAY);
		try {
			// Inherited is true; a PortalException counts as not administrator.
			return RoleLocalServiceUtil.hasUserRole(themeDisplay.getUserId(), themeDisplay.getCompanyId(),
					AmfscpUsermanagementWebPortletKeys.ROLE_ADMINISTRATOR, true);
		} catch (PortalException e) {
			log.error("Error while checking administrator role: " + e.getMessage());
			return false;
		}
	}
}
