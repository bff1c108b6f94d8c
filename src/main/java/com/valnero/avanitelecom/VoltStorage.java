package com.valnero.avanitelecom;

// this static class help to inter page comnunication

public class VoltStorage {

    public static int currentArchitecture=-1;
    private static String Message = "";
    private static String Password = "PASSWORD_PLACEHOLDER";
    private static String PhoneNumber = "";
    private static Boolean lock = false;
    public static  String activityName ="";
    private static String OTP = "";
    /**
     * Only domain holds a fixed value. Each URL field is rebuilt from it on every getter call, so
     * changing domain changes every URL.
     */
    private static String URL_Hybrid="",domain="portal.example",URL_Image="",URL_KYC="",URL_LogIn="",URL_KycImage="",
            URL_Admin="",URL_Master="",URL_White_Level="",URL_SuperDistributer="",URL_Distributer="",URL_Retailer="",
            URL_PrintReport="",URL_PrintReport_dmt="",URL_PrintReport_ministatement="",URL_PrintReport_electric="";


    public static String getUrlHybrid() {
        URL_Hybrid = "https://" + domain + "/Hybrid.aspx";
        return URL_Hybrid;
    }
    public static String getUrlimages() {
        URL_Image = "https://" + domain + "/images/";
        return URL_Image;
    }
    public static String getUrlkycimages() {
        URL_KycImage = "https://" + domain + "/KYC_IMAGE/";
        return URL_KycImage;
    }
    public static String getUrllogin() {
        URL_LogIn = "https://" + domain + "/LogIn.aspx";
        return URL_LogIn;
    }
    public static String getUrlkyc() {
        URL_KYC = "https://" + domain + "/KYC.aspx";
        return URL_KYC;
    }

    public static String getUrladmin(){
        URL_Admin = "https://" + domain + "/User_Activity.aspx";
        return URL_Admin;
    }
    public static String getUrlmaster(){
        URL_Master = "https://" + domain + "/MasterWhitelevel.aspx";
        return URL_Master;
    }
    public static String getUrlwhitelevel(){
        URL_White_Level = "https://" + domain + "/WhiteLevel.aspx";
        return URL_White_Level;
    }
    public static String getUrlsuperdistributer(){
        URL_SuperDistributer = "https://" + domain + "/SuperDistributer.aspx";
        return URL_SuperDistributer;
    }

    public static String getUrldistributer(){
        URL_Distributer = "https://" + domain + "/Distributer.aspx";
        return URL_Distributer;
    }

    public static String getUrlretailer(){
        URL_Retailer = "https://" + domain + "/Retailer.aspx";
        return URL_Retailer;
    }

    public static String getUrlprintreport(){
        URL_PrintReport = "https://" + domain + "/PrintReport.aspx";
        return URL_PrintReport;
    }
    public static String getUrlprintreportDmt(){
        URL_PrintReport_dmt = "https://" + domain + "/PrintDMTReport.aspx";
        return URL_PrintReport_dmt;
    }
    public static String getUrlprintreportMinistatemt(){
        URL_PrintReport_ministatement = "https://" + domain + "/MiniSatementSlip.aspx";
        return URL_PrintReport_ministatement;
    }
    public static String getUrlprintreportElectric(){
        URL_PrintReport_electric = "https://" + domain + "/ElectricBillPayReport.aspx";
        return URL_PrintReport_electric;
    }

    /**
     * Spins until lock is clear and the password matches, so a wrong password never returns. The
     * result is {PhoneNumber, Message}.
     */
    public static String [] getMessageAndNumber(String password ) {
        while (lock || !password.equals(Password)) { }
        lock=true;
        String [] result=new String[2];
        result[0]=PhoneNumber;
        result[1]=Message;
        lock=false;
        return result;
    }

    /**
     * Spins like the getter, and also never returns unless Data has exactly two elements. Data[0]
     * becomes the phone number and Data[1] the message. It always returns true.
     */
    public static Boolean setMessageAndNumber(String password, String Data [] ) {
        while (lock || !password.equals(Password) || Data.length!=2 ) { }
        lock=true;
        PhoneNumber = Data[0];
        Message = Data[1];
        lock=false;
        return  true;
    }

    /**
     * The OTP is stored without the password or lock used for the message and number.
     */
    public static void setOTP(String otpr) {
        OTP = otpr;
    }

    public static String getOTP() {
        return OTP;
    }
}
