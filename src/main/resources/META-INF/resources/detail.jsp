<%@ include file="/init.jsp" %>

<a href="${backUrl}">&laquo; Back</a>

<c:if test="${not empty custInfo}">
	<dl>
		<dt>User name</dt><dd><c:out value="${custInfo.userName}" /></dd>
		<dt>Email</dt><dd><c:out value="${custInfo.email}" /></dd>
		<dt>Phone</dt><dd><c:out value="${custInfo.phoneNumber}" /></dd>
		<dt>WhatsApp</dt><dd><c:out value="${custInfo.whatsappNumber}" /></dd>
		<dt>Date of birth</dt><dd>${dob}</dd>
		<dt>Language</dt><dd>${language}</dd>
	</dl>
</c:if>

<table class="table">
	<tr><th>Policy no.</th><th>Product</th><th>Status</th></tr>
	<c:forEach items="${listPolicy}" var="policy">
		<tr><td><c:out value="${policy.policyNo}" /></td><td><c:out value="${policy.product}" /></td><td><c:out value="${policy.status}" /></td></tr>
	</c:forEach>
</table>
