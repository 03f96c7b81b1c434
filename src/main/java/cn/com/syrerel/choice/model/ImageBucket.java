/*
 * Groups images under a bucket id and name as public fields that are read and written directly,
 * with no accessors.
 */
package cn.com.syrerel.choice.model;

import java.io.Serializable;
import java.util.List;

/**
 * 图像的Bucket(桶，文件夹)
 *
 */
public class ImageBucket implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Set by callers; nothing here ties count to imageList.size().
     */
    public int count = 0;
    public String bucketId = "";
    public String bucketName;
    public List<ImageItem> imageList;

}
