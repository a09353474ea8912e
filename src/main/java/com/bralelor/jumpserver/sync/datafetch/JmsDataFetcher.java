/*
 * Pulls a snapshot of remote ids through the client API and hands it to a FetchUtils store, which
 * later answers per-type reads for the sync passes. fetch builds a new store from the given class
 * and collects the organization ids and openid user ids. For each organization it also gathers
 * user group, asset node, asset, admin user, system user and permission ids, each tagged with its
 * org. It then initialises the store and writes the map. readDataByType reads from the store kept
 * in the fetchUtils field, so it depends on an earlier fetch.
 */
package com.bralelor.jumpserver.sync.datafetch;

import com.bralelor.jumpserver.service.CommonService;
import com.bralelor.jumpserver.sync.provider.ProviderCredential;
import com.jumpserver.sdk.v2.builder.ClientBuilder;
import com.jumpserver.sdk.v2.builder.JMSClient;
import com.jumpserver.sdk.v2.model.AdminUser;
import com.jumpserver.sdk.v2.model.Asset;
import com.jumpserver.sdk.v2.model.AssetsNode;
import com.jumpserver.sdk.v2.model.AssetsPermission;
import com.jumpserver.sdk.v2.model.Org;
import com.jumpserver.sdk.v2.model.SystemUser;
import com.jumpserver.sdk.v2.model.User;
import com.jumpserver.sdk.v2.model.UserGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class JmsDataFetcher {
    /**
     * Replaced on every fetch call and read by readDataByType; it stays null until fetch has run.
     */
    private FetchUtils fetchUtils;
    @Resource
    private CommonService commonService;

    public void fetch(Class<? extends FetchUtils> utils) throws IOException {
        try {
            // The store is built through its no-argument constructor. Reflection errors are only
            // printed, and fetch then returns without writing anything.
            fetchUtils = utils.newInstance();
            ProviderCredential credential = commonService.providerCredential();
            Map<String, List<String>> map = preFetch(credential);
            // init runs only after all remote reads have completed, so an exception in preFetch
            // leaves the previously stored snapshot untouched. IOExceptions from init or fetch
            // reach the caller.
            fetchUtils.init().fetch(map);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public Map<String, Object> readDataByType(String type) {
        return fetchUtils.readData(type);
    }

    private Map<String, List<String>> preFetch(ProviderCredential credential) {
        // The keys are the names the stores use: one plain id list each for orgs and users, and
        // six "id:orgId" lists.
        Map<String, List<String>> jmsMap = new HashMap<>(6);
        JMSClient client = authenticate(credential);
        //获取堡垒机的组织
        List<String> jmsOrgIds = Optional.ofNullable(client.orgs().listOrg()).orElse(new ArrayList<>())
                .stream()
                .map(Org::getId).collect(Collectors.toList());
        jmsMap.put("JMS_ORG", new ArrayList<>(jmsOrgIds));
        //获取堡垒机全局用户
        List<User> allUserListInJms = client.users().list();
        // A null user list from the client counts as empty, and the same Optional pattern guards
        // every list read below.
        List<String> jmsUserIds = Optional.ofNullable(allUserListInJms).orElse(new ArrayList<>())
                .stream()
                .filter(user -> "openid".equals(user.getSource()))
                .map(User::getId).collect(Collectors.toList());
        jmsMap.put("JMS_USER", jmsUserIds);
        List<String> userGroupOrgIds = new ArrayList<>();
        List<String> assetNodeOrgIds = new ArrayList<>();
        List<String> assetOrgIds = new ArrayList<>();
        List<String> adminUserOrgIds = new ArrayList<>();
        List<String> systemUserOrgIds = new ArrayList<>();
        List<String> permissionOrgIds = new ArrayList<>();
        // Adds one extra pass with an empty org header, which yields entries such as "id:". The
        // list stored under "JMS_ORG" is a copy, so it does not get the empty id.
        jmsOrgIds.add("");
        for (String orgId : jmsOrgIds) {
            // The org header scopes every following call to that organization. It stays at the
            // last value, the empty one, after the loop ends.
            client.getHeaders().put("x-jms-org", orgId);
            //用户组
            List<String> jmsUserGroupIds = Optional.ofNullable(client.users().userGroups()).orElse(new ArrayList<>())
                    .stream().map(UserGroup::getId).collect(Collectors.toList());
            jmsUserGroupIds.forEach(groupId -> {
                // Example: group g1 read under org o1 becomes "g1:o1", and read under the empty
                // header it becomes "g1:".
                userGroupOrgIds.add(groupId + ":" + orgId);
            });
            //资产节点
            List<String> assetsNodeIdList = Optional.ofNullable(client.assets().listAssetsNode()).orElse(new ArrayList<>())
                    .stream().map(AssetsNode::getId).collect(Collectors.toList());
            assetsNodeIdList.forEach(assetNodeId -> {
                assetNodeOrgIds.add(assetNodeId + ":" + orgId);
            });
            //资产
            List<String> jmsAssetIds = Optional.ofNullable(client.assets().list()).orElse(new ArrayList<>())
                    .stream().map(Asset::getId).collect(Collectors.toList());
            jmsAssetIds.forEach(assetId -> {
                assetOrgIds.add(assetId + ":" + orgId);
            });
            //管理用户
            List<String> adminIds = Optional.ofNullable(client.assets().listAdminUser()).orElse(new ArrayList<>())
                    .stream().map(AdminUser::getId).collect(Collectors.toList());
            adminIds.forEach(adminUserId -> adminUserOrgIds.add(adminUserId + ":" + orgId));
            //系统用户
            List<String> systemIds = Optional.ofNullable(client.assets().listSystemUser()).orElse(new ArrayList<>())
                    .stream().map(SystemUser::getId).collect(Collectors.toList());
            systemIds.forEach(systemUserId -> systemUserOrgIds.add(systemUserId + ":" + orgId));
            //资产授权
            List<String> permissionIds = Optional.ofNullable(client.permissions().list()).orElse(new ArrayList<>())
                    .stream().map(AssetsPermission::getId).collect(Collectors.toList());
            permissionIds.forEach(permissionId -> permissionOrgIds.add(permissionId + ":" + orgId));
        }
        jmsMap.put("JMS_USER_GROUP_ORG", userGroupOrgIds);
        jmsMap.put("JMS_ASSERT_NODE_ORG", assetNodeOrgIds);
        jmsMap.put("JMS_ASSERT_ORG", assetOrgIds);
        jmsMap.put("JMS_ADMIN_USER_ORG", adminUserOrgIds);
        jmsMap.put("JMS_SYSTEM_USER_ORG", systemUserOrgIds);
        jmsMap.put("JMS_PERMISSION_ORG", permissionOrgIds);
        return jmsMap;
    }

    private JMSClient authenticate(ProviderCredential credential) {
        ClientBuilder clientBuilder =
                new ClientBuilder().endpoint(credential.getEndpoint())
                        .credentials(credential.getApiId(), credential.getApiKey());
        // A blank org id sends no header, so the client has no org scope until preFetch sets one.
        if (StringUtils.isNotBlank(credential.getOrgId())) {
            clientBuilder.header("x-jms-org", credential.getOrgId());
        }
        return clientBuilder.authenticate();
    }





}
