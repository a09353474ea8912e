/*
 * Fills missing login details of cloud servers from configured jms.param settings before they are
 * sent to JumpServer. filter loads the parameters into the shared paramsList field, then applies
 * each one to every server. Values are chosen per OS: an osInfo containing "dows" is treated as
 * Windows and anything else as Linux. Existing usernames, passwords and ports are kept; only
 * blanks are filled. A false password switch replaces every password with PASSWORD_NONE.
 */
package com.bralelor.jumpserver.sync.data;

import com.bralelor.commons.server.base.domain.CloudServerCredential;
import com.bralelor.commons.server.model.CloudServerDTO;
import com.bralelor.jumpserver.dao.model.JmsParam;
import com.bralelor.jumpserver.service.JmsParamService;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 过滤同步实体
 *
 */
@Component
public class DataFilter {

    @Resource
    private JmsParamService paramService;

    /**
     * Set by filter on each call and read by doFilter, so filter must run first.
     */
    private List<JmsParam> paramsList;

    /**
     * 过滤服务器及其凭证的信息
     *
     * @param cloudServerDTOList 服务器及其凭证的信息
     */
    public void filter(List<CloudServerDTO> cloudServerDTOList) {
        // A LIKE-style pattern loads every parameter whose name starts with jms.param.
        paramsList = paramService.findListByName("jms.param%");
        for (CloudServerDTO server : cloudServerDTOList) {
            doFilter(server);
        }
    }

    /**
     * 过滤数据具体业务处理
     *
     * @param server 服务器及其凭证的信息
     */
    private void doFilter(CloudServerDTO server) {
        // 服务器之前所有的凭证数据
        List<CloudServerCredential> credentialList = server.getCredentialList();

        for (int i = 0; i < paramsList.size(); i++) {
            JmsParam param = paramsList.get(i);

            // A null osInfo does not contain "dows", so such servers get the Linux settings.
            if (!StringUtils.contains(server.getOsInfo(), "dows")) {
                // 处理为linux的服务器
                linuxSetting(server, credentialList, param);
            } else {
                // 处理为windows的服务器
                windowsSetting(server, credentialList, param);
            }

            // 取消密码配置
            if ("jms.param.password.switch".equals(param.getName()) && "false".equals(param.getValue())) {
                // Applied whenever the switch parameter is reached. Because password parameters
                // only fill blanks, the final password is PASSWORD_NONE whatever the parameter
                // order.
                credentialList.forEach(cloudServerCredential -> {
                    cloudServerCredential.setPassword("PASSWORD_NONE");
                });
            }
        }
    }

    /**
     * 对操作系统为windows的服务器及其凭证数据进行过滤
     *
     * @param server         服务器数据
     * @param credentialList 凭证列表
     * @param param          配置的过滤信息
     */
    private void windowsSetting(CloudServerDTO server, List<CloudServerCredential> credentialList, JmsParam param) {
        switch (param.getName()) {
            // windows的用户名称
            case "jms.param.windows.user":
                setUsernameOrPassword(credentialList, param, "user");
                break;
            // windows的密码
            case "jms.param.windows.password":
                setUsernameOrPassword(credentialList, param, "password");
                break;
            // windows的端口
            case "jms.param.windows.port":
                // The port is only set when the server has none. A non-numeric value makes
                // Integer.valueOf throw NumberFormatException, for example "3389" becomes 3389.
                if (null == server.getManagementPort() && StringUtils.isNotBlank(param.getValue())) {
                    server.setManagementPort(Integer.valueOf(param.getValue()));
                }
                break;
        }
    }

    /**
     * 对操作系统为linux的服务器及其凭证数据进行过滤
     *
     * @param server         服务器数据
     * @param credentialList 凭证列表
     * @param param          配置的过滤信息
     */
    private void linuxSetting(CloudServerDTO server, List<CloudServerCredential> credentialList, JmsParam param) {
        switch (param.getName()) {
            // linux的用户名称
            case "jms.param.linux.user":
                setUsernameOrPassword(credentialList, param, "user");
                break;
            // linux的密码
            case "jms.param.linux.password":
                setUsernameOrPassword(credentialList, param, "password");
                break;
            // linux的端口
            case "jms.param.linux.port":
                // Same rule as the Windows port: existing ports win and the value must parse as an
                // integer.
                if (null == server.getManagementPort() && StringUtils.isNotBlank(param.getValue())) {
                    server.setManagementPort(Integer.valueOf(param.getValue()));
                }
                break;
        }
    }

    /**
     * 为服务器的凭证配置用户名称和密码(设置默认)
     *
     * @param credentialList 凭证列表
     * @param param          配置的过滤信息
     * @param type           要配置的类型 用户名或密码
     */
    private void setUsernameOrPassword(List<CloudServerCredential> credentialList, JmsParam param, String type) {
        // With no credentials, one new credential holding only this field is appended. A later
        // parameter then fills the other field on it because that field is blank.
        if (CollectionUtils.isEmpty(credentialList)) {
            // 若没有凭证数据则创建记录并返回
            CloudServerCredential cloudServerCredential = new CloudServerCredential();
            if ("user".equals(type)) {
                cloudServerCredential.setUsername(param.getValue());
            }
            if ("password".equals(type)) {
                cloudServerCredential.setPassword(param.getValue());
            }
            credentialList.add(cloudServerCredential);
        } else {
            credentialList.forEach(cloudServerCredential -> {
                // 若已有用户名称或密码则不做操作  没有的话才新增
                if (StringUtils.isBlank(cloudServerCredential.getUsername()) && "user".equals(type)) {
                    cloudServerCredential.setUsername(param.getValue());
                }
                if (StringUtils.isBlank(cloudServerCredential.getPassword()) && "password".equals(type)) {
                    cloudServerCredential.setPassword(param.getValue());
                }
            });
        }
    }

}
