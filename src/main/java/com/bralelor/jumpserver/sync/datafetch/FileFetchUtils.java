/*
 * Keeps the remote id snapshot as plain text files in one fixed directory, one id or "id:orgId"
 * entry per line, and reads them back by data type. init has to run before fetch: it clears the
 * directory and creates the six empty files, and fetch then only appends. Skipping init would
 * therefore add onto the previous snapshot. readData turns the files into lists or id-to-org maps.
 */
package com.bralelor.jumpserver.sync.datafetch;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class FileFetchUtils implements FetchUtils {

    /**
     * Every read and write resolves its file name against this directory.
     */
    private static final String tempDir = "/opt/bralelor/conf/connector";

    @Override
    public FileFetchUtils init() throws IOException {
        File file = new File(tempDir);
        // 删除原来的文件
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    child.delete();
                }
            }
        } else {
            // mkdir creates just this last directory, so its parent directories have to exist
            // already.
            file.mkdir();
        }
        // Empty files are made up front so that a read for a type with no entries finds its file
        // and gets no lines, rather than an IOException.
        createFile(file.getPath());
        return this;
    }

    /**
     * Each list is appended to its own file, one entry per line. The group and asset id lists are
     * the ids of their "id:orgId" entries.
     */
    @Override
    public void fetch(Map<String, List<String>> map) throws IOException {
        // 保存到文件中
        saveDataToFiles("JMS_ORG.txt", map.get("JMS_ORG"));
        saveDataToFiles("JMS_USER.txt", map.get("JMS_USER"));
        // Example: the entry "g1:o1" puts "g1" in JMS_GROUP.txt and "g1:o1" in JMS_GROUP_ORG.txt.
        saveDataToFiles("JMS_GROUP.txt", ids(map.get("JMS_USER_GROUP_ORG")));
        saveDataToFiles("JMS_ASSERT.txt", ids(map.get("JMS_ASSERT_ORG")));
        saveDataToFiles("JMS_ASSERT_ORG.txt", map.get("JMS_ASSERT_ORG"));
        saveDataToFiles("JMS_GROUP_ORG.txt", map.get("JMS_USER_GROUP_ORG"));
    }

    @Override
    public Map<String, Object> readData(String type) {
        Map<String, Object> map = new HashMap<>(2);
        try {
            switch (type){
                case "cloudServer":
                    map.put("JMS_ASSERT", readListFromFile("JMS_ASSERT.txt"));
                    map.put("JMS_ASSERT_ORG", readMapFromFile("JMS_ASSERT_ORG.txt"));
                    break;
                case "workspace":
                    map.put("JMS_GROUP", readListFromFile("JMS_GROUP.txt"));
                    map.put("JMS_GROUP_ORG", readMapFromFile("JMS_GROUP_ORG.txt"));
                    break;
                case "organization":
                    map.put("JMS_ORG", readListFromFile("JMS_ORG.txt"));
                    break;
                case "user":
                    map.put("JMS_USER", readListFromFile("JMS_USER.txt"));
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }

    public  List<String> readListFromFile(String fileName) throws IOException {
        Path rootLocation = Paths.get(new File(tempDir).getPath());
        Path path = rootLocation.resolve(fileName);
        return Files.readAllLines(path);
    }

    public  Map<String, String> readMapFromFile(String fileName) throws IOException {
        Map<String, String> map = new HashMap<>();
        Path rootLocation = Paths.get(new File(tempDir).getPath());
        Path path = rootLocation.resolve(fileName);
        List<String> lines = Files.readAllLines(path);
        for (String s : lines) {
            // Lines without a colon are skipped. "a1:o1" maps a1 to o1, while "a1:" splits to just
            // ["a1"] because split drops trailing empty strings, so a1 maps to an empty string. A
            // later line with the same id replaces the earlier value.
            if (s.contains(":")) {
                String[] split = s.split(":");
                if (split.length == 1) {
                    map.put(split[0], "");
                } else {
                    map.put(split[0], split[1]);
                }

            }

        }
        return map;
    }

    private List<String> ids(List<String> idOrgIds) {
        // Keeps the part before the first colon, so "g1:o1" and "g1:" both give "g1".
        return idOrgIds.stream().map(s -> s.split(":")[0]).collect(Collectors.toList());
    }

    private void createFile(String dir) throws IOException {
        new File(dir + File.separator + "JMS_ORG.txt").createNewFile();
        new File(dir + File.separator + "JMS_ASSERT.txt").createNewFile();
        new File(dir + File.separator + "JMS_GROUP.txt").createNewFile();
        new File(dir + File.separator + "JMS_USER.txt").createNewFile();
        new File(dir + File.separator + "JMS_ASSERT_ORG.txt").createNewFile();
        new File(dir + File.separator + "JMS_GROUP_ORG.txt").createNewFile();
    }

    private void saveDataToFiles(String fileName, List<String> strList) throws IOException {
        // Each entry gets its own append call, so the file is opened once per line.
        for (String s : strList) {
            writeDataToFile(fileName, s);
        }
    }

    private void writeDataToFile(String fileName, String str) throws IOException {
        Path rootLocation = Paths.get(new File(tempDir).getPath());
        File file = new File(tempDir + File.separator + fileName);
        // The file is created when missing because writing with APPEND alone does not create it.
        if (!file.exists()) {
            file.createNewFile();
        }
        Path path = rootLocation.resolve(fileName);
        str = str + "\n";
        byte[] strToBytes = str.getBytes(StandardCharsets.UTF_8);
        Files.write(path, strToBytes, StandardOpenOption.APPEND);
    }

    public String readDataFromFile(String fileName) throws IOException {

        Path rootLocation = Paths.get(new File(tempDir).getPath());
        Path path = rootLocation.resolve(fileName);
        // Lines are joined with "\n", so the result has no trailing newline.
        return String.join("\n", Files.readAllLines(path));
    }

}
