/*
 * Reads images from the device's external media store through a ContentResolver, which init must
 * supply before any query. getImagesBucketList groups the image rows by bucket ID into an ordered
 * map and keeps that result until a refresh is asked for. getImageListByBucketId queries one
 * bucket again on every call and marks the paths already chosen. Both queries sort by modification
 * time, newest first. Each bucket's images therefore come newest first, and the buckets come in
 * the order of their newest image.
 */
package cn.com.syrerel.choice.module.interaction.avatar;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.com.syrerel.choice.model.ImageBucket;
import cn.com.syrerel.choice.model.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从系统媒体库读取相册（bucket）和相册内的图片，新图在前
 */
public class AlbumHelper {

    /**
     * Created on the first getHelper call. It holds the resolver and the cached buckets for every
     * caller.
     */
    private static AlbumHelper instance;

    private ContentResolver contentResolver;
    //已读取的相册，按最新图片排序
    private LinkedHashMap<String, ImageBucket> bucketMap = new LinkedHashMap<>();
    /**
     * Set after the first build even when the query gave no cursor, so an empty result is cached
     * as well.
     */
    private boolean hasBuildBuckets = false;

    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };
    private static final String SORT_ORDER = MediaStore.Images.Media.DATE_MODIFIED + " DESC";

    private AlbumHelper() {
    }

    public static AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        contentResolver = context.getContentResolver();
    }

    /**
     * 相册列表
     *
     * @param refresh true 时重新读取媒体库，否则用上次读取的结果
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        // With refresh false and a map already built, no query runs and the cached buckets are
        // returned.
        if (refresh || !hasBuildBuckets) {
            buildImagesBucketList();
        }
        // Each call returns a new list, but the ImageBucket objects in it are the cached ones, so
        // changes made to them stay in the cache.
        return new ArrayList<>(bucketMap.values());
    }

    private void buildImagesBucketList() {
        // Clearing first drops buckets and images that are gone when the list is rebuilt.
        bucketMap.clear();
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, null, null, SORT_ORDER);
        // ContentResolver.query can return null. The map then stays empty.
        if (cursor != null) {
            try {
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataIndex);
                    String bucketId = cursor.getString(bucketIdIndex);
                    // Example: rows from buckets A, B, A create A and then B, and A ends with two
                    // images and a count of 2. The map keeps the order A, B.
                    ImageBucket bucket = bucketMap.get(bucketId);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucket.bucketId = bucketId;
                        bucket.bucketName = cursor.getString(bucketNameIndex);
                        bucket.imageList = new ArrayList<>();
                        bucketMap.put(bucketId, bucket);
                    }
                    ImageItem item = new ImageItem();
                    item.setImagePath(path);
                    bucket.imageList.add(item);
                    // count grows together with imageList, so the two agree for buckets built
                    // here.
                    bucket.count++;
                }
            } finally {
                cursor.close();
            }
        }
        hasBuildBuckets = true;
    }

    /**
     * 一个相册内的图片，路径在 selectedImages 中的标为已选
     */
    public ArrayList<ImageItem> getImageListByBucketId(String bucketId, List<String> selectedImages) {
        ArrayList<ImageItem> list = new ArrayList<>();
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{bucketId}, SORT_ORDER);
        if (cursor != null) {
            try {
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataIndex);
                    ImageItem item = new ImageItem();
                    item.setImagePath(path);
                    // A null selectedImages marks nothing as selected. Otherwise each path is
                    // matched by equals in a linear search of the list.
                    item.setSelected(selectedImages != null && selectedImages.contains(path));
                    list.add(item);
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }
}
