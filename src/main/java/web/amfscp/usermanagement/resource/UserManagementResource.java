/*
 * Answers the user table's server-side paging requests in the DataTables legacy format. It reads
 * iDisplayStart, iDisplayLength, iSortCol_0, sSortDir_0, sSearch and sEcho, and writes
 * iTotalRecords, iTotalDisplayRecords, sEcho and aaData as JSON. Rows come from the loyalty
 * service's search, called once for the requested window and once unbounded for the total. Each
 * row carries three URLs, to UserDetailRender, ActivationAction and UserResetPasswordRender, which
 * share one auth token. getOrderByColumn turns the sort column index into a field name.
 */
package web.amfscp.usermanagement.resource;

import api.common.amfscp.util.CSRFValidationUtil;
import api.common.amfscp.util.DateUtil;

import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCResourceCommand;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.List;

import javax.portlet.ActionRequest;
import javax.portlet.ActionURL;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletURL;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;
import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Component;

import svc.amfscp.loyalty.dto.LoyaltyAccountSearchDto;
import svc.amfscp.loyalty.service.LoyaltyLocalServiceUtil;
import web.amfscp.usermanagement.constants.AmfscpUsermanagementWebPortletKeys;

@Component(immediate = true, property = { 
		"mvc.command.name=" + AmfscpUsermanagementWebPortletKeys.USER_MANAGEMENT_RESOURCE,
		"javax.portlet.name=" + AmfscpUsermanagementWebPortletKeys.AMFSCPUSERMANAGEMENTWEB}, service = MVCResourceCommand.class)
public class UserManagementResource implements MVCResourceCommand {

	private Log log = LogFactoryUtil.getLog(UserManagementResource.class);
	// Three-letter month pattern for the createdDate and modifiedDate cells, shorter than the full
	// month used for dob on the detail page.
	private static final String patternDate = "dd MMM yyyy";
	@Override
	public boolean serveResource(ResourceRequest resourceRequest, ResourceResponse resourceResponse) throws PortletException {
		try {
			ThemeDisplay themeDisplay = (ThemeDisplay) resourceRequest.getAttribute(WebKeys.THEME_DISPLAY);
			String portletName = (String) resourceRequest.getAttribute(WebKeys.PORTLET_ID);
			
			// Parameters are read from the original HTTP request because the table sends them
			// without the portlet namespace.
			HttpServletRequest httpRequest = PortalUtil.getOriginalServletRequest(PortalUtil.getHttpServletRequest(resourceRequest));
			Integer iDisplayStart = ParamUtil.getInteger(httpRequest, "iDisplayStart");
			Integer iDisplayLength = ParamUtil.getInteger(httpRequest, "iDisplayLength");
			// A missing or zero length reads as 0 and falls back to 10 rows per page.
			if (iDisplayLength == 0)
				iDisplayLength = 10;

			Integer iSortColumnIndex = ParamUtil.getInteger(httpRequest, "iSortCol_0");
			String sSortDirection = ParamUtil.getString(httpRequest, "sSortDir_0");
			String sEcho = ParamUtil.getString(httpRequest, "sEcho");
			String paramSearch = ParamUtil.getString(httpRequest, "sSearch");

			// Any value other than asc, including an absent one, sorts descending.
			boolean ascending = sSortDirection.equals("asc");
			String orderByColumn = getOrderByColumn(iSortColumnIndex);
			
			int start = iDisplayStart;
			// For iDisplayStart 20 and length 10, the search receives start 20 and end 30.
			int end = start + iDisplayLength;				
			List<LoyaltyAccountSearchDto> listLoyalFilter = LoyaltyLocalServiceUtil.getLoyaltyAccountBySearch(paramSearch, start, end, orderByColumn, ascending);
			// The second search uses -1 for both bounds, and only the size of its result is used,
			// as the total.
			List<LoyaltyAccountSearchDto> listLoyalCount = LoyaltyLocalServiceUtil.getLoyaltyAccountBySearch(paramSearch, -1, -1, orderByColumn, ascending);			
			
			int allCounter = listLoyalCount.size();
			JSONArray userJsonArray = JSONFactoryUtil.createJSONArray();			
						
			// One token is computed per request and attached to every row's URLs.
			String authToken = CSRFValidationUtil.authToken(resourceRequest);

			for (LoyaltyAccountSearchDto item : listLoyalFilter) {				
				
				JSONObject jsonUser = JSONFactoryUtil.createJSONObject();				
				jsonUser.put("userId", item.getUserId());
				jsonUser.put("userName", item.getUserName());
				jsonUser.put("phoneNumber", item.getPhoneNumber());
				jsonUser.put("whatsappNumber", item.getWhatsappNumber());
				jsonUser.put("email", item.getEmail());
				jsonUser.put("status", item.getStatus());
				jsonUser.put("createdDate", DateUtil.toStringPattern(item.getCreateDate(), patternDate));
				jsonUser.put("modifiedDate", DateUtil.toStringPattern(item.getModifiedDate(), patternDate));
				
				// create url detail
				PortletURL detailUrl = PortletURLFactoryUtil.create(PortalUtil.getHttpServletRequest(resourceRequest),
						portletName, themeDisplay.getLayout().getPlid(), PortletRequest.RENDER_PHASE);
				// Routes the render to UserDetailRender, which reads id and userName.
				detailUrl.getRenderParameters().setValue("mvcRenderCommandName", AmfscpUsermanagementWebPortletKeys.DETAIL_RENDER);
				detailUrl.getRenderParameters().setValue("id", String.valueOf(item.getUserId()));
				detailUrl.getRenderParameters().setValue("userName", String.valueOf(item.getUserName()));
				detailUrl.getRenderParameters().setValue("authToken", authToken);
				
				jsonUser.put("detailUrl", detailUrl);				

				// create url activation
				ActionURL activationUrl = resourceResponse.createActionURL();
				// Names the action that ActivationAction handles; it looks the user up by this
				// email.
				activationUrl.getActionParameters().setValue(ActionRequest.ACTION_NAME, AmfscpUsermanagementWebPortletKeys.ACTIVATION_ACTION);	
				activationUrl.getActionParameters().setValue("email", String.valueOf(item.getEmail()));	
				activationUrl.getActionParameters().setValue("authToken", authToken);
			
				jsonUser.put("activationUrl", activationUrl);	
				
				// create url reset password
				PortletURL resetUrl = PortletURLFactoryUtil.create(PortalUtil.getHttpServletRequest(resourceRequest),
						portletName, themeDisplay.getLayout().getPlid(), PortletRequest.RENDER_PHASE);
				// Routes to UserResetPasswordRender, which passes email on only when its flag
				// parameters are all true.
				resetUrl.getRenderParameters().setValue("mvcRenderCommandName", AmfscpUsermanagementWebPortletKeys.RESET_RENDER);	
				resetUrl.getRenderParameters().setValue("email", String.valueOf(item.getEmail()));
				resetUrl.getRenderParameters().setValue("authToken", authToken);
			
				jsonUser.put("resetUrl", resetUrl);	
				
				userJsonArray.put(jsonUser);
			}

			// Both totals come from the same unbounded search, so iTotalRecords and
			// iTotalDisplayRecords are equal.
			int countAfterFilter = listLoyalCount.size();
			JSONObject tableData = JSONFactoryUtil.createJSONObject();
			tableData.put("iTotalRecords", allCounter);
			tableData.put("iTotalDisplayRecords", countAfterFilter);
			// sEcho is returned as a number; a missing or non-numeric value makes parseInt throw,
			// which ends in the catch below with nothing written to the response.
			tableData.put("sEcho", Integer.parseInt(sEcho));
			tableData.put("aaData", userJsonArray);
			resourceResponse.getWriter().println(tableData.toString());
			log.info("getting user management datatable resources - end");

			return false;
		} catch (Exception e) {
			log.error("Error while searching user management data : " + e.getMessage(), e);
			// Returns true only on this error path, after logging the stack trace; success returns
			// false.
			return true;
		}
	}
	// Maps the table's sort column index to a field name in the row's column order. For example, 4
	// gives emailAddress, and a missing iSortCol_0, read as 0, gives userId. An index outside 0 to
	// 7 yields an empty string.
	private String getOrderByColumn(Integer iSortColumnIndex) {
		String orderBy = "";
		if (iSortColumnIndex == 0) {
			orderBy = "userId";
		} else if (iSortColumnIndex == 1) {
			orderBy = "userName";
		} else if (iSortColumnIndex == 2) {
			orderBy = "phoneNumber";
		} else if (iSortColumnIndex == 3) {
			orderBy = "whatsappNumber";
		} else if (iSortColumnIndex == 4) {
			orderBy = "emailAddress";
		} else if (iSortColumnIndex == 5) {
			orderBy = "status";
		} else if (iSortColumnIndex == 6) {
			orderBy = "createDate";
		} else if (iSortColumnIndex == 7) {
			orderBy = "modifiedDate";
		} 

		return orderBy;
	}
	
}
