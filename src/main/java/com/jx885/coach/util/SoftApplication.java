/*
 * Application subclass created once per process. onCreate stores the instance for getInstance,
 * initialises the map SDK and Universal Image Loader, builds two display option sets (one with a
 * general placeholder, one with a head icon placeholder), and makes the attachment directory. It
 * also holds process-wide static selection state, a chosen coach and an ordered map of chosen
 * images, whose getters create empty values on demand.
 */
package com.jx885.coach.util;

import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.jx885.coach.R;
import com.jx885.coach.bean.BeanCoach;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.util.LinkedHashMap;

public class SoftApplication extends Application {

    /**
     * Static and null until onCreate builds them.
     */
    public static DisplayImageOptions imageOptions = null;
    public static DisplayImageOptions imageOptionsHead = null;

    /**
     * Empty until onCreate sets it.
     */
    public static String attachPath =""; // 附件保存路径

    private static SoftApplication mInstance = null;

    /**
     * Returns null before onCreate has run.
     */
    public static SoftApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mInstance = this;

        SDKInitializer.initialize(this);

        // 初始化图片下载插件
        initImageLoader(getApplicationContext());
        
        imageOptions = new DisplayImageOptions.Builder()
                // --------------------------- 显示图片的设置-----------------------------------
                .cacheInMemory(true)// 设置从加载下来的图片是否缓存在内存中，默认为false
                .cacheOnDisk(true)// 设置下载图片是否缓存在内存卡中，默认为false
                .showImageOnLoading(R.drawable.default_loadimage)// 图片下载中的显示图片
                .showImageForEmptyUri(R.drawable.default_loadimage)// 图片链接地址为空时显示的图片
                .showImageOnFail(R.drawable.default_loadimage)// 图片加载失败时显示的图片
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)   // 设置缩放比例
                .build();
        
        imageOptionsHead = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.icon_head_male)
            .showImageForEmptyUri(R.drawable.icon_head_male)
            .showImageOnFail(R.drawable.icon_head_male)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)   // 设置缩放比例
            .build();
        
        // 缓存文件保存地址
        if (Common.checkSDStatus(10)) {
            attachPath = getExternalCacheDir().getAbsolutePath() + File.separator + "attach";
        }else{
            attachPath = getCacheDir().getAbsolutePath() + File.separator + "attach";
        }
        // mkdirs also creates missing parent directories; its result is not checked.
        File attachDir = new File(attachPath);
        if (!attachDir.exists()) {
            attachDir.mkdirs();
        }
    }
    
    
    /**
     * 启动时初始化图片下载插件
     * @param context
     */
    public static void initImageLoader(Context context) {
        
        // Requests run LIFO, so the most recently requested image loads first. Cached images are
        // limited to 480x480 in memory and on disk, weak references let memory-cached bitmaps be
        // reclaimed, and disk files are named by the MD5 of the URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                // --------------------------- 内存缓存设置-----------------------------------
                .threadPriority(Thread.NORM_PRIORITY - 2)// 设置线程的优先级
                .denyCacheImageMultipleSizesInMemory()// 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
                .memoryCache(new WeakMemoryCache())// 缓存方式
                .defaultDisplayImageOptions(imageOptions) // 设置图片显示配置
                
                // --------------------------- SD缓存设置-----------------------------------
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())// 将保存的时候的URI名称用MD5加密
                .tasksProcessingOrder(QueueProcessingType.LIFO)// 设置图片下载队列的执行顺序
                .memoryCacheExtraOptions(480, 480)
                .diskCacheExtraOptions(480, 480, null)
                .build();
        
        ImageLoader.getInstance().init(config);
        L.writeLogs(false); // 关闭日志输出
    }

    /**
     * Static, so the state is shared by every caller for the life of the process, with no
     * synchronisation.
     */
    private static BeanCoach chooseUser = null; 
    private static LinkedHashMap<String,String> chooseImage = null; 

    /**
     * Never returns null; a missing map is replaced by a new empty LinkedHashMap, which keeps
     * insertion order.
     */
    public LinkedHashMap<String,String> getChooseImage() {
        if (chooseImage!=null) {
            return chooseImage;
        }else{
            chooseImage = new LinkedHashMap<String,String>(); 
            return chooseImage;
        }
    }

    /**
     * Passing null is allowed; the next getChooseImage call creates a fresh empty map.
     */
    public void setChooseImage(LinkedHashMap<String,String> tempImage) {
        chooseImage = tempImage;
    }


    /**
     * @return 当前选择的用户，为空时新建一个
     */
    public BeanCoach getChooseUser() {
        // Never returns null; creates and keeps an empty BeanCoach when none has been set.
        if (chooseUser != null) {
            return chooseUser;
        } else {
            chooseUser = new BeanCoach();
            return chooseUser;
        }
    }

    /**
     * 设置当前选择的用户
     * @param tempUser
     */
    public void setChooseUser(BeanCoach tempUser) {
        chooseUser = tempUser;
    }




}
