/*
 * Repeatedly syncs a fixed list of organizations through OrganizationData and puts each
 * organization the sync returns onto a blocking queue. On each pass it builds one task per
 * organization on a new cached pool and checks them every ten seconds. A returned Organization
 * records true and is queued, and a null result or a failed task records false. The loop runs
 * until stop() clears the flag or the thread is interrupted. call() times run() and returns
 * "period" in milliseconds and "resultList".
 */
package com.bralelor.jumpserver.sync.handle;

import com.bralelor.commons.server.base.domain.Organization;
import com.bralelor.jumpserver.sync.data.CmpData;
import com.bralelor.jumpserver.sync.data.OrganizationData;
import com.bralelor.jumpserver.sync.provider.IProvider;
import com.bralelor.jumpserver.sync.provider.ProviderCredential;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class Producer implements Callable<Map> {
    /**
     * The flag is volatile so that a stop() from another thread is seen. It is only read at the
     * top of each pass, so a pass already running finishes first.
     */
    private volatile boolean isRunning = true;
    private List<Organization> organizationList;
    private CmpData cmpData;
    private ProviderCredential credential;
    private BlockingQueue<Organization> queue;

    /**
     * The queue parameter is a raw BlockingQueue and is stored as a queue of Organization. The
     * credential object is kept, and its organization fields are overwritten for each organization
     * on every pass.
     */
    public Producer(BlockingQueue queue, List<Organization> organizationList, CmpData cmpData, ProviderCredential credential) {
        this.queue = queue;
        this.organizationList = organizationList;
        this.cmpData = cmpData;
        this.credential = credential;
    }

    @Override
    public Map call() {
        Map<String,Object> map = new HashMap<>(2);
        long begin = System.currentTimeMillis();
        List<Boolean> booleanList = run();
        long end = System.currentTimeMillis() - begin;
        map.put("period",end);
        map.put("resultList",booleanList);
        return map;
    }

    public List<Boolean> run() {
        List<Boolean> resultList = new ArrayList<>();
        System.out.println("启动生产者线程同步组织！");
        try {
            // Every pass re-syncs all organizations and adds one result per organization. The loop
            // ends only through stop() or an interrupt.
            while (isRunning) {
                System.out.println("正在同步组织数据...");
                // This cast requires cmpData to be an OrganizationData. Any other type throws
                // ClassCastException, and run() does not catch it.
                OrganizationData data = (OrganizationData) cmpData;
                // Authentication for every organization happens on this thread while the tasks are
                // built. Only the sync itself runs on the pool.
                List<FutureTask<Object>> taskList = resultList(organizationList,data);
                while (taskList.size() > 0) {
                    for (int i = 0; i < taskList.size(); i++) {
                        if (taskList.get(i).isDone()){
                            Organization organization = null;
                            // A failed task counts as a false result, and the other organizations
                            // are still collected and queued.
                            try {
                                organization = (Organization) taskList.get(i).get();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            }
                            if (organization != null){
                                resultList.add(true);
                                System.out.println("将组织数据：" + organization.getName() + "的Id[" + organization.getId() + "]放入队列...");
                                // put() can block until the queue has room. An interrupt while it
                                // waits ends run() through the catch below.
                                queue.put(organization);
                            }else {
                                resultList.add(false);
                            }
                            // The task is removed once its result is recorded, so each
                            // organization gives exactly one result per pass.
                            taskList.remove(i);
                        }
                    }
                    // 每隔10s检测一下任务执行情况
                    TimeUnit.SECONDS.sleep(10);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag so the calling executor sees it. Results from completed
            // passes and from the partial pass are still returned.
            Thread.currentThread().interrupt();
        } finally {
            System.out.println("退出生产者线程！");
        }
        return resultList;
    }
    
    public void stop() {
        // Only clears the flag and does not interrupt the thread. run() can keep going through the
        // rest of the current pass and its ten-second sleeps.
        isRunning = false;
    }


    private List<FutureTask<Object>> resultList(List<Organization> organizationList, CmpData cmpData) {
        // A new cached pool is created for each pass. shutdown() after all submits lets the queued
        // tasks finish while the pool accepts nothing new.
        ExecutorService executorService = Executors.newCachedThreadPool();
        List<FutureTask<Object>> taskList = new ArrayList<>();

        for (Organization organization : organizationList) {
            // The shared credential is changed in place before each authenticate, so each provider
            // is built for that organization. After the loop the credential holds the last
            // organization's fields.
            this.credential.setOrgId(organization.getId());
            this.credential.setOrgName(organization.getName());
            IProvider provider = cmpData.authenticate(this.credential, false);
            Callable<Object> call = () -> cmpData.sync(provider);
            FutureTask<Object> task = new FutureTask<>(call);
            executorService.submit(task);
            taskList.add(task);
        }
        executorService.shutdown();
        return taskList;
    }
}
