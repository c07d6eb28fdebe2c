package com.galnetia.pulseflex.connection;

import java.io.File;
import java.util.Map;

/**
 * ConnectionUploadCustomerMusic and ConnectionUploadMessageInfo do not define pareResultJson
 * themselves, so they inherit it through SLBaseConnection.
 */
public interface ConnectionUploadFile {
    /**
     * Get URL
     */
    public String getURL();

    public Map<String, Object> getObjectMap();

    public Map<String, File> getFileMap();

    public void setObjectMap(Map<String, Object> mObjectMap);

    public void setFileMap(Map<String, File> mFileMap);

    /**
     * This will be called in the result.
     * 
     * @param json
     * @throws Exception
     */
    public void pareResultJson(String json) throws Exception;
}
