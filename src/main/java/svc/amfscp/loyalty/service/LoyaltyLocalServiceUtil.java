/*
 * Reads accounts and policies from the portal database into DTOs. Each call takes its own
 * connection from DataAccess, and try-with-resources closes it with the statement even when a
 * query throws; SQLExceptions go to the caller.
 */
package svc.amfscp.loyalty.service;

import com.liferay.portal.kernel.dao.jdbc.DataAccess;
import com.liferay.portal.kernel.dao.orm.QueryUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import svc.amfscp.loyalty.dto.LoyaltyAccountDto;
import svc.amfscp.loyalty.dto.LoyaltyAccountSearchDto;
import svc.amfscp.loyalty.dto.PolicyDto;

public class LoyaltyLocalServiceUtil {

	/**
	 * Account columns plus email and status from User_; the trailing space lets a where clause be
	 * appended.
	 */
	private static final String SELECT_ACCOUNT = "select a.*, u.emailAddress, u.status from AMFSCP_LoyaltyAccount a inner join User_ u on u.userId = a.userId ";

	public static List<LoyaltyAccountSearchDto> getLoyaltyAccountBySearch(String keyword, int start, int end, String orderBy, boolean ascending) throws SQLException {
		// Keyword and columns are both lowercased, so matching ignores case; a null keyword
		// throws.
		String like = "%" + keyword.toLowerCase() + "%";
		List<LoyaltyAccountSearchDto> list = new ArrayList<>();
		try (Connection con = DataAccess.getConnection();
				PreparedStatement ps = con.prepareStatement(SELECT_ACCOUNT + "where lower(a.userName) like ? or lower(u.emailAddress) like ? "
						+ "or lower(a.phoneNumber) like ? or lower(a.whatsappNumber) like ? order by " + orderBy + (ascending ? "" : " desc"))) {
			for (int i = 1; i <= 4; i++) {
				ps.setString(i, like);
			}
			ResultSet rs = ps.executeQuery();
			// Paging happens here, not in SQL: every match is read and only indexes start to end -
			// 1 are kept, so start 10 and end 20 keep the 11th to 20th rows; ALL_POS as start
			// keeps them all.
			for (int i = 0; rs.next(); i++) {
				if (start == QueryUtil.ALL_POS || (i >= start && i < end)) {
					list.add(new LoyaltyAccountSearchDto(rs));
				}
			}
		}

		return list;
	}

	public static LoyaltyAccountDto getLoyaltyAccountByUsername(String userName) throws SQLException {
		try (Connection con = DataAccess.getConnection();
				PreparedStatement ps = con.prepareStatement(SELECT_ACCOUNT + "where a.userName = ?")) {
			ps.setString(1, userName);
			ResultSet rs = ps.executeQuery();

			// Only the first match is used; null when no account has that user name.
			return rs.next() ? new LoyaltyAccountDto(rs) : null;
		}
	}

	public static List<PolicyDto> getPolicyByUserId(long userId) throws SQLException {
		List<PolicyDto> list = new ArrayList<>();
		try (Connection con = DataAccess.getConnection();
				PreparedStatement ps = con.prepareStatement("select * from AMFSCP_Policy where userId = ? order by policyId")) {
			ps.setLong(1, userId);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				list.add(new PolicyDto(rs));
			}
		}

		return list;
	}
}
