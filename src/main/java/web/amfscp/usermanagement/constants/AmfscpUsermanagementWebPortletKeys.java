/*
 * Shared string keys: the portlet name that each command component binds to, and the command names
 * its generated URLs route to.
 */
package web.amfscp.usermanagement.constants;

public class AmfscpUsermanagementWebPortletKeys {

	public static final String AMFSCPUSERMANAGEMENTWEB = "amfscp_usermanagement_web_AmfscpUsermanagementWebPortlet";
	public static final String DISPLAY_CATEGORY = "AMFSCP User Management";
	public static final String ROLE_ADMINISTRATOR = "Administrator";
	public static final String IS_ADMINISTRATOR = "isAdmin";
	public static final String USER_MANAGEMENT_RESOURCE = "resourceUserManagement";
	public static final String RESET_RENDER = "resetPasswdRender";
	public static final String DETAIL_RENDER = "userDetailRender";
	/**
	 * Must equal the literal mvc.command.name in ActivationAction's annotation, which does not use
	 * this constant.
	 */
	public static final String ACTIVATION_ACTION = "activationAction";

}
