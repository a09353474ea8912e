/*
 * Contract for storing a fetched snapshot of remote ids and reading it back by data type.
 */
package com.bralelor.jumpserver.sync.datafetch;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface FetchUtils {

    FetchUtils init() throws IOException;

    void fetch(Map<String, List<String>> map) throws IOException;

    Map<String, Object> readData(String type);
}
