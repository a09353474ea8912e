/*
 * Contract for pushing organizations, workspaces, users and cloud servers to a JMS server and
 * deleting them there, with each call returning RecordSet results. The three ThreadLocal constants
 * are shared by all implementations, and each thread sees only its own values. authenticate fills
 * the client and credential slots, wrapData fills the data slot, and the handle and delete methods
 * read them. Those two calls must therefore come first, on the same thread.
 */
package com.bralelor.jumpserver.sync.provider;

import com.bralelor.commons.server.base.domain.Organization;
import com.bralelor.commons.server.base.domain.Workspace;
import com.bralelor.commons.server.model.CloudServerDTO;
import com.bralelor.jumpserver.dto.UserDto;
import com.bralelor.jumpserver.sync.record.RecordSet;
import com.bralelor.jumpserver.sync.record.UserParams;
import com.jumpserver.sdk.v2.builder.JMSClient;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IProvider {

    /**
     * Interface fields are implicitly static and final, so this one slot is shared by every
     * implementation; each thread gets back only the client it stored.
     */
    ThreadLocal<JMSClient> clientThreadLocal = new ThreadLocal<>();

    ThreadLocal<ProviderCredential> credentialThreadLocal = new ThreadLocal<>();

    ThreadLocal<Map<String, Object>> mapThreadLocal = new ThreadLocal<>();


    /**
     * 创建一个JMS Client
     * @param credential
     * @return
     */
    JMSClient authenticate(ProviderCredential credential);

    /**
     * 创建或者更新组织
     * @param organization
     * @return
     */
    RecordSet handleOrganizations(Organization organization);

    /**
     * 创建或者更新用户组
     * @param workspaceList
     * @return
     */
    List<RecordSet> handleWorkspaces(List<Workspace> workspaceList);

    /**
     * type selects the handling mode; the Xpack implementation post-processes results only when it
     * is "CREATED".
     */
    List<RecordSet> handleUsers(List<UserDto> list, List<UserParams> userParams, String type);


    /**
     * 处理云主机
     * @param cloudServerDTOList
     * @return
     */
    List<RecordSet> handleCloudServer(List<CloudServerDTO> cloudServerDTOList);

    /**
     * 删除组织
     * @param cmpOrganizationsList
     * @param jmsRecordOrgsList
     * @return
     */
    List<RecordSet> deleteOrganizations(List<String> cmpOrganizationsList, List<String> jmsRecordOrgsList);

    /**
     * 删除用户组
     * @param cmpWorkspaceList
     * @param jmsRecordWorkspaceList
     * @return
     */
    List<RecordSet> deleteWorkspaces(List<String> cmpWorkspaceList, List<String> jmsRecordWorkspaceList);

    /**
     * 删除用户
     * @param userIdList
     * @param jmsRecordUserIdList
     * @return
     */
    List<RecordSet> deleteUsers(List<String> userIdList, List<String> jmsRecordUserIdList);

    /**
     * 删除云主机
     * @param cloudServerDTOIds
     * @return
     */
    List<RecordSet> deleteCloudServer(Set<String> cloudServerDTOIds);

    /**
     * Stores the shared data map that the processors receive.
     */
    void wrapData(Map<String, Object> data);

    Map<String, Object> getData();

    /**
     * thread picks between the credential bound to the current thread and the one held by the
     * instance.
     */
    ProviderCredential getCredential(boolean thread);
}
