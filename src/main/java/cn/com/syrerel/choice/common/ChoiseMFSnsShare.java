package cn.com.syrerel.choice.common;

import com.imofan.android.develop.sns.MFSnsShare;

/**
 * 悦选的分享实现，交给 MFSnsShareService.setMfSnsShare；沿用SDK默认的分享行为
 */
public class ChoiseMFSnsShare extends MFSnsShare {
}
