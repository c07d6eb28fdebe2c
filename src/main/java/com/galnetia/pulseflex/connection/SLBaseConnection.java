/*
 * Base for the request classes. A subclass puts its fields into mSubJson and names its endpoint;
 * this class builds the request text and checks the reply head before handing the body to the
 * subclass. pareResultJson treats empty text as a timeout and picks the u_center or C02 head
 * format by whether a non-null ret key is present. Each head check translates the server code into
 * an SLUiCode value in mResultCode, and only on success calls pareChildJson with mPareJson set.
 * Result code, info and description are meaningful only after pareResultJson.
 */
package com.galnetia.pulseflex.connection;

import android.text.TextUtils;

import com.galnetia.pulseflex.global.SLUiCode;
import com.galnetia.pulseflex.global.SLWebUrl;
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLSpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SLBaseConnection {
    private static final String TAG = "hxxhttp";
    /**
     * Request body owned by one instance. Subclasses add keys in subChildJson and serialize it,
     * and nothing here resets it between calls.
     */
    protected JSONObject mSubJson = new JSONObject();
    /** 解析后的JSONObject **/
    protected JSONObject mPareJson;
    /**
     * Starts at -1 and stays there if a C02 reply has no messageCode, because that path returns
     * before setting it.
     */
    private int mResultCode = -1;
    /**
     * Both texts keep their placeholder default until a head check overwrites them. description is
     * set only by the C02 path and its timeout branch.
     */
    private String resultInfo = "默认";
    public String description = "默认";
    /**
     * Shared URL singleton from which each subclass reads its endpoint field in getURL.
     */
    protected SLWebUrl mURL = SLWebUrl.getInstance();
    protected final int PARMAS_LEVEL_ERROR = -1;// 参数错误

    /**
     * Builds the outgoing text as the common part, which getSubCommJson returns empty, followed by
     * the subclass body. A null body becomes an empty string, so the result is never null.
     */
    public String getRequestJson() {
        String strChild = subChildJson();
        strChild = (strChild == null) ? "" : strChild;
        SLLog.d(TAG, "请求Json: " + strChild);
        return getSubCommJson() + strChild;
    }

    /**
     * 返回公共提交Json
     */
    private String getSubCommJson() {
        return "";
    }

    /**
     * 获取孩子提交Json
     */
    protected abstract String subChildJson();

    /**
     * 获取URL
     */
    public abstract String getURL();

    /**
     * Entry point for a reply. It must run before any result getter or subclass getter is read. It
     * logs the text, then sets the result code through one of three paths.
     */
    public void pareResultJson(String resultJson) throws Exception {
        if (resultJson != null) {
            // Long replies are logged in two pieces: the first 3000 characters, then the rest. For
            // example, a 4000-character reply logs 3000 and then 1000 characters, while anything
            // under 3500 characters is logged whole.
            if (resultJson.length() >= 3500) {
                SLLog.e(TAG, "服务器返回Json: " + resultJson.substring(0, 3000));
                SLLog.e(TAG, resultJson.substring(3000, resultJson.length()));
            } else {
                SLLog.e(TAG, "服务器返回Json: " + resultJson);
            }
        } else {
            SLLog.e(TAG, "服务器返回Json: " + "null");
        }

        // Null or empty text counts as a timeout and no parsing is done.
        if (TextUtils.isEmpty(resultJson)) {
            // 超时
            mResultCode = SLUiCode.COMMON_TIMEOUT.getCode();
        } else if (ifUCenter(resultJson)) { // 判断是不是服务器为u_center
            parserUcenter(resultJson);
        } else {
            parserC02(resultJson);
        }

    }

    /**
     * 判断返回数据是否为UCenter
     * 
     * @param resultJson
     * @return
     * @throws JSONException
     */
    private boolean ifUCenter(String resultJson) throws JSONException {
        // Only a present, non-null ret key selects u_center, whatever its number. Text that is not
        // a JSON object throws JSONException out of pareResultJson to its caller, leaving
        // mResultCode unchanged.
        if (new JSONObject(resultJson).isNull("ret")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 
     * UCenter解析
     */
    private void parserUcenter(String resultJson) {
        // Exceptions from the head check or the child parse are printed and swallowed. The result
        // code is then set to COMMON_UNKNOWN_ERROR, so a child parse failure after a good head does
        // not leave COMMON_SUCCESS.
        try {
            // 验证HEAD -- 是否正确。
            if (checkUcenterHead(resultJson)) {
                SLLog.i(TAG, "验证他head -> Ucenter ..正确");
                // 执行孩子的解析
                pareChildJson();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mResultCode = SLUiCode.COMMON_UNKNOWN_ERROR.getCode();
        }
    }

    /**
     * 验证Ucenter的Head
     * 
     * @return 为true正确，false不正确
     * @throws JSONException
     */
    private boolean checkUcenterHead(String resultJson) throws JSONException {

        SLLog.i(TAG, "验证Head-> Ucenter");

        if (!TextUtils.isEmpty(resultJson)) {
            // mPareJson is set here, before any code check; subclasses read it in pareChildJson.
            // msg becomes resultInfo, or empty text when absent.
            mPareJson = new JSONObject(resultJson);
            resultInfo = mPareJson.isNull("msg") ? "" : mPareJson.getString("msg");
            // 解析成功, 验证响应码
            mResultCode = mPareJson.isNull("ret") ? -1 : mPareJson.getInt("ret");
            // ret 0 becomes COMMON_SUCCESS and is the only case that returns true, which lets the
            // subclass parse the body. A non-numeric ret throws JSONException, and parserUcenter
            // turns that into COMMON_UNKNOWN_ERROR.
            if (mResultCode == ResultUcenterCode.UCENTER_SUCCESS) {
                SLLog.i(TAG, "验证Head-> 正确");
                mResultCode = SLUiCode.COMMON_SUCCESS.getCode();

                // INFO类也存到xml
                if (this instanceof SLGetUserInfoConnection) {
                    SLLog.d(TAG, "保存服务器返回的userinfo到xml...");
                    SLSpUtils.getInstance().putString("USERINFO_JSON", resultJson);
                }
                return true;
            } else {
                SLLog.i(TAG, "验证Head-> 错误");
                // Known failure codes become their SLUiCode equivalents; for example, ret 100
                // becomes COMMON_SESSION. An unlisted code such as 7 is left as the raw server
                // number.
                switch (mResultCode) {
                    case ResultUcenterCode.UCENTER_SERVIER_ERROR:
                        // 服务器连接错误
                        mResultCode = SLUiCode.UCENTER_SERVIER_ERROR.getCode();
                        break;
                    case ResultUcenterCode.UCENTER_SUB_PARAM_ERROR:
                        // 参数错误
                        mResultCode = SLUiCode.UCENTER_SUB_PARAM_ERROR.getCode();
                        break;
                    case ResultUcenterCode.UCENTER_TWO:
                        mResultCode = SLUiCode.UCENTER_TWO.getCode();
                        break;

                    case ResultUcenterCode.UCENTER_OTHER_ERROR:
                        mResultCode = SLUiCode.UCENTER_OTHER_ERROR.getCode();
                        break;

                    case ResultUcenterCode.UCENTER_SESSION:
                        mResultCode = SLUiCode.COMMON_SESSION.getCode();
                        break;

                    default:
                        break;
                }

                return false;
            }
        } else {
            SLLog.i(TAG, "验证Head-> 超时");
            mResultCode = SLUiCode.COMMON_TIMEOUT.getCode();
            resultInfo = "time out";
        }

        return false;
    }

    /**
     * C02解析
     * 
     * @param resultJson
     */
    private void parserC02(String resultJson) {

        // Handles errors the same way as parserUcenter, for the C02 reply format.
        try {
            // 验证HEAD -- 是否正确。
            if (checkC02Head(resultJson)) {
                SLLog.i(TAG, "验证他head -> camera ..正确");
                // 执行孩子的解析
                pareChildJson();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mResultCode = SLUiCode.COMMON_UNKNOWN_ERROR.getCode();
        }
    }

    /**
     * 验证C02的Head
     * 
     * @return 为true正确，false不正确
     * @throws JSONException
     */
    private boolean checkC02Head(String resultJson) throws JSONException {
        String messageCode;
        if (!TextUtils.isEmpty(resultJson)) {
            SLLog.i(TAG, "验证Head-> Camera");

            // C02 replies carry info and description instead of msg. Both default to empty text
            // when absent.
            mPareJson = new JSONObject(resultJson);
            resultInfo = mPareJson.isNull("info") ? "" : mPareJson.getString("info");
            description = mPareJson.isNull("description") ? "" : mPareJson.getString("description");

            // messageCode is read as text. If it is missing, null or empty, the method returns
            // false with mResultCode untouched, so a fresh instance keeps -1.
            messageCode = mPareJson.isNull("messageCode") ? "" : mPareJson.getString("messageCode");
            if (TextUtils.isEmpty(messageCode)) {
                SLLog.i(TAG, "解析messageCode-> 失败");
                return false;
            }
            // Non-numeric text throws NumberFormatException here. parserC02 catches it and sets
            // mResultCode to COMMON_UNKNOWN_ERROR.
            mResultCode = Integer.valueOf(messageCode);
            // 解析成功, 验证响应码
            if (mResultCode == ResultC02Code.COMMON_SUCCESS) {
                mResultCode = SLUiCode.COMMON_SUCCESS.getCode();
                SLLog.i(TAG, "验证Head-> 正确");
                return true;
            } else {
                SLLog.i(TAG, "验证Head-> 错误");
                // Known C02 codes map to SLUiCode values, and 20005 maps to the same
                // COMMON_SESSION code as u_center 100. Any other code, for example 20604, stays as
                // the raw number.
                switch (mResultCode) {
                    case ResultC02Code.COMMON_PARMETER_ERROR:
                        // 参数错误
                        mResultCode = SLUiCode.COMMON_PARMETER_ERROR.getCode();
                        break;
                    case ResultC02Code.COMMON_LAMP_OFFLINE:
                        // 灯泡离线
                        mResultCode = SLUiCode.COMMON_LAMP_OFFLINE.getCode();
                        break;
                    case ResultC02Code.COMMON_LOGIC_ERROR:
                        mResultCode = SLUiCode.COMMON_LOGIC_ERROR.getCode();
                        break;

                    case ResultC02Code.COMMON_NO_PERMISSION:
                        mResultCode = SLUiCode.COMMON_NO_PERMISSION.getCode();
                        break;

                    case ResultC02Code.COMMON_PRODOCT_CODE_NOT_FOUND:
                        mResultCode = SLUiCode.COMMON_PRODOCT_CODE_NOT_FOUND.getCode();
                        break;

                    case ResultC02Code.COMMON_SESSION_EXPIRE:
                        mResultCode = SLUiCode.COMMON_SESSION.getCode();
                        break;

                    case ResultC02Code.COMMON_UNKNOWN_ERROR:
                        mResultCode = SLUiCode.COMMON_UNKNOWN_ERROR.getCode();
                        break;

                    case ResultC02Code.PHONE_ACCOUNT_ALREADY_EXISTS:
                        mResultCode = SLUiCode.PHONE_ACCOUNT_ALREADY_EXISTS.getCode();
                        break;

                    case ResultC02Code.PHONE_NUMBER_ERROR:
                        mResultCode = SLUiCode.PHONE_NUMBER_ERROR.getCode();
                        break;

                    case ResultC02Code.VERIFICATION_CODE_ERROR:
                        mResultCode = SLUiCode.VERIFICATION_CODE_ERROR.getCode();
                        break;

                    case ResultC02Code.VERIFICATION_CODE_EXPIRE:
                        mResultCode = SLUiCode.VERIFICATION_CODE_EXPIRE.getCode();
                        break;

                    case ResultC02Code.VERIFICATION_CODE_FOR_TOO_OFTEN:
                        mResultCode = SLUiCode.VERIFICATION_CODE_FOR_TOO_OFTEN.getCode();
                        break;

                    case ResultC02Code.VERIFICATION_CODE_SEND_FAIL:
                        mResultCode = SLUiCode.VERIFICATION_CODE_SEND_FAIL.getCode();
                        break;

                    case ResultC02Code.ZIGBEE_DEVICE_NOT_LOGIN:
                        mResultCode = SLUiCode.ZIGBEE_DEVICE_NOT_LOGIN.getCode();
                        break;
                    case ResultC02Code.ZIGBEE_GATEWAY_OFFLINE:
                        mResultCode = SLUiCode.ZIGBEE_GATEWAY_OFFLINE.getCode();
                        break;
                    case ResultC02Code.ZIGBEE_QUERY_TIME_ILLEGAL:
                        mResultCode = SLUiCode.ZIGBEE_QUERY_TIME_ILLEGAL.getCode();
                        break;
                    case ResultC02Code.ZIGBEE_GUEST_ACCOUNT_NOT_REGIST:
                        mResultCode = SLUiCode.ZIGBEE_GUEST_ACCOUNT_NOT_REGIST.getCode();
                        break;
                    case ResultC02Code.ZIGBEE_AUTHORITY_ID_ILLEGAL:
                        mResultCode = SLUiCode.ZIGBEE_AUTHORITY_ID_ILLEGAL.getCode();
                        break;
                    case ResultC02Code.ZIGBEE_LAMP_SETUP_FAILURE:
                        mResultCode = SLUiCode.ZIGBEE_LAMP_SETUP_FAILURE.getCode();
                        break;

                    default:
                        // Do nothing
                        break;
                }
                return false;
            }
        } else {
            SLLog.i(TAG, "验证Head-> 超时");
            mResultCode = SLUiCode.COMMON_TIMEOUT.getCode();
            resultInfo = "time out";
            description = "超时";
        }

        return false;
    }

    /**
     * 获取孩子需解析的Json
     * 
     * @throws Exception
     */
    protected abstract void pareChildJson() throws Exception;

    /**
     * Lets callers overwrite the code after parsing; no check is made on the value.
     */
    public void setResultCode(int mResultCode) {
        this.mResultCode = mResultCode;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public String getResultInfo() {
        return resultInfo;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Server codes for the C02 reply format, compared against the parsed messageCode in
     * checkC02Head.
     */
    class ResultC02Code {
        private static final int COMMON_SUCCESS = 200;
        private static final int COMMON_PARMETER_ERROR = 20002;
        private static final int COMMON_LOGIC_ERROR = 20001;
        private static final int COMMON_NO_PERMISSION = 20003;
        private static final int COMMON_UNKNOWN_ERROR = 20004;
        private static final int COMMON_SESSION_EXPIRE = 20005;
        private static final int COMMON_PRODOCT_CODE_NOT_FOUND = 20006;

        /** 灯泡不在线 **/
        private static final int COMMON_LAMP_OFFLINE = 20007;

        /** 发送验证码失败 **/
        private static final int VERIFICATION_CODE_SEND_FAIL = 20401;
        /** 手机号码格式错误 **/
        private static final int PHONE_NUMBER_ERROR = 20402;
        /** 该手机号账号已经存在，请更换手机号码 **/
        private static final int PHONE_ACCOUNT_ALREADY_EXISTS = 20403;
        /** 该手机号码请求验证码过于频繁，请稍后再试 **/
        private static final int VERIFICATION_CODE_FOR_TOO_OFTEN = 20404;
        /** 验证码不正确 **/
        private static final int VERIFICATION_CODE_ERROR = 20405;
        /** 验证码过期 **/
        private static final int VERIFICATION_CODE_EXPIRE = 20406;
        /* Zigbee相关 */
        /** 设备未登录 */
        private static final int ZIGBEE_DEVICE_NOT_LOGIN = 20601;
        /** 网关不在线 */
        private static final int ZIGBEE_GATEWAY_OFFLINE = 20602;
        /** 查询时间不合法 */
        private static final int ZIGBEE_QUERY_TIME_ILLEGAL = 20603;
        /** 未注册过的guest账号 */
        private static final int ZIGBEE_GUEST_ACCOUNT_NOT_REGIST = 20605;
        /** 权限id非法 */
        private static final int ZIGBEE_AUTHORITY_ID_ILLEGAL = 20607;
        /** 灯配置失败 */
        private static final int ZIGBEE_LAMP_SETUP_FAILURE = 20608;
    }

    /**
     * Server codes for the u_center reply format, compared against ret in checkUcenterHead. A ret
     * of -1 here is a real server code and maps to UCENTER_SERVIER_ERROR, even though mResultCode
     * also starts at -1.
     */
    class ResultUcenterCode {
        /** u_center成功 **/
        private static final int UCENTER_SUCCESS = 0;
        /** u_center服务器出错 */
        private static final int UCENTER_SERVIER_ERROR = -1;
        /** u_center，参数错误 */
        private static final int UCENTER_SUB_PARAM_ERROR = 1;
        /** u_center， 第二种*/
        private static final int UCENTER_TWO = 2;
        /** u_center，其他错误 **/
        private static final int UCENTER_OTHER_ERROR = 3;
        /** u_center session-错误 **/
        private static final int UCENTER_SESSION = 100;
    }

}
