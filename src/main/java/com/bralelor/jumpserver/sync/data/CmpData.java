/*
 * Defines the sync steps that each data type implements and keeps one JmsXpackProvider per thread.
 * A template authenticates through authenticate, calls sync or delete on the returned provider,
 * and the subclass calls removeProvider when done. wrapJmsData loads the JMS data for the type
 * into each newly created provider.
 */
package com.bralelor.jumpserver.sync.data;

import com.bralelor.jumpserver.sync.provider.IProvider;
import com.bralelor.jumpserver.sync.provider.JmsXpackProvider;
import com.bralelor.jumpserver.sync.provider.ProviderCredential;
import com.bralelor.jumpserver.sync.record.RecordSet;

import java.util.List;

/**
 * 处理的基类
 *
 */
public abstract class CmpData {

    /**
     * The supplier runs lazily on the first get in a thread, after construction, so subclass
     * fields used by wrapJmsData are injected by then.
     */
    private ThreadLocal<IProvider> providerThreadLocal = ThreadLocal.withInitial(() -> {
        JmsXpackProvider provider = new JmsXpackProvider();
        wrapJmsData(provider);
        return provider;
    });

    /**
     * 身份认证
     */
    public IProvider authenticate(ProviderCredential credential, boolean init) {
        // 需要时清空凭证中的组织ID和组织名称
        if (init) {
            // Clearing org id and name forces the provider to authenticate without an organization
            // scope.
            credential.setOrgId("");
            credential.setOrgName("");
        }
        IProvider provider = getProvider();
        provider.authenticate(credential);
        return provider;
    }

    private IProvider getProvider() {
        // get() triggers the initial supplier when empty, so this returns a provider for the
        // thread, already loaded by wrapJmsData.
        if (this.providerThreadLocal.get() != null) {
            return this.providerThreadLocal.get();
        }
        JmsXpackProvider provider = new JmsXpackProvider();
        wrapJmsData(provider);
        this.providerThreadLocal.set(provider);
        return provider;
    }

    /**
     * After removal, the next get in this thread builds a new provider and reloads JMS data.
     */
    public void removeProvider() {
        this.providerThreadLocal.remove();
    }

    /**
     * 同步数据
     */
    public abstract Object sync(IProvider provider);

    /**
     * 删除数据
     */
    public abstract void delete(IProvider provider);

    /**
     * 获取同步数据类型
     */
    public abstract String getType();

    /**
     * 解析数据并存储
     */
    public abstract void wrapJmsData(IProvider jmsXpackProvider);

    /**
     * 保存同步记录
     */
    public abstract void record(List<RecordSet> result);

    /**
     * Counts records whose result is exactly FAILED; other results count as success.
     */
    protected long failedResultCount(List<RecordSet> result) {
        return result.stream().filter(r -> "FAILED".equals(r.getResult())).count();
    }

    /**
     * Default for types that do not create users.
     */
    public boolean createUsers(IProvider provider) {
        return false;
    }

}
