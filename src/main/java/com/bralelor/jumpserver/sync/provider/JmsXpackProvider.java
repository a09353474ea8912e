/*
 * Builds a JMS SDK client from a ProviderCredential and hands each sync or delete request to a new
 * processor for that entity kind. authenticate stores the client and credential in the interface's
 * ThreadLocal slots. wrapData stores the data map both per thread and in an instance field. Every
 * delegating method reads the client and credential from the current thread, so it must run after
 * authenticate on that thread; otherwise the gets return null. Depending on the method, processors
 * receive either the field copy of the map or the thread-bound one.
 */
package com.bralelor.jumpserver.sync.provider;

import com.bralelor.commons.server.base.domain.Organization;
import com.bralelor.commons.server.base.domain.Workspace;
import com.bralelor.commons.server.i18n.Translator;
import com.bralelor.commons.server.model.CloudServerDTO;
import com.bralelor.jumpserver.dto.UserDto;
import com.bralelor.jumpserver.sync.provider.process.CloudServerProcessor;
import com.bralelor.jumpserver.sync.provider.process.OrganizationProcessor;
import com.bralelor.jumpserver.sync.provider.process.UserProcessor;
import com.bralelor.jumpserver.sync.provider.process.WorkspaceProcessor;
import com.bralelor.jumpserver.sync.record.RecordSet;
import com.bralelor.jumpserver.sync.record.UserParams;
import com.jumpserver.sdk.v2.builder.ClientBuilder;
import com.jumpserver.sdk.v2.builder.JMSClient;
import com.jumpserver.sdk.v2.httpclient.build.Config;
import com.jumpserver.sdk.v2.model.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class JmsXpackProvider implements IProvider {

    /**
     * Field copy of the map given to wrapData; most delegating methods pass this, while
     * handleCloudServer and the non-CREATED user path pass the thread-bound map instead.
     */
    private Map<String, Object> jmsData;

    /**
     * The credential last passed to authenticate on this instance, from any thread;
     * getCredential(false) returns it.
     */
    public ProviderCredential credential;

    /**
     * Connection and read timeouts given to the SDK Config on every authenticate.
     */
    private static final int CONNECTION_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;



    public JmsXpackProvider() {
    }

    @Override
    public JMSClient authenticate(ProviderCredential credential) {
        // The credential goes into both the thread slot and the field, so getCredential can return
        // either one.
        credentialThreadLocal.set(credential);
        this.credential = credential;
        ClientBuilder clientBuilder = new ClientBuilder().endpoint(credential.getEndpoint())
                .credentials(credential.getApiId(), credential.getApiKey())
                .withConfig(Config.newConfig()
                        .withConnectionTimeout(CONNECTION_TIMEOUT)
                        .withReadTimeout(READ_TIMEOUT));
        // With a blank orgId no x-jms-org header is added, so requests go out without an
        // organization header.
        if (StringUtils.isNotBlank(credential.getOrgId())) {
            clientBuilder.header("x-jms-org", credential.getOrgId());
        }
        JMSClient client = clientBuilder.authenticate();
        // Bound to the thread so the delegating methods below can fetch it without a parameter.
        clientThreadLocal.set(client);
        return client;
    }


    @Override
    public RecordSet handleOrganizations(Organization organization) {
        return new OrganizationProcessor(clientThreadLocal.get(), credentialThreadLocal.get(),jmsData).handleOrganizations(organization);
    }

    @Override
    public List<RecordSet> deleteOrganizations(List<String> cmpOrganizationsList, List<String> jmsRecordOrgsList) {
        return new OrganizationProcessor(clientThreadLocal.get(), credentialThreadLocal.get(),jmsData).deleteOrganizations(cmpOrganizationsList, jmsRecordOrgsList);
    }

    @Override
    public List<RecordSet> handleWorkspaces(List<Workspace> workspace) {
        return new WorkspaceProcessor(clientThreadLocal.get(), credentialThreadLocal.get(),jmsData).handleWorkspaces(workspace);
    }

    @Override
    public List<RecordSet> deleteWorkspaces(List<String> cmpWorkspaceList, List<String> jmsRecordWorkspaceList) {
        return new WorkspaceProcessor(clientThreadLocal.get(), credentialThreadLocal.get(),jmsData).deleteWorkspaces(cmpWorkspaceList, jmsRecordWorkspaceList);
    }

    @Override
    public List<RecordSet> handleUsers(List<UserDto> users, List<UserParams> userParams, String type) {
        JMSClient jmsClient = clientThreadLocal.get();
        // Only a CREATED run is post-processed: every record whose result is SYNC_ALREADY_EXIST is
        // turned into FAILED with an already-exists reason.
        if ("CREATED".equals(type)) {
            List<RecordSet> recordSets = new UserProcessor(jmsClient, credentialThreadLocal.get(),jmsData).handleUsers(users, userParams, type);
            for (RecordSet recordSet : recordSets) {
                if ("SYNC_ALREADY_EXIST".equals(recordSet.getResult())) {
                    User jms = (User) recordSet.getJms();
                    String name;
                    try {
                        // The username is URL-encoded before the search. UTF-8 is a charset every
                        // Java runtime must support, so the catch below is not expected to run.
                        name = URLEncoder.encode(jms.getUsername(), "UTF-8");
                        List<User> userList = jmsClient.users().search(name);
                        if (CollectionUtils.isNotEmpty(userList)) {
                            for (User user : userList) {
                                // Among the search hits, a user named ADMIN (ignoring case)
                                // replaces the record's JMS object. If several match, the last one
                                // wins; if none match, the original object stays.
                                if ("ADMIN".equalsIgnoreCase(user.getUsername())) {
                                    recordSet.setJms(user);
                                }
                            }
                        }
                        // Reason and result are set even when the search returns nothing.
                        recordSet.setReason(Translator.toI18nKey("i18n_jxp_already_exists"));
                        recordSet.setResult("FAILED");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            return recordSets;
        } else {
            // Other types go straight to the processor, here with the thread-bound data map.
            return new UserProcessor(jmsClient, credentialThreadLocal.get(),this.getData()).handleUsers(users, userParams, type);
        }
    }


    @Override
    public List<RecordSet> deleteUsers(List<String> userIdList, List<String> jmsRecordUserIdList) {
        return new UserProcessor(clientThreadLocal.get(), credentialThreadLocal.get(),jmsData).deleteUsers(userIdList, jmsRecordUserIdList);
    }

    @Override
    public List<RecordSet> handleCloudServer(List<CloudServerDTO> cloudServerDTOList) {
        return new CloudServerProcessor(clientThreadLocal.get(), credentialThreadLocal.get(),this.getData()).handleCloudServer(cloudServerDTOList);
    }



    @Override
    public List<RecordSet> deleteCloudServer(Set<String> cloudServerDTOIds) {
        return new CloudServerProcessor(clientThreadLocal.get(), credentialThreadLocal.get(),jmsData).deleteCloudServer(cloudServerDTOIds);
    }

    @Override
    public void wrapData(Map<String, Object> data) {
        // Kept per thread for getData and in the field for the methods that pass jmsData.
        mapThreadLocal.set(data);
        this.jmsData = data;
    }

    @Override
    public Map<String, Object> getData() {
        return mapThreadLocal.get();
    }

    @Override
    public ProviderCredential getCredential(boolean thread) {
        // true reads the credential of the current thread; false reads the one last stored on this
        // instance.
        if(thread){
            return credentialThreadLocal.get();
        }
        return credential;
    }
}
