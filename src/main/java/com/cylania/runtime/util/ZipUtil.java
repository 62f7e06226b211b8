package com.cylania.runtime.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import tasty.common.util.StreamUtil;

public class ZipUtil {

    private ZipUtil() {
    }

    /**
     * Processes an InputStream containing zip data.
     * @param inputStream An InputStream containing zip data to process
     * @return A HashMap of entry names to their byte[] content
     */
    public static Map<String, byte[]> processInputStream (InputStream inputStream) throws RuntimeException {
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        ZipEntry zipEntry = null;
        HashMap<String, byte[]> result = new HashMap<>();
        try {
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String name = zipEntry.getName();
                // Only the bytes of the current entry are read, because ZipInputStream reports end
                // of stream at each entry boundary.
                byte[] bytes = StreamUtil.toBytes(zipInputStream);
                // If two entries share a name, the later one replaces the earlier one.
                result.put(name, bytes);
                zipInputStream.closeEntry();
            }
            zipInputStream.closeEntry();
            zipInputStream.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return result;
    }
}
