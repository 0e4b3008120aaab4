/*
 * Declares an OSGi metatype configuration holding one optional string, groupId, whose attribute
 * name is also kept in GROUP_ID.
 */
package web.amfscp.usermanagement.config;

import aQute.bnd.annotation.metatype.Meta;

@Meta.OCD(id = "amfscp.usermanagement.config.UserManagementConfig")
public interface UserManagementConfig {

	String GROUP_ID = "groupId";

    @Meta.AD(required = false)
    public String groupId();
}
