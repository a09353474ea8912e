/*
 * Runs a delete pass for one data type: it authenticates with the organization cleared, then calls
 * the type's delete with the resulting provider.
 */
package com.bralelor.jumpserver.sync.data;

import com.bralelor.jumpserver.sync.provider.IProvider;
import com.bralelor.jumpserver.sync.provider.ProviderCredential;

/**
 * 删除数据模板
 *
 */
public class DeleteTemplate {

    private CmpData cmpData;

    private ProviderCredential credential;

    public DeleteTemplate(CmpData cmpData, ProviderCredential credential) {
        this.cmpData = cmpData;
        this.credential = credential;
    }

    public void process() {
        // init true clears the credential's org id and name before authenticating.
        IProvider provider = cmpData.authenticate(credential, true);
        cmpData.delete(provider);
    }
}
