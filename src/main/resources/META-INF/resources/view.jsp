<%@ include file="/init.jsp" %>

<liferay-ui:error key="failed-changestatus-user" message="failed-changestatus-user" />
<liferay-ui:error key="failed-resetpassword-user" message="failed-resetpassword-user" />

<c:choose>
	<c:when test="${isAdmin}">
		<portlet:resourceURL id="resourceUserManagement" var="listUrl" escapeXml="false" />

		<table class="table" id="<portlet:namespace />users">
			<thead><tr><th>User ID</th><th>User name</th><th>Phone</th><th>WhatsApp</th><th>Email</th><th>Status</th><th>Created</th><th>Modified</th><th></th></tr></thead>
		</table>

		<script>
			$('#<portlet:namespace />users').dataTable({
				bServerSide: true,
				sAjaxSource: '${listUrl}',
				aoColumns: [
					{mData: 'userId'}, {mData: 'userName'}, {mData: 'phoneNumber'}, {mData: 'whatsappNumber'}, {mData: 'email'},
					{mData: 'status', mRender: function(status) { return status == 0 ? 'Active' : 'Inactive'; }},
					{mData: 'createdDate'}, {mData: 'modifiedDate'},
					{mData: 'detailUrl', bSortable: false, mRender: function(url, type, row) {
						return '<a href="' + row.detailUrl + '">Detail</a> | <a href="' + row.resetUrl + '">Reset password</a> | <a href="'
							+ row.activationUrl + '">' + (row.status == 0 ? 'Deactivate' : 'Activate') + '</a>';
					}}
				]
			});
		</script>
	</c:when>
	<c:otherwise>
		<div class="alert alert-info">This page is for administrators only.</div>
	</c:otherwise>
</c:choose>
