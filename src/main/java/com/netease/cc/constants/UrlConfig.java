/*
 * Holds mutable configuration: the devMode switch read by UrlBuilder and ServerAddress, relative
 * API paths that UrlBuilder can prefix with a host, and a few absolute URLs. updateEnvironment
 * re-points the portrait base URL and the mato service path to dev or production values and must
 * be called after devMode changes; the other paths don't vary by environment.
 */
package com.netease.cc.constants;

public final class UrlConfig {

    /**
     * UrlBuilder reads this at each call, but ServerAddress reads it only once when that class
     * loads, so set it before ServerAddress is first used.
     */
    public static boolean devMode = false;
    public static String portraitBaseUrl = "http://static.example/web/portrait/nsep/";
    public static String errorReportPath = "/error/report";
    public static String mobLinkPath = "/mlbs/getmoblink";

    /**
     * 更新GDPR隐私条款状态
     */
    public static String gdprPrivacyUpdatePath = "/v1/gdprprivacy/update_privacy_clause_state";
    public static String allVersionPath = "/mshare/allversion";
    public static String proxyToUrlPath = "/mshare/proxy_to_url";
    public static String uploadLinkPath = "/msdk/get_upload_link";

    /**
     * 获取S3Store信息
     */
    public static String s3StoreInfoPath = "/v1/s3store/info";


    public static String debugReportPath = "/debug/report";
    public static String wordFilterValidatePath = "/wordfilter/validate";
    public static String mobloginCheckPath = "/v1/moblogin/check";
    /**
     * Takes three values in order; String.format(ccPathFormat, "a", "1", "2") gives
     * "/cc/a?rid=1&cid=2".
     */
    public static String ccPathFormat = "/cc/%s?rid=%s&cid=%s";

    /**
     * 获取jwt
     */
    public static String jwtPath = "/v1/jwt";

    public static String createLiveRoomPath = "/v1/mliveroom/create";

    /**
     * 查询最新录制
     */
    public static String latestLiveRecordPath = "/v1/liverecord/query_latest_liverecord_by_uid";

    /**
     * 查询主播合同
     */
    public static String queryAnchorContractPath = "/v1/anchorcenter/query_anchor_contract";

    /**
     * 查询合同
     */
    public static String anchorContractPath = "/v1/anchorcenter/anchor_contract";

    /**
     * 主播签署合同
     */
    public static String signAnchorContractPath = "/v1/anchorcenter/sign_anchor_contract";

    public static String gameRecommendBannersPath = "/v1/gamerecommend/banners";

    public static String endLivePath = "/v1/livemetric/end_live";

    public static String startLivePath = "/v1/livemetric/start_live";

    /**
     * 直播收入（C券流水）
     */
    public static String liveIncomePath = "/v1/livemetric/income";

    public static String gameRecommendStylePath = "/v1/gamerecommend/style";
    /**
     * 隐私服务条款 url
     */
    public static String legalUrl = "http://corp.example/legal.html";
    /**
     * Its initial value equals the production branch of updateEnvironment.
     */
    public static String matoServicePath = "/act/pc/2018/mato_service/index.html";
    
    /**
     * The field initializers already hold the production values, so in dev mode these two stay on
     * production URLs until this is called.
     */
    public static void updateEnvironment() {
        if (devMode) {
            portraitBaseUrl = "http://203.0.113.10/nsep/";
            matoServicePath = "/beta/pc/2018/mato_service/index.html";
        } else {
            portraitBaseUrl = "http://static.example/web/portrait/nsep/";
            matoServicePath = "/act/pc/2018/mato_service/index.html";
        }
    }

}
