package com.obtato.utils;

/**
 * Bridge between the game and the Android side, grouped into device utilities, server queries, and
 * SDK account, payment and data-upload calls.
 */
public interface AppInterface {
    //--------------------------------Utils 接口----------------------------------
    String QueryVersion();

    String QueryTelephoneNo();

    String QueryImei();

    int QueryBatteryCapacity();

    int QuerySDKInt();

    void QueryPermissions(String permission);

    void HideSplash();

    //--------------------------------Query 接口----------------------------------
    String GetEndPoint();

    void checkServer(String callback);

    double GetProductRealPrice(int index, String productId, double price);

    void TerminateGame();

    void QuestSDKCmd(String res);

    //--------------------------------SDK 接口------------------------------------
    void ExitGame();

    String Login(String grantType);

    void Logout();

    /**
     * Every order field is a separate positional argument, so callers must pass them in exactly
     * this order.
     */
    void Pay(String orderId, String appId, String appName,
             String gameExt, String callBackUrl, String currencyName,
             String extra1, String extra2, String roleId,
             String roleName, String serverId, String serverName,
             int count, int easy, double price, String phoneNumber);

    void UploadGameData(int result, String mid,
                        String accountCreateTime, String loginName, String roleId,
                        String roleName, String roleGrade, String balance,
                        String vip, String unionName, long createTime,
                        long GradeUpTime);

}
