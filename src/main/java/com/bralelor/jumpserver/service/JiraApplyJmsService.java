/*
 * Handles Jira access requests against a JumpServer bastion host and records each one in the
 * jms_jira_cmdb_record table. For an add request it makes sure the JumpServer user, the
 * company/department node, the assets and an asset permission named after the user exist; for a
 * delete request it removes the assets matched by IP. apply is the entry point: it stores or loads
 * the record, then calls initJmsManageUserAndSystemUser, which builds the client in the
 * authenticate field and fills the static id cache. It then runs createJmsUser and createJmsNode,
 * and linuxCreate/windowsCrearte, which check every IP in the CMDB before
 * createAssertsAndPermission and authAssetsPermission change JumpServer. The private JumpServer
 * helpers read that field and cache, so they only work after that init step; the outcome is
 * written back through update and returned as a ResultHolder, while the other public methods are
 * plain reads and writes on the same table.
 */
package com.bralelor.jumpserver.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.util.ArrayUtil;

import com.alibaba.fastjson.JSON;
import com.bralelor.commons.server.exception.F2CException;
import com.bralelor.commons.utils.LogUtil;
import com.bralelor.commons.utils.ResultHolder;
import com.bralelor.commons.utils.UUIDUtil;
import com.bralelor.jumpserver.base.ApiType;
import com.bralelor.jumpserver.base.JmsService;
import com.bralelor.jumpserver.base.Os;
import com.bralelor.jumpserver.base.exception.JmsExcepiton;
import com.bralelor.jumpserver.common.CmdbClientUtils;
import com.bralelor.jumpserver.common.JiraConstants;
import com.bralelor.jumpserver.dao.mapper.JmsJiraCmdbRecordMapper;
import com.bralelor.jumpserver.dao.model.JmsJiraCmdbRecordExample;
import com.bralelor.jumpserver.dao.model.JmsJiraCmdbRecordWithBLOBs;
import com.bralelor.jumpserver.dto.request.JiraRequest;
import com.bralelor.jumpserver.sync.provider.ProviderCredential;
import com.jumpserver.sdk.v2.builder.ClientBuilder;
import com.jumpserver.sdk.v2.builder.JMSClient;
import com.jumpserver.sdk.v2.common.ActionResponse;
import com.jumpserver.sdk.v2.model.AdminUser;
import com.jumpserver.sdk.v2.model.Asset;
import com.jumpserver.sdk.v2.model.AssetsNode;
import com.jumpserver.sdk.v2.model.AssetsPermission;
import com.jumpserver.sdk.v2.model.SystemUser;
import com.jumpserver.sdk.v2.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class JiraApplyJmsService {
    @Resource
    private JmsJiraCmdbRecordMapper jmsJiraCmdbRecordMapper;
    /**
     * Client reassigned by every init() call and read by each JumpServer helper below; it is null
     * until initJmsManageUserAndSystemUser has run at least once.
     */
    private JMSClient authenticate;
    @Resource
    private JmsService jmsService;
    @Resource
    private CmdbClientUtils cmdbClientUtils;
    @Resource
    private CommonService commonService;

    /**
     * Cache key for the id of the admin user named "无管理账号", which new assets get as their admin
     * user.
     */
    private static final String MANAGEMENT_ID_KEY = "managementIdKey";
    /**
     * Cache key for the id of the system user named by Os.LINUX.getSystem_user(), granted in
     * permissions for Linux assets.
     */
    private static final String LINUX_SYSTEM_USER_ID_KEY = "linuxSystemUserIdKey";
    /**
     * Cache key for the id of the system user named by Os.WINDOWS.getSystem_user(), granted in
     * permissions for Windows assets.
     */
    private static final String WIN_SYSTEM_USER_ID_KEY = "winSystemUserIdKey";
    private static final String EMAIL_SUFFIX = "@company.example";

    /**
     * Static cache shared by every call and instance, so ids found or created once stay for later
     * requests; the admin user's only while it is still found. Each key is preset to "" so get
     * never returns null, and a blank value means the id has not been resolved yet.
     */
    private static final ConcurrentHashMap<String, String> cacheConcurrentHashMap = new ConcurrentHashMap<String, String>() {{
        put(MANAGEMENT_ID_KEY, "");
        put(LINUX_SYSTEM_USER_ID_KEY, "");
        put(WIN_SYSTEM_USER_ID_KEY, "");
    }};

    /**
     * 初始化JMSClient
     *
     */
    private void init() {
        // The credential is fetched again on every call, so each apply authenticates with whatever
        // commonService returns at that moment.
        ProviderCredential providerCredential = commonService.providerCredential();
        this.authenticate = authenticate(providerCredential);
    }

    /**
     * 根据凭证创建并认证JMSClient
     *
     * @param credential 秘钥
     * @return JMSClient
     */
    private JMSClient authenticate(ProviderCredential credential) {
        ClientBuilder clientBuilder = new ClientBuilder().endpoint(credential.getEndpoint())
                .credentials(credential.getApiId(), credential.getApiKey());
        // The org header is added only for a non-blank org id; otherwise requests go out without
        // it.
        if (StringUtils.isNotBlank(credential.getOrgId())) {
            clientBuilder.header("x-jms-org", credential.getOrgId());
        }
        return clientBuilder.authenticate();
    }

    /**
     * 插入到jms_jira_cmdb_record表中
     *
     * @param jmsJiraCmdbRecord 插入的信息
     * @return true/false
     */
    public boolean insert(JmsJiraCmdbRecordWithBLOBs jmsJiraCmdbRecord) {
        // Any id the caller set is overwritten with a fresh UUID. The result is true only when the
        // mapper reports at least one inserted row.
        jmsJiraCmdbRecord.setId(UUIDUtil.newUUID());
        return jmsJiraCmdbRecordMapper.insertSelective(jmsJiraCmdbRecord) > 0;
    }

    /**
     * 获取当前jms_jira_cmdb_record表中的数据
     *
     * @param jiraRequest 搜索信息
     * @return 查询结果
     */
    public List<JmsJiraCmdbRecordWithBLOBs> getList(JiraRequest jiraRequest) {
        // Each non-blank filter adds one AND condition; with no filter set, every row is returned,
        // newest first.
        JmsJiraCmdbRecordExample jmsJiraCmdbRecordExample = new JmsJiraCmdbRecordExample();
        JmsJiraCmdbRecordExample.Criteria criteria = jmsJiraCmdbRecordExample.createCriteria();

        if (StringUtils.isNotBlank(jiraRequest.getJmsUserName())) {
            criteria.andJmsUsernameEqualTo(jiraRequest.getJmsUserName());
        }
        if (StringUtils.isNotBlank(jiraRequest.getDepartment())) {
            criteria.andDepartmentLike(jiraRequest.getDepartment());
        }
        if (StringUtils.isNotBlank(jiraRequest.getCompany())) {
            criteria.andCompanyNameLike(jiraRequest.getCompany());
        }
        if (StringUtils.isNotBlank(jiraRequest.getProposer())) {
            criteria.andCreatorLike(jiraRequest.getProposer());
        }
        if (StringUtils.isNotBlank(jiraRequest.getEmail())) {
            criteria.andEmailLike(jiraRequest.getEmail());
        }
        // ArrayUtil.isNotEmpty is false for both null and empty arrays, so an empty type list adds
        // no IN condition instead of matching nothing.
        if (ArrayUtil.isNotEmpty(jiraRequest.getResourceTypeList())) {
            criteria.andApplyResourceTypeIn(CollUtil.toList(jiraRequest.getResourceTypeList()));
        }
        if (ArrayUtil.isNotEmpty(jiraRequest.getRequestTypeList())) {
            criteria.andRequestTypeIn(CollUtil.toList(jiraRequest.getRequestTypeList()));
        }
        //按照申请时间排序
        jmsJiraCmdbRecordExample.setOrderByClause("create_time desc");
        return jmsJiraCmdbRecordMapper.selectByExampleWithBLOBs(jmsJiraCmdbRecordExample);
    }

    /**
     * 获取某条id信息
     *
     * @param id 获取某条id信息
     * @return 获取某条id信息结果
     */
    public JmsJiraCmdbRecordWithBLOBs getListInfo(String id) {
        // Yields null when no row has this id.
        return jmsJiraCmdbRecordMapper.selectByPrimaryKey(id);
    }

    /**
     * 删除某条jiraRequestj记录
     *
     * @param id 条件id
     */
    public void delete(String id) {
        jmsJiraCmdbRecordMapper.deleteByPrimaryKey(id);
    }

    /**
     * 更新jiraRequest信息
     *
     * @param jmsJiraCmdbRecord 条件信息
     * @return true/false
     */
    public boolean update(JmsJiraCmdbRecordWithBLOBs jmsJiraCmdbRecord) {
        // True only when a row with the record's id was updated.
        return jmsJiraCmdbRecordMapper.updateByPrimaryKeyWithBLOBs(jmsJiraCmdbRecord) > 0;
    }

    /**
     * 初始化系统管理用户和系统用户
     */
    private synchronized void initJmsManageUserAndSystemUser() {
        // The client is rebuilt first because every lookup and create below uses it. The method is
        // synchronized, so callers on this instance run the lookup-then-create steps one at a
        // time.
        init();
        // The admin user must be named exactly "无管理账号", compared ignoring case; the first match
        // wins.
        List<AdminUser> adminUsers = authenticate.assets().listAdminUser();
        System.out.println(JSON.toJSONString(adminUsers));
        AdminUser initAdminUser = adminUsers.stream()
                .filter(x -> "无管理账号".equalsIgnoreCase(x.getName())).findFirst().orElse(null);
        // Cleared when the admin user is no longer found, so a removed one is not used from the cache.
        cacheConcurrentHashMap.put(MANAGEMENT_ID_KEY, initAdminUser == null ? "" : initAdminUser.getId());

        // A system user found by name overwrites its cached id; when none is found, or the list is
        // empty, the previously cached id is kept.
        List<SystemUser> systemUsers = authenticate.assets().listSystemUser();
        if (CollectionUtils.isNotEmpty(systemUsers)) {
            systemUsers.stream().filter(x -> x.getName().equalsIgnoreCase(Os.LINUX.getSystem_user()))
                    .findFirst().ifPresent(y -> {
                System.out.println(JSON.toJSONString(y));
                cacheConcurrentHashMap.put(LINUX_SYSTEM_USER_ID_KEY, y.getId());
            });

            systemUsers.stream().filter(x -> x.getName().equalsIgnoreCase(Os.WINDOWS.getSystem_user()))
                    .findFirst().ifPresent(y -> {
                System.out.println(JSON.toJSONString(y));
                cacheConcurrentHashMap.put(WIN_SYSTEM_USER_ID_KEY, y.getId());
            });
        }

        // The three keys are preset and never removed, so this check holds on every call and the
        // steps below always run.
        if (CollUtil.isNotEmpty(cacheConcurrentHashMap)) {
            String managementIdValue = cacheConcurrentHashMap.get(MANAGEMENT_ID_KEY);
            // A missing admin user is reported through F2CException.throwException before any
            // system user is created.
            if (StringUtils.isBlank(managementIdValue)) {
                F2CException.throwException("名字为：'" + "无管理账号" + "'的管理用户为空，请登录堡垒机创建管理用户!");
            }

            String linuxSystemUserIdValue = cacheConcurrentHashMap.get(LINUX_SYSTEM_USER_ID_KEY);
            // The Linux system user is created only when no id is cached. Its name and username
            // are both set to the name searched for above, so a later call finds it. If creation
            // returns null, the cache stays blank and the next call tries again.
            if (StringUtils.isBlank(linuxSystemUserIdValue)) {
                SystemUser systemUser = new SystemUser();
                systemUser.setName(Os.LINUX.getSystem_user());
                systemUser.setUsername(Os.LINUX.getSystem_user());
                systemUser.setProtocol(Os.LINUX.getProtocol());
                SystemUser createdSystemUser = authenticate.assets().createSystemUser(systemUser);
                Optional.ofNullable(createdSystemUser).ifPresent(x -> {
                    cacheConcurrentHashMap.put(LINUX_SYSTEM_USER_ID_KEY, x.getId());
                });
            }

            String winSystemUserIdValue = cacheConcurrentHashMap.get(WIN_SYSTEM_USER_ID_KEY);
            // Same create-if-missing step for the Windows system user.
            if (StringUtils.isBlank(winSystemUserIdValue)) {
                SystemUser systemUser = new SystemUser();
                systemUser.setName(Os.WINDOWS.getSystem_user());
                systemUser.setUsername(Os.WINDOWS.getSystem_user());
                systemUser.setProtocol(Os.WINDOWS.getProtocol());
                SystemUser createdSystemUser = authenticate.assets().createSystemUser(systemUser);
                Optional.ofNullable(createdSystemUser).ifPresent(x -> {
                    cacheConcurrentHashMap.put(WIN_SYSTEM_USER_ID_KEY, x.getId());
                });
            }
        }
    }

    /**
     * 筛选出jms_user信息中<username>和jira传递的参数<username>相同,首先判断jms_user是否存在<username>，不存在才调用创建
     *
     * @param username jira传递的menu<username></username>
     * @param email jira传递的menu<email></email>
     * @return jms_user的id
     * @throws JmsExcepiton jms异常
     */
    private String createJmsUser(String username, String email) throws JmsExcepiton {
        //jms_user
        List<User> userList = authenticate.users().list().stream().filter(x -> username.equalsIgnoreCase(x.getUsername()))
                .collect(Collectors.toList());
        // An existing user whose username matches ignoring case is reused, and the first match's
        // id is returned, so repeated requests for one person create no duplicates.
        if (CollectionUtils.isNotEmpty(userList)) {
            User user = userList.stream().findFirst().get();
            return user.getId();
        } else {
            // A new local user gets the Jira username as both name and username, the request
            // email, and role "User"; the id of the created user is returned.
            User user = new User();
            user.setName(username);
            user.setUsername(username);
            user.setEmail(email);
            user.setRole("User");
            user.setSource("local");
            user.setComment("Jira创建");
            User createdUser = authenticate.users().create(user);
            return createdUser.getId();
        }
    }

    /**
     * 根据jira传递过来的company和department获取或创建节点:
     * a.不存在company,则直接创建company名字的节点，再创建department名字的节点放在该company名字节点下面
     * b.存在company,但是department不存在，则创建department名字的节点放在company名字节点下面
     * c.存在company,存在department，根据节点key匹配属于该company的department节点，获取其id
     * jms中没有任何节点时返回空字符串
     *
     * @param company 公司名称
     * @param department 公司部门名称
     * @return node_id
     * @throws JmsExcepiton jms异常
     */
    private String createJmsNode(String company, String department) throws JmsExcepiton {
        // Starts as "" and stays "" when JumpServer returns no nodes at all.
        AtomicReference<String> nodeId = new AtomicReference<>("");
        List<AssetsNode> assetsNodes = authenticate.assets().listAssetsNode();
        if (CollectionUtils.isNotEmpty(assetsNodes)) {
            // 筛选名字为company的二级节点
            List<AssetsNode> companyNodes = assetsNodes.stream()
                    .filter(x -> company.equalsIgnoreCase(x.getValue()))
                    .filter(y -> {
                        // Node keys are colon-separated paths. A company node must have exactly
                        // two segments, such as "1:3", so a same-named node at another depth is
                        // ignored.
                        String[] split = StringUtils.split(y.getKey(), ":");
                        return split.length == 2;
                    })
                    .collect(Collectors.toList());
            // Case b or c from the method comment; the else branch below is case a.
            if (CollectionUtils.isNotEmpty(companyNodes)) {
                List<AssetsNode> departmentNodes = assetsNodes.stream()
                        .filter(x -> department.equalsIgnoreCase(x.getValue()))
                        .filter(y -> {
                            // Department candidates must sit one level lower, with three segments
                            // such as "1:3:2".
                            String[] split = StringUtils.split(y.getKey(), ":");
                            return split.length == 3;
                        })
                        // Only departments under one of the matched company nodes count; one of the
                        // same name under another company does not.
                        .filter(y -> companyNodes.stream().anyMatch(c ->
                                StringUtils.split(c.getKey(), ":")[1].equals(StringUtils.split(y.getKey(), ":")[1])))
                        .collect(Collectors.toList());

                //department节点可能属于其他company节点，需按key匹配
                if (CollectionUtils.isNotEmpty(departmentNodes)) {
                    //2.1比较 :获取companyNodes, departmentNodes共有的数据的id
                    companyNodes.forEach(companyNode -> {
                        // A department belongs to a company when the second key segment matches.
                        // For example, company key "1:3" splits to ["1","3"] and department key
                        // "1:3:2" to ["1","3","2"]; the segments "3" equal, so that department's
                        // id is taken.
                        String[] split = StringUtils.split(companyNode.getKey(), ":");
                        // When several company/department pairs match, the id set last wins.
                        departmentNodes.forEach(departmentNode -> {
                            String[] departmentSplit = StringUtils.split(departmentNode.getKey(), ":");
                            if (split[1].equals(departmentSplit[1])) {
                                nodeId.set(departmentNode.getId());
                            }
                        });
                    });
                } else {
                    //2.2 不存在department名字节点信息 创建 department名字节点
                    AssetsNode childrenNode = new AssetsNode();
                    childrenNode.setValue(department);
                    // The new department is created as a child of the first matched company node
                    // by posting to that node's children endpoint through jmsService. The response
                    // body is parsed as an AssetsNode to read the new id.
                    String replaceUrl = StringUtils.replace("/api/v1/assets/nodes/{id}/children/", "{id}", companyNodes.get(0).getId());
                    //获取children节点的id
                    String result = jmsService.excute(ApiType.API_POST, replaceUrl, JSON.toJSONString(childrenNode), null);
                    AssetsNode assetsNode = JSON.parseObject(result, AssetsNode.class);
                    nodeId.set(assetsNode.getId());
                }
            } else {
                //创建company节点
                AssetsNode node = new AssetsNode();
                node.setValue(company);
                // The company node is created through the SDK. If that returns null, no department
                // is created and the method returns "".
                AssetsNode assetsNodeNew = authenticate.assets().createAssetsNode(node);
                Optional.ofNullable(assetsNodeNew).ifPresent(newNode -> {
                    AssetsNode childrenNode = new AssetsNode();
                    childrenNode.setValue(department);
                    // The department is placed under the node just created, using the same
                    // children-endpoint call as above.
                    String replaceUrl = StringUtils.replace("/api/v1/assets/nodes/{id}/children/", "{id}", newNode.getId());
                    //获取children节点的id
                    String result = jmsService.excute(ApiType.API_POST, replaceUrl, JSON.toJSONString(childrenNode), null);
                    AssetsNode assetsNode = JSON.parseObject(result, AssetsNode.class);
                    nodeId.set(assetsNode.getId());
                });
            }
        }
        return nodeId.get();
    }

    /**
     * 判断或创建jms_asset 和 permissons ，最后获取asset_id
     *
     * @param ip        IP地址
     * @param username  jira传递的menu<username></username>
     * @param nodeId    支持一个资产多部门
     * @param userId    jms_user的id
     * @param protocols 协议
     * @param platform  Linux or windows
     * @param jmsJiraCmdbRecord 申请记录
     * @return asset_id
     */
    private String createAssertsAndPermission(String ip, String username, String nodeId, String userId, String protocols, String platform, JmsJiraCmdbRecordWithBLOBs jmsJiraCmdbRecord) throws JmsExcepiton {
        //根据IP判断jms_assert是否存在，不存在直接创建，存在则追加节点并更新
        AtomicReference<String> idValue = new AtomicReference<>("");
        // Chooses the cached system user id by platform, ignoring case; a platform matching
        // neither Os value leaves it "".
        if (platform.equalsIgnoreCase(Os.LINUX.getPlatform())) {
            idValue.set(cacheConcurrentHashMap.get(LINUX_SYSTEM_USER_ID_KEY));
        }
        if (platform.equalsIgnoreCase(Os.WINDOWS.getPlatform())) {
            idValue.set(cacheConcurrentHashMap.get(WIN_SYSTEM_USER_ID_KEY));
        }
        AtomicReference<String> assetId = new AtomicReference<>("");
        List<Asset> assetList = authenticate.assets().list();
        // Every asset in JumpServer is listed and compared by IP ignoring case; one match is
        // enough to take the update path instead of creating an asset.
        boolean ipExists = assetList.stream().anyMatch(x -> x.getIp().equalsIgnoreCase(ip) && x.getIp().length() == ip.length());
        if (ipExists) {
            // Each asset with this IP gets nodeId added to its nodes and is saved; assetId ends up
            // holding the last matched asset's id. Permission is granted once per matched asset.
            assetList.stream().filter(x -> x.getIp().equalsIgnoreCase(ip) && x.getIp().length() == ip.length()).forEach(matchedAsset -> {
                assetId.set(matchedAsset.getId());
                String[] nodes = matchedAsset.getNodes();
                ArrayList<String> nodeNames = CollUtil.toList(nodes);
                nodeNames.add(nodeId);
                // distinct keeps first occurrences, so a node that is already present is not added
                // twice and existing order is kept.
                matchedAsset.setNodes(nodeNames.stream().distinct().collect(Collectors.toList()).toArray(new String[0]));
                //更新
                authenticate.assets().update(matchedAsset);
                authAssetsPermission(username, nodeId, userId, idValue, assetId);
            });
            return assetId.get();
        } else {
            // A new asset uses the IP as its hostname, which deleteAsset depends on when matching.
            // It takes the cached admin user and a single protocol string that the caller builds
            // as protocol plus "/" plus port.
            String managementIdValue = cacheConcurrentHashMap.get(MANAGEMENT_ID_KEY);
            Asset asset = new Asset();
            asset.setIp(ip);
            asset.setHostname(ip);
            asset.setProtocols(new String[]{protocols});
            asset.setPlatform(platform);
            asset.setIs_active(true);
            asset.setAdmin_user(managementIdValue);
            asset.setNodes(new String[]{nodeId});
            Asset createdAsset = authenticate.assets().create(asset);
            assetId.set(createdAsset.getId());
            // A blank id marks the record FAIL and saves it before JmsExcepiton.throwException.
            // apply's catch then writes the exception message into ApplyResult.
            if (StringUtils.isBlank(assetId.get())) {
                jmsJiraCmdbRecord.setApplyResult(JiraConstants.Status.FAIL.name());
                jmsJiraCmdbRecord.setApplyStatus(JiraConstants.Status.FAIL.name());
                update(jmsJiraCmdbRecord);
                JmsExcepiton.throwException("创建资产失败,资产id为空!");
            }
            // Permission is granted only after the asset exists, because the rule refers to the
            // asset's id.
            authAssetsPermission(username, nodeId, userId, idValue, assetId);
            return assetId.get();
        }
    }

    /**
     * 为用户授权资产：已有同名授权规则则追加资产、用户和系统用户，否则新建授权规则
     */
    private void authAssetsPermission(String username, String nodeId, String userId, AtomicReference<String> idValue, AtomicReference<String> assetId) {
        // Permission rules are matched by name equal to the Jira username, ignoring case, so each
        // user has one rule that grows with every request; only the first match is changed.
        List<AssetsPermission> list = authenticate.permissions().list().stream().filter(x -> username.equalsIgnoreCase(x.getName())).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(list)) {
            list.stream().findFirst().ifPresent(x -> {
                //assets
                String[] assets = x.getAssets();
                // Asset, user and system user ids are each appended and de-duplicated, so
                // repeating a request leaves the lists unchanged. nodeId is not added to an
                // existing rule's nodes; it is used only when creating a new rule.
                List<String> assetNames = ListUtil.toList(assets);
                assetNames.add(assetId.get());
                x.setAssets(assetNames.stream().distinct().collect(Collectors.toList()).toArray(new String[0]));
                //users
                String[] users = x.getUsers();
                List<String> userNames = ListUtil.toList(users);
                userNames.add(userId);
                x.setUsers(userNames.stream().distinct().collect(Collectors.toList()).toArray(new String[0]));
                //system_users
                String[] system_users = x.getSystem_users();
                List<String> systemUserNames = ListUtil.toList(system_users);
                systemUserNames.add(idValue.get());
                x.setSystem_users(systemUserNames.stream().distinct().collect(Collectors.toList()).toArray(new String[0]));
                x.setDate_expired(null);
                x.setDate_created(null);
                x.setDate_start(null);
                authenticate.permissions().updateAssetsPermission(x);
            });
        } else {
            // A first request for this username creates an active rule holding exactly this asset,
            // user, system user and node.
            AssetsPermission assetsPermission = new AssetsPermission();
            assetsPermission.setAssets(new String[]{assetId.get()});
            assetsPermission.setName(username);
            assetsPermission.setSystem_users(new String[]{idValue.get()});
            assetsPermission.setIs_active(true);
            assetsPermission.setUsers(new String[]{userId});
            assetsPermission.setNodes(new String[]{nodeId});
            authenticate.permissions().createAssetsPermission(assetsPermission);
        }
    }

    /**
     * An asset matches only when both its IP and its hostname equal the given IP, as assets made
     * by createAssertsAndPermission do. Only the first match is deleted.
     */
    private ActionResponse deleteAsset(String ip) throws JmsExcepiton {
        List<Asset> assetList = authenticate.assets().list();
        List<Asset> assets = assetList.stream().filter(x -> x.getIp().equalsIgnoreCase(ip) && x.getHostname().equalsIgnoreCase(ip)).collect(Collectors.toList());
        if (CollUtil.isNotEmpty(assets)) {
            return authenticate.assets().delete(assets.get(0).getId());
        } else {
            // With no matching asset this error ends the delete loop in apply, where its message
            // is recorded.
            JmsExcepiton.throwException("要删除的资产不存在!   IP:" + ip);
        }
        return null;
    }

    /**
     * 处理jira的资产申请（新增或删除）
     *
     * @param jiraRequest jira授权信息
     */
    @Transactional(rollbackFor = F2CException.class)
    public ResultHolder apply(JiraRequest jiraRequest) {
        // The record is filled from the request before it is known whether the request refers to
        // an existing row.
        ResultHolder resultHolder = new ResultHolder();
        //存储到表（jms_jira_cmdb_record）中
        JmsJiraCmdbRecordWithBLOBs jmsJiraCmdbRecord = new JmsJiraCmdbRecordWithBLOBs();
        jmsJiraCmdbRecord.setId(UUIDUtil.newUUID());
        jmsJiraCmdbRecord.setCompanyName(jiraRequest.getCompany());
        jmsJiraCmdbRecord.setCreator(jiraRequest.getProposer());
        jmsJiraCmdbRecord.setDepartment(jiraRequest.getDepartment());
        jmsJiraCmdbRecord.setJmsUsername(jiraRequest.getJmsUserName());
        jmsJiraCmdbRecord.setRequestType(jiraRequest.getRequestType());
        jmsJiraCmdbRecord.setEmail(jiraRequest.getEmail());
        // A blank email is replaced in both the request and the record, so createJmsUser receives
        // the derived address.
        if (StringUtils.isBlank(jiraRequest.getEmail())) {
            jiraRequest.setEmail(jiraRequest.getJmsUserName() + EMAIL_SUFFIX);
            jmsJiraCmdbRecord.setEmail(jiraRequest.getJmsUserName() + EMAIL_SUFFIX);
        }

        // With both platforms the type is the two platform names joined by a comma. With only one,
        // it is that platform's name, and with neither it stays unset.
        if (ArrayUtil.isNotEmpty(jiraRequest.getLinuxResource()) && ArrayUtil.isNotEmpty(jiraRequest.getWinResource())) {
            jmsJiraCmdbRecord.setApplyResourceType(Os.LINUX.getPlatform() + "," + Os.WINDOWS.getPlatform());
        } else {
            if (ArrayUtil.isNotEmpty(jiraRequest.getLinuxResource())) {
                jmsJiraCmdbRecord.setApplyResourceType(Os.LINUX.getPlatform());
            }
            if (ArrayUtil.isNotEmpty(jiraRequest.getWinResource())) {
                jmsJiraCmdbRecord.setApplyResourceType(Os.WINDOWS.getPlatform());
            }
        }
        // The resource column keeps the requested IPs as JSON keyed by platform name.
        Map<String, Object> hashMapResource = new HashMap<>();
        hashMapResource.put(Os.LINUX.getPlatform(), jiraRequest.getLinuxResource());
        hashMapResource.put(Os.WINDOWS.getPlatform(), jiraRequest.getWinResource());
        jmsJiraCmdbRecord.setResource(JSON.toJSONString(hashMapResource));

        // With an id in the request, the record built above is dropped and the stored row is
        // loaded instead, so later status updates go to that row and nothing is inserted.
        if (StringUtils.isNotBlank(jiraRequest.getId())) {
            jmsJiraCmdbRecord = jmsJiraCmdbRecordMapper.selectByPrimaryKey(jiraRequest.getId());
        } else {
            // Otherwise the new record is inserted before any JumpServer call, so each later
            // update finds it by its UUID.
            jmsJiraCmdbRecordMapper.insertSelective(jmsJiraCmdbRecord);
        }

        //初始化JMSClient、管理用户和系统用户
        initJmsManageUserAndSystemUser();
        // add
        if (jiraRequest.getRequestType().equalsIgnoreCase(JiraConstants.RequestType.ADD.name())) {
            //创建 jms_user，如果用户已经存在就直接返回其id
            String jmsUserId = createJmsUser(jiraRequest.getJmsUserName(), jiraRequest.getEmail());
            //根据参数创建 nodes节点
            String jmsNodeId = createJmsNode(jiraRequest.getCompany(), jiraRequest.getDepartment());
            // Shared by both platform passes: assetIds and cmdbResult collect results from Linux
            // and then Windows. Because the Linux pass raises an error whenever failIps is
            // non-empty, the Windows pass only runs with an empty failIps.
            ArrayList<String> assetIds = CollUtil.newArrayList();
            List<String> failIps = CollUtil.newArrayList();
            List<Object> cmdbResult = CollUtil.newArrayList();
            try {
                // 同时申请Linux和Windows资产
                if (ArrayUtil.isNotEmpty(jiraRequest.getLinuxResource()) && ArrayUtil.isNotEmpty(jiraRequest.getWinResource())) {
                    String[] linuxResource = jiraRequest.getLinuxResource();
                    String[] winResource = jiraRequest.getWinResource();
                    linuxCreate(jiraRequest, jmsJiraCmdbRecord, jmsUserId, jmsNodeId, assetIds, failIps, cmdbResult, linuxResource);
                    windowsCrearte(jiraRequest, jmsJiraCmdbRecord, jmsUserId, jmsNodeId, assetIds, failIps, cmdbResult, winResource);
                } else {
                    // 仅Linux资产
                    if (ArrayUtil.isNotEmpty(jiraRequest.getLinuxResource())) {
                        String[] linuxResource = jiraRequest.getLinuxResource();
                        linuxCreate(jiraRequest, jmsJiraCmdbRecord, jmsUserId, jmsNodeId, assetIds, failIps, cmdbResult, linuxResource);
                    }
                    // 仅Windows资产
                    if (ArrayUtil.isNotEmpty(jiraRequest.getWinResource())) {
                        String[] winResource = jiraRequest.getWinResource();
                        windowsCrearte(jiraRequest, jmsJiraCmdbRecord, jmsUserId, jmsNodeId, assetIds, failIps, cmdbResult, winResource);
                    }
                }
            } catch (JmsExcepiton jmsExcepiton) {
                // Assets already created before the failure stay in JumpServer; their ids and the
                // CMDB results gathered so far are saved with the FAIL status.
                jmsJiraCmdbRecord.setApplyResult(jmsExcepiton.getMessage());
                jmsJiraCmdbRecord.setApplyStatus(JiraConstants.Status.FAIL.name());
                jmsJiraCmdbRecord.setJmsAssetId(JSON.toJSONString(assetIds));
                jmsJiraCmdbRecord.setCmdbResult(cmdbResult.toString());
                update(jmsJiraCmdbRecord);
                resultHolder.setMessage(jmsExcepiton.getMessage());
                resultHolder.setSuccess(false);
                LogUtil.error("创建资产失败:{}", jmsExcepiton.getMessage());
                return resultHolder;
            }
            // Success needs at least one collected asset id. A request with no Linux or Windows
            // IPs reaches the else branch.
            if (CollUtil.isNotEmpty(assetIds)) {
                jmsJiraCmdbRecord.setApplyStatus(JiraConstants.Status.SUCCESS.name());
                jmsJiraCmdbRecord.setJmsAssetId(JSON.toJSONString(assetIds));
                jmsJiraCmdbRecord.setApplyResult(JiraConstants.Status.SUCCESS.name());
                jmsJiraCmdbRecord.setCmdbResult(cmdbResult.toString());
                update(jmsJiraCmdbRecord);
                resultHolder.setMessage("创建资产成功");
                resultHolder.setSuccess(true);
                LogUtil.info("创建资产成功!");
            } else {
                jmsJiraCmdbRecord.setApplyResult(JiraConstants.Status.FAIL.name());
                jmsJiraCmdbRecord.setApplyStatus(JiraConstants.Status.FAIL.name());
                jmsJiraCmdbRecord.setJmsAssetId(JSON.toJSONString(assetIds));
                jmsJiraCmdbRecord.setCmdbResult(cmdbResult.toString());
                update(jmsJiraCmdbRecord);
                resultHolder.setMessage("创建资产失败,资产id为空!");
                resultHolder.setSuccess(false);
                LogUtil.info("创建资产失败,资产id为空!!");
            }
        }
        if (jiraRequest.getRequestType().equalsIgnoreCase(JiraConstants.RequestType.DELETE.name())) {
            // Starts as a success response. Each deletion's response replaces it until one is not
            // 204; that first failure is kept, so it decides the 204 check below.
            ActionResponse start = ActionResponse.actionSuccess();
            AtomicReference<ActionResponse> actionResponse = new AtomicReference<>(start);
            try {
                // Linux IPs come first, then Windows IPs, and they are deleted in that order.
                String[] strings = ArrayUtil.addAll(jiraRequest.getLinuxResource(), jiraRequest.getWinResource());
                CollUtil.toList(strings).forEach(ip -> {
                    ActionResponse response = deleteAsset(ip);
                    actionResponse.updateAndGet(kept -> kept == start || kept.getCode() == 204 ? response : kept);
                });
            } catch (JmsExcepiton jmsExcepiton) {
                // An IP with no matching asset stops the loop; assets deleted on JumpServer before
                // it are not restored here.
                jmsJiraCmdbRecord.setApplyResult(jmsExcepiton.getMessage());
                jmsJiraCmdbRecord.setApplyStatus(JiraConstants.Status.FAIL.name());
                update(jmsJiraCmdbRecord);
                resultHolder.setMessage(jmsExcepiton.getMessage());
                resultHolder.setSuccess(false);
                LogUtil.error("删除资产失败:{}", jmsExcepiton.getMessage());
                return resultHolder;
            }
            // Only HTTP 204 (No Content) counts as success. Any other code is recorded and
            // answered as a failure.
            if (actionResponse.get().getCode() == 204) {
                // The whole response reference is stored as JSON in ApplyResult on both the
                // success and the failure path.
                jmsJiraCmdbRecord.setApplyResult(JSON.toJSONString(actionResponse));
                jmsJiraCmdbRecord.setApplyStatus(JiraConstants.Status.SUCCESS.name());
                update(jmsJiraCmdbRecord);
                resultHolder.setMessage("删除资产成功！");
                resultHolder.setSuccess(true);
            } else {
                jmsJiraCmdbRecord.setApplyResult(JSON.toJSONString(actionResponse));
                jmsJiraCmdbRecord.setApplyStatus(JiraConstants.Status.FAIL.name());
                update(jmsJiraCmdbRecord);
                resultHolder.setMessage("删除资产失败！");
                resultHolder.setSuccess(false);
            }
        }
        return resultHolder;
    }

    private void windowsCrearte(JiraRequest jiraRequest, JmsJiraCmdbRecordWithBLOBs jmsJiraCmdbRecord, String jmsUserId, String jmsNodeId, ArrayList<String> assetIds, List<String> failIps, List<Object> cmdbResult, String[] winResource) {
        // Every IP is checked against the CMDB before any asset is created, so one unknown IP
        // stops this platform with nothing created for it.
        CollUtil.toList(winResource).forEach(winIp -> {
            CmdbClientUtils.CmdbResult hostAllInfo = cmdbClientUtils.findHostAllInfo(winIp);
            failIps.add(hostAllInfo.getFailIp());
            cmdbResult.add(hostAllInfo.getResults());
        });
        // Null entries are dropped, so only non-null fail IPs returned by the CMDB lookup count as
        // failures; the same goes for results.
        failIps.removeAll(Collections.singleton(null));
        cmdbResult.removeAll(Collections.singleton(null));
        LogUtil.info("failIps-->{}", failIps);
        LogUtil.info("cmdbResult-->{}", cmdbResult);
        if (CollUtil.isEmpty(failIps)) {
            CollUtil.toList(winResource).forEach(winip -> {
                // The Windows protocol and port are joined as "protocol/port".
                // createAssertsAndPermission throws JmsExcepiton inside this lambda without a try,
                // so that exception type must be unchecked, and it propagates out of forEach to
                // apply's catch.
                assetIds.add(createAssertsAndPermission(winip, jiraRequest.getJmsUserName(), jmsNodeId, jmsUserId, Os.WINDOWS.getProtocol() + "/" + Os.WINDOWS.getPort(), Os.WINDOWS.getPlatform(),jmsJiraCmdbRecord));
            });
        } else {
            // The message lists every failed IP as a JSON array.
            JmsExcepiton.throwException("CMDB资产不存在! IP:" + JSON.toJSONString(failIps));
        }
    }

    /**
     * Mirrors windowsCrearte with Linux values. When both platforms are requested it runs first,
     * so Linux assets already exist if the Windows CMDB check then fails.
     */
    private void linuxCreate(JiraRequest jiraRequest, JmsJiraCmdbRecordWithBLOBs jmsJiraCmdbRecord, String jmsUserId, String jmsNodeId, ArrayList<String> assetIds, List<String> failIps, List<Object> cmdbResult, String[] linuxResource) {
        CollUtil.toList(linuxResource).forEach(linuxIp -> {
            // One CMDB lookup per IP. Each lookup adds its fail IP and its results, null or not,
            // and the nulls are removed right after.
            CmdbClientUtils.CmdbResult hostAllInfo = cmdbClientUtils.findHostAllInfo(linuxIp);
            failIps.add(hostAllInfo.getFailIp());
            cmdbResult.add(hostAllInfo.getResults());
        });
        failIps.removeAll(Collections.singleton(null));
        cmdbResult.removeAll(Collections.singleton(null));
        LogUtil.info("failIps-->{}", failIps);
        LogUtil.info("cmdbResult-->{}", cmdbResult);
        if (CollUtil.isEmpty(failIps)) {
            CollUtil.toList(linuxResource).forEach(linuxip -> {
                LogUtil.info("资产在CMDB存在，校验通过!");
                // The Linux protocol/port string and platform name are passed in, so
                // createAssertsAndPermission picks the Linux system user from the cache.
                assetIds.add(createAssertsAndPermission(linuxip, jiraRequest.getJmsUserName(), jmsNodeId, jmsUserId, Os.LINUX.getProtocol() + "/" + Os.LINUX.getPort(), Os.LINUX.getPlatform(),jmsJiraCmdbRecord));
            });
        } else {
            JmsExcepiton.throwException("CMDB资产不存在! IP:" + JSON.toJSONString(failIps));
        }
    }
}
