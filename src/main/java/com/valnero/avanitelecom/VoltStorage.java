/*
 * Holds process-wide static state: the back-end page URLs, a phone number and message pair guarded
 * by a password, and an OTP string. Each URL getter joins host with a fixed page path and also
 * stores the result in its matching field. The phone number and message are read and written
 * together, only through calls that pass the stored password. OTP and activityName can be set and
 * read by any caller without checks.
 */
package com.valnero.avanitelecom;

// this static class help to inter page comnunication

public class VoltStorage {

    public static int currentArchitecture=-1;
    private static String Message = "";
    private static String Password = "PASSWORD_PLACEHOLDER";
    private static String PhoneNumber = "";
    /**
     * Flag read by the spin loops in the two MessageAndNumber methods. volatile makes a change by
     * one thread visible to another thread's loop.
     */
    private static volatile Boolean lock = false;
    public static  String activityName ="";
    private static String OTP = "";
    /**
     * Only domain holds a fixed value. Each URL field is rebuilt from host (https:// and domain unless
     * softpay.backend is set) on every getter call.
     */
    private static String URL_Hybrid="",domain="portal.example",URL_Image="",URL_KYC="",URL_LogIn="",URL_KycImage="",
            URL_Admin="",URL_Master="",URL_White_Level="",URL_SuperDistributer="",URL_Distributer="",URL_Retailer="",
            URL_PrintReport="",URL_PrintReport_dmt="",URL_PrintReport_ministatement="",URL_PrintReport_electric="";
    // The back-end; the system property softpay.backend points the app at another one (the stand-in).
    private static String host=System.getProperty("softpay.backend","https://"+domain);


    public static String getUrlHybrid() {
        URL_Hybrid = host + "/Hybrid.aspx";
        return URL_Hybrid;
    }
    public static String getUrlimages() {
        URL_Image = host + "/images/";
        return URL_Image;
    }
    public static String getUrlkycimages() {
        URL_KycImage = host + "/KYC_IMAGE/";
        return URL_KycImage;
    }
    public static String getUrllogin() {
        URL_LogIn = host + "/LogIn.aspx";
        return URL_LogIn;
    }
    public static String getUrlkyc() {
        URL_KYC = host + "/KYC.aspx";
        return URL_KYC;
    }

    public static String getUrladmin(){
        URL_Admin = host + "/User_Activity.aspx";
        return URL_Admin;
    }
    public static String getUrlmaster(){
        URL_Master = host + "/MasterWhitelevel.aspx";
        return URL_Master;
    }
    public static String getUrlwhitelevel(){
        URL_White_Level = host + "/WhiteLevel.aspx";
        return URL_White_Level;
    }
    public static String getUrlsuperdistributer(){
        URL_SuperDistributer = host + "/SuperDistributer.aspx";
        return URL_SuperDistributer;
    }

    public static String getUrldistributer(){
        URL_Distributer = host + "/Distributer.aspx";
        return URL_Distributer;
    }

    public static String getUrlretailer(){
        URL_Retailer = host + "/Retailer.aspx";
        return URL_Retailer;
    }

    public static String getUrlprintreport(){
        URL_PrintReport = host + "/PrintReport.aspx";
        return URL_PrintReport;
    }
    public static String getUrlprintreportDmt(){
        URL_PrintReport_dmt = host + "/PrintDMTReport.aspx";
        return URL_PrintReport_dmt;
    }
    public static String getUrlprintreportMinistatemt(){
        URL_PrintReport_ministatement = host + "/MiniSatementSlip.aspx";
        return URL_PrintReport_ministatement;
    }
    public static String getUrlprintreportElectric(){
        URL_PrintReport_electric = host + "/ElectricBillPayReport.aspx";
        return URL_PrintReport_electric;
    }

    public static String [] getMessageAndNumber(String password ) {
        // Busy-waits without sleeping. The call returns only once no write holds lock and password
        // equals the stored one, so a mismatched password keeps the thread spinning. A null
        // password throws NullPointerException.
        while (lock || !password.equals(Password)) { }
        String [] result=new String[2];
        // Both values are copied inside one block synchronized on the class monitor, which
        // setMessageAndNumber also holds while writing, so a write cannot land between the two
        // reads.
        synchronized (VoltStorage.class) {
            lock=true;
            result[0]=PhoneNumber;
            result[1]=Message;
            lock=false;
        }
        return result;
    }

    public static Boolean setMessageAndNumber(String password, String Data [] ) {
        // Also spins while Data does not have exactly two entries. Data[0] becomes the phone
        // number and Data[1] the message, and the method only ever returns true.
        while (lock || !password.equals(Password) || Data.length!=2 ) { }
        synchronized (VoltStorage.class) {
            lock=true;
            PhoneNumber = Data[0];
            Message = Data[1];
            lock=false;
        }
        return  true;
    }

    /**
     * OTP is a plain static field with no password or lock, so every later reader gets the last
     * value set.
     */
    public static void setOTP(String otpr) {
        OTP = otpr;
    }

    public static String getOTP() {
        return OTP;
    }
}
