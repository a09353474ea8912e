package com.bralelor.commons.server.handle;

import com.bralelor.commons.utils.LogUtil;
import com.bralelor.commons.utils.ResultHolder;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Stand-in for the host platform's common library: a failed request answers a ResultHolder
 * that is not successful and carries the error's message.
 */
@RestControllerAdvice
public class RestControllerExceptionHandler {

    @ExceptionHandler(BindException.class)
    public ResponseEntity<ResultHolder> invalid(BindException e) {
        String message = e.getBindingResult().getAllErrors().get(0).getDefaultMessage();
        return ResponseEntity.badRequest().body(new ResultHolder(false, message, null));
    }

    @ExceptionHandler(Exception.class)
    public ResponseEntity<ResultHolder> failed(Exception e) {
        LogUtil.error("request failed", e);
        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(new ResultHolder(false, e.getMessage(), null));
    }
}
