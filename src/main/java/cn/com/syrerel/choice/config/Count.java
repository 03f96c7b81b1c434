package cn.com.syrerel.choice.config;

/**
 * 计数器配置
 */
public class Count {

    //设备号，计数请求的dev_id
    public static String DEVIEC_ID = "";

    //应用计数器地址，CountUtils 在后面拼 ?channel=&dev_id=&appkey=&app_ver=
    public static String APP_COUNTER = "https://count.portal.example/count/app_counter.jsp";
}
