/*
 * Takes organizations from a blocking queue one at a time and, for each one, sets that
 * organization on the credential, authenticates through the CmpData and runs its sync on a
 * separate pool thread, polling until the result arrives. Results are collected as Booleans, and a
 * failed sync is recorded as false. The consumer stops once the queue stays empty for two seconds.
 * call() times run() and returns the elapsed milliseconds under "period" and the results under
 * "resultList".
 */
package com.bralelor.jumpserver.sync.handle;

import com.bralelor.commons.server.base.domain.Organization;
import com.bralelor.jumpserver.sync.data.CmpData;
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

public class Consumer implements Callable<Map> {
    private BlockingQueue<Organization> queue;
    private CmpData cmpData;
    private ProviderCredential credential;
    /**
     * The queue parameter is a raw BlockingQueue and is stored as a queue of Organization. The
     * credential object is kept, and its organization fields are overwritten for each organization
     * consumed.
     */
    public Consumer(BlockingQueue queue, CmpData cmpData, ProviderCredential credential) {
        this.queue = queue;
        this.cmpData = cmpData;
        this.credential = credential;
    }

    @Override
    public Map call() {
        // Elapsed time is wall-clock milliseconds around run(), so it includes every two-second
        // poll wait and every ten-second sleep.
        Map<String,Object> map = new HashMap<>(2);
        long begin = System.currentTimeMillis();
        List<Boolean> booleanList = run();
        long end = System.currentTimeMillis() - begin;
        map.put("period",end);
        map.put("resultList",booleanList);
        return map;
    }

    public List<Boolean> run(){
        List<Boolean> resultList = new ArrayList<>();
        System.out.println("启动消费者线程同步工作空间，虚拟机，用户！");
        boolean isRunning = true;
        try {
            while (isRunning) {
                System.out.println("正从队列获取数据...");
                Organization organization = queue.poll(2, TimeUnit.SECONDS);
                if (null != organization) {
                    System.out.println("拿到数据：" + organization.getName());
                    //开始同步数据
                   System.out.println( "正在消费数据：" + organization.getName());
                   // Each organization's results are appended, so run() returns those of every
                   // organization taken. A failed sync task counts as a false result, and the
                   // loop goes on with the organizations still queued.
                   try {
                       resultList.addAll(getResultList(organization,cmpData));
                   } catch (ExecutionException e) {
                       e.printStackTrace();
                       resultList.add(false);
                   }
                } else {
                    //队列2秒内无数据则退出消费线程
                    isRunning = false;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag so the calling executor can see it. The results gathered
            // before the interrupt are still returned.
            Thread.currentThread().interrupt();
        } finally {
            System.out.println("退出消费者线程！");
        }
        return resultList;
    }

    private List<Boolean> getResultList(Organization organization, CmpData cmpData) throws InterruptedException, ExecutionException {
        // A new cached pool is created for each organization. shutdown() after the single submit
        // lets that task finish while the pool accepts no more work.
        ExecutorService executorService = Executors.newCachedThreadPool();
        // 所有任务的执行结果
        List<Boolean> resultList = new ArrayList<>();
        List<FutureTask<Object>> taskList = new ArrayList<>();
        // The organization fields must be set before authenticate, so the provider is built for
        // this organization.
        this.credential.setOrgId(organization.getId());
        this.credential.setOrgName(organization.getName());
        IProvider provider = cmpData.authenticate(this.credential,false);
        FutureTask<Object> task = new FutureTask<>(() -> cmpData.sync(provider));
        executorService.submit(task);
        executorService.shutdown();
        taskList.add(task);
        // The check runs before the sleep, so each organization costs at least one ten-second
        // sleep. For example, a sync that finishes in one second is collected on the second check,
        // then the loop sleeps once more before it exits.
        while (taskList.size() > 0) {
            for (int i = 0; i < taskList.size(); i++) {
                if (task.isDone()){
                    // An exception thrown by sync comes out of get() as ExecutionException. run()
                    // catches it and records a single false for this organization.
                    resultList.add((Boolean) taskList.get(i).get());
                    taskList.remove(i);
                }
            }
            // 每隔10s检测一下任务执行情况
            TimeUnit.SECONDS.sleep(10);
        }
        return resultList;
    }
}
