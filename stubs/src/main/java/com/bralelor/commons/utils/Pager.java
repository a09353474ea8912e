package com.bralelor.commons.utils;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the host platform's common library: one page of results with the total count
 * of items and of pages.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Pager<T> {
    private T listObject;
    private long itemCount;
    private long pageCount;
}
