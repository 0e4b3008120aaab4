/*
 * Prepares the user detail page and always returns /detail.jsp. It reads the id and userName
 * render parameters, which the table's detail URLs supply. It loads the portal user for the
 * language label and asks the loyalty service for that user's policies and account. Request
 * attributes are set only after every lookup succeeds, so any failure is just logged and the page
 * renders with none of them.
 */
package web.amfscp.usermanagement.render;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCRenderCommand;
import com.liferay.portal.kernel.service.UserLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.text.SimpleDateFormat;
import java.util.List;

import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.osgi.service.component.annotations.Component;

import svc.amfscp.loyalty.dto.LoyaltyAccountDto;
import svc.amfscp.loyalty.dto.PolicyDto;
import svc.amfscp.loyalty.service.LoyaltyLocalServiceUtil;
import web.amfscp.usermanagement.constants.AmfscpUsermanagementWebPortletKeys;

@Component(immediate = true, property = {
		"mvc.command.name=" + AmfscpUsermanagementWebPortletKeys.DETAIL_RENDER,
		"javax.portlet.name=" + AmfscpUsermanagementWebPortletKeys.AMFSCPUSERMANAGEMENTWEB }, service = MVCRenderCommand.class)
public class UserDetailRender implements MVCRenderCommand {

	private Log log = LogFactoryUtil.getLog(this.getClass());
	
	@Override
	public String render(RenderRequest renderRequest, RenderResponse renderResponse) throws PortletException {
		long userId = ParamUtil.getLong(renderRequest, "id");
		String userName = ParamUtil.getString(renderRequest, "userName");

		try {
			ThemeDisplay themeDisplay = (ThemeDisplay) renderRequest.getAttribute(WebKeys.THEME_DISPLAY);
			User user = UserLocalServiceUtil.getUser(userId);
			
			String language = "";
			// Only the in_ID language id gets the Indonesian label; any other id, including a
			// third language, is shown as English (United States).
			if(user.getLanguageId().equals("in_ID")) {
				language = "Bahasa Indonesia (Indonesia)";
			}else {
				language = "English (United States)";
			}
			
			StringBuilder editUrl = new StringBuilder();
						editUrl.append(themeDisplay.getPathFriendlyURLPrivateGroup());
						editUrl.append(themeDisplay.getSiteGroup().getFriendlyURL());
						editUrl.append("/user-management");
			// The back link points to the current site's user-management page: with a
			// private-group path of /group and a site URL of /mysite it is
			// /group/mysite/user-management.
			String backUrl = editUrl.toString();
			String dob = "";
			
			List<PolicyDto> listPolicy = LoyaltyLocalServiceUtil.getPolicyByUserId(userId);
			LoyaltyAccountDto custInfo = LoyaltyLocalServiceUtil.getLoyaltyAccountByUsername(userName);
			if(Validator.isNotNull(custInfo.getDob())) {
				// Formats with the JVM default locale, so day 5 of March shows as 05 March plus
				// the year under English; a null date leaves dob empty.
				dob = new SimpleDateFormat("dd MMMM yyyy").format(custInfo.getDob());
			}
			
			renderRequest.setAttribute("listPolicy", listPolicy);
			renderRequest.setAttribute("custInfo", custInfo);
			renderRequest.setAttribute("dob", dob);
			renderRequest.setAttribute("language", language);
			renderRequest.setAttribute("backUrl", backUrl);
		}catch(Exception e) {
			log.error(e.getMessage());
		}

		
		return "/detail.jsp";
	}

}
