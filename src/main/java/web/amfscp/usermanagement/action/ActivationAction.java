/*
 * Toggles a user's account status from a portlet action, finding the user by email address within
 * the current company. Three boolean request parameters gate the work. Without isAuthorized and
 * validCSRF, the render goes to /error.jsp. Without xssPass, a localized exception is raised. Any
 * exception, including that one, is logged and recorded as the session error
 * failed-changestatus-user rather than passed on.
 */
package web.amfscp.usermanagement.action;

import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.bridges.mvc.BaseMVCActionCommand;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCActionCommand;
import com.liferay.portal.kernel.service.UserLocalServiceUtil;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.portal.kernel.workflow.WorkflowConstants;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;

import org.osgi.service.component.annotations.Component;

import web.amfscp.usermanagement.constants.AmfscpUsermanagementWebPortletKeys;

@Component(immediate = true, property = { 
		"mvc.command.name=activationAction",
		"javax.portlet.name=" + AmfscpUsermanagementWebPortletKeys.AMFSCPUSERMANAGEMENTWEB}, service = MVCActionCommand.class)
public class ActivationAction extends BaseMVCActionCommand {

	private Log log = LogFactoryUtil.getLog(this.getClass());

	@Override
	protected void doProcessAction(ActionRequest actionRequest, ActionResponse actionResponse) throws Exception {
		
		// get theme display
				ThemeDisplay themeDisplay = (ThemeDisplay) actionRequest.getAttribute(WebKeys.THEME_DISPLAY);
				User user = null;

				try {
					// get csrf validation response from action request
					boolean isAuthorized = ParamUtil.getBoolean(actionRequest, "isAuthorized");
					// ParamUtil.getBoolean reads a missing parameter as false, so a request
					// lacking any of these flags fails the checks below.
					boolean validCSRF = ParamUtil.getBoolean(actionRequest, "validCSRF");
					boolean xssPass = ParamUtil.getBoolean(actionRequest, "xssPass");

					// validate csrf
					if (!isAuthorized || !validCSRF) {
						log.error("parameter submit action - isAuthorized : " + isAuthorized + " | validCSRF : "
								+ validCSRF);
						// Returning here skips the catch block, so this path adds no session error
						// and only sends the render to the error page.
						actionResponse.getRenderParameters().setValue("mvcPath", "/error.jsp");
						return;
					}

					// validate xss
					if (!xssPass) {
						PortletConfig portletConfig = (PortletConfig) actionRequest.getAttribute("javax.portlet.config");
						String msg = LanguageUtil.format(portletConfig.getResourceBundle(themeDisplay.getLocale()),
								"xss-validation-not-pass", xssPass);
						// This throw is caught by the method's own catch, so it ends as the
						// failed-changestatus-user session error, with the localized message in
						// the log.
						throw new Exception(msg);
					}
					
					String email = ParamUtil.getString(actionRequest, "email");
					user = UserLocalServiceUtil.fetchUserByEmailAddress(themeDisplay.getCompanyId(), email);
					// Only an approved user is deactivated; a user in any other status, such as
					// inactive or pending, becomes approved, so repeated calls alternate between
					// approved and inactive.
					if(user.getStatus() == WorkflowConstants.STATUS_APPROVED) {
						user = UserLocalServiceUtil.updateStatus(user.getUserId(), WorkflowConstants.STATUS_INACTIVE);
					}else {
						user = UserLocalServiceUtil.updateStatus(user.getUserId(), WorkflowConstants.STATUS_APPROVED);
					}
					
				} catch (Exception e) {
					log.error("Error while change status user: " + e.getMessage());
					SessionErrors.add(actionRequest, "failed-changestatus-user");
				}
		
	}
}
