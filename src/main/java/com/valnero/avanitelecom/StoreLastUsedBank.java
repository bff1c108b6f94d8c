package com.valnero.avanitelecom;

/**
 * The bank last picked in BankListActivity: [id, active flag, name, details, remarks, IIN].
 */
public class StoreLastUsedBank {
    public static String[] LastUsedBank = null;
}
