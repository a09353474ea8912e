/*
 * Reads and writes system parameters by key through SystemParameterMapper. Values of the password
 * type are decrypted on read and encrypted on save. The whole class is transactional, with
 * rollback on any exception. fortressMachineInfo and editFortressMachineInfo read and save a group
 * of parameters, and saving jms.address also updates the URL of the module with id "Jumpserver".
 * validate checks the stored address and API credentials with a live user-list call.
 */
package com.bralelor.jumpserver.service;

import com.bralelor.commons.server.base.domain.Module;
import com.bralelor.commons.server.base.domain.SystemParameter;
import com.bralelor.commons.server.base.domain.SystemParameterExample;
import com.bralelor.commons.server.base.mapper.SystemParameterMapper;
import com.bralelor.commons.server.constants.ParamConstants;
import com.bralelor.commons.server.i18n.Translator;
import com.bralelor.commons.server.service.ModuleService;
import com.bralelor.commons.utils.EncryptUtils;
import com.bralelor.commons.utils.LogUtil;
import com.bralelor.commons.utils.ResultHolder;
import com.bralelor.jumpserver.sync.provider.IProvider;
import com.bralelor.jumpserver.sync.provider.JmsXpackProvider;
import com.bralelor.jumpserver.sync.provider.ProviderCredential;
import com.jumpserver.sdk.v2.builder.JMSClient;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class SystemParameterService {
    @Resource
    private SystemParameterMapper parameterMapper;

    @Resource
    private ModuleService moduleService;


    public String getValue(String key) {
        // The key is the primary key, so at most one row matches. A missing key returns null,
        // which SyncF2cToJms treats the same as blank.
        SystemParameter systemParameter = parameterMapper.selectByPrimaryKey(key);
        if (systemParameter == null) {
            return null;
        }
        //密码类型的参数以密文存储，读取时解密
        if (StringUtils.equalsIgnoreCase(ParamConstants.Type.PASSWORD.getValue(), systemParameter.getType())) {
            // Only the returned value is decrypted; nothing is written back, so the stored value
            // stays encrypted.
            systemParameter.setParamValue(EncryptUtils.aesDecrypt(systemParameter.getParamValue()).toString());
        }
        return systemParameter.getParamValue();
    }


    public int update(SystemParameter systemParameter) {
        // Matches the row by key and returns the affected-row count, which is 0 when no row has
        // that key.
        return parameterMapper.updateByPrimaryKey(systemParameter);
    }

    public List<SystemParameter> getParamList(String type) {
        SystemParameterExample example = new SystemParameterExample();
        // Prefix match: type "jms" becomes "jms%", which also matches "jms.sync". A % or _ inside
        // type acts as a wildcard.
        example.createCriteria().andParamKeyLike(type + "%");
        return parameterMapper.selectByExample(example);
    }

    public Object fortressMachineInfo(String type) {
        List<SystemParameter> paramList = getParamList(type);
        for (SystemParameter parameter : paramList) {
            if (StringUtils.equalsIgnoreCase(ParamConstants.Type.PASSWORD.getValue(), parameter.getType())) {
                parameter.setParamValue(EncryptUtils.aesDecrypt(parameter.getParamValue()).toString());
            }
        }
        // jms.sync is a run status written by CommonService, so it is kept out of the returned
        // settings.
        paramList.removeIf(parameter -> StringUtils.equalsIgnoreCase("jms.sync", parameter.getParamKey()));
        // Every remaining row needs a non-null sort value, because Comparator.comparing throws
        // NullPointerException when it compares a null key.
        paramList.sort(Comparator.comparing(SystemParameter::getSort));
        return paramList;
    }

    public void editFortressMachineInfo(List<SystemParameter> parameters) {
        for (SystemParameter parameter : parameters) {
            if (StringUtils.equalsIgnoreCase(ParamConstants.Type.PASSWORD.getValue(), parameter.getType())) {
                // Encryption happens before the write, so a password sent in plain text is stored
                // encrypted. The parameter objects passed in are changed in place.
                parameter.setParamValue(EncryptUtils.aesEncrypt(parameter.getParamValue()).toString());
            }
            if ("jms.address".equals(parameter.getParamKey())) {
                // Only jms.address touches the "Jumpserver" module. If that module is missing, the
                // parameter is still saved.
                Module module = moduleService.getModuleById("Jumpserver");
                if(module!=null){
                    module.setModuleUrl(parameter.getParamValue());
                    moduleService.updateModule(module);
                }
            }
            // Each row is updated inside the class transaction, so an exception on any parameter
            // also rolls back the rows already written from the list.
            parameterMapper.updateByPrimaryKey(parameter);
        }
    }

    public ResultHolder validate() {
        ResultHolder resultHolder = new ResultHolder();
        try {
        String url = getValue("jms.address");
        String apiId = getValue("jms.api.id");
        String apiKey = getValue("jms.api.key");
            // Blank values return the config error at once, without any network call.
            if (StringUtils.isBlank(url) || StringUtils.isBlank(apiId) || StringUtils.isBlank(apiKey)) {
                resultHolder.setSuccess(false);
                resultHolder.setMessage(Translator.toI18nKey("i18n_svc_sp_error_config"));
                return resultHolder;
            } else {
                IProvider provider = new JmsXpackProvider();
                ProviderCredential credential = new ProviderCredential(apiId, apiKey, url);
                JMSClient client = provider.authenticate(credential);
                // Listing users forces an authenticated request. Any exception, whether from the
                // network, the credentials or the response, ends in the same failed result with
                // the same message.
                client.users().list();
            }
        }catch (Exception e){
            // Only the exception message is logged, at info level; the caller sees just the
            // generic config message.
            LogUtil.info("Error during verification ::: {}",e.getMessage());
            resultHolder.setSuccess(false);
            resultHolder.setMessage(Translator.toI18nKey("i18n_svc_sp_error_config"));
            return resultHolder;
        }
        // On success the holder is returned as constructed; this method sets no success flag or
        // message.
        return resultHolder;
    }

}
