/*
 * Syncs CMP organisations into JumpServer organisations and deletes the ones no longer present in
 * CMP, returning RecordSets for each action. Previously synced org ids come from the JMS_ORG entry
 * of jmsData. handleOrganizations runs with the org header cleared and updates the organisation if
 * its id is in that list, otherwise creates it. deleteOrganizations first strips all admins and
 * members from each stale organisation under that organisation's header, then clears the header
 * and deletes the organisation.
 */
package com.bralelor.jumpserver.sync.provider.process;

import com.bralelor.commons.server.base.domain.Organization;
import com.bralelor.commons.server.i18n.Translator;
import com.bralelor.commons.utils.LogUtil;
import com.bralelor.jumpserver.common.ProcessType;
import com.bralelor.jumpserver.sync.provider.ProviderCredential;
import com.bralelor.jumpserver.sync.record.RecordSet;
import com.jumpserver.sdk.v2.builder.JMSClient;
import com.jumpserver.sdk.v2.model.Org;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class OrganizationProcessor extends BaseProcessor {

    //CMP中的组织成功同步到JumpServer中的id列表
    private List<String> jmsOrgIdsList;

    public OrganizationProcessor(JMSClient client, ProviderCredential credential, Map<String, Object> jmsData) {
        super(client, credential);
        // This may be null; both methods treat a null or empty list as having no previously synced
        // organisations.
        this.jmsOrgIdsList = (List<String>) jmsData.get("JMS_ORG");
    }

    /**
     * 同步CMP的组织到JumpServer
     * @return 返回的RecordSet类型为Create或Update，取决于该组织是否已存在于jms中
     */
    public RecordSet handleOrganizations(Organization organization) {
        // Creating or updating an organisation is done with no organisation scope, so any header
        // left by earlier calls is cleared first.
        reAuthenticate(null);
        RecordSet<Org> recordSet = new RecordSet<>("Create", ProcessType.CREATE.name(), true, "SUCCESS");
        // Both id and name are copied so that an update can rename an organisation that already
        // exists.
        Org org = new Org();
        org.setId(organization.getId());
        org.setName(organization.getName());
        //record中存在着该记录，且当前循环的org已经存在于jms中
        if (CollectionUtils.isNotEmpty(jmsOrgIdsList)
                && jmsOrgIdsList.contains(organization.getId())) {
            //同步时变更组织名
            recordSet.setType(ProcessType.UPDATE.name());
            try {
                client.orgs().updateOrg(org);
            } catch (Exception e) {
                // Failures are not rethrown: the record is marked FAILED with a reason and still
                // returned with the org.
                recordSet.setResult("FAILED");
                recordSet.setReason(Translator.toI18nKey("i18n_orgp_error_add") + ":\n  " + prettyString(e.getMessage()));
                LogUtil.error("[organization_sync] Error when Syncing Organization 【{}】 :::: {}", organization.getName(), e.getMessage());
                e.printStackTrace();
            }
        } else {
            try {
                client.orgs().createOrg(org);
            } catch (Exception e) {
                recordSet.setResult("FAILED");
                recordSet.setReason(Translator.toI18nKey("i18n_orgp_error_update") + ":\n  " + prettyString(e.getMessage()));
                LogUtil.error("[organization_sync] Error when Updating Organization 【{}】 :::: {}", organization.getName(), e.getMessage());
            }
        }
        recordSet.setJms(org);
        return recordSet;
    }

    /**
     * @param cmpOrganizationIdList 当前cmp中的组织ID列表
     * @param jmsRecordOrgsIdList 上次同步成功到jms的组织ID列表
     */
    public List<RecordSet> deleteOrganizations(List<String> cmpOrganizationIdList, List<String> jmsRecordOrgsIdList) {
        List<RecordSet> recordSetList = new ArrayList<>();
        //如果org_ids为empty不能做删除操作，怕有误删
        if (CollectionUtils.isEmpty(jmsRecordOrgsIdList) || CollectionUtils.isEmpty(jmsOrgIdsList)) {
            return recordSetList;
        }
        for (String jmsOrgId : jmsOrgIdsList) {
            //上次同步记录中存在该id 且 CMP中已不存在该组织
            if (jmsRecordOrgsIdList.contains(jmsOrgId) && !cmpOrganizationIdList.contains(jmsOrgId)) {
                RecordSet<Org> recordSet = new RecordSet<>("Delete", ProcessType.DELETE.name(), true, "SUCCESS");
                try {
                    // The inner try means a failure while clearing users is only logged, and
                    // deleting the organisation is still attempted.
                    try {
                        reAuthenticate(jmsOrgId);
                        removeCurrentPermissions(jmsOrgId);
                    }catch (Exception e) {
                        LogUtil.error("[delete_Organizations] clear org_users and common_user in【{}】cause an exception: {}",credential.getOrgName(),e.getMessage());
                    }
                    // The header is cleared before deleteOrg, so the delete request is not scoped
                    // to the organisation being removed.
                    reAuthenticate(null);
                    client.orgs().deleteOrg(jmsOrgId);
                } catch (Exception e) {
                    // Only a failed deleteOrg marks the record FAILED; the record is added to the
                    // list either way.
                    recordSet.setResult("FAILED");
                    LogUtil.error("[delete_Organizations]  Delete Organization[{}] Failed :: ",e.getMessage());
                }
                Org org = new Org();
                org.setId(jmsOrgId);
                recordSet.setJms(org);
                // xJmsOrg is set to the deleted organisation's id rather than the credential's org
                // id.
                recordSet.setxJmsOrg(jmsOrgId);
                recordSetList.add(recordSet);
            }
        }
        return recordSetList;
    }
}
