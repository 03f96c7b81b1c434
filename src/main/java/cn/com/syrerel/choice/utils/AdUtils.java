/*
 * Loads a launch-screen advertisement and hands it to an AdCallBack, falling back to a start page
 * when no ad can be shown. getAdCmsOrMrobot fetches the ad JSON, getAdver picks the entry keyed by
 * adId and downloads its image, and each failure on that path calls getStartPage, whose response
 * getAdStartPage parses before downloading its own image. RequestType sets the transport:
 * FORCE_NETWORK issues asynchronous requests whose callbacks fire later, while FORCE_CACHE reads
 * synchronously on the calling thread. Public helpers parse further ad sections, convert streams
 * and send counter requests.
 */
package cn.com.syrerel.choice.utils;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.http.HttpManager.PCResponse;
import cn.com.pc.framwork.module.http.HttpManager.RequestCallBack;
import cn.com.pc.framwork.module.http.HttpManager.RequestMode;
import cn.com.pc.framwork.module.http.HttpManager.RequestType;
import cn.com.syrerel.choice.ChoiceApp;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.JSONHelper;
import cn.com.syrerel.choice.model.Advertisement;
import cn.com.syrerel.choice.model.GrzxtjEntity;
import cn.com.syrerel.choice.model.MainadEntity;
import cn.com.syrerel.choice.model.Mrpt1Entity;
import cn.com.syrerel.choice.model.StartPage;
import cn.com.syrerel.choice.model.StartPage.UserCenter;
import cn.com.syrerel.choice.model.Twlb1Entity;

import com.imofan.android.basic.Mofang;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUtils {

    /**
     * Receives the outcome: an ad with its image bytes and a null start page, a start page with
     * its image bytes and a null ad, or both null when neither could be produced.
     */
    public interface AdCallBack {
        public void getAdData(MainadEntity mainadEntity, StartPage startPage);
    }

    /**
     * 获取广告
     *
     * @param adId        广告id
     * @param requestType 请求方式
     * @param callBack    返回数据回调
     */
    public static void getAdCmsOrMrobot(final String channelId, final String adId, final RequestType requestType, final AdCallBack callBack) {
        // A blank adId skips the ad request and goes straight to the start page; e.g. " " is not
        // empty by TextUtils.isEmpty but fails the trim check.
        if (!android.text.TextUtils.isEmpty(adId) && adId.trim().length() > 0) {
            final String url = Urls.ADVERTISEMENT;
            // An empty ad URL ends with a null callback at once, without trying the start page.
            if (url == null || "".equals(url)) {
                if (callBack != null) {
                    callBack.getAdData(null, null);
                }
                return;
            }
            try {
                // Only FORCE_NETWORK and FORCE_CACHE are handled here; with any other RequestType
                // no request is made and the callback is not invoked.
                if (requestType == RequestType.FORCE_NETWORK) {

                    HttpManager.getInstance().asyncRequest(Urls.ADVERTISEMENT, new RequestCallBack() {
                        @Override
                        public void onReceiveResponse(PCResponse response) {
                            getAdver(adId, response, requestType, callBack);
                        }

                        @Override
                        public void onReceiveFailure(Exception e) {
                            // A failed ad JSON request falls back to the start page with the same
                            // RequestType.
                            getStartPage(requestType, callBack);
                        }
                    }, requestType, RequestMode.GET, null, null, null);
                } else if (requestType == RequestType.FORCE_CACHE) {
                    // Synchronous cache read on the calling thread; a null response is treated as
                    // no ad and the start page is tried instead.
                    PCResponse response = HttpManager.getInstance().syncRequest(Urls.ADVERTISEMENT, requestType, RequestMode.GET, null, null, null);
                    if (response == null) {
                        getStartPage(requestType, callBack);
                    } else {
                        getAdver(adId, response, requestType, callBack);
                    }
                }
            } catch (IOException e) {
                // An IOException from either request call also falls back to the start page.
                e.printStackTrace();
                getStartPage(requestType, callBack);
            }
        } else {
            getStartPage(requestType, callBack);
        }
    }

    /**
     * Parses the ad JSON, which must be an object keyed by ad id whose value holds optional "ad"
     * and "rule" objects, e.g. {"a1":{"ad":{"image":"..."},"rule":{"delay":"3"}}} with adId "a1".
     * Empty response text, a missing adId key, an empty image URL, a failed image download or a
     * JSONException each lead to getStartPage.
     */
    private static void getAdver(String adId, PCResponse response, final RequestType requestType, final AdCallBack callBack) {
        try {
            String json=response.getResponse();
              if(json==null||"".equals(json)){
                  getStartPage(requestType,callBack);
              }else{
                  Advertisement advertisement = new Advertisement();
                  JSONObject jsonObject= new JSONObject(json);
                  // Without an entry for adId the start page is used, yet the twlb1, grzxtj and
                  // mrpt1 sections below are still parsed.
                  if (jsonObject.has(adId)) {
                      JSONObject qdtObject = jsonObject.getJSONObject(adId);
                      final MainadEntity mainadEntity = new MainadEntity();
                      // Each field is copied only when its key is present; an absent key leaves
                      // its setter uncalled.
                      if (qdtObject.has("ad")) {
                          JSONObject adObject = qdtObject.getJSONObject("ad");
                          if (adObject.has("image")) {
                              mainadEntity.setImage(adObject.optString("image"));
                          }
                          if (adObject.has("vc-uri")) {
                              mainadEntity.setVc_uri(adObject.optString("vc-uri"));
                          }
                          if (adObject.has("to-uri")) {
                              mainadEntity.setTo_uri(adObject.optString("to-uri"));
                          }
                          if (adObject.has("vc3d-uri")) {
                              mainadEntity.setVc3d_uri(adObject.optString("vc3d-uri"));
                          }
                          if (adObject.has("cc3d-uri")) {
                              mainadEntity.setCc3d_uri(adObject.optString("cc3d-uri"));
                          }
                          if (adObject.has("cc-uri")) {
                              mainadEntity.setCc_uri(adObject.optString("cc-uri"));
                          }
                      }

                      // Rule values are kept as the strings sent; no numeric parsing happens here.
                      if (qdtObject.has("rule")) {
                          JSONObject ruleObject = qdtObject.getJSONObject("rule");
                          if (ruleObject.has("delay")) {
                              mainadEntity.setDelay(ruleObject.optString("delay"));
                          }
                          if (ruleObject.has("age")) {
                              mainadEntity.setAge(ruleObject.optString("age"));
                          }
                          if (ruleObject.has("interval")) {
                              mainadEntity.setInterval(ruleObject.optString("interval"));
                          }
                      }
                      // The ad is delivered only with an image URL, and the callback is made only
                      // after the downloaded bytes are stored in the entity.
                      if (!TextUtils.isEmpty(mainadEntity.getImage())) {
                          try {
                              if (requestType == RequestType.FORCE_NETWORK) {
                                  // In network mode the callback fires from the download response,
                                  // after getAdver has returned; mainadEntity is final so this
                                  // anonymous callback can fill it in.
                                  HttpManager.getInstance().asyncRequestForInputStream(mainadEntity.getImage(), new RequestCallBack() {
                                      @Override
                                      public void onReceiveResponse(PCResponse response) {
                                          if (response != null
                                                  && response.getInputStream() != null) {
                                              mainadEntity.setImgBytes(stream2Byte(response.getInputStream()));
                                              if (callBack != null) {
                                                  callBack.getAdData(mainadEntity, null);
                                              }
                                          } else {
                                              getStartPage(requestType, callBack);
                                          }
                                      }

                                      @Override
                                      public void onReceiveFailure(Exception e) {
                                          getStartPage(requestType, callBack);
                                      }
                                  }, RequestMode.GET, null, null, null);
                              } else if (requestType == RequestType.FORCE_CACHE) {
                                  // The cached-image path is synchronous, so any callback is made
                                  // before getAdver returns.
                                  PCResponse pcResponse = HttpManager.getInstance().syncRequestForceCacheForInputStream(mainadEntity.getImage(), RequestMode.GET, null, null, null);
                                  if (pcResponse == null) {
                                      getStartPage(requestType, callBack);
                                  } else if (pcResponse != null && pcResponse.getInputStream() != null) {
                                      mainadEntity.setImgBytes(stream2Byte(pcResponse.getInputStream()));
                                      if (callBack != null) {
                                          callBack.getAdData(mainadEntity, null);
                                      }
                                  } else {
                                      // A response whose input stream is null also falls back to
                                      // the start page.
                                      getStartPage(requestType, callBack);
                                  }
                              }
                          } catch (Exception e) {
                              // Any exception while requesting or reading the image, not only IO
                              // errors, falls back to the start page.
                              e.printStackTrace();
                              getStartPage(requestType, callBack);
                          }
                      } else {
                          getStartPage(requestType, callBack);
                      }
                      // The entity is stored whether or not its image was usable, and in network
                      // mode while the image request may still be pending.
                      advertisement.setMainad(mainadEntity);
                  } else {
                      getStartPage(requestType, callBack);
                  }

                  // These sections come from the same top-level object whichever path the main ad
                  // took.
                  if (jsonObject.has("twlb1")) {
                      Twlb1Entity twlb1Entity = getTwlb1Entity(jsonObject);
                      advertisement.setTwlb1(twlb1Entity);
                  }
                  if (jsonObject.has("grzxtj")) {
                      List<GrzxtjEntity> grzxtj = getGrzxtjEntity(jsonObject);
                      advertisement.setGrzxtj(grzxtj);
                  }
                  if (jsonObject.has("mrpt1")) {
                      Mrpt1Entity mrpt1Entity = getMrpt1Entity(jsonObject);
                      advertisement.setMrpt1(mrpt1Entity);
                  }
              }
        } catch (JSONException e) {
            // Malformed JSON, or an adId, "ad" or "rule" value that is not an object, lands here
            // and falls back to the start page.
            e.printStackTrace();
            getStartPage(requestType, callBack);
        }
    }

    // twlb1
    public static Twlb1Entity getTwlb1Entity(JSONObject jsonObject) {
        // Returns null when the "twlb1" key is missing, is not an array, or holds an empty array;
        // otherwise only the first element is read and any later ones are ignored.
        Twlb1Entity twlb1Entity = null;
        try {
            JSONArray twlb1Array = jsonObject.getJSONArray("twlb1");
            if (twlb1Array != null && twlb1Array.length() > 0) {
                // A first element that is not an object throws JSONException, which is caught, so
                // null is returned.
                JSONObject twlb1Object = twlb1Array.getJSONObject(0);
                twlb1Entity = new Twlb1Entity();
                if (twlb1Object.has("seq")) {
                    twlb1Entity.setSeq(twlb1Object.optString("seq"));
                }
                if (twlb1Object.has("image")) {
                    twlb1Entity.setImage(twlb1Object.optString("image"));
                }
                if (twlb1Object.has("vc-uri")) {
                    twlb1Entity.setVc_uri(twlb1Object.optString("vc-uri"));
                }
                if (twlb1Object.has("to-uri")) {
                    twlb1Entity.setTo_uri(twlb1Object.optString("to-uri"));
                }
                if (twlb1Object.has("vc3d-uri")) {
                    twlb1Entity.setVc3d_uri(twlb1Object.optString("vc3d-uri"));
                }
                if (twlb1Object.has("cc3d-uri")) {
                    twlb1Entity.setCc3d_uri(twlb1Object.optString("cc3d-uri"));
                }
                if (twlb1Object.has("cc-uri")) {
                    twlb1Entity.setCc_uri(twlb1Object.optString("cc-uri"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return twlb1Entity;
    }

    // grzxtj
    public static List<GrzxtjEntity> getGrzxtjEntity(JSONObject jsonObject) {
        // Unlike the single-entry helpers, every element is converted in array order, and an empty
        // array yields null rather than an empty list.
        List<GrzxtjEntity> grzxtjEntity = null;
        try {
            JSONArray grzxtjArray = jsonObject.getJSONArray("grzxtj");
            grzxtjEntity = new ArrayList<GrzxtjEntity>();
            if (grzxtjArray != null && grzxtjArray.length() > 0) {
                for (int i = 0; i < grzxtjArray.length(); i++) {
                    // If any element is not an object the whole result becomes null, dropping
                    // entries already built; e.g. [{"seq":"1"}, 5] returns null.
                    JSONObject grzxtjObject = grzxtjArray.getJSONObject(i);
                    GrzxtjEntity grzxtj = new GrzxtjEntity();
                    if (grzxtjObject.has("seq")) {
                        grzxtj.setSeq(grzxtjObject.optString("seq"));
                    }
                    if (grzxtjObject.has("image")) {
                        grzxtj.setImage(grzxtjObject.optString("image"));
                    }
                    if (grzxtjObject.has("vc-uri")) {
                        grzxtj.setVc_uri(grzxtjObject.optString("vc-uri"));
                    }
                    if (grzxtjObject.has("to-uri")) {
                        grzxtj.setTo_uri(grzxtjObject.optString("to-uri"));
                    }
                    if (grzxtjObject.has("vc3d-uri")) {
                        grzxtj.setVc3d_uri(grzxtjObject.optString("vc3d-uri"));
                    }
                    if (grzxtjObject.has("cc3d-uri")) {
                        grzxtj.setCc3d_uri(grzxtjObject.optString("cc3d-uri"));
                    }
                    if (grzxtjObject.has("cc-uri")) {
                        grzxtj.setCc_uri(grzxtjObject.optString("cc-uri"));
                    }
                    // Of the three section helpers, only this one reads title and bigImg beside
                    // the shared image and link keys.
                    if (grzxtjObject.has("title")) {
                        grzxtj.setTitle(grzxtjObject.optString("title"));
                    }
                    if (grzxtjObject.has("bigImg")) {
                        grzxtj.setBigImg(grzxtjObject.optString("bigImg"));
                    }
                    grzxtjEntity.add(grzxtj);
                }
            } else {
                grzxtjEntity = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            grzxtjEntity = null;
        }
        return grzxtjEntity;
    }

    // mrpt1
    public static Mrpt1Entity getMrpt1Entity(JSONObject jsonObject) {
        // Same rules as getTwlb1Entity: null for a missing, non-array or empty "mrpt1", otherwise
        // only the first element is read.
        Mrpt1Entity mrpt1Entity = null;
        try {
            JSONArray mrpt1Array = jsonObject.getJSONArray("mrpt1");
            if (mrpt1Array != null && mrpt1Array.length() > 0) {
                JSONObject mrpt1Object = mrpt1Array.getJSONObject(0);
                mrpt1Entity = new Mrpt1Entity();
                if (mrpt1Object.has("seq")) {
                    mrpt1Entity.setSeq(mrpt1Object.optString("seq"));
                }
                if (mrpt1Object.has("image")) {
                    mrpt1Entity.setImage(mrpt1Object.optString("image"));
                }
                if (mrpt1Object.has("vc-uri")) {
                    mrpt1Entity.setVc_uri(mrpt1Object.optString("vc-uri"));
                }
                if (mrpt1Object.has("to-uri")) {
                    mrpt1Entity.setTo_uri(mrpt1Object.optString("to-uri"));
                }
                if (mrpt1Object.has("vc3d-uri")) {
                    mrpt1Entity.setVc3d_uri(mrpt1Object.optString("vc3d-uri"));
                }
                if (mrpt1Object.has("cc3d-uri")) {
                    mrpt1Entity.setCc3d_uri(mrpt1Object.optString("cc3d-uri"));
                }
                if (mrpt1Object.has("cc-uri")) {
                    mrpt1Entity.setCc_uri(mrpt1Object.optString("cc-uri"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mrpt1Entity;
    }

    /**
     * Last fallback: fetches the start-page JSON with the same RequestType and passes it to
     * getAdStartPage; a failed request, a null synchronous response or an IOException ends with a
     * null callback.
     */
    private static void getStartPage(final RequestType requestType, final AdCallBack callBack) {
        try {
            if (requestType == RequestType.FORCE_NETWORK) {
                HttpManager.getInstance().asyncRequest(Urls.STARTPAGE, new RequestCallBack() {
                    @Override
                    public void onReceiveResponse(PCResponse response) {
                        getAdStartPage(response, requestType, callBack);
                    }

                    @Override
                    public void onReceiveFailure(Exception e) {
                        if (callBack != null) {
                            callBack.getAdData(null, null);
                        }
                    }
                }, requestType, RequestMode.GET, null, null, null);
            } else if (requestType == RequestType.FORCE_CACHE) {
                // Synchronous read on the calling thread; a null response ends the chain with a
                // null callback.
                PCResponse response = HttpManager.getInstance().syncRequest(Urls.STARTPAGE, requestType, RequestMode.GET, null, null, null);
                if (response == null) {
                    if (callBack != null) {
                        callBack.getAdData(null, null);
                    }
                } else {
                    getAdStartPage(response, requestType, callBack);
                }
            }
        } catch (IOException e) {
            if (callBack != null) {
                callBack.getAdData(null, null);
            }
        }
    }

    /**
     * Accepts the start page when the JSON "status" is zero or more and the decoded StartPage has
     * an image URL, then downloads that image and returns it as (null, startPage); every other
     * outcome gives a null callback.
     */
    private static void getAdStartPage(PCResponse response, final RequestType requestType, final AdCallBack callBack) {
        try {
            if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                JSONObject jsonObject = new JSONObject(response.getResponse());
                // optInt yields 0 when "status" is absent or not numeric, so such responses are
                // accepted; e.g. status -1 is rejected while 2 is accepted.
                if (jsonObject.optInt("status") >= 0) {
                    // The parsed object is turned back into text because JSONHelper.getObject is
                    // given a JSON string here.
                    final StartPage startPage = JSONHelper.getObject(jsonObject.toString(),
                            StartPage.class);
                    if (startPage != null && !TextUtils.isEmpty(startPage.getImageUrl())) {
                        // User-center preferences are written or cleared before the image
                        // download, so they change even if the download later fails.
                        UserCenter userCenter = startPage.getUserCenter();
                        if (userCenter != null) {
                            PreferencesUtils.setPreferences(ChoiceApp.mAppContext,
                                    "userCenter", "userCenterImageUrl", userCenter.getImageUrl());
                            PreferencesUtils.setPreferences(ChoiceApp.mAppContext,
                                    "userCenter", "userCenterUrl", userCenter.getUrl());
                        } else {
                            PreferencesUtils.clearPreference(ChoiceApp.mAppContext,
                                    "userCenter");
                        }
                        try {
                            if (requestType == RequestType.FORCE_NETWORK) {
                                // Same download pattern as the ad image: the bytes are read into
                                // the StartPage before the callback gets it.
                                HttpManager.getInstance().asyncRequestForInputStream(startPage.getImageUrl(), new RequestCallBack() {
                                    @Override
                                    public void onReceiveResponse(PCResponse response) {
                                        if (response != null
                                                && response.getInputStream() != null) {
                                            startPage.setImgBytes(stream2Byte(response.getInputStream()));
                                            if (callBack != null) {
                                                callBack.getAdData(null, startPage);
                                            }
                                        } else {
                                            if (callBack != null) {
                                                callBack.getAdData(null, null);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onReceiveFailure(Exception e) {
                                        if (callBack != null) {
                                            callBack.getAdData(null, null);
                                        }
                                    }
                                }, RequestMode.GET, null, null, null);
                            } else if (requestType == RequestType.FORCE_CACHE) {
                                // Synchronous cached-image read; a null response or a null stream
                                // gives a null callback.
                                PCResponse pcResponse = HttpManager.getInstance().syncRequestForceCacheForInputStream(startPage.getImageUrl(), RequestMode.GET, null, null, null);
                                if (pcResponse == null) {
                                    if (callBack != null) {
                                        callBack.getAdData(null, null);
                                    }
                                } else {
                                    if (pcResponse != null && pcResponse.getInputStream() != null) {
                                        startPage.setImgBytes(stream2Byte(pcResponse.getInputStream()));
                                        if (callBack != null) {
                                            callBack.getAdData(null, startPage);
                                        }
                                    } else {
                                        if (callBack != null) {
                                            callBack.getAdData(null, null);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while requesting or reading the image ends with a null
                            // callback.
                            e.printStackTrace();
                            if (callBack != null) {
                                callBack.getAdData(null, null);
                            }
                        }
                    } else {
                        if (callBack != null) {
                            callBack.getAdData(null, null);
                        }
                    }

                } else {
                    if (callBack != null) {
                        callBack.getAdData(null, null);
                    }
                }
            } else {
                if (callBack != null) {
                    callBack.getAdData(null, null);
                }
            }
        } catch (JSONException | RuntimeException e) {
            // Malformed start-page JSON, or fields of the wrong type, are reported as nothing to show.
            if (callBack != null) {
                callBack.getAdData(null, null);
            }
        }
    }

    /**
     * Reads the stream to its end in chunks of up to 1024 bytes and always closes it; e.g. a
     * 2500-byte stream may arrive as 1024, 1024 and 452. On an IOException mid-read the bytes read
     * so far are returned, never null.
     */
    private static byte[] stream2Byte(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i = -1;
        try {
            byte[] b = new byte[1024];
            // read returns -1 only at end of stream; i is the count actually read, which may be
            // below 1024, so only that many bytes are written.
            while ((i = is.read(b, 0, b.length)) != -1) {
                baos.write(b, 0, i);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        byte[] buffer = baos.toByteArray();
        return buffer;
    }

    /**
     * ByteArrayInputStream reads the given array directly without copying it, so later changes to
     * the array show through; a null array throws NullPointerException.
     */
    public static InputStream byte2InputStream(byte[] b) {
        InputStream is = new ByteArrayInputStream(b);
        return is;
    }

    public static Object getMainadEntity() {
        return null;
    }

    /**
     * 发送记数请求
     */
    public static void incCounterAsyn(String url) {

        // The headers carry fixed app identifiers, the device id from Mofang.getDevId and the app
        // version; the request body is an empty string.
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "PCGroup Android APP");
        headers.put("APP", "SYREREL_YIMEI_ANDR");
        headers.put("Appsession", Mofang.getDevId(ChoiceApp.mAppContext));
        headers.put("Version", Env.versionName);
        headers.put("Accept-Encoding", "gzip, deflate");
        // No callback is passed, so the response and any failure go unobserved here.
        HttpManager.getInstance().asyncRequest(url, null, RequestType.FORCE_NETWORK, RequestMode.GET, "", headers, null);
    }

}
