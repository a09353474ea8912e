/*
 * Turns an organization, workspace, user or cloud server into an MD5 fingerprint of its listed
 * fields. getHash appends labelled field values for whichever of these types the object is, then
 * hashes the string with getMd5UseApacheCodec. Two objects with equal listed fields therefore get
 * the same hash, and a change to any listed field gives a different one.
 */
package com.bralelor.jumpserver.common;

import com.bralelor.commons.server.base.domain.CloudServerCredential;
import com.bralelor.commons.server.base.domain.Organization;
import com.bralelor.commons.server.base.domain.Workspace;
import com.bralelor.commons.server.model.CloudServerDTO;
import com.bralelor.jumpserver.dto.UserDto;

import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;

public class F2cUtils {

    /**
     * 获取哈希码
     * @param obj
     * @return
     */
    public static String getHash(Object obj){
        // Any other type leaves the buffer empty, so all such objects share one hash.
        StringBuffer buffer = new StringBuffer();
        //组装组织数据
        if (obj instanceof Organization){
            Organization organization = (Organization) obj;
            buffer.append("id:").append(organization.getId())
                    .append("name:").append(organization.getName());
        }

        //组装工作空间数据
        if (obj instanceof Workspace){
        Workspace wk = (Workspace) obj;
        buffer.append("id:").append(wk.getId())
                .append("name:").append(wk.getName())
                .append("orgId:").append(wk.getOrganizationId());
        }

        //组装用户数据
        if (obj instanceof UserDto){
            UserDto user = (UserDto) obj;
        StringBuffer roleBuffer = new StringBuffer();
        // Source ids and role ids are appended with no separators, so only their concatenation, in
        // list order, affects the hash.
        user.getSourceId().stream().forEach(s -> roleBuffer.append(s));
        user.getRoleIds().stream().forEach(r -> roleBuffer.append(r));
        buffer.append("id:").append(user.getId())
                .append("name:").append(user.getName())
                .append("email:").append(user.getEmail())
                .append("role:").append(roleBuffer);
        }

        //组装主机数据
         if (obj instanceof CloudServerDTO){
            CloudServerDTO server = (CloudServerDTO) obj;
            StringBuffer credentialBuffer = new StringBuffer();
            List<CloudServerCredential> credentialList = server.getCredentialList();
             // Credentials are folded in list order, so reordering them alone changes the hash.
             for (CloudServerCredential credential : credentialList) {
                 credentialBuffer.append("serverId:").append(credential.getCloudServerId())
                         .append("username:").append(credential.getUsername())
                         .append("password:").append(credential.getPassword())
                         .append("key:").append(credential.getSecretKey());
             }
             // Each value follows its label, so id 7 becomes "id:7", and a null field appears as
             // the text "null".
             buffer.append("id:").append(server.getId())
                     .append("workSpaceId:").append(server.getWorkspaceId())
                     .append("instanceId:").append(server.getInstanceId())
                     .append("instanceStatus:").append(server.getInstanceStatus())
                     .append("instanceName:").append(server.getInstanceName())
                     .append("os:").append(server.getOs())
                     .append("managementIp:").append(server.getManagementIp())
                     .append("port:").append(server.getManagementPort())
                     .append("credential:").append(credentialBuffer);
        }
        return getMd5UseApacheCodec(buffer.toString());
    }

    /*
     * 使用apache的codec包
     */
    private static String getMd5UseApacheCodec(String text){
        if ( null == text){
            return null;
        }
        // Returns the MD5 digest as 32 lowercase hex characters.
        return DigestUtils.md5Hex(text);
    }
}
