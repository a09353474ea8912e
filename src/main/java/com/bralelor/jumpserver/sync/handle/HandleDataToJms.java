/*
 * Runs one full sync into JumpServer and records its outcome. It marks the sync status "sync",
 * loads JMS data into Redis through the fetcher, reads the provider credential and the
 * organization list, and runs a DeleteTemplate for each of four data types. It then runs
 * executeSync for the same types in the reverse order. executeSync stores one ResourceSyncEntity
 * per type in Redis and rethrows any failure, so the first failing type stops the types after it.
 * process() turns that failure into a ResultHolder message, and the finally block writes the final
 * status "success" or "failed".
 */
package com.bralelor.jumpserver.sync.handle;

import com.bralelor.commons.server.base.domain.Organization;
import com.bralelor.commons.server.i18n.Translator;
import com.bralelor.commons.utils.BeanUtils;
import com.bralelor.commons.utils.CommonThreadPool;
import com.bralelor.commons.utils.LogUtil;
import com.bralelor.commons.utils.ResultHolder;
import com.bralelor.jumpserver.dao.model.ResourceSyncEntity;
import com.bralelor.jumpserver.service.CommonService;
import com.bralelor.jumpserver.service.OrganizationService;
import com.bralelor.jumpserver.sync.data.CloudServerData;
import com.bralelor.jumpserver.sync.data.CmpData;
import com.bralelor.jumpserver.sync.data.DeleteTemplate;
import com.bralelor.jumpserver.sync.data.OrganizationData;
import com.bralelor.jumpserver.sync.data.UserData;
import com.bralelor.jumpserver.sync.data.WorkSpaceData;
import com.bralelor.jumpserver.sync.datafetch.JmsDataFetcher;
import com.bralelor.jumpserver.sync.datafetch.RedisFetchUtils;
import com.bralelor.jumpserver.sync.provider.IProvider;
import com.bralelor.jumpserver.sync.provider.ProviderCredential;
import com.jumpserver.sdk.v2.exceptions.AuthenticationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.springframework.stereotype.Service;

@Service
public class HandleDataToJms {

    /**
     * This field is set in process() and is shared by executeSync and getResultList. executeSync
     * overwrites its organization fields in place, while getResultList gives each task its own
     * copy.
     */
    private ProviderCredential credential;
    @Resource
    private OrganizationData organizationData;
    @Resource
    private WorkSpaceData workSpaceData;
    @Resource
    private OrganizationService organizationService;
    @Resource
    private UserData userData;
    @Resource
    private CloudServerData cloudServerData;
    @Resource
    private JmsDataFetcher jmsDataFetcher;
    @Resource
    private CommonService commonService;
    @Resource
    private CommonThreadPool commonThreadPool;

    public ResultHolder process(String trigger) {
        ResultHolder resultHolder = new ResultHolder();
        // The status is set to "sync" before any work. The finally block always replaces it with
        // the final value, including when the catch block returns early.
        commonService.updateSyncStatus("sync");
        String status = "success";
        try {
            //同步数据之前将所有数据放入redis
            LogUtil.info("Begin To Fetch Data From JMS");
            // Redis is filled here, before the delete and sync passes.
            jmsDataFetcher.fetch(RedisFetchUtils.class);
            LogUtil.info("Fetch Data Success");

            credential = commonService.providerCredential();
            List<Organization> organizationList = organizationService.organizations(null);
            List<CmpData> cmpDataList;
            // 删除
            cmpDataList = Arrays.asList(
                    cloudServerData,
                    userData,
                    workSpaceData,
                    organizationData
            );
            for (CmpData cmpData : cmpDataList) {
                DeleteTemplate deleteTemplate = new DeleteTemplate(cmpData, credential);
                deleteTemplate.process();
            }
            // 创建与更新
            cmpDataList = Arrays.asList(
                    organizationData,
                    workSpaceData,
                    userData,
                    cloudServerData
            );
            // executeSync rethrows any exception it catches. A failure in one type therefore skips
            // the remaining types, although the failing type's entity has already been saved.
            for (CmpData cmpData : cmpDataList) {
                executeSync(trigger, cmpData, organizationList);
            }
        } catch (Exception e) {
            status = "failed";
            // 验证错误异常
            if (e instanceof AuthenticationException) {
                resultHolder.setMessage(Translator.toI18nKey("i18n_hdt_error_validate"));
            } else {
                resultHolder.setMessage(Translator.toI18nKey("i18n_hdt_error_sync") + e.getMessage());
            }
            resultHolder.setSuccess(false);
            LogUtil.error("ERROR: Sync Failed ::: {}", ExceptionUtils.getStackTrace(e));
            // The finally block still runs after this return, so "failed" is written as the sync
            // status.
            return resultHolder;
        } finally {
            commonService.updateSyncStatus(status);
        }
        return resultHolder;
    }

    /**
     * 执行同步
     *
     * @param trigger
     * @param cmpData
     * @param organizationList
     * @throws Exception
     */
    private void executeSync(String trigger, CmpData cmpData, List<Organization> organizationList) throws Exception {
        // The exception is held instead of thrown at once, so the timing entity is saved to Redis
        // before it is rethrown.
        Exception exception = null;
        List<Boolean> resultList = new ArrayList<>();
        long start = System.currentTimeMillis();
        boolean status;
        try {
            // This stays true for every type except UserData, so it only affects the status when
            // the type is "user".
            boolean userResult = true;

            // Each pass of this loop overwrites the shared credential's organization fields. After
            // the workspace pass it still holds the last organization, and the UserData
            // authenticate below then runs with that credential.
            if (cmpData instanceof OrganizationData || cmpData instanceof WorkSpaceData) {
                for (Organization organization : organizationList) {
                    this.credential.setOrgId(organization.getId());
                    this.credential.setOrgName(organization.getName());
                    // 组织和工作空间按组织逐个同步，不使用线程池
                    IProvider provider = cmpData.authenticate(this.credential, false);
                    // 组织
                    if (cmpData instanceof OrganizationData) {
                        // Organization sync returns an Organization, and a non-null result counts
                        // as success.
                        Organization result = (Organization) cmpData.sync(provider);
                        resultList.add(null != result);
                        // 工作空间
                    } else {
                        resultList.add((Boolean) cmpData.sync(provider));
                    }
                }
            } else {
                if (cmpData instanceof UserData) {
                    IProvider provider = cmpData.authenticate(this.credential, true);
                    // 用户
                    boolean usersCreateResult = cmpData.createUsers(provider);
                    // 管理员
                    boolean adminsUpdateResult = ((UserData) cmpData).syncAdmin(provider);
                    // User creation and the admin sync must both succeed. This value only takes
                    // effect at the "user" check below.
                    userResult = usersCreateResult && adminsUpdateResult;
                }
                // UserData and CloudServerData are synced for each organization on the shared
                // thread pool.
                resultList = getResultList(organizationList, cmpData);
            }

            // The status is true only if no false result exists, and an empty list (no
            // organizations) also gives true. For example, [true, false, true] has one false, so
            // the status is false.
            status = resultList.stream().filter(r -> !r).count() <= 0;
            if ("user".equals(cmpData.getType())) {
                status = userResult && status;
            }

            LogUtil.info("【{}】Sync Result Is :{}", cmpData.getType(), status);
        } catch (Exception e) {
            status = false;
            exception = e;
        }
        long end = System.currentTimeMillis();

        // The last argument is the duration in whole seconds by integer division. For example,
        // 2,500 ms gives 2.
        ResourceSyncEntity entity = new ResourceSyncEntity(cmpData.getType(), trigger, String.valueOf(status), start, end, (end - start) / 1000);
        commonService.setObjectToRedis(entity);

        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Creates one pool task per organization. Each task gets a fresh ProviderCredential passed
     * together with the shared credential to BeanUtils.copyBean, and then receives its own
     * organization id and name, so tasks do not change each other's organization fields.
     */
    private List<Boolean> getResultList(List<Organization> organizationList, CmpData cmpData) throws InterruptedException, ExecutionException {
        // 所有任务的执行结果
        List<Boolean> resultList = new ArrayList<>();
        List<FutureTask<Object>> taskList = new ArrayList<>();
        for (Organization organization : organizationList) {
            ProviderCredential credentialTmp = new ProviderCredential();
            BeanUtils.copyBean(credentialTmp, this.credential);
            credentialTmp.setOrgId(organization.getId());
            credentialTmp.setOrgName(organization.getName());

            Callable<Object> call = () -> {
                // Authentication runs inside the task on a pool thread, not on the calling thread.
                IProvider provider = cmpData.authenticate(credentialTmp, false);
                return cmpData.sync(provider);
            };
            FutureTask<Object> task = new FutureTask<>(call);
            commonThreadPool.addTask(task);
            taskList.add(task);
        }

        // The list is checked every three seconds, so results arrive in completion order, not
        // organization order. An exception thrown by a task comes out of get() as
        // ExecutionException and leaves executeSync's try block, and tasks still in the pool keep
        // running.
        while (taskList.size() > 0) {
            for (int i = 0; i < taskList.size(); i++) {
                if (taskList.get(i).isDone()) {
                    resultList.add((Boolean) taskList.get(i).get());
                    taskList.remove(i);
                }
            }
            // 每隔3s检测一下任务执行情况
            TimeUnit.SECONDS.sleep(3);
        }
        return resultList;
    }
}
