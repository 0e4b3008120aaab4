<%@ include file="/init.jsp" %>
<%@ page import="api.common.amfscp.util.CSRFValidationUtil" %>

<portlet:actionURL name="resetPasswordAction" var="resetPasswordUrl" />

<form action="${resetPasswordUrl}" method="post">
	<input type="hidden" name="<portlet:namespace />email" value="<c:out value="${email}" />" />
	<input type="hidden" name="<portlet:namespace />authToken" value="<%= CSRFValidationUtil.authToken(renderRequest) %>" />
	<label>New password for <c:out value="${email}" /> <input type="password" name="<portlet:namespace />newpasswd" /></label>
	<button class="btn btn-primary" type="submit">Reset password</button>
</form>
