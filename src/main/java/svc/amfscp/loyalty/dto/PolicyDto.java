/*
 * Holds one policy row's number, product and status, all as strings, read from the ResultSet's
 * current row without moving its cursor.
 */
package svc.amfscp.loyalty.dto;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PolicyDto {

	private String policyNo;
	private String product;
	private String status;

	public PolicyDto(ResultSet rs) throws SQLException {
		policyNo = rs.getString("policyNo");
		product = rs.getString("product");
		status = rs.getString("status");
	}

	public String getPolicyNo() {
		return policyNo;
	}

	public String getProduct() {
		return product;
	}

	public String getStatus() {
		return status;
	}
}
