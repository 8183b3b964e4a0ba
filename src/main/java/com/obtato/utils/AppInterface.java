/*
 * Declares, without implementing, the calls a host exposes to this package, in three groups:
 * device and app queries (version, phone number, IMEI, battery, SDK level, permissions, splash),
 * server and price queries, and account, payment and game-data reporting.
 */
package com.obtato.utils;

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

    void checkServer(String serverCode);

    double GetProductRealPrice(int index, String productId, double price);

    void TerminateGame();

    void QuestSDKCmd(String res);

    //--------------------------------SDK 接口------------------------------------
    void ExitGame();

    String Login(String grantType);

    void Logout();

    /**
     * Nearly every payment field is passed as a String, including counts and prices; only rate is
     * a double. roleId is an int here but a String in UploadGameData.
     */
    void Pay(String extendData1, String productName, String productCounts,
             String productPrice, String orderId, String productOrderId,
             String payPrice, String payRate, String money,
             String productType, String roleLevelId, String roleLevel,
             int roleId, int roleType, double rate, String serverName);

    void UploadGameData(int dataType, String roleId,
                        String partyName, String roleName, String serverName,
                        String serverCode, String zoneCode, String roleLevel,
                        String extendData1, String extendData2, long extendData3,
                        long extendData4);

}
