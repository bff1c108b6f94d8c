/*
 * Holds the back-end URLs the app calls, all built from one host, plus two pieces of shared state.
 * One is a phone number and message pair, guarded by a spin lock and a pass check. The other is an
 * OTP string with no guard.
 */
package com.rallerel.pay.softpay;

public class VoltStorage {
    private static String Message="";
    private static String PhoneNumber="";
    /**
     * Volatile, so a release by one thread is seen by threads spinning in the getter or setter.
     */
    private static volatile Boolean lock=false;
    private static String Password="PLACEHOLDER_PASSWORD";
    private static String  domain="192.168.225.53";
    // The back-end host; the system property softpay.backend points the app at another one (the stand-in).
    private static String host=System.getProperty("softpay.backend","https://api-host.example");
    /**
     * Each URL is concatenated once when the class initializes, so the system property must be set
     * before anything touches VoltStorage; changing it later has no effect.
     */
    private static String URL_Hybrid=host+"/Hybrid.aspx";
    private static String URL_Image=host+"/images/";
    private static String URL_KycImage=host+"/KYC_IMAGE/";
    private static String URL_LogIn=host+"/LogIn.aspx";
    private static String URL_KYC=host+"/KYC.aspx";
    private static String URL_Admin=host+"/User_Activity.aspx";
    private static String URL_Master=host+"/MasterWhitelevel.aspx";
    private static String URL_White_Level=host+"/WhiteLevel.aspx";
    private static String URL_SuperDistributer=host+"/SuperDistributer.aspx";
    private static String URL_Distributer=host+"/Distributer.aspx";
    private static String URL_PrintReport=host+"/PrintReport.aspx";
    private static String URL_Retailer=host+"/Retailer.aspx";
    private static String URL_PrintReport_dmt=host+"/PrintDMTReport.aspx";
    private static String URL_PrintReport_ministatement=host+"/MiniSatementSlip.aspx";
    private static String URL_PrintReport_electric=host+"/ElectricBillPayReport.aspx";
    private static String URL_PrintReport_abcd=host+"/PrintABCD.aspx";

    private static String OTP="";

    public static String getUrlHybrid() {
        return URL_Hybrid;
    }
    public static String getUrlimages(){
        return URL_Image;
    }
    public static String getUrlkycimages(){
        return URL_KycImage;
    }
    public static String getUrllogin(){
        return URL_LogIn;
    }
    public static String getUrlkyc(){
        return URL_KYC;
    }
    public static String getUrladmin(){
        return URL_Admin;
    }
    public static String getUrlmaster(){
        return URL_Master;
    }
    public static String getUrlwhitelevel(){
        return URL_White_Level;
    }
    public static String getUrlsuperdistributer(){
        return URL_SuperDistributer;
    }
    public static String getUrldistributer(){
        return URL_Distributer;
    }
    public static String getUrlretailer(){
        return URL_Retailer;
    }
    public static String getUrlprintreport(){
        return URL_PrintReport;
    }
    public static String getUrlprintreportDmt(){
        return URL_PrintReport_dmt;
    }
    public static String getUrlprintreportMinistatemt(){
        return URL_PrintReport_ministatement;
    }
    public static String getUrlprintreportElectric(){
        return URL_PrintReport_electric;
    }
    public static String getUrlprintreportAbcd(){
        return URL_PrintReport_abcd;
    }
    /**
     * Busy-waits without sleeping until the lock is free, Pass equals the stored password and
     * acquireLock wins. It then copies both values into a new two-element array, number first and
     * message second, and releases the lock.
     */
    public static String[] getMessageAndNumber(String Pass){
        while(lock || !Pass.equals(Password) || !acquireLock());
        lock=true;
        String[] Data=new String[2];
        Data[0]=PhoneNumber;
        Data[1]=Message;
        lock=false;
        return Data;
    }
    /**
     * Spins like the getter and also requires exactly two elements: Data[0] becomes the phone
     * number and Data[1] the message. It returns only after storing them, so it always returns
     * true.
     */
    public static Boolean setMessageAndNumber(String Pass,String[] Data){
        while(lock || !Pass.equals(Password) ||Data.length!=2 || !acquireLock());
        lock=true;
        PhoneNumber=Data[0];
        Message=Data[1];
        lock=false;
        return true;
    }
    /**
     * synchronized makes the test and the set one step, so if two threads both saw lock false,
     * only one gets true.
     */
    private static synchronized boolean acquireLock(){
        if(lock) return false;
        lock=true;
        return true;
    }
    /**
     * OTP is not guarded by the lock; a read that races a write sees either the old string or the
     * new one.
     */
    public static void setOTP(String otp){
        OTP=otp;
    }
    public static String getOTP(){
        return OTP;
    }

}
