/*
 * Stand-in for the Liferay 7.1 portal, which can't be had here: it starts the components that bnd described, keeps
 * the portal's services on an in-memory HSQLDB, and plays the browser for one signed-in user.
 */
package standin;

import com.liferay.portal.kernel.bean.*;
import com.liferay.portal.kernel.dao.jdbc.DataAccess;
import com.liferay.portal.kernel.exception.UserPasswordException;
import com.liferay.portal.kernel.json.*;
import com.liferay.portal.kernel.language.*;
import com.liferay.portal.kernel.model.*;
import com.liferay.portal.kernel.portlet.*;
import com.liferay.portal.kernel.service.*;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.*;
import com.liferay.portletmvc4spring.test.mock.web.portlet.*;
import com.liferay.registry.collections.*;

import java.io.*;
import java.lang.reflect.*;
import java.lang.reflect.Array;
import java.nio.file.*;
import java.sql.*;
import java.text.MessageFormat;
import java.util.*;
import java.util.regex.*;

import javax.portlet.*;

import org.hsqldb.jdbc.JDBCDataSource;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;

public class StandInPortal {

	private static final Object NONE = new Object();

	interface Answer {
		Object answer(String name, Object[] args) throws Exception;
	}

	// a URL of this portlet, written as the request line that following it makes
	static class PortalURL extends MockActionURL {

		private final String phase;

		PortalURL(String phase) {
			super(new MockPortalContext(), MimeResponse.Copy.NONE);
			this.phase = phase.replace("_PHASE", "").toLowerCase();
		}

		@Override
		public String toString() {
			StringBuilder url = new StringBuilder(phase);
			for (PortletParameters parameters : List.of(getRenderParameters(), getActionParameters())) {
				parameters.getNames().forEach(name -> url.append(' ').append(name).append('=').append(parameters.getValue(name)));
			}
			return url.toString();
		}
	}

	// each component by its service, javax.portlet.name and mvc.command.name
	private final Map<String, Object> components = new HashMap<>();
	private final MockPortletSession portletSession = new MockPortletSession();
	private final ThemeDisplay themeDisplay = new ThemeDisplay();
	private MockPortletConfig portletConfig;
	private GenericPortlet portlet;
	private MockHttpServletRequest httpRequest;

	public StandInPortal(String screenName, String dataFile) throws Exception {
		JDBCDataSource dataSource = new JDBCDataSource();
		dataSource.setUrl("jdbc:hsqldb:mem:portal" + System.nanoTime());
		new InfrastructureUtil().setDataSource(dataSource);
		for (String file : new String[] {"stubs/tables.sql", "src/main/resources/META-INF/sql/tables.sql", dataFile}) {
			for (String sql : Files.readString(Path.of(file)).split(";")) {
				if (!sql.isBlank()) {
					query(sql);
				}
			}
		}
		startServices();
		User user = user("screenName", screenName);
		themeDisplay.setCompany(model(Company.class, Map.of("COMPANYID", user.getCompanyId(), "GROUPID", 20L)));
		themeDisplay.setSiteGroupId(20L);
		themeDisplay.setUser(user);
		themeDisplay.setLayout(host(Layout.class));
		themeDisplay.setPathFriendlyURLPrivateGroup("/group");
		startComponents();
	}

	private void startServices() {
		PropsUtil.setProps(host(Props.class));
		new PortalUtil().setPortal(host(Portal.class));
		new JSONFactoryUtil().setJSONFactory(host(JSONFactory.class));
		new PortletURLFactoryUtil().setPortletURLFactory(host(PortletURLFactory.class));
		new LanguageUtil().setLanguage(host(Language.class));
		PortalBeanLocatorUtil.setBeanLocator(host(BeanLocator.class));
		ServiceTrackerMapFactoryUtil.setServiceTrackerMapFactory(host(ServiceTrackerMapFactory.class));
	}

	private <T> T host(Class<T> type) {
		return stub(type, null, this::answer);
	}

	// the portal's services, by the name of the member that is called
	private Object answer(String name, Object[] args) throws Exception {
		return switch (name) {
			case "getHttpServletRequest" -> httpRequest;
			case "getOriginalServletRequest" -> args[0];
			case "getPortletId" -> portletConfig.getPortletName();
			case "getLiferayPortletRequest" -> stub(LiferayPortletRequest.class, args[0], this::answer);
			case "createJSONObject" -> json(JSONObject.class, new org.json.JSONObject());
			case "createJSONArray" -> json(JSONArray.class, new org.json.JSONArray());
			case "create" -> stub(LiferayPortletURL.class, new PortalURL((String) args[3]), (n, a) -> NONE);
			case "format" -> MessageFormat.format(((ResourceBundle) args[0]).getString((String) args[1]), args[2]);
			case "locate" -> host(Class.forName((String) args[0]));
			// Gives null for an unknown user id in this stub, where Liferay's getUser throws a
			// NoSuchUserException.
			case "getUser" -> user("userId", args[0]);
			// The company id in args[0] is ignored here, unlike Liferay, which looks the address
			// up only within that company.
			case "fetchUserByEmailAddress" -> user("emailAddress", args[1]);
			case "updateStatus" -> {
				query("update User_ set status = ? where userId = ?", args[1], args[0]);
				yield user("userId", args[0]);
			}
			// Only a blank first password is refused here, and the text is stored as given;
			// Liferay's updatePassword also requires the second password to match, applies the
			// password policy and by default stores the password encrypted.
			case "updatePassword" -> {
				if (((String) args[1]).isBlank()) {
					throw new UserPasswordException.MustNotBeNull((Long) args[0]);
				}
				query("update User_ set password_ = ? where userId = ?", args[1], args[0]);
				yield user("userId", args[0]);
			}
			// The inherited flag in args[3] is ignored, so only roles assigned directly in
			// Users_Roles count, whereas Liferay with inherited set also counts roles the user
			// holds through groups, organizations and user groups.
			case "hasUserRole" -> query("select r.roleId from Users_Roles ur inner join Role_ r on r.roleId = ur.roleId "
				+ "where ur.userId = ? and r.companyId = ? and r.name = ?", args[0], args[1], args[2]) != null;
			case "getGroup" -> model(Group.class, Map.of("GROUPID", args[0], "FRIENDLYURL", "/guest"));
			case "getPortletApp" -> host(PortletApp.class);
			case "isWARFile" -> true;
			case "openSingleValueMap" -> stub(ServiceTrackerMap.class, null, (n, a) -> n.equals("getService")
				? command((Class<?>) args[0], (String) args[1], a[0]) : NONE);
			// Any other service member falls through to the delegate's method or to a null, zero
			// or false result, so it does nothing in this stub.
			default -> NONE;
		};
	}

	private Object command(Class<?> service, String filter, Object commandName) {
		Matcher portletName = Pattern.compile("javax.portlet.name=([^)]*)").matcher(filter);
		return portletName.find() ? components.get(service.getName() + " " + portletName.group(1) + " " + commandName) : null;
	}

	private void startComponents() throws Exception {
		for (Path file : Files.newDirectoryStream(Path.of("target/classes/OSGI-INF"), "*.xml")) {
			String xml = Files.readString(file);
			Map<String, String> properties = new HashMap<>();
			Matcher property = Pattern.compile("<property name=\"([^\"]+)\" type=\"String\" value=\"([^\"]*)\"").matcher(xml);
			while (property.find()) {
				properties.put(property.group(1), property.group(2));
			}
			Matcher type = Pattern.compile("class=\"([^\"]+)\".*interface=\"([^\"]+)\"", Pattern.DOTALL).matcher(xml);
			type.find();
			Object instance = Class.forName(type.group(1)).getConstructor().newInstance();
			components.put(type.group(2) + " " + properties.get("javax.portlet.name") + " " + properties.get("mvc.command.name"), instance);
			if (instance instanceof GenericPortlet) {
				portlet = (GenericPortlet) instance;
				portletConfig = new MockPortletConfig(new MockPortletContext("src/main/resources/META-INF/resources",
					new FileSystemResourceLoader()) {
					@Override
					public PortletRequestDispatcher getRequestDispatcher(String path) {
						return path.startsWith("/") ? super.getRequestDispatcher(path) : null;
					}
				}, properties.get("javax.portlet.name"));
				properties.forEach((key, value) -> {
					if (key.startsWith("javax.portlet.init-param.")) {
						portletConfig.addInitParameter(key.substring(25), value);
					}
				});
				portletConfig.setResourceBundle(Locale.US, ResourceBundle.getBundle(properties.get("javax.portlet.resource-bundle")));
			}
		}
		portlet.init(stub(LiferayPortletConfig.class, portletConfig, this::answer));
	}

	// one request line: the phase (render, action or resource), then name=value parameters; answers what came back
	public String request(String line) throws Exception {
		String[] words = line.trim().split("\\s+");
		httpRequest = new MockHttpServletRequest();
		MockPortletRequest request = switch (words[0]) {
			case "action" -> new MockActionRequest();
			case "resource" -> new MockResourceRequest("resourceUserManagement");
			default -> new MockRenderRequest();
		};
		for (int i = 1; i < words.length; i++) {
			String[] pair = words[i].split("=", 2);
			httpRequest.addParameter(pair[0], pair[1]);
			request.addParameter(pair[0], pair[1]);
		}
		request.setSession(portletSession);
		request.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);
		request.setAttribute(WebKeys.PORTLET_ID, portletConfig.getPortletName());
		request.setAttribute(JavaConstants.JAVAX_PORTLET_CONFIG, portletConfig);
		if (request instanceof MockActionRequest actionRequest) {
			MockActionResponse response = new MockActionResponse();
			portlet.processAction(actionRequest, response);
			return "mvcPath: " + response.getRenderParameters().getValue("mvcPath") + "\nsession errors: " + SessionErrors.keySet(actionRequest);
		}
		if (request instanceof MockResourceRequest resourceRequest) {
			MockResourceResponse response = new MockResourceResponse() {
				@Override
				@SuppressWarnings("unchecked")
				public <T extends PortletURL & ActionURL> T createActionURL() {
					return (T) new PortalURL(PortletRequest.ACTION_PHASE);
				}
			};
			portlet.serveResource(resourceRequest, response);
			return response.getContentAsString().trim();
		}
		MockRenderResponse response = new MockRenderResponse();
		portlet.render((MockRenderRequest) request, response);
		String out = "include: " + response.getIncludedUrl();
		for (String name : Collections.list(request.getAttributeNames())) {
			if (name.matches("[a-z]\\w*")) {
				out += "\n" + name + " = " + org.json.JSONObject.wrap(request.getAttribute(name));
			}
		}
		return out;
	}

	// runs one statement; answers the first row that it selects, its column names in upper case
	public Map<String, Object> query(String sql, Object... values) throws Exception {
		try (Connection connection = DataAccess.getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			ResultSet resultSet = statement.execute() ? statement.getResultSet() : null;
			if (resultSet == null || !resultSet.next()) {
				return null;
			}
			Map<String, Object> row = new HashMap<>();
			for (int i = 1; i <= statement.getMetaData().getColumnCount(); i++) {
				row.put(statement.getMetaData().getColumnLabel(i), resultSet.getObject(i));
			}
			return row;
		}
	}

	private User user(String column, Object value) throws Exception {
		Map<String, Object> row = query("select * from User_ where " + column + " = ?", value);
		return row == null ? null : model(User.class, row);
	}

	// a model whose getters answer from a row
	private static <T> T model(Class<T> type, Map<String, Object> row) {
		return stub(type, null, (name, args) -> row.getOrDefault(name.replaceFirst("^get", "").toUpperCase(), NONE));
	}

	private static <T> T json(Class<T> type, Object delegate) {
		return stub(type, delegate, (name, args) -> {
			if (!name.equals("put")) {
				return NONE;
			}
			Object value = args[args.length - 1];
			value = value instanceof JSONObject || value instanceof JSONArray ? new org.json.JSONTokener(value.toString()).nextValue() : value;
			if (delegate instanceof org.json.JSONObject object) {
				object.put((String) args[0], value);
			} else {
				((org.json.JSONArray) delegate).put(value);
			}
			return json(type, delegate);
		});
	}

	// keeps a large interface to the members that are called: the answer, else the delegate's method, else a default
	private static <T> T stub(Class<T> type, Object delegate, Answer answer) {
		return type.cast(Proxy.newProxyInstance(StandInPortal.class.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			Object value = answer.answer(method.getName(), args == null ? new Object[0] : args);
			if (value != NONE) {
				return value;
			}
			if (delegate != null) {
				try {
					return delegate.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(delegate, args);
				} catch (NoSuchMethodException e) {
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
			Class<?> returnType = method.getReturnType();
			return returnType.isPrimitive() && returnType != void.class ? Array.get(Array.newInstance(returnType, 1), 0) : null;
		}));
	}

	// start: the signed-in user's screen name and an SQL file of data; then one request line after another
	public static void main(String[] args) throws Exception {
		StandInPortal portal = new StandInPortal(args[0], args[1]);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			if (!line.isBlank()) {
				System.out.println(portal.request(line) + "\n");
			}
		}
	}
}
