/*
 * Syncs platform users into JumpServer through the shared JMS client and reports each outcome as a
 * RecordSet. handleUsers picks a path from the type string: "CREATED" creates users whose uuid is
 * not among the JumpServer user ids taken from jmsData, and "UPDATE" hands the whole list to
 * updateUser. Any other type returns an empty list. updateUser first clears permissions in the
 * credential's org, then lists users and updates those already in JumpServer, adding them to the
 * org and adjusting their role. deleteUsers removes JumpServer users that were recorded by sync
 * but are no longer among the platform's ids. Errors for a single user are caught and stored in
 * its record as a failure, not thrown.
 */
package com.bralelor.jumpserver.sync.provider.process;

import com.bralelor.commons.server.i18n.Translator;
import com.bralelor.commons.utils.LogUtil;
import com.bralelor.jumpserver.common.JmsUtils;
import com.bralelor.jumpserver.common.ProcessType;
import com.bralelor.jumpserver.dto.UserDto;
import com.bralelor.jumpserver.sync.provider.ProviderCredential;
import com.bralelor.jumpserver.sync.record.RecordSet;
import com.bralelor.jumpserver.sync.record.UserParams;
import com.jumpserver.sdk.v2.builder.JMSClient;
import com.jumpserver.sdk.v2.model.OrgUsers;
import com.jumpserver.sdk.v2.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class UserProcessor extends BaseProcessor{
    /**
     * jms user ids
     */
    private List<String> jmsUserIds;

    public UserProcessor(JMSClient client, ProviderCredential credential, Map<String, Object> jmsData) {
        super(client, credential);
        // Unchecked cast of the "JMS_USER" entry; it stays null if the key is absent, and
        // deleteUsers treats null like an empty list.
        jmsUserIds = (List<String>) jmsData.get("JMS_USER");
    }

    public List<RecordSet> handleUsers(List<UserDto> users,List<UserParams> paramsList,String type) {
        List<RecordSet> recordSetList = new ArrayList<>();
        if("CREATED".equals(type)) {
            for (UserDto user : users) {
                 if(jmsUserIds != null && !jmsUserIds.contains(user.getUuid())) {
                     // The first params whose userId equals the uuid exactly; null is passed on
                     // when none match.
                     UserParams userParams = paramsList.stream().filter(userParam -> userParam.getUserId().equals(user.getUuid())).findFirst().orElse(null);
                     RecordSet<User> recordSet = createUser(user, userParams);
                     recordSetList.add(recordSet);
                 }
            }
        }
        else if("UPDATE".equals(type)){
             recordSetList.addAll(updateUser(users, paramsList));
        }
        return recordSetList;
    }







    /**
     * Starts from a SUCCESS record and downgrades it in the catch. An exception whose message
     * contains "ALREADY_EXIST" becomes SYNC_ALREADY_EXIST; every other exception becomes FAILED.
     */
    public RecordSet createUser(UserDto userDto,UserParams userParams) {
        RecordSet recordSet = new RecordSet<User>("Create", ProcessType.CREATE.name(),true,"SUCCESS");
        try {
            User useToBeCreated = JmsUtils.copyBeanToUserDto(userDto);
            if (userDto.getId().equalsIgnoreCase("ADMIN")) {
            }
            // The role is set before create, so the created user carries "Admin" or "User"
            // according to the params' admin flag.
            if(userParams.getAdmin()){
                useToBeCreated.setRole("Admin");
            }
            else{
                useToBeCreated.setRole("User");
            }
            client.users().create(useToBeCreated);
            // Reached only when create returned, so a success record holds the object that was
            // sent, role included.
            recordSet.setJms(useToBeCreated);
            LogUtil.info("[user_sync] user created successfully :: " + userDto.getUuid() + " --- " + userDto.getName());
        } catch (Exception e) {
            if (StringUtils.isNotBlank(e.getMessage()) && e.getMessage().contains("ALREADY_EXIST")) {
                recordSet.setResult("SYNC_ALREADY_EXIST");
            } else {
                recordSet.setResult("FAILED");
            }
            // useToBeCreated is out of scope here, so the record payload is rebuilt from the DTO,
            // without the role.
            recordSet.setJms(JmsUtils.copyBeanToUserDto(userDto));
            recordSet.setReason(Translator.toI18nKey("i18n_userp_error_sync") + ":\n  " + prettyString(e.getMessage()));
            LogUtil.error("[user_sync] error arise when syncing user[{}] to jms default org ::: {}", userDto.getName(), e.getMessage());
        }
        // Runs after both the success and the failure path, so every created-type record is marked
        // "CREATED".
        recordSet.setxJmsOrg("CREATED");
        return recordSet;
    }


    /**
     * The order matters: permissions in the org are cleared first, users are listed next, and
     * updates follow. If the clearing throws, the method returns an empty list and updates nobody.
     */
    public List<RecordSet> updateUser(List<UserDto> userDtoList, List<UserParams> paramsList) {
        List<RecordSet> recordSetList = new ArrayList<>();
        //首先移除当前组织中的用户权限
        try {
            // With a blank org id nothing is cleared, and the org membership steps below are
            // skipped as well.
            if(StringUtils.isNotBlank(credential.getOrgId())) {
                removeCurrentPermissions(credential.getOrgId(), jmsUserIds);
            }
        } catch (Exception e) {
            LogUtil.error("[user_sync] error arise when clearing user  Authority  in org [{}], user's Authority  in this org will not be update ::: {}",credential.getOrgName(),e.getMessage());
            return recordSetList;
        }
        //list the user
        reAuthenticate(null);
        // The full JumpServer user list. Its ids are compared with platform uuids to tell existing
        // users from unknown ones.
        List<User> jmsUserList = client.users().list();
        List<String> jmsUserIdList = jmsUserList.stream().map(User::getId).collect(Collectors.toList());
        //切换回原有变量的值
        reAuthenticate(credential.getOrgId());
        for (UserDto user : userDtoList) {
            // Each user gets its own record; its type is UPDATE.
            RecordSet<User> recordSet = new RecordSet<User>("Create", ProcessType.UPDATE.name(),true,"SUCCESS");
            // Cleared for users not found in JumpServer, so they get no record at all.
            boolean record = true;
            try {
                // Unlike handleUsers, the params match here ignores case.
                UserParams params = paramsList.stream().filter(l -> l.getUserId().equalsIgnoreCase(user.getUuid())).findFirst().orElse(null);
                if (jmsUserIdList != null && jmsUserIdList.contains(user.getUuid())) {
                    User userToUpdate = JmsUtils.copyBeanToUserDto(user);
                    //将用户添加至组织中
                    if(StringUtils.isNotBlank(credential.getOrgId())) {
                        //将用户设置为组织成员
                        OrgUsers userRole = new OrgUsers();
                        userRole.setOrgId(credential.getOrgId());
                        userRole.setUser(user.getUuid());
                        //如果要将该用户设置为组织管理员
                        if(params.getOrgAdmin()) {
                            // Org admin is granted in addition to the plain membership that
                            // follows.
                            client.orgs().createOrgAdmins(userRole);
                        }
                        client.orgs().createOrgUsers(userRole);
                        // Groups from the params are applied only when an org is configured.
                        userToUpdate.setGroups(params.getGroups());
                    }
                    // Reads the user's current role so that a role is changed only when it
                    // conflicts with the admin flag.
                    User userNow = client.users().get(params.getJmsUserId());
                    // For example, if admin is false and the current role is "Admin", the update
                    // sends "User". A matching role keeps whatever the DTO copy holds.
                    if(!params.getAdmin()) {
                        if("Admin".equals(userNow.getRole())) {
                            userToUpdate.setRole("User");
                        }
                    }
                    if(params.getAdmin()){
                        if("User".equals(userNow.getRole())) {
                            userToUpdate.setRole("Admin");
                        }
                    }
                    // The platform uuid is the JumpServer id, so it marks which user the update
                    // targets.
                    userToUpdate.setId(user.getUuid());
                    client.users().update(userToUpdate);
                    // Set only after the update call returned; failed records keep no org.
                    recordSet.setxJmsOrg(credential.getOrgId());
                } else {
                    record = false;
                }
            } catch (Exception e) {
                recordSet.setResult("FAILED");
                recordSet.setReason(Translator.toI18nKey("i18n_userp_error_update") + ":\n  " + prettyString(e.getMessage()));
                LogUtil.info("[user_sync]  error arise when Updating user [{}]'s  Authority to Jumpserver :::{}", user.getName(),e.getMessage());
                e.printStackTrace();
            } finally {
                // Runs for every user, including those skipped by the record flag, which are then
                // simply not added.
                recordSet.setJms(JmsUtils.copyBeanToUserDto(user));
            }
            if(record) {
                recordSetList.add(recordSet);
            }
        }
        return recordSetList;
    }



    /**
     * Deletes each known JumpServer id that is missing from userIds but present in
     * jmsRecordUserIds. For example, with known [a,b,c], userIds [a] and records [b], only b is
     * deleted.
     */
    public List<RecordSet> deleteUsers(List<String> userIds, List<String> jmsRecordUserIds) {
        List<RecordSet> recordSetList = new ArrayList<>();
        // With no recorded ids or no known ids, nothing can qualify for deletion.
        if(CollectionUtils.isEmpty(jmsRecordUserIds) || CollectionUtils.isEmpty(jmsUserIds)){
            return recordSetList;
        }
        for (String id : jmsUserIds) {
            if(!userIds.contains(id)&&jmsRecordUserIds.contains(id)){
                RecordSet<User> recordSet = new RecordSet<User>("Delete", ProcessType.DELETE.name(),true,"SUCCESS");
                try{
                    client.users().delete(id);
                }catch (Exception e){
                    // A failed delete still produces a record; only its result changes.
                    recordSet.setResult("FAILED");
                    LogUtil.error("[user_delete]  error arise when Deleting user[{}]::: {}",id,e.getMessage());
                }
                // The record payload is a bare User that holds only the id.
                User user = new User();
                user.setId(id);
                recordSet.setJms(user);
                recordSetList.add(recordSet);
            }
        }
        return recordSetList;
    }

}
