/*
 * Shared base for the sync processors that push data into JumpServer through a JMSClient. It holds
 * the client and the credential, and it switches the organisation scope by editing the client's
 * x-jms-org header. That header stays on the client, so every later request from it runs in that
 * organisation until the header is changed again. removeCurrentPermissions fetches an
 * organisation's admins and members and passes each list to delete. delete can narrow the list to
 * given user ids, then removes each user, logging and skipping a per-user failure so the rest
 * still run.
 */
package com.bralelor.jumpserver.sync.provider.process;

import com.bralelor.commons.utils.LogUtil;
import com.bralelor.jumpserver.common.JmsUtils;
import com.bralelor.jumpserver.sync.provider.ProviderCredential;
import com.jumpserver.sdk.v2.builder.JMSClient;
import com.jumpserver.sdk.v2.model.OrgUsers;
import com.jumpserver.sdk.v2.model.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class BaseProcessor {

    /**
     * Subclasses pass this same client to the handlers they build, so header changes made through
     * reAuthenticate also scope those handlers' requests.
     */
    public JMSClient client;

    /**
     * Its org id is the current organisation used by getIdListInCurrentOrg and written into the
     * records the subclasses produce.
     */
    public ProviderCredential credential;

    public BaseProcessor(JMSClient client, ProviderCredential credential) {
        this.client = client;
        this.credential = credential;
    }

    /**
     * 判断异常信息是否超出限制长度
     * @param message 异常信息
     * @return 判断后处理的信息
     */
    public String prettyString(String message) {
        return JmsUtils.prettyString(message);
    }

    /**
     * 设置或清除请求头中的组织ID(x-jms-org)
     * @param orgId 组织ID，为空时清除
     */
    protected void reAuthenticate(String orgId) {
        // A null or whitespace-only orgId removes the header instead of sending an empty
        // organisation scope.
        if (StringUtils.isNotBlank(orgId)) {
            client.getHeaders().put("x-jms-org",orgId);
        } else {
            client.getHeaders().remove("x-jms-org");
        }

    }

    /**
     * @param map
     * @return 查找Map中value值与组织id相等的所有key，并组成一个List返回
     */
    protected List<String> getIdListInCurrentOrg(Map<String,String> map) {
        // Returns the keys whose value equals the credential's org id, e.g. {a:o1, b:o2} with org
        // o1 gives [a]; a null map or a blank credential org id gives an empty list.
        List<String> idListInCurrentOrg = new ArrayList<>();
        if (map != null) {
            Iterator<String> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = map.get(key);
                if (StringUtils.isNotBlank(credential.getOrgId()) && StringUtils.equals(credential.getOrgId(), value)) {
                    idListInCurrentOrg.add(key);
                }
            }
        }
        return idListInCurrentOrg;
    }

    /**
     * 清除组织中管理员和普通用户的权限
     * @param orgId 要清除的组织ID
     */
    protected void removeCurrentPermissions(String orgId, List<String> userIdListFromCmp) {
        // Admins are removed first, then ordinary members, each list filtered by userIdListFromCmp
        // when it is non-empty.
        List<OrgUsers> orgAdmins = client.orgs().getOrgAdmins(orgId);
        delete("ORG_ADMIN", orgAdmins, orgId, userIdListFromCmp);
        List<OrgUsers> orgUsers = client.orgs().getOrgUsers(orgId);
        delete("ORG_USER", orgUsers, orgId, userIdListFromCmp);
    }

    /**
     * 清除组织中所有管理员和普通用户的权限
     * @param orgId 要清除的组织ID
     */
    protected void removeCurrentPermissions(String orgId) {
        // Passing null as the filter makes delete remove every admin and member that was fetched.
        List<OrgUsers> orgAdmins = client.orgs().getOrgAdmins(orgId);
        delete("ORG_ADMIN", orgAdmins, orgId, null);
        List<OrgUsers> orgUsers = client.orgs().getOrgUsers(orgId);
        delete("ORG_USER", orgUsers, orgId, null);
    }

    /**
     * 判断要对人员进行何种操作
     * @param orgUsersList 当前组织中需要清除权限的用户列表
     * @param orgId 当前组织id
     * @param userIdListFromCmp 从cmp当前组织中获取的用户id列表
     */
    protected void delete(String type,List<OrgUsers> orgUsersList,String orgId,List<String> userIdListFromCmp){
        // With a non-empty filter only fetched entries whose user id is in it are kept, e.g.
        // fetched [u1,u2,u3] with filter [u2] leaves [u2]; a null or empty filter leaves the list
        // as fetched.
        if (userIdListFromCmp != null && !userIdListFromCmp.isEmpty()) {
            orgUsersList = Optional.ofNullable(orgUsersList)
                    .orElse(new ArrayList<>())
                    .stream()
                    .filter(u -> userIdListFromCmp.contains(u.getUser()))
                    .collect(Collectors.toList());
        }
        // The type string picks the removal call; any value other than ORG_ADMIN or ORG_USER
        // removes nothing.
        if ("ORG_ADMIN".equals(type)) {
            orgUsersList.forEach(jmsOrgUser -> {
                try {
                    client.orgs().deleteOrgAdmins(orgId,jmsOrgUser.getUser());
                } catch (Exception e) {
                    LogUtil.error("[user_sync] clear the Permission of jms_org_user[{}] cause an exception ::: {}",jmsOrgUser.getUser(),e.getMessage());
                }
            });

        }
        if ("ORG_USER".equals(type)) {
            orgUsersList.forEach(jmsOrgUser -> {
                try {
                    // The user's groups are cleared with an empty array before the org membership
                    // is removed; both calls share one try, so a failed update also skips the
                    // removal for that user.
                    User user = new User();
                    user.setId(jmsOrgUser.getUser());
                    user.setGroups(new String[]{});
                    client.users().update(user);
                    client.orgs().deleteOrgUsers(orgId,jmsOrgUser.getUser());
                } catch (Exception e) {
                    LogUtil.error("[user_sync] clear the Permission of jms_common_user[{}] cause an exception ::: {}",jmsOrgUser.getUser(),e.getMessage());
                }
            });
        }
    }
}
