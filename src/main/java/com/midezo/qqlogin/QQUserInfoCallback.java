package com.midezo.qqlogin;

import com.midezo.flsdk.platform_login.LoginResultListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ登陆返回用户回调
 */

public class QQUserInfoCallback implements IUiListener {

    private LoginResultListener listener;

    public QQUserInfoCallback(LoginResultListener listener){
        this.listener=listener;
    }

    @Override
    public void onCancel() {
        listener.loginCancel();
    }

    @Override
    public void onError(UiError uiError) {
        listener.loginError("获取失败失败");
    }

    @Override
    public void onComplete(Object response) {
        JSONObject jsonObject=(JSONObject)response;
        // A failed parse is printed and reported to the listener as a login error.
        try {
            parseUserInfo(jsonObject);
        }catch (Exception e){
            e.printStackTrace();
            listener.loginError("获取失败失败");
        }
    }

    /**
     * 解析数据
     * @param object
     * @throws Exception
     */
    protected void parseUserInfo(JSONObject object) throws Exception{
        // Every key is required: JSONObject.getString throws on an absent key, so one missing
        // field aborts the whole parse before loginSuccess is called.
        QQUserInfo qqUserInfo=new QQUserInfo();
        qqUserInfo.setRet(object.getString("ret"));
        qqUserInfo.setMsg(object.getString("msg"));
        qqUserInfo.setIsLost(object.getString("is_lost"));

        qqUserInfo.setNickname(object.getString("nickname"));
        qqUserInfo.setGender(object.getString("gender"));
        qqUserInfo.setProvince(object.getString("province"));
        qqUserInfo.setCity(object.getString("city"));
        qqUserInfo.setFigureUrl(object.getString("figureurl"));
        qqUserInfo.setFigureUrl1(object.getString("figureurl_1"));
        qqUserInfo.setFigureUrl2(object.getString("figureurl_2"));
        qqUserInfo.setFigureUrlQq1(object.getString("figureurl_qq_1"));
        qqUserInfo.setFigureUrlQq2(object.getString("figureurl_qq_2"));
        qqUserInfo.setIsYellowVip(object.getString("is_yellow_vip"));

        qqUserInfo.setVip(object.getString("vip"));
        qqUserInfo.setYellowVipLevel(object.getString("yellow_vip_level"));
        qqUserInfo.setLevel(object.getString("level"));
        qqUserInfo.setIsYellowYearVip(object.getString("is_yellow_year_vip"));

		/* 将QQuserInfo的信息存入UserInfo */
        qqUserInfo.setName(object.getString("nickname"));
        // Only the exact string "男" maps to male. Any other value, including an empty string,
        // becomes female.
        if (object.getString("gender").equals("男")) {
            qqUserInfo.setGender("male");
        } else {
            qqUserInfo.setGender("female");
        }
        qqUserInfo.setImagePath(object.getString("figureurl_qq_1"));
        // Reached only when every key above was present.
        listener.loginSuccess(qqUserInfo);

    }
}
