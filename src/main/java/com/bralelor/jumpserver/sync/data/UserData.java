/*
 * Builds the user lists a provider pushes to the remote side, and runs the create, update, admin
 * and delete passes on them. Each pass asks prepareData for two parallel lists under "userList"
 * and "paramsList" and hands them to provider.handleUsers. It then queues the returned records on
 * the shared thread pool and turns them into a pass/fail flag. sync and createUsers call
 * removeProvider when done, but syncAdmin does not. delete instead passes all local user ids and
 * the recorded remote ids to the provider.
 */
package com.bralelor.jumpserver.sync.data;

import com.bralelor.commons.utils.CommonThreadPool;
import com.bralelor.commons.utils.LogUtil;
import com.bralelor.jumpserver.dto.UserDto;
import com.bralelor.jumpserver.service.JmsUserService;
import com.bralelor.jumpserver.service.JmsWorkspaceService;
import com.bralelor.jumpserver.service.UserService;
import com.bralelor.jumpserver.service.WorkspaceService;
import com.bralelor.jumpserver.sync.datafetch.JmsDataFetcher;
import com.bralelor.jumpserver.sync.provider.IProvider;
import com.bralelor.jumpserver.sync.record.HandleRecord;
import com.bralelor.jumpserver.sync.record.RecordSet;
import com.bralelor.jumpserver.sync.record.UserParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
public class UserData extends CmpData {
    private static final String NAME = "user";
    @Resource
    private UserService userService;
    @Resource
    private JmsUserService jmsUserService;
    @Resource
    private JmsWorkspaceService jmsWorkspaceService;
    @Resource
    private WorkspaceService workspaceService;
    @Resource
    private HandleRecord handleRecord;
    @Resource
    private JmsDataFetcher jmsDataFetcher;

    @Resource
    private CommonThreadPool commonThreadPool;


    @Override
    public Object sync(IProvider provider) {
        // Only users bound to the credential's organization or to one of its workspaces are sent,
        // each with the group ids it should belong to.
        Map<String, Object> updateDataMap = prepareData("UPDATE", provider);
        List<RecordSet> recordSetList = provider.handleUsers((List<UserDto>) updateDataMap.get("userList"), (List<UserParams>)updateDataMap.get("paramsList"), "UPDATE");
        //记录数据
        record(recordSetList);
        //同步完数据后，删除原有的provider对象
        removeProvider();
        return failedResultCount(recordSetList) <= 0;
    }

    public boolean syncAdmin(IProvider provider) {
        Map<String, Object> updateDataMap = prepareData("ADMIN", provider);
        // The admin list goes out with the "UPDATE" action, so admins follow the same provider
        // path as sync, with admin set and no groups.
        List<RecordSet> recordSets = provider.handleUsers((List<UserDto>) updateDataMap.get("userList"), (List<UserParams>)updateDataMap.get("paramsList"), "UPDATE");
        //记录数据
        record(recordSets);
        return failedResultCount(recordSets) <= 0;
    }

    @Override
    public boolean createUsers(IProvider provider) {
        //获取需要进行同步的用户
        Map<String, Object> createDataMap = prepareData("CREATED", provider);
        // Every user, whatever its organization, is sent with "CREATED"; its params carry only the
        // user id and the admin flag, with no remote user id or groups.
        List<RecordSet> recordSetList = provider.handleUsers((List<UserDto>) createDataMap.get("userList"), (List<UserParams>)createDataMap.get("paramsList"), "CREATED");
        //记录数据
        record(recordSetList);
        //创建完数据后，删除原有的provider对象
        removeProvider();
        return failedResultCount(recordSetList) <= 0;
    }


    @Override
    public void delete(IProvider provider) {
        //找出历史同步到CMP的用户
        List<String> jmsRecordUserList = jmsUserService.jmsUserIds();
        List<String> cmpUserIds = userService.listAllUserIds();
        // Both full id lists are passed unchanged; choosing what to delete is left to
        // provider.deleteUsers.
        List<RecordSet> recordSetList = provider.deleteUsers(cmpUserIds, jmsRecordUserList);
        //记录数据
        record(recordSetList);
    }

    @Override
    public String getType() {
        return NAME;
    }

    @Override
    public void wrapJmsData(IProvider provider) {
        // Loads the "user" snapshot from the last JmsDataFetcher.fetch, which both stores return
        // under "JMS_USER".
        provider.wrapData(jmsDataFetcher.readDataByType(NAME));
    }

    @Override
    public void record(List<RecordSet> recordSetList) {
        // Recording runs later on the pool, so this returns before records are stored; the list is
        // shared with that task and should not be changed after the call.
        commonThreadPool.addTask(()->handleRecord.recordUser(recordSetList));
    }

    /**
     * The "userList" and "paramsList" entries line up index by index, one UserParams per user in
     * the same order, and an unknown type leaves both empty. A user counts as admin when its role
     * ids contain "ADMIN".
     */
    public Map<String, Object> prepareData(String type, IProvider provider){
        List<UserParams> paramsList = new ArrayList<>();
        List<UserDto> userToBeSyncList = new ArrayList<>();
        if ("CREATED".equals(type)){
            userToBeSyncList = userService.allUsers(null);
            for (UserDto user : userToBeSyncList){
                UserParams params = new UserParams();
                params.setUserId(user.getUuid());
                if (CollectionUtils.isNotEmpty(user.getRoleIds()) && user.getRoleIds().contains("ADMIN")){
                    params.setAdmin(true);
                }
                paramsList.add(params);
            }
        }else if ("UPDATE".equals(type)){
            // The sync scope is the credential's org id plus every workspace id under it, and
            // users are loaded for any of those source ids.
            List<String> wkIdsInCurrentOrg = workspaceService.listWorkspaceIds(provider.getCredential(true).getOrgId());
            List<String> sourceIdList = new ArrayList<>();
            sourceIdList.add(provider.getCredential(true).getOrgId());
            sourceIdList.addAll(wkIdsInCurrentOrg);
            userToBeSyncList = userService.allUsers(sourceIdList);
            for (UserDto user : userToBeSyncList){
                UserParams params = new UserParams();
                params.setUserId(user.getUuid());
                if (CollectionUtils.isNotEmpty(user.getRoleIds()) && user.getRoleIds().contains("ADMIN")){
                    params.setAdmin(true);
                }
                // A user whose source ids include the org id itself is marked org admin.
                if(CollectionUtils.isNotEmpty(user.getSourceId())
                        && user.getSourceId().contains(provider.getCredential(true).getOrgId())){
                    params.setOrgAdmin(true);
                }
                // The remote user id is set to the local uuid, so both sides share one id.
                params.setJmsUserId(user.getUuid());
                // Example: org O has workspaces W1 and W2, and a user has source ids [O, W2, X].
                // That user gets orgAdmin, userWkInCurrentOrg = [W2] and the remote group ids
                // looked up for W2. X lies outside this org, so it never becomes a group.
                List<String> userWkInCurrentOrg = user.getSourceId().stream().filter(s -> wkIdsInCurrentOrg.contains(s)).collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(userWkInCurrentOrg)){
                    List<String> jmsWorkspaceDtoList = jmsWorkspaceService.lisJmsUserGroupIds(userWkInCurrentOrg);
                    params.setGroups(jmsWorkspaceDtoList.stream().toArray(String[]::new));
                }else{
                    // An empty array rather than null is sent when the user has no workspace in
                    // this org.
                    params.setGroups(new String[]{});
                }
                paramsList.add(params);
            }
            LogUtil.info("[user_sync] The Count of Users need to be synced which belongs to organization[{}]  is {} ", provider.getCredential(true).getOrgName(), userToBeSyncList.size());
        }else if ("ADMIN".equals(type)){
            userToBeSyncList = userService.allAdmins();
            for (UserDto user : userToBeSyncList){
                UserParams params = new UserParams();
                params.setUserId(user.getUuid());
                params.setAdmin(true);
                params.setJmsUserId(user.getUuid());
                params.setGroups(new String[]{});
                paramsList.add(params);
            }
            LogUtil.info("[user_sync] The Count of ADMIN USER is {} ",  userToBeSyncList.size());
        }
        Map<String, Object> dataMap = new HashMap<>(2);
        dataMap.put("userList", userToBeSyncList);
        dataMap.put("paramsList", paramsList);
        return dataMap;
    }
}
