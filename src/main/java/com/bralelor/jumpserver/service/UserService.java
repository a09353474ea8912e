/*
 * Loads platform users and admins from the user mappers and gives each one a JumpServer UUID
 * through the id comparison table, inserting a new mapping row for any user that lacks one. The
 * public queries first build a list of user ids, either by source scope, by role or by the set of
 * users needing sync. They then narrow that list with removeAll or retainAll and load full records
 * with allUsersByIds. Every DTO result passes through verifyAndSetUuidForUser before it is
 * returned. The set of user ids needing sync is computed from roles and permissions and cached in
 * Redis under one shared key for 30 minutes.
 */
package com.bralelor.jumpserver.service;

import com.bralelor.commons.server.base.domain.Role;
import com.bralelor.commons.server.base.domain.RoleExample;
import com.bralelor.commons.server.base.domain.RolePermission;
import com.bralelor.commons.server.base.domain.RolePermissionExample;
import com.bralelor.commons.server.base.mapper.RoleMapper;
import com.bralelor.commons.server.base.mapper.RolePermissionMapper;
import com.bralelor.commons.utils.LogUtil;
import com.bralelor.commons.utils.UUIDUtil;
import com.bralelor.jumpserver.dao.ext.ExtUserMapper;
import com.bralelor.jumpserver.dao.mapper.JmsUserIdComparisonMapper;
import com.bralelor.jumpserver.dao.model.JmsUserIdComparison;
import com.bralelor.jumpserver.dto.UserDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class UserService {

    /**
     * key为user_ids_need_sync的值以存储在Redis中的时间
     */
    private static final long USER_IDS_NEED_SYNC_CACHE_TIMEOUT = 30;
    /**
     * Redis key under which getNeedSyncUserIds caches its computed id list.
     */
    private static final String USER_IDS_NEED_SYNC_KEY = "user_ids_need_sync";
    /**
     * Role name whose holders allUsersWithRoleNotSync removes from the result.
     */
    private static final String ROLE_NAME_NOT_SYNC = "jumpserver_not_sync";

    @Resource
    private RoleMapper roleMapper;
    @Resource
    private RolePermissionMapper rolePermissionMapper;
    @Resource
    private ExtUserMapper extUserMapper;
    @Resource
    private JmsUserIdComparisonMapper jmsUserIdComparisonMapper;
    @Resource(name = "objectRedisTemplate")
    private RedisTemplate<String, Object> redisTemplate;

    /**
     * The returned list holds comparison-table UUIDs, not user ids, because
     * verifyAndSetUuidForUserId overwrites each id in place with its mapped UUID.
     */
    public List<String> listAllUserIds() {
        List<String> allUserIds = extUserMapper.listAllUserIds();
        return verifyAndSetUuidForUserId(allUserIds);
    }

    /**
     * 获取所有的用户数据
     */
    public List<UserDto> allUsers(List<String> sourceIdList) {
        // 上次同步的用户数据的id集
        List<String> idList = null;
        // Only null means "no previous sync": an empty list is still passed to allUserIdBySourceId
        // and does not fall back to all users.
        if (sourceIdList == null) {
            // 若无处理过同步的用户则sourceIdList为null 查出所有的用户数据并设置进用户的id集中
            idList = extUserMapper.listAllUserIds();
        } else{
            idList = extUserMapper.allUserIdBySourceId(sourceIdList);
        }

        // An empty id list returns a fresh empty list without querying user details or touching
        // the comparison table.
        if (CollectionUtils.isNotEmpty(idList)) {
            List<UserDto> userDtos = extUserMapper.allUsersByIds(idList);
            return verifyAndSetUuidForUser(userDtos);
        }
        return new ArrayList<>();
    }

    /**
     * 获取所有管理员
     * 管理员：系统和组织的管理员
     */
    public List<UserDto> allAdmins() {
        // 系统管理员和组织管理员的角色category都是ADMIN 根据此过滤管理员的角色
        RoleExample example = new RoleExample();
        // Selects every role whose parentId is ADMIN, so several admin roles may be returned.
        example.createCriteria().andParentIdEqualTo("ADMIN");
        List<Role> roleList = roleMapper.selectByExample(example);

        List<UserDto> userDtos = new ArrayList<>();
        // A user holding more than one admin role is added once, for the first of them.
        for (Role role : roleList) {
            List<UserDto> roleUsers = extUserMapper.allUsersByRole(role.getId());
            roleUsers.stream().filter(user -> userDtos.stream().noneMatch(added -> added.getId().equals(user.getId())))
                    .forEach(userDtos::add);
        }
        // UUIDs are assigned after de-duplication, so each admin causes at most one comparison-row
        // insert per call.
        return verifyAndSetUuidForUser(userDtos);
    }

    /**
     * 获取除了角色名为jumpserver_not_sync的所有用户
     */
    public List<UserDto> allUsersWithRoleNotSync(List<String> sourceIdList) {
        // 上次同步的用户数据的id集
        List<String> userIdList;
        if (sourceIdList == null) {
            // 若无处理过同步的用户则sourceIdList为null 查出所有的用户数据并设置进用户的id集中
            userIdList = extUserMapper.listAllUserIds();
        } else {
            userIdList = extUserMapper.allUserIdBySourceId(sourceIdList);
        }

        // 根据角色名为jumpserver_not_sync查出除去需要同步的用户外的用户数据 用于从用户的id集中移除
        List<String> notSyncUserIdList = extUserMapper.allUserIdByRole(ROLE_NAME_NOT_SYNC);
        // removeAll mutates the list returned by the mapper and drops every occurrence of each
        // excluded id.
        userIdList.removeAll(notSyncUserIdList);

        if (CollectionUtils.isNotEmpty(userIdList)) {
            List<UserDto> userDtos = extUserMapper.allUsersByIds(userIdList);
            return verifyAndSetUuidForUser(userDtos);
        }
        return new ArrayList<>();
    }

    /**
     * 获取分配了Jumpserver角色的用户列表
     *
     * @return 用户列表
     */
    @Deprecated
    public List<UserDto> allUsersWithJumpServerRole() {
        RoleExample example = new RoleExample();
        example.createCriteria().andNameEqualTo("Jumpserver");
        List<Role> roles = roleMapper.selectByExample(example);
        if (CollectionUtils.isNotEmpty(roles)) {
            // Only the first role named Jumpserver is used if several match.
            String roleId = roles.get(0).getId();
            List<String> userIds = extUserMapper.allUserIdByRole(roleId);
            if (CollectionUtils.isNotEmpty(userIds)) {
                List<UserDto> userDtoList = extUserMapper.allUsersByIds(userIds);
                return verifyAndSetUuidForUser(userDtoList);
            }
        }
        return new ArrayList<>();
    }

    /**
     * 校验用户是否存储在用户对照表中  并设置用户的UUID
     * <br/>
     * 若用户对照表中不存在则插入一条记录并设置UUID值 已存在则直接设置UUID值
     *
     * @param userDtoList 用户列表
     * @return 附带了UUID值的用户列表
     */
    private List<UserDto> verifyAndSetUuidForUser(List<UserDto> userDtoList) {
        // A blank uuid on the DTO is treated as "no comparison row". Such a user gets a new UUID
        // and a row keyed by the user id is inserted. A non-blank uuid is left untouched, and the
        // same list is modified in place and returned.
        for (int i = 0; i < userDtoList.size(); i++) {
            if (StringUtils.isBlank(userDtoList.get(i).getUuid())) {
                // 存储用户在JMS中的UUID来比对主数据中的用户
                userDtoList.get(i).setUuid(UUIDUtil.newUUID());
                // 保存记录
                JmsUserIdComparison userIdComparison = new JmsUserIdComparison();
                userIdComparison.setId(userDtoList.get(i).getId());
                userIdComparison.setUuid(userDtoList.get(i).getUuid());
                jmsUserIdComparisonMapper.insert(userIdComparison);
            }
        }

        return userDtoList;
    }

    /**
     * 校验用户是否存储在用户对照表中  并设置用户的UUID
     * <br/>
     * 若用户对照表中不存在则插入一条记录并设置UUID值 已存在则直接设置UUID值
     *
     * @param userIdList 用户ID列表
     * @return 附带了UUID值的用户ID列表
     */
    private List<String> verifyAndSetUuidForUserId(List<String> userIdList) {
        // Loads the whole comparison table once and does lookups in memory. Collectors.toMap
        // throws IllegalStateException if two rows share an id. An empty table still gets its rows.
        List<JmsUserIdComparison> idComparisons = jmsUserIdComparisonMapper.selectByExample(null);

        Map<String, String> idMap = idComparisons.stream().collect(Collectors.toMap(JmsUserIdComparison::getId, JmsUserIdComparison::getUuid));
        for (int i = 0; i < userIdList.size(); i++) {
            String cmpUserId = userIdList.get(i);
            // Example: ids [a, b] with map {a=u1} become [u1, new UUID], and one row (b, new UUID)
            // is inserted. The input list must support set().
            if (!idMap.keySet().contains(cmpUserId)) {
                // 存储用户在JMS中的UUID来比对主数据中的用户
                // 保存记录
                String uuid = UUIDUtil.newUUID();
                JmsUserIdComparison userIdComparison = new JmsUserIdComparison();
                userIdComparison.setId(cmpUserId);
                userIdComparison.setUuid(uuid);
                jmsUserIdComparisonMapper.insert(userIdComparison);
                userIdList.set(i, uuid);
            } else {
                userIdList.set(i, idMap.get(cmpUserId));
            }
        }

        return userIdList;
    }


    /**
     * 获取需要同步的用户
     *
     * @param orgId 组织ID
     * @return 用户列表
     */
    @Deprecated
    public List<UserDto> getHaveSyncDataUsers(String orgId) {
        // May come from the Redis cache rather than a fresh computation, so it can lag role
        // changes by up to 30 minutes.
        List<String> haveSyncDataUserIds = getNeedSyncUserIds();
        List<String> userIds;
        if (StringUtils.isNotBlank(orgId)) {
            // 如果是组织/工作空间同步，则判断相应的用户是否具有相应的同步权限
            List<String> sourceId = extUserMapper.findWorkspaceIdByOrgId(orgId);
            // The organization id itself is added so users attached directly to the organization
            // count, not only those in its workspaces.
            sourceId.add(orgId);
            List<String> userIdsBySourceId = extUserMapper.allUserIdBySourceId(sourceId);
            // Keeps only in-scope users that are also in the need-sync set. The cached list is
            // only read here.
            userIdsBySourceId.retainAll(haveSyncDataUserIds);
            userIds = userIdsBySourceId;
            LogUtil.info("获得有同步权限的用户且在组织【" + orgId + "】下的用户的数量：" + userIds.size());
        } else {
            // With a blank orgId the whole need-sync set is used, unscoped.
            userIds = haveSyncDataUserIds;
        }

        LogUtil.info("获得需要同步的用户的数量：" + userIds.size());

        if (CollectionUtils.isNotEmpty(userIds)) {
            List<UserDto> userDtoList = extUserMapper.allUsersByIds(userIds);
            return verifyAndSetUuidForUser(userDtoList);
        }
        return new ArrayList<>();

    }

    /**
     * 获取分配了Jumpserver角色的用户列表
     *
     * @param organizationId 组织ID
     * @return 用户列表
     */
    public List<UserDto> allUsersWithJumpServerRole(String organizationId) {
        // 获取组织或者工作空间下的用户Id列表
        List<String> sourceId = extUserMapper.findWorkspaceIdByOrgId(organizationId);
        // As above, adding the organization id covers users bound to the organization itself as
        // well as its workspaces.
        sourceId.add(organizationId);
        List<String> userIdsInScope = extUserMapper.allUserIdBySourceId(sourceId);
        // 获取组织或者工作空间下具有Jumpserver角色的用户Id列表
        RoleExample example = new RoleExample();
        example.createCriteria().andNameEqualTo("Jumpserver");
        List<Role> roles = roleMapper.selectByExample(example);
        if (CollectionUtils.isNotEmpty(roles)) {
            String roleId = roles.get(0).getId();
            List<String> jumpServerRoleUserIds = extUserMapper.allUserIdByRole(roleId);
            // Intersects scope with role holders; if no Jumpserver role exists the method returns
            // an empty list even when users are in scope.
            userIdsInScope.retainAll(jumpServerRoleUserIds);
            if (CollectionUtils.isNotEmpty(userIdsInScope)) {
                List<UserDto> userDtoList = extUserMapper.allUsersByIds(userIdsInScope);
                return verifyAndSetUuidForUser(userDtoList);
            }
        }
        return new ArrayList<>();
    }


    /**
     * Builds the role set as all roles of type Additional minus those granted
     * JMSCLOUDSERVER:LOGIN, then passes it to allUsersByRoleIdsRevert to get the ids.
     */
    private List<String> getNeedSyncUserIds() {
        // 首先判断redis中是否有缓存的值，若有则直接返回，否则重新计算且存到缓存中，30分钟过期
        if (redisTemplate.hasKey(USER_IDS_NEED_SYNC_KEY)) {
            // The cached value is cast unchecked, so it relies on this method being the only
            // writer of the key.
            return (List<String>) redisTemplate.opsForValue().get(USER_IDS_NEED_SYNC_KEY);
        }

        RolePermissionExample example = new RolePermissionExample();
        example.createCriteria().andPermissionIdEqualTo("JMSCLOUDSERVER:LOGIN");
        List<RolePermission> rolePermissions = rolePermissionMapper.selectByExample(example);
        Set<String> roleIdHasPermission = rolePermissions.stream().map(RolePermission::getRoleId).collect(Collectors.toSet());
        RoleExample roleExample = new RoleExample();
        roleExample.createCriteria().andTypeEqualTo("Additional");
        List<Role> additionalRoles = roleMapper.selectByExample(roleExample);
        // A null role result is treated as an empty list.
        Set<String> allAdditionalRoleId = Optional.ofNullable(additionalRoles).orElse(new ArrayList<>()).stream().map(Role::getId).collect(Collectors.toSet());
        // Example: Additional roles {r1, r2, r3} with r2 holding the permission leave {r1, r3}.
        allAdditionalRoleId.removeAll(roleIdHasPermission);
        List<String> userIdsNeedSync = extUserMapper.allUsersByRoleIdsRevert(new ArrayList<>(allAdditionalRoleId));

        // Cached for 30 minutes; role or permission changes made meanwhile are not seen until the
        // key expires.
        redisTemplate.opsForValue().set(USER_IDS_NEED_SYNC_KEY, userIdsNeedSync, USER_IDS_NEED_SYNC_CACHE_TIMEOUT, TimeUnit.MINUTES);
        return userIdsNeedSync;
    }
}
