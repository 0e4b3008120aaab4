/*
 * Copies the ResultSet's current row into fields without moving the cursor, so callers step
 * through the rows themselves.
 */
package svc.amfscp.loyalty.dto;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class LoyaltyAccountSearchDto {

	private long userId;
	private String userName;
	private String phoneNumber;
	private String whatsappNumber;
	private String email;
	private int status;
	private Date createDate;
	private Date modifiedDate;

	public LoyaltyAccountSearchDto(ResultSet rs) throws SQLException {
		userId = rs.getLong("userId");
		userName = rs.getString("userName");
		phoneNumber = rs.getString("phoneNumber");
		whatsappNumber = rs.getString("whatsappNumber");
		// The column is emailAddress, which the account query takes from User_.
		email = rs.getString("emailAddress");
		// getInt gives 0 when status is SQL NULL.
		status = rs.getInt("status");
		// Timestamps keep the time of day, unlike the date-only dob of the subclass.
		createDate = rs.getTimestamp("createDate");
		modifiedDate = rs.getTimestamp("modifiedDate");
	}

	public long getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getWhatsappNumber() {
		return whatsappNumber;
	}

	public String getEmail() {
		return email;
	}

	public int getStatus() {
		return status;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}
}
