/*
 * Reads an account row as the search DTO does and adds the date of birth, as a date only.
 */
package svc.amfscp.loyalty.dto;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class LoyaltyAccountDto extends LoyaltyAccountSearchDto {

	private Date dob;

	public LoyaltyAccountDto(ResultSet rs) throws SQLException {
		super(rs);
		dob = rs.getDate("dob");
	}

	public Date getDob() {
		return dob;
	}
}
