/*
 * Drives the portlet through StandInPortal request lines, each test on a fresh in-memory database,
 * and checks the table JSON, the rendered pages and attributes, and the password and status left
 * in User_. Sign-in runs before each test and takes the session's authToken from a resource
 * answer, which action requests then send. A wrong token or a non-administrator must end on
 * /error.jsp, while input the commands refuse leaves a named session error instead.
 */
package web.amfscp.usermanagement.portlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import standin.StandInPortal;

public class AmfscpUsermanagementWebPortletTest {

	/**
	 * An action that went through: no mvcPath is set and there are no session errors.
	 */
	private static final String DONE = "mvcPath: null\nsession errors: []";
	private static final String ERROR_PAGE = "mvcPath: /error.jsp\nsession errors: []";

	private StandInPortal portal;
	private String token;

	@Before
	public void signIn() throws Exception {
		signIn("admin");
	}

	private void signIn(String screenName) throws Exception {
		portal = new StandInPortal(screenName, "stubs/example.sql");
		// Rows carry URLs holding the session's token; the first authToken=... found is kept, or
		// null if there is none.
		Matcher matcher = Pattern.compile("authToken=(\\w+)").matcher(portal.request("resource sEcho=1"));
		token = matcher.find() ? matcher.group(1) : null;
	}

	private String action(String name, String parameters) throws Exception {
		return portal.request("action javax.portlet.action=" + name + " authToken=" + token + " " + parameters);
	}

	/**
	 * Reads one column of user 2; the row has one entry, so its only value is the result.
	 */
	private Object budi(String column) throws Exception {
		return portal.query("select " + column + " from User_ where userId = 2").values().iterator().next();
	}

	@Test
	public void listsSearchedUsersByPage() throws Exception {
		// BUDI still finds budi, so the search ignores case, and sEcho comes back as sent.
		JSONObject table = new JSONObject(portal.request("resource sSearch=BUDI iDisplayStart=0 iDisplayLength=10 sEcho=4"));
		assertEquals("4 1 1", table.get("sEcho") + " " + table.get("iTotalRecords") + " " + table.get("iTotalDisplayRecords"));
		JSONObject row = table.getJSONArray("aaData").getJSONObject(0);
		assertEquals("budi@example.com 02 Jan 2026", row.get("email") + " " + row.get("createdDate"));
		assertEquals("render mvcRenderCommandName=userDetailRender authToken=" + token + " id=2 userName=budi", row.get("detailUrl"));
		for (String url : new String[] {"resetUrl", "activationUrl"}) {
			assertTrue(row.getString(url).endsWith("authToken=" + token + " email=budi@example.com"));
		}

		// Page from index 1 with size 1, sorted descending on column 1: iTotalRecords counts both
		// matches, while the one row shown is budi.
		table = new JSONObject(portal.request("resource sSearch= iDisplayStart=1 iDisplayLength=1 sEcho=5 iSortCol_0=1 sSortDir_0=desc"));
		assertEquals(2, table.get("iTotalRecords"));
		assertEquals("budi", table.getJSONArray("aaData").getJSONObject(0).get("userName"));
	}

	@Test
	public void showsUserDetail() throws Exception {
		// Renders without any authToken.
		String answer = portal.request("render mvcRenderCommandName=userDetailRender id=2 userName=budi");
		assertTrue(answer.startsWith("include: /detail.jsp") && answer.contains("\"policyNo\":\"POL-0002\"") && answer.contains("\"dob\":\"1990-05-01\""));
		assertTrue(answer.contains("dob = 01 May 1990\nlanguage = Bahasa Indonesia (Indonesia)\nbackUrl = /group/guest/user-management"));
	}

	@Test
	public void showsResetPasswordForm() throws Exception {
		String answer = portal.request("render mvcRenderCommandName=resetPasswdRender email=budi@example.com authToken=" + token);
		assertTrue(answer.startsWith("include: /update_passwd.jsp\n") && answer.contains("email = budi@example.com"));
	}

	@Test
	public void resetsPassword() throws Exception {
		assertEquals(DONE, action("resetPasswordAction", "email=budi@example.com newpasswd=s3cret"));
		assertEquals("s3cret", budi("password_"));
	}

	@Test
	public void turnsAccountOffAndOn() throws Exception {
		// Each call flips the status: first to 5, then back to 0.
		assertEquals(DONE, action("activationAction", "email=budi@example.com"));
		assertEquals(5, budi("status"));
		action("activationAction", "email=budi@example.com");
		assertEquals(0, budi("status"));
	}

	@Test
	public void showsTableToAdministrator() throws Exception {
		assertEquals("include: /view.jsp\nisAdmin = true", portal.request("render"));
	}

	@Test
	public void endsOnErrorPageWithWrongToken() throws Exception {
		// With a token unlike the session's, both actions go to the error page, status stays 0,
		// and the reset form gets no email attribute.
		token = "wrong";
		assertEquals(ERROR_PAGE, action("activationAction", "email=budi@example.com"));
		assertEquals(ERROR_PAGE, action("resetPasswordAction", "email=budi@example.com newpasswd=x"));
		assertEquals(0, budi("status"));
		assertFalse(portal.request("render mvcRenderCommandName=resetPasswdRender email=budi@example.com").contains("email ="));
	}

	@Test
	public void leavesSessionErrorForMarkupUnknownUserOrBlankPassword() throws Exception {
		// Markup in any parameter, an unknown address or an empty newpasswd each leave the shown
		// session error, and budi keeps password test and status 0.
		assertTrue(action("activationAction", "email=<b>budi@example.com</b>").endsWith("[failed-changestatus-user]"));
		assertTrue(action("activationAction", "email=nobody@example.com").endsWith("[failed-changestatus-user]"));
		assertTrue(action("resetPasswordAction", "email=nobody@example.com newpasswd=x").endsWith("[failed-resetpassword-user]"));
		assertTrue(action("resetPasswordAction", "email=budi@example.com newpasswd=").endsWith("[failed-resetpassword-user]"));
		assertEquals("test 0", budi("password_") + " " + budi("status"));
	}

	@Test
	public void refusesUserWhoIsNoAdministrator() throws Exception {
		// Budi lacks the administrator role, so the action ends on the error page even with a
		// valid token.
		signIn("budi");
		assertEquals("include: /view.jsp\nisAdmin = false", portal.request("render"));
		assertEquals(ERROR_PAGE, action("activationAction", "email=sari@example.com"));
	}

	@Test
	public void writesNothingWithoutEcho() throws Exception {
		assertEquals("", portal.request("resource sSearch=budi iDisplayStart=0"));
	}
}
