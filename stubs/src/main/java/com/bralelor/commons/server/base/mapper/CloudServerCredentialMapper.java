package com.bralelor.commons.server.base.mapper;

import com.bralelor.commons.server.base.domain.CloudServerCredential;
import com.bralelor.commons.server.base.domain.CloudServerCredentialExample;

import java.util.List;

/**
 * Stand-in for the host platform's common library: MyBatis mapper of a host table.
 */
public interface CloudServerCredentialMapper {
    List<CloudServerCredential> selectByExample(CloudServerCredentialExample example);
}
