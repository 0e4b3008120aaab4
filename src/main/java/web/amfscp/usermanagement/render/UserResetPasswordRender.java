/*
 * Renders /update_passwd.jsp for the reset-password URLs built by the table, exposing the target
 * email only when the isAuthorized, validCSRF and xssPass parameters are all true.
 */
package web.amfscp.usermanagement.render;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCRenderCommand;
import com.liferay.portal.kernel.util.ParamUtil;

import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.osgi.service.component.annotations.Component;

import web.amfscp.usermanagement.constants.AmfscpUsermanagementWebPortletKeys;

@Component(immediate = true, property = {
		"mvc.command.name=" + AmfscpUsermanagementWebPortletKeys.RESET_RENDER,
		"javax.portlet.name=" + AmfscpUsermanagementWebPortletKeys.AMFSCPUSERMANAGEMENTWEB }, service = MVCRenderCommand.class)
public class UserResetPasswordRender implements MVCRenderCommand {

	private Log log = LogFactoryUtil.getLog(this.getClass());

	@Override
	public String render(RenderRequest renderRequest, RenderResponse renderResponse) throws PortletException {
		
		try {
			String email = null;

			// get csrf validation response from render request
			boolean isAuthorized = ParamUtil.getBoolean(renderRequest, "isAuthorized");
			boolean validCSRF = ParamUtil.getBoolean(renderRequest, "validCSRF");
			boolean xssPass = ParamUtil.getBoolean(renderRequest, "xssPass");

			// If any flag is false or absent, email stays null but the attribute is still set, so
			// the page gets a null email rather than a missing attribute.
			if (isAuthorized && validCSRF && xssPass) {
				email = ParamUtil.getString(renderRequest, "email");
			}
			
			renderRequest.setAttribute("email", email);
			
		} catch (Exception e) {
			// Errors are only logged; the JSP is still returned.
			log.error("Error while rendering procedure: " + e.getMessage());
		}

		return "/update_passwd.jsp";
	}

}
