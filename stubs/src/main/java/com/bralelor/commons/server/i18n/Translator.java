package com.bralelor.commons.server.i18n;

import javax.annotation.Resource;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the host platform's common library: the message for a key, from Spring's
 * MessageSource in the current locale; an unknown key is returned as it is.
 */
@Component
public class Translator {

    private static MessageSource messageSource;

    @Resource
    public void setMessageSource(MessageSource source) {
        messageSource = source;
    }

    public static String toI18nKey(String key) {
        return messageSource.getMessage(key, null, key, LocaleContextHolder.getLocale());
    }
}
